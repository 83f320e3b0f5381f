/*
 * Immutable record of one event with its timestamp, ad unit and version string; the fields are
 * assigned only in the constructors.
 */
package app.callerid;

public final class StatModel {

    private long rowId;
    private String event;
    private long timestamp;
    private String adUnit;
    private String cdoVersion;

    public StatModel(String event, long timestamp, String adUnit, String cdoVersion) {
        // Models built without a row id get -1, which marks them apart from models created with an
        // explicit id.
        this(-1, event, timestamp, adUnit, cdoVersion);
    }

    public StatModel(long rowId, String event, long timestamp, String adUnit, String cdoVersion) {
        this.rowId = rowId;
        this.event = event;
        this.timestamp = timestamp;
        this.adUnit = adUnit;
        this.cdoVersion = cdoVersion;
    }

    public long getRowId() {
        return rowId;
    }

    public String getEvent() {
        return event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getCdoVersion() {
        return cdoVersion;
    }

    @Override
    public String toString() {
        // Prints every field, with the three strings in single quotes, so a null shows as 'null'.
        return "StatModel{" +
                "rowId=" + rowId +
                ", event='" + event + '\'' +
                ", timestamp=" + timestamp +
                ", adUnit='" + adUnit + '\'' +
                ", cdoVersion='" + cdoVersion + '\'' +
                '}';
    }
}
