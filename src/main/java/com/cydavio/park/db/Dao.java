/*
 * Owns one writable SQLite connection, opened through DaoHelper at construction and released by
 * closeDb.
 */
package com.cydavio.park.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydavio.library.utils.LogUtil;

public class Dao implements IDao {
	private DaoHelper mDaoHelper;
	private SQLiteDatabase mDb;

	public Dao(Context context){
		mDaoHelper = new DaoHelper(context);
		// Opens the connection eagerly, so creating a Dao may run DaoHelper.onCreate or onUpgrade.
		getWriteDatabase();
	}
	public static void doExceptionWork(Exception exception) {
        LogUtil.error(Dao.class, exception.toString());
	}

	/**
	 * 关闭 cursor，由于在需要使用cursor来遍历时就不能在方法内部关闭，关闭的时机应该放在不再使用cursor时候。
	 * 
	 * @param cursor
	 *            数据游标
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		if (null != mDb) {
			mDb.close();
			// Cleared so a second closeDb call does nothing.
			mDb = null;
		}
	}

	/**
	 * 开启一个可写连接
	 */
	private void getWriteDatabase() {
		// Any open connection is closed first; if opening fails the error is logged and mDb stays
		// null.
		closeDb();
		try {
			mDb = mDaoHelper.getWritableDatabase();
		} catch (Exception e) {
			doExceptionWork(e);
		}
	}
}
