/*
 * Stores and reads a user's favourite bus stations in the favorite_stations table, grouped by city
 * number. Each method gets a DatabaseHelper from getDatabaseHelper and closes it before returning,
 * which clears the helper's lock for the next caller. A station's optional paired back station is
 * written into the back_* columns of the same row. On read it is rebuilt as a nested BusStation.
 */
package com.solneren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.solneren.android.models.BusStation;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类主要是针对表 favorite_stations 的操作
 */
public class DaoFavoriteBusStations {
	private static final String LOG_TAG = "DaoFavoriteBusStations";
	private static final String DB_TABLE_ID = "_id";
	/*
	 * 每个站台只记录一个配对的站台
	 */
	private static final String DB_TABLE_COLUMN_STATION_ID = "station_id";
	private static final String DB_TABLE_COLUMN_STATION_NAME = "station_name";
	private static final String DB_TABLE_COLUMN_STATION_ADDRESS = "station_address";
	private static final String DB_TABLE_COLUMN_BACK_STATION_ID = "back_station_id";
	private static final String DB_TABLE_COLUMN_BACK_STATION_NAME = "back_station_name";
	private static final String DB_TABLE_COLUMN_BACK_STATION_ADDRESS = "back_station_address";
	private static final String DB_TABLE_COLUMN_CITY_NO = "city_no";
	
	/**
	 * Used only to build a DatabaseHelper on each call, so no database handle is kept between
	 * calls.
	 */
	private Context mContext;
	
	public DaoFavoriteBusStations(Context context){
		mContext = context;
	}
	
	/**
	 * Upserts by station name plus city number rather than by station_id: a row matching both is
	 * overwritten, otherwise a new row is added. A null station does nothing.
	 */
	public void insertFavoriteBusStation(BusStation bs){
		if(bs != null){
			ContentValues values = new ContentValues();
			values.put(DB_TABLE_COLUMN_STATION_ID, bs.getStationID());
			values.put(DB_TABLE_COLUMN_STATION_NAME, bs.getStationName());
			values.put(DB_TABLE_COLUMN_STATION_ADDRESS, bs.getStationAddress());
			// Without a back station the back_* columns are left out of the values, so an insert
			// leaves them NULL and an update keeps whatever the matched row already held.
			if(bs.getBackBusStation() != null){
				BusStation backBusStartion = bs.getBackBusStation();
				values.put(DB_TABLE_COLUMN_BACK_STATION_ID, backBusStartion.getStationID());
				values.put(DB_TABLE_COLUMN_BACK_STATION_NAME, backBusStartion.getStationName());
				values.put(DB_TABLE_COLUMN_BACK_STATION_ADDRESS, backBusStartion.getStationAddress());
			}
			values.put(DB_TABLE_COLUMN_CITY_NO, bs.getCityNo());
			
			String hasExistSql = "select * from " + IDatabaseTableName.FAVORITE_STATIONS + " where "
				+ DB_TABLE_COLUMN_STATION_NAME + "=? and " 
				+ DB_TABLE_COLUMN_CITY_NO + "=?";
			DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
			SQLiteDatabase database = helper.getReadableDatabase();
			Cursor cursor = database.rawQuery(hasExistSql, new String[]{String.valueOf(bs.getStationName()), String.valueOf(bs.getCityNo())});
			// The row contents are not needed here; moveToFirst only tells whether at least one
			// match exists, and the cursor is closed before the write.
			boolean hasExist = cursor.moveToFirst();
			cursor.close();
			if(hasExist){
				database.update(IDatabaseTableName.FAVORITE_STATIONS, values, DB_TABLE_COLUMN_STATION_NAME + "=? and " + DB_TABLE_COLUMN_CITY_NO + "=?", new String[]{bs.getStationName(), String.valueOf(bs.getCityNo())});
			}else{
				database.insert(IDatabaseTableName.FAVORITE_STATIONS, null, values);
			}
			// Closing the helper clears the lock taken in getDatabaseHelper; without it every
			// later DAO call would keep waiting.
			database.close();
			helper.close();
		}
	}
	
	/**
	 * Deletes every favourite row whose station_id equals the argument, in all cities; the int is
	 * concatenated straight into the SQL.
	 */
	public void deleteFavoriteBusStation(int stationID){
		String deleteSql = "delete from " + IDatabaseTableName.FAVORITE_STATIONS 
							+ " where " + DB_TABLE_COLUMN_STATION_ID + "=" + stationID;
		Log.d(LOG_TAG, deleteSql);
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.execSQL(deleteSql);
		database.close();
		helper.close();
	}
	
	/**
	 * Removes all favourite stations of one city, with the city number bound as a parameter.
	 */
	public void deleteAllCityFavoriteBusStations(String cityNo){
		String deleteSql = "delete from " + IDatabaseTableName.FAVORITE_STATIONS
							+ " where " + DB_TABLE_COLUMN_CITY_NO + "=?";
		Log.d(LOG_TAG, deleteSql);
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.execSQL(deleteSql, new Object[]{String.valueOf(cityNo)});
		database.close();
		helper.close();
	}
	
	/**
	 * Returns a new list, empty when the city has no favourites, holding one BusStation per
	 * matching row in cursor order.
	 */
	public List<BusStation> getFavoriteBusStationsByCityNo(String cityNo){
		String selectSql = "select * from " + IDatabaseTableName.FAVORITE_STATIONS
							+ " where " + DB_TABLE_COLUMN_CITY_NO + "=?";
		Log.d(LOG_TAG, selectSql);
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(selectSql, new String[]{String.valueOf(cityNo)});
		List<BusStation> busStations = new ArrayList<BusStation>();
		while(cursor.moveToNext()){
			BusStation bs = new BusStation();
			bs.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
			bs.setStationID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_STATION_ID)));
			bs.setStationName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_STATION_NAME)));
			bs.setStationAddress(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_STATION_ADDRESS)));
			// back_station_id is read as a string so that a row saved without a back station
			// yields null, which TextUtils.isEmpty treats as absent.
			String backID = cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_STATION_ID));
			if(!TextUtils.isEmpty(backID)){
				BusStation backBusStation = new BusStation();
				// The back station has no row of its own, so it takes the parent row's _id.
				backBusStation.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
				backBusStation.setStationID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_STATION_ID)));
				backBusStation.setStationName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_STATION_NAME)));
				backBusStation.setStationAddress(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_STATION_ADDRESS)));
				bs.setBackBusStation(backBusStation);
			}
			bs.setCityNo(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
			busStations.add(bs);
		}
		cursor.close();
		database.close();
		helper.close();
		
		return busStations;
	}
}
