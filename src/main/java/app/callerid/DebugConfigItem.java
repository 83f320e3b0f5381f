package app.callerid;

/**
 * One setting of the debug config: a key of the SDK's settings and the value to store.
 */
public class DebugConfigItem {

    private String key;
    private final Object value;

    public DebugConfigItem(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Trims the key as the settings store it.
     */
    public void prepare() {
        key = key.trim();
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
