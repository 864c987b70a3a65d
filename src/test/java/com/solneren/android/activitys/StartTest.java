package com.solneren.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.solneren.android.AppTestCase;
import com.solneren.android.jinan.R;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensHomeWithDefaultCity() throws Exception {
		ActivityHome home = startApp().get();
		assertNotNull(ActivityCommon.sSolnerenUser.getDefaultCity());
		assertEquals("370100", ActivityCommon.sSolnerenUser.getDefaultCity().getCityNo());
		TextView bulletin = (TextView) home.findViewById(R.id.system_bulletin);
		assertNotNull(bulletin);
	}
}
