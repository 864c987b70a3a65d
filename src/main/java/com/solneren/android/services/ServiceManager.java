/*
 * Holds one lazily created instance of each service in static fields and hands it out, so all
 * callers share the same service state. Each getter sets the caller's listener on the service,
 * replacing the previous one, so only the most recent caller receives that service's events.
 */
package com.solneren.android.services;

public class ServiceManager {
	private static LocationService mLocationService;
	private static BusDataService mBusDataService;
	private static AuthService mAuthService;
	private static WeiboService mWeiboService;
	private static SearchService mSearchServce;
	private static UserService mUserService;
	
	
	public static LocationService getLocationService(IServiceEventListener listener) {
	
			if(mLocationService==null)
				mLocationService = new LocationService();
			mLocationService.setMServiceEventListener(listener);
		return mLocationService;
	}
	
	public static BusDataService getBusDataService(IServiceEventListener listener) {
		
			if(mBusDataService==null)
				mBusDataService = new BusDataService();
			mBusDataService.setMServiceEventListener(listener);
		return mBusDataService;
	}
	
	
	/**
	 * Unlike the other getters, a null listener here keeps the listener already set instead of
	 * clearing it.
	 */
	public static AuthService getAuthService(IServiceEventListener listener) {
		
			if(mAuthService==null)
				mAuthService = new AuthService();
			if(listener!=null)
				mAuthService.setMServiceEventListener(listener);
		return mAuthService;
	}
	
	
	public static WeiboService getWeiboService(IServiceEventListener listener) {
		
			if(mWeiboService==null) {
				mWeiboService = new WeiboService();
			}
			mWeiboService.setMServiceEventListener( listener);
		return mWeiboService;
	}
	
	public static SearchService getSearchService(IServiceEventListener listener) {
		
			if(mSearchServce==null) {
				mSearchServce = new SearchService();
			}
			mSearchServce.setMServiceEventListener( listener);
		return mSearchServce;
	}
	
	public static UserService getUserService(IServiceEventListener listener) {
		
		if(mUserService==null) {
			mUserService = new UserService();
		}
		mUserService.setMServiceEventListener( listener);
	return mUserService;
}
}
