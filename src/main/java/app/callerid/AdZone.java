package app.callerid;

/**
 * A place in the SDK where an ad shows, with its waterfall of providers.
 */
public class AdZone {

    private final String id;
    private WaterfallItemList waterfallItems = new WaterfallItemList();

    public AdZone(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public WaterfallItemList getWaterfallItems() {
        return waterfallItems;
    }

    public WaterfallItemList getItems() {
        return waterfallItems;
    }

    public void setWaterfallItems(WaterfallItemList waterfallItems) {
        this.waterfallItems = waterfallItems;
    }

    @Override
    public String toString() {
        return id + waterfallItems;
    }
}
