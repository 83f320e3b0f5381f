package app.callerid;

/**
 * Marker interface.
 */
public interface Flagged {
}
