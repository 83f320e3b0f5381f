package app.callerid;

import java.util.Arrays;

/**
 * Reads the stats logging config, a comma-separated list of the enabled feature names.
 */
public class FeatureToggle {

    private final String config;

    public FeatureToggle(String config) {
        this.config = config == null ? "" : config;
    }

    public boolean isEnabled(String feature) {
        return Arrays.asList(config.replace(" ", "").split(",")).contains(feature);
    }
}
