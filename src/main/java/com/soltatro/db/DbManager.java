package com.soltatro.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Shares one database connection between screens and background tasks. Each openDatabase is paired
 * with a closeDatabase; the connection closes when the last user is done.
 */
public class DbManager {

	private static DbManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		instance = new DbManager();
		mDatabaseHelper = helper;
	}

	public static synchronized DbManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DbManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter <= 0) {
			mOpenCounter = 0;
			if (mDatabase != null) {
				mDatabase.close();
			}
		}
	}

	private synchronized SQLiteDatabase db() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public Cursor getDetails(String query, String... args) {
		return db().rawQuery(query, args.length == 0 ? null : args);
	}

	public long insert(String table, ContentValues values) {
		return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void inserts(String table, ArrayList<ContentValues> list) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ContentValues values : list) {
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateList(String table, ArrayList<ContentValues> list) {
		inserts(table, list);
	}

	public int update(String table, ContentValues values, String column, String value) {
		return db().update(table, values, column + " = ?", new String[] { value });
	}

	public int updateFav(ContentValues values, String id) {
		return update(DBHelper.TBL_SERVICE, values, DBHelper.SERVICE_ID, id);
	}

	public int delete(String table) {
		return db().delete(table, null, null);
	}

	public int delete(String table, String column, String value) {
		return db().delete(table, column + " = ?", new String[] { value });
	}
}
