/*
 * Holds shared constants: local storage names, the database version key and value, one absolute
 * server URL and relative .do page names, plus keys, IDs and a refresh interval. Interface fields
 * are implicitly public static final.
 */
package com.solneren.android.jinan;

public interface Config {
	
	/**
	 * The String and int values are compile-time constants, which Java inlines into each class
	 * that reads them, so callers must be recompiled after any value here changes.
	 */
	public String PROJECT_DIR = ".solneren";
	
	public String TEMP_DIR_NAME = "temp";
	
	public String databaseFileName = "solneren.mp3";
	
	public String DATABASE_VERSION_KEY = "dbVersion";
	
	public String DATABASE_VERSION = "002";
	
	public String DES_PWD = "CHANGEME";

	/**
	 * This is the only full URL among the server addresses; the other .do entries are bare page
	 * names with no host.
	 */
	public String PAGE_GET_SERVER_URL = "http://api.citytransit.example:8080/buslife/getServerServiceAddr.do";
	
	public String PAGE_GET_SYSTEM_BULLETIN = "queryNewBulletin.do";
	
	public String PAGE_START_CONNECT = "startConnect.do";
	
	public String PAGE_CHECK_NEW_VERSION = "checkVersion.do";
	
	public String PAGE_SUBMIT_FEEDBACK = "submitFeedBack.do";
	
	public String PAGE_SUBMIT_USER_LOGIN_LOG = "submitUserLogonInfo.do";
	
	public String PAGE_SUBMIT_USER_USE_WEIBO_LOG = "submitWeiboFeedBack.do";
	
	public String GET_CITY_LIST_METHOD = "getCitys.do";
	
	public String GET_STATIC_LINE_STATION_DATA = "getLineAndStationPackage.do";
	
	public String GET_REAL_TIME_STATION_STATUS = "getStationStatus.do";
	
	public String GET_REAL_TIME_LINE_STATUS = "getLineStatus.do";
	
	public String ONLINE_SEARCH_LINE_STATION = "queryLineOrStations.do";
	
	public String AUTH_WEIBO_URL = "http://weibo.com/u/1000000000";
	
	public int PLATFORM_FLAG_ANDROID = 1;
	
	public String CITY_NO = "370100";
	
	/**
	 * Each line of the key text ends in \r\n, and the concatenated string keeps those line breaks.
	 */
	public String AUTH_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDLuEnhdlGibMcda8NpQXbsYpZPIlFD49N3lbH\r\n" + 
		"Y1qJgodB4Oa667IedwZzvLaWb4RtyL0YXwUKNfPjX86GYT5tOqIInIrjLKwUCpTLi1Io0GhpN+1l\r\n" + 
		"o+ruR0FVJlkESkcbjDzjWVr6teYVimN8yJwfymYbwGwUUJtaK0xmEbzxZQIDAQAB\r\n";
	
	public String TAXI_PHONENUMBER_KEY = "taxiPhoneNumber";
	
	/**
	 * This is a plain int with no unit stated, so check how callers read it before changing it.
	 */
	public int BUS_REAL_DATA_REFRESH_INTERVAL_TIME = 20000;
	
	public String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	public String GET_LINE_WEIBO_TREND_LIST_METHOD = "getWeiboInfo.do";
	
	public String PAGE_REQUEST_AUTH = "requestAuth.do";
	
	public String PAGE_GET_RECOMMEND_CONTENT = "queryShareShortMessage.do"; 
}
