package com.pritavex.sdk.framework;

import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for SDK requests with a thread pool for async work and a handler
 * that passes results to a callback.
 */
abstract class RequestBase
{
    /**
     * The key whose associated result value is the result object.
     */
    protected static final String RESULT_KEY = "RESULT";

    // The size of the thread pool
    private static final int THREAD_POOL_SIZE = 10;

    // the executor for thread pool for async operations
    protected final ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * The base class constructor
     */
    protected RequestBase()
    {

    }

    /**
     * Produces a canned problem type exception relating to SDK request handling
     *
     * @return The prepared runtime exception.
     */
    protected static RuntimeException createRequestError()
    {
        // A new exception is made on each call, so each error carries its own stack trace.
        return new RuntimeException("Problem with Request.");
    }


    /* ********************************************************
     * ********************************************************
     * **************** Nested callback handler class *********
     * ********************************************************
     * ******************************************************** */


    /**
     * Passes the parcelable result of a message to the callback, or a request
     * error if the message carries no result.
     */
    public static class ResultHandler<T extends Parcelable> implements Handler.Callback
    {
        private final ResultCallback<T> callback;

        /**
         * Constructor for the ResultHandler.
         *
         * @param callbackIn The callback to be returned to.
         */
        protected ResultHandler(final ResultCallback<T> callbackIn)
        {
            callback = callbackIn;
        }

        /**
         * Called when a message is received.
         *
         * @param msg The soon to be processed message
         * @return true.
         */
        public boolean handleMessage(final Message msg)
        {
            T result = null;
            // Any failure reading the bundle is swallowed and treated as a missing result, so the
            // callback gets onError instead of the handler throwing.
            try { result = msg.getData().getParcelable(RESULT_KEY); } catch (Exception ignored) { }
            // Exactly one of onSuccess or onError runs for each message.
            if(result != null) { callback.onSuccess(result); }
            else { callback.onError(RequestBase.createRequestError()); }
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called for it.
            return true;
        }
    }
}
