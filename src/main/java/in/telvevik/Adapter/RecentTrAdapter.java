/*
 * Shows a mixed list of recent searches in a RecyclerView, picking each row's layout from the
 * runtime class of its item: Enquiry rows show a station pair, Pnr and Train rows show one line,
 * and anything else becomes a plain title row. getItemViewType maps the class to 1, 2, 3 or -1,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it through a holder
 * method or an adapter helper. Clicks on the three data rows report their adapter position to a
 * RecentTrListener, each through its own callback. The listener and the station database helper
 * are static, so all instances share whichever values the last constructor set.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Pnr;
import in.telvevik.POJOS.Train;
import in.telvevik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that displays recent station, PNR and train status enquiries.
 */
public class RecentTrAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Static because the static nested ViewHolder has no outer instance and must still reach the
     * listener; each constructor overwrites it.
     */
    private static RecentTrListener mListener;

    /**
     * Holds Enquiry, Pnr, Train or other objects, which become title rows. The caller's list is
     * kept by reference, so later changes to it show after a notify call.
     */
    private List<Object> enquiries;
    Context context;
    List<Enquiry> itemsPendingRemoval;
    /**
     * Static for the same reason as mListener; each constructor replaces it with a newly opened
     * helper.
     */
    static StationsHelper stationsHelper;

    public RecentTrAdapter(Context context, ArrayList<Object> items,
                           RecentTrListener mListener) {
        enquiries = items;
        this.context = context;
        this.mListener = mListener;
        itemsPendingRemoval = new ArrayList<>();
        stationsHelper = new StationsHelper(context);
        // Opened before any bind because ViewHolder.setData queries it for every Enquiry row.
        stationsHelper.open();
    }

    /**
     * A title row shows the item's toString, so a String header in the list appears exactly as
     * stored.
     */
    private void setTitleTExt(ViewHolderTitle holder, int position){
        holder.title.setText(enquiries.get(position).toString());
    }

    /**
     * Train rows reuse the shared row layout: the from label carries "Train Status <name>", and
     * the to label is removed.
     */
    private void setTrain(ViewHolderTrain holder, int position){
        Train item = (Train) enquiries.get(position);
        holder.trdate.setText(item.startdate);
        holder.fromStn.setText(String.format("Train Status %s",item.trainName));
        holder.toStn.setVisibility(View.GONE);
    }

    /**
     * Same pattern as setTrain; for example, PNR number 1234567890 shows as "PNR 1234567890", with
     * the journey date in the date label.
     */
    private void setpnr(ViewHolderPNR holder, int position){
        Pnr item = (Pnr) enquiries.get(position);
        holder.trdate.setText(item.getDoj());
        holder.fromStn.setText(String.format("PNR %s",item.getPnr()));
        holder.toStn.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // All three data types inflate list_item_tr and differ only in their holder; type -1 falls
        // to the default branch and gets the title layout.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.list_item_tr, parent, false);
                holder = new ViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.list_item_tr, parent, false);
                holder = new ViewHolderPNR(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.list_item_tr, parent, false);
                holder = new ViewHolderTrain(view);
                break;
            default:
                view = inflater.inflate(R.layout.recent_list_item_title, parent, false);
                holder = new ViewHolderTitle(view);
        }
        return holder;


    }
    @Override
    public int getItemViewType(int position) {
        // Anything that is not one of these three classes, including null, fails every instanceof
        // and gets -1.
        if(enquiries.get(position) instanceof  Enquiry) {
            return 1;
        }else if(enquiries.get(position) instanceof  Pnr){
            return 2;
        }else if (enquiries.get(position) instanceof Train){
            return 3;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type came from getItemViewType for this position, so each cast below
        // matches the item class.
        switch (holder.getItemViewType()) {
            case 1:
                ((ViewHolder) holder).setData((Enquiry) enquiries.get(position));
                break;
            case 2:
                setpnr((ViewHolderPNR)holder, position);
                break;
            case 3:
                setTrain((ViewHolderTrain)holder, position);
                break;
            default:
               setTitleTExt((ViewHolderTitle)holder, position);
        }
    }

    /**
     * A static nested class, so it reaches the adapter only through the static listener and
     * helper.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView fromStn, toStn;
        private TextView trdate;
        public Enquiry enquiry;


        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            toStn = (TextView) view.findViewById(R.id.txt_to);
            fromStn = (TextView) view.findViewById(R.id.txt_from);
            trdate = (TextView) view.findViewById(R.id.txt_tr_item_trdate);
        }

        @Override
        public void onClick(View view) {

            // Passes the position unchanged, so it can be RecyclerView.NO_POSITION (-1) while the
            // row is being removed.
            mListener.onRecentItemClick(getAdapterPosition());
        }

        public void setData(Enquiry enquiry) {
            this.enquiry = enquiry;
            // The stored Fcode and Tcode station codes are turned into display names by the
            // helper.
            toStn.setText(stationsHelper.getStation(enquiry.getTcode()));
            fromStn.setText(stationsHelper.getStation(enquiry.getFcode()));
            trdate.setText(enquiry.getDate_());
        }
    }
    class ViewHolderTitle extends RecyclerView.ViewHolder {
        TextView title;
        public ViewHolderTitle(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_txt);
        }
    }
    class ViewHolderPNR extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView fromStn, toStn;
        private TextView trdate;
        ImageView imgArrow;
        public ViewHolderPNR(View view) {
            super(view);
            view.setOnClickListener(this);
            imgArrow = (ImageView) view.findViewById(R.id.iv_tr_item_arrow) ;
            // INVISIBLE hides the arrow but keeps its space, unlike the Train row, which removes
            // it with GONE.
            imgArrow.setVisibility(View.INVISIBLE);
            toStn = (TextView) view.findViewById(R.id.txt_to);
            fromStn = (TextView) view.findViewById(R.id.txt_from);
            trdate = (TextView) view.findViewById(R.id.txt_tr_item_trdate);
        }

        @Override
        public void onClick(View view) {

            mListener.getRecentPNR(getAdapterPosition());
        }
    }

    class ViewHolderTrain extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView fromStn, toStn;
        private TextView trdate;
        ImageView imgArrow;
        public ViewHolderTrain(View view) {
            super(view);
            view.setOnClickListener(this);
            imgArrow = (ImageView) view.findViewById(R.id.iv_tr_item_arrow) ;
            imgArrow.setVisibility(View.GONE);
            toStn = (TextView) view.findViewById(R.id.txt_to);
            // With the to label and the arrow gone, the from label is left-aligned so the single
            // line starts at the edge.
            toStn.setVisibility(View.GONE);
            fromStn = (TextView) view.findViewById(R.id.txt_from);
            fromStn.setGravity(Gravity.LEFT);
            trdate = (TextView) view.findViewById(R.id.txt_tr_item_trdate);
        }

        @Override
        public void onClick(View view) {

            mListener.onTrainStatus(getAdapterPosition());
        }
    }

    /**
     * Each callback gets an adapter position, and the implementer looks the item up in its own
     * list.
     */
    public interface RecentTrListener {
        void onRecentItemClick(int position);
        void getRecentPNR(int position);
        void onTrainStatus(int position);
    }
}
