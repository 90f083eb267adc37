/*
 * Shows one train's details and its stop schedule. onCreateView inflates the layout, binds the
 * views through init, and shows the progress bar. It then reads the Train passed in the arguments
 * and asks TrainClient for that train's schedule by number. The schedule callback hands the result
 * to data, which fills the schedule list and the header fields from the returned TrainInfo. Only
 * then does it reveal the details container, so init must have run before any callback arrives.
 */
package in.telvevik.AFragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.telvevik.Adapter.TrainScheduleAdapter2;
import in.telvevik.POJOS.Train;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.View.MyTextView;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ScheduleCallback;

public class TrainInfoFragment extends Fragment {
    TextView txt_trav_trainname,txt_trav_trainclass,txt_trav_trainrun,txt_trav_trainzone;
    HorizontalScrollView txt_trav_trainracks;

    AppCompatCheckedTextView pantry,catering,ecatering;
    RecyclerView listview_tr_schedule;
    ProgressBar progressBar;
    LinearLayout linearlaytou_trinf;
    /**
     * Train details taken from the latest schedule response; data sets it and is the only code
     * that reads it.
     */
    Train trainInfo;
    View view;


    public TrainInfoFragment() {
    }

    /**
     * Fills the screen from one schedule response. The list and progress bar are always handled,
     * but the header fields are filled only when the response carries a TrainInfo whose racks
     * string is non-null.
     */
    private void data(TrainVoMapper.TrainSchWrap trainSchWrap){
        listview_tr_schedule.setLayoutManager(new LinearLayoutManager(getActivity()));
        TrainScheduleAdapter2 trainScheduleAdapter = new TrainScheduleAdapter2(getActivity(), trainSchWrap.getTrainsch());
        listview_tr_schedule.setAdapter(trainScheduleAdapter);
        // The RecyclerView's own nested scrolling is turned off, so it does not take part in
        // nested scroll handling with its parents.
        listview_tr_schedule.setNestedScrollingEnabled(false);
        progressBar.setVisibility(View.GONE);
        trainInfo = trainSchWrap.getTrainInfo();
        // If trainInfo or its racks string is null, every header field keeps its layout value, yet
        // the container below is still made visible.
        if(trainInfo!=null&&trainInfo.racks!=null) {
            txt_trav_trainname.setText(String.format("%s - %s", trainInfo.trainNo, trainInfo.namePretty));
            // Speed, class and zone are set inside this try after the racks parse, so a
            // JSONException from a bad racks string skips them; the pantry and catering flags
            // below are still applied.
            try {
                // An empty racks string skips the rake strip but still fills speed, class and
                // zone.
                if (trainInfo.racks.length() > 0) {
                    // racks holds a JSON object whose "rakes" array lists the coach labels in
                    // order.
                    JSONArray jsonArray = new JSONObject(trainInfo.racks).getJSONArray("rakes");
                    // Builds one text line: a leading glyph, then each rake label followed by a
                    // second glyph. For rakes ["A","B"] the text is glyph1, "A", glyph2, "B",
                    // glyph2.
                    MyTextView textView=new MyTextView(getActivity());
                    textView.append(Common.getEmijoByUnicode(0x1F682));
                    textView.setTextSize(22);
                    for (int i = 0; i < jsonArray.length(); i++)
                        textView.append(jsonArray.get(i) + Common.getEmijoByUnicode(0x1F683));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                            textView.setTooltipText("Hi");
                        }
                    });
                    // The strip is added to the HorizontalScrollView, so a long rake list scrolls
                    // sideways.
                    txt_trav_trainracks.addView(textView);
                }
                txt_trav_trainrun.setText(String.format("%s Kmph", trainInfo.speed));
                // Each class flag equal to "1" adds its label and a trailing space, in a fixed
                // order. For example, only cls_2a and cls_sl set to "1" gives "2A SL ".
                txt_trav_trainclass.setText(String.format("%s%s%s%s%s%s%s%s", trainInfo.cls_1a.equals("1") ? "1A " : "", trainInfo.cls_2a.equals("1") ? "2A " : "", trainInfo.cls_3a.equals("1") ? "3A " : "", trainInfo.cls_sl.equals("1") ? "SL " : "", trainInfo.cls_3e.equals("1") ? "3E " : "", trainInfo.cls_2s.equals("1") ? "2S " : "", trainInfo.cls_cc.equals("1") ? "CC " : "", trainInfo.cls_fc.equals("1") ? "FC " : ""));
                txt_trav_trainzone.setText(trainInfo.zone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each of the three amenity checkboxes is checked only when its flag is exactly "1";
            // any other value unchecks it.
            if(trainInfo.pantry.equals("1"))
                pantry.setChecked(true);
            else
                pantry.setChecked(false);
            if(trainInfo.catering.equals("1"))
                catering.setChecked(true);
            else
                catering.setChecked(false);
            if(trainInfo.ecatering.equals("1"))
                ecatering.setChecked(true);
            else
                ecatering.setChecked(false);
        }
        linearlaytou_trinf.setVisibility(View.VISIBLE);
    }

    private void init() {
        txt_trav_trainname=(TextView)view.findViewById(R.id.txt_trav_trainname);
        txt_trav_trainracks=(HorizontalScrollView)view.findViewById(R.id.txt_trav_trainracks);
        txt_trav_trainrun=(TextView)view.findViewById(R.id.txt_trav_trainrun);
        txt_trav_trainclass=(TextView)view.findViewById(R.id.txt_trav_trainclass);
        txt_trav_trainzone=(TextView)view.findViewById(R.id.txt_trav_trainzone);

        pantry=(AppCompatCheckedTextView)view.findViewById(R.id.pantry);
        catering=(AppCompatCheckedTextView)view.findViewById(R.id.catering);
        ecatering=(AppCompatCheckedTextView)view.findViewById(R.id.ecatering);

        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        linearlaytou_trinf=(LinearLayout)view.findViewById(R.id.linearlaytou_trinf);
        listview_tr_schedule=(RecyclerView)view.findViewById(R.id.listview_tr_schedule);


    }
    public static TrainInfoFragment newInstance(Bundle extra) {
        TrainInfoFragment trainInfoFragment = new TrainInfoFragment();
        trainInfoFragment.setArguments(extra);
        return trainInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned Bundle is not used here; onCreateView reads the arguments again.
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view=inflater.inflate(R.layout.activity_train_schedule,container,false);
        // init must run right after inflation because data and the lines below use the bound view
        // fields.
        init();

        progressBar.setVisibility(View.VISIBLE);
        Bundle args=getArguments();
        // Expects arguments set through newInstance that hold a Train under the key "train"; its
        // trainNo selects the schedule to fetch.
        Train train= (Train) args.getSerializable("train");
        TrainClient.getInstance().trainSchedule(getActivity().getApplicationContext(), train.trainNo, new ScheduleCallback() {
            @Override
            public void schedule(TrainVoMapper.TrainSchWrap trainSchVos) {
                data(trainSchVos);
            }

            @Override
            public void sockTimeOut() {

            }
        });

        return view;
    }
}
