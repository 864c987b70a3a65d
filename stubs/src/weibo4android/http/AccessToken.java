// Stand-in for the Weibo SDK's OAuth AccessToken (the Weibo social service can't be had).
// Holds a token, its secret and the id of the Weibo user it signs in (0 when unknown, e.g. a
// token restored from saved preferences).
package weibo4android.http;

public class AccessToken {

	private final String token;
	private final String tokenSecret;
	private final long userId;

	public AccessToken(String token, String tokenSecret) {
		this(token, tokenSecret, 0L);
	}

	public AccessToken(String token, String tokenSecret, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
