/*
 * Shows seat availability for one train and enquiry. It first moves the enquiry date forward to a
 * day the train runs. It then asks TrainClient for cached availability and draws that if present.
 * After that it always asks for live data, which comes back through trainAvCheckCallback. Both
 * paths end in data(), which fills the list and the class headers from the shared class11/class22
 * fields, so those fields must be set before data() is called.
 */
package in.telvevik.AFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.telvevik.R;
import in.telvevik.Adapter.TrainAvailabilityAdapter;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TrainAvCallback;

public class AvInfoFragment extends Fragment implements TrainAvCallback {
    public Train train;
    Enquiry enquiry;
    ListView trav;
    ProgressBar progressBar;
    Button btn_refresh;
    LinearLayout linearLayout_travf;
    /**
     * Class codes for the two header columns, filled by the cached or live callback before data()
     * reads them; an empty string means no callback has run yet.
     */
    String class11 = "";
    String class22 = "";
    View view;
    private TextView av_dest;
    private TextView av_quota;
    private TextView av_src;
    private TextView class1;
    private TextView class2;
    private TextView txt_trav_avname;


    /**
     * Starting with an empty Bundle keeps getArguments() non-null, so a fragment built without
     * newInstance fails on a missing "train" key, not on a null bundle.
     */
    public AvInfoFragment() {
        this.setArguments(new Bundle());
    }

    private void init(View view) {
        av_dest = (TextView) view.findViewById(R.id.av_dest);
        av_quota = (TextView) view.findViewById(R.id.av_quota);
        av_src = (TextView) view.findViewById(R.id.av_src);
        class1 = (TextView) view.findViewById(R.id.txt1);
        class2 = (TextView) view.findViewById(R.id.txt2);
        txt_trav_avname = (TextView) view.findViewById(R.id.txt_trav_avname);

        trav = (ListView) view.findViewById(R.id.trav_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_av);
        btn_refresh = (Button) view.findViewById(R.id.btretry);
        linearLayout_travf = (LinearLayout) view.findViewById(R.id.l_travf);
    }

    /**
     * The passed bundle replaces the empty one; onCreateView reads "train" and "enq" from it, and
     * data() reads "isTwoAv".
     */
    public static AvInfoFragment newInstance(Bundle bundle) {
        AvInfoFragment txtFragment = new AvInfoFragment();
        txtFragment.setArguments(bundle);
        return txtFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.av_info, container, false);
        init(view);

