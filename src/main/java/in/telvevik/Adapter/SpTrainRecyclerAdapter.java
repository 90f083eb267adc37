/*
 * Lists special trains in a RecyclerView, where a null entry in the list stands for an ad slot.
 * getItemViewType returns 0 for null and 1 otherwise, onCreateViewHolder inflates the ad layout or
 * the train card, and onBindViewHolder either calls setAdView or fills the card from the
 * SpecialTrain. Filling a card looks up station names through a static StationsHelper, parses
 * validity dates with static formatters and builds an HTML runs-on strip. Tapping a card reports
 * its adapter position to the static ScheduleListener that the latest constructor set.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.SpecialTrain;
import in.telvevik.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A {@link RecyclerView.Adapter} that displays special trains, with ad items for null entries.
 */
public class SpTrainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static so the static nested ViewHolder can call it; every constructor replaces it.
     */
    private static ScheduleListener mListener;

    /**
     * Kept by reference; null elements are meaningful and become ad rows.
     */
    private ArrayList<SpecialTrain> trainVos;
    Context mContext;
    static StationsHelper stationsHelper;

    /**
     * Static and rebuilt by every constructor. Dates are parsed with English month names, as the
     * server writes them, and shown in the device's default locale.
     */
    static SimpleDateFormat simpleDateFormat, shortDateFormat;
    public SpTrainRecyclerAdapter(Context context, ArrayList<SpecialTrain> items, ScheduleListener scheduleListener) {
        trainVos = items;
        this.mContext = context;
        mListener = scheduleListener;
        // Opened here because setData queries it twice per bound card.
        stationsHelper = new StationsHelper(context);
        stationsHelper.open();
        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        shortDateFormat = new SimpleDateFormat("dd MMM");
    }

    @Override
    public int getItemCount() {
        return trainVos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 or 1, so the throw below is reached only by a type from
        // somewhere else.
        if (viewType == 0) {
            View nativeExpressLayoutView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_train_ad, parent, false);
            return new AdViewNativeHolder(mContext, nativeExpressLayoutView);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_train, parent, false);
            return new ViewHolder(view);
        }
        throw new NullPointerException("View Type " + viewType + " doesn't match with any existing order detail type");

    }

    @Override
    public int getItemViewType(int position) {
        if (trainVos.get(position)==null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Null for ad rows; it is passed on only when the holder is a train ViewHolder.
        SpecialTrain train = trainVos.get(position);
        if (holder instanceof AdViewNativeHolder) {
            ((AdViewNativeHolder) holder).setAdView();
        }else {
            // If a date fails to parse, the stack trace is printed. The name, stations and travel
            // time set before the parse keep their new text, while the validity and runs-on labels
            // keep whatever the recycled holder last showed.
            try {
                ((ViewHolder) holder).setData(mContext, train);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textTrainName;
        private TextView txt_from;
        private TextView txt_to;
        private TextView txt_tr_item_validfrom;
        private TextView txt_tr_item_trtime;
        private TextView txt_tr_item_runson;
        CardView cardView;


        public ViewHolder(View view) {
            super(view);
            // Clicks go to this anonymous listener; the class's own onClick below is never
            // registered.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTrainScheduleClick(getAdapterPosition());
                }
            });
            textTrainName = (TextView) view.findViewById(R.id.txt_tr_item_trname);
            txt_from = (TextView) view.findViewById(R.id.txt_from);
            txt_to = (TextView) view.findViewById(R.id.txt_to);
            txt_tr_item_validfrom = (TextView) view.findViewById(R.id.txt_tr_item_validfrom);
            txt_tr_item_trtime = (TextView) view.findViewById(R.id.txt_tr_item_trtime);
            txt_tr_item_runson = (TextView) view.findViewById(R.id.txt_tr_item_runson);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }

        @Override
        public void onClick(View view) {
        }

        public void setData(Context context, SpecialTrain train) throws ParseException {
            // the literal text "null" is treated as missing
            String tr_name= train.trainName != null && !train.trainName.equals("null")?train.trainName:"";
            String tr_pretty= train.namePretty != null && !train.namePretty.equals("null")?train.namePretty:"";
            textTrainName.setText(String.format("%s(%s) -%s",tr_name, tr_pretty, train.trainNo));
            // The from label pairs the origin station name with train.arrival, and the to label
            // pairs the destination with train.departure, each on two lines.
            txt_from.setText(String.format("%s\n%s", stationsHelper.getStation(train.fromStn), train.arrival));
            txt_to.setText(String.format("%s\n%s",stationsHelper.getStation(train.toStn), train.departure));
            txt_tr_item_trtime.setText(String.format("%s hrs",train.travelTime));

            // Both strings must be a two-digit day, an English short month and a four-digit year;
            // otherwise parse throws ParseException and the rest of setData is skipped.
            Date fromDate = simpleDateFormat.parse(train.validFrom);
            Date toDate = simpleDateFormat.parse( train.validTo);
            // Compares the raw strings, not the dates: equal strings give a single "dd MMM" date,
            // and different ones give "<from> To <to>".
            String start =  train.validFrom.equals(train.validTo)?shortDateFormat.format(fromDate):shortDateFormat.format(fromDate)+ " To " +shortDateFormat.format(toDate);
            txt_tr_item_validfrom.setText(String.format("%s",start));


            String html = "";

            html = html + "<html>\n<body>\n";
            // one circled weekday letter per day, dark when the train runs that day
            char c[] = train.runsFromStn.toCharArray();
            // Only indexes 0 to 6 are drawn, so extra characters are ignored and a shorter string
            // draws fewer letters; runsFromStn must not be null. For example, "1100000" gives two
            // dark letters followed by five light ones.
            for(int i=0; i<c.length; i++){
                switch (i){
                    case 0:
                        html = html + (c[i]=='1'?" <font color='#0f3d0f'>\u24c2</font> ":" <font color='#d9d9d9'>\u24c2</font>  ");
                        break;
                    case 1:
                        html = html +(c[i]=='1'?" <font color='#0f3d0f'>\u24c9</font> ":" <font color='#d9d9d9'>\u24c9</font>  ");
                        break;
                    case 2:
                        html = html +(c[i]=='1'?" <font color='#0f3d0f'>\u24cc</font> ":" <font color='#d9d9d9'>\u24cc</font>  ");
                        break;
                    case 3:
                        html = html +(c[i]=='1'?" <font color='#0f3d0f'>\u24c9</font> ":" <font color='#d9d9d9'>\u24c9</font>  ");
                        break;
                    case 4:
                        html = html +(c[i]=='1'?" <font color='#0f3d0f'>\u24bb</font> ":" <font color='#d9d9d9'>\u24bb</font>  ");
                        break;
                    case 5:
                        html = html +(c[i]=='1'?" <font color='#0f3d0f'>\u24c8</font> ":" <font color='#d9d9d9'>\u24c8</font>  ");
                        break;
                    case 6:
                        html = html +(c[i]=='1'?" <font color='#0f3d0f'>\u24c8</font> ":" <font color='#d9d9d9'>\u24c8</font>  ");
                        break;
                }
            }

            Spanned runsOn;
            // Html.fromHtml(String) is deprecated from API 24, and FROM_HTML_MODE_LEGACY keeps the
            // same rendering there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                runsOn = Html.fromHtml(html + "</html>\n</body>\n", Html.FROM_HTML_MODE_LEGACY);
            } else {
                runsOn = Html.fromHtml(html + "</html>\n</body>\n");
            }
            txt_tr_item_runson.setText(runsOn);
        }

    }

    public interface ScheduleListener {
        void onTrainScheduleClick(int position);

    }
}
