package com.solneren.android.models;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The phone's number and subscriber id (from TelephonyManager) and its model and firmware (from
 * Build). A number the phone does not give, or may not be read, is left empty.
 */
public class PhoneInfo {
	private String phoneNumber = "";
	private String subscriberID = "";

	public static PhoneInfo getPhoneInfoInstance(Activity activity) {
		PhoneInfo info = new PhoneInfo();
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getLine1Number() != null) info.phoneNumber = tm.getLine1Number();
			if (tm.getSubscriberId() != null) info.subscriberID = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getSubscriberID() {
		return subscriberID;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getSdk() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getFirmware() {
		return Build.VERSION.RELEASE;
	}
}
