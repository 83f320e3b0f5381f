package app.callerid;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad profile: the zones and their waterfalls, kept as JSON in the SharedPreferences file
 * "calldorado.adProfile".
 */
public class AdProfileManager {

    private final SharedPreferences prefs;

    public AdProfileManager(Context context) {
        prefs = context.getSharedPreferences("calldorado.adProfile", Context.MODE_PRIVATE);
    }

    /**
     * The stored zones, or null before any was stored.
     */
    public AdZoneList getAdZoneList() {
        String json = prefs.getString("zones", null);
        if (json == null) {
            return null;
        }
        AdZoneList zones = new AdZoneList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AdZone zone = new AdZone(object.getString("id"));
                JSONArray items = object.getJSONArray("waterfall");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject itemObject = items.getJSONObject(j);
                    WaterfallItem item = new WaterfallItem(itemObject.getString("name"));
                    item.setForceNofill(itemObject.optBoolean("forceNofill"));
                    item.setUseTestAdunit(itemObject.optBoolean("useTestAdunit"));
                    zone.getWaterfallItems().add(item);
                }
                zones.add(zone);
            }
        } catch (JSONException e) {
            Logger.e("AdProfileManager", e.toString());
        }
        return zones;
    }

    public void setAdZoneList(AdZoneList zones) {
        JSONArray array = new JSONArray();
        try {
            for (AdZone zone : zones) {
                JSONArray items = new JSONArray();
                for (WaterfallItem item : zone.getWaterfallItems()) {
                    items.put(new JSONObject().put("name", item.getName()).put("forceNofill", item.isForceNofill())
                            .put("useTestAdunit", item.isUseTestAdunit()));
                }
                array.put(new JSONObject().put("id", zone.getId()).put("waterfall", items));
            }
        } catch (JSONException e) {
            Logger.e("AdProfileManager", e.toString());
        }
        prefs.edit().putString("zones", array.toString()).apply();
    }

    /**
     * The zone's waterfall; an empty one for a zone with no stored waterfall.
     */
    public AdZone getWaterfalls(String zoneId) {
        AdZoneList zones = getAdZoneList();
        AdZone zone = zones == null ? null : zones.getZone(zoneId);
        return zone == null ? new AdZone(zoneId) : zone;
    }
}
