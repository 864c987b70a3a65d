package com.solneren.android.net;

import weibo4android.org.json.JSONObject;

/**
 * One answer of the backend: its status (1 is success) and the whole JSON object.
 */
public class ResponseData {
	private int responseStatus;
	private JSONObject responseJsonObject;

	public ResponseData(int responseStatus, JSONObject responseJsonObject) {
		this.responseStatus = responseStatus;
		this.responseJsonObject = responseJsonObject;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public JSONObject getResponseJsonObject() {
		return responseJsonObject;
	}
}
