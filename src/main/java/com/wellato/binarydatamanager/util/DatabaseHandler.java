/*
 * Thin SQLiteOpenHelper around the given database name and version. onCreate and onUpgrade are
 * empty, so a higher version number changes only the stored version and touches no table.
 */
package com.wellato.binarydatamanager.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database. It creates no tables: BinaryDataFFI.createTableInDatabase does.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context, String dbName, int version) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
