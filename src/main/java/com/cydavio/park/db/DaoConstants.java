/*
 * Holds the database file name, schema version and the banner table's column names used by
 * DaoHelper.
 */
package com.cydavio.park.db;

class DaoConstants {

	static final String DAO_NAME = "nonlyou.db";
	
	/**
	 * Raising this makes DaoHelper.onUpgrade run on existing installs.
	 */
	static final int DAO_VERSION = 1;
	
	public interface BannerTable{
		String TABLENAME = "t_banner";
		String PARKID = "parkId";
		String ID = "id";
		String TOPIC = "topic";
		String URL = "url";
		String PIC= "pic";
		String SIGNURL = "signUrl";
		String POSITION = "position";//优先级
	}
}
