/*
 * Stores user settings as key/value rows in user_config. getUser reads every row into the map of a
 * new SolneRenUser, then lets the user derive its fields from that map. saveUser replaces the
 * whole table with the user's current map.
 */
package com.solneren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solneren.android.models.SolneRenUser;

import java.util.HashMap;
import java.util.Set;

/**
 * 功能：用户信息数据持久化类
 */
public class DaoSolneRenUser {
	private static final String LOG_TAG = "DaoSolneRenUser";
	private static final String DB_TABLE_COLUMN_KEY = "key";
	private static final String DB_TABLE_COLUMN_VALUE = "value";
	private Context mContext;

	public DaoSolneRenUser(Context context) {
		mContext = context;
	}

	public SolneRenUser getUser() {
		String sql = "select * from user_config";
		DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		SolneRenUser user = new SolneRenUser();
		HashMap<String, String> userPreferenceMap = user.getUserPreferenceMap();
		while (cursor.moveToNext()) {
			// Rows that repeat a key collapse into one map entry, and the last row read wins.
			userPreferenceMap.put(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_KEY)),
					cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_VALUE)));
		}
		cursor.close();
		db.close();
		sqlOpenHelper.close();

		// 根据UerPreferenceMap中持久化存储的数据初始化BusBaoUser对象中对应的数据，以及其它非持久化数据
		user.initDataFromPreferenceMap();
		return user;
	}

	/**
	 * Synchronized on this DAO, so two saves through the same instance do not interleave their
	 * delete and inserts.
	 */
	public synchronized void saveUser(SolneRenUser user) {
		Log.d("com", "-------------------------------saveUser:");

		// 每次更新用户信息前，都将所有的旧信息删除，重新插入最新的用户信息
		String sql = "delete from user_config";
		DatabaseHelper sqlOpenHelper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
		// 删除与插入在同一事务中，中途失败时保留旧的配置
		db.beginTransaction();
		try {
			db.execSQL(sql);

			// One ContentValues object is reused. Both keys are overwritten on each pass, so every
			// insert carries only the current pair.
			ContentValues values = new ContentValues();
			HashMap<String, String> userPreferenceMap = user.getUserPreferenceMap();
			Set<String> keys = userPreferenceMap.keySet();
			for (String key : keys) {
				String value = userPreferenceMap.get(key);
				values.put(DB_TABLE_COLUMN_KEY, key);
				values.put(DB_TABLE_COLUMN_VALUE, value);
				db.insert("user_config", null, values);
				Log.d("common", "key:" + key + " --- value:" + values);
			}
			// Reached only when the delete and the loop finish without an exception.
			// endTransaction then commits; otherwise it rolls back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		db.close();
		sqlOpenHelper.close();
	}
}
