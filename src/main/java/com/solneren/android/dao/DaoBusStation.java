/*
 * Reads and writes bus_station rows, each holding a station id, name, address, description,
 * longitude, latitude and city_no. searchBusStationsByName builds the city-filtered, optionally
 * name-filtered query that getAllBusStations and the two distinct-name methods rely on; the
 * distinct-name methods then collapse stations sharing a name. Each method that opens a database
 * takes it from DatabaseHelper via the stored Context and closes cursor, database and helper
 * before returning, except the insertBusStation form that writes through a caller's database.
 * getBackBusStation looks up another station with the same name, and two methods drop and recreate
 * the indexes on station_id and station_name.
 */
package com.solneren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solneren.android.models.BusStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DaoBusStation
{

	/**
	 * Names looked up in select * results and used as ContentValues keys; longitude and latitude
	 * are stored and read as strings.
	 */
	private final static String DB_TABLE_ID = "_id";
	private final static String DB_TABLE_COLUMN_STATION_ID = "station_id";
	private final static String DB_TABLE_COLUMN_STATION_NAME = "station_name";
	private final static String DB_TABLE_COLUMN_STATION_ADDRESS = "station_address";
	private final static String DB_TABLE_COLUMN_STATION_DESC = "station_desc";
	private final static String DB_TABLE_COLUMN_STATION_LONGITUDE = "longitude";
	private final static String DB_TABLE_COLUMN_STATION_LATITUDE = "latitude";
	private final static String DB_TABLE_COLUMN_CITY_NO = "city_no";

	private Context mContext;
	public DaoBusStation(Context context)
	{
		this.mContext = context;
	}

	/**
	 * A null keyword skips the name filter, giving every station of the city sorted by name.
	 */
	public List<BusStation> getAllBusStations(String cityNo)
	{
		return searchBusStationsByName(null, cityNo);
	}

	/**
	 * Keys stations by name, so a later row with the same name replaces an earlier one: rows A(_id
	 * 1), A(_id 2), B give A(_id 2) and B. The output follows HashMap iteration order, so the name
	 * sort from the query is not kept, and all null names collapse into one entry.
	 */
	public List<BusStation> getDistinctStationNameStations(String cityNo)
	{
		List<BusStation> stations = getAllBusStations(cityNo);
		HashMap<String, BusStation> map = new HashMap<String, BusStation>();

		for (BusStation station : stations)
		{
			map.put(station.getStationName(), station);
		}
		Set<String> keys = map.keySet();
		List<BusStation> distinctNameStations = new ArrayList<BusStation>();
		for (String key : keys)
		{
			distinctNameStations.add(map.get(key));
		}
		return distinctNameStations;
	}

	/**
	 * Same collapsing as getDistinctStationNameStations, applied to a keyword search.
	 */
	public List<BusStation> searchDistinctStaionNameStations(String keywords,
			String cityNo)
	{
		List<BusStation> stations = searchBusStationsByName(keywords, cityNo);
		HashMap<String, BusStation> map = new HashMap<String, BusStation>();
		for (BusStation station : stations)
		{
			map.put(station.getStationName(), station);
		}
		Set<String> keys = map.keySet();
		List<BusStation> distinctNameStations = new ArrayList<BusStation>();
		for (String key : keys)
		{
			distinctNameStations.add(map.get(key));
		}
		return distinctNameStations;
	}

	/**
	 * Station names are matched as a substring with LIKE, so keyword "Park" in city "01" binds
	 * {"01", "%Park%"}; % or _ inside the keyword act as wildcards, and SQLite's LIKE ignores case
	 * only for ASCII letters.
	 */
	public List<BusStation> searchBusStationsByName(String keyword,
			String cityNo)
	{
		String sql = "select * from bus_station where city_no=?";
		String[] selectionArgs = new String[]
		{ String.valueOf(cityNo) };
		// TextUtils.isEmpty treats both null and "" as no filter.
		if (!TextUtils.isEmpty(keyword))
		{
			sql += " and station_name like ?";
			// The array is replaced so its length matches the two placeholders now in the SQL.
			selectionArgs = new String[]
			{ String.valueOf(cityNo), "%" + keyword + "%" };
		}
		// Appended last so it follows the optional name clause.
		sql += " order by station_name";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		List<BusStation> busStations = new ArrayList<BusStation>();
		while (cursor.moveToNext())
		{
			BusStation station = new BusStation();
			station.setId(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_ID)));
			station.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_ID)));
			station.setStationName(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_NAME)));
			station.setStationAddress(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_ADDRESS)));
			station.setStationDesc(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_DESC)));
			station.setLongitude(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_LONGITUDE)));
			station.setLatitude(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_LATITUDE)));
			station.setCityNo(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
			busStations.add(station);
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return busStations;
	}

	/**
	 * Returns the first row with this station_id, or null if there is none; further matches are
	 * ignored.
	 */
	public BusStation getBusStationByStationId(int id)
	{
		String sql = "select * from bus_station where station_id=" + id;
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		BusStation station = null;
		if (cursor.moveToNext())
		{
			station = new BusStation();
			station.setId(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_ID)));
			station.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_ID)));
			station.setStationName(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_NAME)));
			station.setStationAddress(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_ADDRESS)));
			station.setStationDesc(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_DESC)));
			station.setLongitude(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_LONGITUDE)));
			station.setLatitude(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_LATITUDE)));
			station.setCityNo(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return station;
	}

	/**
	 * A null station is ignored; the caller owns db and must open and close it.
	 */
	public void insertBusStation(BusStation station, SQLiteDatabase db)
	{
		if (station != null)
		{
			ContentValues values = new ContentValues();
			values.put(DB_TABLE_COLUMN_STATION_ID, station.getStationID());
			values.put(DB_TABLE_COLUMN_STATION_NAME, station.getStationName());
			values.put(DB_TABLE_COLUMN_STATION_ADDRESS,
					station.getStationAddress());
			values.put(DB_TABLE_COLUMN_STATION_DESC,
					station.getStationDesc());
			values.put(DB_TABLE_COLUMN_STATION_LONGITUDE,
					station.getLongitude());
			values.put(DB_TABLE_COLUMN_STATION_LATITUDE, station.getLatitude());
			values.put(DB_TABLE_COLUMN_CITY_NO, station.getCityNo());

			db.insert("bus_station", null, values);
		}
	}

	/**
	 * Opens a database only when there is a station to write.
	 */
	public void insertBusStation(BusStation station)
	{
		if (station != null)
		{
			DatabaseHelper dbHelper = DatabaseHelper
					.getDatabaseHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			insertBusStation(station, db);
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * A null cityNo is bound as the text "null" through String.valueOf(Object).
	 */
	public void deleteAllStations(String cityNo)
	{
		String sql = "delete from bus_station where city_no=?";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql, new Object[]
		{ String.valueOf(cityNo) });
		db.close();
		dbHelper.close();
	}


	// Returns the first other station with the same name, or null if none.
	public BusStation getBackBusStation(BusStation busStation)
	{
		// The name match spans every city_no, and with no order by, the first qualifying row is
		// whatever SQLite returns first. For two stations 11 and 12 named X, passing 11 returns
		// 12; a station with no twin gives null. A null busStation throws at the call to
		// getStationName.
		String sql = "select * from bus_station where station_name=?";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]
		{ String.valueOf(busStation.getStationName()) });
		BusStation backStation = null;
		while (cursor.moveToNext())
		{
			int stationID = cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_ID));
			if (stationID == busStation.getStationID())
			{
				continue;
			}else{
				backStation = new BusStation();
				backStation.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
				backStation.setStationID(cursor.getInt(cursor
						.getColumnIndex(DB_TABLE_COLUMN_STATION_ID)));
				backStation.setStationName(cursor.getString(cursor
						.getColumnIndex(DB_TABLE_COLUMN_STATION_NAME)));
				backStation.setStationAddress(cursor.getString(cursor
						.getColumnIndex(DB_TABLE_COLUMN_STATION_ADDRESS)));
				backStation.setStationDesc(cursor.getString(cursor
						.getColumnIndex(DB_TABLE_COLUMN_STATION_DESC)));
				backStation.setLongitude(cursor.getString(cursor
						.getColumnIndex(DB_TABLE_COLUMN_STATION_LONGITUDE)));
				backStation.setLatitude(cursor.getString(cursor
						.getColumnIndex(DB_TABLE_COLUMN_STATION_LATITUDE)));
				backStation.setCityNo(cursor.getString(cursor
						.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
				// Stops at the first other station, so later matches are never read.
				break;
			}
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return backStation;
	}
	
	/**
	 * The if exists clauses make dropping absent indexes a no-op.
	 */
	public void dropTableIndex(){
		String sql = "drop index if exists bus_station_id_index";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql);

		sql = "drop index if exists bus_station_name_index";
		db.execSQL(sql);
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Plain create index throws if an index already exists. The station_name index can serve the
	 * equality lookup in getBackBusStation and the name sort, but a LIKE pattern starting with %
	 * cannot use it.
	 */
	public void createTableIndex(){
		String sql = "create index bus_station_id_index on bus_station(station_id)";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql);

		sql = "create index bus_station_name_index on bus_station(station_name)";
		db.execSQL(sql);
		db.close();
		dbHelper.close();
	}
}
