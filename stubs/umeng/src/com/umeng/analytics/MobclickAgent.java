package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Local stand-in for the analytics service's client (the real one reports to an outside server this
 * machine must not reach): each event is only recorded in memory, as "id" or "id {k=v}".
 */
public class MobclickAgent {
    public static final List<String> events = new ArrayList<>();

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(eventId + " " + map);
    }
}
