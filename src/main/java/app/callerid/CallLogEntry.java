package app.callerid;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * One row of the phone's call log. The call state is 0 for missed, 1 for outgoing and 2 for
 * incoming calls.
 */
public class CallLogEntry {

    private String name;
    private final int callState;
    private final String number;
    private final long date;
    private final String duration;

    public CallLogEntry(String name, int callState, String number, long date, String duration) {
        this.name = name;
        this.callState = callState;
        this.number = number;
        this.date = date;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCallState() {
        return callState;
    }

    public String getNumber() {
        return number;
    }

    public long getLongDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getDateText(Context context) {
        return DateFormat.getDateFormat(context).format(new Date(date));
    }

    public String getTimeOfDay(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(date));
    }
}
