/*
 * Keeps measurements in two SQLite tables, each with a row cap. Every insert first counts the
 * rows; at the cap it deletes the row with the lowest id, then adds the new row with its upload
 * flag set to 0. The readers load a whole table, map columns by position and return rows in the
 * reverse of the order they were read. The mark methods set the flag to 1 by matching timestamps,
 * so rows read as unuploaded can be passed back once they are sent.
 */
package com.rallavia.jp2011.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.ble.BloodPressureRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Stores measurements in two capped tables: "histroy" keeps up to 5000 rows, and "other" keeps up
 * to 50 rows plus an event and two waves.
 */
public class MeasurementDatabase extends SQLiteOpenHelper {
	/**
	 * These names are also checked by deleteOldestRow before it builds its SQL.
	 */
	private static final String TABLE_HISTROY_NAME = "histroy";
	private static final String TABLE_OTHER_NAME = "other";
	private static final String ID = "id";
	private static final String TIMESTAMP = "timestamp";
	private static final String RHYTHM = "rhythm";
	private static final String PULSE = "pulse";
	private static final String SYSDIF = "sysdif";
	private static final String SYS = "sys";
	private static final String DIAS = "dias";
	private static final String MEAN = "mean";
	private static final String OXYGEN = "oxygen";
	private static final String RESP = "resp";
	private static final String ST1 = "st1";
	private static final String UPLOAD = "upload";
	/**
	 * The insert methods compare these caps with the row count for equality, so a table is trimmed
	 * by one row only when it holds exactly this many.
	 */
	private static final long MAX_HISTORY_RECORDS = 5000;
	private static final long MAX_BLOODPRESSURE_RECORDS = 50;
	
	public MeasurementDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the cursor indices the readers use: 0 is id, 1 is timestamp
		// through 10 st1, and 11 is upload in this table.
		db.execSQL("CREATE TABLE "+TABLE_HISTROY_NAME+" ("+
						ID+" INTEGER primary key autoincrement, "+
						TIMESTAMP+" INTERGER, "+
						RHYTHM+" INTERGER , "+
						PULSE+  " INTERGER , "+
						SYSDIF+ " INTERGER , "+
						SYS+    " INTERGER , "+
						DIAS+   " INTERGER , "+
						MEAN+   " INTERGER , "+
						OXYGEN+ " INTERGER , "+
						RESP+   " INTERGER , "+
						ST1+    " REAL , "+
						UPLOAD+ " INTERGER"+
						")");
		
