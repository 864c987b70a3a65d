/*
 * Callback through which a service reports an event as one integer code.
 */
package com.solneren.android.services;

public interface IServiceEventListener {
	public void onServiceEventHappened(int eventType);
}
