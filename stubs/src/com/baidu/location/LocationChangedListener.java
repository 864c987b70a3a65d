// Stand-in for the Baidu location SDK's LocationChangedListener (the device's location service).
// The stand-in LocationClient keeps these listeners but never reports a change.
package com.baidu.location;

public interface LocationChangedListener {
	void onLocationChanged();
}
