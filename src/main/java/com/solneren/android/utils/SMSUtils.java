package com.solneren.android.utils;

import android.telephony.SmsManager;

import java.util.ArrayList;

public class SMSUtils {

	/**
	 * Sends the text by SMS, split into parts when it is longer than one message.
	 */
	public static void sendMessage(String phone, String content) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(content);
		if (parts.size() > 1) {
			smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
		} else {
			smsManager.sendTextMessage(phone, null, content, null, null);
		}
	}
}
