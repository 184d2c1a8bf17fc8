/*
 * Gives the app one shared entry point to the measurement store: open builds the SQLite helper,
 * and every other method forwards to it. Until open succeeds, the reads return null, the inserts
 * return -1 and the upload marks do nothing, so open must be called first.
 */
package com.rallavia.jp2011.db;

import android.content.Context;

import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.ble.BloodPressureRecord;

import java.util.ArrayList;

public class DatabaseManager {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static DatabaseManager instance = new DatabaseManager();
	private MeasurementDatabase helper = null;
	
	public static DatabaseManager getInstance() {
		return instance;
	}
    
	private DatabaseManager () {		
	}
	
	/**
	 * Returns false and keeps any earlier helper when the context or name is null or the name is
	 * empty. The version goes straight to the helper, whose onUpgrade runs when the version rises.
	 */
	public boolean open(Context context, String database_name, int database_version) {
		if(context==null || database_name==null || database_name.isEmpty())
			return false;
		else {
			helper = new MeasurementDatabase(context, database_name, null, database_version);
			return true;
		}
	}
	/**
	 * Closes the helper but keeps the reference, so the null guards in the other methods still
	 * pass after close.
	 */
	public void close() { if(helper!=null) helper.close(); }
	
	public long insertRecord(HistoryRecord record) {
		if(helper==null || record==null) return -1;
		else return helper.insertRecord(record);
	}
	public ArrayList<HistoryRecord> getRecordsByInterval(int interval) {
		if(helper==null) return null;
		else return helper.getRecordsByInterval(interval);
	}
	public ArrayList<HistoryRecord> getRecordsSkipUploaded(boolean onlyUnuploaded) {
		if(helper==null) return null;
		else return helper.getRecordsSkipUploaded(onlyUnuploaded);
	}
	
	public long insertOtherRecord(BloodPressureRecord record, String wave1, String wave2) {
		if(helper==null || record==null) return -1;
		else return helper.insertOtherRecord(record, wave1, wave2);
	}
	public ArrayList<HistoryRecord> getOtherRecords() {
		if(helper==null) return null;
		else return helper.getOtherRecords();
	}
	public ArrayList<BloodPressureRecord> getUnuploadedOtherRecords() {
		if(helper==null) return null;
		else return helper.getUnuploadedOtherRecords();
	}
	
	
	/**
	 * The list is passed on unchecked, and the helper calls isEmpty on it, so it must not be null.
	 */
	public void markUploaded(ArrayList<HistoryRecord> list) {
		if(helper!=null) helper.markUploaded(list);
	}
	public void markOtherUploaded(ArrayList<BloodPressureRecord> list) {
		if(helper!=null) helper.markOtherUploaded(list);
	}
	
	
}
