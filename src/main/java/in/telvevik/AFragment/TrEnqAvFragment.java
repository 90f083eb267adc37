/*
 * Runs a two-stage train seat-availability search. In the first stage, the search button (or the
 * keyboard Done action) takes the first five digits typed into the train autocomplete and requests
 * that train's schedule. The schedule callback then fills the From/To spinners, shows only the
 * class buttons the train offers and reveals the query panel. Once the panel is visible, the
 * search button (or a tap on a class button) instead sends `enquiry`, with quota, class, train
 * number and date, for direct availability, and the answer is shown in a dialog. The calendar
 * button asks for a 7, 15 or 30-day range and opens `TrainAvCalFragment` with the results; the
 * panel's visibility, `enquiry` and `trainSchedules` are the state these steps share.
 */
package in.telvevik.AFragment;

import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import in.telvevik.R;
import in.telvevik.Adapter.TrainDirectAvailabilityAdapter;
import in.telvevik.Adapter.TrainListAdapter;
import in.telvevik.Database.TrainsHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice;
import android.support.v4.content.ContextCompat;
import unnamed.ScheduleCallback;
import unnamed.TrainAvCallback;

/**
 * The fragment is its own schedule and availability callback, so every reply from `TrainClient`
 * comes back to the methods below, and they dismiss the progress bar it opened.
 */
public class TrEnqAvFragment extends Fragment implements OnClickListener, OnDateSetListener, TrainAvCallback, ScheduleCallback {
    /**
     * Cached by `newInstance()`, so every call after the first returns this same object.
     */
    static TrEnqAvFragment fragment;
    ImageButton btnAvCal;
    DatePickerDialog datePickerDialog;
    /**
     * Set to `this` in `onCreateView` before the search listener can run; the listener passes it
     * to the schedule request.
     */
    ScheduleCallback scheduleCallbck;
    SimpleDateFormat sdf;
    /**
     * Written only by `schedule()`; the availability stage, `trainAvCheckCallback` and
     * `trainAVCal` read its train info, and they are reachable only once the panel it reveals is
     * shown.
     */
    TrainVoMapper.TrainSchWrap trainSchedules;
    private AutoCompleteTextView av_train;
    private TrainAvCallback availabilityCallback;
    /**
     * Set from the label of the tapped class button; until one is tapped the availability search
     * puts a null class into `enquiry`.
     */
    private String avclass;
    private Button btn_av_search;
    private Button cls1a;
    private Button cls2a;
    private Button cls2s;
    private Button cls3a;
    private Button cls3e;
    private Button clscc;
    private Button clssl;
    /**
     * These labels are compared case-insensitively with button text in `onClick`; the button
     * labelled SS sends class code 2S, while the others send their own label.
     */
    private String cls_1a = "1A";
    private String cls_2a = "2A";
    private String cls_2s = "SS";
    private String cls_3a = "3A";
    private String cls_3e = "3E";
    private String cls_cc = "CC";
    private String cls_sl = "SL";
    private AppCompatSpinner editText_av_from;
    private AppCompatSpinner editText_av_to;
    private TextView editText_av_date;
    /**
     * Created in `onCreateView`; the spinner listeners fill its station codes and names, and the
     * search click adds quota, class, train number and date.
     */
    private Enquiry enquiry;
    private LinearLayout layout_av_query;
    /**
     * Shared by the date picker: `showDPicker` moves it 120 days ahead to set the maximum, and
     * `onDateSet` then overwrites its year, month and day with the chosen date.
     */
    private Calendar myCalendar;
    private String quota;
    private TextView txt_tr_item_trname;

    public static TrEnqAvFragment newInstance() {
        if (fragment == null) {
            fragment = new TrEnqAvFragment();
        }
        return fragment;
    }

    public TrEnqAvFragment() {
    }

