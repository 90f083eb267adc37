/*
 * Feeds a ListView from a list of Recent entries, inflating item_recent only when no recycled row
 * is offered and filling its two text views from the entry at that position.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.telvevik.POJOS.Recent;
import in.telvevik.R;

import java.util.ArrayList;

/**
 * List of recently viewed trains: number and name per row.
 */
public class RecentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Recent> recents;

    public RecentAdapter(Context context, ArrayList<Recent> recents) {
        this.context = context;
        this.recents = recents;
    }

    @Override
    public int getCount() {
        return recents.size();
    }

    @Override
    public Recent getItem(int position) {
        return recents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recent, parent, false);
        }
        // A recycled row keeps its old texts until both setText calls below overwrite them, so
        // every field must be set on each call.
        Recent recent = getItem(position);
        ((TextView) convertView.findViewById(R.id.recent_train)).setText(recent.getTrain());
        ((TextView) convertView.findViewById(R.id.recent_trname)).setText(recent.getTrname());
        return convertView;
    }
}
