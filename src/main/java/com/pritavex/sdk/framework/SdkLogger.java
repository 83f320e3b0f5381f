package com.pritavex.sdk.framework;

class SdkLogger
{
	private static BaseLogger logger;
	/**
	 * This class never sets the flag back to false, so once tripped logging stays off for the life
	 * of the class.
	 */
	private static boolean loggingDisabled = false;
	private static final int DEFAULT_ERROR_COUNT = 3;
	private static final int DEFAULT_INTERVAL_DAYS = 1;
	private static final long MILLIS_PER_DAY = 86400000L;

	private static BaseLogger getLogger()
	{
		// Blocks the caller, calling sendLogs repeatedly, until setLogger assigns a logger.
		while (logger == null)
		{
			// Keep trying until a logger has been set
			ConnectionManager.sendLogs();
		}
		return logger;
	}

	static void setLogger(BaseLogger logger)
	{
		SdkLogger.logger = logger;
		registerLogCallback();
	}

	private static void registerLogCallback()
	{
		Logger.setCallback(new Logger.LogCallback()
		{
			@Override
			public void onLog(int level, String tag, String message, Exception exception)
			{
				logCoded(level, tag, message, exception);
			}
		});
	}

	static int getIntervalDays()
	{
		return DEFAULT_INTERVAL_DAYS;
	}

	static int getMaxErrorCount()
	{
		int maxCount = getLogger().getConfiguredLevel(SdkState.getContext());
		// Integer.MIN_VALUE or TUException's not-set value means no configured limit, so the
		// default of 3 applies.
		if (maxCount == Integer.MIN_VALUE || maxCount == TUException.getNotSetValue())
		{
			maxCount = DEFAULT_ERROR_COUNT;
		}
		return maxCount;
	}

	/**
	 * Checks if the number of errors in the current time period
	 * exceeds the limit from the Config and disables future logging if it does.
	 * 
	 * @return whether logging is disabled
	 */
	private static boolean checkAndDisable()
	{
		long timeStamp = System.currentTimeMillis();
		// Once disabled, the counter is no longer touched and true is returned straight away.
		if (!loggingDisabled)
		{
			resetIfExpired(timeStamp);
			// The reset runs first, so the first error of a new period counts as 1. With a limit
			// of 3, the third error in a period trips the kill switch.
			if (incrementCounter() >= getMaxErrorCount())
			{
				try
				{
					// Set before the calls below, so logging stays disabled even if they throw.
					loggingDisabled = true;
					PreferenceHelper.setKillSwitchActivated(SdkState.getContext(), true);
					ConnectionManager.stopSdk(false, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return loggingDisabled;
	}

	/**
	 * If the period has run out, save the current timestamp
	 * @param timeStamp current time
	 * @return true if reset occurs.
	 */
	static boolean resetIfExpired(long timeStamp)
	{
		boolean resetOccurs = isExpired(timeStamp);
		if (resetOccurs)
		{
			saveTimestamp(timeStamp);
			resetCounter();
			// Starting a new period also clears the persisted kill switch.
			PreferenceHelper.setKillSwitchActivated(SdkState.getContext(), false);
		}

		return resetOccurs;
	}

	/**
	 * Increment the stored counter for the number of errors in the current time period.
	 * @return the result of storing the new error count
	 */
	static int incrementCounter()
	{
		int errs = PreferenceHelper.getErrorCountInPeriod(SdkState.getContext()) + 1;
		return PreferenceHelper.setErrorCountInPeriod(SdkState.getContext(), errs);
	}

	/**
	 * Reset at the begining of a new period.
	 * @return the result of storing the reset error count
	 */
	static int resetCounter()
	{
		return PreferenceHelper.setErrorCountInPeriod(SdkState.getContext(), 0);
	}

	/**
	 * Save the period start time.
	 * @param timeStamp
	 */
	static void saveTimestamp(long timeStamp)
	{
		PreferenceHelper.setErrorPeriodStartTime(SdkState.getContext(), timeStamp);
	}

	/**
	 * Check if the period is over.
	 * @param timeStamp Now in millis
	 * @return whether time is past the period
	 */
	static boolean isExpired(long timeStamp)
	{
		// Example: a period saved at 1,000 ms expires at 86,401,000 ms or later.
		return timeStamp >= PreferenceHelper.getErrorPeriodStartTime(SdkState.getContext()) + getIntervalDays() * MILLIS_PER_DAY;
	}

	/**
	 * Returns true only when the error limit has disabled logging, and then nothing is logged.
	 * Only error-level calls count toward the limit.
	 */
	protected static boolean logCoded(int level, String tag, String message, Throwable exception)
	{
		boolean isAlterred = false;

		if (SdkState.isLoggingEnabled())
		{
			if (LogLevel.isError(level))
			{
				isAlterred = checkAndDisable();
			}

			if (!isAlterred)
			{
				if (exception != null)
				{
					// Database errors are passed to ConnectionManager before the message is
					// logged.
					DbErrorType databaseError = UtilityFunctions.toDbErrorType(exception);
					if (databaseError != DbErrorType.NOT_DB_ERROR)
					{
						ConnectionManager.startDbRepair(databaseError);
					}
				}

				String modifiedTag = tag;
				if (LogLevel.isError(level))
				{
					// Error tags carry the period's error count, e.g. "Net" becomes "Net: 2".
					modifiedTag = tag + ": " + PreferenceHelper.getErrorCountInPeriod(SdkState.getContext());
				}

				getLogger().logWithThrowable(level, modifiedTag, message, exception);
			}
		}

		return isAlterred;
	}

	protected static boolean logStack(String tag, String message, String stackTrace)
	{
		boolean isAlterred = false;

		if (!SdkState.isLoggingEnabled())
		{
			isAlterred = false;
		}
		else
		{
			// Every call counts as an error toward the limit, whatever its level.
			isAlterred = checkAndDisable();
			if (!isAlterred)
			{
				int errorCount = PreferenceHelper.getErrorCountInPeriod(SdkState.getContext());
				getLogger().logErrorWithStack(tag + ": " + errorCount, message, stackTrace);
			}
		}

		return isAlterred;
	}

	protected static boolean logThrowable(String tag, String message, Throwable exception)
	{
		boolean isAlterred = false;

		if (!SdkState.isLoggingEnabled())
		{
			isAlterred = false;
		}
		else
		{
			// Every call counts as an error toward the limit, whatever its level.
			isAlterred = checkAndDisable();

			if (!isAlterred)
			{
				if (exception != null)
				{
					DbErrorType databaseError = UtilityFunctions.toDbErrorType(exception);
					if (databaseError != DbErrorType.NOT_DB_ERROR)
					{
						ConnectionManager.startDbRepair(databaseError);
					}
				}
				int errorCount = PreferenceHelper.getErrorCountInPeriod(SdkState.getContext());
				getLogger().logError(tag + ": " + errorCount, message, exception);
			}
		}

		return isAlterred;
	}

	static void logWarning(String tag, String message)
	{
		if (SdkState.isLoggingEnabled())
		{
			getLogger().logWarning(tag, message);
		}
	}

	protected static void logInfo(String tag, String message)
	{
		if (SdkState.isLoggingEnabled())
		{
			getLogger().logInfo(tag, message);
		}
	}

	protected static void logDebug(String tag, String message)
	{
		if (SdkState.isLoggingEnabled())
		{
			getLogger().logDebug(tag, message);
		}
	}
}
