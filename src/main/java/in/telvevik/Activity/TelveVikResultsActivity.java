/*
 * Displays the train list handed in through the launching intent and lets the user narrow it,
 * re-run the enquiry, and open follow-up lookups. Two lists hold the state. trainArrayList is the
 * full result, and sort is the visible subset; sort is the same object the adapter renders, so
 * search and filters rebuild it in place from the full list before notifying the adapter. Changing
 * the quota or the date sends a new enquiry through the TrainClient singleton, and
 * trainListCallback refills both lists. Schedule, running status and availability-calendar
 * requests also pass this activity as the callback, show a progress bar first, and the matching
 * callback dismisses it.
 */
package in.telvevik.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import in.telvevik.AFragment.MySampleFabFragment;
import in.telvevik.AFragment.TrainAvCalFragment;
import in.telvevik.Adapter.TrainsAdapter;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.POJOS.TrainData;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.R;
import in.telvevik.Utils.BaseActivity;
import in.telvevik.Utils.Common;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Pattern;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.ScheduleCallback;
import unnamed.TrainAvCallback;
import unnamed.TrainCallback;
import unnamed.TrainStatusCallback;

public class TelveVikResultsActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        DatePickerDialog.OnDateSetListener, TrainAvCallback, ScheduleCallback, TrainCallback,
        TrainStatusCallback, TrainsAdapter.TrainsListener {

    /**
     * Static, so the selections made in the filter sheet outlive a single sheet. onResult stores
     * them here and showBottomSheetFragment passes them back in, so a reopened sheet starts from
     * the previous choice.
     */
    static Result filterResult;
    FloatingActionButton fab_filter;
    TrainData mdTrainData;
    BottomSheetDialogFragment myBottomSheet;
    SearchView searchView;
    Train train;
    Timer updateAdsTimer;
    /**
     * True only while the date picker was opened for a running-status lookup. It makes onDateSet
     * query status instead of changing the enquiry date, and both onDateSet and the picker's
     * dismiss listener clear it.
     */
    boolean getRunnStat;
    /**
     * Stays false until onUserInteraction runs. Spinner selection events delivered before that,
     * such as the one reported when the spinner is first laid out, therefore do not start a new
     * enquiry.
     */
    boolean isUserInteraction;
    /**
     * Keeps updateUserHistory to one call per enquiry. onDateSet resets it after a date change, so
     * the next interaction reports the new enquiry.
     */
    boolean sentHIstory = false;
    private AppBarLayout mAppBarLayout;
    private RecyclerView recyclerView;
    private Button header_enquiry_date;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Spinner spinner_quota;
    /**
     * Full, unfiltered result. Search and filters always read from it, so they never compound on
     * an earlier search or filter.
     */
    private ArrayList<Train> trainArrayList;
    /**
     * The list the adapter renders. It must only be cleared and refilled, never reassigned, or the
     * adapter would keep showing the old object.
     */
    private ArrayList<Train> sort;
    private Calendar myCalendar;
    /**
     * Index into sort of the train whose running status was requested. It is saved here because
     * the date arrives later, in onDateSet.
     */
    private int position = 0;
    private TrainClient trainClient;
    private TrainsAdapter trainVoListAdapter;
    public Enquiry enquiry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_train_list_main);
        initView();
    }

    private void initData() {
        List<String> categories = new ArrayList<>();
        // The order of R.array.classes must match the position-to-quota switch in the spinner
        // listener: positions 0 to 7.
        Collections.addAll(categories, getResources().getStringArray(R.array.classes));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_new_item, R.id.txt_view, categories);
        spinner_quota.setAdapter(dataAdapter);
        header_enquiry_date.setText(enquiry.getDate_());
        // The adapter receives the sort reference itself, which is what lets in-place edits show
        // up after notifyDataSetChanged.
        trainVoListAdapter = new TrainsAdapter(this, sort, this, enquiry);
        recyclerView.setAdapter(trainVoListAdapter);
        trainVoListAdapter.notifyDataSetChanged();
        // filterResult is static and shared by all instances, so each new screen starts with empty
        // filters.
        filterResult = new Result();
        // Runs after filterResult is reset, and needs enquiry already set, because listeners()
        // parses its date.
        listeners();
    }

    private void listeners() {
        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetFragment();
            }
        });

        myCalendar = Calendar.getInstance();

        // The enquiry date is expected as dd-MMM-yyyy with an English month abbreviation. If
        // parsing fails, the calendar keeps the current time.
        SimpleDateFormat sdDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            myCalendar.setTime(sdDate.parse(enquiry.getDate_()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        spinner_quota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isUserInteraction) {
                    // Collapses the app bar so the list is in view while the new enquiry loads.
                    mAppBarLayout.setExpanded(false, true);
                    // Maps the spinner position to a quota code. Any position above 7 leaves the
                    // quota unchanged but still re-sends the enquiry below.
                    switch (position) {
                        case 0:
                            enquiry.setQuota("GN");
                            break;
                        case 1:
                            enquiry.setQuota("TQ");
                            break;
                        case 2:
                            enquiry.setQuota("PT");
                            break;
                        case 3:
                            enquiry.setQuota("LD");
                            break;
                        case 4:
                            enquiry.setQuota("DF");
                            break;
                        case 5:
                            enquiry.setQuota("DP");
                            break;
                        case 6:
                            enquiry.setQuota("FT");
                            break;
                        case 7:
                            enquiry.setQuota("SS");
                            break;
                    }
                    getTrainData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        header_enquiry_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    private void initView() {
        // The launching intent must carry extras with the Enquiry under "enq". The toolbar title
        // is built from its from and to codes.
        enquiry = (Enquiry) getIntent().getExtras().getSerializable("enq");
        setupToolbar(R.id.main_toolbar_title,
                String.format("%s to %s", enquiry.getFcode(), enquiry.getTcode()),
                android.R.color.white, android.R.color.transparent, R.drawable.ic_back_blue_24dp);
        fab_filter = findViewById(R.id.fab_filter);
        recyclerView = findViewById(R.id.recyclerViewTrainForAds);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        spinner_quota = findViewById(R.id.spinner_quota);
        mAppBarLayout = findViewById(R.id.appbar);
        header_enquiry_date = findViewById(R.id.header_enquiry_date);
        collapsingToolbarLayout = findViewById(R.id.main_collapsing);
        // The intent must also carry the train list under "trains". That list object becomes sort,
        // and trainArrayList starts as a separate copy of it.
        sort = getIntent().getParcelableArrayListExtra("trains");
        trainArrayList = new ArrayList<>();
        trainArrayList.addAll(sort);
        initData();
    }

    private void showBottomSheetFragment() {
        myBottomSheet = MySampleFabFragment.newInstance(filterResult);
        myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
    }

    private void showDatePicker() {
        // The picker always opens on today, not on the enquiry's current date. myCalendar is later
        // reused by onDateSet to hold the chosen date.
        myCalendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle("Select date");
        dpd.setOkText("Ok");
        // The 120 days are added only after the year, month and day were read for the initial
        // selection, so the picker opens on today but allows dates up to 120 days ahead.
        myCalendar.add(Calendar.DAY_OF_YEAR, 120);
        dpd.setMaxDate(myCalendar);
        // Only an enquiry date is limited to today or later. A running-status lookup may pick past
        // dates.
        if (!getRunnStat) {
            dpd.setMinDate(Calendar.getInstance());
        }
        // show the dialog
        dpd.show(getFragmentManager(), "Datepickerdialog");
        // Clears the running-status mode when the dialog closes, so a cancelled status pick does
        // not turn the next date pick into a status lookup.
        dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getRunnStat = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes any progress dialog left open by a request still in flight when the user leaves.
        Common.dismissProgressbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Typing in the search field reaches onQueryTextChange below.
            searchView.setOnQueryTextListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat sdDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        // In running-status mode the enquiry and its header are left untouched. Only the saved
        // train and the chosen date are sent.
        if (getRunnStat) {
            Common.showProgressbar(this, "", "");
            TrainClient.getInstance().trainStatus(getApplicationContext(),
                    sort.get(position).trainNo, sdDate.format(myCalendar.getTime()), this);
            getRunnStat = false;
        } else {
            header_enquiry_date.setText(sdDate.format(myCalendar.getTime()));
            header_enquiry_date.clearFocus();
            // The enquiry now carries the new date before getTrainData re-sends it.
            enquiry.setDate_(sdDate.format(myCalendar.getTime()));
            getTrainData();
            sentHIstory = false;
        }
    }

    @Override
    public void onDestroy() {
        if (updateAdsTimer != null)
            updateAdsTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Rebuilds sort from the full list and ignores any active filter. A train matches when its
        // number, name or namePretty contains the text, case-insensitively; Pattern.quote makes
        // characters such as "." or "(" literal. For example, "ab" matches "Cab". Empty text
        // matches every non-null train, which restores the full list.
        sort.clear();
        for (Train dto : trainArrayList) {
            if (dto != null && (dto.trainNo != null && Pattern.compile(Pattern.quote(newText),
                    Pattern.CASE_INSENSITIVE).matcher(dto.trainNo).find() ||
                    dto.trainName != null && Pattern.compile(Pattern.quote(newText),
                            Pattern.CASE_INSENSITIVE).matcher(dto.trainName).find() ||
                    dto.namePretty != null && Pattern.compile(Pattern.quote(newText),
                            Pattern.CASE_INSENSITIVE).matcher(dto.namePretty).find())) {
                sort.add(dto);
            }
        }
        trainVoListAdapter.notifyDataSetChanged();
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public void onResult(Object o) {
        // The filter sheet reports these two strings when it is dismissed without applying. Both
        // restore the full list; any other value must be a Result.
        if (o.toString().equalsIgnoreCase("swiped_down") || o.toString().equalsIgnoreCase("closed")) {
            sort.clear();
            sort.addAll(trainArrayList);
        } else {
            // Filters start from a fresh TrainData over the full list, so each application
            // replaces the previous filter instead of narrowing it further.
            mdTrainData = new TrainData(trainArrayList);
            sort.clear();
            filterResult = (Result) o;
            List<Train> sortbyClassList = mdTrainData.getAllTrains();
            List<Train> sortBySelectedDaysOfWeekList;
            // An empty string means no choice for that filter. The class filter runs first and the
            // rbtn filter runs on its output. For example, cls "" with rbtn set applies only the
            // rbtn filter, to all trains.
            if (!filterResult.cls.equals("")) {
                sortbyClassList = mdTrainData.getClassFilteredTrains(filterResult.cls, sortbyClassList);
            }
            if (!filterResult.rbtn.equals("")) {
                sortBySelectedDaysOfWeekList = mdTrainData.getRadioFilteredTrains(filterResult.rbtn, sortbyClassList);
            } else {
                sortBySelectedDaysOfWeekList = sortbyClassList;
            }

            sort.addAll(sortBySelectedDaysOfWeekList);
        }
        trainVoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRunningstatus(int position) {
        // Sets the mode flag before the picker opens, so onDateSet sends a status request for this
        // position.
        getRunnStat = true;
        this.position = position;
        showDatePicker();
    }

    @Override
    public void onTrainClassClick(View view, int pos) {
        // A Button tap opens fare and availability for the class named on the button. An
        // ImageButton tap offers availability-calendar ranges instead.
        if (view instanceof Button) {
            // The shared enquiry is changed in place, so this screen's enquiry keeps the chosen
            // class, train number and station codes after returning.
            enquiry.set_class(((Button) view).getText().toString());
            Train train = sort.get(pos);
            enquiry.setTno(train.trainNo);
            enquiry.setFcode(train.fromCode);
            enquiry.setTcode(train.toCode);
            Intent nextScreen = new Intent(getApplicationContext(), TrainFareAvailabilityActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("train", train);
            b.putSerializable("enquiry", enquiry);
            nextScreen.putExtras(b);
            startActivity(nextScreen);
        } else if (view instanceof ImageButton) {
            getAVCal(sort.get(pos));
        }
    }

    @Override
    public void onTrainScheduleClick(View view, int pos) {
        // The progress bar shows the train's names while the schedule loads, and schedule() or
        // trainError closes it.
        showProgress(sort.get(pos));
        TrainClient.getInstance().trainSchedule(this, sort.get(pos).trainNo, this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // From here on, spinner selections re-run the enquiry.
        isUserInteraction = true;
        if (!sentHIstory) {
            TrainClient.getInstance().updateUserHistory(getApplicationContext(), enquiry, this);
            sentHIstory = true;
        }
    }

    @Override
    public void runningStatus(Train_Info info) {
        Common.dismissProgressbar();
        // A null info means the lookup returned nothing usable, and the user is asked to check the
        // train number and date.
        if (info != null) {
            Intent nextScreen = new Intent(TelveVikResultsActivity.this, Results_page.class);
            Bundle b = new Bundle();
            b.putSerializable("info", info);
            nextScreen.putExtras(b);
            startActivity(nextScreen);
        } else {
            Toast.makeText(getApplicationContext(), "No response, please check train no. and date of run", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void schedule(TrainVoMapper.TrainSchWrap wrap) {
        Common.dismissProgressbar();
        new DialogBuilder(TelveVikResultsActivity.this).showScheduleDialog(wrap);
    }

    @Override
    public void sockTimeOut() {
        Common.dismissProgressbar();
    }

    @Override
    public void trainAvCheckCallback(TrainVoMapper.TrainAvCheck trainVoAv) {

    }

    @Override
    public void trainError(String msg) {
        Common.dismissProgressbar();
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A new enquiry replaces the visible list and the full copy that search and filters read.
     */
    @Override
    public void trainListCallback(ArrayList<Train> trainVoList) {
        Common.dismissProgressbar();
        sort.clear();
        sort.addAll(trainVoList);
        trainArrayList.clear();
        trainArrayList.addAll(trainVoList);
        trainVoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void noTrainsAvail() {
        Common.dismissProgressbar();
        Toast.makeText(getApplicationContext(), "No trains available between stations", Toast.LENGTH_SHORT).show();
    }

    /**
     * The filter choices passed between this activity and the filter sheet. An empty cls or rbtn
     * means that filter is off.
     */
    public static class Result implements Parcelable {
        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
        public boolean dte;
        public String cls = "", rbtn = "";

        public Result() {
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: cls, rbtn, then dte.
         */
        protected Result(Parcel in) {
            cls = in.readString();
            rbtn = in.readString();
            dte = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cls);
            dest.writeString(rbtn);
            // A boolean is stored as one byte, 1 for true and 0 for false; any non-zero byte reads
            // back as true.
            dest.writeByte((byte) (dte ? 1 : 0));
        }
    }

    /**
     * The progress bar is dismissed by trainListCallback, noTrainsAvail or sockTimeOut.
     */
    private void getTrainData() {
        trainClient = TrainClient.getInstance();
        trainClient.trainEnquiry(getApplicationContext(), enquiry, this);
        Common.showProgressbar(this, "From " + enquiry.getFrom_stn_name() + " to " + enquiry.getTo_stn_name(), enquiry.getDate_() + "\n" + enquiry.getQuota());
    }

    private void getAVCal(final Train train) {
        MaterialDialog.Builder sheetbuilder = new MaterialDialog.Builder(this);
        // The list index is passed to avcall as which: 0 for 7 days, 1 for 15 days, 2 for 30 days.
        sheetbuilder.items(new String[]{"Next 7 days", "Next 15 days", "Next 30 days"})
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        avcall(train, which);
                        return false;
                    }
                });
        sheetbuilder.title("Availability Calender of " + train.trainName);
        MaterialDialog mdSheet = sheetbuilder.build();
        mdSheet.show();
    }

    private void avcall(Train train, int which) {
        // Saved because trainAVCal receives only the availability list and needs to know which
        // train it belongs to.
        this.train = train;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdTo = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The range starts today. Case 2 adds one calendar month rather than exactly 30 days, so
        // from the 10th it ends on the 10th of the next month. A which outside 0 to 2 makes to
        // equal from.
        String from = sdTo.format(Calendar.getInstance().getTime());
        switch (which) {
            case 0:
                cal.add(Calendar.DATE, 7);
                break;
            case 1:
                cal.add(Calendar.DATE, 15);
                break;
            case 2:
                cal.add(Calendar.MONTH, 1);
                break;
        }
        String to = sdTo.format(cal.getTime());
        Common.showProgressbar(this, "", "");
        TrainClient.getInstance().trainavCal(this, train.trainNo, from, to, this);
    }

    private void showProgress(Train train) {
        Common.showProgressbar(this, train.namePretty, train.trainName);
    }

    @Override
    public void trainAVCal(ArrayList<TrainAv> trainAvList) {
        Common.dismissProgressbar();
        // Uses the train saved by the most recent avcall together with the current enquiry.
        TrainAvCalFragment.getInstance(train, enquiry, trainAvList).show(getSupportFragmentManager(), "av");
    }
}