		// Has the same leading columns as histroy, then 11 event, 12 wav1, 13 wav2 and 14 upload;
		// getUnuploadedOtherRecords reads them by these positions.
		db.execSQL("CREATE TABLE "+TABLE_OTHER_NAME+" ("+
				ID+" INTEGER primary key autoincrement, "+
				TIMESTAMP+" INTERGER, "+
				RHYTHM+" INTERGER, "+
				PULSE+  " INTERGER, "+
				SYSDIF+ " INTERGER, "+
				SYS+    " INTERGER , "+
				DIAS+   " INTERGER, "+
				MEAN+   " INTERGER, "+
				OXYGEN+ " INTERGER, "+
				RESP+   " INTERGER, "+
				ST1+    " REAL, "+
				"event"+" INTERGER, "+
				"wav1"+" TEXT, "+
				"wav2"+" TEXT, "+
				UPLOAD+ " INTERGER"+
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version rise drops both tables, and wave1 and wave2 if they exist, then recreates
		// empty tables, so all stored measurements are lost.
		db.execSQL(String.format("DROP TABLE IF EXISTS %s;", TABLE_HISTROY_NAME));
		db.execSQL(String.format("DROP TABLE IF EXISTS %s;", TABLE_OTHER_NAME));
		db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "wave1"));
		db.execSQL(String.format("DROP TABLE IF EXISTS %s;", "wave2"));
		onCreate(db);
	}
	
	/**
	 * Returns the new row id from insert, or -1 when the record is null, when trimming at the cap
	 * fails, or when the insert itself fails.
	 */
	public long insertRecord(HistoryRecord record) {
		long result = -1;
		if(record!=null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			
			// when the table is full, the oldest row is dropped first
			if(MAX_HISTORY_RECORDS==countRows(sqldb, TABLE_HISTROY_NAME))
				if(!deleteOldestRow(sqldb, TABLE_HISTROY_NAME)) 
					return result;
			
			ContentValues record_value = new ContentValues();
			record_value.put(TIMESTAMP, record.timestamp);
			record_value.put(RHYTHM, record.rhythm);
			record_value.put(PULSE, record.pulse);
			record_value.put(SYSDIF, record.sysDif);
			record_value.put(SYS, record.sys);
			record_value.put(DIAS, record.dias);
			record_value.put(MEAN, record.mean);
			// Oxygen above 99 is stored with 128 subtracted, so 130 becomes 2 and 100 becomes -28;
			// 99 and below are stored as given.
			record_value.put(OXYGEN, record.oxygen>99?record.oxygen-128:record.oxygen);
			record_value.put(RESP, record.resp);
			record_value.put(ST1, record.st1);
			// New rows start as not uploaded, and markUploaded later sets this to 1.
			record_value.put(UPLOAD, 0);
			
			result = sqldb.insert(TABLE_HISTROY_NAME, null, record_value);
		}
		return result;
	}
	
	/**
	 * Returns null only if no database is obtained; otherwise it returns a list, which may be
	 * empty.
	 */
	public ArrayList<HistoryRecord> getRecordsByInterval(int interval) {
		ArrayList<HistoryRecord> list = null;
		
		SQLiteDatabase database = getReadableDatabase();
		if(database!=null) {
			String sql = String.format("SELECT * FROM %s;", TABLE_HISTROY_NAME);
			Cursor cursor = database.rawQuery(sql, null);
			
			list = new ArrayList<HistoryRecord>();
			
			while(cursor.moveToNext()) {
				HistoryRecord data = new HistoryRecord();
				data.timestamp = cursor.getLong(1);
				data.rhythm = cursor.getInt(2);
				data.pulse = cursor.getInt(3);
				data.sysDif = cursor.getInt(4);
				data.sys = cursor.getInt(5);
				data.dias = cursor.getInt(6);
				data.mean = cursor.getInt(7);
				data.oxygen = cursor.getInt(8);
				data.resp = cursor.getInt(9);
				data.st1 = cursor.getFloat(10);
				
				// Inserting at index 0 reverses the read order, so the last row read ends up
				// first.
				list.add(0, data);
			}
			cursor.close();
			
			// keep only records whose minute is a multiple of the interval
			if(1<interval) {
				if(!list.isEmpty()) {
					// The pattern mm gives the minute in the device's default time zone, and Date
					// reads the timestamp as milliseconds since the epoch.
					SimpleDateFormat sdf  = new SimpleDateFormat("mm");

					Iterator<HistoryRecord> it = list.iterator();
					while(it.hasNext()) {
						HistoryRecord temp = it.next();
						// With interval 15, a record at 10:30 stays because 30 % 15 is 0, and one
						// at 10:32 is removed. Removing through the iterator avoids a concurrent
						// modification error.
						if(0!=(Integer.parseInt(sdf.format(new Date(temp.timestamp))) % interval)) {
							it.remove();
						}
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * With onlyUnuploaded false every row is returned; with true, only rows whose upload column at
	 * index 11 is 0. Order is reversed as in getRecordsByInterval.
	 */
	public ArrayList<HistoryRecord> getRecordsSkipUploaded(boolean onlyUnuploaded) {
		ArrayList<HistoryRecord> list = null;
		
		SQLiteDatabase database = getReadableDatabase();
		if(database!=null) {
			String sql = String.format("SELECT * FROM %s;", TABLE_HISTROY_NAME);
			Cursor cursor = database.rawQuery(sql, null);
			
			list = new ArrayList<HistoryRecord>();
			
			while(cursor.moveToNext()) {
				HistoryRecord data = new HistoryRecord();
				data.timestamp = cursor.getLong(1);
				data.rhythm = cursor.getInt(2);
				data.pulse = cursor.getInt(3);
				data.sysDif = cursor.getInt(4);
				data.sys = cursor.getInt(5);
				data.dias = cursor.getInt(6);
				data.mean = cursor.getInt(7);
				data.oxygen = cursor.getInt(8);
				data.resp = cursor.getInt(9);
				data.st1 = cursor.getFloat(10);
				int state = cursor.getInt(11);
				
				if(!onlyUnuploaded || state==0) 
					list.add(0, data);
			}
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * The waves are stored unchanged and may be null. Returns the row id or -1, the same way
	 * insertRecord does.
	 */
	public long insertOtherRecord(BloodPressureRecord record, String wave1, String wave2) {
		long result = -1;
		if(record!=null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			
			// when the table is full, the oldest row is dropped first
			if(MAX_BLOODPRESSURE_RECORDS==countRows(sqldb, TABLE_OTHER_NAME))
				if(!deleteOldestRow(sqldb, TABLE_OTHER_NAME)) 
					return result;
			
			ContentValues record_value = new ContentValues();
			record_value.put(TIMESTAMP, record.timestamp);
			record_value.put(RHYTHM, record.rhythm);
			record_value.put(PULSE, record.pulse);
			record_value.put(SYSDIF, record.sysDif);
			record_value.put(SYS, record.sys);
			record_value.put(DIAS, record.dias);
			record_value.put(MEAN, record.mean);
			// Uses the same oxygen rule as insertRecord, so 130 is stored as 2.
			record_value.put(OXYGEN, record.oxygen>99?record.oxygen-128:record.oxygen);
			record_value.put(RESP, record.resp);
			record_value.put(ST1, record.st1);
			// The event is stored only in this table, and getUnuploadedOtherRecords reads it back
			// from index 11.
			record_value.put("event", record.event);
			record_value.put("wav1", wave1);
			record_value.put("wav2", wave2);
			record_value.put(UPLOAD, 0);
			
			result = sqldb.insert(TABLE_OTHER_NAME, null, record_value);
		}
		return result;
	}
	
	/**
	 * Reads only the shared columns, so event, waves and upload state are not returned.
	 */
	public ArrayList<HistoryRecord> getOtherRecords(){
		ArrayList<HistoryRecord> list = null;
		
		SQLiteDatabase database = getReadableDatabase();
		if(database!=null) {
			String sql = String.format("SELECT * FROM %s;", TABLE_OTHER_NAME);
			Cursor cursor = database.rawQuery(sql, null);
			
			list = new ArrayList<HistoryRecord>();
			
			while(cursor.moveToNext()) {
				HistoryRecord data = new HistoryRecord();
				data.timestamp = cursor.getLong(1);
				data.rhythm = cursor.getInt(2);
				data.pulse = cursor.getInt(3);
				data.sysDif = cursor.getInt(4);
				data.sys = cursor.getInt(5);
				data.dias = cursor.getInt(6);
				data.mean = cursor.getInt(7);
				data.oxygen = cursor.getInt(8);
				data.resp = cursor.getInt(9);
				data.st1 = cursor.getFloat(10);
				
				// Reversed like the histroy readers, with no filter on the upload state.
				list.add(0, data);
			}
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns full records, waves included, only for rows whose upload column at index 14 is 0, in
	 * reversed read order. Returns null only when no database is obtained.
	 */
	public ArrayList<BloodPressureRecord> getUnuploadedOtherRecords(){
		ArrayList<BloodPressureRecord> list = null;
		
		SQLiteDatabase database = getReadableDatabase();
		if(database!=null) {
			String sql = String.format("SELECT * FROM %s;", TABLE_OTHER_NAME);
			Cursor cursor = database.rawQuery(sql, null);
			
			list = new ArrayList<BloodPressureRecord>();
			
			while(cursor.moveToNext()) {
				BloodPressureRecord data = new BloodPressureRecord();
				data.timestamp = cursor.getLong(1);
				data.rhythm = cursor.getInt(2);
				data.pulse = cursor.getInt(3);
				data.sysDif = cursor.getInt(4);
				data.sys = cursor.getInt(5);
				data.dias = cursor.getInt(6);
				data.mean = cursor.getInt(7);
				data.oxygen = cursor.getInt(8);
				data.resp = cursor.getInt(9);
				data.st1 = cursor.getFloat(10);
				data.event = cursor.getInt(11);
				data.wave1 = cursor.getString(12);
				data.wave2 = cursor.getString(13);
				if(cursor.getInt(14)==0)
					list.add(0, data);
			}
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Counts by running a query over the whole table and taking the cursor's row count. Returns -1
	 * for a null database or a null or empty name, which never equals a cap.
	 */
	private long countRows(SQLiteDatabase db, String table_name) {
		long result = -1;
		if(db!=null && table_name!=null && !table_name.isEmpty()) {
			Cursor cursor = db.query(table_name, null, null, null, null, null, null);
			
			if(cursor==null) result = -1;
			else result = cursor.getCount();
			
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Deletes the row with the smallest id, which under the autoincrement key is the earliest one
	 * inserted. Checking the name against a fixed list keeps the string-built SQL to known table
	 * names. Other names return false, and the caller then abandons its insert. A true result
	 * means only that the statement ran, even on an empty table.
	 */
	private boolean deleteOldestRow(SQLiteDatabase db, String table_name) {
		boolean result = false;
		if(db!=null && table_name!=null && !table_name.isEmpty()) {
			if(table_name.compareTo(TABLE_HISTROY_NAME)==0 ||
			   table_name.compareTo(TABLE_OTHER_NAME)==0 ||
			   table_name.compareTo("wave1")==0 ||
			   table_name.compareTo("wave2")==0) {
				String sql = String.format("DELETE FROM %s WHERE %s in (SELECT %s FROM %s order by %s limit 1);", 
						table_name, ID, ID, table_name, ID);
				db.execSQL(sql);
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Sets upload to 1 on every histroy row whose timestamp equals one in the list, so rows that
	 * share a timestamp are marked together. The list must not be null, and an empty list changes
	 * nothing.
	 */
	public void markUploaded(ArrayList<HistoryRecord> list) {
		SQLiteDatabase db = getWritableDatabase();
		
		if(db!=null && !list.isEmpty()) {
			for(int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(UPLOAD, 1);
				String where = TIMESTAMP+"=?";
				String[] args = new String[] {String.valueOf(list.get(i).timestamp)};
				db.update(TABLE_HISTROY_NAME, cv, where, args);
			}
		}
	}
	
	/**
	 * Works like markUploaded, but on the other table and matching by the records' timestamps.
	 */
	public void markOtherUploaded(ArrayList<BloodPressureRecord> list) {
		SQLiteDatabase db = getWritableDatabase();
		
		if(db!=null && !list.isEmpty()) {
			for(int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(UPLOAD, 1);
				String where = TIMESTAMP+"=?";
				String[] args = new String[] {String.valueOf(list.get(i).timestamp)};
				db.update(TABLE_OTHER_NAME, cv, where, args);
			}
		}
	}

}
