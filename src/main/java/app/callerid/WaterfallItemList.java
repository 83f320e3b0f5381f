package app.callerid;

import java.util.ArrayList;

/**
 * A zone's ad providers, asked in this order.
 */
public class WaterfallItemList extends ArrayList<WaterfallItem> {
}
