/*
 * Gives train lookups over a SQLite database. The constructor only builds the DataBaseHelper;
 * open() sets mDb, so it must run before any query. getTrainsList serves search-as-you-type over
 * trainstemp. getrecentList reads the most-viewed rows of Schecule and resolves each train number
 * to a name through getTrainName, and updateRecent raises the view counter in that same table.
 * getTrainName and getrecentList swallow SQLException and return what they have, while open and
 * getTrainsList let it reach the caller.
 */
package in.telvevik.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.telvevik.POJOS.Recent;

import java.util.ArrayList;

public class TrainsHelper {

    private DataBaseHelper mDbHelper;
    /**
     * Null until open() succeeds; every query method reads it.
     */
    private SQLiteDatabase mDb;

    public TrainsHelper(Context context) {
        mDbHelper = new DataBaseHelper(context);
    }



    /**
     * Returns the name column of the first trainstemp row whose number matches trainNo under LIKE,
     * so % or _ inside trainNo act as wildcards; with no matching row the getString call fails and
     * the caught exception leaves the empty string.
     */
    public String getTrainName(String trainNo) {
        String tr_name="";
        try {
            String sql = "SELECT * FROM trainstemp WHERE number LIKE ?";
            // String.valueOf turns a null trainNo into the text null rather than failing here.
            Cursor mCur = mDb.rawQuery(sql, new String[]{String.valueOf(trainNo)});
            if (mCur != null)
                mCur.moveToFirst();
            tr_name=mCur.getString(mCur.getColumnIndex("name"));
            mCur.close();
        }catch(CursorIndexOutOfBoundsException | SQLException mSQLException){}
        return  tr_name;
    }

    public Cursor getTrainsList(String inputText)throws SQLException {
        Cursor mCur;
        // SQL binds AND before OR, so a row matches by number prefix or by containing both
        // space-separated pieces in its name; only the first two pieces are used.
        if(inputText.contains(" ")){
            String[] splitter=inputText.split(" ", -1);
            String sql = "SELECT * FROM trainstemp WHERE number LIKE ? OR name LIKE ? AND name LIKE ? LIMIT 20";
            // split with limit -1 keeps trailing empty pieces, so splitter[1] exists whenever
            // there is a space; for example "abc " gives pieces "abc" and "", and the second
            // pattern becomes %% which every non-null name matches.
            mCur = mDb.rawQuery(sql, new String[]{inputText+"%", "%"+splitter[0].trim()+"%", "%"+splitter[1].trim()+"%"});
            if (mCur == null) {
                return mCur;
            }
        }else {
            // Without a space the trimmed text is matched as a number prefix or anywhere in the
            // name, capped at 20 rows like the other branch.
            String sql = "SELECT * FROM trainstemp WHERE number LIKE ? OR name LIKE ? LIMIT 20";
            mCur = mDb.rawQuery(sql, new String[]{inputText.trim()+"%", "%"+inputText.trim()+"%"});
            if (mCur == null) {
                return mCur;
            }
        }
        // The cursor is returned open on its first row; the caller owns it and has to close it.
        mCur.moveToFirst();
        return mCur;
    }

    /**
     * Builds up to 30 Recent entries from Schecule, highest trviews first; object_name is taken as
     * the train number and a separate getTrainName query per row fills the name, which is empty
     * when trainstemp has no match.
     */
    public ArrayList<Recent> getrecentList() {
        ArrayList<Recent> mRecents=new ArrayList<>();
        Cursor cTrains;
        try{
            String sql = "SELECT * FROM Schecule order by trviews desc LIMIT 30 ";

            cTrains=mDb.rawQuery(sql,null);

            if(cTrains!=null)
            {
                cTrains.moveToFirst();
            }
            while(!cTrains.isAfterLast())
            {

                Recent rec=new Recent();
                rec.setTrain(cTrains.getString(cTrains.getColumnIndex("object_name")));

                rec.setTrname( getTrainName(rec.getTrain()));
                mRecents.add(rec);
                cTrains.moveToNext();
            }
            cTrains.close();

        }catch(SQLException mSQLException){
        }
        return mRecents;
    }


    /**
     * Opens the database through DataBaseHelper and keeps the writable handle in mDb; a failure is
     * logged and rethrown, and returning this lets callers chain new TrainsHelper(ctx).open().
     */
    public TrainsHelper open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDb = mDbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>"+ mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    public void updateRecent(String trname)
    {
        // Only the first five characters form the object_name key, so "12345 XYZ" updates row
        // 12345; input shorter than five characters throws StringIndexOutOfBoundsException, which
        // the catch below does not cover.
        String tr=trname.substring(0,5);
        try{
            String sql="UPDATE Schecule SET trviews=trviews+1 where object_name = ?";
            mDb.execSQL(sql, new Object[]{tr});
        }catch(SQLException mSQLException) {}


    }


}
