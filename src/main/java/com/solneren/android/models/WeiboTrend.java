/*
 * Describes one weibo source to fetch: a line ID, source key, trend name, weibo ID and type code,
 * read from a JSON object by parseTrendFromJson. It also holds paging state in page, avilableCount
 * and isOver, which reset() sets back to their start values. getUpdateInterval and getCacheCount
 * replace a zero value with a default chosen by weiboType on first read and keep that value
 * afterwards.
 */
package com.solneren.android.models;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

public class WeiboTrend {

	public static final int WEIBO_TYPE_LINE_BIND_KEY = 1;	
	/**
	 * The type codes run 1 to 6 in declaration order: LINE_BIND_KEY 1, KEY_TREND 2, USER_ID 3,
	 * LINE_BIND_USER_ID 4, CITY_BIND_USER_ID 5, CITY_USER_ID 6.
	 */
	public static final int WEIBO_TYPE_KEY_TREND = WEIBO_TYPE_LINE_BIND_KEY+1;
	public static final int WEIBO_TYPE_USER_ID = WEIBO_TYPE_LINE_BIND_KEY+2;
	public static final int WEIBO_TYPE_LINE_BIND_USER_ID = WEIBO_TYPE_LINE_BIND_KEY+3;
	public static final int WEIBO_TYPE_CITY_BIND_USER_ID = WEIBO_TYPE_LINE_BIND_KEY+4;
	public static final int WEIBO_TYPE_CITY_USER_ID = WEIBO_TYPE_LINE_BIND_KEY+5;
	/**
	 * getUpdateInterval multiplies these by 1000, so 3600 is returned as 3600000.
	 */
	public static final int USER_WEIBO_UPDATE_TIME_INTERVAL = 3600;
	public static final int LINE_WEIBO_UPDATE_TIME_INTERVAL = 10800;
	public static final int CITY_WEIBO_UPDATE_TIME_INTERVAL = 21600;
	public static final int USER_WEIBO_COUNT = 2;
	public static final int LINE_WEIBO_COUNT = 1;
	public static final int CITY_WEIBO_COUNT = 1;
	public static final String JSON_LABEL_TREND_NAME = "trend";
	public static final String JSON_LABEL_LINE_ID = "lineId";
	public static final String JSON_LABEL_SOURCE_KEY = "sourceKey";
	public static final String JSON_LABEL_TREND_TYPE = "weiboType";
	public static final String JSON_LABEL_TREND_WEIBO_ID = "weiboId";
	public static final String JSON_LABEL_FETCH_COUNT = "fetchCount";
	public static final String JSON_LABEL_FREQUENCY = "frequency";

	private int page = 1;
	private int lineID;
	private String sourceKey;
	private String trendName;
	private String trendWeiboID;

	private int weiboType;
	private int avilableCount;
	private int updateInterval;
	private int cacheCount;
	private boolean isOver;
	
	/**
	 * Each key that is absent leaves its field at the default. A JSONException keeps the fields
	 * already set and leaves the rest at their defaults. The method never returns null, but a null
	 * trendobj raises an uncaught NullPointerException at the first has call.
	 */
	public static WeiboTrend parseTrendFromJson(JSONObject trendobj) {
		WeiboTrend trend=new WeiboTrend();
		try {
			if(trendobj.has(JSON_LABEL_LINE_ID)){
				trend.setLineID(trendobj.getInt(JSON_LABEL_LINE_ID));
			}

			if(trendobj.has(JSON_LABEL_SOURCE_KEY)){
				trend.setSourceKey(trendobj.getString(JSON_LABEL_SOURCE_KEY));
			}
			if(trendobj.has(JSON_LABEL_TREND_NAME)){
				trend.setTrendName(trendobj.getString(JSON_LABEL_TREND_NAME));
			}
			if(trendobj.has(JSON_LABEL_TREND_WEIBO_ID)){
				trend.setTrendWeiboID(trendobj.getString(JSON_LABEL_TREND_WEIBO_ID));
			}
			if(trendobj.has(JSON_LABEL_TREND_TYPE)){
				trend.setWeiboType(trendobj.getInt(JSON_LABEL_TREND_TYPE));
			}
			if(trendobj.has(JSON_LABEL_FREQUENCY)){
				// "frequency" feeds updateInterval and "fetchCount" feeds cacheCount. A 0 from
				// JSON acts like an absent key, because the getters then fill in the type default.
				trend.setUpdateInterval(trendobj.getInt(JSON_LABEL_FREQUENCY));
			}
			if(trendobj.has(JSON_LABEL_FETCH_COUNT)){
				trend.setCacheCount(trendobj.getInt(JSON_LABEL_FETCH_COUNT));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return trend;
	}

	/**
	 * Only the paging state is reset; the source fields, the interval and the cache count keep
	 * their values.
	 */
	public void reset(){
		page=1;
		avilableCount=0;
		isOver=false;
	}

	public int getLineID() {
		return lineID;
	}

	public void setLineID(int lineID) {
		this.lineID = lineID;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}

	public String getTrendName() {
		return trendName;
	}

	public void setTrendName(String trendName) {
		this.trendName = trendName;
	}

	public String getTrendWeiboID() {
		return trendWeiboID;
	}

	public void setTrendWeiboID(String trendWeiboID) {
		this.trendWeiboID = trendWeiboID;
	}

	public int getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(int weiboType) {
		this.weiboType = weiboType;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getAvilableCount() {
		return avilableCount;
	}

	public void setAvilableCount(int avilableCount) {
		this.avilableCount = avilableCount;
	}

	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	public int getUpdateInterval() {
		// Example: with weiboType 4 and updateInterval 0, 10800 is stored and 10800000 is
		// returned. Types 1, 2 and 6 fall to the default of 3600. The filled value is kept, so a
		// later setWeiboType does not change it. Stored values above 2147483 overflow int when
		// multiplied by 1000.
		if(updateInterval==0){
			switch(getWeiboType()){
			case 	WEIBO_TYPE_LINE_BIND_USER_ID:
				updateInterval=LINE_WEIBO_UPDATE_TIME_INTERVAL;
				break;
			case 	WEIBO_TYPE_CITY_BIND_USER_ID:
				updateInterval=CITY_WEIBO_UPDATE_TIME_INTERVAL;
				break;
			case 	WEIBO_TYPE_USER_ID:
				updateInterval=USER_WEIBO_UPDATE_TIME_INTERVAL;
				break;
			default:
				updateInterval=USER_WEIBO_UPDATE_TIME_INTERVAL;
				break;
			}
		}
		return updateInterval*1000;
	}

	public void setUpdateInterval(int updateInterval) {
		this.updateInterval = updateInterval;
	}	

	public int getCacheCount() {
		// Type 3 and the default give 2, while types 4 and 5 give 1. As with the interval, the
		// chosen value is stored, so later type changes do not alter it.
		if(cacheCount==0){
			switch(getWeiboType()){
			case 	WEIBO_TYPE_LINE_BIND_USER_ID:
				cacheCount=LINE_WEIBO_COUNT;
				break;
			case 	WEIBO_TYPE_CITY_BIND_USER_ID:
				cacheCount=CITY_WEIBO_COUNT;
				break;
			case 	WEIBO_TYPE_USER_ID:
				cacheCount=USER_WEIBO_COUNT;
				break;
			default:
				cacheCount=USER_WEIBO_COUNT;
				break;
			}			
		}
		return cacheCount;
	}

	public void setCacheCount(int cacheCount) {
		this.cacheCount = cacheCount;
	}

}
