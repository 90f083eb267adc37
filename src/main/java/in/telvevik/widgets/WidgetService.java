/*
 * Supplies a widget list's rows from the saved PNRs. The service gives each caller a factory; the
 * factory opens the PnrHelper in onCreate, loads the whole list in onDataSetChanged and builds
 * each row from the stored JSON reply. The code relies on that call order, since pnrHelper is null
 * and pnrs empty until then.
 */
package in.telvevik.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import in.telvevik.Database.PnrHelper;
import in.telvevik.POJOS.Pnr;
import in.telvevik.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the PNR list widget: one per saved PNR, newest journey first. A row's fill-in intent
 * carries its PNR under "pnr".
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PnrRowsFactory(getApplicationContext());
    }

    static class PnrRowsFactory implements RemoteViewsFactory {

        private final Context context;
        private PnrHelper pnrHelper;
        private ArrayList<Pnr> pnrs = new ArrayList<>();

        PnrRowsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            pnrHelper = new PnrHelper(context).open();
        }

        @Override
        public void onDataSetChanged() {
            // Replaces the list as a whole, so getCount and getViewAt read the same snapshot until
            // the next change.
            pnrs = pnrHelper.getPnrList();
        }

        @Override
        public void onDestroy() {
            pnrs.clear();
        }

        @Override
        public int getCount() {
            return pnrs.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // The position runs from 0 to getCount() - 1 of the snapshot loaded in
            // onDataSetChanged.
            Pnr pnr = pnrs.get(position);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            row.setTextViewText(R.id.widget_item_pnr, "PNR " + pnr.getPnr());
            // A saved reply that is not JSON leaves only the PNR number in the row.
            try {
                JSONObject response = new JSONObject(pnr.getResponse());
                row.setTextViewText(R.id.widget_item_train, response.optString("trainno") + " " + response.optString("trainname"));
                row.setTextViewText(R.id.widget_item_route, response.optString("fromcode") + " - " + response.optString("tocode")
                        + "  " + response.optString("dateofjourney"));
                JSONArray status = response.optJSONArray("status");
                // Only the first passenger's status is shown; a missing or empty array leaves the
                // status view unset.
                if (status != null && status.length() > 0) {
                    row.setTextViewText(R.id.widget_item_status, status.getJSONObject(0).optString("cstatus"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent fillIn = new Intent();
            fillIn.putExtra("pnr", pnr.getPnr());
            // The host merges this intent into the list's pending intent template, so a tap
            // carries this row's PNR.
            row.setOnClickFillInIntent(R.id.widget_item, fillIn);
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which move when the list changes, so hasStableIds returns false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
