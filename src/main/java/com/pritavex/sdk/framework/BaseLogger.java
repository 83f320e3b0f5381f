package com.pritavex.sdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Base class for loggers. Subclasses implement the actual writing of log messages.
 *
 * @exclude
 */
abstract class BaseLogger
{
    /**
     * Log with message only.
     * @param maxLevel the log level code
     * @param tag a String identifying the name of the current method
     * @param logMsg the message string
     */
    protected final void logMessage(int maxLevel, String tag, String logMsg)
    {
        // Passes an empty string rather than null, so writeLog always receives a string for the
        // stack trace. These helpers are final and all end in writeLog, so subclasses change
        // output only through writeLog.
        writeLog(maxLevel, tag, logMsg, "");    
    }
    
    /**
     * Log with a throwable.
     * @param maxLevel the log level code
     * @param tag a String identifying the name of the current method
     * @param logMsg the message string
     * @param tr the Throwable, may be null
     */
    protected final void logWithThrowable(
            int maxLevel, String tag, String logMsg, Throwable tr)
    {
        // A null throwable falls back to a plain message, and writeLog then sees "" instead of a
        // trace.
        if (tr == null)
        {
            logMessage(maxLevel, tag, logMsg);
        }
        else
        {
            writeLog(maxLevel, tag, logMsg, Log.getStackTraceString(tr));
        }
    }
    
    /**
     * Log with a stack trace.
     * @param tag a String identifying the name of the current method
     * @param logMsg the message string
     * @param stackTrace a string representing the stack trace
     */
    protected final void logErrorWithStack(
            String tag, String logMsg, String stackTrace)
    {
        // Always logs at ERROR, with a trace already formatted as text by the caller.
        writeLog(LogLevel.ERROR.maxCode, tag, logMsg, stackTrace);    
    }
    
    /**
     * Get the configured log level for the context.
     * @param cont the application context
     * @return the configured log level
     */
    protected int getConfiguredLevel(Context cont) 
    {
        // The level comes from ConfigSettingsProvider for the given context, not from state held
        // by this logger.
        return ConfigSettingsProvider.getInstance(cont).getLogLevel();
    }
    
    /**
     * Helper for the error log level with a throwable.
     * @param tag a String identifying the name of the current method
     * @param logMsg the message string
     * @param tr the Throwable, may be null
     */
    protected final void logError(String tag, String logMsg, Throwable tr) 
    {
        logWithThrowable(LogLevel.ERROR.maxCode, tag, logMsg, tr);
    }    
    
    /**
     * Helper for the warning log level with only message argument.
     * @param tag a String identifying the name of the current method
     * @param logMsg the message string
     */
    protected final void logWarning(String tag, String logMsg) 
    {
        logMessage(LogLevel.WARNING.maxCode, tag, logMsg);
    }     
    
    /**
     * Helper for the info log level with only message argument.
     * @param tag a String identifying the name of the current method
     * @param logMsg the message string
     */
    protected final void logInfo(String tag, String logMsg) 
    {
        logMessage(LogLevel.INFO.maxCode, tag, logMsg);
    }    
    
    /**
     * Helper for the debug log level with only message argument.
     * @param tag a String identifying the name of the current method
     * @param logMsg the message string
     */
    protected final void logDebug(String tag, String logMsg) 
    {
        logMessage(LogLevel.DEBUG.maxCode, tag, logMsg);
    }
    
    /**
     * This mechanism log the message, and performs any required log implementation tasks.
     * @param maxLevel the log level code
     * @param tag A string identifying the name of the current method
     * @param logMsg A string containing the custom message about the event
     * @param stacktrace the stack trace string, or an empty string
     */
    protected abstract void writeLog(
            int maxLevel, String tag, String logMsg, String stacktrace);
    
    /**
     * Sets the state of the logger.
     */
    protected abstract void setState(boolean started, boolean stFile);

    /**
     * Start logger.
     */
    protected abstract void onStart();
    
    /**
     * Stop logger.
     */
    protected abstract void onStop();
    
    /**
     * Clear the logger.
     */
    protected abstract void clear();    
}
