/*
 * Shows a train's live running status as a list of station rows, with null list entries shown as
 * ad cards. getItemViewType picks the row type from whether the entry is null, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder either calls the ad holder's setAdView or
 * passes the Stations entry to ViewHolder.setData. setData fills the text fields and calls
 * getStatusText, which also sets the row's timeline marker. The context sits in a static field
 * because the static nested ViewHolder reads it for colors and markers, so constructing a new
 * adapter replaces the context that every existing holder uses.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;

import in.telvevik.POJOS.Stations;
import in.telvevik.R;
import in.telvevik.Utils.SimpleSpanBuilder;
import in.telvevik.Utils.Utils;

import java.text.NumberFormat;
import java.util.List;

import android.support.v4.content.ContextCompat;
import unnamed.MarkerDrawables;

public class TrainRunningAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types: a null entry in the list marks an ad slot
    private static final int ITEM_ADS = 4;
    private static final int ITEM = 5;

    /**
     * Held by reference, so the caller's later changes to the list show up once the adapter is
     * notified.
     */
    List<Stations> scheduleArrayList;
    static Context context;
    static int currStnCode;

    public TrainRunningAdapter2(Context context,int currStnCode,List<Stations> scheduleList) {
        this.scheduleArrayList = scheduleList;
        this.context = context;
        this.currStnCode = currStnCode;
    }

    @Override
    public int getItemCount() {
        // Null ad slots are counted too, so adapter positions map one to one onto list indexes.
        return scheduleArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,int i) {
        if (viewHolder instanceof AdViewHolder) {
            ((AdViewHolder) viewHolder).setAdView();
        } else {
            // Only reached for non-null entries, because null positions get the ad view type and
            // so an AdViewHolder.
            final Stations stations = scheduleArrayList.get(i);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.setData(stations);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {

        if (viewType == ITEM_ADS) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_adcard_footer, viewGroup, false);
            return new AdViewHolder(v);
        } else if (viewType == ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.train_running_items, viewGroup, false);
            return new ViewHolder(view);
        } else {
            // Any view type other than the two above throws, so getItemViewType must only return
            // ITEM_ADS or ITEM.
            throw new NullPointerException("View Type " + viewType + " doesn't match with any existing order detail type");
        }

    }

    @Override
    public int getItemViewType(int position) {
        return scheduleArrayList.get(position) == null ? ITEM_ADS : ITEM;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView arr,station,col_status,dist,col_delay;
        TimelineView mTimelineView;

        public ViewHolder(View itemView) {
            super(itemView);
            arr = (TextView) itemView.findViewById(R.id.col_arr);
            station = (TextView) itemView.findViewById(R.id.col_station);
            // The ids cross over: col_status holds the col_delay view and col_delay holds the
            // col_time view, so setData writes the status into col_delay and the actual times into
            // col_time.
            col_status = (TextView) itemView.findViewById(R.id.col_delay);
            col_delay = (TextView) itemView.findViewById(R.id.col_time);
            dist = (TextView) itemView.findViewById(R.id.col_dist);
            mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);

        }


        /**
         * This also sets the timeline marker as a side effect, a plain dot for neither status. It
         * returns null when the status contains neither "Departed" nor "Arrived", and
         * setText(null) then shows an empty field.
         * "Departed" is checked first, so a status containing both words counts as departed.
         */
        private SpannableStringBuilder getStatusText(Stations stations) {
            SimpleSpanBuilder ssb = new SimpleSpanBuilder();

            if (stations.getStatus().contains("Departed")) {
                // Both status branches read getDelayArr. A negative delay shows its absolute value
                // with 'm before', e.g. -5 passes 5 to Utils.timeInHour. A positive delay shows 'm
                // late' in red_500, and zero shows 'no delay'.
                mTimelineView.setMarker(MarkerDrawables.getMarker(context,R.drawable.mdrawable_departed, R.color.colorAccent));
                ssb.append("departed", new ForegroundColorSpan(Color.rgb(65, 150, 103)));
                int  delay = stations.getDelayArr();
                if(delay<0){
                    ssb.append("\n" + Utils.timeInHour(Math.abs(delay)) + "m before", new ForegroundColorSpan(Color.rgb(65, 150, 103)));

                }else if(delay>0){
                    ssb.append("\n" + Utils.timeInHour(delay) + "m late", new ForegroundColorSpan(ContextCompat.getColor(context,R.color.red_500)));
                }else{
                    ssb.append("\nno delay", new ForegroundColorSpan(Color.rgb(65, 150, 103)));
                }
                return ssb.build();
            } else if (stations.getStatus().contains("Arrived")) {
                mTimelineView.setMarker(MarkerDrawables.getMarker(context,R.drawable.mdrawable_arrived, R.color.colorAccent));
                // Same delay handling as the departed branch; only the word, the marker drawable
                // and the first span's color differ.
                ssb.append("arrived", new ForegroundColorSpan(Color.rgb(41, 96, 67)));
                int  delay = stations.getDelayArr();
                if(delay<0){
                    ssb.append("\n" + Utils.timeInHour(Math.abs(delay)) + "m before", new ForegroundColorSpan(Color.rgb(65, 150, 103)));

                }else if(delay>0){
                    ssb.append("\n" + Utils.timeInHour(delay) + "m late", new ForegroundColorSpan(ContextCompat.getColor(context,R.color.red_500)));
                }else{
                    ssb.append("\nno delay", new ForegroundColorSpan(Color.rgb(65, 150, 103)));
                }
                return ssb.build();
            } else {
                // The marker must be reset here as well, or a recycled holder would keep the
                // previous row's departed or arrived marker.
                mTimelineView.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_timeline_dot));
                return null;
            }

        }


        public void setData(Stations stations) {
            station.setText(stations.getStationName());
            // Runs on every bind, so the status view and marker are rewritten each time, and the
            // status is left empty for rows with neither status.
            col_status.setText(getStatusText(stations));
            // Actual arrival and departure, joined by a single space.
            col_delay.setText(String.format("%s %s",stations.getActarr(),stations.getActdept()));
            // Scheduled times with A and D prefixes, e.g. arrival 10:05 and departure 10:10 give
            // 'A10:05 D10:10'.
            arr.setText(String.format("A%s D%s",stations.getScharr(),stations.getSchdept()));
            // NumberFormat.getInstance follows the device's default locale, so in an English
            // locale a distance of 1234 becomes '1,234 kms'.
            dist.setText(String.format("%s kms", NumberFormat.getInstance().format(stations.getDistance())));
        }
    }


}
