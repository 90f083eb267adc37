/*
 * Lists Train records as cards, using the same null-means-ad scheme as the home grid: a null entry
 * becomes an ad row and any other entry becomes a train row. The constructor creates and opens a
 * StationsHelper and keeps it in a static field, so the static ViewHolder can turn station codes
 * into names while binding. A tap on a row reports its adapter position through a static
 * OnTrainScheduleListener.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.Train;
import in.telvevik.R;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;

public class LvTrainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Train> trainVos;
    Context mContext;
    /**
     * Static and shared by all instances, and each new adapter replaces it with a freshly opened
     * helper. setData reads it, so it has to be open before the first row is bound.
     */
    static StationsHelper stationsHelper;
    /**
     * Static so the static ViewHolder can reach it, and the most recently constructed adapter's
     * listener wins.
     */
    private static OnTrainScheduleListener mListener;

    public LvTrainRecyclerAdapter(Context context, ArrayList<Train> trainVos,
                                  OnTrainScheduleListener listener) {
        this.trainVos = trainVos;
        this.mContext = context;
        this.mListener = listener;
        // The helper is opened here and nothing in this class closes it. Every station lookup in
        // setData goes through it.
        stationsHelper = new StationsHelper(context);
        stationsHelper.open();
    }

    @Override
    public int getItemCount() {
        return trainVos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (trainVos.get(position) == null) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the dispatch, so this is null for ad rows, which do not use it.
        Train data = trainVos.get(position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).setAdView();
        } else {
            ((ViewHolder) holder).setData(mContext,data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adv_apps_item, parent, false);
            return new AdViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_list_item, parent, false);
            return new ViewHolder(view);
        } else {
            // Only reached for a type other than 0 or 1, which getItemViewType never produces.
            throw new NullPointerException("View Type " + viewType +
                    " doesn't match with any existing order detail type");
        }
    }

    /**
     * A static nested class, so it has no enclosing instance and reaches the helper and the
     * listener only through the static fields.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textTrainName, txt_from,txt_to,txt_tr_item_validfrom,txt_tr_item_trtime,txt_tr_item_runson;
CardView cardView;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTrainScheduleClick(getAdapterPosition());
                }
            });
            textTrainName = (TextView) itemView.findViewById (R.id.txt_tr_item_trname);
            txt_from =  itemView.findViewById(R.id.txt_from);
            txt_to = itemView.findViewById(R.id.txt_to);
            txt_tr_item_validfrom = itemView.findViewById(R.id.txt_tr_item_validfrom);
            txt_tr_item_trtime = itemView.findViewById(R.id.txt_tr_item_trtime);
            txt_tr_item_runson = itemView.findViewById(R.id.txt_tr_item_runson);
            cardView = itemView.findViewById(R.id.card_view);
        }

        public void setData(Context context, Train data) {
            // The name is dropped when it is null or the literal text "null". For example, a null
            // trainName with trainNo 12345 renders as " 12345", keeping the leading space.
            textTrainName.setText (String.format("%s %s",(data.trainName != null && !data.trainName.equals("null")) ? data.trainName : "",data.trainNo));
            textTrainName.setTextColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
            // The from and to codes are turned into display names through the shared station
            // helper.
            txt_from.setText (stationsHelper.getStation(data.fromCode));
            txt_to.setText (stationsHelper.getStation(data.toCode));
            // delayarr must be non-null. A value containing "RIGHT" is shown as it is; any other
            // value gets " late" appended, so "15 min" becomes "15 min late".
            txt_tr_item_trtime.setText ((data.delayarr.contains("RIGHT")? data.delayarr: data.delayarr+" late"));
            // For example, actArr "10:05" with departure "10:10" gives "A 10:05 - D 10:10".
            txt_tr_item_validfrom.setText (String.format("A %s - D %s",data.actArr,data.departure));
            txt_tr_item_runson.setText (data.tType);
        }

    }

    public interface OnTrainScheduleListener {
        void onTrainScheduleClick(int position);
    }
}
