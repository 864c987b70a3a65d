/*
 * Persists favourite bus lines per city in the favorite_lines table, in the same way as the
 * station favourites DAO. Each method takes a DatabaseHelper through getDatabaseHelper and closes
 * it when done, which frees the lock for the next caller. Each row holds a line, the names of its
 * start and end stations, and an optional return-direction line. Reading rebuilds BusLine objects
 * whose BusStation parts carry only a name. Upserts match rows on line_id and city_no, while a
 * single delete matches on line_id alone.
 */
package com.solneren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;

import java.util.ArrayList;
import java.util.List;

public class DaoFavoriteLines {
	private static final String LOG_TAG = "DaoFavoriteLines";
	private static final String DB_TABLE_ID = "_id";
	private static final String DB_TABLE_COLUMN_LINE_ID = "line_id";
	private static final String DB_TABLE_COLUMN_LINE_NAME = "line_name";
	private static final String DB_TABLE_COLUMN_FIRST_BUS_TIME = "first_bus_time";
	private static final String DB_TABLE_COLUMN_LAST_BUS_TIME = "last_bus_time";
	private static final String DB_TABLE_COLUMN_START_STATION_NAME = "start_station_name";
	private static final String DB_TABLE_COLUMN_END_STATION_NAME = "end_station_name";
	private static final String DB_TABLE_COLUMN_BACK_LINE_ID = "back_line_id";
	private static final String DB_TABLE_COLUMN_BACK_LINE_NAME = "back_line_name";
	private static final String DB_TABLE_COLUMN_BACK_FIRST_BUS_TIME = "back_first_bus_time";
	private static final String DB_TABLE_COLUMN_BACK_LAST_BUS_TIME = "back_last_bus_time";
	private static final String DB_TABLE_COLUMN_BACK_START_STATION_NAME = "back_start_station_name";
	private static final String DB_TABLE_COLUMN_BACK_END_STATION_NAME = "back_end_station_name";
	private static final String DB_TABLE_COLUMN_CITY_NO = "city_no";
	
	/**
	 * Only used to obtain a DatabaseHelper per call.
	 */
	private Context mContext;
	
	public DaoFavoriteLines(Context context){
		mContext = context;
	}
	
	/**
	 * 第一次保存行车线路，则插入；已存在的，则更新
	 */
	public void insertFavoriteBusLine(BusLine line){
		// Null lines are ignored. The line's start and end stations must be non-null, and so must
		// the back line's when one is set, because their names are read without checks.
		if(line != null){
			// The existence check matches on line_id and city_no, the same pair the update's where
			// clause uses, so the update targets the rows this check found.
			String hasExistedSql = "select * from " + IDatabaseTableName.FAVORITE_LINES
									+ " where " + DB_TABLE_COLUMN_LINE_ID + "=" + line.getLineID()
									+ " and " + DB_TABLE_COLUMN_CITY_NO + "=?";
			DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
			SQLiteDatabase database = helper.getReadableDatabase();
			// The query runs now but its result is only read after the values are built; nothing
			// in between touches the database.
			Cursor cursor = database.rawQuery(hasExistedSql, new String[]{String.valueOf(line.getCityNo())});
			
			ContentValues values = new ContentValues();
			values.put(DB_TABLE_COLUMN_LINE_ID, line.getLineID());
			values.put(DB_TABLE_COLUMN_LINE_NAME, line.getLineName());
			values.put(DB_TABLE_COLUMN_FIRST_BUS_TIME, line.getLineFirstBusTime());
			values.put(DB_TABLE_COLUMN_LAST_BUS_TIME, line.getLineLastBusTime());
			values.put(DB_TABLE_COLUMN_START_STATION_NAME, line.getStartStation().getStationName());
			values.put(DB_TABLE_COLUMN_END_STATION_NAME, line.getEndStation().getStationName());
			// With no back line the back_* columns are omitted. An update then keeps an existing
			// row's earlier back-line data, while a fresh insert leaves them NULL.
			if(line.getBackLine() != null){
				BusLine backLine = line.getBackLine();
				values.put(DB_TABLE_COLUMN_BACK_LINE_ID, backLine.getLineID());
				values.put(DB_TABLE_COLUMN_BACK_LINE_NAME, backLine.getLineName());
				values.put(DB_TABLE_COLUMN_BACK_FIRST_BUS_TIME, backLine.getLineFirstBusTime());
				values.put(DB_TABLE_COLUMN_BACK_LAST_BUS_TIME, backLine.getLineLastBusTime());
				values.put(DB_TABLE_COLUMN_BACK_START_STATION_NAME, backLine.getStartStation().getStationName());
				values.put(DB_TABLE_COLUMN_BACK_END_STATION_NAME, backLine.getEndStation().getStationName());
			}
			values.put(DB_TABLE_COLUMN_CITY_NO, line.getCityNo());
			
			boolean hasExist = cursor.moveToFirst();
			cursor.close();
			if(hasExist){
				database.update(IDatabaseTableName.FAVORITE_LINES, values, DB_TABLE_COLUMN_LINE_ID + "=? and " + DB_TABLE_COLUMN_CITY_NO + "=?", new String[]{String.valueOf(line.getLineID()), String.valueOf(line.getCityNo())});
			}else{
				// The empty string is the null-column hack name. It matters only when values is
				// empty, which cannot happen here because line_id and city_no are always put.
				database.insert(IDatabaseTableName.FAVORITE_LINES, "", values);
			}
			database.close();
			helper.close();
		}
	}
	
