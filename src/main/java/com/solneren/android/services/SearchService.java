/*
 * Service that holds only an event base of 4000 and the inherited listener.
 */
package com.solneren.android.services;

public class SearchService extends ServiceBase {
	public final static int EVENT_TYPE_BASE 			= 4000;
}
