/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. onCreate builds six
 * tables in one pass when the database file is new; onUpgrade walks the stored version forward one
 * step at a time, applying each step's change until it reaches DAO_VERSION.
 */
package com.cydavio.park.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DaoHelper extends SQLiteOpenHelper {

	private boolean isUpdateGuide = true;
	
	public DaoHelper(Context context) {
		super(context, DaoConstants.DAO_NAME, null, DaoConstants.DAO_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table names are fixed strings here except the banner table, whose name and columns come
		// from DaoConstants.BannerTable.
		createHomeCodeTable(db);
		createBanner(db);
		createRouteHistoryTable(db);
		createCityTable(db);
		createGoodsTable(db);
		createHistoryPark(db);
	}


	private void createCityTable(SQLiteDatabase db){
		String sql = "CREATE TABLE city "
				+ "(code VARCHAR(32) NOT NULL, "
				+ "name VARCHAR(32) NOT NULL, "
				+ "fullSpell LONG(16) not null, "
				+ "simpleSpell VARCHAR(32) NOT NULL, "
				+ "PRIMARY KEY (code))";
		db.execSQL(sql);
	}

	private void createRouteHistoryTable(SQLiteDatabase db){
		// The key is the (origin, terminal) pair, so each route is stored once and a repeat insert
		// of the same pair conflicts.
		String sql = "CREATE TABLE routeHistory "
				+ "(origin VARCHAR(32) NOT NULL, "
				+ "terminal VARCHAR(32) NOT NULL, "
				+ "searchTime LONG(16) not null, "
				+ "PRIMARY KEY (origin, terminal))";
		db.execSQL(sql);
	}

	private void createHomeCodeTable(SQLiteDatabase db){
		// One row per park and function code pair.
		String sql = "CREATE TABLE homeCode "
				+ "(parkId VARCHAR(32) NOT NULL, "
				+ "funcode INTEGER(10) NOT NULL, "
				+ "url VARCHAR(128), "
				+ "required VARCHAR(16), "
				+ "icon VARCHAR(255), "
				+ "name VARCHAR(32), "
				+ "position INTEGER(10) NOT NULL, "
				+ "PRIMARY KEY (parkId, funcode))";
		db.execSQL(sql);
	}

	/**
	 * banner
	 * @param db
	 */
	private void createBanner(SQLiteDatabase db){
		String sql = "CREATE TABLE "
				+ DaoConstants.BannerTable.TABLENAME + " ("
				+ DaoConstants.BannerTable.PARKID + " VARCHAR(32) NOT NULL, "
				+ DaoConstants.BannerTable.ID + " VARCHAR(32) NOT NULL, "
				+ DaoConstants.BannerTable.TOPIC + " VARCHAR(255), "
				+ DaoConstants.BannerTable.URL + " VARCHAR(255), "
				+ DaoConstants.BannerTable.PIC + " VARCHAR(255), "
				+ DaoConstants.BannerTable.SIGNURL + " VARCHAR(255), "
				+ DaoConstants.BannerTable.POSITION + " INTEGER(2), "
				+ "PRIMARY KEY (" + DaoConstants.BannerTable.ID + ") "
				+ ")";
		db.execSQL(sql);
	}

	private void createHistoryPark(SQLiteDatabase db){
		String sql = "CREATE TABLE t_history_park (" +
				"parkId VARCHAR(32) NOT NULL, "+
				"name VARCHAR(32) NOT NULL, " +
				"PRIMARY KEY (parkId) "+
				")";
		db.execSQL(sql);
	}

	/**
	 * 购物车
	 * @param db
	 */
	private void createGoodsTable(SQLiteDatabase db) {

		// goodsid alone is the key, so there is one row per goods id whatever the parkId or
		// shopid.
		String sql = "CREATE TABLE goods "
				+ "(parkId VARCHAR(32) NOT NULL, "
				+ "shopid VARCHAR(64) NOT NULL, "
				+ "goodsid VARCHAR(64) NOT NULL, "
				+ "goodsnum VARCHAR(16), "
				+ "goods INTEGER(10) DEFAULT 0, "
				+ "count INTEGER(10) DEFAULT 0, "
				+ "image VARCHAR(32), "
				+ "name VARCHAR(32), "
				+ "shopname VARCHAR(32), "
				+ "onlineunitprice2 DOUBLE(16) DEFAULT 0, "
				+ "purchaseQuantity INTEGER(10) DEFAULT 0, " // 限购数量
				+ "quota INTEGER(16) DEFAULT -1, " //商品可购库存
				+ "yprice DOUBLE(16) DEFAULT 0, "
				+ "payway VARCHAR(16), "
				+ "minprice DOUBLE(16) DEFAULT 0, "
				+ "supply INTEGER(32) DEFAULT -1, " // 可购数量
				+ "nature INTEGER(10) DEFAULT 0, " //商品属性 0:正常商品 1：体验商品
				+ "shoptype INTEGER(10) DEFAULT 0, " //产品类型：0普通  1农商
				+ "PRIMARY KEY (goodsid))";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		// Ends the recursion: once oldVersion reaches newVersion nothing more runs.
		if(newVersion <= oldVersion){
			return;
		}
		try {
			if(isUpdateGuide){
				isUpdateGuide = false;
			}
			// Example for 1 to 3: step 1 creates the banner table, the recursive call with 2 adds
			// the homeCode icon column, and the call with 3 returns. Other old versions match no
			// case and only advance.
			switch (oldVersion) {
			case 1:
				createBanner(db);
				break;
			case 2:
				db.execSQL("alter table homeCode add icon VARCHAR(255);");
                break;
			}
		} catch (RuntimeException e) {
			// A failed step is only logged, with the database name as tag; the finally block still
			// moves on to the next version.
			Log.i(DaoConstants.DAO_NAME, e.getMessage());
		}finally{
			// 逐版本升级，直到目标版本
			onUpgrade(db, oldVersion + 1, newVersion);
		}

	}

}
