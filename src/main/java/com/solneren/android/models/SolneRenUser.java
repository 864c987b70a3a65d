/*
 * Holds the user's social account id and tokens, the default city and the update-hint state, and
 * mirrors several of them as strings in userPreferenceMap. The setters for the account id, the
 * default city and the hint fields write through to the map; the token and secret setters do not.
 * initDataFromPreferenceMap reverses this and rebuilds those fields from a map supplied through
 * setUserPreferenceMap. filterCityList then replaces the default city, which carries only a
 * number, with the full City from a loaded list.
 */
package com.solneren.android.models;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * a simple model class used to save user related stuffs
 */
public class SolneRenUser {
	/**
	 * Map keys; the stored values are strings, so numbers round-trip through String.valueOf and
	 * Long.valueOf.
	 */
	private static final String KEY_CITY_NO = "city_no";
	private static final String KEY_WEIBO_USER_ID = "weibo_user_id";
	private static final String KEY_HINT_UPDATE_VERSION = "hint_update_version";
	private static final String KEY_HINT_UPDATE_TIME = "hint_update_time";

	private long weiboUserID;
	private String weiboToken;
	private String weiboTokenSecret;
	private City defaultCity;
	/**
	 * Starts empty and non-null, so setters can put entries before any map is supplied.
	 */
	private HashMap<String, String> userPreferenceMap = new HashMap<String, String>();

	private String hintUpdateVerion;
	private long hintUpdateTime;

	/**
	 * 使用{@link #userPreferenceMap}来初始化用户数据的默认值
	 * */
	public void initDataFromPreferenceMap() {
		// 初始化默认城市
		if (userPreferenceMap.get(KEY_CITY_NO) != null) {
			// Reuses an existing city object and overwrites only its number, leaving any name or
			// flag in place.
			if (defaultCity == null) {
				defaultCity = new City();
			}
			defaultCity.setCityNo(userPreferenceMap.get(KEY_CITY_NO));
		}

		// init the cached weibo user ID
		if (userPreferenceMap.get(KEY_WEIBO_USER_ID) != null) {
			// A non-numeric stored value makes Long.valueOf throw NumberFormatException, which
			// propagates and leaves the later fields unread.
			weiboUserID = Long.valueOf(userPreferenceMap.get(KEY_WEIBO_USER_ID));
		}

		// init the user cached hint update
		if (userPreferenceMap.get(KEY_HINT_UPDATE_VERSION) != null) {
			hintUpdateVerion = userPreferenceMap.get(KEY_HINT_UPDATE_VERSION);
		}
		if (userPreferenceMap.get(KEY_HINT_UPDATE_TIME) != null) {
			hintUpdateTime = Long.valueOf(userPreferenceMap.get(KEY_HINT_UPDATE_TIME));
		}
	}

	public long getWeiboUserID() {
		return weiboUserID;
	}

	public void setWeiboUserID(long weiboUserID) {
		this.weiboUserID = weiboUserID;
		userPreferenceMap.put(KEY_WEIBO_USER_ID, String.valueOf(weiboUserID));
	}

	public String getWeiboToken() {
		return weiboToken;
	}

	public void setWeiboToken(String weiboToken) {
		this.weiboToken = weiboToken;
	}

	public String getWeiboTokenSecret() {
		return weiboTokenSecret;
	}

	public void setWeiboTokenSecret(String weiboTokenSecret) {
		this.weiboTokenSecret = weiboTokenSecret;
	}

	public City getDefaultCity() {
		return defaultCity;
	}

	public void setDefaultCity(City defaultCity) {
		this.defaultCity = defaultCity;
		// The map stores only the city number, not the whole city.
		userPreferenceMap.put(KEY_CITY_NO, defaultCity.getCityNo());
	}

	/**
	 * 用列表中城市编号相同的城市替换默认城市，没有默认城市时取列表中的第一个
	 * 
	 * @param cityList
	 *            已经获取的有效城市列表
	 * 
	 * */
	public void filterCityList(List<City> cityList) {
		// Without a usable default number, the first city in the list becomes the default; a null
		// or empty list leaves the default unchanged.
		if (defaultCity == null || TextUtils.isEmpty(defaultCity.getCityNo())) {
			if (cityList != null && cityList.size() > 0) {
				defaultCity = cityList.get(0);
			}
		} else {
			if (cityList != null) {
				Iterator<City> iterator = cityList.iterator();
				while (iterator.hasNext()) {
					City city = iterator.next();
					// The first match wins, and if nothing matches, the number-only default stays.
					// For example, a default of "021" and a list of "010" and "021" selects the
					// second entry.
					if (city.getCityNo().equals(defaultCity.getCityNo())) {
						defaultCity = city;
						break;
					}
				}
			}
		}
	}

	public HashMap<String, String> getUserPreferenceMap() {
		return userPreferenceMap;
	}

	public void setUserPreferenceMap(HashMap<String, String> userPreferenceMap) {
		// Replacing the map does not refresh the fields; call initDataFromPreferenceMap afterward
		// to load them.
		this.userPreferenceMap = userPreferenceMap;
	}

	public String getHintUpdateVerion() {
		return hintUpdateVerion;
	}

	public void setHintUpdateVerion(String hintUpdateVerion) {
		this.hintUpdateVerion = hintUpdateVerion;
		userPreferenceMap.put(KEY_HINT_UPDATE_VERSION, hintUpdateVerion);
	}

	public long getHintUpdateTime() {
		return hintUpdateTime;
	}

	public void setHintUpdateTime(long hintUpdateTime) {
		this.hintUpdateTime = hintUpdateTime;
		userPreferenceMap.put(KEY_HINT_UPDATE_TIME, String.valueOf(hintUpdateTime));
	}
}
