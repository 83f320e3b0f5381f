package com.pritavex.sdk.framework;

import java.util.Date;

/**
 * State interface for a session.
 *
 */
interface SessionState
{

    /**
     * Sets session state as running.
     *
     * @param isRunning {@code true} if session is now running
     */
    void setRunning(boolean isRunning);

    /**
     * @return Whether the session is running.
     */
    boolean isRunning();

    /**
     * Marks the session as started.
     */
    void markStarted();

    /**
     * Marks the session as stopped.
     */
    void markStopped();

    /**
     * @return The date the session was started.
     */
    Date getStartedAt();

    /**
     * Resets the state.
     */
    void resetState();

}
