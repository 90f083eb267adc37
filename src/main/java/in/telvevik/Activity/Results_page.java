/*
 * Shows one train's live running status: a title, a status line, a last-updated time, a static map
 * preview of the current station and a station list, all filled from a Train_Info passed in the
 * intent. The same redraw runs at startup and again whenever TrainClient delivers new status
 * through runningStatus. That redraw is reloadData plus a fresh station adapter, and a fetch is
 * asked for by the date spinner or the refresh item. The map item and a tap on the preview ask
 * TrainClient for route data, and runningStatusMap opens the fullscreen map with it. onCreate must
 * run init before listener, since listener selects spinner entries built in init.
 */
package in.telvevik.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.Adapter.TrainRunningAdapter2;
import in.telvevik.POJOS.Stations;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.Utils.SimpleSpanBuilder;
import in.telvevik.Utils.Utils;
import in.telvevik.WebUtil.TrainClient;
import in.telvevik.maps_management.MainActivity_fullscreen_map;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.StatusMapCallback;
import unnamed.TrainStatusCallback;

@SuppressLint("SimpleDateFormat")
public class Results_page extends AppCompatActivity implements View.OnClickListener, StatusMapCallback, TrainStatusCallback {

    Menu menu;
    private Toolbar toolbar;
    private Train_Info train_info;
    private TextView status;
    private RecyclerView stationList;
    private TrainRunningAdapter2 stationsAdp;
    TextView textView_title;
    /**
     * Becomes true on the first touch or key event (onUserInteraction) and then stays true. Until
     * then spinner selections fetch nothing, including the ones listener makes in code.
     */
    boolean userIsInteracting;
    AppCompatSpinner spinner;
    /**
     * Five dates as dd-MMM-yyyy in US English, from three days ago at index 0 through tomorrow at
     * index 4; spinner position i maps to dateList.get(i).
     */
    ArrayList<String> dateList;
    /**
     * Start of a static map image request; reloadData appends the current station as the map
     * centre and then style.
     */
    String gMap = "https://maps.googleapis.com/maps/api/staticmap?center=";
    /**
     * Query tail giving zoom, image size and map styling; it must follow the centre value in the
     * built URL.
     */
    String style = "&zoom=14&size=1000x400&style=feature:all|element:labels.text.fill|color:0xffffff&style=feature:all|element:labels.text.stroke|color:0x000000|lightness:13&style=feature:administrative|element:geometry.fill|color:0x000000&style=feature:administrative|element:geometry.stroke|color:0x144b53|lightness:14|weight:1.4&style=feature:landscape|element:all|color:0x08304b&style=feature:road.highway|element:geometry.fill|color:0x000000&style=feature:road.highway|visibility:off&style=feature:road.arterial|visibility:off&style=feature:road.arterial|visibility:off&style=feature:road.local|visibility:off&style=feature:transit.line|element:geometry.fill|color:0x065332|saturation:100|lightness:22&style:transit.station|element:geometry|saturation:67&style=feature:water|element:all|color:0x021019&style=feature:poi|element:labels.text|color:0x144b53|visibility:simplified&style=feature:transit.station.rail|element:all|visibility:on|hue=0xff0023&style=feature:transit.station.rail|element:geometry.fill|color:0x065332|saturation:-100";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_result_details);

        init();
        listener();

    }

    /**
     * Asks for the status on the date at spinner position posi; the progress bar stays up until
     * runningStatus dismisses it.
     */
    private void getStatus(int posi) {
        Common.showProgressbar(this, "", "");
        TrainClient.getInstance().trainStatus(getApplicationContext(), train_info.getTrain_number(), dateList.get(posi), this);
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        status = findViewById(R.id.status);
        stationList = findViewById(R.id.table);
        spinner = findViewById(R.id.spinner);
        dateList = new ArrayList<>();
        // Offsets -3 to 1 relative to today give the five entries; a fresh Calendar each pass
        // keeps the offsets from adding up.
        for (int i = -3; i < 2; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, i);
            Date date = cal.getTime();
            DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            dateList.add(dateFormat.format(date));
        }
        // Each label gets the date of the same index appended, so the string array may hold at
        // most five entries or dateList.get(i) throws.
        String[] labels = getResources().getStringArray(R.array.spinner_date_items);
        for (int i = 0; i < labels.length; i++) {
            labels[i] = labels[i].concat(dateList.get(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_textview, R.id.spiner_item, labels);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without this check, the initial selection and the setSelection calls in listener
                // would each start a network fetch on launch.
                if (userIsInteracting) {
                    getStatus(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setAdapter(adapter);
    }

    /**
     * Requires intent extras. If "info" is null, no list, title or status is loaded and the map
     * preview tap, which then does nothing, is the only thing set up.
     */
    private void listener() {
        Bundle bundle = getIntent().getExtras();
        train_info = (Train_Info) bundle.getSerializable("info");

        textView_title = findViewById(R.id.tv_title);
        if (train_info != null) {
            // Each date is turned from dd-MMM-yyyy into dd MMM yyyy before the match, so the start
            // date is expected with spaces. If several dates match, the last one wins; if none
            // match, the default selection is kept.
            for (int i = 0; i < dateList.size(); i++) {
                if (dateList.get(i).replace("-", " ").contains(train_info.getStartdate())) {
                    spinner.setSelection(i);
                }
            }
            // The thread only posts reloadData to the main thread, so it runs after this method
            // returns and the adapter below is in place. reloadData touches views and must stay on
            // the main thread.
            Thread reloader = new Thread() {
                @Override
                public void run() {
                    Results_page.this.runOnUiThread(new Runnable() {
                        public void run() {
                            reloadData();
                        }
                    });
                }
            };
            reloader.start();
            // A new adapter over the current station list replaces any earlier one; the middle
            // argument is passed as 0.
            stationsAdp = new TrainRunningAdapter2(this, 0, train_info.getS());
            stationList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            stationList.setAdapter(stationsAdp);
        }
        findViewById(R.id.map_preview).setOnClickListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    private void reloadData() {
        // Set for a fully cancelled run; the branches below are for the other status codes.
        if (train_info.getStatus_code().equals("cancelled")) {
            status.setText(String.format("Train is cancelled from %s To %s", train_info.getCancelledFrom(), train_info.getCancelledTO()));
        }
        List<Stations> s = train_info.getS();
        // Stores the train number in this activity's private preferences under "train",
        // overwritten on every redraw.
        getPreferences(Context.MODE_PRIVATE).edit().putString("train", train_info.getTrain_number()).apply();
        String last_updated = "";
        // Keeps the actual departure of the last station, in list order, whose status contains
        // "Departed". Null entries are skipped, and the text stays empty if no station has
        // departed.
        for (int i = 0; i < s.size(); i++) {
            if (s.get(i) != null && s.get(i).getStatus().contains("Departed")) {
                last_updated = s.get(i).getActdept();
            }
        }
        SimpleSpanBuilder ssb = new SimpleSpanBuilder();
        ssb.append(getResources().getString(R.string.train_running_number, train_info.getTrain_name(), train_info.getTrain_number()), new ForegroundColorSpan(Color.parseColor("#FFFFFF")));
        textView_title.setText(ssb.build());
        DateFormat onlyTime = new SimpleDateFormat("hh:mm a, dd/MM/yyyy");
        // getLastUpdated is read as whole seconds since the epoch and scaled to milliseconds, so
        // "60" becomes 60000 ms; a non-numeric value makes Long.parseLong throw.
        String lasttime = onlyTime.format(new Date(Long.parseLong(train_info.getLastUpdated()) * 1000));
        ((TextView) findViewById(R.id.tv_last_updated)).setText("Last Updated: " + lasttime);
        // These status codes are compared ignoring case, while the cancelled checks use exact
        // equals. Only the first matching branch sets the text. A run with code "cancelled"
        // matches none of them, so it keeps the message set above.
        if (train_info.getStatus_code().equalsIgnoreCase("running")) {
            // FROM_HTML_MODE_LEGACY exists from Android N; older versions use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_running_status, train_info.getStatus_code(), train_info.getCurrentStn(), last_updated), Html.FROM_HTML_MODE_LEGACY));
            } else {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_running_status, train_info.getStatus_code(), train_info.getCurrentStn(), last_updated)));
            }
            // The current station name is placed between gMap and style as the map centre, without
            // encoding.
            Common.downloadImageFromURL(gMap + train_info.getCurrentStn() + style, (ImageView) findViewById(R.id.map_preview));
        } else if (train_info.getStatus_code().equalsIgnoreCase("not_started")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_not_yet_started, train_info.getStatus_code()), Html.FROM_HTML_MODE_LEGACY));
            } else {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_not_yet_started, train_info.getStatus_code())));
            }
            Common.downloadImageFromURL(gMap + train_info.getCurrentStn() + style, (ImageView) findViewById(R.id.map_preview));
        } else if (train_info.getStatus_code().equalsIgnoreCase("reached")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_reached_status, train_info.getStatus_code() + " " + train_info.getCurrentStn()), Html.FROM_HTML_MODE_LEGACY));
            } else {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_reached_status, train_info.getStatus_code() + " " + train_info.getCurrentStn())));
            }
            Common.downloadImageFromURL(gMap + train_info.getCurrentStn() + style, (ImageView) findViewById(R.id.map_preview));
        } else if (train_info.isCancelled() && !train_info.getStatus_code().equals("cancelled")) {
            status.setText(String.format("This Train is PARTIALLY CANCELLED from %s station TO %s for Start/Run Date: %s", train_info.getCancelledFrom(), train_info.getCancelledTO(), train_info.getStartdate()));
        } else if (train_info.getStatus_code().equalsIgnoreCase("rescheduled")) {
            // On Android N and later the text adds "by" and the delay converted with
            // Utils.timeInHour; earlier versions show the status code alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_reached_status, train_info.getStatus_code() + " by " + Utils.timeInHour(train_info.getReshuduleBy())), Html.FROM_HTML_MODE_LEGACY));
            } else {
                status.setText(Html.fromHtml(getResources().getString(R.string.train_reached_status, train_info.getStatus_code())));
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onClick can look up the map item later; the route menu is inflated only when a
        // train was passed.
        this.menu = menu;
        if (train_info != null) {
            getMenuInflater().inflate(R.menu.menu_route, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Re-requests status for the start date as stored, space-separated; the answer arrives
            // in runningStatus.
            case R.id.refresh:
                Common.showProgressbar(this, "", "");
                TrainClient.getInstance().trainStatus(getApplicationContext(), train_info.getTrain_number(), train_info.getStartdate(), this);
                break;
            case R.id.action_map:
                Common.showProgressbar(this, "", "");
                // The map request takes the start date dash-separated, so spaces become dashes;
                // the answer arrives in runningStatusMap.
                TrainClient.getInstance().getStatusmap(getApplicationContext(), train_info.getTrain_number(), train_info.getStartdate().replace(" ", "-"), this);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // A tap on the map preview behaves like choosing the map menu item, which is there only
        // when a train was passed.
        if (train_info != null)
            onOptionsItemSelected(menu.findItem(R.id.action_map));
    }

    @Override
    public void runningStatus(Train_Info infos) {
        // Called by TrainClient after a fetch. The progress bar is dismissed even when infos is
        // null, and in that case the screen keeps the previous train.
        Common.dismissProgressbar();
        if (infos != null) {
            // Replaces the train used by later refresh, map and history calls, then redraws the
            // same way listener does.
            train_info = infos;
            Thread reloader = new Thread() {
                @Override
                public void run() {
                    Results_page.this.runOnUiThread(new Runnable() {
                        public void run() {
                            reloadData();
                        }
                    });
                }
            };
            reloader.start();
            stationsAdp = new TrainRunningAdapter2(this, 0, train_info.getS());
            stationList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            stationList.setAdapter(stationsAdp);
        }
    }

    @Override
    public void runningStatusMap(Train_Info infos) {
        Common.dismissProgressbar();
        // The map screen opens only when a station list is present, and it receives the whole
        // Train_Info under "train_info".
        if (infos != null && infos.getS() != null) {
            Intent i = new Intent(this, MainActivity_fullscreen_map.class);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("train_info", infos);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    @Override
    public void onResume() {// After a pause OR at startup
        super.onResume();
        // Records the train in the user's history each time the screen resumes, including right
        // after onCreate.
        if (train_info != null)
            TrainClient.getInstance().updateUserHistory(getApplicationContext(), train_info);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
