/*
 * Shows a train's full timetable as a vertical timeline, one TrainSchedule per row with station,
 * arrival and departure times, and distance. getItemViewType encodes whether a row is the first, a
 * middle or the last one. onCreateViewHolder passes that type to the holder, which draws the
 * timeline line from it once.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;

import in.telvevik.POJOS.TrainSchedule;
import in.telvevik.R;

import java.util.ArrayList;

public class TrainScheduleAdapter2 extends RecyclerView.Adapter<TrainScheduleAdapter2.ViewHolder> {

    ArrayList<TrainSchedule> scheduleArrayList;
    Context context;

    public TrainScheduleAdapter2(Context context, ArrayList<TrainSchedule> scheduleList) {
        this.scheduleArrayList = scheduleList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return scheduleArrayList.size();
    }

    // the view type tells the timeline whether the row is the first, middle or last one
    @Override
    public int getItemViewType(int position) {
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.setData(scheduleArrayList.get(i));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // This layout must contain col_arr, col_station, col_dist
        // and time_marker. Otherwise the lookups below return null.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_train_schedule, viewGroup, false);
        return new ViewHolder(view, viewType);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView arr, station, dist;
        TimelineView mTimelineView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            arr = (TextView) itemView.findViewById(R.id.col_arr);
            station = (TextView) itemView.findViewById(R.id.col_station);
            dist = (TextView) itemView.findViewById(R.id.col_dist);
            mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);
            // This runs in the constructor and not in setData because RecyclerView only reuses a
            // holder for rows of the same view type. The line shape chosen here therefore stays
            // right for every row the holder is later bound to.
            mTimelineView.initLine(viewType);
        }

        public void setData(TrainSchedule schedule) {
            // e.g. station 'Central' with code 'CTL' gives 'Central - CTL'.
            station.setText(schedule.getStname() + " - " + schedule.getStcode());
            arr.setText(schedule.getArrival() + " | " + schedule.getDeparture());
            // The distance is appended as it is, e.g. 12 gives '12 Kms.'.
            dist.setText(schedule.getDistance() + " Kms.");
        }
    }
}
