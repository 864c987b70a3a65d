/*
 * Represents a stop with its location, description and live arrival data, optionally linked to one
 * line. parseJsonStationData fills a new instance from whichever known keys the JSON object
 * carries, and it keeps coordinates as strings exactly as received. Passing lines, the stop in the
 * opposite direction, the bus list and the position within a line are set only by callers through
 * setters. getBusCount uses the size of the bus list and falls back to the parsed comingCount.
 */
package com.solneren.android.models;

import java.io.Serializable;
import java.util.List;

import weibo4android.org.json.JSONObject;

/**
 * a bus station
 * */
public class BusStation implements Serializable {
	public static final String BUNDLE_KEY_STATION = "BUS_STATION";
	public static final String BUNDLE_KEY_BACK_STATION = "BACK_BUS_STATION";

	/**
	 * Changing this id makes previously serialized stations fail to deserialize.
	 */
	private static final long serialVersionUID = 3056230543612308227L;

	/**
	 * Key names read by parseJsonStationData; speedLevel, comingCount and stationId are read as
	 * integers, and the rest as strings.
	 */
	private static final String JSON_KEY_STATION_NAME = "stationName";
	private static final String JSON_KEY_ADDRESS = "address";
	private static final String JSON_KEY_STATION_DESC = "stationDesc";
	private static final String JSON_KEY_STATION_ID = "stationId";
	private static final String JSON_KEY_COMMING_COUNT = "comingCount";
	private static final String JSON_KEY_SPEED_LEVEL = "speedLevel";
	private static final String JSON_KEY_LONG_VALUE = "longValue";
	private static final String JSON_KEY_LAT_VALUE = "latValue";

	private String stationName;
	private String stationAddress;
	private String stationDesc;
	private String cityNo;

	/**
	 * 决定了在bus line中的相对位置
	 */
	private int stationSequenceInLine;
	/**
	 * Separate from stationID: both parsers set only stationID, so id stays 0 unless a caller sets
	 * it.
	 */
	private int id;
	private int speedLevel;
	/**
	 * 即将要到这一站的车辆数
	 * */
	private int commingCount;

	/**
	 * Set only by callers; nothing here links it to the stationList of a line.
	 */
	private BusLine line;

	/**
	 * Kept as text exactly as received, so callers must parse them into numbers themselves.
	 */
	private String longitude;
	private String latitude;

	/**
	 * 到此站点的公交车辆列表
	 */
	private List<Bus> busList;

	/**
	 * 对应的反向公交站点
	 * 
	 * */
	private BusStation backBusStation;
	/**
	 * 经过此站点的 lineList
	 * */
	private List<BusLine> passLineList;

	/**
	 * Held apart from passLineList, so setting one list never changes the other.
	 */
	private List<BusLine> realtimePassLineList;

	/**
	 * 对应bus_station_id
	 */
	private int stationID;


	/**
	 * 解析这个站点
	 * 
	 * @param stationObj
	 *            <code>JSONObject</code> of a station object <br/>
	 *            {@link weibo4android.org.json.JSONObject}
	 * */
	public static BusStation parseJsonStationData(JSONObject stationObj) {
		// The instance exists before the try block and every exception is caught, so a station is
		// always returned, filled only with the keys read before any failure, even for a null
		// argument.
		BusStation node = new BusStation();
		try {
			// The description fills a single field that both getStationDesc and getStationRemark
			// read.
			if (stationObj.has(JSON_KEY_STATION_DESC)) {
				node.setStationDesc(stationObj.getString(JSON_KEY_STATION_DESC));
			}
			if (stationObj.has(JSON_KEY_ADDRESS)) {
				node.setStationAddress(stationObj.getString(JSON_KEY_ADDRESS));
			}
			if (stationObj.has(JSON_KEY_STATION_NAME)) {
				node.setStationName(stationObj.getString(JSON_KEY_STATION_NAME));
			}
			if (stationObj.has(JSON_KEY_STATION_ID)) {
				node.setStationID(stationObj.getInt(JSON_KEY_STATION_ID));
			}
			if (stationObj.has(JSON_KEY_SPEED_LEVEL)) {
				node.setSpeedLevel(stationObj.getInt(JSON_KEY_SPEED_LEVEL));
			}
			if (stationObj.has(JSON_KEY_COMMING_COUNT)) {
				// comingCount is the number getBusCount reports for as long as no bus list has
				// been set.
				node.setCommingCount(stationObj.getInt(JSON_KEY_COMMING_COUNT));
			}
			if (stationObj.has(JSON_KEY_LAT_VALUE)) {
				node.setLatitude(stationObj.getString(JSON_KEY_LAT_VALUE));
			}
			if (stationObj.has(JSON_KEY_LONG_VALUE)) {
				node.setLongitude(stationObj.getString(JSON_KEY_LONG_VALUE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}

	public String getCityNo() {
		return cityNo;
	}

	public void setCityNo(String cityNo) {
		this.cityNo = cityNo;
	}

	public int getStationID() {
		return stationID;
	}

	public void setStationID(int stationId) {
		this.stationID = stationId;
	}

	/**
	 * 有多少辆车即将要到此站点
	 * 
	 * @return busList的size，busList为空时返回commingCount
	 * */
	public int getBusCount() {
		// Only null triggers the fallback: an empty list returns 0 even when commingCount is, for
		// example, 3.
		if (busList == null) {
			return commingCount;
		}
		return busList.size();
	}

	public List<Bus> getBusList() {
		return busList;
	}

	public void setBusList(List<Bus> busList) {
		this.busList = busList;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationAddress() {
		return stationAddress;
	}

	public void setStationAddress(String stationAddress) {
		this.stationAddress = stationAddress;
	}

	/**
	 * Alias that shares the stationDesc field with getStationDesc and setStationDesc.
	 */
	public String getStationRemark() {
		return stationDesc;
	}

	public void setStationRemark(String stationRemark) {
		this.stationDesc = stationRemark;
	}

	public int getStationSequenceInLine() {
		return stationSequenceInLine;
	}

	public void setStationSequenceInLine(int stationSequenceInLine) {
		this.stationSequenceInLine = stationSequenceInLine;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStationDesc() {
		return stationDesc;
	}

	public void setStationDesc(String stationDesc) {
		this.stationDesc = stationDesc;
	}

	public BusLine getLine() {
		return line;
	}

	public void setLine(BusLine line) {
		this.line = line;
	}

	public int getSpeedLevel() {
		return speedLevel;
	}

	public void setSpeedLevel(int speedLevel) {
		this.speedLevel = speedLevel;
	}

	public int getCommingCount() {
		return commingCount;
	}

	public void setCommingCount(int commingCount) {
		this.commingCount = commingCount;
	}

	public List<BusLine> getPassLineList() {
		return passLineList;
	}

	public void setPassLineList(List<BusLine> passLineList) {
		this.passLineList = passLineList;
	}

	public List<BusLine> getRealtimePassLineList() {
		return realtimePassLineList;
	}

	public void setRealtimePassLineList(List<BusLine> realtimePassLineList) {
		this.realtimePassLineList = realtimePassLineList;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public BusStation getBackBusStation() {
		return backBusStation;
	}

	public void setBackBusStation(BusStation backBusStation) {
		this.backBusStation = backBusStation;
	}
}
