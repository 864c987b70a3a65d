/*
 * Holds one direction of a bus route: its end stations, its station list, service hours, a
 * direction flag and the id of the paired route that runs the other way. parseJsonLineData builds
 * an instance from a JSON object and reads only the keys that are present, so an absent key leaves
 * the Java default (null, 0 or false). The stations it creates carry only an id or a name, and
 * callers fill the rest through setters. Because the class is Serializable, a line is written out
 * together with its stations and any back line it refers to.
 */
package com.solneren.android.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4android.org.json.JSONObject;

public class BusLine implements Serializable {

	/**
	 * Fixed version id; changing it makes previously serialized BusLine data fail to deserialize.
	 */
	private static final long serialVersionUID = 8785578476000229568L;

	/**
	 * Key names read by parseJsonLineData; each must match the incoming JSON key exactly,
	 * including the corLineId key behind BACK_LINE_ID.
	 */
	private static final String JSON_KEY_START_STATION_ID = "startStationId";
	private static final String JSON_KEY_START_STATION_NAME = "startStationName";
	private static final String JSON_KEY_END_STATION_ID = "endStationId";
	private static final String JSON_KEY_END_STATION_NAME = "endStationName";
	private static final String JSON_KEY_IS_UP = "isup";
	private static final String JSON_KEY_FIRST_BUS_TIME = "firstBusTime";
	private static final String JSON_KEY_LAST_BUS_TIME = "lastBusTime";
	private static final String JSON_KEY_STATION_ID_LISTS = "stationIdLists";
	private static final String JSON_KEY_DISTANCE_COUNE = "distanceCount";
	private static final String JSON_KEY_LINE_ID = "lineId";
	private static final String JSON_KEY_LINE_NAME = "lineName";
	private static final String JSON_KEY_BACK_LINE_ID = "corLineId";
	private static final String JSON_KEY_LINE_DESC = "lineDesc";

	public static final String BUNDLE_KEY_LINE = "BUS_LINE";
	public static final String BUNDLE_KEY_BACK_LINE = "BUS_BACK_LINE";


	public final static String LINE_TYPE_BUS = "1";

	/**
	 * 线路名称
	 * */
	private String lineName;
	private int id;

	private BusStation startStation;
	private BusStation endStation;
	/**
	 * the current station of the user
	 * */
	private BusStation curStaion;
	private String lineDesc;
	private List<BusStation> stationList;

	private String lineType;
	private String cityNo;

	/**
	 * Set only through its setter; nothing in this class derives it from curStaion or stationList.
	 */
	private int nextBusStationsFromCurStation;

	private String lineFirstBusTime;
	private String lineLastBusTime;

	private long preBusTime;
	private long nextBusTime;

	/**
	 * 两站之间的距离
	 */
	private int distanceCount;

	/**
	 * 是否为上行
	 */
	private boolean isUp;

	/**
	 * 线路ID
	 * */
	private int lineID;
	/**
	 * the corresponding line_id .
	 * */
	private int backLineID;


	/**
	 * Kept apart from stationList, so filling it never alters the list parsed from stationIdLists.
	 */
	private List<BusStation> realTimeStationList;


	/**
	 * the corresponding back line
	 * */
	private BusLine backLine;

