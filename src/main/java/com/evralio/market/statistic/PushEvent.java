/*
 * Carries an analytics event id plus an optional string map of attributes, which
 * StatisticReporter.sendPushEvent sends. Each buildEvent factory creates a new instance. The
 * factories that take an existing event copy only its id and replace any attributes it had with
 * the new map.
 */
package com.evralio.market.statistic;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PushEvent implements Serializable {
	private String evnetId;
	/**
	 * May be null. isMapEmpty treats null and empty alike, and setMap stores the given map by
	 * reference.
	 */
	private HashMap<String, String> map;
	
	public final static String TYPE = "type";
	public final static String POSITION = "item_position";
	public final static String ID = "_id_";

	
	public String getEvnetId() {
		return evnetId;
	}

	public void setEvnetId(String evnetId) {
		this.evnetId = evnetId;
	}

	public boolean isMapEmpty() {
		return map == null || map.isEmpty();
	}
	
	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public static PushEvent buildEvent(String mEvnetId) {
		PushEvent pushEvent = new PushEvent();
		pushEvent.setEvnetId(mEvnetId);
		return pushEvent;
	}

	public static PushEvent buildEvent(String mEvnetId, HashMap<String, String> map) {
		PushEvent pushEvent = new PushEvent();
		pushEvent.setEvnetId(mEvnetId);
		// An empty or null map is dropped, so the event reports as having no attributes.
		if (map != null && !map.isEmpty())
			pushEvent.setMap(map);
		return pushEvent;
	}

	public static PushEvent buildEvent(PushEvent event, HashMap<String, String> map) {
		if (event != null) {
			PushEvent pushEvent = PushEvent.buildEvent(event.evnetId);
			// Stored as given even when null or empty, unlike the String-id overload above.
			pushEvent.setMap(map);
			return pushEvent;
		}

		return null;
	}

	public static PushEvent buildEvent(PushEvent event, String key, String value) {
		if (event != null) {
			PushEvent pushEvent = PushEvent.buildEvent(event.getEvnetId());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key, value);
			pushEvent.setMap(map);
			return pushEvent;
		}

		return null;
	}

	public static PushEvent buildEvent(String mEventId, String key1, String value1) {
		// An empty or null id yields null, and StatisticReporter.sendPushEvent ignores a null
		// event.
		if (TextUtils.isEmpty(mEventId)) {
			return null;
		}
		PushEvent pushEvent = PushEvent.buildEvent(mEventId);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key1, value1);
		pushEvent.setMap(map);
		return pushEvent;
	}

	public static PushEvent buildEvent(PushEvent event, String key1, String value1, String key2, String value2) {
		if (event != null) {
			PushEvent pushEvent = PushEvent.buildEvent(event.getEvnetId());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key1, value1);
			// If key2 equals key1, value2 overwrites value1 and the map holds one entry.
			map.put(key2, value2);
			pushEvent.setMap(map);
			return pushEvent;
		}
		return null;
	}
}
