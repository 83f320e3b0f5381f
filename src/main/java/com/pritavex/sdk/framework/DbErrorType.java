package com.pritavex.sdk.framework;

/**
 * The kinds of SQLite failure that the SDK repairs differently.
 */
enum DbErrorType {
    NOT_DB_ERROR, DB_CANTOPEN, DB_DISK_FULL, DB_DISK_IO_ERROR, DB_DISK_MALFORMED, DB_LOCKED, DB_READ_ONLY, DB_SQL_EXCEPTION
}
