package com.solneren.android.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import weibo4android.org.json.JSONObject;

/**
 * Posts form parameters to the backend and reads its JSON answer. A refused connection stays a
 * SocketException; an HTTP status other than 200 or an answer that is no JSON object throws.
 */
public class RequestClient {

	public ResponseData postRequest(String url, List<NameValuePair> params) throws Exception {
		return postRequest(url, params, true);
	}

	/**
	 * isUTF8: true sends the parameters as UTF-8 (search and feedback texts are Chinese), false in
	 * the HTTP default charset.
	 */
	public ResponseData postRequest(String url, List<NameValuePair> params, boolean isUTF8) throws Exception {
		HttpPost post = new HttpPost(url);
		if (params == null) params = new ArrayList<NameValuePair>();
		post.setEntity(isUTF8 ? new UrlEncodedFormEntity(params, "UTF-8") : new UrlEncodedFormEntity(params));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " from " + url);
			}
			JSONObject json = new JSONObject(body);
			return new ResponseData(json.getInt("status"), json);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
