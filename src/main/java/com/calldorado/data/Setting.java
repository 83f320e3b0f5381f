package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which caller-ID screens show: the real-time one (wic) and the aftercall screen after a missed,
 * completed or unanswered call, each for numbers in or out of the contacts, and for unknown
 * callers; and whether the location may be used.
 */
public class Setting {

    private static final String[] KEYS = {"wic", "wicInContacts", "noAnswer", "noAnswerInContacts", "missedCall",
            "missedCallInContacts", "completedCall", "completedCallInContacts", "unknownCaller", "location"};
    private final boolean[] values;

    public Setting(boolean wic, boolean wicInContacts, boolean noAnswer, boolean noAnswerInContacts, boolean missedCall,
                   boolean missedCallInContacts, boolean completedCall, boolean completedCallInContacts,
                   boolean unknownCaller, boolean locationEnabled) {
        values = new boolean[]{wic, wicInContacts, noAnswer, noAnswerInContacts, missedCall, missedCallInContacts,
                completedCall, completedCallInContacts, unknownCaller, locationEnabled};
    }

    public boolean isWic() {
        return values[0];
    }

    public boolean isWicInContacts() {
        return values[1];
    }

    public boolean isNoAnswer() {
        return values[2];
    }

    public boolean isNoAnswerInContacts() {
        return values[3];
    }

    public boolean isMissedCall() {
        return values[4];
    }

    public boolean isMissedCallInContacts() {
        return values[5];
    }

    public boolean isCompletedCall() {
        return values[6];
    }

    public boolean isCompletedCallInContacts() {
        return values[7];
    }

    public boolean isUnknownCaller() {
        return values[8];
    }

    public boolean isLocationEnabled() {
        return values[9];
    }

    public static JSONObject toJson(Setting setting) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            try {
                json.put(KEYS[i], setting.values[i]);
            } catch (JSONException e) {
                return json;
            }
        }
        return json;
    }

    /**
     * Missing keys read as on.
     */
    public static Setting fromJson(JSONObject json) {
        boolean[] v = new boolean[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            v[i] = json.optBoolean(KEYS[i], true);
        }
        return new Setting(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
    }

    @Override
    public String toString() {
        return toJson(this).toString();
    }
}
