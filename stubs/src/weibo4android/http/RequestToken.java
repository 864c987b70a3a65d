// Stand-in for the Weibo SDK's OAuth RequestToken (the Weibo social service can't be had).
// Made by the stand-in Weibo.getOAuthRequestToken: it carries the sign-in page URL on this
// machine and trades any non-blank verifier for a fresh AccessToken of the seed data's
// signed-in user.
package weibo4android.http;

import java.util.UUID;

import weibo4android.WeiboException;

public class RequestToken {

	private final String token;
	private final String authenticationURL;
	private final long signedInUserId;

	public RequestToken(String token, String authenticationURL, long signedInUserId) {
		this.token = token;
		this.authenticationURL = authenticationURL;
		this.signedInUserId = signedInUserId;
	}

	public String getToken() {
		return token;
	}

	public String getAuthenticationURL() {
		return authenticationURL;
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.trim().isEmpty()) {
			throw new WeiboException("missing oauth_verifier for request token " + token);
		}
		return new AccessToken(randomHex(), randomHex(), signedInUserId);
	}

	private static String randomHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
