/*
 * Holds the state of one caller ID screen (a caller ID string, a setting ID, an active flag and a
 * Setting) and turns it into a JSONObject through the static toJson. The setters and activate only
 * assign fields, so the JSON shows whatever values were last set. Java serialization of this
 * Serializable class also needs the Setting field's class to be serializable.
 */
package app.callerid;

import com.calldorado.data.Setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallerIdState implements Serializable {

    /**
     * Setting object, serialized as "screen".
     */
    Setting setting;

    /**
     * ID of the current setting.
     */
    int settingId = 0;

    /**
     * Flags state as active.
     */
    boolean active = true;

    /**
     * ID of the caller.
     */
    String callerId = "";

    public void setSetting(Setting s) {
        this.setting = s;
    }

    /**
     * Marks this state as active.
     */
    public void activate() {
        active = true;
    }

    public void setCallerId(String cid) {
        this.callerId = cid;
    }

    public void setSettingId(int id) {
        this.settingId = id;
    }

    /**
     * Each put sits in its own try, so a JSONException on one key still lets the later keys be
     * written. cls must not be null, because its fields are read directly.
     */
    public static JSONObject toJson(CallerIdState cls) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("clid", cls.callerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jo.put("cstid", cls.settingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jo.put("active", cls.active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jo.put("screen", Setting.toJson(cls.setting));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }
}
