// Stand-in for the Baidu location SDK's LocationClient (the device's location service).
// Once started, getLocation() answers at once, on the calling thread: it hands every receive
// listener {"content":{"addr":{...}}} with province, city, district and street read from the
// system properties location.province, location.city, location.district and location.street
// (unset ones are left out), and returns 0. Before start() or after stop() it returns a non-zero
// code and calls no listener.
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationClient {

	private static final String[] ADDRESS_PARTS = {"province", "city", "district", "street"};

	private final List<ReceiveListener> receiveListeners = new CopyOnWriteArrayList<ReceiveListener>();
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	public void setAddrType(String addrType) {
	}

	public void setServiceMode(LocServiceMode serviceMode) {
	}

	public void addRecerveListener(ReceiveListener listener) {
		receiveListeners.add(listener);
	}

	/** The stand-in never moves, so these listeners are never called. */
	public void addLocationChangedlistener(LocationChangedListener listener) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public int getLocation() {
		if (!started) {
			return 1;
		}
		String answer;
		try {
			JSONObject addr = new JSONObject();
			for (String part : ADDRESS_PARTS) {
				String value = System.getProperty("location." + part);
				if (value != null) {
					addr.put(part, value);
				}
			}
			answer = new JSONObject().put("content", new JSONObject().put("addr", addr)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (ReceiveListener listener : receiveListeners) {
			listener.onReceive(answer);
		}
		return 0;
	}
}
