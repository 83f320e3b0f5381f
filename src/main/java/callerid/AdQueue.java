package callerid;

import app.callerid.AdFillResult;

import java.util.ArrayList;

/**
 * The results of the ad requests, oldest first.
 */
public class AdQueue extends ArrayList<AdFillResult> {
}
