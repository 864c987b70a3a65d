/*
 * Fills the local database with the default city's static lines and stations when no city record
 * exists for that city yet, and runs at most one such download at a time. onStartCommand claims a
 * static flag and hands the work to a new thread. downloadStaticData posts the city number to the
 * backend and parses both JSON lists. It then clears the city's old rows and drops the indexes,
 * inserts stations, lines and ordered line-station relations in one transaction, rebuilds the
 * indexes and stamps the city's update time. The flag is cleared and the service stopped however
 * the work ends.
 */
package com.solneren.android.services;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.solneren.android.activitys.ActivityCommon;
import com.solneren.android.dao.DaoBusLine;
import com.solneren.android.dao.DaoBusLineStationRelation;
import com.solneren.android.dao.DaoBusStation;
import com.solneren.android.dao.DaoCity;
import com.solneren.android.dao.DatabaseHelper;
import com.solneren.android.jinan.Config;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;
import com.solneren.android.models.City;
import com.solneren.android.net.RequestClient;
import com.solneren.android.net.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONObject;

/**
 * Downloads the default city's static lines and stations once, when the city has no local data,
 * and stores them for offline search. Stops itself when done.
 */
public class SolneRenBackgroundService extends Service {
	private static final String LOG_TAG = "SolneRenBackgroundService";
	/**
	 * Shared by every start of the service: it is tested and set under the class lock, so a start
	 * that arrives while a download runs returns at once; the worker clears it in its finally
	 * block.
	 */
	private static boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (SolneRenBackgroundService.class) {
			if (isDownloading) return START_NOT_STICKY;
			isDownloading = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With no signed-in user set yet this throws a NullPointerException, which the
					// catch below swallows; the service still clears the flag and stops.
					String cityNo = ActivityCommon.sSolnerenUser.getDefaultCity().getCityNo();
					if (new DaoCity(SolneRenBackgroundService.this).getCityByNo(cityNo) == null) {
						downloadStaticData(cityNo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isDownloading = false;
					stopSelf();
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void downloadStaticData(String cityNo) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cityId", cityNo));
		ResponseData responseData = new RequestClient().postRequest(
				UserService.getBusServerURLFromNet() + Config.GET_STATIC_LINE_STATION_DATA, params);
		// Any status other than 1 leaves the stored data untouched, because nothing has been
		// deleted at this point.
		if (responseData.getResponseStatus() != 1) return;

		JSONObject json = responseData.getResponseJsonObject();
		List<BusLine> lines = new ArrayList<BusLine>();
		JSONArray jsonArray = json.getJSONArray(BusDataService.JSON_LABEL_LINE_LIST);
		for (int i = 0; i < jsonArray.length(); i++) {
			BusLine line = BusLine.parseJsonLineData(jsonArray.getJSONObject(i));
			// Each parsed line and station is tagged with the city number, so the per-city deletes
			// below remove exactly these rows on the next download.
			line.setCityNo(cityNo);
			lines.add(line);
		}
		List<BusStation> stations = new ArrayList<BusStation>();
		jsonArray = json.getJSONArray(BusDataService.JSON_LABEL_STATION_LIST);
		for (int i = 0; i < jsonArray.length(); i++) {
			BusStation station = BusStation.parseJsonStationData(jsonArray.getJSONObject(i));
			station.setCityNo(cityNo);
			stations.add(station);
		}

		DaoBusLine daoBusLine = new DaoBusLine(this);
		DaoBusStation daoBusStation = new DaoBusStation(this);
		DaoBusLineStationRelation daoRelation = new DaoBusLineStationRelation(this);
		// Old rows of this city are removed and the indexes dropped before the bulk insert, so the
		// inserts do not update indexes row by row; the indexes are rebuilt after the commit.
		daoBusLine.deleteAllLines(cityNo);
		daoBusStation.deleteAllStations(cityNo);
		daoRelation.deleteAllRelations(cityNo);
		daoBusLine.dropTableIndex();
		daoBusStation.dropTableIndex();
		daoRelation.dropTableIndex();

		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every insert shares this one transaction on the helper's writable database. Only
		// setTransactionSuccessful before endTransaction commits them, so an exception partway
		// through rolls back all the inserts.
		db.beginTransaction();
		try {
			for (BusStation station : stations) {
				daoBusStation.insertBusStation(station, db);
			}
			for (BusLine line : lines) {
				daoBusLine.insertBusLine(line, db);
				List<BusStation> lineStations = line.getStationList();
				// The relation's order is the station's position in the line's list, counted from
				// 0: a line with stations A, B, C gets orders 0, 1, 2. A line whose station list
				// is null gets no relations.
				for (int order = 0; lineStations != null && order < lineStations.size(); order++) {
					daoRelation.insertRelation(line.getLineID(), lineStations.get(order).getStationID(), order, cityNo, db);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			dbHelper.close();
		}

		daoBusLine.createTableIndex();
		daoBusStation.createTableIndex();
		daoRelation.createTableIndex();

		// This City object carries only the number and the current time in milliseconds, which
		// updateCity stores as the moment the static data was written.
		City city = new City();
		city.setCityNo(cityNo);
		city.setStaticLineStationDataUpdateTime(System.currentTimeMillis());
		new DaoCity(this).updateCity(city);
		Log.d(LOG_TAG, "static data stored: " + lines.size() + " lines, " + stations.size() + " stations");
	}
}
