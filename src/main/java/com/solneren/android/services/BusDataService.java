/*
 * Loads bus data for the app: it copies a bundled database into place, reads and saves the stored
 * user, and asks the bus server for cities, keyword matches and real-time line and station status.
 * Every server call builds its URL from UserService.getBusServerURLFromNet() plus a Config method
 * path, posts with RequestClient, and treats response status 1 as success. Results are kept in
 * fields or written into the BusLine or BusStation passed in, and completion is reported to the
 * listener from ServiceBase as one of the EVENT_TYPE codes. The search and both real-time calls
 * each run on a new thread, so their events reach the listener off the calling thread, while
 * loadCityList blocks its caller.
 */
package com.solneren.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solneren.android.dao.DaoSolneRenUser;
import com.solneren.android.jinan.Config;
import com.solneren.android.models.SolneRenUser;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;
import com.solneren.android.models.City;
import com.solneren.android.net.RequestClient;
import com.solneren.android.net.ResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONObject;

public class BusDataService extends ServiceBase {
	
	/**
	 * Codes from this service lie in 2001 to 2010, apart from the 5000s of LocationService and the
	 * 4000 base of SearchService; the network calls end with an OVER or FAILED code, and
	 * loadCityList sends NET_CONNECT_ERROR instead on a SocketException.
	 */
	public final static int EVENT_TYPE_BASE									= 2000;
	public final static int EVENT_TYPE_LOAD_CITIES_OVER						= 2001;
	public final static int EVENT_TYPE_LOAD_CITIES_FAILED					= 2002;
	public final static int EVENT_TYPE_LOAD_USER_OVER						= 2003;
	public final static int EVENT_TYPE_ONLINE_SEARCH_LINE_STATION_OVER		= 2004;
	public final static int EVENT_TYPE_ONLINE_SEARCH_LINE_STATION_FAILED	= 2005;
	public final static int EVENT_TYPE_GET_REAL_TIME_LINE_STATUS_OVER		= 2006;
	public final static int EVENT_TYPE_GET_REAL_TIME_LINE_STATUS_FAILED		= 2007;
	public final static int EVENT_TYPE_GET_REAL_TIME_STATION_STATUS_OVER	= 2008;
	public final static int EVENT_TYPE_GET_REAL_TIME_STATION_STATUS_FAILED 	= 2009;
	public final static int EVENT_TYPE_GET_NET_CONNECT_ERROR 				= 2010;
	
	
	/**
	 * Keys read from server JSON: corLine holds a line's back line, stationIdLists the stations of
	 * a real-time line, realLine the lines passing a station entry, and fullLineData the nested
	 * full station and line lists.
	 */
	public final static String JSON_LABEL_CITY_LIST							= "cityList";
	public final static String JSON_LABEL_LINE_LIST							= "lineList";
	public final static String JSON_LABEL_STATION_LIST						= "stationList";
	public final static String JSON_LABEL_BACK_LINE							= "corLine";
	public final static String JSON_LABEL_STATION_ID_LIST					= "stationIdLists";
	public final static String JSON_LABEL_REAL_LINE							= "realLine";
	public final static String JSON_LABEL_FULL_DATA							= "fullLineData";
	
	
	private final static String LOG_TAG= "BusDataService";
	
	/**
	 * loadCityList creates this on first use and afterwards clears and refills the same object.
	 */
	private List<City> cityList;
	private SolneRenUser solnerenUser;
	
