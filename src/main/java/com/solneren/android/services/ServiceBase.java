/*
 * Base for the services: holds the single listener their events go to; setting it replaces the old
 * one.
 */
package com.solneren.android.services;

public abstract class ServiceBase {
	protected IServiceEventListener mServiceEventListener;

	public void setMServiceEventListener(IServiceEventListener mServiceEventListener) {
		this.mServiceEventListener = mServiceEventListener;
	}
}
