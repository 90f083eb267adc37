/*
 * Lists the trains found for a journey enquiry as cards, with null list entries shown as native ad
 * cards. The constructor turns the enquiry's date into a day of the week. Each ViewHolder.setData
 * fills a card from a Train and shows only the class buttons, pantry icon and type label that the
 * train's flags allow. It highlights the card and reveals the running-status button only when the
 * train runs on that day. Taps go to the TrainsListener by adapter position. The listener, station
 * helper and day are static, so the latest adapter sets them for all holders.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.support.v4.content.ContextCompat;

public class TrainsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types: a null entry in the list marks an ad slot
    private static final int ITEM_ADS = 0;
    private static final int ITEM = 1;

    private static TrainsListener mListener;
    /**
     * Held by reference; adapter positions passed to the listener index straight into this list,
     * ad slots included.
     */
    private ArrayList<Train> trainArrayList;
    Context mContext;
    static StationsHelper stationsHelper;
    private static int dayOfWeek;

    public interface TrainsListener {
        void onTrainScheduleClick(View view, int position);

        void onTrainClassClick(View view, int position);

        void onRunningstatus(int position);

    }

    public TrainsAdapter(Context mContext, ArrayList<Train> trips,
                         TrainsListener listener, Enquiry enquiry) {
        this.trainArrayList = trips;
        this.mContext = mContext;
        this.mListener = listener;
        // setData uses this helper to turn each train's from and to station codes into names.
        stationsHelper = new StationsHelper(mContext);
        stationsHelper.open();

        Calendar c = Calendar.getInstance();
        // The date must be a two-digit day, an English three-letter month abbreviation and a
        // four-digit year, separated by hyphens.
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            // Removes one double quote at the start and one at the end, if present, so a quoted
            // value still parses; quotes inside the text are kept.
            date = formatter.parse(enquiry.getDate_().replaceAll("^\"|\"$", ""));

            c.setTime(date);
        } catch (ParseException e) {
            // When parsing fails, c still holds the current time, so dayOfWeek becomes today's day
            // and not the enquiry's.
            e.printStackTrace();
        }
        // DAY_OF_WEEK yields the Calendar.SUNDAY to Calendar.SATURDAY constants that the switch in
        // setData matches.
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == ITEM_ADS) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_adcard_train, viewGroup, false);
            return new AdViewNativeHolder(mContext, v);
        } else if (viewType == ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trains_item_new, viewGroup, false);
            return new ViewHolder(view);
        } else {
            // Any other view type throws, so getItemViewType must only return ITEM_ADS or ITEM.
            throw new NullPointerException("View Type " + viewType + " doesn't match with any existing order detail type");
        }

    }

    @Override
    public int getItemViewType(int position) {
        return trainArrayList.get(position) == null ? ITEM_ADS : ITEM;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // An AdViewNativeHolder is only created for null entries, so the else branch always gets a
        // non-null Train.
        if (viewHolder instanceof AdViewNativeHolder) {
            ((AdViewNativeHolder) viewHolder).setAdView();
        } else {
            Train train = trainArrayList.get(i);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.setData(mContext, train);
        }

    }

    @Override
    public int getItemCount() {
        return trainArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textTrainName;
        private TextView txt_from;
        private TextView txt_to;
        private TextView txt_week, txt_tStops;
        private Button cls1a, cls2a, cls2s, cls3a, cls3e, clssl, clscc;
        ImageButton btnCal;
        private TextView txt_tr_item_trtime;
        private ImageView pantry;
        CardView cardView;
        Button btn_runn_stat;
        private TextView tct_tr_trno, tct_tr_trtype;
        /**
         * Overwritten from train.tType on every bind, so this initial value only matters before
         * the first bind.
         */
        private String ttype = "general";

        public ViewHolder(View itemView) {
            super(itemView);

            textTrainName = (TextView) itemView.findViewById(R.id.text_train_name);


            txt_from = (TextView) itemView.findViewById(R.id.txt_from);
            txt_to = (TextView) itemView.findViewById(R.id.txt_to);
            txt_week = (TextView) itemView.findViewById(R.id.txt_week);

            cls1a = (Button) itemView.findViewById(R.id.tct_tr_c1a);
            cls2a = (Button) itemView.findViewById(R.id.tct_tr_c2a);
            cls3a = (Button) itemView.findViewById(R.id.tct_tr_c3a);
            cls3e = (Button) itemView.findViewById(R.id.tct_tr_c3e);
            cls2s = (Button) itemView.findViewById(R.id.tct_tr_c2s);
            clscc = (Button) itemView.findViewById(R.id.tct_tr_cc);
            clssl = (Button) itemView.findViewById(R.id.tct_tr_cs);
            btnCal = (ImageButton) itemView.findViewById(R.id.tr_btn_cal);
            txt_tr_item_trtime = (TextView) itemView.findViewById(R.id.txt_tr_item_time);
            pantry = (ImageView) itemView.findViewById(R.id.img_pantry);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            btn_runn_stat = (Button) itemView.findViewById(R.id.btn_run_status);
            txt_tStops = (TextView) itemView.findViewById(R.id.txt_tStops);
            tct_tr_trno = (TextView) itemView.findViewById(R.id.txt_tr_item_trno);
            tct_tr_trtype = (TextView) itemView.findViewById(R.id.txt_tr_item_trtype);

        }

        /**
         * Used when the train does not run on the enquiry day: the card gets the plain background
         * and the running-status button is removed from the layout.
         */
        private void hideCard(Context context) {
            cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.cardview_light_background));
            btn_runn_stat.setVisibility(View.GONE);
        }

        /**
         * Used when the train runs on the enquiry day: the card is highlighted and the
         * running-status button is shown.
         */
        private void showCard(Context context) {
            cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary_light));
            btn_runn_stat.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // One handler serves the running-status button, the seven class buttons and the
            // calendar button. Every tap other than running status goes to onTrainClassClick, so
            // the listener must tell the class buttons and btnCal apart by the view it receives.
            if (view.getId() == R.id.btn_run_status) {
                mListener.onRunningstatus(getAdapterPosition());
            } else {
                mListener.onTrainClassClick(view, getAdapterPosition());
            }

        }

        public void setData(Context context, Train train) {

            // fall back to the plain train name when there is no pretty name
            textTrainName.setText(String.format("%s", (((train.namePretty.equals("null") || train.namePretty.equals("")) ? train.trainName : train.namePretty))));
            tct_tr_trno.setText(train.trainNo);
            // The from column pairs the origin's name with train.arrival, and the to column pairs
            // the destination's name with train.departure, each value on its own line.
            txt_from.setText(String.format("%s\n%s", stationsHelper.getStationname(train.fromCode), train.arrival));
            txt_to.setText(String.format("%s\n%s", stationsHelper.getStationname(train.toCode), train.departure));
            txt_tr_item_trtime.setText(String.format("%s hrs", train.travelTime));
            // e.g. 0 stops gives 'Non Stop' and 3 gives '3 Stops'.
            txt_tStops.setText(train.stops == 0 ? "Non Stop" : train.stops + " Stops");

            // Listeners are reset on each bind. They hold no row data and read the position only
            // when tapped.
            textTrainName.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onTrainScheduleClick(v, getAdapterPosition());
                        }
                    }
            );
            // Each class button is shown only when its flag is exactly the string '1'; any other
            // value, such as '0' or empty, hides it. Both branches are needed because a recycled
            // holder keeps the previous row's visibility.
            if (train.cls_1a.equals("1")) {
                cls1a.setVisibility(View.VISIBLE);
            } else {
                cls1a.setVisibility(View.GONE);

            }

            if (train.cls_2a.equals("1")) {
                cls2a.setVisibility(View.VISIBLE);
            } else {
                cls2a.setVisibility(View.GONE);

            }
            if (train.cls_3a.equals("1")) {
                cls3a.setVisibility(View.VISIBLE);
            } else {
                cls3a.setVisibility(View.GONE);

            }

            if (train.cls_2s.equals("1")) {
                cls2s.setVisibility(View.VISIBLE);
            } else {
                cls2s.setVisibility(View.GONE);

            }
            if (train.cls_3e.equals("1")) {
                cls3e.setVisibility(View.VISIBLE);
            } else {
                cls3e.setVisibility(View.GONE);

            }
            if (train.cls_cc.equals("1")) {
                clscc.setVisibility(View.VISIBLE);
            } else {
                clscc.setVisibility(View.GONE);

            }
            if (train.cls_sl.equals("1")) {
                clssl.setVisibility(View.VISIBLE);
            } else {
                clssl.setVisibility(View.GONE);

            }

            cls1a.setOnClickListener(this);
            cls2a.setOnClickListener(this);
            cls2s.setOnClickListener(this);
            cls3a.setOnClickListener(this);
            cls3e.setOnClickListener(this);
            clssl.setOnClickListener(this);
            clscc.setOnClickListener(this);
            btnCal.setOnClickListener(this);

            // Follows the same exact-'1' rule as the class flags.
            if(train.pantry.equals("1")){
                pantry.setVisibility(View.VISIBLE);
            }else{
                pantry.setVisibility(View.GONE);
            }

            //txt_week
            String dates;

            // Only when all seven day flags are '1' does the row show the single word 'Daily'.
            // Otherwise each day gets a letter in one of two font colors, one for running and one
            // for not running.
            if (train.mon.equals("1") &&
                    train.tue.equals("1") &&
                    train.wed.equals("1") &&
                    train.thu.equals("1") &&
                    train.fri.equals("1") &&
                    train.sat.equals("1") &&
                    train.sun.equals("1")) {
                dates = "<html>\n<body>\n" +
                        "<html><body><font color='#115e72'>Daily</font>";
            } else {
                // The letters run from Monday to Sunday, so the two T letters are Tuesday then
                // Thursday and the two S letters are Saturday then Sunday; only their position
                // tells them apart.
                dates = "<html>\n<body>\n" +
                        (train.mon.equals("1") ? (" <font color='#0f3d0f'> M </font> ") : (" <font color='#d9d9d9'> M </font>  ")) +
                        (train.tue.equals("1") ? ("<font color='#0f3d0f'> T </font>") : ("<font color='#d9d9d9'> T </font> ")) +
                        (train.wed.equals("1") ? ("<font color='#0f3d0f'> W </font>") : (" <font color='#d9d9d9'> W </font> ")) +
                        (train.thu.equals("1") ? ("<font color='#0f3d0f'> T </font>") : (" <font color='#d9d9d9'> T </font> ")) +
                        (train.fri.equals("1") ? ("<font color='#0f3d0f'> F </font>") : (" <font color='#d9d9d9'> F </font> ")) +
                        (train.sat.equals("1") ? ("<font color='#0f3d0f'> S </font>") : (" <font color='#d9d9d9'> S </font> ")) +
                        (train.sun.equals("1") ? ("<font color='#0f3d0f'> S </font>") : (" <font color='#d9d9d9'> S </font> "));

            }
            Spanned text;
            // The flags form of Html.fromHtml exists only from API 24; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                text = Html.fromHtml(dates +
                        "</html>\n" +
                        "</body>\n", Html.FROM_HTML_MODE_LEGACY);
            } else {

                text = Html.fromHtml(dates +
                        "</html>\n" +
                        "</body>\n");
            }
            txt_week.setText(text);

            // Checks the flag for the enquiry's day, e.g. an enquiry on a Tuesday checks
            // train.tue. Every case sets the card one way or the other, so a recycled holder never
            // keeps the previous row's highlight.
            switch (dayOfWeek) {
                case Calendar.MONDAY:
                    if (!train.mon.equals("1")) {
                        hideCard(context);
                    } else {
                        showCard(context);
                    }

                    break;
                case Calendar.TUESDAY:
                    if (!train.tue.equals("1")) {
                        hideCard(context);
                    } else {
                        showCard(context);
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (!train.wed.equals("1")) {
                        hideCard(context);
                    } else {
                        showCard(context);
                    }
                    break;
                case Calendar.THURSDAY:
                    if (!train.thu.equals("1")) {
                        hideCard(context);
                    } else {
                        showCard(context);
                    }
                    break;
                case Calendar.FRIDAY:
                    if (!train.fri.equals("1")) {
                        hideCard(context);
                    } else {
                        showCard(context);
                    }
                    break;
                case Calendar.SATURDAY:
                    if (!train.sat.equals("1")) {
                        hideCard(context);
                    } else {
                        showCard(context);
                    }
                    break;
                case Calendar.SUNDAY:
                    if (!train.sun.equals("1")) {
                        hideCard(context);
                    } else {
                        showCard(context);
                    }
                    break;
            }

            // train.tType must be non-null, because length and equals are called on it.
            ttype = train.tType;

            // A type that is empty or the literal text 'null' hides the label; any other value is
            // shown.
            if (ttype.length() == 0 || ttype.equals("") || ttype.equals("null")) {
                tct_tr_trtype.setVisibility(View.GONE);
            } else {
                tct_tr_trtype.setVisibility(View.VISIBLE);
                tct_tr_trtype.setText(train.tType);
            }

            // Its taps reach onClick, which sends them to onRunningstatus by matching this
            // button's id.
            btn_runn_stat.setOnClickListener(this);

        }
    }
}
