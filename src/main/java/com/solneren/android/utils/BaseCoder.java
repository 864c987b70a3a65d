package com.solneren.android.utils;

import android.util.Base64;

/**
 * Base64 text of bytes and back; decoding skips line breaks.
 */
public class BaseCoder {

	public static String encryptBASE64(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	public static byte[] decryptBASE64(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
