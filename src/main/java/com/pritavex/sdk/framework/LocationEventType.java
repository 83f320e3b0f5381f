/*
 * Maps each location event to a fixed integer code and back. A static block fills a code-indexed
 * lookup when the class loads, so fromCode returns null for any code with no constant.
 */
package com.pritavex.sdk.framework;

import android.util.SparseArray;

enum LocationEventType
{
    OnStart(0), ConnectionChange(1), LocationChange(2), BackgroundFetch(3), OnStop(4), OnEnteringForeground(5), OnEnteringBackground(6), OnManualRequest(7), OnExport(8), OnServerResponseTimer(9), OnThroughputTimer(10), ConnectionEnd(11), ExportStart(12);

    private static final SparseArray<LocationEventType> eventsByCode = new SparseArray<>(LocationEventType.values().length);;
    private final int code;

    LocationEventType(final int code){ this.code = code; }

    protected static LocationEventType fromCode(final int code) { return eventsByCode.get(code); }

    protected int getCode(){ return code; }

    static
    {
        for(LocationEventType t : LocationEventType.values())
        {
            // A repeated code fails class initialisation with a RuntimeException naming both
            // constants, so each code must stay unique when events are added.
            if(eventsByCode.get(t.code) != null)
            {
                throw new RuntimeException("Duplicate representation number " + t.code + " for " + t.name() + ", already assigned to " + eventsByCode.get(t.code).name());
            }

            eventsByCode.put(t.code, t);
        }
    }
}
