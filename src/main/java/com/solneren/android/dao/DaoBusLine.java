/*
 * Reads and writes bus lines in the bus_line table of the database obtained from DatabaseHelper.
 * The two read methods join each line to bus_station twice to pick up the names of its start and
 * end stations, and they map each row to a BusLine holding two partial BusStation objects. Each
 * method opens the database and closes it before returning, except the insert overload that takes
 * a caller's SQLiteDatabase, which leaves that connection to the caller. The index helpers create
 * or drop an index on line_id.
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

/**
 * 功能：公交线路数据持久化类 
 */
public class DaoBusLine {
	private static final String LOG_TAG = "DaoBusLine";
	/**
	 * Column names of bus_line. The read methods look them up by name on the cursor, so they must
	 * match the table schema.
	 */
	private static final String DB_TABLE_ID = "_id";
	private static final String DB_TABLE_COLUMN_LINE_ID = "line_id";
	private static final String DB_TABLE_COLUMN_LINE_NAME = "line_name";

	private static final String DB_TABLE_COLUMN_LINE_DESC = "line_desc";
	private static final String DB_TABLE_COLUMN_COR_LINE_ID = "cor_line_id";
	private static final String DB_TABLE_COLUMN_IS_UP = "is_up";

	private static final String DB_TABLE_COLUMN_FIRST_BUS_TIME = "first_bus_time";
	private static final String DB_TABLE_COLUMN_LAST_BUS_TIME = "last_bus_time";

	private static final String DB_TABLE_COLUMN_START_STATION_ID = "start_station_id";
	private static final String DB_TABLE_COLUMN_END_STATION_ID = "end_station_id";

	private static final String DB_TABLE_COLUMN_CITY_NO = "city_no";

	private Context mContext;

	public DaoBusLine(Context context) {
		mContext = context;
	}

