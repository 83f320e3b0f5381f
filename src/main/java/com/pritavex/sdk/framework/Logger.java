package com.pritavex.sdk.framework;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The SDK's low-level log: every line goes to logcat and to the registered callback (SdkLogger);
 * with createLogger a file log ("TNATLogs") in the app's files keeps the lines while started.
 */
class Logger {

    interface LogCallback {
        void onLog(int level, String tag, String message, Exception exception);
    }

    private static LogCallback callback;
    private static FileLogger fileLogger;

    static void setCallback(LogCallback logCallback) {
        callback = logCallback;
    }

    static void log(int level, String tag, String message, Throwable throwable) {
        int priority = LogLevel.isError(level) ? Log.ERROR : LogLevel.isWarning(level) ? Log.WARN : LogLevel.isInfo(level) ? Log.INFO : Log.DEBUG;
        Log.println(priority, String.valueOf(tag), message + (throwable == null ? "" : "\n" + Log.getStackTraceString(throwable)));
        if (callback != null) {
            callback.onLog(level, tag, message, throwable instanceof Exception ? (Exception) throwable : null);
        }
    }

    static void logWithThrowable(int level, String tag, String message, Throwable throwable) {
        log(level, tag, message, throwable);
    }

    static BaseLogger createLogger(AppConfig config) {
        fileLogger = new FileLogger(new File(config.getContext().getFilesDir(), config.getLogName() + ".log"));
        return fileLogger;
    }

    static BaseLogger getLogger(String name) {
        return fileLogger != null && fileLogger.file.getName().equals(name + ".log") ? fileLogger : null;
    }

    static boolean isLoggingEnabled(Context context) {
        return fileLogger != null && fileLogger.started;
    }

    static void onStart() {
        if (fileLogger != null) {
            fileLogger.onStart();
        }
    }

    static void onStop() {
        if (fileLogger != null) {
            fileLogger.onStop();
        }
    }

    private static class FileLogger extends BaseLogger {
        private final File file;
        private boolean started;
        private boolean toFile = true;

        FileLogger(File file) {
            this.file = file;
        }

        @Override
        protected synchronized void writeLog(int maxLevel, String tag, String logMsg, String stacktrace) {
            if (!started || !toFile) {
                return;
            }
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(new Date() + " " + maxLevel + " " + tag + ": " + logMsg + (stacktrace.isEmpty() ? "" : "\n" + stacktrace) + "\n");
            } catch (IOException e) {
                Log.w("Logger", e);
            }
        }

        @Override
        protected void setState(boolean started, boolean stFile) {
            this.started = started;
            this.toFile = stFile;
        }

        @Override
        protected void onStart() {
            started = true;
        }

        @Override
        protected void onStop() {
            started = false;
        }

        @Override
        protected synchronized void clear() {
            file.delete();
        }
    }
}
