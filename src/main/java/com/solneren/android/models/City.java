/*
 * Describes a city entry from JSON: its number, name, a flag string whose first character marks
 * the city live, trend entries and free-form extra string parameters. parseJsonDataToCity requires
 * the number, name and flag keys and lets JSONException reach the caller when one of them is
 * missing. The two trend arrays and the extra parameters are optional. Entries from both trend
 * arrays end up in one list, with the plain trend entries first. staticLineStationDataUpdateTime
 * is a cache timestamp that only callers set.
 */
package com.solneren.android.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

/**
 * a city with its bus data flag, weibo trends and extra properties
 * */
public class City {

	/**
	 * json data key
	 * 
	 * **/
	public static final String JSON_LABEL_CITY_NO = "cityId";
	public static final String JSON_LABEL_CITY_NAME = "cityName";
	public static final String JSON_LABEL_CITY_FLAG = "cityFlag";
	public static final String JSON_LABEL_CITY_WEOBO = "weiBo";
	public static final String JSON_LABEL_CITY_EXTRA_PROPERTIES = "extParams";
	public static final String JSON_LABEL_CITY_USER_WEOBO = "weiBoCoUser";

	/**
	 * Never set by the parser; the JSON cityId goes into cityNo as a string.
	 */
	private int id;
	private String cityNo;
	private String cityName;
	/**
	 * Derived from cityFlag by setCityFlag, but setLive can change it afterward without touching
	 * cityFlag.
	 */
	private boolean isLive;
	private String cityFlag;
	private List<WeiboTrend> weiboTrendList;
	/**
	 * like a key value pair , a dummy solutions to add additional parameter to
	 * the city list json
	 * 
	 * 目前先把 {@link City#JSON_LABEL_CITY_EXTRA_PROPERTIES} 的解析出来
	 * */
	private HashMap<String, String> extraProperitedMap = new HashMap<String, String>();

	/**
	 * used to the cache record the data update time for static Line Station
	 * data
	 * */
	private long staticLineStationDataUpdateTime;


	public long getStaticLineStationDataUpdateTime() {
		return staticLineStationDataUpdateTime;
	}

	public void setStaticLineStationDataUpdateTime(
			long staticLineStationDataUpdateTime) {
		this.staticLineStationDataUpdateTime = staticLineStationDataUpdateTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityNo() {
		return cityNo;
	}

	public void setCityNo(String cityNo) {
		this.cityNo = cityNo;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public String getCityFlag() {
		return cityFlag;
	}

	public void setCityFlag(String cityFlag) {
		this.cityFlag = cityFlag;
		// A null or empty flag leaves isLive as it was. Only the first character counts: "10"
		// marks the city live and "01" does not.
		if (!TextUtils.isEmpty(cityFlag)) {
			this.isLive = cityFlag.charAt(0) == '1';
		}
	}

	public List<WeiboTrend> getWeiboTrendList() {
		return weiboTrendList;
	}

	public void setWeiboTrendList(List<WeiboTrend> weiboTrendList) {
		this.weiboTrendList = weiboTrendList;
	}

	public HashMap<String, String> getExtraProperitedMap() {
		return extraProperitedMap;
	}

	public void setExtraProperitedMap(HashMap<String, String> extraProperitedMap) {
		this.extraProperitedMap = extraProperitedMap;
	}

	/**
	 * this method just provide some info of the city , like name and id .
	 * */
	public static City parseJsonDataToCity(JSONObject cityData)
			throws JSONException {
		City city = new City();
		// getString throws JSONException when a key is missing, so these three keys are required
		// and the exception reaches the caller.
		city.setCityNo(cityData.getString(JSON_LABEL_CITY_NO));
		city.setCityName(cityData.getString(JSON_LABEL_CITY_NAME));
		city.setCityFlag(cityData.getString(JSON_LABEL_CITY_FLAG));
		JSONArray trendArray = null;
		if (cityData.has(JSON_LABEL_CITY_WEOBO)) {
			trendArray = cityData.getJSONArray(JSON_LABEL_CITY_WEOBO);
			// An empty array leaves weiboTrendList null, not an empty list.
			if (trendArray.length() > 0) {
				List<WeiboTrend> trendList = new ArrayList<WeiboTrend>();
				for (int i = 0; i < trendArray.length(); i++) {
					trendList.add(WeiboTrend.parseTrendFromJson(trendArray
							.getJSONObject(i)));
				}
				city.setWeiboTrendList(trendList);
			}
		}
		if (cityData.has(JSON_LABEL_CITY_USER_WEOBO)) {
			trendArray = cityData.getJSONArray(JSON_LABEL_CITY_USER_WEOBO);
			if (trendArray.length() > 0) {
				// Appends to the list built above if there is one, so the weiBo entries come first
				// and the weiBoCoUser entries follow; 2 and 3 entries give a list of five.
				List<WeiboTrend> trendList = city.getWeiboTrendList();
				if (trendList == null) {
					trendList = new ArrayList<WeiboTrend>();
				}
				for (int i = 0; i < trendArray.length(); i++) {
					trendList.add(WeiboTrend.parseTrendFromJson(trendArray
							.getJSONObject(i)));
				}
				city.setWeiboTrendList(trendList);
			}
		}
		if (cityData.has(JSON_LABEL_CITY_EXTRA_PROPERTIES)) {
			JSONObject temp = cityData
					.getJSONObject(JSON_LABEL_CITY_EXTRA_PROPERTIES);
			String[] keys = JSONObject.getNames(temp);
			// getNames returns null for an empty object
			if (keys != null) {
				for (String key : keys) {
					// Keys already in the map are overwritten with the new string values.
					city.getExtraProperitedMap().put(key, temp.getString(key));
				}
			}

		}
		return city;
	}
}