	/**
	 * Each search fills new lists on its own thread and puts them here when it is done, so a list
	 * a caller already holds is never changed.
	 */
	private List<BusLine> onlineSearchLineResult = new ArrayList<BusLine>();
	private List<BusStation> onlineSearchStationResult = new ArrayList<BusStation>();
		
	
	/**
	 * Writes the current user through DaoSolneRenUser; nothing happens when no user has been
	 * loaded or set, and a failure while saving is only printed.
	 */
	public void saveSolnerenUser(Context context) {
		Log.d("com", "-------------------------------saveSolnerenUser:");
		if(solnerenUser!=null) {
			try {
				DaoSolneRenUser dao = new DaoSolneRenUser(context);
				dao.saveUser(solnerenUser);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the held user with the one read from the database, then reports LOAD_USER_OVER
	 * synchronously on the caller's thread.
	 */
	public void loadUser(Context context) {
		DaoSolneRenUser dao = new DaoSolneRenUser(context);
		solnerenUser = dao.getUser();
		mServiceEventListener.onServiceEventHappened(EVENT_TYPE_LOAD_USER_OVER);
	}

	
	
	/**
	 * Copies the bundled database into the app's databases directory when the file is missing or
	 * the stored database version is not Config.DATABASE_VERSION. Errors are printed and swallowed.
	 */
	public void copyDatabaseData(Context context) {
		boolean isHasLocalStaticData = false;
		boolean isNeedCopyDatabaseData = true;
		
		String dbDirPath = "/data/data/" + context.getPackageName() + "/databases/";
		File dbDir = new File(dbDirPath);
		File dbFile = new File(dbDirPath+"solneren");
		isHasLocalStaticData = new File("/data/data/" + context.getPackageName() +"/databases/solneren").exists();
		// A missing file always forces a copy; an existing one is kept only when the stored
		// version matches below.
		if(!isHasLocalStaticData) {
			isNeedCopyDatabaseData = true;
		} else {
			isNeedCopyDatabaseData =false;
		}
		
		if(!isNeedCopyDatabaseData) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),0);
			String databaseVersion = sharedPreferences.getString(Config.DATABASE_VERSION_KEY, "");
			if(Config.DATABASE_VERSION.equals(databaseVersion)) {
				isNeedCopyDatabaseData=false;
			} else isNeedCopyDatabaseData = true;
		}
		
		Log.d("com", "-------------------------------: is need copy database static data:"+isNeedCopyDatabaseData);
		try {
			if(isNeedCopyDatabaseData) {
				// mkdirs lets the copy work on a first install, when the databases directory does
				// not exist yet.
				dbDir.mkdirs();
				
				// the bundled static database is shipped as the asset Config.databaseFileName
				InputStream in = context.getAssets().open(Config.databaseFileName);
				dbFile = new File("/data/data/" + context.getPackageName() +"/databases/solneren");
				// The try-with-resources closes the asset stream and the output file even when a
				// read or write throws; input is the same stream as in.
				try (InputStream input = in; FileOutputStream out = new FileOutputStream(dbFile)) {
					// Copies in 1 KB chunks; read returns the byte count, so a last chunk of, say,
					// 300 bytes writes only the first 300 bytes of data.
					byte[] data = new byte[1024];
					int temp = 0;
					while ((temp = in.read(data)) != -1) {
						out.write(data,0,temp);
					}
					out.flush();
				}
				// The version is recorded only after the file is fully written, so a copy that
				// throws part way never records the new version.
				SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
				SharedPreferences.Editor ed = sharedPreferences.edit();
				ed.putString(Config.DATABASE_VERSION_KEY, Config.DATABASE_VERSION);
				ed.commit();
			} 
			
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Fetches the city list synchronously on the caller's thread. The held list is emptied first,
	 * so on failure it stays empty or holds only the cities parsed before the error; a status
	 * other than 1 still reports LOAD_CITIES_OVER with an empty list.
	 */
	public void loadCityList() {
		
		if(cityList==null) {
			cityList = new ArrayList<City>();
		} else {
			cityList.clear();
		}
		
		try {
			RequestClient requestClient = new RequestClient();
			StringBuilder sb = new StringBuilder();
			sb.append(UserService.getBusServerURLFromNet())
			.append(Config.GET_CITY_LIST_METHOD);
		
			ResponseData responseEntity = requestClient.postRequest(sb.toString(), null,false);
			if(responseEntity.getResponseStatus()==1) {
				JSONArray cityJsonArray = responseEntity.getResponseJsonObject().getJSONArray(JSON_LABEL_CITY_LIST);
				int arraySize = cityJsonArray.length();
				for(int i =0;i<arraySize;i++) {
					JSONObject cityJson	= cityJsonArray.getJSONObject(i);
					City city = City.parseJsonDataToCity(cityJson);
					cityList.add(city);
				}
			}
			
			if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_LOAD_CITIES_OVER);
			
		} catch(SocketException e) {
			e.printStackTrace();
			if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GET_NET_CONNECT_ERROR);
		} catch(Exception e) {
			e.printStackTrace();
			if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_LOAD_CITIES_FAILED);
		}
	}

	/**
	 * Searches the server for lines or stations matching keyword in cityNo on a new thread,
	 * sending fullData as 1 or 0. The answer is read as lines when a non-empty lineList is present
	 * and as stations otherwise, so one search never fills both results.
	 */
	public void onlineSearchLineOrStation(final String keyword,final String cityNo,final boolean isNeedFullData) {
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				// An exception before the fields are replaced keeps the previous results and
				// reports the FAILED event.
				List<BusLine> lineResult = new ArrayList<BusLine>();
				List<BusStation> stationResult = new ArrayList<BusStation>();
				try {
					RequestClient requestClient = new RequestClient();
					StringBuilder sb = new StringBuilder();
					sb.append(UserService.getBusServerURLFromNet())
					.append(Config.ONLINE_SEARCH_LINE_STATION);
					
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("cityId",cityNo));
					param.add(new BasicNameValuePair("queryValue",keyword));
					
					if(isNeedFullData) param.add(new BasicNameValuePair("fullData",String.valueOf(1)));
					else param.add(new BasicNameValuePair("fullData",String.valueOf(0)));
					
					ResponseData requestResult = requestClient.postRequest(sb.toString(), param);
					if(requestResult.getResponseStatus()==1) {
						JSONObject jsonObj =requestResult.getResponseJsonObject();
						JSONArray lineJsonArray = null;
						if(jsonObj.has(JSON_LABEL_LINE_LIST)) {
							lineJsonArray = jsonObj.getJSONArray(JSON_LABEL_LINE_LIST);
						}
						
						if(lineJsonArray!=null && lineJsonArray.length()>0) {
							JSONArray jsonArray =jsonObj.getJSONArray(JSON_LABEL_LINE_LIST);
							int jsonSize = jsonArray.length();
							for(int i = 0;i<jsonSize;i++) {
								BusLine line = BusLine.parseJsonLineData(jsonArray.getJSONObject(i));
								lineResult.add(line);
							}
						} else {
							// Without a non-empty lineList the response must carry stationList; if
							// it is missing, getJSONArray throws and the search reports FAILED.
							JSONArray jsonArray =jsonObj.getJSONArray(JSON_LABEL_STATION_LIST);
							int jsonSize = jsonArray.length();
							if(isNeedFullData) {
								List<BusStation> stationList = new ArrayList<BusStation>();
								
								for(int i = 0;i<jsonSize;i++) {
									BusStation station = BusStation.parseJsonStationData(jsonArray.getJSONObject(i));
									stationList.add(station);
								}
								// stations with the same name are merged: the later one becomes the back station
								for(int i = 0 ;i<jsonSize;i++) {
									boolean isExist = false;
									BusStation station = stationList.get(i);
									for(BusStation searchStationListItem:stationResult) {
										if(station.getStationName().equals(searchStationListItem.getStationName())) {
											searchStationListItem.setBackBusStation(station);
											isExist = true;
										}
									}
									if(!isExist) stationResult.add(station);
								}
							} else {
								for(int i = 0;i<jsonSize;i++) {
									BusStation station = BusStation.parseJsonStationData(jsonArray.getJSONObject(i));
									stationResult.add(station);
								}
							}
						}
					}
					
					// Reached also when the status is not 1, in which case both fields become
					// empty lists and OVER is still sent.
					onlineSearchLineResult = lineResult;
					onlineSearchStationResult = stationResult;
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_ONLINE_SEARCH_LINE_STATION_OVER);
				} catch(Exception e) {
					e.printStackTrace();
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_ONLINE_SEARCH_LINE_STATION_FAILED);
				}
			}}).start();
	}
	
	
	/**
	 * Fills busLine with its real-time status on a new thread, writing into the passed object.
	 * With isNeedFullData the line's station list is first rebuilt from the full data; then the
	 * real-time list is reset and filled from the first entry of the top-level lineList, along
	 * with its previous and next bus times.
	 */
	public synchronized void getRealTimeLineData(final BusLine busLine,final boolean isNeedFullData) {
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Log.d(LOG_TAG,"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~begin load realtime line data:"+busLine.getLineID());
					RequestClient requestClient = new RequestClient();
					StringBuilder sb = new StringBuilder();
					sb.append(UserService.getBusServerURLFromNet())
					.append(Config.GET_REAL_TIME_LINE_STATUS);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("cityId",busLine.getCityNo()));
					
					if(isNeedFullData) param.add(new BasicNameValuePair("fullData",String.valueOf(1)));
					else param.add(new BasicNameValuePair("fullData",String.valueOf(0)));
					
					param.add(new BasicNameValuePair("lineId",String.valueOf(busLine.getLineID())));
					
					ResponseData requestResult = requestClient.postRequest(sb.toString(), param);
					if(requestResult.getResponseStatus()==1) {
						JSONObject jsonLocalObj =requestResult.getResponseJsonObject();
						
						JSONArray stationJsonArray= null;
						if(isNeedFullData) {
							
							// Full data nests a stationList and a lineList under fullLineData; a
							// missing key throws and reports FAILED.
							stationJsonArray = jsonLocalObj.getJSONObject(JSON_LABEL_FULL_DATA).getJSONArray(JSON_LABEL_STATION_LIST);
							List<BusStation> stationList = new ArrayList<BusStation>();
							int jsonSize = stationJsonArray.length();
							for(int i=0;i<jsonSize;i++) {
								BusStation station = BusStation.parseJsonStationData(stationJsonArray.getJSONObject(i));
								stationList.add(station);
							}
							
							stationJsonArray = jsonLocalObj.getJSONObject(JSON_LABEL_FULL_DATA).getJSONArray(JSON_LABEL_LINE_LIST);
							List<BusLine> lineList = new ArrayList<BusLine>();
							jsonSize = stationJsonArray.length();
							for(int i=0;i<jsonSize;i++) {
								BusLine line = BusLine.parseJsonLineData(stationJsonArray.getJSONObject(i));
								lineList.add(line);
							}
							
							// Only the first line in the full data with the same id supplies the
							// station list; with no match busLine keeps the station list it
							// already had.
							for(BusLine line:lineList){
								if(line.getLineID()==busLine.getLineID()) {
									busLine.setStationList(line.getStationList());
									break;
								}
							}
							// replace the line's stations with the full station data of the same id
							List<BusStation> lineStationList = busLine.getStationList();
							int stationCount = lineStationList.size();
							// Stations with no match by id in the full list stay as they were;
							// set(i) replaces in place, so the list keeps its order and length.
							for(int i =0;i<stationCount;i++) {
								BusStation station = lineStationList.get(i);
								for(BusStation localBusStation : stationList) {
									if(station.getStationID()==localBusStation.getStationID()) {
										lineStationList.set(i, localBusStation);
										break;
									}
								}
							}
						} 
						
						// The real-time part comes from the top-level lineList, not the one under
						// fullLineData, and only its first entry is used.
						JSONArray jsonArray =jsonLocalObj.getJSONArray(JSON_LABEL_LINE_LIST);
						// Reset before parsing, so a response with no line entries leaves an empty
						// real-time list, and an error part way leaves only the stations parsed so
						// far.
						busLine.setRealTimeStationList(new ArrayList<BusStation>());
						if(jsonArray.length()>0)	{
							
							JSONObject realTimeLineJson = jsonArray.getJSONObject(0);
							// Both times arrive as strings; a value that is not a whole number
							// makes Long.parseLong throw and the request report FAILED.
							busLine.setPreBusTime(Long.parseLong(realTimeLineJson.getString("prevBusTime")));
							busLine.setNextBusTime(Long.parseLong(realTimeLineJson.getString("nextBusTime")));
							stationJsonArray = realTimeLineJson.getJSONArray(JSON_LABEL_STATION_ID_LIST);
							int stationArraySize = stationJsonArray.length();
							List<BusStation> realTimeStationList = busLine.getRealTimeStationList();
							for(int i = 0;i<stationArraySize;i++) {
								BusStation busStation = BusStation.parseJsonStationData(stationJsonArray.getJSONObject(i));
								realTimeStationList.add(busStation);
							}
						}
					} else {
						// A status other than 1 still fires OVER with an empty list, so the screen
						// can tell that this line has answered.
						busLine.setRealTimeStationList(new ArrayList<BusStation>());
					}
					
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GET_REAL_TIME_LINE_STATUS_OVER);
				} catch(Exception e) {
					e.printStackTrace();
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GET_REAL_TIME_LINE_STATUS_FAILED);
				}
			}}).start();
	}
		
	/**
	 * Fills busStation's list of passing lines with real-time data on a new thread. Lines from the
	 * realLine array of every entry in stationList are appended into one flat list, in response
	 * order.
	 */
	public synchronized void getRealTimeStationData(final BusStation busStation,final boolean isNeedFullData) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					RequestClient requestClient = new RequestClient();
					StringBuilder sb = new StringBuilder();
					sb.append(UserService.getBusServerURLFromNet())
					.append(Config.GET_REAL_TIME_STATION_STATUS);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					
					param.add(new BasicNameValuePair("cityId",busStation.getCityNo()));
					param.add(new BasicNameValuePair("stationId",String.valueOf(busStation.getStationID())));
					
					if(isNeedFullData) param.add(new BasicNameValuePair("fullData",String.valueOf(1)));
					else param.add(new BasicNameValuePair("fullData",String.valueOf(0)));
					
					ResponseData requestResult = requestClient.postRequest(sb.toString(), param);
					// Reset before the status check, so a status other than 1 leaves an empty list
					// and still reports OVER.
					busStation.setRealtimePassLineList(new ArrayList<BusLine>());
					if(requestResult.getResponseStatus()==1) {
						JSONObject jsonObj =requestResult.getResponseJsonObject();
						JSONArray jsonArray = jsonObj.getJSONArray(JSON_LABEL_STATION_LIST);
						int jsonSize = jsonArray.length();
						
						for(int i = 0;i<jsonSize;i++) {
							jsonObj = jsonArray.getJSONObject(i);
							JSONArray lineListJson = jsonObj.getJSONArray(JSON_LABEL_REAL_LINE);
							int lineListJsonSize = lineListJson.length();
							for(int k = 0;k<lineListJsonSize;k++) {
								JSONObject lineJson = lineListJson.getJSONObject(k);
								BusLine line = BusLine.parseJsonLineData(lineJson);
								busStation.getRealtimePassLineList().add(line);
								
								// A back line is attached only when full data was asked for and
								// the entry carries corLine.
								if(isNeedFullData&&lineJson.has(JSON_LABEL_BACK_LINE)) {
									BusLine backline = BusLine.parseJsonLineData(lineJson.getJSONObject(JSON_LABEL_BACK_LINE));
									line.setBackLine(backline);
								}
							}
						}
					}
					
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GET_REAL_TIME_STATION_STATUS_OVER);
				} catch(Exception e) {
					e.printStackTrace();
					if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_GET_REAL_TIME_STATION_STATUS_FAILED);
				}
			}}).start();
	}
	
	
	/**
	 * Returns the list object itself, which loadCityList clears and refills in place.
	 */
	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	public SolneRenUser getSolnerenUser() {
		return solnerenUser;
	}

	public void setSolnerenUser(SolneRenUser solnerenUser) {
		this.solnerenUser = solnerenUser;
	}

	public List<BusLine> getOnlineSearchLineResult() {
		return onlineSearchLineResult;
	}

	public void setOnlineSearchLineResult(List<BusLine> onlineSearchLineResult) {
		this.onlineSearchLineResult = onlineSearchLineResult;
	}

	public List<BusStation> getOnlineSearchStationResult() {
		return onlineSearchStationResult;
	}

	public void setOnlineSearchStationResult(
			List<BusStation> onlineSearchStationResult) {
		this.onlineSearchStationResult = onlineSearchStationResult;
	}

}
