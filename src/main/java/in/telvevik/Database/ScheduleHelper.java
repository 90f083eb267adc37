/*
 * Caches train schedules in the Schecule table, keyed by train code in object_name, with each
 * TrainSchWrap stored as Base64 text of its Java-serialized form. open must run first to set the
 * database handle; insertSchedule and delete write rows, getSchedule reads one train and
 * getAllSchedule decodes every row.
 */
package in.telvevik.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import in.telvevik.WebUtil.Mapper.TrainVoMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ScheduleHelper {
    private static String TABLE_NAME = "Schecule";
    private SQLiteDatabase mDb;
    private DataBaseHelper mDbHelper;

    public ScheduleHelper(Context context) {
        mDbHelper = new DataBaseHelper(context);
    }

    public void delete(String train_code) {
        mDb.execSQL("DELETE from " + TABLE_NAME + " WHERE object_name=?", new Object[]{String.valueOf(train_code)});
    }

    public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream byteStream = new ByteArrayInputStream(data); ObjectInputStream objectStream = new ObjectInputStream(byteStream)) {
            return objectStream.readObject();
        }
    }

    /**
     * Walks the rows until the cursor passes the last one; an empty table gives an empty list,
     * since isAfterLast is true on an empty cursor. A failure on any row returns null and drops
     * the entries already decoded.
     */
    public ArrayList<TrainVoMapper.TrainSchWrap> getAllSchedule() {


        ArrayList<TrainVoMapper.TrainSchWrap> trainVoWraps = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_NAME;
        try {
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("serialized_object"));
                    trainVoWraps.add((TrainVoMapper.TrainSchWrap) deserialize( Base64.decode(blob, Base64.DEFAULT)));
                    cursor.moveToNext();
                }
            }
            return trainVoWraps;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException | IOException | CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no row matches, because reading the first row of an empty cursor throws an
     * exception that is caught below; decoding failures also give null. When several rows match,
     * only the first is read.
     */
    public TrainVoMapper.TrainSchWrap getSchedule(String train_code) {
        TrainVoMapper.TrainSchWrap trainVoWraps = null;
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE object_name = ?";
        try {
            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(train_code)});
            if (cursor != null) {
                cursor.moveToFirst();
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("serialized_object"));
                trainVoWraps = (TrainVoMapper.TrainSchWrap) deserialize( Base64.decode(blob, Base64.DEFAULT));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException | IOException | CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return trainVoWraps;
    }

    public void insertSchedule(String train_code, TrainVoMapper.TrainSchWrap trainSchWrap) {

        try {
            // Whether a second insert for the same train code is skipped depends on the table's
            // constraints; delete removes rows by the same object_name key.
            mDb.execSQL(" INSERT OR IGNORE INTO " + TABLE_NAME + "( object_name,serialized_object) VALUES (?,?)", new Object[]{String.valueOf(train_code), Base64.encodeToString(serialize(trainSchWrap), Base64.DEFAULT)});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ScheduleHelper open() {
        try {
            mDbHelper.openDataBase();
            // Closes any database this helper already holds before reopening it for writing, so a
            // handle from an earlier open on the same helper is no longer usable afterwards.
            mDbHelper.close();
            mDb = mDbHelper.getWritableDatabase();
            return this;

        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>" + mSQLException.toString());
            throw mSQLException;
        }
    }

    /**
     * Uses Java serialization, so the schedule and everything it references must be Serializable,
     * otherwise writeObject throws an IOException that insertSchedule catches.
     */
    public byte[] serialize(Object obj) throws IOException {
        try (ByteArrayOutputStream b = new ByteArrayOutputStream(); ObjectOutputStream o = new ObjectOutputStream(b)) {
            o.writeObject(obj);
            return b.toByteArray();
        }
    }
}
