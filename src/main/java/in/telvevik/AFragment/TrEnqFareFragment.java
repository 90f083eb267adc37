/*
 * Runs a fare enquiry in two stages that share one search button. In the first stage the query
 * layout is hidden: the first five characters of the train text are sent for a schedule, and
 * schedule() fills both station spinners with the train's stops and shows the layout. In the
 * second stage, with the layout visible, the shared enquiry is completed with quota, a class
 * picked from the train's class flags, train number and a date, and FareInfoFragment is added over
 * the container. The spinner listeners write the chosen stations into that enquiry, and tapping
 * the clear icon on the train field hides the layout, which sends the next click back to the first
 * stage.
 */
package in.telvevik.AFragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.telvevik.R;
import in.telvevik.Adapter.TrainListAdapter;
import in.telvevik.Database.TrainsHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.FareCallback;
import unnamed.ScheduleCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

public class TrEnqFareFragment extends Fragment implements View.OnClickListener, FareCallback, ScheduleCallback {

    /**
     * Single instance that newInstance hands out every time after the first call.
     */
    static TrEnqFareFragment fragment;
    private AutoCompleteTextView av_train;
    private TextView txt_tr_item_trname;

    private LinearLayout layout_av_query;

    private AppCompatSpinner editText_av_from;
    private AppCompatSpinner editText_av_to;

    private Button btn_av_search;
    private String quota;
    private Calendar myCalendar;
    SimpleDateFormat sdf;

    private void filldata() {
        TrainsHelper trainsHelper = new TrainsHelper(getActivity().getApplicationContext());
        trainsHelper.open();
        // Suggestions for the train field come from the trains database through this adapter.
        TrainListAdapter trainListAdapter = new TrainListAdapter(getActivity().getApplicationContext(), trainsHelper);

        av_train.setAdapter(trainListAdapter);
        ArrayList<String> listQta = new ArrayList<>();
        Collections.addAll(listQta, getResources().getStringArray(R.array.qta_headerarray));
    }

    public TrEnqFareFragment() {
    }

