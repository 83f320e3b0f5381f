package app.callerid;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns the debug config JSON (setting name to value) into items, and the SDK's settings into
 * such JSON.
 */
public class DebugConfigParser {

    public static ArrayList<DebugConfigItem> parse(Context context, String json) {
        ArrayList<DebugConfigItem> items = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                items.add(new DebugConfigItem(key, object.get(key)));
            }
        } catch (JSONException e) {
            Logger.e("DebugConfigParser", e.toString());
        }
        return items;
    }

    public static JSONObject buildConfigJson(Context context) throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("calldorado", Context.MODE_PRIVATE).getAll().entrySet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object;
    }
}
