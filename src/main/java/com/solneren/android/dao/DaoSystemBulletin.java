/*
 * Keeps a single system bulletin in the system_bulletin table. getBulletin returns the first row
 * or null. updateBulletin inserts when the table is empty and otherwise rewrites every row.
 */
package com.solneren.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solneren.android.models.SystemBulletin;

/**
 * 此类主要对表system_bulletin进行操作
 */
public class DaoSystemBulletin {
	private static final String LOG_TAG = "DaoSystemBulletin";
	private static final String DB_TABLE_ID = "_id";
	private static final String DB_TABLE_COLUMN_MSG_ID = "msg_id";
	private static final String DB_TABLE_COLUMN_MSG_CONTENT = "msg_content";
	
	private Context mContext;
	
	public DaoSystemBulletin(Context context){
		mContext = context;
	}
	
	/**
	 * Returns null when the table is empty; only the first row the cursor yields is read.
	 */
	public SystemBulletin getBulletin(){
		String selectSql = "select * from " + IDatabaseTableName.SYSTEM_BULLETIN;
		Log.d(LOG_TAG, selectSql);
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(selectSql, null);
		SystemBulletin bulletin = null;
		if(cursor.moveToNext()){
			bulletin = new SystemBulletin();
			bulletin.setId(cursor.getInt(cursor.getColumnIndex(DB_TABLE_ID)));
			bulletin.setMsgID(cursor.getInt(cursor.getColumnIndex(DB_TABLE_COLUMN_MSG_ID)));
			bulletin.setMsgContent(cursor.getString(cursor.getColumnIndex(DB_TABLE_COLUMN_MSG_CONTENT)));
		}
		cursor.close();
		database.close();
		helper.close();
		
		return bulletin;
	}
	
	public void updateBulletin(SystemBulletin bulletin){
		if(bulletin != null){
			ContentValues values = new ContentValues();
			values.put(DB_TABLE_COLUMN_MSG_ID, bulletin.getMsgID());
			values.put(DB_TABLE_COLUMN_MSG_CONTENT, bulletin.getMsgContent());
			
			// getBulletin must run before this method takes its own helper. It takes and releases
			// the same lock, and calling it while that lock is held would leave getDatabaseHelper
			// waiting forever.
			SystemBulletin tempBulletin = this.getBulletin();
			DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(mContext);
			SQLiteDatabase database = helper.getReadableDatabase();
			if(tempBulletin == null){
				database.insert(IDatabaseTableName.SYSTEM_BULLETIN, null, values);
			}else{
				// A null where clause updates all rows, which here is the single row that the
				// insert branch adds to an empty table.
				database.update(IDatabaseTableName.SYSTEM_BULLETIN, values, null, null);
			}
			database.close();
			helper.close();
		}
	}
}
