package app.callerid;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One action of an action list: its type and the entry it refers to.
 */
public class ActionItem implements Serializable {

    private final String type;
    private final String entry;

    public ActionItem(String type, String entry) {
        this.type = type;
        this.entry = entry;
    }

    public static ActionItem fromJson(JSONObject json) {
        return new ActionItem(json.optString("type"), json.optString("entry"));
    }

    public static Object toJson(ActionItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", item.type).put("entry", item.entry);
        } catch (JSONException e) {
            Logger.e("ActionItem", e.toString());
        }
        return json;
    }
}
