/*
 * Checks when UserService.isNeedHintUpdate asks for an update hint, judged from the version and
 * time of the last hint stored on the user.
 */
package com.solneren.android.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solneren.android.models.SolneRenUser;
import com.solneren.android.models.UpdateVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void updateHintWaitsSevenDaysForTheSameVersionOnly() {
		UpdateVersion version = new UpdateVersion();
		version.setMaxVersion("2.0.0");
		SolneRenUser user = new SolneRenUser();
		// A user with no hint recorded needs one.
		assertTrue(UserService.isNeedHintUpdate(version, user));
		user.setHintUpdateVerion("2.0.0");
		user.setHintUpdateTime(System.currentTimeMillis() - 6 * DAY);
		assertFalse(UserService.isNeedHintUpdate(version, user));
		user.setHintUpdateTime(System.currentTimeMillis() - 8 * DAY);
		// For the same version, a hint 6 days ago holds off another, while one 8 days ago does
		// not.
		assertTrue(UserService.isNeedHintUpdate(version, user));
		user.setHintUpdateVerion("1.5.0");
		user.setHintUpdateTime(System.currentTimeMillis());
		// A different recorded version needs a hint even though it was just given.
		assertTrue(UserService.isNeedHintUpdate(version, user));
	}
}
