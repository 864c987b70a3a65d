// Stand-in for the Weibo SDK's Paging (the Weibo social service can't be had).
// Holds a 1-based page number and a page size for the stand-in Weibo's list requests.
package weibo4android;

public class Paging {

	private final int page;
	private final int count;

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}
}
