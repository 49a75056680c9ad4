/*
 * Static helpers that run insert, update, delete and select on an Android SQLiteDatabase, driven
 * by string maps. Column maps become ContentValues. Where maps become a clause of "key=?" terms
 * joined by " and ", plus an argument array built by iterating the same HashMap, so each
 * placeholder lines up with its value. Every public method rejects a null database with
 * android.database.SQLException before doing anything else.
 */
package com.wellato.binarydatamanager.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.misc.KonySyncLog;

import java.util.HashMap;
import java.util.Iterator;

public class SQLiteUtil {

	public static long executeInsert(SQLiteDatabase db, String tableName,
			HashMap<String, String> attributes) throws android.database.SQLException {
		
		if(db==null){
			throw new android.database.SQLException(
					"Null SQLiteDatabase object received.");
		}
		
		ContentValues contentValues = getContentValuesFromHashMap(attributes);
		KonySyncLog.log("SQLiteUtil.executeInsert.. inserting into " + tableName + " and values "
				+ contentValues.toString());
		// insert returns the new row id, or -1 when the row could not be inserted, and that value
		// is passed back unchanged.
		long insertID = db.insert(tableName, null, contentValues);
		KonySyncLog.log("insert id is " + insertID);
		return insertID;
	}

	public static int executeUpdate(SQLiteDatabase db, String tableName,
			HashMap<String, String> attributes, HashMap<String, String> where)
			throws android.database.SQLException {
		if(db==null){
			throw new android.database.SQLException(
					"Null SQLiteDatabase object received.");
		}
		
		ContentValues contentValues = getContentValuesFromHashMap(attributes);
		// Clause and arguments come from two separate iterations over the same unchanged map, so
		// they follow the same key order. For example, {a:"1", b:"2"} iterated as a, b gives "a=?
		// and b=? " and ["1","2"].
		String whereClause = createWhereClause(where);
		String[] whereArgs = createWhereArgs(where);
		KonySyncLog
				.log("SQLiteUtil.executeUpdate.. updating " + tableName + " and values "
						+ contentValues.toString() + " for where " + whereClause);
		// A null or empty where map makes both clause and arguments null, so every row of the
		// table is updated.
		int rowsUpdated = db.update(tableName, contentValues, whereClause, whereArgs);
		KonySyncLog.log("Number of rows updated " + rowsUpdated);
		return rowsUpdated;
		
	}

	public static int executeDelete(SQLiteDatabase db, String tableName,
			HashMap<String, String> where) throws android.database.SQLException {
		if(db==null){
			throw new android.database.SQLException(
					"Null SQLiteDatabase object received.");
		}
		
		String whereClause = createWhereClause(where);
		String[] whereArgs = createWhereArgs(where);
		KonySyncLog.log("SQLiteUtil.executeDeleting.. deleting from " + tableName + " for where "
				+ whereClause);
		// With a null where clause, every row is deleted, and the returned count covers all of
		// those rows.
		int rowsDeleted = db.delete(tableName, whereClause, whereArgs);
		KonySyncLog.log("Number of rows deleted " + rowsDeleted);
		return rowsDeleted;
	}

	// where clause might contain entries of format - whereClause - "xyz =? AND
	// lmn =?" and whereArgs - will contain "xyzvalue","lmnvalue" - where
	// whereArgs.length = whereClause.split(AND), where the whereArgs are
	// received in order

	public static Cursor executeSelect(SQLiteDatabase db, String tableName, String[] columnNames,
			HashMap<String, String> where) throws android.database.SQLException {
		if(db==null){
			throw new android.database.SQLException(
					"Null SQLiteDatabase object received.");
		}
		String whereClause = null;
		String[] whereArgs = null;
		if (where != null && where.size() > 0) {
			StringBuffer whereClauseFormat = new StringBuffer();
			whereArgs = new String[where.size()];

			// Clause and arguments are filled in one pass here, into an array sized from
			// where.size().
			createWhereClauseAndArgs(where, whereClauseFormat, whereArgs);

			// Drops the last four characters of the trailing " and ", the same trim that
			// createWhereClause does.
			whereClause = (whereClauseFormat.substring(0, whereClauseFormat.length() - 4));

		}

		KonySyncLog.log("SQLiteUtil.executeSelect from " + tableName + " where clause "
				+ whereClause + " where clause args ");
		if (whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++)
				KonySyncLog.log("arg " + whereArgs[i]);
		}
		KonySyncLog.log("\n");
		// A null or empty where map gives a null clause, which selects every row. The caller owns
		// the returned cursor and has to close it.
		return db.query(tableName, columnNames, whereClause, whereArgs, null, null, null,
				null);
	}

	private static ContentValues getContentValuesFromHashMap(HashMap<String, String> attributes) {
		if (attributes == null || attributes.size() == 0) {
			return null;
		}
		ContentValues contentValues = new ContentValues();
		// Every value is put as a String, so typed values reach ContentValues as text.
		for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			contentValues.put(key, attributes.get(key));
		}
		return contentValues;
	}

	private static String createWhereClause(HashMap<String, String> where) {
		if (where == null || where.size() == 0) {
			return null;
		} else {
			StringBuffer strBuff = new StringBuffer();
			for (Iterator iterator = where.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				KonySyncLog.log(String.format("%s - %s", key, where.get(key)));
				// Each key becomes a column name in the SQL text, and each value becomes a "?"
				// that is bound later through the argument array.
				strBuff.append(String.format("%s=?", key) + " and ");
			}
			// The clause always ends in " and ", and removing its last four characters leaves one
			// trailing space, which SQL ignores.
			return strBuff.substring(0, strBuff.length() - 4);
		}

	}

	// values bound to the placeholders of createWhereClause, in the same key order
	private static String[] createWhereArgs(HashMap<String, String> where) {
		if (where == null || where.size() == 0) {
			return null;
		}
		String[] whereArgs = new String[where.size()];
		int indx = 0;
		// indx advances in the loop's update step, so the value at position n matches the n-th
		// placeholder.
		for (Iterator iterator = where.keySet().iterator(); iterator.hasNext(); indx++) {
			String key = (String) iterator.next();
			whereArgs[indx] = where.get(key);
		}
		return whereArgs;
	}

	/**
	 * Fills the caller's buffer and array. whereArgs needs room for where.size() values, and the
	 * caller has to trim the trailing " and " from whereClauseFormat.
	 */
	private static void createWhereClauseAndArgs(HashMap<String, String> where,
			StringBuffer whereClauseFormat, String[] whereArgs) {
		if (where == null || where.size() == 0) {
			return;
		} else {
			int indx = 0;
			for (Iterator iterator = where.keySet().iterator(); iterator.hasNext(); indx++) {
				String key = (String) iterator.next();

				KonySyncLog.log(String.format("%s - %s", key, where.get(key)));
				whereClauseFormat.append(String.format("%s=?", key) + " and ");
				whereArgs[indx] = where.get(key);
			}
		}

	}
}