	/**
	 * node is assigned before anything can throw, and every exception after that (a null argument,
	 * a wrong value type, a bad number) is caught and printed. The caller therefore gets a line
	 * filled only with the keys read before the failure.
	 */
	public static BusLine parseJsonLineData(JSONObject lineData) {
		BusLine node = null;

		try {
			node = new BusLine();

			// A start station is created if either its id or its name is present; the missing half
			// keeps the station defaults (id 0, name null).
			if (lineData.has(JSON_KEY_START_STATION_NAME)
					|| lineData.has(JSON_KEY_START_STATION_ID)) {
				BusStation station = new BusStation();
				if (lineData.has(JSON_KEY_START_STATION_ID)) {
					station.setStationID(lineData
							.getInt(JSON_KEY_START_STATION_ID));
				}
				if (lineData.has(JSON_KEY_START_STATION_NAME)) {
					station.setStationName(lineData
							.getString(JSON_KEY_START_STATION_NAME));
				}
				node.setStartStation(station);
			}

			// Same rule as the start station: either key alone is enough to create the end
			// station.
			if (lineData.has(JSON_KEY_END_STATION_ID)
					|| lineData.has(JSON_KEY_END_STATION_NAME)) {
				BusStation station = new BusStation();
				if (lineData.has(JSON_KEY_END_STATION_ID)) {
					station.setStationID(lineData
							.getInt(JSON_KEY_END_STATION_ID));
				}
				if (lineData.has(JSON_KEY_END_STATION_NAME)) {
					station.setStationName(lineData
							.getString(JSON_KEY_END_STATION_NAME));
				}
				node.setEndStation(station);
			}

			if (lineData.has(JSON_KEY_FIRST_BUS_TIME)) {
				node.setLineFirstBusTime(lineData
						.getString(JSON_KEY_FIRST_BUS_TIME));
			}
			if (lineData.has(JSON_KEY_LAST_BUS_TIME)) {
				node.setLineLastBusTime(lineData
						.getString(JSON_KEY_LAST_BUS_TIME));
			}
			// isup is read as an integer: 0 gives false and any other value gives true, so 1 and 2
			// both mean up.
			if (lineData.has(JSON_KEY_IS_UP)) {
				node.setUp(lineData.getInt(JSON_KEY_IS_UP) != 0);
			}
			// If the key is present but its text is empty, the line gets an empty list instead of
			// null, so callers can tell no stations apart from a missing key.
			if (lineData.has(JSON_KEY_STATION_ID_LISTS)) {
				List<BusStation> stationList = new ArrayList<BusStation>();
				if (!TextUtils.isEmpty(lineData
						.getString(JSON_KEY_STATION_ID_LISTS))) {
					String lineStationsIds = lineData
							.getString(JSON_KEY_STATION_ID_LISTS);
					// For example "12,15,40" gives three stations with ids 12, 15 and 40, in that
					// order. A blank or non-numeric piece such as the " 15" in "12, 15" makes
					// parseInt throw; the catch then skips setStationList, and stationList stays
					// null.
					String[] ids = lineStationsIds.split(",");
					for (String id : ids) {
						BusStation station = new BusStation();
						station.setStationID(Integer.parseInt(id));
						stationList.add(station);
					}
				}
				node.setStationList(stationList);
			}
			if (lineData.has(JSON_KEY_LINE_NAME)) {
				node.setLineName(lineData.getString(JSON_KEY_LINE_NAME));
			}
			// Only the id of the paired line is read here; backLine itself is never filled by the
			// parser and must be set separately.
			if (lineData.has(JSON_KEY_BACK_LINE_ID)) {
				node.setBackLineID(lineData.getInt(JSON_KEY_BACK_LINE_ID));
			}
			if (lineData.has(JSON_KEY_LINE_DESC)) {
				node.setLineDesc(lineData.getString(JSON_KEY_LINE_DESC));
			}

			if (lineData.has(JSON_KEY_LINE_ID)) {
				node.setLineID(lineData.getInt(JSON_KEY_LINE_ID));
			}
			if (lineData.has(JSON_KEY_DISTANCE_COUNE)) {
				node.setDistanceCount(lineData.getInt(JSON_KEY_DISTANCE_COUNE));
			}

		} catch (Exception e) {
			// Errors are only logged; the partly filled node is still returned below.
			e.printStackTrace();
		}

		return node;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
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

	/**
	 * @see #lineID
	 * */
	public int getLineID() {
		return lineID;
	}

	/**
	 * @see #lineID
	 * */
	public void setLineID(int lineId) {
		this.lineID = lineId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public boolean isUp() {
		return isUp;
	}

	public void setUp(boolean isUp) {
		this.isUp = isUp;
	}

	public String getLineFirstBusTime() {
		return lineFirstBusTime;
	}

	public void setLineFirstBusTime(String lineFirstBusTime) {
		this.lineFirstBusTime = lineFirstBusTime;
	}

	public String getLineLastBusTime() {
		return lineLastBusTime;
	}

	public void setLineLastBusTime(String lineLastBusTime) {
		this.lineLastBusTime = lineLastBusTime;
	}

	/**
	 * @see #backLineID
	 * */
	public int getBackLineID() {
		return backLineID;
	}

	/**
	 * @see #backLineID
	 * **/
	public void setBackLineID(int backLine) {
		this.backLineID = backLine;
	}

	public String getLineDesc() {
		return lineDesc;
	}

	public void setLineDesc(String lineDesc) {
		this.lineDesc = lineDesc;
	}

	public BusStation getStartStation() {
		return startStation;
	}

	public void setStartStation(BusStation startStation) {
		this.startStation = startStation;
	}

	public BusStation getEndStation() {
		return endStation;
	}

	public void setEndStation(BusStation endStation) {
		this.endStation = endStation;
	}

	public BusStation getCurStaion() {
		return curStaion;
	}

	public void setCurStaion(BusStation curStaion) {
		this.curStaion = curStaion;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it change this line's stations.
	 */
	public List<BusStation> getStationList() {
		return stationList;
	}

	public void setStationList(List<BusStation> stationList) {
		this.stationList = stationList;
	}

	public int getNextBusStationsFromCurStation() {
		return nextBusStationsFromCurStation;
	}

	public void setNextBusStationsFromCurStation(
			int nextBusStationsFromCurStation) {
		this.nextBusStationsFromCurStation = nextBusStationsFromCurStation;
	}

	public long getPreBusTime() {
		return preBusTime;
	}

	public void setPreBusTime(long preBusTime) {
		this.preBusTime = preBusTime;
	}

	public long getNextBusTime() {
		return nextBusTime;
	}

	public void setNextBusTime(long nextBusTime) {
		this.nextBusTime = nextBusTime;
	}

	public int getDistanceCount() {
		return distanceCount;
	}

	public void setDistanceCount(int distanceCount) {
		this.distanceCount = distanceCount;
	}

	public List<BusStation> getRealTimeStationList() {
		return realTimeStationList;
	}

	public void setRealTimeStationList(List<BusStation> realTimeStationList) {
		this.realTimeStationList = realTimeStationList;
	}

	/**
	 * A direct object reference, so serializing this line also serializes the back line and
	 * everything it references.
	 */
	public BusLine getBackLine() {
		return backLine;
	}

	public void setBackLine(BusLine backLine) {
		this.backLine = backLine;
	}

}
