package app.callerid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Stores debug config items among the SDK's settings.
 */
public class DebugConfigSaver {

    private final SharedPreferences prefs;

    public DebugConfigSaver(Context context) {
        prefs = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
    }

    public void save(Object source, ArrayList items, Object listener) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Object item : items) {
            if (item instanceof DebugConfigItem) {
                DebugConfigItem configItem = (DebugConfigItem) item;
                Object value = configItem.getValue();
                if (value instanceof Boolean) {
                    editor.putBoolean(configItem.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    if (prefs.getAll().get(configItem.getKey()) instanceof Long) {
                        editor.putLong(configItem.getKey(), ((Integer) value).longValue());
                    } else {
                        editor.putInt(configItem.getKey(), (Integer) value);
                    }
                } else if (value instanceof Long) {
                    editor.putLong(configItem.getKey(), (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    editor.putFloat(configItem.getKey(), ((Number) value).floatValue());
                } else {
                    editor.putString(configItem.getKey(), String.valueOf(value));
                }
            }
        }
        editor.apply();
    }
}
