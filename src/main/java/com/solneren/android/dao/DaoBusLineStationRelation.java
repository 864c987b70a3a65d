/*
 * Reads and writes the bus_line_station_relation table, which ties a line_id to a station_id with
 * a station_order and a city_no. Each public method gets a DatabaseHelper from the stored Context,
 * opens a database, runs raw SQL or an insert, maps cursor rows to BusStation or BusLine objects,
 * then closes cursor, database and helper in that order. The five-argument insertRelation writes
 * through a database the caller already holds, while the other insertRelation opens and closes one
 * itself. dropTableIndex and createTableIndex remove and rebuild the indexes on line_id and
 * station_id.
 */
package com.solneren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;

import java.util.ArrayList;
import java.util.List;

public class DaoBusLineStationRelation
{

	private final static String LOG_TAG = "DaoBusLineStationRelation";

	/**
	 * Column names and result aliases; the getColumnIndex lookups only work while each string
	 * matches a column or alias that the SQL returns.
	 */
	private final static String DB_TABLE_ID = "_id";
	private final static String DB_TABLE_COLUMN_LINE_ID = "line_id";
	private final static String DB_TABLE_COLUMN_LINE_NAME = "line_name";
	private final static String DB_TABLE_COLUMN_LINE_DESC = "line_desc";
	private final static String DB_TABLE_COLUMN_START_STATION_ID = "start_station_id";
	private final static String DB_TABLE_COLUMN_END_STATION_ID = "end_station_id";

	private final static String DB_TABLE_COLUMN_STATION_ID = "station_id";
	private final static String DB_TABLE_COLUMN_STATION_NAME = "station_name";
	private final static String DB_TABLE_COLUMN_STATION_ADDRESS = "station_address";
	private final static String DB_TABLE_COLUMN_STATION_DESC = "station_desc";

	private final static String DB_TABLE_COLUMN_FIRST_BUS_TIME = "first_bus_time";
	private final static String DB_TABLE_COLUMN_LAST_BUS_TIME = "last_bus_time";
	private final static String DB_TABLE_COLUMN_COR_LINE_ID = "cor_line_id";
	private final static String DB_TABLE_COLUMN_IS_UP = "is_up";
	private final static String DB_TABLE_COLUMN_CITY_NO = "city_no";

	private final static String DB_TABLE_COLUMN_STATION_ORDER = "station_order";

	/**
	 * The only state; each method passes it to DatabaseHelper.getDatabaseHelper.
	 */
	private Context mContext;

	public DaoBusLineStationRelation(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Joins relations to bus_station on station_id and returns the stations of one line in
	 * station_order, or an empty list if the line has none; a station listed twice for the line
	 * appears twice. Columns are read by position, so the select list order must match the setter
	 * order below.
	 */
	public List<BusStation> getLineStationsByLineId(int lineID)
	{
		// The tab before from is the only separator between the select list and the from clause.
		String sql = "select station._id, station.station_id, station.station_name, station.station_address, station.station_desc, station.city_no"
				+ "\tfrom bus_line_station_relation as relation"
				+ ", bus_station as station"
				+ " where relation.station_id=station.station_id and relation.line_id="
				+ lineID + " order by station_order";

		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<BusStation> busStations = new ArrayList<BusStation>();
		while (cursor.moveToNext())
		{
			BusStation station = new BusStation();
			station.setId(cursor.getInt(0));
			station.setStationID(cursor.getInt(1));
			station.setStationName(cursor.getString(2));
			station.setStationAddress(cursor.getString(3));
			station.setStationDesc(cursor.getString(4));
			station.setCityNo(cursor.getString(5));
			busStations.add(station);
		}
		// The cursor is closed before the database it reads from.
		cursor.close();
		db.close();
		dbHelper.close();
		return busStations;
	}

	/**
	 * Leaves opening and closing to the caller, so many rows can be written through one open
	 * database.
	 */
	public void insertRelation(int lineID, int stationID, int stationOrder,
			String cityNo, SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.put(DB_TABLE_COLUMN_LINE_ID, lineID);
		values.put(DB_TABLE_COLUMN_STATION_ID, stationID);
		values.put(DB_TABLE_COLUMN_STATION_ORDER, stationOrder);
		values.put(DB_TABLE_COLUMN_CITY_NO, cityNo);
		db.insert("bus_line_station_relation", null, values);
	}

	/**
	 * Opens its own database for a single insert and closes it afterwards.
	 */
	public void insertRelation(int lineID, int stationID, int stationOrder,
			String cityNo)
	{
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		insertRelation(lineID, stationID, stationOrder, cityNo, db);
		db.close();
		dbHelper.close();
	}

	/**
	 * cityNo goes through String.valueOf(Object), so a null argument is bound as the text "null"
	 * and deletes only rows holding that text.
	 */
	public void deleteAllRelations(String cityNo)
	{
		String sql = "delete from bus_line_station_relation"
				+ " where city_no=?";

		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql, new Object[]
		{ String.valueOf(cityNo) });
		db.close();
		dbHelper.close();
	}

