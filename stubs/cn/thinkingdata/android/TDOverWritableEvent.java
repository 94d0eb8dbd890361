// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android.TDOverWritableEvent): an
// event that later events with the same event id replace as a whole.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDOverWritableEvent {
    final String eventName;
    final JSONObject properties;
    final String eventId;

    public TDOverWritableEvent(String eventName, JSONObject properties, String eventId) {
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }
}
