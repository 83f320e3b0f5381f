package app.callerid;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per number: how often its call-log card was shown, when last, the time of its last new call
 * and the name shown for it. Kept in the SharedPreferences file "caller_stats".
 */
public class CallerStatsStore {

    private static final long NEW_TIMESTAMP_MS = 24 * 60 * 60 * 1000L;
    private static final long RECENT_MS = 60 * 60 * 1000L;
    private static CallerStatsStore instance;
    private final SharedPreferences prefs;

    private CallerStatsStore(Context context) {
        prefs = context.getSharedPreferences("caller_stats", Context.MODE_PRIVATE);
    }

    public static synchronized CallerStatsStore getInstance(Context context) {
        if (instance == null || instance.prefs != context.getSharedPreferences("caller_stats", Context.MODE_PRIVATE)) {
            instance = new CallerStatsStore(context);
        }
        return instance;
    }

    private JSONObject entry(String number) {
        try {
            return new JSONObject(prefs.getString(number, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void put(String number, String key, Object value) {
        JSONObject entry = entry(number);
        try {
            entry.put(key, value);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(number, entry.toString()).apply();
    }

    public boolean hasEntry(String number) {
        return prefs.contains(number);
    }

    public void addEntry(String number, long timestamp, long lastShown, String name) {
        put(number, "timestamp", timestamp);
        put(number, "lastShown", lastShown);
        put(number, "name", name);
        put(number, "shown", 1);
    }

    public int getShownCount(String number) {
        return entry(number).optInt("shown");
    }

    public void setShownCount(String number, int count) {
        put(number, "shown", count);
    }

    public void setLastShown(String number, long time) {
        put(number, "lastShown", time);
    }

    /**
     * True when time is at least a day after the number's stored call time.
     */
    public boolean isNewTimestamp(String number, long time) {
        return time - entry(number).optLong("timestamp") >= NEW_TIMESTAMP_MS;
    }

    public void updateTimestamp(String number, long time) {
        put(number, "timestamp", time);
    }

    /**
     * True when the card was shown less than an hour before time.
     */
    public boolean isTimeStampRecent(String number, long time) {
        return time - entry(number).optLong("lastShown") < RECENT_MS;
    }

    public String getStoredName(String number) {
        return entry(number).optString("name");
    }

    public void setName(String number, String name) {
        put(number, "name", name);
    }
}
