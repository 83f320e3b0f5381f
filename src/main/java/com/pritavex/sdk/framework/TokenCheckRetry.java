/*
 * Delays and then runs the deployment key check, keeping the attempt count in the DKRetryAttempts
 * preference. start launches an AsyncTask whose background step sleeps according to the current
 * count and then increments it. After that, onPostExecute calls
 * Registration.checkDeploymentKeyAsync on the main thread. resetRetryAttempts sets the count back
 * to zero and clears the registration error code.
 */
package com.pritavex.sdk.framework;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Retries the deployment key check after a delay that depends on the number of previous attempts.
 */
@SuppressWarnings("WeakerAccess")
class TokenCheckRetry
{
    static final String TAG = "TNAT_SDK_Token_Check";

    /**
     * Indexed by the number of attempts so far: attempt 0 waits 2000 ms and attempt 1 waits 4000
     * ms.
     */
    private static final int[] retryDelays = new int[]{ 2000, 4000 };
    static int[] getRetryDelays(){ return retryDelays; }

    static int getRetryAttempts(Context context){
    	String attemptStr = SdkPreferences.readDefaultPref(context, "DKRetryAttempts");
    	
    	int attempts = 0;
    	// A missing preference is stored as "0" and counts as zero attempts; a stored non-numeric
    	// value makes parseInt throw NumberFormatException.
    	if(attemptStr == null){
    		SdkPreferences.writePref(context, "DKRetryAttempts", "0");
    	}
    	else {
    		attempts = Integer.parseInt(attemptStr);
    	}
    	
        return attempts;
    }

    static void resetRetryAttempts(Context context)
    {
        SdkPreferences.writePref(context, "DKRetryAttempts", "0");
        Registration.clearErrorCode();
    }

    private static void incrementRetryAttempts(Context context)
    {
        String attemptStr = SdkPreferences.readDefaultPref(context, "DKRetryAttempts");

        int attempts = 0;
        if(attemptStr != null)
        {
            attempts = Integer.parseInt(attemptStr);
        }

        // The pre-increment stores the new count, so a stored "1" becomes "2".
        SdkPreferences.writePref(context, "DKRetryAttempts", String.valueOf(++attempts));
    }

    /**
     * This starts the deployment key check after a delay chosen by the number of attempts so far.
     * Once the attempts exceed the known delays, the check runs without waiting.
     */
    static void start(SdkInitConfig config)
    {
        new TokenCheckTask().execute(config);
    }

    static class TokenCheckTask extends AsyncTask<SdkInitConfig, Void, SdkInitConfig>
    {
        @Override
        protected SdkInitConfig doInBackground(SdkInitConfig... params)
        {
            int attempts = getRetryAttempts(params[0].getContext().getApplicationContext());

            try
            {
                // With 2 or more attempts the index would pass the end of the array, so no sleep
                // happens.
                if (attempts < retryDelays.length)
                {
                    Thread.sleep(retryDelays[attempts]);
                }
            }
            catch (InterruptedException ie) { ie.printStackTrace(); }
            catch (Exception e) { e.printStackTrace(); }
            // The count rises even when the sleep was interrupted, so each run moves the delay
            // schedule forward.
            incrementRetryAttempts(params[0].getContext().getApplicationContext());
            return params[0];
        }

        @Override
        protected void onPostExecute(SdkInitConfig config)
        {
            super.onPostExecute(config);
            try{
                Registration.checkDeploymentKeyAsync(config.getContext(), config.getDeploymentKey(), config.getSettings(), config.getStartOptions());
            } catch (Exception e){
                e.printStackTrace();
                SdkLogger.logThrowable(TAG, e.getMessage(), e);
            }
        }
    }
}
