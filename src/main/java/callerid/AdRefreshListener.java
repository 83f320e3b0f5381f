package callerid;

/**
 * Told when the ad queue has changed.
 */
public interface AdRefreshListener {
    void refreshAdQueue();
}
