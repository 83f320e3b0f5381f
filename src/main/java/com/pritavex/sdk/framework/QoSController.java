package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * This class provides everything required to enable or disable the QoS features of the Quality 
 * Of Service SDK.
 *
 * {@exclude}
 *
 */
class QoSController 
{     
    /**
     * This method initializes all of the required prerequisites for implementing QoS functionality.
     * 
     * @param mainActivityContext the context of the main activity.
     */
    protected static void initialize(Context mainActivityContext)
    {
        // Stores the context in DefaultSettings and turns QoS on.
        DefaultSettings.setContext(mainActivityContext);
        DefaultSettings.setQoSEnabled(true);      
    }
    
    /**
     * This method returns the status of the QoS mode 
     * 
     * @return Boolean the state of the QoS mode of operation
     * true: QoS SDK is enabled 
     * false: QoS SDK is disabled 
     */
    protected static boolean isEnabled()
    {
        // Reads the flag written by initialize and disable.
        return DefaultSettings.isQoSEnabled();
    }
    
    /**
     * This method disables the QoS functionality.
     */
    public static void disable()
    {
        // Only clears the flag; the stored context is not touched.
        DefaultSettings.setQoSEnabled(false);
    }
}
