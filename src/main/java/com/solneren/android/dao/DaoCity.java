/*
 * Keeps one row per city_no in the city table holding the time its static line and station data
 * was last updated. getCityByNo reads that row, and updateCity inserts it through insertCity when
 * absent or rewrites only the time when present; each call opens and closes its own database.
 */
package com.solneren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solneren.android.models.City;

public class DaoCity
{

	private final static String DB_TABLE_ID = "_id";
	private final static String DB_TABLE_COLUMN_CITY_NO = "city_no";
	private final static String DB_TABLE_COLUMN_DATA_UPDATE_TIME = "static_data_update_time";

	private Context mContext;

	public DaoCity(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Returns null when no row exists; cityNo on the result comes from the argument, not the
	 * cursor.
	 */
	public City getCityByNo(String cityNo)
	{
		String sql = "select * from city where city_no=?";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]
		{ String.valueOf(cityNo) });
		City city = null;
		if (cursor.moveToNext())
		{
			city = new City();
			city.setCityNo(cityNo);
			city.setStaticLineStationDataUpdateTime(cursor.getLong(cursor
					.getColumnIndex(DB_TABLE_COLUMN_DATA_UPDATE_TIME)));
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return city;
	}

	/**
	 * For a city not yet stored, getCityByNo gives null and the row is inserted; a second call
	 * only changes static_data_update_time.
	 */
	public void updateCity(City city)
	{
		City dbCity = getCityByNo(city.getCityNo());
		if (dbCity == null)
		{
			insertCity(city);
		} else
		{
			String sql = "update city set static_data_update_time=? where city_no=?";
			DatabaseHelper dbHelper = DatabaseHelper
					.getDatabaseHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.execSQL(sql, new String[]
			{ String.valueOf(city.getStaticLineStationDataUpdateTime()),
					city.getCityNo() });
			db.close();
			dbHelper.close();
		}
	}

	private void insertCity(City city)
	{
		ContentValues values = new ContentValues();
		values.put(DB_TABLE_COLUMN_CITY_NO, city.getCityNo());
		values.put(DB_TABLE_COLUMN_DATA_UPDATE_TIME,
				city.getStaticLineStationDataUpdateTime());
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.insert("city", null, values);
		db.close();
		dbHelper.close();
	}
}
