// Stand-in for the Weibo SDK's User (the Weibo social service can't be had).
// A Weibo user as the stand-in service reports it: name, face (profile image) URL, and a slot
// where the app caches the downloaded face bitmap.
package weibo4android;

import android.graphics.Bitmap;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

public class User {

	private final String id;
	private final String name;
	private final String profileImageURL;
	private Bitmap profileImage;

	User(String id, String name, String profileImageURL) {
		this.id = id;
		this.name = name;
		this.profileImageURL = profileImageURL;
	}

	String id() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public Bitmap getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(Bitmap profileImage) {
		this.profileImage = profileImage;
	}

	JSONObject toJSON() throws JSONException {
		return new JSONObject().put("id", id).put("name", name).put("profile_image_url", profileImageURL);
	}

	static User fromJSON(JSONObject json) {
		return new User(json.optString("id"), json.optString("name"), json.optString("profile_image_url"));
	}
}
