/*
 * Runs read queries, and one status update, against the prebuilt ChinaCity.db in the app's files
 * directory. The file must already be there, as importInitDatabase in ConstantUtils copies it from
 * assets; openDatabase fails if it is missing. Each method opens the file, runs one query, copies
 * the rows into plain Java lists or arrays, and closes the cursor and database before returning,
 * so no cursor escapes. Province and city lookups use the china_provinces_code and china_city_code
 * tables, while the weather table holds city names with an integer status that getcityandstatus
 * and findName read and updatestatus writes.
 */
package com.jalnerel.weather.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnerel.weather.bean.Citys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {
    /**
     * Full path to the copied database file; every method opens its own connection from it.
     */
    private String path;

    public DBHelper(Context context) {
        path = new File(context.getFilesDir(), "ChinaCity.db").getPath();
    }

    /**
     * Returns province names in table order, since the query has no ORDER BY.
     */
    public ArrayList<String> getAllProvinces() {
        String[] columns = {"name"};
        ArrayList<String> provinceList = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("china_provinces_code", columns, null, null, null, null, null);

        // Each pass moves to the next row, then reads it; an empty result gives an empty list.
        while (cursor.moveToNext()) {
            String province = cursor.getString(0);
            provinceList.add(province);
        }
        cursor.close();
        db.close();
        return provinceList;
    }

    /**
     * Only the length of province is used: outer index i queries cities whose province_id equals
     * i. For a length of 3, ids 0, 1 and 2 are queried, and ids that start at 1 would leave the
     * last province unread. The returned list holds two parallel arrays, index 0 names and index 1
     * codes, so cityNames[i][j] pairs with cityCodes[i][j].
     */
    public List<String[][]> getAllCityAndCode(String[] province) {
        int len = province.length;
        String[][] cityNames = new String[len][];
        String[][] cityCodes = new String[len][];
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        for (int i = 0; i < len; i++) {
            Cursor cursor = db.query("china_city_code", new String[]{"name", "city_num"}, "province_id = ? ", new String[]{String.valueOf(i)}, null, null, null);
            // The row count sizes both inner arrays before reading, so j never passes the end; a
            // province with no rows gets empty arrays, not null.
            int cityCount = cursor.getCount();

            cityNames[i] = new String[cityCount];
            cityCodes[i] = new String[cityCount];
            int j = 0;
            while (cursor.moveToNext()) {
                cityNames[i][j] = cursor.getString(0);
                cityCodes[i][j] = cursor.getString(1);
                j++;
            }

            cursor.close();
        }
        db.close();
        List<String[][]> list = new ArrayList<>();
        list.add(cityNames);
        list.add(cityCodes);
        return list;
    }

    /**
     * Returns the county column for rows whose province column equals provname exactly; an unknown
     * name gives an empty list.
     */
    public ArrayList<String> getAllCity(String provname) {
        ArrayList<String> cityList = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("china_city_code", new String[]{"county"}, "province = ?", new String[]{provname}, null, null, null);

        while (cursor.moveToNext()) {
            String city = cursor.getString(0);
            cityList.add(city);

        }
        cursor.close();
        db.close();
        return cityList;
    }

    /**
     * Reads the weather table, not china_city_code, matching on provcn and returning namecn
     * values.
     */
    public ArrayList<String> getAll(String provcn) {
        ArrayList<String> cityList = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("weather", new String[]{"namecn"}, "provcn = ?", new String[]{provcn}, null, null, null);

        while (cursor.moveToNext()) {
            String city = cursor.getString(0);
            cityList.add(city);


        }
        cursor.close();
        db.close();
        return cityList;
    }

    /**
     * Like getAll, but each row becomes a Citys object carrying its status, the form CityAdapter's
     * status mode expects.
     */
    public ArrayList<Citys> getcityandstatus(String provcn) {
        ArrayList<Citys> cityList = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("weather", new String[]{"namecn", "status"}, "provcn = ?", new String[]{provcn}, null, null, null);

        while (cursor.moveToNext()) {
            Citys city = new Citys();
            city.setCityname(cursor.getString(0));
            city.setStatus(cursor.getInt(1));
            cityList.add(city);


        }
        cursor.close();
        db.close();
        return cityList;
    }

    /**
     * Returns the city_num of the first matching row, or null when no name matches.
     */
    public String getCityCodeByName(String name) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("china_city_code", new String[]{"city_num"}, "name = ? ", new String[]{name}, null, null, null);
        String code = null;
        if (cursor.moveToNext()) {
            code = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return code;
    }

    /**
     * True when any weather row has exactly this namecn.
     */
    public boolean findByName(String name) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select * from weather where namecn = ?", new String[]{name});
        boolean flag = false;
        if (cursor.moveToNext()) {
            flag = true;
        }
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Returns every weather row with exactly this namecn, so duplicate names give several entries
     * and no match gives an empty list.
     */
    public ArrayList<Citys> findName(String name) {
        ArrayList<Citys> cityList = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("weather", new String[]{"namecn", "status"}, "namecn = ?", new String[]{name}, null, null, null);

        while (cursor.moveToNext()) {
            Citys city = new Citys();
            city.setCityname(cursor.getString(0));
            city.setStatus(cursor.getInt(1));
            cityList.add(city);
        }
        cursor.close();
        db.close();
        return cityList;
    }

    /**
     * Opens read-write, unlike the other methods. It sets status on every weather row whose namecn
     * matches and does nothing when none match. The status is bound as a string.
     */
    public void updatestatus(int status, String city) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        String sql = "update weather set status = ? where namecn=?";
        Object[] bindArgs = {String.valueOf(status), city};
        db.execSQL(sql, bindArgs);
        db.close();
    }

}
