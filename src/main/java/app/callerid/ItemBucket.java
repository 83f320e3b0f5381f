/*
 * Groups list items under one int type: the constructor fixes the type, and addItem appends to an
 * initially empty list in insertion order, duplicates included.
 */
package app.callerid;

import java.util.ArrayList;

public final class ItemBucket {
    public int type;
    public ArrayList<ListItem> items;

    public ItemBucket(int type) {
        this.type = type;
        items = new ArrayList<>();
    }

    public void addItem(ListItem item) {
        items.add(item);
    }
}
