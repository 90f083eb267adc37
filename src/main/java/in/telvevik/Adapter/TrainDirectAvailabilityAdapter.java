/*
 * Shows one row per date with up to two availability strings, each coloured green or red by
 * keywords found in it. The second cell is hidden whenever both strings are equal, so the row then
 * shows a single status. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.telvevik.POJOS.TrainAv;
import in.telvevik.R;

import java.util.ArrayList;

public class TrainDirectAvailabilityAdapter extends BaseAdapter {

    Boolean setCls2;
    private ArrayList<TrainAv> trainAvs;
    private final LayoutInflater layoutInflater;

    public TrainDirectAvailabilityAdapter(Context context, ArrayList<TrainAv> trainAvs, Boolean setCls2) {
        this.setCls2 = setCls2;
        this.trainAvs = trainAvs;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return trainAvs.size();
    }

    @Override
    public Object getItem(int position) {
        return trainAvs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.trainavavb, null);

            vh = new ViewHolder();

            vh.date = convertView.findViewById(R.id.tr_av_row_date);
            vh.cls1 = convertView.findViewById(R.id.cls1);
            vh.cls2 = convertView.findViewById(R.id.cls2);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        {
            vh.date.setText(trainAvs.get(position).date);
            vh.cls1.setText(trainAvs.get(position).c1s);
            vh.cls2.setText(trainAvs.get(position).c2s);
            // c1s turns red if it contains NOT, DEPARTED or WL, matched as case-sensitive
            // substrings. So "WL 12" is red and "AVAILABLE 5" is green. c1s must not be null.
            if (!(trainAvs.get(position).c1s.contains("NOT")) && !(trainAvs.get(position).c1s.contains("DEPARTED")) && !(trainAvs.get(position).c1s.contains("WL"))) {
                vh.cls1.setBackgroundResource(R.drawable.rounded_corner_green);
            } else {
                vh.cls1.setBackgroundResource(R.drawable.rounded_corner_red);
            }

            // For c2s only NOT and WL are checked, so a string containing DEPARTED alone stays
            // green.
            if (!(trainAvs.get(position).c2s.contains("NOT")) && !(trainAvs.get(position).c2s.contains("WL"))) {
                vh.cls2.setBackgroundResource(R.drawable.rounded_corner_green);
            } else {
                vh.cls2.setBackgroundResource(R.drawable.rounded_corner_red);
            }
            // Visibility is set in both branches because a recycled row may carry the previous
            // row's setting.
            if (trainAvs.get(position).c1s.equals(trainAvs.get(position).c2s)) {
                vh.cls2.setVisibility(View.GONE);
            } else vh.cls2.setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Cached cells for one row, kept in the row view's tag.
     */
    public class ViewHolder {
        private TextView date;
        private TextView cls1;
        private TextView cls2;
    }
}