	/**
	 * 根据线路名称模糊查询公交线路
	 * @param keyword 线路名称
	 * @param cityNo 查询的城市编号
	 * @return 包含BusLine的List
	 */
	public List<BusLine> searchBusLinesByName(String keyword, String cityNo) {
		// 创建一个SQL语句，查询所有满足参数条件的公交线路，并在同一张表中连接查询线路的起点和终点站点名称
		String sql = "select line.*, start_station.station_name"
				+ " start_station_name, end_station.station_name"
				+ " end_station_name " + " from bus_line as line, "
				+ "bus_station as start_station, "
				+ "bus_station as end_station" + " where line."
				+ DB_TABLE_COLUMN_CITY_NO + "=?" + " and "
				+ "line." + DB_TABLE_COLUMN_START_STATION_ID + "=" + "start_station."
				+ "station_id" + " and " + "line."
				+ DB_TABLE_COLUMN_END_STATION_ID + "=" + "end_station."
				+ "station_id";
		// Arguments bind to the ? placeholders in order: the city first, then the keyword pattern
		// when one is added. The list and the SQL must grow together.
		List<String> args = new ArrayList<String>();
		// String.valueOf turns a null city into the text "null" rather than binding SQL NULL.
		args.add(String.valueOf(cityNo));

		// A null or empty keyword adds no name filter, which is how getAllBusLines lists every
		// line of the city. Otherwise the keyword becomes a substring pattern: "K1" binds as
		// "%K1%" and matches "K1", "K10" and "BK12".
		if (!TextUtils.isEmpty(keyword)) {
			sql += " and " + DB_TABLE_COLUMN_LINE_NAME + " like ?";
			args.add("%" + keyword + "%");
		}
		sql += " order by line." + DB_TABLE_COLUMN_LINE_NAME;
		Log.d(LOG_TAG, "sql:" + sql);

		DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		// A line whose start or end station ID has no bus_station row is dropped by the inner
		// join.
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
		List<BusLine> busLines = new ArrayList<BusLine>();
		while (cursor.moveToNext()) {
			BusLine busLine = new BusLine();
			// _id comes from line.*. The joined station names are read only under their aliases,
			// start_station_name and end_station_name.
			busLine.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
			busLine.setLineID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_ID)));
			busLine.setLineName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_NAME)));
			int intUp = cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_IS_UP));
			// Any nonzero is_up counts as true; insertBusLine writes either 1 or 0.
			boolean isUp = intUp != 0;
			busLine.setUp(isUp);
			busLine.setLineFirstBusTime(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_FIRST_BUS_TIME)));
			busLine.setLineLastBusTime(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_LAST_BUS_TIME)));
			busLine.setBackLineID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_COR_LINE_ID)));
			busLine.setLineDesc(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_DESC)));

			// Start and end stations carry only an ID and a name. Their other BusStation fields
			// stay at their defaults.
			BusStation startStation = new BusStation();
			startStation.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_START_STATION_ID)));
			startStation.setStationName(cursor.getString(cursor
					.getColumnIndex("start_station_name")));
			busLine.setStartStation(startStation);

			BusStation endStation = new BusStation();
			endStation.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_END_STATION_ID)));
			endStation.setStationName(cursor.getString(cursor.getColumnIndex("end_station_name")));
			busLine.setEndStation(endStation);
			busLine.setCityNo(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
			busLines.add(busLine);
		}
		// Cursor, database and helper are all closed before returning, so the returned BusLine
		// objects hold no database resources.
		cursor.close();
		db.close();
		sqlOpenHelper.close();
		return busLines;
	}

	/**
	 * 获取所有的公交线路
	 * @param cityNo 城市编号
	 * @return 包含BusLine的List
	 */
	public List<BusLine> getAllBusLines(String cityNo) {
		return searchBusLinesByName(null, cityNo);
	}

	/**
	 * 根据ID获取公交线路
	 * @param lineId 线路ID
	 * @return 公交线路
	 */
	public BusLine getBusLineById(int lineId) {
		// Uses the same join as searchBusLinesByName, but the int lineId is concatenated straight
		// into the SQL instead of being bound, and there is no city filter.
		String sql = "select line.*, start_station.station_name"
				+ " start_station_name, end_station.station_name"
				+ " end_station_name " + " from bus_line as line, "
				+ "bus_station as start_station, "
				+ "bus_station as end_station" + " where " + "line."
				+ DB_TABLE_COLUMN_START_STATION_ID + "=" + "start_station."
				+ "station_id" + " and " + "line."
				+ DB_TABLE_COLUMN_END_STATION_ID + "=" + "end_station."
				+ "station_id" + " and " + DB_TABLE_COLUMN_LINE_ID + "="
				+ lineId;
		Log.d(LOG_TAG, sql);
		DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		BusLine busLine = null;
		// Only the first matching row is mapped. With no match, the method returns null.
		if (cursor.moveToNext()) {
			busLine = new BusLine();
			busLine.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
			busLine.setLineID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_ID)));
			busLine.setLineName(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_NAME)));
			int intUp = cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_IS_UP));
			boolean isUp = intUp != 0;
			busLine.setUp(isUp);
			busLine.setLineFirstBusTime(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_FIRST_BUS_TIME)));
			busLine.setLineLastBusTime(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_LAST_BUS_TIME)));
			busLine.setBackLineID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_COR_LINE_ID)));
			busLine.setLineDesc(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_LINE_DESC)));

			BusStation startStation = new BusStation();
			startStation.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_START_STATION_ID)));
			startStation.setStationName(cursor.getString(cursor
					.getColumnIndex("start_station_name")));
			busLine.setStartStation(startStation);

			BusStation endStation = new BusStation();
			endStation.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_END_STATION_ID)));
			endStation.setStationName(cursor.getString(cursor.getColumnIndex("end_station_name")));
			busLine.setEndStation(endStation);
			busLine.setCityNo(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
		}
		cursor.close();
		db.close();
		sqlOpenHelper.close();
		return busLine;
	}

	/**
	 * Writes one row through a database that the caller owns and keeps open, so many lines can be
	 * inserted over one connection. A null busLine is skipped. Its start and end stations must be
	 * non-null, because their IDs are read without a check. The table's _id is not set here.
	 */
	public void insertBusLine(BusLine busLine, SQLiteDatabase db) {
		if (busLine != null) {
			ContentValues values = new ContentValues();
			values.put(DB_TABLE_COLUMN_LINE_ID, busLine.getLineID());
			values.put(DB_TABLE_COLUMN_LINE_NAME, busLine.getLineName());
			int intIsUp = busLine.isUp() ? 1 : 0;
			values.put(DB_TABLE_COLUMN_IS_UP, intIsUp);
			values.put(DB_TABLE_COLUMN_FIRST_BUS_TIME, busLine.getLineFirstBusTime());
			values.put(DB_TABLE_COLUMN_LAST_BUS_TIME, busLine.getLineLastBusTime());
			values.put(DB_TABLE_COLUMN_COR_LINE_ID, busLine.getBackLineID());
			values.put(DB_TABLE_COLUMN_LINE_DESC, busLine.getLineDesc());
			values.put(DB_TABLE_COLUMN_START_STATION_ID, busLine.getStartStation().getStationID());
			values.put(DB_TABLE_COLUMN_END_STATION_ID, busLine.getEndStation().getStationID());
			values.put(DB_TABLE_COLUMN_CITY_NO, busLine.getCityNo());
			db.insert("bus_line", null, values);
		}
	}

	/**
	 * Opens the helper's database for this one insert and closes it afterwards. Does nothing for a
	 * null busLine.
	 */
	public void insertBusLine(BusLine busLine) {
		if (busLine != null) {
			DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
			SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
			insertBusLine(busLine, db);
			db.close();
			sqlOpenHelper.close();
		}
	}

	/**
	 * 删除所有公交线路
	 * @param cityNo 城市编号
	 */
	public void deleteAllLines(String cityNo) {
		// Removes only the given city's lines, binding cityNo the same way as
		// searchBusLinesByName.
		String sql = "delete from bus_line where "
				+ DB_TABLE_COLUMN_CITY_NO + "=?";
		DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(cityNo) });
		db.close();
		sqlOpenHelper.close();
	}

	/**
	 * 创建公交线路数据表的索引
	 */
	public void createTableIndex() {
		// There is no "if not exists" clause, so execSQL throws if bus_line_index already exists;
		// dropTableIndex must remove it first.
		String sql = "create index bus_line_index on bus_line(line_id)";
		DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		db.execSQL(sql);
		db.close();
		sqlOpenHelper.close();
	}

	/**
	 * 删除公交线路数据表的索引
	 */
	public void dropTableIndex() {
		DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		// With "if exists", this does nothing when the index is absent, so it can run before
		// createTableIndex in either state.
		String sql = "drop index if exists bus_line_index";
		db.execSQL(sql);
		db.close();
		sqlOpenHelper.close();
	}
}
