// Stand-in for the JSONArray bundled with the Weibo SDK (weibo4android.org.json).
// A thin wrapper over Android's own org.json.JSONArray, with only the methods the app (and the
// other stand-ins) use; Android's exceptions are rethrown as the checked
// weibo4android.org.json.JSONException.
package weibo4android.org.json;

public class JSONArray {

	private final org.json.JSONArray inner;

	public JSONArray() {
		this.inner = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		if (source == null) {
			throw new JSONException("JSON text is null");
		}
		try {
			this.inner = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONArray(org.json.JSONArray inner) {
		this.inner = inner;
	}

	public int length() {
		return inner.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(inner.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(int index) throws JSONException {
		try {
			return inner.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Appends value (a String, Number, Boolean, JSONObject or JSONArray). */
	public JSONArray put(Object value) {
		inner.put(unwrap(value));
		return this;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).inner();
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).inner;
		}
		return value;
	}

	@Override
	public String toString() {
		return inner.toString();
	}
}
