package in.telvevik.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import in.telvevik.R;

import java.util.ArrayList;

/**
 * List of stations as "Name - CODE". It shows the caller's own list, so changes the caller makes
 * to it appear after notifyDataSetChanged.
 */
public class RecentStationsAdapter extends ArrayAdapter<String> {

    public RecentStationsAdapter(Context context, ArrayList<String> stations) {
        super(context, R.layout.item_recent_station, stations);
    }
}
