/*
 * Stores a mapping from an image URL to its local file location in the "image" table. Callers get
 * the single shared instance through getInstance, which opens the database and creates the table
 * on first use; after that all four DAO methods share that one connection. Each method trims its
 * arguments, treats null as empty, and does nothing when a required value is empty.
 */
package com.torralor.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ImageDaoImpl implements ImageDao {

	private SQLiteDatabase db;
	
	private final String tableName;
	
	/**
	 * Created eagerly without a database; db stays null until getInstance receives a Context.
	 */
	private static ImageDaoImpl instance = new ImageDaoImpl();

	private ImageDaoImpl() {
		tableName = "image";
	}
	
	@Override
	public synchronized void insertImageRecord(String url, String location) {
		StringBuffer sql = new StringBuffer();
		url = url == null ? "" : url.trim();
		location = location == null ? "" : location.trim();
		// Rejects blank input before any transaction starts, so an early return never leaves a
		// transaction open.
		if (url.length() == 0 || location.length() == 0) return;
		
		db.execSQL("begin transaction");
		sql.append("insert into " + tableName + "\n");
		// Values are bound by column position (url, location, createTime), so they must follow the
		// column order in createImageTable.
		sql.append("values(?,?,datetime('now','localtime'))");
		try {
			db.execSQL(sql.toString(), new String[]{url, location});
		} finally {
			// An existing url fails the insert, and the transaction still ends.
			db.execSQL("commit transaction");
		}
	}

	@Override
	public synchronized void updateImageRecord(String url, String location) {
		StringBuffer sql = new StringBuffer();
		url = url == null ? "" : url.trim();
		location = location == null ? "" : location.trim();
		if (url.length() == 0 || location.length() == 0) return;
		
		db.execSQL("begin transaction");
		sql.append("update " + tableName + "\n");
		sql.append("set location=? where url=?");
		// An unknown url matches no row, so nothing is written and no error is raised.
		db.execSQL(sql.toString(), new String[]{location, url});
		db.execSQL("commit transaction");
	}

	@Override
	public synchronized void deleteImageRecord(String url) {
		StringBuffer sql = new StringBuffer();
		url = url == null ? "" : url.trim();
		
		if (url.length() == 0) return;
		
		db.execSQL("begin transaction");
		sql.append("delete from " + tableName + "\n");
		sql.append("where url=?");
		db.execSQL(sql.toString(), new String[]{url});
		db.execSQL("commit transaction");
	}

	@Override
	public synchronized String getLocation(String url) {
		String location = null;
		StringBuffer sql = new StringBuffer();
		Cursor cursor = null;
		try {
			url = url == null ? "" : url.trim();
			
			// Returns null both for a blank url and, below, when no row matches.
			if (url.length() == 0) return location;
			
			sql.append("select location from " + tableName + "\n");
			sql.append("where url=?");
			cursor = db.rawQuery(sql.toString(), new String[]{url});
			if (cursor.moveToFirst()) {
				location = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return location;
	}

	/**
	 *  表格不存在时创建表格。
	 */
	private synchronized void createImageTable(){
		Cursor c = null;
		try {
			// Counts sqlite_master entries for this table name; a non-zero count means the table
			// already exists and creation is skipped.
			c = db.rawQuery("select count(*) from sqlite_master where " +
					"type='table' and name=?",new String[]{tableName});
			c.moveToFirst();
			if (c.getInt(0) > 0) {
				return;
			}
			
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE " + tableName + " (\n");
			sql.append("url varchar(1000) primary key,\n");
			sql.append("location varchar(1000),\n");
			sql.append("createTime datetime\n");
			sql.append(")");
			db.execSQL(sql.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * The db-null check makes only the first call open the database and run createImageTable;
	 * later calls ignore the context.
	 */
	public static synchronized ImageDaoImpl getInstance(Context context) {
		if(instance.db == null){
			instance.db = new DatabaseImpl(context).getWritableDatabase();
			instance.createImageTable();
		}
		return instance;
	}
}
