// Stand-in for the Weibo SDK's OAuthConstant (the Weibo social service can't be had).
// A process-wide holder of the sign-in state: the pending request token, the access token and
// one shared Weibo instance.
package weibo4android;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OAuthConstant {

	private static OAuthConstant instance;

	private Weibo weibo;
	private RequestToken requestToken;
	private AccessToken accessToken;

	private OAuthConstant() {
	}

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	public synchronized Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The access token's token, or null before sign-in. */
	public String getToken() {
		return accessToken == null ? null : accessToken.getToken();
	}

	/** The access token's secret, or null before sign-in. */
	public String getTokenSecret() {
		return accessToken == null ? null : accessToken.getTokenSecret();
	}
}
