package com.solneren.android.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.solneren.android.models.SolneRenUser;

/**
 * Base of every screen: the signed-in user shared by all screens, one progress dialog per screen,
 * and the home-button chain (the home screen's result code closes every screen above it).
 */
public abstract class ActivityCommon extends Activity {

	public static SolneRenUser sSolnerenUser;

	private ProgressDialog mProgressDialog;

	public abstract int getActivityRequestResultCode();

	public void showProgressDialog(String message, boolean cancelable) {
		cancelProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null, message, true, cancelable);
	}

	public void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ActivityHome.ACTIVITY_VISIT_RESULT_CODE
				&& getActivityRequestResultCode() != ActivityHome.ACTIVITY_VISIT_RESULT_CODE) {
			setResult(ActivityHome.ACTIVITY_VISIT_RESULT_CODE);
			finish();
		}
	}
}
