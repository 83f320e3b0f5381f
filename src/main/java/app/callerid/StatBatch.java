package app.callerid;

import java.util.ArrayList;
import java.util.List;

/**
 * The stat events read from the stats database for one dispatch, with the dispatch's outcome.
 */
public class StatBatch extends ArrayList<StatModel> {

    public enum StatStatus {
        STATUS_SUCCESS, STATUS_FAIL
    }

    private StatStatus status;

    public StatStatus getStatus() {
        return status;
    }

    public void setStatus(StatStatus status) {
        this.status = status;
    }

    public List<Long> getIds() {
        List<Long> ids = new ArrayList<>();
        for (StatModel statModel : this) {
            ids.add(statModel.getRowId());
        }
        return ids;
    }

    public boolean containsEvent(String event) {
        for (StatModel statModel : this) {
            if (statModel.getEvent().equals(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One line per event, each starting with a line break, in the form of
     * StatsHelper.buildEventParams.
     */
    public String getEventsString() {
        StringBuilder events = new StringBuilder();
        for (StatModel statModel : this) {
            events.append('\n').append(StatsHelper.buildEventParams(statModel.getEvent(), statModel.getTimestamp(), statModel.getAdUnit()));
        }
        return events.toString();
    }
}
