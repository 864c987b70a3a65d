/*
 * Checks two things in WeiboService. A failed trend download must leave no list and keep the
 * trend's page. The per-user status cache returns the cached list within its interval and
 * refreshes it with interval 0. Once many users have been read, the entry read longest ago is
 * dropped.
 */
package com.solneren.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solneren.android.AppTestCase;
import com.solneren.android.models.WeiboTrend;

import java.util.List;

import org.junit.Test;

import weibo4android.Status;
import weibo4android.Weibo;

public class WeiboServiceTest extends AppTestCase {

	/**
	 * Text of the first status; null for a null or empty list.
	 */
	private static String head(List<Status> statuses) {
		return statuses == null || statuses.isEmpty() ? null : statuses.get(0).getText();
	}

	@Test
	public void failedTrendDownloadKeepsPageAndReportsNoList() throws Exception {
		final int[] event = {0};
		WeiboService service = ServiceManager.getWeiboService(type -> event[0] = type);
		WeiboTrend unnamed = new WeiboTrend();
		service.downloadWeiboTrends(unnamed, 20);
		waitFor(() -> event[0] == 1001);
		assertNull(service.getWeiboStatusList());
		// A trend without a name: the download reports 1001, leaves no status list, and keeps the
		// page at 1.
		assertEquals(1, unnamed.getPage());
	}

	@Test
	public void userStatusCacheKeepsItsIntervalAndDropsLeastVisited() throws Exception {
		final WeiboService service = ServiceManager.getWeiboService(type -> { });
		Weibo poster = new Weibo();
		poster.setToken("token", "secret");
		final String first = "缓存" + System.nanoTime();
		poster.updateStatus(first);
		// This first call returns null; the poll below repeats it until a list has arrived.
		assertNull(service.getUserWeiboStatus("1900000001", 3600000, 1, "buslive", false));
		waitFor(() -> service.getUserWeiboStatus("1900000001", 3600000, 1, "buslive", false) != null);
		// This call returns the list at once, including the status that poster has just sent.
		assertEquals(first, head(service.getUserWeiboStatus("1900000009", 3600000, 1, "buslive")));
		poster.updateStatus(first + "之后");
		// Within the one-hour interval (3,600,000 ms) the newer post is not seen, because the
		// cached list is returned.
		assertEquals(first, head(service.getUserWeiboStatus("1900000009", 3600000, 1, "buslive")));

		final WeiboService other = new WeiboService();
		other.setMServiceEventListener(type -> { });
		// A new service has its own cache, and with interval 0 it already shows the second post.
		assertEquals(first + "之后", head(other.getUserWeiboStatus("1900000009", 0, 1, "buslive")));
		poster.updateStatus(first + "最新");
		// With interval 0, the newest post shows up after polling.
		waitFor(() -> (first + "最新").equals(head(other.getUserWeiboStatus("1900000009", 0, 1, "buslive"))));

		// Sleeping 2 ms between calls gives each of the 49 users a distinct time; then three more
		// reads follow.
		for (int i = 0; i < 49; i++) {
			Thread.sleep(2);
			service.getUserWeiboStatus("user" + i, 3600000, 1, null);
		}
		Thread.sleep(2);
		service.getUserWeiboStatus("1900000001", 3600000, 1, "buslive");
		service.getUserWeiboStatus("1900000009", 3600000, 1, "buslive");
		service.getUserWeiboStatus("user49", 3600000, 1, null);
		assertNotNull(service.getUserWeiboStatus("user1", 3600000, 1, null, false));
		assertEquals(first, head(service.getUserWeiboStatus("1900000009", 3600000, 1, "buslive", false)));
		// user0, now the entry read longest ago, is gone, while user1 and the re-read 1900000009
		// remain.
		assertNull(service.getUserWeiboStatus("user0", 3600000, 1, null, false));
	}
}
