package app.callerid;

/**
 * The ad zones' ids by number.
 */
public class AdZoneIds {

    private static final String[] ZONES = {"aftercall", "wic", "incoming", "settings"};

    public static String getZoneId(int zone) {
        return ZONES[zone];
    }

    public static String forId(int zone) {
        return getZoneId(zone);
    }
}
