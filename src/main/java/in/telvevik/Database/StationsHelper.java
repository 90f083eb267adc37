/*
 * Looks up stations in the stations table by exact code or by a typed prefix of name or code. open
 * sets the database handle and must run before any query. The two lookups by code fall back to
 * returning the code itself when no row matches.
 */
package in.telvevik.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class StationsHelper {


    private static String TABLE_NAME = "stations";

    private SQLiteDatabase mDb;

    private DataBaseHelper mDbHelper;

    public StationsHelper(Context context) {
        mDbHelper = new DataBaseHelper(context);
        mDbHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * Returns the name_with_code column for an exact code match; a code with no row comes back
     * unchanged, and null comes back as null.
     */
    public String getStation(String code) {
        if (code != null)
            try {
                String query = "SELECT * FROM " + TABLE_NAME + " WHERE code = ?";
                Cursor cursor = mDb.rawQuery(query, new String[]{code});
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("name_with_code"));
                }

            } catch (SQLException | CursorIndexOutOfBoundsException e) {
                throw e;
            }
        return code;
    }
    /**
     * Performs the same lookup as getStation but returns the name column.
     */
    public String getStationname(String code) {
        if (code != null)
            try {
                String query = "SELECT * FROM " + TABLE_NAME + " WHERE code = ?";
                Cursor cursor = mDb.rawQuery(query, new String[]{code});
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("name"));
                }

            } catch (SQLException | CursorIndexOutOfBoundsException e) {
                throw e;
            }
        return code;
    }

    public Collection<? extends String> getStations() {
        try {
            String query = "SELECT * FROM " + TABLE_NAME;
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            ArrayList<String> strings = new ArrayList<>();
            for(int i =0;i<cursor.getCount();i++){
                // Column index 2 is the third column of the stations table in its declared order,
                // and it is read from every row.
                strings.add(cursor.getString(2));
                cursor.moveToNext();
            }
            cursor.close();
            return strings;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }
    /**
     * Matches rows whose name or code starts with stationPrefix; SQLite LIKE ignores ASCII letter
     * case by default, and % or _ in the prefix act as wildcards. An empty prefix becomes % and
     * matches every row with a non-null name or code, while a null prefix becomes the text null%.
     */
    public Cursor getStationsList(String stationPrefix) {
        try {
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE name LIKE ? OR code LIKE ?";
            Cursor cursor = mDb.rawQuery(query, new String[]{stationPrefix + "%", stationPrefix + "%"});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // The cursor is left open and positioned on its first row; the caller owns it and must
            // close it.
            return cursor;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }
    /**
     * Uses the same prefix match as getStationsList, but copies the third column of each row into
     * a list and closes the cursor itself.
     */
    public ArrayList<String> getStationsListS(String stationPrefix) {
        try {
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE name LIKE ? OR code LIKE ?";
            Cursor cursor = mDb.rawQuery(query, new String[]{stationPrefix + "%", stationPrefix + "%"});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            ArrayList<String> strings = new ArrayList<>();
            for(int i =0;i<cursor.getCount();i++){
                strings.add(cursor.getString(2));
                cursor.moveToNext();
            }
            cursor.close();
            return strings;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public StationsHelper open() {
        try {
            mDbHelper.openDataBase();
            mDb = mDbHelper.getWritableDatabase();
            return this;

        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>" + mSQLException.toString());
            throw mSQLException;
        }
    }
}
