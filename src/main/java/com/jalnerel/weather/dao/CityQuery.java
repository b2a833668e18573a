/*
 * Reads and writes saved city names in the mycity table through CityDBOpenHelper. Each method
 * opens the database, runs one statement and closes it again, so no connection stays open between
 * calls. Names are matched by exact string equality.
 */
package com.jalnerel.weather.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CityQuery {
	private CityDBOpenHelper helper;

	public CityQuery(Context context) {
		helper = new CityDBOpenHelper(context);
	}
	/**
	 * Returns names in the order SQLite returns them, since the query has no ORDER BY; an empty
	 * table gives an empty list.
	 */
	public List<String> findAll(){
		List<String> cities = new ArrayList<String>();
		
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select mcity from mycity ", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			cities.add(name);
		}
		cursor.close();
		db.close();
		return cities;
		
	}
	/**
	 * True when at least one row has exactly this name.
	 */
	public boolean havedata(String cityname){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select mcity from mycity where mcity = ?", new String[]{cityname});
		boolean flag = false;
		if (cursor.moveToNext()) {
			flag = true;
		}
		cursor.close();
		db.close();
		return flag;
	}
	/**
	 * Inserts without checking for an existing row, so the same name can be stored twice; havedata
	 * reports whether it is already there.
	 */
	public void add(String cityname){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mcity", cityname);
		db.insert("mycity", null, values);
		db.close();
	}
	/**
	 * Removes every row whose mcity equals the name; a name that is not stored changes nothing.
	 */
	public void delete(String cityname){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("mycity", "mcity=?", new String[]{cityname});
		db.close();
	}
}