    private void init(View view) {
        layout_av_query = (LinearLayout) view.findViewById(R.id.av_layout_query);
        av_train = (AutoCompleteTextView) view.findViewById(R.id.av_ed_search);
        editText_av_from = (AppCompatSpinner) view.findViewById(R.id.av_ed_from);
        editText_av_to = (AppCompatSpinner) view.findViewById(R.id.av_ed_to);
        txt_tr_item_trname = (TextView) view.findViewById(R.id.train_item_trname);
        btn_av_search = (Button) view.findViewById(R.id.av_btn_search);

        // The hidden PNR button only forwards to the search button.
        view.findViewById(R.id.pnr_btn_search).setVisibility(View.GONE);
        view.findViewById(R.id.pnr_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_av_search.performClick();
            }
        });

        view.findViewById(R.id.view_sep_av_search).setVisibility(View.GONE);
    }


    public static TrEnqFareFragment newInstance() {
        if (fragment == null) {
            fragment = new TrEnqFareFragment();
        }

        return fragment;
    }

    private void showAds() {
        FragmentManager childFragMan = getChildFragmentManager();
        FragmentTransaction childFragTrans = childFragMan.beginTransaction();

        getActivity().getIntent().putExtra("KEY", "travel");
        AdsFragment adsFragment = (AdsFragment) childFragMan.findFragmentById(R.id.adfragment_container);
        if (adsFragment != null)
            childFragTrans.remove(adsFragment);
        // Committed even when there is no ad child to remove.
        childFragTrans.commit();
    }

    @Override
    public void fareListCallback(JSONObject object) {
        Common.dismissProgressbar();
        Bundle bundle = new Bundle();
        // The JSON reply is not read; the fare screen gets only the current enquiry as "enq".
        bundle.putSerializable("enq", enquiry);
        FareInfoFragment fragment = FareInfoFragment.newInstance(bundle);
        // Added on the back stack, so Back returns to this form; executePendingTransactions
        // applies the addition at once.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "trainAvCalFragment").addToBackStack(null).commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onClick(View view) {
        btn_av_search.performClick();
    }

    private Enquiry enquiry;

    private void getFare(Enquiry enquiry) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("enq", enquiry);

        FareInfoFragment fragment = FareInfoFragment.newInstance(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "trainAvCalFragment").addToBackStack(null).commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tren_fare_query, container, false);
        init(view);
        filldata();
        listeners();
        // Nothing in this class changes the quota after this, so every enquiry carries "GN".
        quota = "GN";

        // A fresh enquiry for each created view; the spinner listeners and the search button all
        // fill this one object.
        enquiry = new Enquiry();

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Common.hideKeyboard(getActivity(), view);
                return false;
            }
        });

        showAds();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getSchedule() {
        // The first five characters are taken as the train number, so "12345 Express" sends
        // "12345".
        TrainClient.getInstance().trainSchedule(getActivity(), av_train.getText().toString().substring(0, 5), this);
    }

    TrainVoMapper.TrainSchWrap trainSchedules;

    @Override
    public void schedule(TrainVoMapper.TrainSchWrap trainSchedules) {
        // Kept so getTrainClass and the second-stage click can read the train's number and class
        // flags.
        this.trainSchedules = trainSchedules;
        Train train = trainSchedules.getTrainInfo();
        Common.dismissProgressbar();

        txt_tr_item_trname.setText(train.trainName);
        // Parallel arrays: index i holds the name and the code of the same stop.
        final String[] array_stations = new String[trainSchedules.getTrainsch().size()];
        final String[] array_stcode = new String[trainSchedules.getTrainsch().size()];
        for (int i = 0; i < trainSchedules.getTrainsch().size(); i++) {
            array_stations[i] = trainSchedules.getTrainsch().get(i).getStname();
            array_stcode[i] = trainSchedules.getTrainsch().get(i).getStcode();
        }

        ArrayAdapter<String> adpter_r = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdwn_item, R.id.textView_spinner, array_stations);
        editText_av_from.setAdapter(adpter_r);
        editText_av_to.setAdapter(adpter_r);

        editText_av_from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                enquiry.setFcode(array_stcode[i]);
                enquiry.setFrom_stn_name(array_stations[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                enquiry.setFrom_stn_name(array_stations[1]);
                enquiry.setFcode(array_stcode[1]);
            }
        });

        editText_av_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                enquiry.setTcode(array_stcode[i]);
                enquiry.setTo_stn_name(array_stations[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                enquiry.setTcode(array_stcode[array_stcode.length - 1]);
                enquiry.setTo_stn_name(array_stations[array_stations.length - 1]);
            }
        });
        // Preselects the last stop as destination and the first as origin, so a search made
        // without touching the spinners covers the train's whole run.
        editText_av_to.setSelection(array_stations.length - 1);
        editText_av_from.setSelection(0);
        layout_av_query.animate().setInterpolator(new BounceInterpolator()).setDuration(1200);
        layout_av_query.setVisibility(View.VISIBLE);
    }

    @Override
    public void sockTimeOut() {
        Common.dismissProgressbar();
    }

    /**
     * Checks the flags in a fixed order and the first equal to "1" wins: a train with both cls_2a
     * and cls_3a set gives "2A", and one with none set gives "SL". Each flag must be non-null.
     */
    private String getTrainClass() {
        String trainclass = "SL";
        if (trainSchedules.getTrainInfo().cls_1a.equalsIgnoreCase("1")) {
            trainclass = "1A";
        } else if (trainSchedules.getTrainInfo().cls_2a.equalsIgnoreCase("1")) {
            trainclass = "2A";
        } else if (trainSchedules.getTrainInfo().cls_3a.equalsIgnoreCase("1")) {
            trainclass = "3A";
        } else if (trainSchedules.getTrainInfo().cls_2s.equalsIgnoreCase("1")) {
            trainclass = "2S";
        } else if (trainSchedules.getTrainInfo().cls_cc.equalsIgnoreCase("1")) {
            trainclass = "CC";
        } else if (trainSchedules.getTrainInfo().cls_3e.equalsIgnoreCase("1")) {
            trainclass = "3E";
        }
        return trainclass;
    }

    private void listeners() {
        // The same drawable serves as the clear icon and as the width of its hit area in the touch
        // listener.
        final Drawable x = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_white_24px);

        av_train.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The icon is shown when characters are added; deleting text does not remove it.
                if (count >= 1) {
                    av_train.setCompoundDrawablesWithIntrinsicBounds(null, null, x, null);
                }

            }

            public void afterTextChanged(Editable s) {

            }
        });

        av_train.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // Without the icon there is nothing to hit, so the touch goes on to normal
                // editing.
                if (av_train.getCompoundDrawables()[2] == null) {

                    return false;

                }

                // Acts only when the finger lifts, so one tap clears the field once.
                if (event.getAction() != MotionEvent.ACTION_UP) {

                    return false;

                }

                // a tap on the clear icon at the right edge resets the search
                if (event.getX() > av_train.getWidth() - av_train.getPaddingRight() - x.getIntrinsicWidth()) {

                    av_train.setText("");
                    // Hiding the query layout below puts the button back in the first stage, so
                    // the next search loads a schedule again.
                    av_train.setCompoundDrawables(null, null, null, null);

                    layout_av_query.setVisibility(View.GONE);
                }

                return false;
            }
        });


        // Read once here, so the fare date is the day the view was created, not the day of the
        // click.
        myCalendar = Calendar.getInstance();
        // Three-letter US month and two-digit day, with no year.
        sdf = new SimpleDateFormat("MMM-dd", Locale.US);

        btn_av_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout's visibility decides the stage: hidden means no schedule has been
                // loaded yet.
                if (layout_av_query.getVisibility() == View.GONE) {
                    if (Common.isNetworkAvailable(getActivity())) {
                        if (!Common.isEmptyEditText(av_train)) {
                            // Any exception from getSchedule, such as a train text under five
                            // characters, closes the progress bar and is otherwise swallowed.
                            Common.showProgressbar(getActivity(), "", "", false);
                            try {
                                getSchedule();
                            } catch (Exception e) {
                                Common.dismissProgressbar();
                            }
                        }
                    } else {
                        Common.showNETWORDDisabledAlert(getActivity());
                    }

                } else {
                    if (Common.isNetworkAvailable(getActivity())) {
                        enquiry.setQuota(quota);
                        enquiry.set_class(getTrainClass());
                        // trainSchedules is set only by schedule(), which is also what makes the
                        // layout visible, so in this branch it is present.
                        enquiry.setTno(trainSchedules.getTrainInfo().trainNo);
                        enquiry.setDate_(sdf.format(myCalendar.getTime()));
                        getFare(enquiry);
                    } else {
                        Common.showNETWORDDisabledAlert(getActivity());
                    }

                }

            }
        });
    }
}
