/*
 * Keeps saved PNR status lookups in the pnr table, each row holding the PNR number, its latest
 * response text and a journey date stored as yyyy-MM-dd. open must run before the other methods,
 * as it sets the database handle they use; updatePnr writes rows, getPnrList reads them newest
 * journey first and remove deletes by number.
 */
package in.telvevik.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.telvevik.POJOS.Pnr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PnrHelper {


    private static String TABLE_NAME = "pnr";
    private static String PNRNO = "pnrno";
    private static String RESPONSE = "response";

    private SQLiteDatabase mDb;

    private DataBaseHelper mDbHelper;

    public PnrHelper(Context context) {
        mDbHelper = new DataBaseHelper(context);
        // Write-ahead logging lets reads proceed while another connection is writing.
        mDbHelper.setWriteAheadLoggingEnabled(true);
    }

    public ArrayList<Pnr> getPnrList() {
        try {
            // SQLite's date() yields NULL for text it cannot read as a date, and such rows sort
            // last in descending order.
            String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY date(tDate) DESC ";
            Cursor cursor = mDb.rawQuery(query, null);
            ArrayList<Pnr> arrayList = new ArrayList<>();
            if (cursor != null) {
                cursor.moveToFirst();
                // Reads exactly getCount rows starting from the first, advancing after each one;
                // an empty cursor gives an empty list.
                for (int i = 0; i < cursor.getCount(); i++) {
                    Pnr pnr = new Pnr();
                    pnr.setPnr(cursor.getString(cursor.getColumnIndex(PNRNO)));
                    pnr.setResponse(cursor.getString(cursor.getColumnIndex(RESPONSE)));
                    pnr.setDateOfJourney(cursor.getString(cursor.getColumnIndex("tDate")));
                    cursor.moveToNext();
                    arrayList.add(pnr);
                }
                cursor.close();
            }
            return arrayList;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

    }

    public PnrHelper open() {
        try {
            mDbHelper.openDataBase();
            mDb = mDbHelper.getReadableDatabase();
            return this;

        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>" + mSQLException.toString());
            throw mSQLException;
        }
    }

    public void remove(Pnr pnr) {
        mDb.execSQL("DELETE from " + TABLE_NAME + " WHERE pnrno=?", new Object[]{String.valueOf(pnr.getPnr())});
    }

    public void updatePnr(String pnr, String tDate, String response) {
        // Runs before the date is parsed, so an already saved PNR gets the new response even when
        // tDate fails to parse; String.valueOf turns a null String argument into the text null.
        mDb.execSQL("UPDATE " + TABLE_NAME + " SET response=? WHERE pnrno=?", new Object[]{String.valueOf(response), String.valueOf(pnr)});

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // tDate arrives as text in dd MMM, yyyy form, with an English month, and is rewritten as
        // yyyy-MM-dd, the form getPnrList sorts on.
        SimpleDateFormat sdf_inp = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);

        try {
            Date date = sdf_inp.parse(tDate);
            // INSERT OR IGNORE skips this row instead of failing when it breaks a table
            // constraint. A tDate that fails to parse only prints the stack trace and adds no row.
            mDb.execSQL(" INSERT OR IGNORE INTO " + TABLE_NAME + "(pnrno,response,tDate) VALUES (?,?,?)", new Object[]{String.valueOf(pnr), String.valueOf(response), simpleDateFormat.format(date)});
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
