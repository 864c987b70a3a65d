// Stand-in for the Weibo SDK's Weibo client and for the Weibo social service itself, which can't
// be had. A small working replacement kept in memory: one static store of users and statuses
// shared by all Weibo instances, loaded once from the class-path resource weibo-data.json.
// It answers user timelines and trend searches (newest first, paged), posts statuses for the
// signed-in user once a token is set, and gives sign-in tokens that point at this machine.
package weibo4android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import weibo4android.http.PostParameter;
import weibo4android.http.RequestToken;
import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

public class Weibo {

	public static String CONSUMER_KEY = "standin-consumer-key";
	public static String CONSUMER_SECRET = "standin-consumer-secret";

	private static final String SEED_RESOURCE = "weibo-data.json";
	private static final String AUTHORIZE_URL = "http://app.transit.example:8080/oauth/authorize";
	private static final String TRENDS_STATUSES = "trends/statuses.json";
	private static final String POST_SOURCE = "<a href=\"http://app.transit.example:8080/\">公交客户端</a>";
	private static final int DEFAULT_COUNT = 20;

	// The in-memory service, guarded by LOCK. statuses is kept newest first.
	private static final Object LOCK = new Object();
	private static Map<String, User> users;
	private static List<Status> statuses;
	private static String signedInUserId;
	private static long nextId;

	private String token;
	private String tokenSecret;

	public Weibo() {
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/**
	 * This stub makes no network call. It builds a random request token and a sign-in URL on this
	 * machine for the seed data's signed-in user, where the Weibo SDK asks the Weibo OAuth server
	 * for the request token.
	 */
	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		long userId;
		synchronized (LOCK) {
			load();
			userId = Long.parseLong(signedInUserId);
		}
		String requestToken = UUID.randomUUID().toString().replace("-", "");
		String url = AUTHORIZE_URL + "?oauth_token=" + requestToken + "&oauth_callback="
				+ URLEncoder.encode(callbackUrl == null ? "" : callbackUrl, StandardCharsets.UTF_8);
		return new RequestToken(requestToken, url, userId);
	}

	/**
	 * Answers trends/statuses.json (params must hold trend_name): the statuses whose text holds
	 * the trend name, newest first, as a JSON array for Status.constructStatuses.
	 */
	public JSONArray get(String url, PostParameter[] params, Paging paging, boolean auth)
			throws WeiboException {
		// This stub answers only URLs ending in trends/statuses.json, from its in-memory store,
		// and ignores the auth flag. The Weibo SDK sends the request to whatever API URL it is
		// given.
		if (url == null || !url.endsWith(TRENDS_STATUSES)) {
			throw new WeiboException("unknown API url: " + url);
		}
		String trendName = null;
		if (params != null) {
			for (PostParameter param : params) {
				if (param != null && "trend_name".equals(param.getName())) {
					trendName = param.getValue();
				}
			}
		}
		if (trendName == null || trendName.isEmpty()) {
			throw new WeiboException("trend_name is required");
		}
		synchronized (LOCK) {
			load();
			List<Status> matches = new ArrayList<Status>();
			for (Status status : statuses) {
				if (status.getText().contains(trendName)) {
					matches.add(status);
				}
			}
			return page(matches, paging);
		}
	}

	/** The user's statuses, newest first; an unknown user has none. */
	public List<Status> getUserTimeline(String userId, Paging paging, String sourceId)
			throws WeiboException {
		// This stub serves the timeline from memory and ignores sourceId, where the Weibo SDK
		// fetches it from the service.
		JSONArray answer;
		synchronized (LOCK) {
			load();
			List<Status> matches = new ArrayList<Status>();
			for (Status status : statuses) {
				if (status.user().id().equals(userId)) {
					matches.add(status);
				}
			}
			answer = page(matches, paging);
		}
		return Status.constructStatuses(answer);
	}

	public Status updateStatus(String text) throws WeiboException {
		return post(text, null);
	}

	/**
	 * This stub sends no picture anywhere. It stores the file's file: URI as both picture URLs of
	 * the new status, where the Weibo SDK uploads the picture to the service.
	 */
	public Status uploadStatus(String text, File file) throws WeiboException {
		if (file == null || !file.isFile()) {
			throw new WeiboException("no picture file to upload: " + file);
		}
		return post(text, file.toURI().toString());
	}

