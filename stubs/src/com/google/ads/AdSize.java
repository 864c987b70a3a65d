// Stand-in for the Google ads SDK's AdSize (an ad service). Only the banner size the app uses.
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
