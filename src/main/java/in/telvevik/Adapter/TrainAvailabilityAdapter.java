/*
 * Fills a ListView with one row per date: the date cell, a class1 cell coloured by status1 and,
 * when setCls2 is set and status2 is present, a class2 cell coloured by status2. Each status
 * string is turned into an AvCls1 constant with valueOf, then mapped to a background: AV green,
 * WL, NOTAV, REGRET and NA red, CHARTINGDONE the chart colour, RAC orange, and any other constant
 * blue. Rows are recycled by keeping their ViewHolder in the view's tag.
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

public class TrainAvailabilityAdapter extends BaseAdapter {


    private final LayoutInflater layoutInflater;
    /**
     * Unboxed in getView, so a null value throws NullPointerException when a row is drawn.
     */
    Boolean setCls2;
    private ArrayList<TrainAv> trainAvs;

    public TrainAvailabilityAdapter(Context context, ArrayList<TrainAv> trainAvs, Boolean setCls2) {
        this.setCls2 = setCls2;
        this.trainAvs = trainAvs;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent the layout root's layout_ attributes are not applied, and the
            // ListView gives the row default layout params.
            convertView = layoutInflater.inflate(R.layout.item_train_availability, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.class1 = (TextView) convertView.findViewById(R.id.class1);
            holder.class2 = (TextView) convertView.findViewById(R.id.class2);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.date.setText(trainAvs.get(position).date);
        holder.date.setBackgroundResource(R.drawable.bg_blue_3dp);
        holder.class1.setText(trainAvs.get(position).class1);

        // valueOf needs the status string to match a constant name exactly, case included. An
        // unknown code throws IllegalArgumentException, which is caught. The row starts from the
        // default blue with class2 hidden, so an unknown code shows nothing of a recycled row:
        // its cell stays blue, and an unknown status1 leaves class2 hidden.
        holder.class1.setBackgroundResource(R.drawable.bg_blue_3dp);
        holder.class2.setBackgroundResource(R.drawable.bg_blue_3dp);
        holder.class2.setVisibility(View.GONE);
        try {
            // Enum.valueOf throws NullPointerException for a null status1, which the
            // IllegalArgumentException catch does not handle.
            holder.avCls1 = AvCls1.valueOf(trainAvs.get(position).status1);
            // Example: "RAC" gives orange, "TD" falls to the default blue, and "wl" in lower case
            // throws, so the cell stays blue.
            switch (holder.avCls1) {
                case AV:
                    holder.class1.setBackgroundResource(R.drawable.bg_green_3dp);
                    break;
                case WL:
                case NOTAV:
                case REGRET:
                case NA:
                    holder.class1.setBackgroundResource(R.drawable.bg_red_3dp);
                    break;
                case CHARTINGDONE:
                    holder.class1.setBackgroundResource(R.drawable.bg_chart_3dp);
                    break;
                case RAC:
                    holder.class1.setBackgroundResource(R.drawable.bg_orange_3dp);
                    break;
                default:
                    holder.class1.setBackgroundResource(R.drawable.bg_blue_3dp);
                    break;
            }
            // Both a true setCls2 and a non-empty status2 are needed; otherwise class2 stays
            // hidden. Example: setCls2 true with status2 "" hides it.
            if (setCls2 && (trainAvs.get(position).status2 != null && !trainAvs.get(position).status2.isEmpty())) {
                holder.class2.setText(trainAvs.get(position).class2);
                holder.class2.setVisibility(View.VISIBLE);
                // If status2 is not a constant name, class2 has already been made visible with its
                // text, and the exception skips only its colour, so it stays blue.
                holder.avCls2 = AvCls1.valueOf(trainAvs.get(position).status2);
                switch (holder.avCls2) {
                    case AV:
                        holder.class2.setBackgroundResource(R.drawable.bg_green_3dp);
                        break;
                    case WL:
                    case NOTAV:
                    case REGRET:
                        holder.class2.setBackgroundResource(R.drawable.bg_red_3dp);
                        break;
                    case CHARTINGDONE:
                        holder.class2.setBackgroundResource(R.drawable.bg_chart_3dp);
                        break;
                    case RAC:
                        holder.class2.setBackgroundResource(R.drawable.bg_orange_3dp);
                        break;
                    // Same red as the grouped cases above, listed separately.
                    case NA:
                        holder.class2.setBackgroundResource(R.drawable.bg_red_3dp);
                        break;
                    default:
                        holder.class2.setBackgroundResource(R.drawable.bg_blue_3dp);
                        break;
                }

            } else
                holder.class2.setVisibility(View.GONE);

        } catch (IllegalArgumentException m) {

        }
        return convertView;


    }


    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which tells attached views to redraw from trainAvs.
        super.notifyDataSetChanged();
    }

    /**
     * Constant names must match the status strings exactly, since valueOf looks them up by name.
     */
    public enum AvCls1 {
        WL, AV, CHARTINGDONE, RAC, NOTAV, REGRET, TD, NA, TRAINDEPARTED, TRAIN, RSWL, PQWL, TRAINCANCELLED, CLASSNOTEXIST, ISLSTNDELETED, ISLST, TQWL
    }

    /**
     * Per-row cache of the three looked-up views and the statuses parsed at the last bind.
     */
    public class ViewHolder {
        private TextView date;
        private TextView class1;
        private TextView class2;
        private AvCls1 avCls1;
        private AvCls1 avCls2;
    }

}
