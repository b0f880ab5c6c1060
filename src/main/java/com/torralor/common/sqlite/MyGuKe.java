/*
 * Keeps the user's collected stocks in the "MyGuKe" table, one row per CollectBean, with SortOrder
 * giving their display order. Rows are written by position in insertGuKeRecord and read by column
 * index in getList, so both must match the column order in createTable. getInstance must run
 * before any other method, because it opens the shared connection and creates the table. Every
 * write wraps its statements in begin/commit transaction; the sortable list is read in pages, and
 * moveGuKe swaps the sort positions of pairs of rows.
 */
package com.torralor.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torralor.guke.bean.CollectBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class MyGuKe extends BaseDaoImpl implements MyGuKeDao{
	private final int STATUS_E = 1;//数据可用
	private final int STATUS_D = 0;//数据不可用	

	private final int ISUP_UP = 1;//涨
	private final int ISUP_DOWN = 0;//跌
	
	private SQLiteDatabase db;
	
	private final String tableName;

	/**
	 * Eager singleton whose db field is filled only by getInstance.
	 */
	private static MyGuKe instance = new MyGuKe();

	private MyGuKe() {
		tableName = "MyGuKe";
	}
	
	/**
	 * Builds 18 values in the exact column order of createTable; fid goes to the id primary key,
	 * and getId goes to stockId.
	 */
	@Override
	public synchronized void insertGuKeRecord(CollectBean v) {
		StringBuffer sql = new StringBuffer();
		if (v == null) return;
		
		List<Object> vals = new ArrayList<Object>();
		
		//id  主键  **************************
		vals.add(String.valueOf(v.getFid()));
		
		vals.add(String.valueOf(v.getId()));
		//股票代码
		vals.add(StringUtils.trimToEmpty(v.getName()));
		//股票编号
		vals.add(StringUtils.trimToEmpty(v.getCode()));
		//所属地
		vals.add(StringUtils.trimToEmpty(v.getExchange()));
		//StatusId
		vals.add(StringUtils.trimToEmpty(v.getStatusId()));
		//Statuscontent
		vals.add(StringUtils.trimToEmpty(v.getStatusContent()));
		//评论数
		vals.add(String.valueOf(v.getCommentCount()));
		//分时走势图
		vals.add(StringUtils.trimToEmpty(v.getQuotationPicUrl()));
		//日K图
		vals.add(StringUtils.trimToEmpty(v.getDayKPicUrl()));
		//月K图
		vals.add(StringUtils.trimToEmpty(v.getMonthKPicUrl()));
		//周K图
		vals.add(StringUtils.trimToEmpty(v.getWeekKPicUrl()));
		//年K图
		vals.add(StringUtils.trimToEmpty(""));
		//SortOrder
		vals.add(String.valueOf(v.getSort()));
		//stockPrice
		vals.add(new Double(v.getPrise()));
		//updanPrice
		vals.add(new Double(v.getUpdan()));
		//updnrate
		vals.add(new Double(v.getUpdnrate()));
		//suspension
		vals.add(new Integer(v.getSuspension()));
		
		
		db.execSQL("begin transaction");
		
		sql.append("insert into " + tableName + "\n");
		// 18 placeholders, one for each value in vals; adding a column needs a new value, a new
		// placeholder and a new column together.
		sql.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			db.execSQL(sql.toString(),vals.toArray());
		} finally {
			// An existing id fails the insert, and the transaction still ends.
			db.execSQL("commit transaction");
		}
	}

	@Override
	public ArrayList<CollectBean> getList(int page, int pageSize) {
		// A page below 1 becomes 1, so page 3 with pageSize 10 gives offset 20 and limit 10. When
		// pageSize is 0 or less, the offset uses that raw value while the limit becomes 1: page 2
		// with pageSize 0 gives offset 0 and limit 1.
		page = page > 0 ? page : 1;
		int from = (page - 1) * pageSize;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from " + tableName);
		sql.append(" order by SortOrder\n");
		sql.append(" limit " + (pageSize > 0 ? pageSize : 1));
		sql.append(" offset " + from);
		
		Cursor cursor = null;
		CollectBean bean = null;
		ArrayList<CollectBean> rtn = new ArrayList<CollectBean>(); 
		try {
			cursor = db.rawQuery(sql.toString(),new String[0]);
			// Reads columns by index, so the select * order must match createTable.
			while (cursor.moveToNext()) {
				bean = new CollectBean();
				bean.setFid(cursor.getInt(0));
				bean.setId(cursor.getInt(1));
				bean.setName(StringUtils.trimToEmpty(cursor.getString(2)));
				bean.setCode(StringUtils.trimToEmpty(cursor.getString(3)));
				bean.setExchange(StringUtils.trimToEmpty(cursor.getString(4)));
				bean.setStatusId(cursor.getString(5));
				bean.setStatusContent(StringUtils.trimToEmpty(cursor.getString(6)));
				bean.setCommentCount(cursor.getInt(7));
				bean.setQuotationPicUrl(StringUtils.trimToEmpty(cursor.getString(8)));
				bean.setDayKPicUrl(StringUtils.trimToEmpty(cursor.getString(9)));
				bean.setMonthKPicUrl(StringUtils.trimToEmpty(cursor.getString(10)));
				bean.setWeekKPicUrl(StringUtils.trimToEmpty(cursor.getString(11)));
				// Index 12, YearPicture, is skipped because the bean has no field for it.
				bean.setSort(cursor.getInt(13));
				bean.setPrise(cursor.getDouble(14));
				bean.setUpdan(cursor.getDouble(15));
				bean.setUpdnrate(cursor.getDouble(16));
				bean.setSuspension(cursor.getInt(17));
				rtn.add(bean);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rtn;
	}

	@Override
	public int getCount() {
		int count = 0;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from " + tableName);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql.toString(),new String[0]);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	@Override
	public void moveGuKe(Map<Integer, Integer> swaps) {
		StringBuffer sql = new StringBuffer();
		Cursor c = null;
		int fromOrder = -1;
		int toOrder = -1;
		if(swaps==null||swaps.size()<=0)
			return;
		Set<Integer> keySet = swaps.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		// One transaction covers all pairs, and the lookups run inside it.
		db.execSQL("begin transaction");
		while(iterator.hasNext())
		{
			int from = iterator.next();
			int to = swaps.get(from);
			fromOrder = -1;
			toOrder = -1;
			// Clears the reused buffer so the select is not appended to the previous iteration's
			// update.
			sql.setLength(0);
			sql.append("select SortOrder from " + tableName);
            sql.append(" where id = ?\n");
            try {
            	c = db.rawQuery(sql.toString(), new String[]{String.valueOf(from)});
    			if (c.moveToFirst()) {
    				fromOrder = c.getInt(0);
    			}
    		} finally {
    			if (c != null) {
    				c.close();
    			}
    		}
            try {
            	c = db.rawQuery(sql.toString(), new String[]{String.valueOf(to)});
    			if (c.moveToFirst()) {
    				toOrder = c.getInt(0);
    			}
    		} finally {
    			if (c != null) {
    				c.close();
    			}
    		}
            // -1 marks an id with no row, and the pair is then left unchanged.
            if(fromOrder!=-1&&toOrder!=-1)
            {
			sql.setLength(0);
			sql.append("update " + tableName + " set SortOrder  = ? where id =?");
			//    将toOrder存入SortOrder,value为id为from的那条记录
			db.execSQL(sql.toString(), new Object[]{toOrder,from});
			db.execSQL(sql.toString(), new Object[]{fromOrder,to});
            }
		}
		
		db.execSQL("commit transaction");
	}

	@Override
	public void deleteAll() {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from " + tableName + "\n");

		db.execSQL("begin transaction");
		db.execSQL(sql.toString(),new Object[0]);
		db.execSQL("commit transaction");
	}

	@Override
	public void deleteGuKe(List<Integer> ids) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from " + tableName + "\n");
		sql.append("where id = ?");
		
		// The empty check comes before begin, so no transaction is opened for a null or empty
		// list.
		if (ids == null || ids.size() == 0) return;
		db.execSQL("begin transaction");
		for (Integer id : ids) {
			db.execSQL(sql.toString(),new Object[]{id});
		}
		db.execSQL("commit transaction");
	}
	
	/**
	 * 更新操作建议
	 * @param values
	 */
	@Override
	public void updateGuKeAdvise(List<CollectBean> values) {
		StringBuffer sql = new StringBuffer();
		sql.append("update " + tableName + " \n");
		
		sql.append("set advise= ? \n");
		// Matches rows on stockId, which insertGuKeRecord fills from getId, and writes the bean's
		// trimmed statusContent into the advise column.
		sql.append("where stockId=?");
		
		if (values == null || values.size() == 0) return;
		
		db.execSQL("begin transaction");
		for (CollectBean v : values) {
			// Null entries are skipped without ending the batch.
			if (v == null) continue;
			db.execSQL(sql.toString(),new Object[]{StringUtils.trimToEmpty(v.getStatusContent()), v.getId()});
		}
		db.execSQL("commit transaction");
	}

	/**
	 *  表格不存在时创建表格。
	 */
	private synchronized void createTable(){
		// Uses the same sqlite_master existence check as the image DAO, so this table is created
		// only once per database version.
		Cursor c = null;
		try {
			c = db.rawQuery("select count(*) from sqlite_master where " +
					"type='table' and name=?",new String[]{tableName});
			c.moveToFirst();
			if (c.getInt(0) > 0) {
				return;
			}
			
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE " + tableName + " (\n");
			sql.append("id INTEGER primary key,\n");
			sql.append("stockId INTEGER,\n");
			sql.append("stockName varchar(100),\n");
			sql.append("stockNumber  varchar(100),\n");
			sql.append("exchange varchar(100),\n");
			sql.append("adviseID  varchar(500),\n");
			sql.append("advise  varchar(500),\n");
			sql.append("commentCount  INTEGER,\n");
			sql.append("TimePicture varchar(1000),\n");
			sql.append("DayPicture varchar(1000),\n");
			sql.append("MonthPicture varchar(1000),\n");
			sql.append("WeekPicture varchar(1000),\n");
			sql.append("YearPicture varchar(1000),\n");
			sql.append("SortOrder  INTEGER,\n");
			sql.append("stockPrice  double,\n");
			sql.append("updanPrice  double,\n");
			sql.append("updnrate double,\n");
			sql.append("suspension INTEGER\n");
			sql.append(")");
			db.execSQL(sql.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Only the first call opens the database and creates the table; later calls return the same
	 * instance.
	 */
	public static synchronized MyGuKe getInstance(Context context) {
		if(instance.db == null){
			instance.db = new DatabaseImpl(context).getWritableDatabase();
			instance.createTable();
		}
		return instance;
	}
}
