// Stand-in for com.umeng.analytics:analytics (its real build reports to outside servers): records
// the events in memory and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    private static final List<String[]> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new String[]{eventId, label});
    }

    /** The recorded events as {eventId, label}, oldest first. */
    public static List<String[]> getEvents() {
        return events;
    }
}
