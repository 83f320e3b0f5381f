package app.callerid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The type Phone state data.
 */
public class PhoneStateData {

    private static final String logTag = PhoneStateData.class.getSimpleName();
    /**
     * Formats hour, minute and second for log output only; the date part is dropped.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private String phoneNumber;
    private boolean incomingCall;
    private int phoneState;
    private long previousCallInitiatedTime;
    private long callInitiatedTime;
    private long lastCallLength;
    private boolean lastCallSuccessful;
    /**
     * Stays Long.MAX_VALUE until setPhoneNumber runs on SDK 19 or lower. Until then,
     * isPhoneNumberStale subtracts it and gets a negative value, so the number never reads as
     * stale.
     */
    private long phoneNumberSetTime = Long.MAX_VALUE;
    private SharedPreferences preferences;
    private boolean blocked;
    private boolean mutePressed = false;

    /**
     * Instantiates a new Phone state data.
     *
     * @param context
     *         the context
     */
    public PhoneStateData(Context context) {
        Logger.debug(logTag, "new Phone state ... reading from shared preferences first ...");

        // All state is kept in the private "PhoneState" preferences so it survives a process
        // restart. Each new instance reloads it here.
        preferences = context.getSharedPreferences("PhoneState", Context.MODE_PRIVATE);

        incomingCall = preferences.getBoolean("mIsIncoming", false);

        // blocked is reset to false before it is read, so it never carries over into a new
        // instance. apply updates the in-memory preferences at once.
        preferences.edit().putBoolean("blocked", false).apply();

        blocked = preferences.getBoolean("blocked", false);

        phoneState = preferences.getInt("mPhoneState", 0);

        phoneNumber = preferences.getString("phoneNumber", "");

        lastCallSuccessful = preferences.getBoolean("mIsTheLastCallSuccessful", false);

        lastCallLength = preferences.getLong("mLastCallLength", 0);

        callInitiatedTime = preferences.getLong("mTimeWhenCallWasInitiated", 0);

        // If no previous time was stored, it falls back to the current initiated time.
        previousCallInitiatedTime = preferences.getLong("mPreviousTimeWhenCallWasInitiated", callInitiatedTime);
        mutePressed = preferences.getBoolean("isMutePressed", mutePressed);
    }

    /**
     * Is current call completed boolean.
     *
     * @return the boolean
     */
    public synchronized boolean isLastCallSuccessful() {
        Logger.debug(logTag, "get isCurrentCallCompleted() request at " + timeFormat.format(new Date()));

        Logger.debug(logTag, "returning call length at " + timeFormat.format(new Date()));
        return lastCallSuccessful;
    }

    /**
     * Sets is current call completed.
     *
     * @param lastCallSuccessful
     *         the is current call completed
     */
    public synchronized void setLastCallSuccessful(boolean lastCallSuccessful) {

        this.lastCallSuccessful = lastCallSuccessful;
        saveToPreferences("mIsTheLastCallSuccessful", lastCallSuccessful);
    }

    public boolean isMutePressed() {
        return mutePressed;
    }

    public void setMutePressed(boolean mutePressed) {
        this.mutePressed = mutePressed;
        saveToPreferences("isMutePressed", mutePressed);
    }

    public long getPhoneNumberSetTime() {
        return phoneNumberSetTime;
    }


    /**
     * Is blocked boolean.
     *
     * @return the boolean
     */
    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Sets blocked.
     *
     * @param blocked
     *         the blocked
     */
    public void setBlocked(boolean blocked) {

        this.blocked = blocked;

        saveToPreferences("blocked", blocked);
    }

    /**
     * Gets last call length
     *
     * @return the last call length
     */
    public synchronized long getLastCallLength() {
        Logger.debug(logTag, "get call length request at " + timeFormat.format(new Date()));

        Logger.debug(logTag, "returning call completed at " + timeFormat.format(new Date()));
        return lastCallLength;
    }

    /**
     * Sets last call length
     *
     * @param lastCallLength
     *         the last call length
     */
    public void setLastCallLength(long lastCallLength) {

        this.lastCallLength = lastCallLength;
        saveToPreferences("mLastCallLength", lastCallLength);
    }

