/*
 * Handles a missed call by checking the caller's number against configured prefixes and the block
 * list. If no prefix matches and the client config allows it, it sends the first-declined-foreign
 * broadcast to the host package and marks it sent in the config. The block check afterwards only
 * writes a debug log.
 */
package app.callerid;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

public class MissedCallHandler {
    private static final String TAG = MissedCallHandler.class.getSimpleName();

    public static void handleMissedCall(Context context, PhoneStateData phoneState) {
        NumberPrefixes numberPrefixes = CalldoradoApplication.getInstance(context).getNumberPrefixes();
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        // Stays true only when no prefix matches; a null number never matches, so it leaves this
        // true. For example, prefix list ["+45"] with a number starting "+49" keeps it true, and a
        // number starting "+45" clears it.
        boolean firstRound = true;

        // Cleared as soon as the calling number starts with a known prefix
        for (String str : numberPrefixes.getPrefixes()) {
            // The loop doesn't stop at the first match, but once cleared the flag is never set
            // back, so the result is the same.
            if (phoneState.getPhoneNumber() != null && str != null && phoneState.getPhoneNumber().startsWith(str)) {
                firstRound = false;
            }
        }

        // Both conditions must hold: the config must still allow sending and the number must match
        // no prefix; marking it sent right after is what the config's later checks see.
        if ((clientConfig.shouldSendFirstDeclinedForeign() && firstRound)) {
            Intent intent = new Intent("com.ciamedia.caller.id.FIRST_DECLINED_FOREIGN");
            intent.putExtra("phonenumber", phoneState.getPhoneNumber());
            intent.setPackage(clientConfig.getHostPackageName());
            context.sendBroadcast(intent);
            clientConfig.markFirstDeclinedForeignSent();
        }

        boolean isBlockedNumber = false;
        BlockChecker blockChecker = BlockChecker.getInstance(context);

        // A null BlockChecker leaves the number treated as not blocked.
        if (blockChecker != null) {
            isBlockedNumber = blockChecker.isBlocked(phoneState.getPhoneNumber());
        }

        if (isBlockedNumber) {
            Logger.debug(TAG, "onMissedCall blocked number calling: " + phoneState.getPhoneNumber());
        }
    }
}
