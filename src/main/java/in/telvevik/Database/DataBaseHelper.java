/*
 * Gives each table helper in this package access to the bundled stationsdb.sqlite database through
 * SQLiteAssetHelper, which copies it out of the app's assets the first time it is opened.
 */
package in.telvevik.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DataBaseHelper extends SQLiteAssetHelper {

    private static String TAG = "DataBaseHelper";
    private static String DB_PATH = "";

    private static String DB_NAME = "stationsdb.sqlite";

    private SQLiteDatabase mDataBase;

    private static int DB_VERSION = 8;

    Context context;


    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = context.getFilesDir().getPath() + context.getPackageName() + "/databases/";
        }
    }

    /**
     * Overrides the library's upgrade step with an empty body, so a change of DB_VERSION runs no
     * upgrade statements from this class.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public boolean openDataBase() {
        return (mDataBase != null);
    }

    /**
     * Closes mDataBase first when it is set, then lets the library close its own database.
     */
    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }
}
