// Stand-in for the JSONObject bundled with the Weibo SDK (weibo4android.org.json).
// A thin wrapper over Android's own org.json.JSONObject, with only the methods the app (and the
// other stand-ins) use; Android's exceptions are rethrown as the checked
// weibo4android.org.json.JSONException.
package weibo4android.org.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSONObject {

	private final org.json.JSONObject inner;

	public JSONObject() {
		this.inner = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		if (source == null) {
			throw new JSONException("JSON text is null");
		}
		try {
			this.inner = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject inner) {
		this.inner = inner;
	}

	/** The names of the object's keys, or null when it has none. */
	public static String[] getNames(JSONObject object) {
		if (object == null || object.length() == 0) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			names.add(keys.next());
		}
		return names.toArray(new String[0]);
	}

	public boolean has(String key) {
		return inner.has(key);
	}

	public int length() {
		return inner.length();
	}

	public Iterator<String> keys() {
		return inner.keys();
	}

	public String getString(String key) throws JSONException {
		try {
			return inner.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return inner.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return inner.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(inner.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(inner.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** The value as a string, or "" when the key is missing or null. */
	public String optString(String key) {
		return inner.isNull(key) ? "" : inner.optString(key);
	}

	public long optLong(String key, long fallback) {
		return inner.optLong(key, fallback);
	}

	/** The nested object, or null when the key is missing or not an object. */
	public JSONObject optJSONObject(String key) {
		org.json.JSONObject value = inner.optJSONObject(key);
		return value == null ? null : new JSONObject(value);
	}

	/** Sets key to value (a String, Number, Boolean, JSONObject or JSONArray); null removes it. */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			inner.put(key, JSONArray.unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	org.json.JSONObject inner() {
		return inner;
	}

	@Override
	public String toString() {
		return inner.toString();
	}
}
