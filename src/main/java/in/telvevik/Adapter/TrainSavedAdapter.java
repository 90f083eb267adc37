/*
 * Lists the user's saved trains, one row per TrainSchWrap, and forwards row taps and delete-icon
 * taps to a SavedTrainListener by adapter position. The holder reads the listener from a static
 * field, so the listener given to the most recently constructed adapter receives clicks from every
 * holder.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.R;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;

import java.util.ArrayList;
import java.util.List;

public class TrainSavedAdapter extends RecyclerView.Adapter<TrainSavedAdapter.ViewHolder>{
    private ArrayList<TrainVoMapper.TrainSchWrap> trainSchWraps;
    private static SavedTrainListener mListener;
    Context context;
    static StationsHelper stationsHelper;

    List<Enquiry> itemsPendingRemoval;

    public interface SavedTrainListener {
        void onTrainScheduleClick(View view, int position);
        void ondelete(int position);

    }
    public TrainSavedAdapter(Context context, ArrayList<TrainVoMapper.TrainSchWrap> trips,
                 SavedTrainListener listener) {
        this.trainSchWraps = trips;
        this.context = context;
        this.mListener = listener;
        // Opened once here and stored in a static field shared by all instances, so each new
        // adapter replaces it.
        stationsHelper =new StationsHelper(context);
        stationsHelper.open();
        itemsPendingRemoval = new ArrayList<>();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_train_items,parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TrainVoMapper.TrainSchWrap tripWrap = trainSchWraps.get(position);
        holder.setData(context, tripWrap);
    }

    @Override
    public int getItemCount() {
        return trainSchWraps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textTrainName;
        private ImageView img_delete_saved;

        public ViewHolder(View itemView) {
            super(itemView);
            textTrainName = (TextView)itemView.findViewById(R.id.text_train_name);
            img_delete_saved = (ImageView)itemView.findViewById(R.id.img_delete_saved);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time, so it follows later inserts and removals. It
            // is RecyclerView.NO_POSITION (-1) when the holder no longer has a position.
            mListener.onTrainScheduleClick(view,getAdapterPosition());
        }

        public void setData(Context context, TrainVoMapper.TrainSchWrap trainSchWrap) {
            Train train = trainSchWrap.getTrainInfo();

            // A namePretty equal to the literal text 'null' falls back to trainName, e.g.
            // 'Express' with trainNo '12345' gives 'Express -12345'. namePretty must not be null
            // itself, because equals is called on it.
            textTrainName.setText(((train.namePretty.equals("null")?train.trainName:train.namePretty)+" -"+train.trainNo));

            // A new listener replaces the old one on each bind. Like the row tap, it takes its
            // position from getAdapterPosition at tap time.
            img_delete_saved.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.ondelete(getAdapterPosition());
                        }
                    }
            );

        }
    }
}
