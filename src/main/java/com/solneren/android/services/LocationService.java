/*
 * Tracks the device's address through the Baidu location SDK. startLocate creates one
 * LocationClient and starts it; its receive callback parses the JSON answer into province, city,
 * district and street fields and records the time, and locate asks for a new fix unless the last
 * one is under a minute old. The getters call locate first and then return the fields as they
 * stand, so they block while locate retries. Events reach the listener as codes 5001 to 5003.
 */
package com.solneren.android.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;

import weibo4android.org.json.JSONObject;

public class LocationService extends ServiceBase{
	
	public final static int EVENT_TYPE_BASE 			= 5000;
	public final static int EVENT_TYPE_LOCATION_CHANGED	= 5001;
	public final static int EVENT_TYPE_GOT_LOCATION		= 5002;
	public final static int EVENT_TYPE_GOT_LOCATION_FAILED = 5003;
	
	
	private final static String LOG_TAG = "LocationService";
	
	private LocationClient mLocationClient;
	private String locationProvince;
	private String locationCity;
	private String locationDistrict;
	private String locationStreet;
	private long mLastLocateTime;
	private int mLocateTryTimes;
	
	
	private void initLocationClient(Context context) {
		mLocationClient = new LocationClient(context);
		// The address types asked for match the four keys the receive callback reads.
		mLocationClient.setAddrType("province|city|district|street");
		mLocationClient.setServiceMode(LocServiceMode.Immediat);
		
		mLocationClient.addRecerveListener(new ReceiveListener() {
			@Override
			public void onReceive(String location) {
				try {
					
					JSONObject jsonObj = new JSONObject(location);
					// The address must sit under content.addr, or an exception reports
					// GOT_LOCATION_FAILED; each field changes only when its key is present, so a
					// missing key keeps the older value.
					JSONObject addrJsonObj = jsonObj.getJSONObject("content").getJSONObject("addr");
					if(addrJsonObj.has("province"))locationProvince = addrJsonObj.getString("province");
					if(addrJsonObj.has("city"))locationCity = addrJsonObj.getString("city");
					if(addrJsonObj.has("district"))locationDistrict = addrJsonObj.getString("district");
					if(addrJsonObj.has("street"))locationStreet = addrJsonObj.getString("street");
					
					
					// Set only after a successful parse, so failed answers do not hold off the
					// next locate.
					mLastLocateTime = System.currentTimeMillis();
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GOT_LOCATION);
				} catch(Exception e) {
					e.printStackTrace();
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GOT_LOCATION_FAILED);
				}
				Log.d(LOG_TAG, "----------location:"+location);
			}
		});
		
		mLocationClient.addLocationChangedlistener(new LocationChangedListener() {
			@Override
			public void onLocationChanged() {
				if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_LOCATION_CHANGED);
				Log.d(LOG_TAG, "--------------------- location changed!!! is listener null:");
			}
		});
	}
	
	/**
	 * A null activity is only logged. The client is built once from the application context and
	 * reused, while start runs on every call.
	 */
	public void startLocate(Activity activity) {
		if(activity==null) {
			Log.d(LOG_TAG, "---------------------activity is null when locating!!!");
		} else {
			if(mLocationClient==null) {
				initLocationClient(activity.getApplicationContext());
			}
			Log.d(LOG_TAG, "---------------------start location SDK!!!");
			mLocationClient.start();
			Log.d(LOG_TAG, "---------------------start location SDK execute over!!!");
		}
	}
	
	public void stopLocate() {
		Log.d(LOG_TAG, "---------------------stop location SDK!!!  is location client null:"+(mLocationClient==null));
		if(mLocationClient!=null) 
			mLocationClient.stop();
	}
	
	/**
	 * Needs startLocate to have created the client. Retry example: the count starts at 5, and each
	 * failed getLocation with a positive count decrements it and sleeps 4 s, so up to 6 calls and
	 * 20 s of sleep; after the sixth failure the test 0>0 still decrements it to -1, which reports
	 * FAILED. A success ends the test before the decrement, so the count stays at 0 or above.
	 */
	public void locate() {
		
		if((System.currentTimeMillis()-mLastLocateTime)>=60000L) {
			Log.d(LOG_TAG, "---------------------start get locate, not execute!!!");
			int flag;
			mLocateTryTimes = 5;
			// a non-zero flag means the request failed; retry a limited number of times
			while((flag=mLocationClient.getLocation())!=0&&mLocateTryTimes-->0) {
				try {
					Log.d(LOG_TAG, "-----------------------------------locate failed...flag:"+flag);
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(mLocateTryTimes<0) {
				if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GOT_LOCATION_FAILED);
			}
		} else {
			if(mServiceEventListener!=null) 
				mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GOT_LOCATION);
			Log.d(LOG_TAG, "---------------------get location to frequency, not execute!!!");
		}
	}
	
	

	public String getLocationProvince() {
		locate();
		return locationProvince;
	}

	public String getLocationCity() {
		locate();
		return locationCity;
	}

	public String getLocationDistrict() {
		locate();
		return locationDistrict;
	}

	public String getLocationStreet() {
		locate();
		return locationStreet;
	}

}
