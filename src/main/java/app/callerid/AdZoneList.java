package app.callerid;

import java.util.ArrayList;

public class AdZoneList extends ArrayList<AdZone> {

    public AdZone getZone(String id) {
        for (AdZone zone : this) {
            if (zone.getId().equals(id)) {
                return zone;
            }
        }
        return null;
    }
}
