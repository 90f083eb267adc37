/*
 * Caches one list of news items for a date in the News table, stored as Base64 text of its
 * Java-serialized form. open must be called first, since getNews and insertNews both use the
 * database handle it sets; insertNews writes the list and getNews reads it back for the same date.
 */
package in.telvevik.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import in.telvevik.POJOS.NewsFOrum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class NewsHelper {


    private static String TABLE_NAME = "News";

    private SQLiteDatabase mDb;

    private DataBaseHelper mDbHelper;

    public NewsHelper(Context context) {
        mDbHelper = new DataBaseHelper(context);
    }




    public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream byteStream = new ByteArrayInputStream(data); ObjectInputStream objectStream = new ObjectInputStream(byteStream)) {
            return objectStream.readObject();
        }
    }

    /**
     * Returns the stored list for date, or null when no row matches, because reading the first row
     * of an empty cursor throws CursorIndexOutOfBoundsException, which is caught below; decoding
     * or deserializing failures also give null.
     */
    public ArrayList<NewsFOrum> getNews(String date) {
        ArrayList<NewsFOrum> news = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE date = ?";
        try {
            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(date)});
            if (cursor != null) {
                cursor.moveToFirst();
                // The news list is stored as a Base64-encoded serialized object
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("serialized_object"));
                // Reverses insertNews: the Base64 text is decoded to the serialized bytes and read
                // back as an object, and the unchecked cast assumes that object is a list of
                // NewsFOrum.
                news = (ArrayList<NewsFOrum>) deserialize( Base64.decode(blob, Base64.DEFAULT));
            }
            return news;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException | IOException | CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void insertNews(String date, ArrayList<NewsFOrum> news) {

        try {
            // Empties the whole table before inserting, so it holds at most one row, and a lookup
            // for any earlier date then finds nothing.
            mDb.execSQL("DELETE from " + TABLE_NAME);
            mDb.execSQL(" INSERT OR IGNORE INTO " + TABLE_NAME + "( date,serialized_object) VALUES (?,?)", new Object[]{String.valueOf(date), Base64.encodeToString(serialize(news), Base64.DEFAULT)});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public NewsHelper open() {
        try {
            mDb = mDbHelper.getWritableDatabase();
            return this;

        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>" + mSQLException.toString());
            throw mSQLException;
        }
    }
    /**
     * Uses Java serialization, so the object and everything it references must implement
     * Serializable, otherwise writeObject throws an IOException that insertNews catches.
     */
    public byte[] serialize(Object obj) throws IOException {
        try (ByteArrayOutputStream b = new ByteArrayOutputStream(); ObjectOutputStream o = new ObjectOutputStream(b)) {
            o.writeObject(obj);
            return b.toByteArray();
        }
    }



}