    /**
     * Is incoming call boolean.
     *
     * @return the boolean
     */
    public boolean isIncomingCall() {
        return incomingCall;
    }

    /**
     * Sets incoming call.
     *
     * @param incomingCall
     *         the incoming call
     */
    public void setIncomingCall(boolean incomingCall) {

        this.incomingCall = incomingCall;
        saveToPreferences("mIsIncoming", incomingCall);
    }

    /**
     * Gets phone state.
     *
     * @return the phone state
     */
    public int getPhoneState() {
        return phoneState;
    }

    /**
     * Sets phone state.
     *
     * @param phoneState
     *         the phone state
     */
    public void setPhoneState(int phoneState) {

        this.phoneState = phoneState;
        saveToPreferences("mPhoneState", phoneState);
    }

    /**
     * Gets time when call was initiated.
     *
     * @return the current call initiated
     */
    public long getCallInitiatedTime() {
        return callInitiatedTime;
    }

    /**
     * Sets time when call was initiated.
     *
     * @param callInitiatedTime
     *         the current call initiated
     */
    public void setCallInitiatedTime(long callInitiatedTime) {

        // Moves the old value into the previous slot before overwriting it. For example, calls
        // started at 1000 and then 2000 leave previous = 1000 and current = 2000.
        previousCallInitiatedTime = this.callInitiatedTime;

        this.callInitiatedTime = callInitiatedTime;
        saveToPreferences("mTimeWhenCallWasInitiated", callInitiatedTime);
        saveToPreferences("mPreviousTimeWhenCallWasInitiated", previousCallInitiatedTime);
    }

    @Override
    public String toString() {
        // phoneState codes: 0 idle, 1 ringing, 2 offhook; anything else prints as unknown.
        return "PhoneStateData{" +
                "phoneNumber=" + phoneNumber +
                ", incomingCall=" + incomingCall +
                ", phoneState=" + (phoneState == 2 ? "offhook" : phoneState == 1 ? "ringing" : phoneState == 0 ? "idle" : "unknown") +
                ", timeWhenPreviousCallWasInitiated=" + timeFormat.format(previousCallInitiatedTime) +
                ", timeWhenCallWasInitiated=" + timeFormat.format(callInitiatedTime) +
                ", currentCallLength=" + lastCallLength +
                ", isCurrentCallCompleted=" + lastCallSuccessful +
                '}';
    }

    /**
     * Gets previous call initiated time.
     *
     * @return the previous call initiated time
     */
    public long getPreviousCallInitiatedTime() {
        return previousCallInitiatedTime;
    }

    /**
     * Whether more than 5 seconds have passed since the phone number was set.
     *
     * @return true if more than 5 seconds have passed
     */
    public boolean isPhoneNumberStale() {
        // Example: set at 10000 ms and checked at 16000 ms gives 6000, which is stale. Exactly
        // 5000 is not stale.
        long timePassed = System.currentTimeMillis() - phoneNumberSetTime;
        Logger.debug(logTag, "timePassed " + timePassed);
        return timePassed > 5000;
    }

    /**
     * Gets phone number.
     *
     * @return the phone number
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Sets phone number.
     *
     * @param phoneNumber
     *         the phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        // null is stored as an empty string, matching the constructor's default.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        // The set time is recorded only on SDK 19 and lower.
        if (Build.VERSION.SDK_INT <= 19) {
            phoneNumberSetTime = System.currentTimeMillis();
        }
        this.phoneNumber = phoneNumber;
        saveToPreferences("phoneNumber", this.phoneNumber);
    }

    /**
     * Only Integer, String, Boolean, Long and Float values are written; any other type commits an
     * unchanged editor. commit writes synchronously on the calling thread.
     */
    private void saveToPreferences(String key, Serializable s) {

        SharedPreferences.Editor editor = preferences.edit();

        if (s instanceof Integer) editor.putInt(key, (Integer) s);
        else if (s instanceof String) editor.putString(key, (String) s);
        else if (s instanceof Boolean) editor.putBoolean(key, (Boolean) s);
        else if (s instanceof Long) editor.putLong(key, (Long) s);
        else if (s instanceof Float) editor.putFloat(key, (Float) s);

        editor.commit();
    }

}
