/*
 * Shows saved PNR records as cards. Each Pnr carries a JSON response string, and setData parses it
 * at bind time: the header fields fill the card's text views, and each "status" element becomes a
 * PnrStat row in a nested ListView driven by PnrStatusAdapter. A tap on a card calls onclik and
 * the delete button calls onDeleteItem, both with the adapter position, through a static listener
 * that all instances share. remove and update change the data and then rebind the whole list.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import in.telvevik.POJOS.Pnr;
import in.telvevik.POJOS.PnrStat;
import in.telvevik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PnrHistoryAdapter extends RecyclerView.Adapter<PnrHistoryAdapter.ViewHolder> {

    private List<Pnr> pnrList;
    public Context context;
    /**
     * Static so every instance shares it, and the latest constructor call replaces it.
     */
    static OnPnrActionListener listener;
    private static int expandedPosition = -1;

    public PnrHistoryAdapter(final Context context, ArrayList<Pnr> PnrList, final OnPnrActionListener listener)
    {
        this.pnrList = PnrList;
        this.context = context;
        this.listener= listener;
    }

    @Override
    public PnrHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.pnr_card_item,parent,false);
        return new PnrHistoryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PnrHistoryAdapter.ViewHolder holder, int position)
    {
        // The parsing happens inside setData, so the response is parsed again each time a card is
        // rebound.
        Pnr pnr=pnrList.get(position);
        holder.setData(context,pnr);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return pnrList.size();
    }

    public interface OnPnrActionListener{
        void onclik(int position);
        void onDeleteItem(int position);
    }

    public void remove(int position) {
        // Removes by index, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
        // notifyDataSetChanged then rebinds every card instead of animating the one removal.
        pnrList.remove(position);
        notifyDataSetChanged();
    }

    public void update(ArrayList<Pnr> list) {
        // Stores the caller's list itself, not a copy, so later changes the caller makes to it
        // show up after the next refresh.
        pnrList = list;

        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ListView listview;
        TextView pnrDate,pnrnum,pnrTrain, cancelstat,
                txt_pnr_time_dep,pnrcls;
        ImageButton share,addtocal,btn_delete,btn_n;


        public ViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            pnrTrain = (TextView)itemView.findViewById(R.id.txt_pnr_trName);
            pnrDate = (TextView)itemView.findViewById(R.id.txt_pnrdate);
            txt_pnr_time_dep = (TextView)itemView.findViewById(R.id.txt_pnr_time_dep);
            listview = (ListView)itemView.findViewById(R.id.list);
            share = (ImageButton) itemView.findViewById(R.id.share);
            pnrcls =  itemView.findViewById(R.id.txt_pnr_cls);
            pnrnum = (TextView) itemView.findViewById(R.id.txt_pnr_num);
            cancelstat = (TextView) itemView.findViewById(R.id.cancelstat);
            addtocal = (ImageButton)itemView.findViewById(R.id.callender);
            btn_delete = (ImageButton) itemView.findViewById(R.id.del);
            btn_n = (ImageButton) itemView.findViewById(R.id.btn_n);
            // These visibilities are fixed once per holder: history cards show only the delete
            // button, and share, calendar and btn_n are always hidden.
            btn_delete.setVisibility(View.VISIBLE);
            share.setVisibility(View.GONE);
            addtocal.setVisibility(View.GONE);
            btn_n.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            listener.onclik(getAdapterPosition());
        }

        public void setData(Context mContext, Pnr pnr) {
            try{
                // With a null response nothing on the card is set or cleared, and no delete
                // handler is attached during this bind.
                if(pnr.getResponse()!= null) {
                    JSONObject obj = new JSONObject(pnr.getResponse());
                    // Every status element needs both "pstatus" and "cstatus" strings; if either
                    // is missing, getString throws and the catch below ends the bind.
                    JSONArray pnrStatus = obj.getJSONArray("status");
                    List<PnrStat> list = new ArrayList <PnrStat>();
                    for(int i = 0; i < pnrStatus.length(); i++){
                        PnrStat stat = new PnrStat();
                        JSONObject json_data = pnrStatus.getJSONObject(i);
                        stat.setPstatus(json_data.getString("pstatus"));
                        stat.setCstatus(json_data.getString("cstatus"));
                        list.add(stat);
                    }


                    // A new status adapter is built for the nested ListView on every bind.
                    PnrStatusAdapter statAdapter = new PnrStatusAdapter(mContext, list);
                    listview.setAdapter(statAdapter);
                    pnrDate.setText(obj.getString("dateofjourney"));
                    pnrcls.setText(obj.getString("classname"));

                    // For example, trainno 12345, trainname Express, from Pune PUNE and to Mumbai
                    // CSMT give "12345-Express\nPune PUNE->Mumbai CSMT".
                    pnrTrain.setText(String.format("%s-%s\n%s->%s",obj.getString("trainno"),obj.getString("trainname"),obj.getString("fromname")+ " "+obj.getString("fromcode"), obj.getString("toname")+" "+obj.getString("tocode")));
                    txt_pnr_time_dep.setText(obj.getString("departure"));
                    // Visibility is reset to visible before the check, so a recycled card never
                    // keeps an earlier card's hidden or shown state. An empty traincancelstatus
                    // then hides the label.
                    cancelstat.setVisibility(View.VISIBLE);
                    if(!obj.getString("traincancelstatus").equals("")) {
                        cancelstat.setText(obj.getString("traincancelstatus"));
                    }
                    else{
                        cancelstat.setVisibility(View.GONE);
                    }
                    pnrnum.setText(String.format ("PNR # %s",obj.getString("pnr")));

                    // Attached only once every field above has parsed; a parse failure leaves any
                    // handler from an earlier bind in place.
                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeleteItem(getAdapterPosition());
                        }
                    });


                }
            } catch (JSONException e) {
                // Bad JSON or a missing key stops binding at that point, and the card keeps
                // whatever was set before the failure.
                e.printStackTrace();
            }
        }
    }
}
