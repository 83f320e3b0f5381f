/*
 * Holds a named list of ActionItem entries and converts it to and from org.json objects, with
 * fromJson and toJson handing each element to ActionItem's own converters. typeToString maps an
 * integer type code to a list name, and createDefaultList builds an empty or prefilled list for
 * such a name. The field defaults ("search" and an empty list) are what fromJson leaves in place
 * when a key cannot be read.
 */
package app.callerid;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionList implements Serializable {

    /**
     * Kept as the name when the JSON has no readable "name" value.
     */
    private String name = "search";
    private ArrayList<ActionItem> actions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ActionItem> getActions() {
        return actions;
    }

    public void setActions(ArrayList<ActionItem> actions) {
        this.actions = actions;
    }

    /**
     * Each key is read in its own try block, so a missing or malformed "name" does not stop
     * "actions" from being read. setActions runs only after the whole loop succeeds, so one bad
     * element leaves the list empty rather than partly filled.
     */
    protected static ActionList fromJson(JSONObject actionlistJsonObject){
        ActionList actionList = new ActionList();
        try {
            actionList.setName(actionlistJsonObject.getString("name"));
        } catch (JSONException e){}
        try {
            JSONArray actionsArray = actionlistJsonObject.getJSONArray("actions");
            ArrayList<ActionItem> actionItemArrayList = new ArrayList<>();
            for (int i = 0; i < actionsArray.length(); i++) {
                actionItemArrayList.add(ActionItem.fromJson(actionsArray.getJSONObject(i)));
            }
            actionList.setActions(actionItemArrayList);
        } catch (JSONException e){}
        return actionList;
    }

    /**
     * A null list gives null. Otherwise a failed put is only logged and the object is still
     * returned.
     */
    public static JSONObject toJson(ActionList actionList){
        JSONObject actionListJsonObject;
        if (actionList == null)
            actionListJsonObject = null;
        else {
            actionListJsonObject = new JSONObject();
            try {
                actionListJsonObject.put("name", actionList.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray actionsJsonArray = new JSONArray();
            for (ActionItem item:
            actionList.getActions()) {
                actionsJsonArray.put(ActionItem.toJson(item));
            }
            try {
                actionListJsonObject.put("actions", actionsJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return actionListJsonObject;
    }
    /**
     * Only codes 1 through 8 have names; every other value, including 0 and negatives, yields
     * "default". For example, typeToString(7) returns "alternatives", the one name
     * createDefaultList prefills.
     */
    public static String typeToString(int type) {

        String name = "default";
        switch (type) {
            case 1:
                name = "search";
                break;
            case 2:
                name = "completed";
                break;
            case 3:
                name = "missed";
                break;
            case 4:
                name = "redial";
                break;
            case 5:
                name = "autosuggest";
                break;
            case 6:
                name = "unknown";
                break;
            case 7:
                name = "alternatives";
                break;
            case 8:
                name = "spam";
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * type must not be null, since equals is called on it. For example,
     * createDefaultList("alternatives") holds three ActionItem("action", "abentry") entries, while
     * createDefaultList("missed") holds none.
     */
    public static ActionList createDefaultList(String type){
        Logger.debug(ActionList.class.getSimpleName(), "Default List AND type = " + type);
        ActionList actionList = new ActionList();
        actionList.setName(type);
        if (type.equals("alternatives")){
            actionList.getActions().add(new ActionItem("action", "abentry"));
            actionList.getActions().add(new ActionItem("action", "abentry"));
            actionList.getActions().add(new ActionItem("action", "abentry"));
        }

        return actionList;
    }
}
