package app.callerid;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.blocking.BlockDbHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies hidden-number, international and block-list rules to an incoming call; more than one
 * rule can trigger blockCall for the same call.
 */
public class CallBlocker {

    // Tag for logging
    private static final String logTag = CallBlocker.class.getSimpleName();
    // Receives the blocked state of the current call
    private static PhoneStateData blockListener;

    private static String countryPrefix;

    /**
     * Blocks the call from the given number if the blocking settings or the block list ask for it.
     */
    public static void applyBlocking(Context context, PhoneStateData phoneStateListener, String number) {
        // Add the listener
        blockListener = phoneStateListener;

        boolean result = false;
        // Resets the state so a block of an earlier call is not reported for this one.
        blockListener.setBlocked(result);
        // Get the config data
        ClientConfig config = CalldoradoApplication.ˊ(context).ͺ();
        // Get the "block hidden numbers" boolean
        boolean blockHidden = config.า();

        // Get the "block internationals" boolean
        boolean blockInternationals = config.ᐥ();
        // Get the block method
        String blockMethod = config.ܝ();

        Logger.info(logTag, "CDO Blocking activated  -number: " + number + ",    blockHidden: " + blockHidden + ",    blockInternationals: " + blockInternationals + ",     blockMethod: " + blockMethod);


        // Get the network country iso code
        String countryCode = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.getNetworkCountryIso() != null && !telephony.getNetworkCountryIso().isEmpty()) {
            countryCode = telephony.getNetworkCountryIso().toUpperCase();
        }
        // If that failed, use the country of the locale
        if (countryCode == null) {
            countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
            if (countryCode == null) {
                countryCode = "US";
            }
        }

        countryPrefix = UiUtils.getCountryPrefix(countryCode.toLowerCase());
        Logger.info(logTag, "numberPrefix = " + countryPrefix);

        // Check if we should block hidden numbers
        if (blockHidden) {
            Logger.info(logTag, "BLOCK Hidden 1");

            if (PhoneNumberUtil.isHidden(number)) {
                Logger.info(logTag, "BLOCK Hidden 2");

                blockCall(context, "HangUp".equals(blockMethod));
            }
        }
        // Check if we should block internationals (and we have a number)
        if (number != null) {
            if (blockInternationals) {
                boolean shouldBlock = true;


                // A number passes if it starts with the home prefix in bare, "+" or "00" form.
                // With prefix "45", "+4512345678" and "004512345678" pass, but "+4912345678" is
                // blocked.
                List<String> ownCountryPrefix = new ArrayList<>();
                ownCountryPrefix.add(countryPrefix);
                ownCountryPrefix.add("+" + countryPrefix);
                ownCountryPrefix.add("00" + countryPrefix);

                for (String prefix : ownCountryPrefix) {
                    Logger.info(logTag, "ownCountryPrefix " + prefix + ", number " + number);

                    if (number.startsWith("+") || number.startsWith("00")) {
                        if (prefix != null && number.startsWith(prefix)) {
                            shouldBlock = false;
                            break;
                        }
                    } else {
                        shouldBlock = false;
                        break;
                    }
                }
                if (shouldBlock) {
                    blockCall(context, "HangUp".equals(blockMethod));

                    Logger.info(logTag, "BLOCK International shouldBlocktrue");
                }
                Logger.info(logTag, "BLOCK International");

            }
            BlockDbHandler blockDbHandler = new BlockDbHandler(context);
            // The block list is queried with the country prefix plus the number with its country
            // code removed.
            if (blockDbHandler.ˊ(countryPrefix, cleanPhoneNumber(number))) {
                Logger.info(logTag, "Blocking number based on DB entry       numberPrefix = " + countryPrefix + ",     number = " + number + ",      cleanNumber = " + cleanPhoneNumber
                        (number));
                blockCall(context, "HangUp".equals(blockMethod));
            }
        }
    }

    /**
     * Blocks the call
     *
     * @param context       Context
     * @param blockTypeHangup true if the call should be hung up
     */
    private static void blockCall(Context context, boolean blockTypeHangup) {
        Logger.info(logTag, "Blocking,     blockTypeHangup=" + blockTypeHangup);

        CallManager callManager = CallManager.getInstance(context);

        // Hang-up mode also reports the block to the listener; silence mode only mutes the ringer.
        if (blockTypeHangup) {
            CalldoradoApplication.ˊ(context).ͺ().ᵕ(true);
            callManager.hangUp();
            // Inform the action listener that we hung up here
            blockListener.setBlocked(true);
        } else {
            CalldoradoApplication.ˊ(context).ﾞ().ˋ(true);
            callManager.silence(true);
        }
    }

    // Strips a leading country code ("+", "00" or "(...)" form) from the number
    private static String cleanPhoneNumber(String phone) {
        if (phone != null && phone.length() > 1) {
            if (phone.charAt(0) == '+' || phone.substring(0, 2).equals("00") || phone.charAt(0) == '(') {
                Hashtable<String, String> countryCodes = new CountryCodeTable().getCountryCodeTable();
                Set set = countryCodes.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry mentry = (Map.Entry) iterator.next();
                    String countryCode = mentry.getValue() + "";
                    if (phone.charAt(0) == '+' && phone.length() > countryCode.length()) {
                        String extractedPrefix = phone.substring(1, countryCode.length() + 1);
                        if (extractedPrefix.equals(countryCode)) {
                            return phone.substring(extractedPrefix.length() + 1);
                        }
                    } else if (phone.substring(0, 2).equals("00") && phone.length() > countryCode.length() + 1) {
                        String extractedPrefix = phone.substring(2, countryCode.length() + 2);
                        if (extractedPrefix.equals(countryCode)) {
                            return phone.substring(extractedPrefix.length() + 2);
                        }
                    } else if (phone.charAt(0) == '(' && phone.contains(")") && phone.length() > phone.indexOf(')') && phone.substring(0, phone.indexOf(')')).contains(countryCode)) {
                        return phone.substring(phone.indexOf(')') + 1);
                    }
                }
            } else {
                return phone;
            }
        }

        Logger.info(logTag, "getCleanPhoneNo()   phone = " + phone);

        return null;
    }
}
