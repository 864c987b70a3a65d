// Stand-in for the Weibo SDK's WeiboException (the Weibo social service can't be had).
// The checked exception every stand-in Weibo call throws when a request is refused or invalid.
package weibo4android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}
}
