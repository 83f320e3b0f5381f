package com.pritavex.sdk.framework;

/**
 * The log levels with their min/max code ranges
 */
enum LogLevel
{
    // Representation number ranges for log levels
    ERROR(100, 199), WARNING(200, 299), INFO(300, 399), DEBUG(400, 999);

    /**
     * Both bounds are inclusive and the ranges do not overlap. Codes below 100 or above 999 belong
     * to no level.
     */
    protected final int minCode;
    protected final int maxCode;

    LogLevel(final int lowIn, final int highIn)
    {
        this.minCode = lowIn;
        this.maxCode = highIn;
    }

    /**
     * Check if the code lies in the ERROR range.
     *
     * @param code The code to check.
     * @return true if the code is in the ERROR range, false otherwise.
     */
    protected static boolean isError(final int code)
    {
        // 100 and 199 count as ERROR, and 200 does not.
        return (ERROR.minCode <= code && code <= ERROR.maxCode);
    }

    /**
     * Check if the code lies in the WARNING range.
     *
     * @param code The code to check.
     * @return true if the code is in the WARNING range, false otherwise.
     */
    protected static boolean isWarning(final int code)
    {
        return (WARNING.minCode <= code && code <= WARNING.maxCode);
    }

    /**
     * Check if the code lies in the INFO range.
     *
     * @param code The code to check.
     * @return true if the code is in the INFO range, false otherwise.
     */
    protected static boolean isInfo(final int code)
    {
        return (INFO.minCode <= code && code <= INFO.maxCode);
    }
}