    /**
     * Binds the views to fields; `filldata` and `listeners` use these fields, so this must run
     * first.
     */
    private void init(View v) {
        layout_av_query = (LinearLayout) v.findViewById(R.id.layout_av_query);
        av_train = (AutoCompleteTextView) v.findViewById(R.id.editText_av_train);
        editText_av_from = (AppCompatSpinner) v.findViewById(R.id.editText_av_from);
        editText_av_to = (AppCompatSpinner) v.findViewById(R.id.editText_av_to);
        editText_av_date = (TextView) v.findViewById(R.id.txt_av_date);
        txt_tr_item_trname = (TextView) v.findViewById(R.id.txt_tr_item_trname);
        cls1a = (Button) v.findViewById(R.id.btn_av_1a);
        cls2a = (Button) v.findViewById(R.id.btn_av_2a);
        cls3a = (Button) v.findViewById(R.id.btn_av_3a);
        cls3e = (Button) v.findViewById(R.id.btn_av_3e);
        cls2s = (Button) v.findViewById(R.id.btn_av_2s);
        clscc = (Button) v.findViewById(R.id.btn_av_cc);
        clssl = (Button) v.findViewById(R.id.btn_av_sl);
        btn_av_search = (Button) v.findViewById(R.id.btn_av_search);
        btnAvCal = (ImageButton) v.findViewById(R.id.btnAvCal);
    }

