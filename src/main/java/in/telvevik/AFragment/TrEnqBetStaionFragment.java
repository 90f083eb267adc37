/*
 * Builds a train search between two stations from a from-station, a to-station, a travel date and
 * a quota, saves it as a recent enquiry and sends it through TrainClient, whose replies come back
 * through the TrainCallback methods. The two station fields are filled from outside: tapping one
 * opens the host NavigationActivity's search and records which field was tapped in fromEdit, and
 * searchquery later writes the chosen text into that field. onCreateView runs init, which opens
 * the stations database and then calls listener to wire every control. listener also replays an
 * "enquiry" argument by clicking search. A result list opens TelveVikResultsActivity with the
 * trains and the enquiry.
 */
package in.telvevik.AFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import in.telvevik.R;
import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.TelveVikResultsActivity;
import in.telvevik.Database.RecentEnquiryHelper;
import in.telvevik.Database.RecentEnquiryHelperBuilder;
import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.TrainClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import unnamed.TrainCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class TrEnqBetStaionFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TrainCallback {

    private View view;
    private Button btn_train_search;
    private EditText ed_from, ed_to;
    private Calendar myCalendar;
    private TextView textView_date;
    private ImageView btn_swap;
    /**
     * Quota code sent with the enquiry; listener sets it to "GN" and the spinner replaces it by
     * position.
     */
    private String quota;
    private Spinner spinner_quota;
    /**
     * Enquiry last built by getTrainData; trainListCallback forwards it as "enq", so it must be
     * set before the reply arrives.
     */
    private Enquiry enquiry;
    SimpleDateFormat sdf;

    public TrEnqBetStaionFragment() {
        // An empty bundle here keeps getArguments() non-null, which newInstance needs when it
        // clears the arguments of a reused instance.
        setArguments(new Bundle());
    }

    private void init() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        btn_train_search = (Button) view.findViewById(R.id.train_btn_betstation);
        ed_from = (EditText) view.findViewById(R.id.ed_train_from);
        ed_to = (EditText) view.findViewById(R.id.ed_train_to);
        textView_date = (TextView) view.findViewById(R.id.txt_date);
        spinner_quota = (Spinner) view.findViewById(R.id.intrain_spinner);
        btn_swap = (ImageView) view.findViewById(R.id.train_btn_swap);

        myCalendar = Calendar.getInstance();

        ArrayList<String> listQta = new ArrayList<>();
        // Spinner labels come from a resource array; listener maps positions 0–7 to quota codes,
        // so the array order must match that mapping.
        Collections.addAll(listQta, getResources().getStringArray(R.array.qta_headerarray));

        ArrayAdapter<String> adpter_quota = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_layout, R.id.textView_spinner, listQta);
        spinner_quota.setAdapter(adpter_quota);
        adpter_quota.setDropDownViewResource(R.layout.spinner_dropdwn_item);

        ed_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the next searchquery result belongs in the from-field.
                fromEdit = true;
                ((NavigationActivity) getActivity()).showSearch();
            }
        });

        ed_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromEdit = false;
                ((NavigationActivity) getActivity()).showSearch();
            }
        });

        // Opened before listener() runs, because listener turns argument station codes into field
        // text through this helper.
        stationsHelper = new StationsHelper(getActivity());
        stationsHelper.open();

        listener();
    }


    /**
     * Hands out one shared static instance while no screen holds it; a screen that still holds it
     * (another activity's tabs) gets a new one. A repeat call clears the old arguments before the
     * new bundle is set, so a stale "enquiry" cannot trigger a second automatic search.
     */
    public static TrEnqBetStaionFragment newInstance(Bundle bundle) {
        if (trEnqBetStaionFragment == null || trEnqBetStaionFragment.isAdded()) {
            trEnqBetStaionFragment = new TrEnqBetStaionFragment();
        } else {
            trEnqBetStaionFragment.getArguments().clear();
        }
        trEnqBetStaionFragment.setArguments(bundle);
        return trEnqBetStaionFragment;
    }

    /**
     * Shared instance that newInstance reuses while no screen holds it.
     */
    static TrEnqBetStaionFragment trEnqBetStaionFragment;

    private void showAds() {
        FragmentManager childFragMan = getChildFragmentManager();
        FragmentTransaction childFragTrans = childFragMan.beginTransaction();
        // Writes "KEY" = "travel" into the host activity's intent before any existing ad child is
        // looked up.
        getActivity().getIntent().putExtra("KEY", "travel");

        AdsFragment adsFragment = (AdsFragment) childFragMan.findFragmentById(R.id.adfragment_container);
        if (adsFragment != null) {
            // commitAllowingStateLoss lets the removal go through without throwing when the
            // activity state is already saved.
            childFragTrans.remove(adsFragment).commitAllowingStateLoss();
        }
    }


    void getTrainData() {
        try {
            // Station text is expected as "name - code": "Pune Jn - PUNE" splits into "Pune Jn "
            // and " PUNE", trimmed below to name and code; text without a dash has no index 1, and
            // the exception is caught below so nothing is sent.
            String spf[] = ed_from.getText().toString().split("-");
            String spt[] = ed_to.getText().toString().split("-");
            // "From" and "To" are treated as placeholder text, so no search runs until both
            // stations have been chosen.
            if (spf.length > 0 && !ed_from.getText().toString().equals("From") && !ed_to.getText().toString().equals("To") && !textView_date.getText().equals("")) {
                recentEnquiryHelper = new RecentEnquiryHelperBuilder().setContext(getActivity()).createRecentEnquiryHelper();
                recentEnquiryHelper.open();

                enquiry = new Enquiry();
                enquiry.setFcode(spf[1].trim());
                enquiry.setFrom_stn_name(spf[0].trim());
                enquiry.setTcode(spt[1].trim());
                enquiry.setTo_stn_name(spt[0].trim());
                enquiry.setDate_(textView_date.getText().toString());
                enquiry.setQuota(quota);

                // The enquiry is stored before the request, so it is kept in the history even if
                // the request never returns.
                recentEnquiryHelper.insertEvent(enquiry);

                // The reply arrives later through trainListCallback, noTrainsAvail or sockTimeOut,
                // and each of them closes the progress bar opened next.
                TrainClient.getInstance().trainEnquiry(getActivity().getApplicationContext(), enquiry, this);
                Common.showProgressbar(getActivity(), "", "");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void listener() {
        // Day, English three-letter month and four-digit year joined by dashes; the field starts
        // at today's date and onDateSet reuses this formatter.
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        textView_date.setText(sdf.format(myCalendar.getTime()));
        textView_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.hideKeyboard(getActivity(), getActivity().getWindow().getDecorView());
                showDatePicker();
            }
        });

        quota = "GN";
        spinner_quota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A position outside 0–7 leaves the previous quota in place.
                switch (i) {
                    case 0:
                        quota = "GN";
                        break;
                    case 1:
                        quota = "TQ";
                        break;
                    case 2:
                        quota = "PT";
                        break;
                    case 3:
                        quota = "LD";
                        break;
                    case 4:
                        quota = "DF";
                        break;
                    case 5:
                        quota = "DP";
                        break;
                    case 6:
                        quota = "FT";
                        break;
                    case 7:
                        quota = "SS";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                quota = "GN";
            }
        });

        btn_train_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Common.isNetworkAvailable(getActivity().getApplicationContext())) {
                    Common.hideKeyboard(getActivity(), getActivity().getWindow().getDecorView());
                    getTrainData();
                } else {
                    Common.showNETWORDDisabledAlert(getActivity());
                }
            }
        });

        btn_swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                rotation.setRepeatCount(0);
                btn_swap.startAnimation(rotation);
                // The to-text is held in a temporary so both fields swap their full "name - code"
                // strings.
                String swape = ed_to.getText().toString();
                ed_to.setText(ed_from.getText().toString());
                ed_from.setText(swape);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Common.hideKeyboard(getActivity(), view);
                // Returning false lets the touch continue to other handlers after the keyboard is
                // hidden.
                return false;
            }
        });

        // A passed enquiry refills both fields from its station codes and clicks search, so the
        // network check and getTrainData run as if the user had tapped; the date stays today and
        // the quota "GN".
        if (getArguments() != null) {
            Enquiry bundle = (Enquiry) getArguments().getSerializable("enquiry");
            if ( bundle!= null) {
                ed_from.setText(stationsHelper.getStation(bundle.getFcode()));
                ed_to.setText(stationsHelper.getStation(bundle.getTcode()));
                btn_train_search.performClick();
            }
        }

    }

    @Override
    public void noTrainsAvail() {
        Common.dismissProgressbar();
        // The progress bar is closed before the detach check, so it never stays open after the
        // user has left.
        if (getActivity() == null) return;
        Snackbar.make(view, "No trains available between stations", Snackbar.LENGTH_SHORT).show();
    }

    boolean fromEdit;

    /**
     * Receives the station text chosen in the host's search; a null query changes nothing, and
     * fromEdit picks the target field.
     */
    public void searchquery(String query) {
        if (query != null)
            if (ed_from != null || ed_to != null) {
                if (fromEdit) {
                    ed_from.setText(query);
                } else {
                    ed_to.setText(query);
                }
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tren_betstations, container, false);
        init();
        showAds();
        // Runs each time the view is created, after the ad child has been handled.
        MobileAds.initialize(getActivity(), getString(R.string.app_id));
        return view;
    }

    public void showDatePicker() {
        // Rebuilt from now, so the picker always opens on today.
        myCalendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                myCalendar.get(Calendar.YEAR), // Initial year selection
                myCalendar.get(Calendar.MONTH), // Initial month selection
                myCalendar.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        dpd.setTitle("Calender");
        dpd.setOkText("Ok");
        // The selectable range runs from today to 120 days ahead; this same calendar is then
        // reused by onDateSet.
        myCalendar.add(Calendar.DAY_OF_YEAR, 120);
        dpd.setMaxDate(myCalendar);
        dpd.setMinDate(Calendar.getInstance());
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        textView_date.setText(sdf.format(myCalendar.getTime()));
        textView_date.clearFocus();

    }

    @Override
    public void trainListCallback(ArrayList<Train> mTrainList) {
        Common.dismissProgressbar();
        // A reply that comes after the user left the screen is dropped.
        if (getActivity() == null) return;
        Intent resIntent = new Intent();
        resIntent.setClass(getActivity().getApplicationContext(), TelveVikResultsActivity.class);
        // The results activity gets the train list under "trains" and the enquiry under "enq".
        resIntent.putParcelableArrayListExtra("trains", mTrainList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("enq", enquiry);
        resIntent.putExtras(bundle);
        startActivity(resIntent);
    }

    /**
     * Created and opened anew for each search in getTrainData.
     */
    RecentEnquiryHelper recentEnquiryHelper;
    StationsHelper stationsHelper;

    @Override
    public void sockTimeOut() {
        Common.dismissProgressbar();
        if (getActivity() == null) return;
        Snackbar.make(view, "Socket timeout, try again", Snackbar.LENGTH_SHORT).show();
    }


}
