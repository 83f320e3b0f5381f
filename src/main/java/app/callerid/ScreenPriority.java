package app.callerid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's choice of which caller-ID screen wins, by id.
 */
public class ScreenPriority {

    private final String id;

    public ScreenPriority(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public JSONObject toJson(ScreenPriority screenPriority) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", screenPriority.id);
        } catch (JSONException e) {
            Logger.e("ScreenPriority", e.toString());
        }
        return json;
    }

    public static ScreenPriority fromJson(JSONObject json) {
        return new ScreenPriority(json.optString("id", "0"));
    }
}
