// Stand-in for the Facebook app events SDK (com.facebook.appevents.AppEventsLogger): every event
// logged through any logger is kept, with its value and parameters, so it can be read back.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    /** One logged event: name, value to sum and a copy of its parameters (null when none). */
    public static final class Event {
        public final String name;
        public final double valueToSum;
        public final Bundle params;

        Event(String name, double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params;
        }
    }

    /** Every event logged, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(new Event(eventName, valueToSum, parameters == null ? null : new Bundle(parameters)));
    }
}
