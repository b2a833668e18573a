/*
 * Opens the local database MyCity.db at version 1. When the file is first created, it makes table
 * mycity with an autoincrement _id and a mcity name column. onUpgrade is empty, so a version bump
 * keeps the old table unchanged.
 */
package com.jalnerel.weather.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityDBOpenHelper extends SQLiteOpenHelper{

	public CityDBOpenHelper(Context context) {
		super(context, "MyCity.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table mycity (_id integer primary key autoincrement,mcity varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	

}