	/**
	 * Same rows and order as getLineStationsByLineId, but fields are found by name; SQLite names a
	 * prefixed column such as stations.station_id by its bare name, which is what getColumnIndex
	 * looks up.
	 */
	public List<BusStation> getBusStationsOfLineByLineID(int lineID)
	{
		String sql = "select stations._id, stations.station_id, stations.station_name, stations.station_address, stations.station_desc, stations.city_no"
				+ " from bus_station as stations "
				+ ",bus_line_station_relation as relations"
				+ " where stations.station_id=relations.station_id and relations.line_id="
				+ lineID + " order by relations.station_order";

		Log.d(LOG_TAG, sql);
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<BusStation> busStations = new ArrayList<BusStation>();

		Log.d(LOG_TAG,
				"-------=========================-------------------------------query over");

		while (cursor.moveToNext())
		{
			BusStation station = new BusStation();
			station.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
			station.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_ID)));
			station.setStationName(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_NAME)));
			station.setStationAddress(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_ADDRESS)));
			station.setStationDesc(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_STATION_DESC)));
			station.setCityNo(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_CITY_NO)));
			busStations.add(station);
		}
		cursor.close();
		db.close();
		dbHelper.close();
		Log.d(LOG_TAG,
				"))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))localized over");
		return busStations;
	}

	/**
	 * Returns every line that stops at stationID in cityNo, with its first and last bus times and
	 * the ids and names of its two end stations, taken from two copies of bus_station. Lines are
	 * ordered by line_name as text, so "10" sorts before "2"; a line with two relation rows for
	 * the station is returned twice.
	 */
	public List<BusLine> getStationBusLines(String cityNo, int stationID)
	{
		List<BusLine> lineList = new ArrayList<BusLine>();

		// The alias start_staion_name is read back by that exact string below, so the two must
		// change together.
		String sql = "select lines._id, lines.line_id, lines.line_name, start_stations.station_id start_station_id, start_stations.station_name start_staion_name, end_stations.station_id end_station_id, end_stations.station_name end_station_name, lines.first_bus_time, lines.last_bus_time"
				+ " from bus_line as lines"
				+ ", bus_station as start_stations"
				+ " ,bus_station as end_stations"
				+ " ,bus_line_station_relation as relations"
				+ " where lines.line_id=relations.line_id and lines.start_station_id=start_stations.station_id and lines.end_station_id=end_stations.station_id "
				+ "and relations.city_no=? and relations.station_id=" + stationID + " order by lines.line_name";

		Log.d(LOG_TAG, sql);

		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]
		{ String.valueOf(cityNo) });

		Log.d(LOG_TAG,
				"-------=========================-------------------------------query over");

		while (cursor.moveToNext())
		{
			BusLine busLine = new BusLine();
			busLine.setLineID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_LINE_ID)));
			busLine.setLineName(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_LINE_NAME)));
			busLine.setLineID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_LINE_ID)));

			// Start and end stations get only an id and a name; their other fields are left unset.
			BusStation startStation = new BusStation();
			startStation.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_START_STATION_ID)));
			startStation.setStationName(cursor.getString(cursor
					.getColumnIndex("start_staion_name")));
			busLine.setStartStation(startStation);

			BusStation endStation = new BusStation();
			endStation.setStationID(cursor.getInt(cursor
					.getColumnIndex(DB_TABLE_COLUMN_END_STATION_ID)));
			endStation.setStationName(cursor.getString(cursor
					.getColumnIndex("end_station_name")));
			busLine.setEndStation(endStation);
			busLine.setLineFirstBusTime(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_FIRST_BUS_TIME)));
			busLine.setLineLastBusTime(cursor.getString(cursor
					.getColumnIndex(DB_TABLE_COLUMN_LAST_BUS_TIME)));
			lineList.add(busLine);
		}
		cursor.close();
		db.close();
		dbHelper.close();
		Log.d(LOG_TAG,
				"))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))localized over");
		return lineList;
	}

	/**
	 * The if exists clauses make this a no-op for indexes that are absent; the names must match
	 * those in createTableIndex.
	 */
	public void dropTableIndex()
	{
		String sql = "drop index if exists bus_line_station_relationline_index";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql);

		sql = "drop index if exists bus_line_station_relationstation_index";
		db.execSQL(sql);
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Uses plain create index, so SQLite throws if either index already exists; dropTableIndex
	 * first clears them.
	 */
	public void createTableIndex()
	{
		String sql = "create index bus_line_station_relationline_index on bus_line_station_relation(line_id)";
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql);

		sql = "create index bus_line_station_relationstation_index on bus_line_station_relation(station_id)";
		db.execSQL(sql);
		db.close();
		dbHelper.close();
	}

}
