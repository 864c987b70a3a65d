// Stand-in for the Baidu location SDK's LocServiceMode (the device's location service).
// The service modes the app may choose; the stand-in LocationClient only records the choice.
package com.baidu.location;

public enum LocServiceMode {
	Immediat
}
