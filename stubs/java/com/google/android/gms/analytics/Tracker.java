// Stand-in for Google Analytics (play-services-analytics-impl), which no registry here serves:
// keeps and logs the hits instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private static final String TAG = "Tracker";
	private final List<Map<String, String>> hits = new ArrayList<>();
	private boolean advertisingIdCollection;
	private String screenName;

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
		advertisingIdCollection = enable;
	}

	public void setScreenName(String name) {
		screenName = name;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		hits.add(hit);
		Log.d(TAG, "hit " + hit);
	}
}