    private void listeners() {
        // Loaded once; its intrinsic width is also used by the touch handler to find where the
        // icon sits.
        final Drawable clearIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_field);
        av_train.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // The last argument is the number of characters just inserted, so the clear icon
            // appears whenever text is typed; only the tap handler below removes it.
            public void onTextChanged(CharSequence charSequence, int i, int i1, int input) {
                if (input >= 1) {
                    av_train.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // A tap on the trailing clear icon empties the field and hides the query panel
        av_train.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Index 2 is the trailing drawable; without the icon, touches are left to the
                // field.
                if (av_train.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Hit test for the icon area, for example width 600, right padding 16 and icon 48
                // give a touch x above 536.
                if (event.getX() > av_train.getWidth() - av_train.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    av_train.setText("");
                    av_train.setCompoundDrawables(null, null, null, null);
                    layout_av_query.setVisibility(View.GONE);
                }
                // Returning false lets the field still handle the touch normally, cursor placement
                // included.
                return false;
            }
        });
        av_train.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard goes through the same click logic, so it runs whichever
                // stage the panel's visibility selects.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                btn_av_search.performClick();
                return true;
            }
        });
        btn_av_search.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A hidden panel means no schedule is loaded yet, so this branch fetches one;
                // otherwise the availability branch runs.
                if (layout_av_query.getVisibility() == View.GONE) {
                    if (Common.isNetworkAvailable(getActivity())) {
                        // Needs at least five characters whose first five are digits, for example
                        // "12951 Express" yields "12951"; text such as "1295A" returns with no
                        // message.
                        if (!Common.isEmptyEditText(av_train) && !av_train.getText().toString().isEmpty() && av_train.getText().toString().length() > 4 && av_train.getText().toString().substring(0, 5).matches("\\d{5}")) {
                            // The callback methods `schedule`, `trainError` and `sockTimeOut`
                            // dismiss this progress bar.
                            Common.showProgressbar(getActivity(), "", "", false);
                            try {
                                TrainClient.getInstance().trainSchedule(getActivity(), av_train.getText().toString().substring(0, 5), scheduleCallbck);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        return;
                    }
                } else if (Common.isNetworkAvailable(getActivity())) {
                    Common.showProgressbar(getActivity(), "", "", true);
                    // From/To codes are already in `enquiry` from the spinner listeners; the date
                    // sent is the displayed "MMM-dd" text.
                    enquiry.setQuota(quota);
                    enquiry.set_class(avclass);
                    enquiry.setTno(trainSchedules.getTrainInfo().trainNo);
                    enquiry.setDate_(editText_av_date.getText().toString());
                    TrainClient.getInstance().trainavDirect(getActivity(), enquiry, availabilityCallback);
                    return;
                }
                // Reached when the network is unavailable in either stage, because the first
                // branch's network check falls through to here.
                Common.showNETWORDDisabledAlert(getActivity());
            }
        });
        myCalendar = Calendar.getInstance();
        // Produces text such as "Mar-05"; `Locale.US` keeps the month abbreviation in English
        // regardless of device language.
        sdf = new SimpleDateFormat("MMM-dd", Locale.US);
        editText_av_date.setText(sdf.format(myCalendar.getTime()));
        editText_av_date.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDPicker();
            }
        });
    }

    /**
     * Opens the train database for the autocomplete adapter; a failed open is only printed, and
     * the adapter is attached anyway.
     */
    private void filldata() {
        TrainsHelper db = new TrainsHelper(getActivity().getApplicationContext());
        try {
            db.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        av_train.setAdapter(new TrainListAdapter(getActivity().getApplicationContext(), db));
        Collections.addAll(new ArrayList(), getResources().getStringArray(R.array.av_quota_labels));
    }

    /**
     * Lets the user pick a date from today up to 120 days ahead, starting on today.
     */
    private void showDPicker() {
        myCalendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("Calender");
        // The dialog already took today's fields, so moving the calendar forward now affects only
        // the maximum date.
        myCalendar.add(Calendar.DAY_OF_YEAR, 120);
        datePickerDialog.setMaxDate(myCalendar);
        datePickerDialog.setOkText("Ok");
        // A fresh `Calendar` is used here because `myCalendar` now points 120 days ahead.
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Registered only on the class buttons, in `schedule`, so the cast to `Button` holds; each tap
     * picks a class and searches at once.
     */
    public void onClick(View v) {
        String clbtntxt = ((Button) v).getText().toString();
        if (clbtntxt.equalsIgnoreCase(cls_1a)) {
            avclass = "1A";
        }
        if (clbtntxt.equalsIgnoreCase(cls_2a)) {
            avclass = "2A";
        }
        if (clbtntxt.equalsIgnoreCase(cls_3a)) {
            avclass = "3A";
        }
        if (clbtntxt.equalsIgnoreCase(cls_sl)) {
            avclass = "SL";
        }
        if (clbtntxt.equalsIgnoreCase(cls_2s)) {
            avclass = "2S";
        }
        if (clbtntxt.equalsIgnoreCase(cls_cc)) {
            avclass = "CC";
        }
        if (clbtntxt.equalsIgnoreCase(cls_3e)) {
            avclass = "3E";
        }
        // The class buttons are usable only after `schedule` shows the panel, so this click takes
        // the availability branch.
        btn_av_search.performClick();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * `init` must precede `filldata` and `listeners`, which use the bound views; `enquiry` may be
     * created after `listeners` because the click handlers read the field only when clicked.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tren_availability, container, false);
        availabilityCallback = this;
        scheduleCallbck = this;
        init(v);
        filldata();
        listeners();
        // The quota starts as GN and nothing else in this fragment changes it.
        quota = "GN";
        enquiry = new Enquiry();
        // Touching the empty background hides the keyboard; returning false keeps the touch
        // flowing to other handlers.
        v.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Common.hideKeyboard(getActivity(), v);
                return false;
            }
        });
        return v;
    }

    /**
     * `monthOfYear` is zero-based, like `Calendar.MONTH`, so it can be stored directly.
     */
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        editText_av_date.setText(sdf.format(myCalendar.getTime()));
        editText_av_date.clearFocus();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the result dialog; the header classes come from the first entry, so the result is
     * expected to hold at least one entry.
     */
    public void trainAvCheckCallback(TrainVoMapper.TrainAvCheck result) {
        Common.dismissProgressbar();
        Train train = trainSchedules.getTrainInfo();
        Builder dialog = new Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_direct_availability, null);
        ArrayList<TrainAv> classes = result.getTrainAvs();
        TextView txt_item_from = (TextView) view.findViewById(R.id.txt_item_from);
        TextView txt_item_to = (TextView) view.findViewById(R.id.txt_item_to);
        TextView txt_item_quota = (TextView) view.findViewById(R.id.txt_item_quota);
        TextView txt_item_class1 = (TextView) view.findViewById(R.id.txt_item_class1);
        TextView txt_item_class2 = (TextView) view.findViewById(R.id.txt_item_class2);
        TextView txt_item_name = (TextView) view.findViewById(R.id.txt_item_name);
        txt_item_class1.setText(classes.get(0).class1);
        txt_item_class2.setText(classes.get(0).class2);
        // When both class fields are equal, for example "3A" and "3A", the second label is hidden
        // so the class appears only once.
        if (classes.get(0).class1.equals(classes.get(0).class2)) {
            txt_item_class2.setVisibility(View.GONE);
        }
        txt_item_name.setText(train.namePretty);
        // Quota and station names are taken from `enquiry` as it was sent, not from the current
        // spinner state.
        txt_item_quota.setText(enquiry.getQuota());
        txt_item_from.setText(enquiry.getFrom_stn_name());
        txt_item_to.setText(enquiry.getTo_stn_name());
        ((ListView) view.findViewById(R.id.list_direct_av)).setAdapter(new TrainDirectAvailabilityAdapter(getActivity().getApplicationContext(), classes, false));
        // Makes the custom view fill the dialog's content area.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.customView(view, false);
        dialog.show();
    }

    /**
     * Only stops the progress bar; no message is shown for the error.
     */
    public void trainError(String error) {
        Common.dismissProgressbar();
    }

    /**
     * Also used by `trainAVCal` for an empty result, so both cases end silently.
     */
    public void sockTimeOut() {
        Common.dismissProgressbar();
    }

    /**
     * An empty list is treated like a timeout; otherwise the calendar fragment is added over
     * `R.id.container` and put on the back stack.
     */
    public void trainAVCal(ArrayList<TrainAv> trainAvs) {
        if (trainAvs.size() != 0) {
            Common.dismissProgressbar();
            TrainAvCalFragment trmonthcal = TrainAvCalFragment.getInstance(trainSchedules.getTrainInfo(), enquiry, trainAvs);
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, trmonthcal, "trainAvCalFragment").addToBackStack(null).commit();
            // Runs the transaction at once, not on a later pass of the main thread.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            return;
        }
        sockTimeOut();
    }

    /**
     * Receives the schedule, stores it for later requests and switches the screen to the
     * availability stage by showing the query panel.
     */
    public void schedule(TrainVoMapper.TrainSchWrap result) {
        Common.hideKeyboard(getActivity(), av_train);
        trainSchedules = result;
        final Train train = result.getTrainInfo();
        Common.dismissProgressbar();
        txt_tr_item_trname.setText(train.trainName);
        new ArrayAdapter(getActivity(), R.layout.station_list_item, R.id.title_txt, getTrClass(result.getTrainInfo()));
        // A flag of "1" means the class is offered; each button is shown or hidden to match, for
        // example `cls_sl` "1" and `cls_1a` "0" show Sleeper and hide 1A.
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
        // Attached on every schedule; setting a listener again replaces the previous one.
        cls1a.setOnClickListener(this);
        cls2a.setOnClickListener(this);
        cls2s.setOnClickListener(this);
        cls3a.setOnClickListener(this);
        cls3e.setOnClickListener(this);
        clssl.setOnClickListener(this);
        clscc.setOnClickListener(this);
        // The two arrays share indexes, so a spinner position maps to both a station name and its
        // code.
        final String[] array_stations = new String[result.getTrainsch().size()];
        final String[] array_stcode = new String[result.getTrainsch().size()];
        for (int ii = 0; ii < result.getTrainsch().size(); ii++) {
            array_stations[ii] = result.getTrainsch().get(ii).getStname();
            array_stcode[ii] = result.getTrainsch().get(ii).getStcode();
        }
        // Both spinners use one adapter over the same station list.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), R.layout.station_list_item, R.id.title_txt, array_stations);
        editText_av_from.setAdapter(adapter2);
        editText_av_to.setAdapter(adapter2);
        editText_av_from.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                enquiry.setFcode(array_stcode[position]);
                enquiry.setFrom_stn_name(array_stations[position]);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                enquiry.setFrom_stn_name(array_stations[1]);
                enquiry.setFcode(array_stcode[1]);
            }
        });
        editText_av_to.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                enquiry.setTcode(array_stcode[position]);
                enquiry.setTo_stn_name(array_stations[position]);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                enquiry.setTcode(array_stcode[array_stcode.length - 1]);
                enquiry.setTo_stn_name(array_stations[array_stations.length - 1]);
            }
        });
        // The route defaults to the first station through to the last; the selection listeners
        // then write these codes and names into `enquiry`.
        editText_av_to.setSelection(array_stations.length - 1);
        editText_av_from.setSelection(0);
        layout_av_query.animate().setInterpolator(new BounceInterpolator()).setDuration(1200);
        layout_av_query.setVisibility(View.VISIBLE);
        // The click handler holds the train from this schedule, so a later schedule replaces it
        // with its own.
        btnAvCal.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getAVCal(train);
            }
        });
    }

    /**
     * Returns the offered class labels in the order SL, 1A, 2A, 3A, SS, 3E, CC, for example ["SL",
     * "3A"] for a train offering only Sleeper and 3A.
     */
    private ArrayList<String> getTrClass(Train result) {
        ArrayList<String> cls = new ArrayList();
        if (result.cls_sl.equals("1")) {
            cls.add(cls_sl);
        }
        if (result.cls_1a.equals("1")) {
            cls.add(cls_1a);
        }
        if (result.cls_2a.equals("1")) {
            cls.add(cls_2a);
        }
        if (result.cls_3a.equals("1")) {
            cls.add(cls_3a);
        }
        if (result.cls_2s.equals("1")) {
            cls.add(cls_2s);
        }
        if (result.cls_3e.equals("1")) {
            cls.add(cls_3e);
        }
        if (result.cls_cc.equals("1")) {
            cls.add(cls_cc);
        }
        return cls;
    }

    /**
     * Shows a single-choice list with nothing preselected; the chosen index (0, 1 or 2) goes to
     * `avcall`.
     */
    private void getAVCal(final Train train) {
        Builder dialog = new Builder(getActivity());
        dialog.items(new String[]{"Next 7 days", "Next 15 days", "Next 30 days"}).itemsCallbackSingleChoice(-1, new ListCallbackSingleChoice() {
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                avcall(train, which);
                return false;
            }
        });
        dialog.title("Availability Calender of " + train.trainName);
        dialog.build().show();
    }

    /**
     * Requests availability from today to an end date 7 days ahead, 15 days ahead or one calendar
     * month ahead, both as "yyyy-MM-dd".
     */
    private void avcall(Train train, int position) {
        Calendar calAfter = Calendar.getInstance();
        // This local format differs from the "MMM-dd" display field it shadows, because the range
        // request uses a full year-month-day date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String curdate = sdf.format(Calendar.getInstance().getTime());
        switch (position) {
            case 0:
                calAfter.add(Calendar.DATE, 7);
                break;
            case 1:
                calAfter.add(Calendar.DATE, 15);
                break;
            case 2:
                // Adding a month clamps the day, so the 31st of a month followed by a 30-day month
                // becomes that month's 30th.
                calAfter.add(Calendar.MONTH, 1);
                break;
        }
        String afterdate = sdf.format(calAfter.getTime());
        Common.showProgressbar(getActivity(), "", "");
        // `this` receives the reply in `trainAVCal`, which dismisses the progress bar opened just
        // above.
        TrainClient.getInstance().trainavCal(getActivity(), train.trainNo, curdate, afterdate, this);
    }
}
