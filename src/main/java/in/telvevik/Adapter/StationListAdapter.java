/*
 * Feeds station suggestions from a database cursor to a filtered list, showing column 1 of each
 * row and returning column 2 as the text for a chosen row.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import in.telvevik.Database.StationsHelper;
import in.telvevik.R;

public class StationListAdapter extends  CursorAdapter implements AdapterView.OnItemClickListener {

    private StationsHelper mDbHelper;

    public StationListAdapter(Context context, StationsHelper dbHelper_StnList) {
        // Starts with no cursor; rows appear only once filtering swaps in the cursor from
        // runQueryOnBackgroundThread.
        super(context, null);
        this.mDbHelper = dbHelper_StnList;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String strName = cursor.getString(1);
        TextView txtINStn = (TextView) view.findViewById(R.id.title_txt);
        txtINStn.setText(strName);
    }

    @Override
    public String convertToString(Cursor cursor) {
        // CursorAdapter's filter uses this value as the completion text, so a selection yields
        // column 2, not the displayed column 1.
        return cursor.getString(2);
    }

    @Override
    public  View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.station_list_item, parent, false);
    }
    @Override
    public  Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A FilterQueryProvider set on the adapter takes precedence over the helper's query.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        // A null constraint is sent to the helper as the fixed string "@@@@" rather than as null.
        return mDbHelper.getStationsList(constraint != null ? constraint.toString() : "@@@@");

    }
}
