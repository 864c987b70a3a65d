/*
 * Opens the app's SQLite database through SQLiteOpenHelper, creates every table on first use and
 * rebuilds the non-favourite tables on upgrade. getDatabaseHelper hands out one helper at a time:
 * it sleeps in one-second steps while a static flag is set, then sets the flag and returns a fresh
 * instance. close clears the flag again. Each DAO must therefore close its helper before another
 * helper can be obtained.
 */
package com.solneren.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 该Helper里保存数据库及表的相关信息；及创建数据库及表的SQL语句
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Set while a helper is out and cleared by close; it is volatile so the waiting loop sees a
	 * change made on another thread.
	 */
	private static volatile boolean isLocked = false;
	
	/**
	 * Because this method is static synchronized, a second caller blocks on the class monitor
	 * while the first one sleeps here. close synchronizes on the instance instead, so it can still
	 * run and clear the flag. An interrupt is printed and the loop keeps waiting.
	 */
	public synchronized static DatabaseHelper getDatabaseHelper(Context context){
		while(isLocked){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isLocked = true;
		return new DatabaseHelper(context);
	}
	
	private DatabaseHelper(Context context) {
		// Schema version 1. onUpgrade runs only when this number is raised above the version
		// stored in the database file.
		super(context, IDatabaseTableName.DATABASE_NAME, null, 1);
	}

	@Override
	public synchronized void close() {
		super.close();
		// The flag is cleared after super.close, and only then can the next getDatabaseHelper call
		// proceed.
		isLocked = false;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用于存放程序的一些用户配置
		String sql = "create table " + IDatabaseTableName.USER_PREFERENCE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)";
		db.execSQL(sql);
		
		// 存放公交车线路
		sql = "create table " + IDatabaseTableName.BUS_LINES + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, line_id INTEGER, line_name TEXT," +
				" is_up INTEGER, first_bus_time TEXT, last_bus_time TEXT, cor_line_id INTEGER, line_desc TEXT," +
				" start_station_id INTEGER, end_station_id INTEGER, city_no TEXT)";
		db.execSQL(sql);
		
		// 存放公交车站台信息
		sql = "create table " + IDatabaseTableName.BUS_STATIONS + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, station_id INTEGER, station_name TEXT," +
		" station_address TEXT, station_desc TEXT, longitude TEXT, latitude TEXT, city_no TEXT)";
		db.execSQL(sql);
		
		// 存放公交车线路与公车站台的关系
		sql = "create table " + IDatabaseTableName.BUS_LINE_STATION_RELATION + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, line_id INTEGER," +
				" station_id INTEGER, station_order INTEGER, city_no TEXT)";
		db.execSQL(sql);
		
		// 存放城市列表
		sql = "create table " + IDatabaseTableName.CITY + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, city_no TEXT, static_data_update_time Integer)";
		db.execSQL(sql);
		
		// 存放收藏的行车线路
		sql = "create table if not exists " + IDatabaseTableName.FAVORITE_LINES + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"line_id INTEGER, line_name TEXT, first_bus_time TEXT, last_bus_time TEXT, start_station_name TEXT, " +
				"end_station_name TEXT, back_line_id INTEGER, back_line_name TEXT, back_first_bus_time TEXT, " +
				"back_last_bus_time TEXT, back_start_station_name TEXT, back_end_station_name TEXT, " +
				"city_no TEXT)";
		db.execSQL(sql);
		
		// 存放收藏的行车站台
		sql = "create table if not exists " + IDatabaseTableName.FAVORITE_STATIONS + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, station_id INTEGER, " +
				"station_name TEXT, station_address TEXT, back_station_id INTEGER, back_station_name TEXT, back_station_address TEXT, " +
				"city_no TEXT)";
		db.execSQL(sql);
		
		// 保存系统公告信息
		sql = "create table " + IDatabaseTableName.SYSTEM_BULLETIN + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, msg_content TEXT)";
		db.execSQL(sql);
	}
	
	/**
	 * Favorite tables are kept across upgrades, so onCreate creates them only when missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		
		sql = "drop table if exists " + IDatabaseTableName.USER_PREFERENCE;
		db.execSQL(sql);
		
		sql = "drop table if exists " + IDatabaseTableName.BUS_LINES;
		db.execSQL(sql);
		
		sql = "drop table if exists " + IDatabaseTableName.BUS_STATIONS;
		db.execSQL(sql);
		
		sql = "drop table if exists " + IDatabaseTableName.BUS_LINE_STATION_RELATION;
		db.execSQL(sql);
		
		sql = "drop table if exists " + IDatabaseTableName.CITY;
		db.execSQL(sql);
		
		sql = "drop table if exists " + IDatabaseTableName.SYSTEM_BULLETIN;
		db.execSQL(sql);
		
		// Every table that onCreate creates without if not exists must have been dropped above, or
		// its create statement fails here.
		this.onCreate(db);
	}
}