	private Status post(String text, String pictureUrl) throws WeiboException {
		// This stub only checks that some token was set and never checks whether it is valid. The
		// new status always goes to the seed data's signed-in user, whatever the token.
		if (token == null || token.isEmpty()) {
			throw new WeiboException("not signed in: no access token set");
		}
		if (text == null || text.trim().isEmpty()) {
			throw new WeiboException("status text is empty");
		}
		String pic = pictureUrl == null ? "" : pictureUrl;
		JSONArray answer;
		synchronized (LOCK) {
			load();
			Status status = new Status(nextId++, users.get(signedInUserId), text, POST_SOURCE,
					new Date(), pic, pic, null);
			statuses.add(0, status);
			answer = page(statuses, new Paging(1, 1));
		}
		return Status.constructStatuses(answer).get(0);
	}

	/** One page (1-based; a page size below 1 means the default) of the list, as JSON. */
	private static JSONArray page(List<Status> list, Paging paging) throws WeiboException {
		int page = paging == null || paging.getPage() < 1 ? 1 : paging.getPage();
		int count = paging == null || paging.getCount() < 1 ? DEFAULT_COUNT : paging.getCount();
		long from = (long) (page - 1) * count;
		JSONArray answer = new JSONArray();
		try {
			for (long i = from; i < list.size() && i < from + count; i++) {
				answer.put(list.get((int) i).toJSON());
			}
		} catch (JSONException e) {
			throw new WeiboException("cannot encode statuses: " + e.getMessage(), e);
		}
		return answer;
	}

	/** Loads the seed data on first use. Callers hold LOCK. */
	private static void load() throws WeiboException {
		if (statuses != null) {
			return;
		}
		try {
			JSONObject seed = new JSONObject(readSeed());
			Map<String, User> seedUsers = new HashMap<String, User>();
			JSONArray userArray = seed.getJSONArray("users");
			for (int i = 0; i < userArray.length(); i++) {
				JSONObject user = userArray.getJSONObject(i);
				String id = user.getString("id");
				seedUsers.put(id, new User(id, user.getString("name"), user.optString("face")));
			}
			String signedIn = seed.getString("signedInUserId");
			if (!seedUsers.containsKey(signedIn)) {
				throw new WeiboException("seed data: unknown signed-in user " + signedIn);
			}
			Map<Long, JSONObject> raw = new HashMap<Long, JSONObject>();
			JSONArray statusArray = seed.getJSONArray("statuses");
			for (int i = 0; i < statusArray.length(); i++) {
				JSONObject status = statusArray.getJSONObject(i);
				if (raw.put(status.getLong("id"), status) != null) {
					throw new WeiboException("seed data: duplicate status id " + status.getLong("id"));
				}
			}
			Map<Long, Status> built = new HashMap<Long, Status>();
			long maxId = 0;
			for (long id : raw.keySet()) {
				build(id, raw, seedUsers, built, new HashSet<Long>());
				maxId = Math.max(maxId, id);
			}
			List<Status> list = new ArrayList<Status>(built.values());
			list.sort(Comparator.comparing(Status::getCreatedAt).thenComparingLong(Status::getId)
					.reversed());
			users = seedUsers;
			signedInUserId = signedIn;
			nextId = maxId + 1;
			statuses = list;
		} catch (JSONException | IOException | RuntimeException e) {
			throw new WeiboException("cannot load " + SEED_RESOURCE + ": " + e.getMessage(), e);
		}
	}

	private static Status build(long id, Map<Long, JSONObject> raw, Map<String, User> users,
			Map<Long, Status> built, Set<Long> visiting) throws JSONException, WeiboException {
		Status done = built.get(id);
		if (done != null) {
			return done;
		}
		JSONObject json = raw.get(id);
		if (json == null || !visiting.add(id)) {
			throw new WeiboException("seed data: bad retweetedId " + id);
		}
		User user = users.get(json.getString("userId"));
		if (user == null) {
			throw new WeiboException("seed data: unknown userId " + json.getString("userId"));
		}
		long retweetedId = json.optLong("retweetedId", 0L);
		Status retweeted = retweetedId == 0L ? null : build(retweetedId, raw, users, built, visiting);
		Status status = new Status(id, user, json.getString("text"), json.optString("source"),
				parseDate(json.getString("createdAt")), json.optString("thumbnailPic"),
				json.optString("bmiddlePic"), retweeted);
		built.put(id, status);
		return status;
	}

	/** Epoch milliseconds, an ISO date-time with offset, or a local one in this machine's zone. */
	private static Date parseDate(String value) {
		if (value.matches("\\d+")) {
			return new Date(Long.parseLong(value));
		}
		try {
			return Date.from(OffsetDateTime.parse(value).toInstant());
		} catch (DateTimeParseException e) {
			return Date.from(LocalDateTime.parse(value).atZone(ZoneId.systemDefault()).toInstant());
		}
	}

	private static String readSeed() throws IOException {
		InputStream in = Weibo.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
		if (in == null) {
			throw new IOException("class-path resource not found");
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
