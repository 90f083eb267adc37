/*
 * Drives a RecyclerView of cancelled trains, with a native ad row placed after every six trains.
 * getItemViewType marks each position as ad or train, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder maps an adapter position back to a list index before filling the row.
 * Clicks on a train row report that same list index to a TrainScheduleListener. Station names come
 * from a StationsHelper opened by the constructor and held in a static field that the static
 * ViewHolder reads.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.CancledTrain;
import in.telvevik.R;

import java.util.ArrayList;

public class TrainCancledRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<CancledTrain> trainVos;
    /**
     * Static so that the static ViewHolder can reach it. Each new adapter replaces it with a
     * freshly opened helper, shared by every instance.
     */
    static StationsHelper stationsHelper;
    TrainScheduleListener itemListener;
    Context mContext;

    public TrainCancledRecyclerAdapter(Context mContext, ArrayList<CancledTrain> trains, TrainScheduleListener listener) {
        this.trainVos = trains;
        this.mContext = mContext;
        this.itemListener = listener;
        stationsHelper = new StationsHelper(mContext);
        stationsHelper.open();
    }

    /**
     * Worked example: 8 trains give 8 + (8 - 2) / 6 = 9 rows, with an ad at row 7 and train 7 at
     * row 8. With 0 or 1 trains, integer division of a negative number gives 0 ads.
     */
    @Override
    public int getItemCount() {
        // The trains plus the ad rows at 7, 14, ... that have a train after them.
        return trainVos.size() + (trainVos.size() - 2) / 6;
    }

    /**
     * Type 0 is an ad and type 1 is a train. These numbers must match the cases in
     * onCreateViewHolder. Ads land at positions 7, 14, 21 and so on, between the trains, so the
     * train at row p is CancledTrain p - p / 7.
     */
    @Override
    public int getItemViewType(int position) {
        // every 7th row (except the first) is an ad
        return (position % 7 == 0 && position != 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The index is computed before the holder type is checked, so ad rows also fetch a train.
        // For example, row 7 reads train 6, which must exist.
        CancledTrain train = trainVos.get(position - position / 7);
        if (holder instanceof AdViewNativeHolder)
            ((AdViewNativeHolder) holder).setAdView();
        else {
            ((ViewHolder) holder).setData(train);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vItem = null;
        switch (viewType) {
            case 0:
                vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativeadview, parent, false);
                // Ad holders get the adapter's context rather than the parent's.
                return new AdViewNativeHolder(mContext, vItem);
            case 1:
                vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancled_train_item, parent, false);
                return new ViewHolder(vItem, itemListener);
            default:
                // Any view type other than 0 or 1 throws here.
                throw new NullPointerException("View Type " + viewType + " doesn't match with any existing order detail type");


        }
    }


    /**
     * Receives the list index of the clicked train: its adapter position less the ad rows above
     * it.
     */
    public interface TrainScheduleListener {

        void onTrainScheduleClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TrainScheduleListener itemListener;
        TextView txt_tr_item_trtype;
        private TextView textTrainName;
        private TextView txt_from;
        private TextView txt_to;

        public ViewHolder(View v, TrainScheduleListener listener) {
            super(v);

            textTrainName = v.findViewById(R.id.txt_tr_item_trno);
            txt_from = v.findViewById(R.id.txt_tr_item_from);
            txt_to = v.findViewById(R.id.txt_tr_item_to);
            txt_tr_item_trtype = v.findViewById(R.id.txt_tr_item_trtype);
            this.itemListener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int row = getAdapterPosition();
            // Uses the same row - row / 7 mapping as onBindViewHolder; for example, row 9 reports
            // train 8.
            itemListener.onTrainScheduleClick(row - row / 7);
        }

        public void setData(CancledTrain trInfo) {
            // namePretty must be non-null. When it is not the text "null", it must contain the
            // -HINDINAME- separator with text after it. For example, "A-HINDINAME-B" with number
            // 12345 shows "12345 - A (B)".
            if (!(trInfo.namePretty.equals("null"))) {
                String[] name = trInfo.namePretty.split("-HINDINAME-");
                textTrainName.setText(String.format("%s - %s (%s)", trInfo.trainNo, name[0], name[1]));
            } else
                textTrainName.setText(String.format("%s - %s", trInfo.trainNo, trInfo.trainName));
            if ("null" != trInfo.fromStn) {
                // Codes are turned into station names by the shared helper opened in the
                // constructor.
                txt_from.setText(stationsHelper.getStation(trInfo.fromCode));
                txt_to.setText(stationsHelper.getStation(trInfo.toCode));
            } else {
                txt_from.setText(stationsHelper.getStation(trInfo.fromStn));
                txt_to.setText(stationsHelper.getStation(trInfo.toStn));
            }
            txt_tr_item_trtype.setText(trInfo.tType);
        }
    }

}
