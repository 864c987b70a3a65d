// Stand-in for the Weibo SDK's Status (the Weibo social service can't be had).
// One Weibo post as the stand-in service reports it, plus slots where the app caches the
// downloaded picture bitmaps. constructStatuses turns the stand-in Weibo.get answer (a JSON
// array of statuses) into fresh Status objects.
package weibo4android;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

public class Status {

	private final long id;
	private final User user;
	private final String text;
	private final String source;
	private final Date createdAt;
	private final String thumbnailPic;
	private final String bmiddlePic;
	private final Status retweetedStatus;
	private Bitmap thumbnailBitmap;
	private Bitmap bmiddleBitmap;

	Status(long id, User user, String text, String source, Date createdAt, String thumbnailPic,
			String bmiddlePic, Status retweetedStatus) {
		this.id = id;
		this.user = user;
		this.text = text;
		this.source = source;
		this.createdAt = createdAt;
		this.thumbnailPic = thumbnailPic;
		this.bmiddlePic = bmiddlePic;
		this.retweetedStatus = retweetedStatus;
	}

	public static List<Status> constructStatuses(JSONArray statuses) throws WeiboException {
		if (statuses == null) {
			throw new WeiboException("no statuses in the response");
		}
		List<Status> list = new ArrayList<Status>();
		try {
			for (int i = 0; i < statuses.length(); i++) {
				list.add(fromJSON(statuses.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new WeiboException("malformed statuses: " + e.getMessage(), e);
		}
		return list;
	}

	public long getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/** The small picture's URL, or "" when the status has no picture. */
	public String getThumbnail_pic() {
		return thumbnailPic;
	}

	/** The middle-size picture's URL, or "" when the status has no picture. */
	public String getBmiddle_pic() {
		return bmiddlePic;
	}

	/** The status this one forwards, or null. */
	public Status getRetweeted_status() {
		return retweetedStatus;
	}

	public Bitmap getThumbnailBitmap() {
		return thumbnailBitmap;
	}

	public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
		this.thumbnailBitmap = thumbnailBitmap;
	}

	public Bitmap getBmiddleBitmap() {
		return bmiddleBitmap;
	}

	public void setBmiddleBitmap(Bitmap bmiddleBitmap) {
		this.bmiddleBitmap = bmiddleBitmap;
	}

	User user() {
		return user;
	}

	JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject().put("id", id).put("text", text).put("source", source)
				.put("created_at", createdAt.getTime()).put("thumbnail_pic", thumbnailPic)
				.put("bmiddle_pic", bmiddlePic).put("user", user.toJSON());
		if (retweetedStatus != null) {
			json.put("retweeted_status", retweetedStatus.toJSON());
		}
		return json;
	}

	private static Status fromJSON(JSONObject json) throws JSONException {
		JSONObject retweeted = json.optJSONObject("retweeted_status");
		return new Status(json.getLong("id"), User.fromJSON(json.getJSONObject("user")),
				json.optString("text"), json.optString("source"),
				new Date(json.getLong("created_at")), json.optString("thumbnail_pic"),
				json.optString("bmiddle_pic"), retweeted == null ? null : fromJSON(retweeted));
	}
}
