package com.solneren.android.services;

/**
 * Keeps the version of the app that ActivityLogin reads from its package.
 */
public class AuthService extends ServiceBase {
	private String versionName;

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
