/*
 * Plain holder for one cached list of weibo Status entries, keyed by sourceID, with visit time,
 * update time and update interval; it has no logic of its own.
 */
package com.solneren.android.models;

import java.util.List;

import weibo4android.Status;

public class UserWeiboCache {

	private String sourceID; //缓存中的条目的key ID
	private String userID; //数据的来源的ID
	private long visitTime;
	private long updateTime;
	private long updateInterval;
	/**
	 * The setter keeps the list reference it is given and the getter returns that same list, so
	 * changes made through either one are shared.
	 */
	private List<Status> statusList;

	public long getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getUpdateInterval() {
		return updateInterval;
	}

	public void setUpdateInterval(long updateInterval) {
		this.updateInterval = updateInterval;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public List<Status> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<Status> statusList) {
		this.statusList = statusList;
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

}
