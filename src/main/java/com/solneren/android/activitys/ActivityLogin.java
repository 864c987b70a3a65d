/*
 * Splash screen that loads app data on a background thread and moves on to ActivityHome once a
 * user is available. logining copies database data, starts location, and loads the city list and
 * then the user. Meanwhile a Timer posts a tick to mHandler every 300 ms, and each tick either
 * refreshes the loading text or, once sSolnerenUser is set and more than SHOW_SPLASH_TIME has
 * passed since the load started, opens ActivityHome. The load-user event from
 * onServiceEventHappened stores the user or offers a retry-or-close dialog. Any result returning
 * from ActivityHome ends the process.
 */
package com.solneren.android.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.solneren.android.jinan.R;
import com.solneren.android.services.AuthService;
import com.solneren.android.services.BusDataService;
import com.solneren.android.services.IServiceEventListener;
import com.solneren.android.services.ServiceManager;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityLogin extends ActivityCommon implements IServiceEventListener {

	public static Activity sLoginActivity;
	private static final int HANDLER_EVENT_MSG_SET_LOADING = 1;
	private static final int HANDLER_EVENT_MSG_LOAD_USER_OVER = 2;
	/**
	 * Minimum splash time in milliseconds, measured from activityStartTime, which each logining
	 * call resets.
	 */
	private static final long SHOW_SPLASH_TIME = 1000l;
	private static final String LOG_TAG = "ActivityLogin";
	private TextView mTxtLoading;
	private String mLoading;
	private long activityStartTime;
	private BusDataService mBusDataService;
	private AuthService mAuthService;
	Timer loadingTimer = new Timer();
	private int mLoadingTimes = 0;
	/**
	 * Gates the polling loop: while false, a tick does nothing and schedules no successor, so the
	 * loop ends.
	 */
	private boolean isLoading = false;

	private final String[] dots = new String[] { "   ", ".  ", ".. ", "..." };

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case HANDLER_EVENT_MSG_SET_LOADING:
				if (isLoading) {
					if (ActivityLogin.sSolnerenUser != null
							&& (System.currentTimeMillis() - activityStartTime > SHOW_SPLASH_TIME)) {
						Intent intent = new Intent(ActivityLogin.this,
								ActivityHome.class);

						// No new tick is scheduled on this path, so polling stops once
						// ActivityHome is started.
						startActivityForResult(intent, 654321);
					} else {

						mTxtLoading.setText(mLoading);
						// Each tick schedules the next one 300 ms later, which forms the polling
						// loop.
						loadingTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(HANDLER_EVENT_MSG_SET_LOADING);
							}
						}, 300);

					}
				}
				break;
			case HANDLER_EVENT_MSG_LOAD_USER_OVER:
				// Stores the user in the shared static sSolnerenUser, which ActivityLinesSelect also
				// reads for the default city.
				ActivityLogin.sSolnerenUser = mBusDataService.getSolnerenUser();
				if (ActivityLogin.sSolnerenUser == null) {
					new AlertDialog.Builder(ActivityLogin.this)
							.setTitle(R.string.dialog_title_hint)
							.setMessage("数据加载失败，请重试！")
							.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Retrying needs no restart of the timer, because the
											// poll keeps rescheduling while sSolnerenUser is null.
											new Thread(new Runnable() {
												@Override
												public void run() {
													logining();
												}

											}).start();
										}
									})
							.setNegativeButton(R.string.close,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											isLoading = false;
											// Cancelling the timer drops any pending tick before
											// the activity finishes.
											loadingTimer.cancel();
											finish();
										}
									}).show();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Static reference to the running login screen, readable from other classes.
		sLoginActivity = this;
		mBusDataService = ServiceManager.getBusDataService(this);
		mAuthService = ServiceManager.getAuthService(this);
		// Runs after the service lookups because initVersion writes into mAuthService.
		initVersion();

		// 显示加载
		mTxtLoading = (TextView) findViewById(R.id.loading_text);
		mLoading = getResources().getString(R.string.loading_text);
		isLoading = true;
		loadingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(HANDLER_EVENT_MSG_SET_LOADING);
			}
		}, 300);
		logining();
	}

	/**
	 * 正常loging
	 */
	private void logining() {

		// Restarting the clock here means a retry also waits the full splash time before moving
		// on.
		activityStartTime = System.currentTimeMillis();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ActivityLogin activity = ActivityLogin.this;
				// Steps run in this order on one thread, so the city list and user load only after
				// the database data is copied.
				mBusDataService.copyDatabaseData(activity);
				ServiceManager.getLocationService(activity).startLocate(activity);
				mBusDataService.loadCityList();
				mBusDataService.loadUser(activity);
			}
		}).start();

	}

	private void initVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			mAuthService.setVersionName(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to "1.0.0" when the package info can't be found.
			mAuthService.setVersionName("1.0.0");
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever codes come back, the activity finishes and the process exits, so leaving
		// ActivityHome closes the app.
		finish();
		System.exit(0);
	}

	@Override
	public int getActivityRequestResultCode() {
		return 0;
	}

	@Override
	public void onServiceEventHappened(int eventType) {
		switch (eventType) {
		case BusDataService.EVENT_TYPE_LOAD_USER_OVER:
			mHandler.sendEmptyMessage(HANDLER_EVENT_MSG_LOAD_USER_OVER);
			break;
		}
	}

}
