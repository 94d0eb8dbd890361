// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android.TDUpdatableEvent): an
// event whose properties later events with the same event id update.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent {
    final String eventName;
    final JSONObject properties;
    final String eventId;

    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }
}
