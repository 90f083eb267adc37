/*
 * Backs an auto-complete list of trains from a database cursor, showing each match as its number
 * and name. Filtering runs on a background thread, either through a set FilterQueryProvider or
 * through TrainsHelper.getTrainsList with the typed text.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.telvevik.Database.TrainsHelper;
import in.telvevik.R;

public class TrainListAdapter extends CursorAdapter
        implements AdapterView.OnItemClickListener {


    private TrainsHelper mDbHelper;

    public TrainListAdapter(Context context, TrainsHelper dbHelper) {
        // Starts with no cursor, so rows appear only after a filtered cursor is swapped in.
        super(context, null);
        mDbHelper = dbHelper;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Spaces are removed from the number for display, so " 12 345" shows as "12345".
        // convertToString keeps the raw columns.
        String trno = cursor.getString(0).trim().replace(" ","");
        String trName = cursor.getString(1);

        String data = trno + " - " + trName;

        TextView textView = view.findViewById(R.id.item_textview);
        textView.setText(data);
    }

    @Override
    public String convertToString(Cursor cursor) {
        return cursor.getString(0) + " - " + cursor.getString(1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.autocompleteview, parent, false);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A FilterQueryProvider, when one is set, takes precedence over the helper query.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }

        // A null constraint is sent as the literal "@@@@".
        return mDbHelper.getTrainsList(
                (constraint != null ? constraint.toString() : "@@@@"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
