package app.callerid;

/**
 * The interface Boolean callback.
 */
public interface BooleanCallback {
    /**
     * On result.
     *
     * @param b
     *         the result
     */
    void onResult(boolean b);
}
