// Stand-in for the Baidu location SDK's ReceiveListener (the device's location service).
// Called with the location answer as JSON text: {"content":{"addr":{...}}}.
package com.baidu.location;

public interface ReceiveListener {
	void onReceive(String location);
}
