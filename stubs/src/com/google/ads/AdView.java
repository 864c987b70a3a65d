// Stand-in for the Google ads SDK's AdView (an ad service). An empty View that serves no ad;
// it only keeps the last request it was given, until destroy().
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;
	private final String publisherId;
	private AdRequest lastRequest;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
		this.adSize = adSize;
		this.publisherId = publisherId;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
	}

	/** The last request given to loadAd, or null. */
	public AdRequest getLastRequest() {
		return lastRequest;
	}

	public void destroy() {
		lastRequest = null;
	}
}
