/*
 * Checks three CommonUtils helpers: taking the text out of an anchor tag, wording a past time
 * relative to now, and testing a string for digits only.
 */
package com.solneren.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	/**
	 * A date that many seconds before now; for example, 150 gives now minus 150,000 ms.
	 */
	private static Date secondsAgo(long seconds) {
		return new Date(System.currentTimeMillis() - seconds * 1000);
	}

	@Test
	public void linkTextIsTheTextInsideTheAnchor() {
		assertEquals("新浪微博", CommonUtils.ExtraceTextFromLink("<a href=\"http://weibo.com/\" rel=\"nofollow\">新浪微博</a>"));
		assertEquals("", CommonUtils.ExtraceTextFromLink("<a href=\"x\"></a>"));
		assertNull(CommonUtils.ExtraceTextFromLink("新浪微博"));
		// Text comes only from a string that starts with the anchor. Plain text and text before
		// the anchor both give null, and an empty anchor gives "".
		assertNull(CommonUtils.ExtraceTextFromLink("来自<a href=\"x\">网页</a>"));
	}

	@Test
	public void timeFromNowInMinutesHoursOrMonthDay() {
		assertEquals("0分钟前", CommonUtils.CheckTimeFromNow(secondsAgo(10)));
		assertEquals("2分钟前", CommonUtils.CheckTimeFromNow(secondsAgo(150)));
		assertEquals("59分钟前", CommonUtils.CheckTimeFromNow(secondsAgo(3570)));
		assertEquals("1小时前", CommonUtils.CheckTimeFromNow(secondsAgo(3630)));
		// Rounded down: 150 s is 2.5 minutes, shown as 2; 3570 s is 59.5 minutes, shown as 59;
		// 3630 s is 1 hour; 86370 s is just under 24 hours, shown as 23.
		assertEquals("23小时前", CommonUtils.CheckTimeFromNow(secondsAgo(86370)));
		Date old = secondsAgo(40 * 86400);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(old);
		// Forty days back gives month-day without leading zeros, with the month counted from 1
		// because Calendar.MONTH counts from 0.
		assertEquals((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH),
				CommonUtils.CheckTimeFromNow(old));
	}

	@Test
	public void numericMeansDigitsOnly() {
		assertTrue(CommonUtils.IsNumeric("0531"));
		// The empty string counts as numeric.
		assertTrue(CommonUtils.IsNumeric(""));
		// Signs, decimal points and letters do not.
		assertFalse(CommonUtils.IsNumeric("-1"));
		assertFalse(CommonUtils.IsNumeric("1.5"));
		assertFalse(CommonUtils.IsNumeric("K51"));
	}
}
