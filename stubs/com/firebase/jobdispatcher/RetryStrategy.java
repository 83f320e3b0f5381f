package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's RetryStrategy (see FirebaseJobDispatcher).
 */
public final class RetryStrategy {
    public static final int DEFAULT_EXPONENTIAL = 1;
    public static final int DEFAULT_LINEAR = 2;
}
