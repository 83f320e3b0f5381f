package app.callerid;

/**
 * An entry that an ItemBucket groups.
 */
public interface ListItem {
}
