/*
 * Records routes a user has searched as rows matched by from and to station codes, each with a
 * view count trview, and reads back the most viewed ones. open sets the database handle that every
 * query and insertEvent use, so it must come first. insertEvent raises the count of a stored route
 * or adds a new one at 1; getRecentEnquiryList returns whole enquiries and getStations returns the
 * distinct stations they mention.
 */
package in.telvevik.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.telvevik.POJOS.Enquiry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentEnquiryHelper {

    private static String TABLE_NAME = "recent_enquiry";
    private static String FROM = "fcode";
    private static String TO = "tcode";
    private static String DATE = "date";
    private static String QUOTA = "quota";
    private static String FNAME = "fname";
    private static String TNAME = "tname";

    private SQLiteDatabase mDb;

    private DataBaseHelper mDbHelper;

    public RecentEnquiryHelper(Context context) {
        mDbHelper = new DataBaseHelper(context);

    }

    /**
     * Passes the strings through a HashSet and refills list with what remains, so list is changed
     * in place and takes the set's iteration order. For example, [A, B, A] leaves A and B in an
     * unspecified order.
     */
    public static Set<String> removeDuplicates(List<String> list) {
        Set<String> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return set;
    }

    public ArrayList<Object> getRecentEnquiryList() {
        try {
            // Returns up to ten routes, most viewed first; rows with equal counts come back in no
            // set order.
            String query = "SELECT * FROM " + TABLE_NAME + " order by trview desc LIMIT 10";
            Cursor cursor = mDb.rawQuery(query, null);
            ArrayList<Object> arraylist = new ArrayList<>();
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Enquiry enquiry = new Enquiry();
                    enquiry.setFcode(cursor.getString(cursor.getColumnIndex(FROM)));
                    enquiry.setTcode(cursor.getString(cursor.getColumnIndex(TO)));
                    enquiry.setFrom_stn_name(cursor.getString(cursor.getColumnIndex(FNAME)));
                    enquiry.setTo_stn_name(cursor.getString(cursor.getColumnIndex(TNAME)));
                    enquiry.setDate_(cursor.getString(cursor.getColumnIndex(DATE)));
                    enquiry.setQuota(cursor.getString(cursor.getColumnIndex(QUOTA)));
                    cursor.moveToNext();
                    arraylist.add(enquiry);
                }
                cursor.close();
            }
            return arraylist;
        } catch (Exception mSQLException) {
            throw mSQLException;
        }

    }


    public ArrayList<String> getStations() {
        try {
            // Five routes give up to ten station labels, each formatted as name - code.
            String query = "SELECT * FROM " + TABLE_NAME + " order by trview desc LIMIT 5";
            Cursor cursor = mDb.rawQuery(query, null);
            ArrayList<String> arraylist = new ArrayList<>();
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    arraylist.add(cursor.getString(cursor.getColumnIndex(FNAME)) + " - " +cursor.getString(cursor.getColumnIndex(FROM)));
                    arraylist.add(cursor.getString(cursor.getColumnIndex(TNAME)) + " - " +cursor.getString(cursor.getColumnIndex(TO)));
                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Duplicates arise when routes share a station, such as one route's destination being
            // another's origin; the result follows HashSet order, so the query's view-count
            // ordering is lost.
            return new ArrayList<>(removeDuplicates(arraylist));
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

    }

    public void insertEvent(Enquiry recent) {
        try {
            // Bump the view count of an existing route, then insert it if it is new
            mDb.execSQL("UPDATE " + TABLE_NAME + " SET trview = trview+1 , date=?, quota=? WHERE fcode=? AND tcode =?", new Object[]{String.valueOf(recent.getDate_()), String.valueOf(recent.getQuota()), String.valueOf(recent.getFcode()), String.valueOf(recent.getTcode())});
            // A new route starts at trview 1; whether this insert is skipped for a route that is
            // already stored depends on the table's constraints. A failure in either statement is
            // swallowed by the catch below, and the update may already have applied.
            mDb.execSQL(" INSERT OR IGNORE INTO " + TABLE_NAME + "(fcode,tcode,date,quota,fname,tname,trview) VALUES (?,?,?,?,?,?,1)", new Object[]{String.valueOf(recent.getFcode()), String.valueOf(recent.getTcode()), String.valueOf(recent.getDate_()), String.valueOf(recent.getQuota()), String.valueOf(recent.getFrom_stn_name()), String.valueOf(recent.getTo_stn_name())});
        } catch (SQLException ignored) {

        }
    }

    public RecentEnquiryHelper open() {
        try {
            mDb = mDbHelper.getWritableDatabase();
            return this;

        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>" + mSQLException.toString());
            throw mSQLException;
        }

    }
}
