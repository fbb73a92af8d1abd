/*
 * Declares the closeDb operation that Dao implements to release its connection.
 */
package com.cydavio.park.db;

public interface IDao {
	
	void closeDb();
	
}
