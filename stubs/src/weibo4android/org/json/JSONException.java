// Stand-in for the JSON exception bundled with the Weibo SDK (weibo4android.org.json).
// A checked exception thrown by the thin JSONObject/JSONArray wrappers when JSON is malformed
// or a requested value is missing or of the wrong type.
package weibo4android.org.json;

public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
