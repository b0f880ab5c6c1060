/*
 * Opens the app's SQLite database, named by DB_NAME, at version DB_VERSION, and creates no tables
 * itself: ImageDaoImpl and MyGuKe each create their own table on first access. A version change
 * clears the three known tables so that those DAOs rebuild them.
 */
package com.torralor.common.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseImpl extends SQLiteOpenHelper{

	//数据库版本
	private static final int DB_VERSION = 20;
	
	//数据库连接
	private SQLiteDatabase db = null;
	
	//数据库名
	private static final String DB_NAME = "TORRALOR_GUKE_DB";
	
	public DatabaseImpl(Context ctx) {
		super(ctx,DB_NAME,null,DB_VERSION);
		db = this.getWritableDatabase();
	}	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Drops each table in its own try block, so one missing table does not stop the others from
	 * being dropped; the data is lost and the tables are recreated empty the next time each DAO's
	 * getInstance runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			db.execSQL("drop table MyGuKe");
		}catch (Exception e){
			
		}
		
		try{
			db.execSQL("drop table image");
		}catch (Exception e){
			
		}
		
		try{
			db.execSQL("drop table vote");
		}catch (Exception e){
			
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	

}
