// Stand-in for the Weibo SDK's PostParameter (the Weibo social service can't be had).
// One name/value request parameter passed to the stand-in Weibo.get.
package weibo4android.http;

public class PostParameter {

	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