        SimpleDateFormat datefomat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        train = (Train) this.getArguments().getSerializable("train");
        enquiry = (Enquiry) this.getArguments().getSerializable("enq");
        try {
            // The regex strips one leading and one trailing double quote before parsing. If
            // parsing fails, the calendar keeps the current time, so the search below starts from
            // today.
            calendar.setTime(datefomat.parse(enquiry.getDate_().replaceAll("^\"|\"$", "")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // move the enquiry date forward to the next day the train runs
        if (!trainrun(train, day)) {
            // Example: if the enquiry date is a Sunday and the train runs only on Tuesday, Sunday
            // fails, the loop steps to Monday (fails), then to Tuesday (passes). The enquiry's
            // date string is rewritten in dd-MMM-yyyy on each step, so it ends on the Tuesday.
            do {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                day = calendar.get(Calendar.DAY_OF_WEEK);
                enquiry.setDate_(datefomat.format(calendar.getTime()));
            } while (!trainrun(train, day));
        }

        // The cache lookup gets the possibly shifted enquiry, so the cached rows match the run
        // date chosen above.
        TrainClient.getInstance().avCacheCheck(getActivity().getApplicationContext(), enquiry, new JsonObjectCallback() {
            @Override
            public void JsonObject(JSONObject jsonObject) throws ParseException, JSONException {
                // A literal "null" string under "avcached" means there is nothing cached; in that
                // case only the live request below runs.
                if (!jsonObject.getString("avcached").equals("null")) {
                    progressBar.setVisibility(View.GONE);

                    JSONArray jarray = jsonObject.getJSONArray("avcached");

                    ArrayList<TrainAv> avArrayList = new ArrayList<>();

                    SimpleDateFormat datefomat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat avdatefomat = new SimpleDateFormat("dd-MMM");

                    for (int i = 0; i < jarray.length(); i++) {
                        TrainAv trainAv = new TrainAv();
                        JSONObject o = (JSONObject) jarray.get(i);
                        trainAv.class1 = o.getString("availability");
                        trainAv.status1 = o.getString("status");
                        Date date = datefomat.parse(o.getString("date"));
                        // Both header fields take the same "class" value, so after cached data
                        // class11 equals class22 and data() hides the second header.
                        class11 = o.getString("class");
                        class22 = o.getString("class");
                        // Cached dates arrive as yyyy-MM-dd and are shown as day and short month
                        // only.
                        trainAv.date = avdatefomat.format(date);
                        avArrayList.add(trainAv);
                    }

                    data(avArrayList);
                    txt_trav_avname.setText("Availability (Cached)");
                    // The spinner is shown again because the live request from getAV() follows and
                    // will hide it when it answers.
                    progressBar.setVisibility(View.VISIBLE);

                }
                // Runs whether or not cached rows were found, so the cached view is always
                // followed by a live refresh.
                getAV();
            }
        }, train);

        av_dest.setText(enquiry.getTo_stn_name());
        av_src.setText(enquiry.getFrom_stn_name());
        av_quota.setText(enquiry.getQuota());

        return view;
    }

    public void data(ArrayList<TrainAv> trainfares) {
        linearLayout_travf.setVisibility(View.VISIBLE);

        // The listener is set again on each call; each tap shows the spinner and repeats the live
        // request.
        btn_refresh.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            getAV();
        });

        // An empty list leaves the headers and any earlier adapter unchanged, so cached rows stay
        // on screen if the live answer has none.
        if (trainfares.size() != 0) {
            class1.setText(class11);
            class2.setText(class22);

            if (class11.equals(class22)) {
                class2.setVisibility(View.GONE);
            } else {
                class2.setVisibility(View.VISIBLE);
            }

            // A bundle without "isTwoAv" yields false from getBoolean.
            TrainAvailabilityAdapter adapter = new TrainAvailabilityAdapter(getActivity().getApplicationContext(), trainfares, getArguments().getBoolean("isTwoAv"));
            trav.setAdapter(adapter);
        }
    }

    public void getAV() {
        TrainClient.getInstance().trainavCheck(getActivity(), enquiry, this, train);
    }

    @Override
    public void sockTimeOut() {
    }

    @Override
    public void trainAVCal(ArrayList<TrainAv> trainAvArrayList) {
    }

    /**
     * Live results replace the cached class codes and station names, then go through the same
     * data() path; the title changes to mark the data as live.
     */
    @Override
    public void trainAvCheckCallback(TrainVoMapper.TrainAvCheck availabilityCalendarVo) {
        class11 = availabilityCalendarVo.getTrainInfo().getClass1();
        class22 = availabilityCalendarVo.getTrainInfo().getClass2();

        av_dest.setText(availabilityCalendarVo.getTrainInfo().getToName());
        av_src.setText(availabilityCalendarVo.getTrainInfo().getFromName());
        av_quota.setText(availabilityCalendarVo.getTrainInfo().getQuota());
        txt_trav_avname.setText("Availability (Live)");
        data(availabilityCalendarVo.getTrainAvs());
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void trainError(final String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value to the train's day flag for that weekday; only the string
     * "1" counts as running, and any other value, or a day number outside the seven constants,
     * returns false.
     */
    public boolean trainrun(Train t, int day) {
        switch (day) {
            case Calendar.FRIDAY: {
                if (t.fri.equals("1")) {
                    return true;
                }
                break;
            }
            case Calendar.MONDAY: {
                if (t.mon.equals("1")) {
                    return true;
                }
                break;
            }
            case Calendar.TUESDAY: {
                if (t.tue.equals("1")) {
                    return true;
                }
                break;
            }
            case Calendar.WEDNESDAY: {
                if (t.wed.equals("1")) {
                    return true;
                }
                break;
            }
            case Calendar.THURSDAY: {
                if (t.thu.equals("1")) {
                    return true;
                }
                break;
            }
            case Calendar.SATURDAY: {
                if (t.sat.equals("1")) {
                    return true;
                }
                break;
            }
            case Calendar.SUNDAY: {
                if (t.sun.equals("1")) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public interface JsonObjectCallback {
        public void JsonObject(JSONObject jsonObject) throws ParseException, JSONException;
    }
}