	/**
	 * Deletes this line id in every city, unlike the upsert, which is scoped by city.
	 */
	public void deleteFavoriteBusLine(int lineID){
		String deleteSql = "delete from " + IDatabaseTableName.FAVORITE_LINES + " where " 
							+ DB_TABLE_COLUMN_LINE_ID + "=" + lineID;
		Log.d(LOG_TAG, "sql:" + deleteSql);
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.execSQL(deleteSql);
		database.close();
		helper.close();
	}
	
	/**
	 * Clears all favourite lines of one city, binding the city number as a parameter.
	 */
	public void deleteAllCityFavoriteBusLines(String cityNo){
		String deleteSql = "delete from " + IDatabaseTableName.FAVORITE_LINES + " where "
							+ DB_TABLE_COLUMN_CITY_NO + "=?";
		Log.d(LOG_TAG, "sql:" + deleteSql);
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		database.execSQL(deleteSql, new Object[]{String.valueOf(cityNo)});
		database.close();
		helper.close();
	}
	
	/**
	 * Returns a new, possibly empty list with one BusLine per matching row.
	 */
	public List<BusLine> getAllFavroteBusLinesByCityNo(String cityNo){
		String selectSql = "select * from " + IDatabaseTableName.FAVORITE_LINES + " where "
							+ DB_TABLE_COLUMN_CITY_NO + "=?";
		Log.d(LOG_TAG, "sql:" + selectSql);
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(selectSql, new String[]{String.valueOf(cityNo)});
		List<BusLine> busLines = new ArrayList<BusLine>();
		while(cursor.moveToNext()){
			BusLine bl = new BusLine();
			bl.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
			bl.setLineID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_ID)));
			bl.setLineName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_NAME)));
			bl.setLineFirstBusTime(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_FIRST_BUS_TIME)));
			bl.setLineLastBusTime(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_LAST_BUS_TIME)));
			// Only station names are stored, so these BusStation objects carry a name and leave
			// every other field at its default.
			BusStation startBusStation = new BusStation();
			startBusStation.setStationName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_START_STATION_NAME)));
			bl.setStartStation(startBusStation);
			BusStation endBusStation = new BusStation();
			endBusStation.setStationName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_END_STATION_NAME)));
			bl.setEndStation(endBusStation);
			
			// A NULL back_line_id comes back as null, and TextUtils.isEmpty then skips the back
			// line, so rows saved without one return with no back line set.
			String backID = cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_LINE_ID));
			if(!TextUtils.isEmpty(backID)){
				BusLine backline = new BusLine();
				// The back line has no row of its own and takes the parent row's _id.
				backline.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
				backline.setLineID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_LINE_ID)));
				backline.setLineName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_LINE_NAME)));
				backline.setLineFirstBusTime(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_FIRST_BUS_TIME)));
				backline.setLineLastBusTime(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_LAST_BUS_TIME)));
				BusStation backStartBusStation = new BusStation();
				backStartBusStation.setStationName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_START_STATION_NAME)));
				backline.setStartStation(backStartBusStation);
				BusStation backEndBusStation = new BusStation();
				backEndBusStation.setStationName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_BACK_END_STATION_NAME)));
				backline.setEndStation(backEndBusStation);
				
				bl.setBackLine(backline);
			}
			bl.setCityNo(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
			
			busLines.add(bl);
		}
		cursor.close();
		database.close();
		helper.close();
		
		return busLines;
	}
}
