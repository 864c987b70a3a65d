/*
 * Holds the database file name and the table names that DatabaseHelper creates and the DAOs query,
 * so the schema code and the queries share one set of constants.
 */
package com.solneren.android.dao;

/**
 * 存放数据库常量的类
 */
public interface IDatabaseTableName {

	//数据库名称
	String DATABASE_NAME = "solneren";
	
	
	// 存放一些用户配置
	String USER_PREFERENCE = "user_config";
	
	// 存放公车信息
	String BUS_LINES = "bus_line";
	String BUS_STATIONS = "bus_station";
	String BUS_LINE_STATION_RELATION = "bus_line_station_relation";
	String CITY = "city";
	// 存放收藏的线路和站台
	String FAVORITE_LINES = "favorite_lines";
	String FAVORITE_STATIONS = "favorite_stations";
	// 存放系统公告
	String SYSTEM_BULLETIN = "system_bulletin";
}
