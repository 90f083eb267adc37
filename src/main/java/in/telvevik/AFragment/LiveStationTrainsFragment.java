/*
 * Shows the trains received for a station, keeping only those due within the chosen hour window,
 * and lets the user search them and open a train's running status. onCreateView reads the "live"
 * trains and the "time" window from the arguments. It builds tempArr from trains whose time lies
 * strictly between now and now plus the window, then copies that list into trainsArrayList as the
 * search source. Each search rebuilds tempArr under a new adapter. A tap looks up tempArr at that
 * position and asks TrainClient for today's running status, whose reply in runningStatus opens
 * Results_page.
 */
package in.telvevik.AFragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.Results_page;
import in.telvevik.Adapter.LvTrainRecyclerAdapter;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.Utils.TimeUtils;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.ScheduleCallback;
import unnamed.TrainStatusCallback;

public class LiveStationTrainsFragment extends Fragment implements SearchView.OnQueryTextListener, ScheduleCallback,
        TrainStatusCallback, LvTrainRecyclerAdapter.OnTrainScheduleListener {
    private SuperRecyclerView recyclerView;
    private LinearLayoutManager llm;
    private LvTrainRecyclerAdapter spTrainRecyclerAdapter;
    private ArrayList<Train> trainsArrayList;
    /**
     * The list the current adapter shows; row positions passed to onTrainScheduleClick index into
     * it.
     */
    private ArrayList<Train> tempArr;
    private SearchView searchview_spc;
    private TextView txt_specialtrain_title;
    /**
     * End of the window: now plus the chosen hours, at minute precision.
     */
    private Date timeNExt;

    public LiveStationTrainsFragment() {
        // Required empty public constructor
    }

    public static LiveStationTrainsFragment newInstance(Bundle args) {
        LiveStationTrainsFragment fragment = new LiveStationTrainsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showDialog(TrainVoMapper.TrainSchWrap trainSchWrap) {
        Common.dismissProgressbar();
        DialogBuilder diagBuilder = new DialogBuilder(getActivity());
        diagBuilder.showScheduleDialog(trainSchWrap);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_sp_page, container, false);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.supr_view_sp_trains);
        txt_specialtrain_title = (TextView) view.findViewById(R.id.specialtrains_title);
        txt_specialtrain_title.setText(getString(R.string.title_for_trains));
        searchview_spc = (SearchView) view.findViewById(R.id.searchview_spc);
        searchview_spc.setOnQueryTextListener(this);

        searchview_spc.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchview_spc.setQueryHint(getString(R.string.prompt_hint_search));
            }
        });

        searchview_spc.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                txt_specialtrain_title.setText(getString(R.string.title_for_trains));
                return false;
            }
        });

        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        trainsArrayList = getArguments().getParcelableArrayList("live");
        tempArr = new ArrayList<>();
        String timeListen = getArguments().getString("time");
        Calendar c = Calendar.getInstance();
        // Has no seconds. The current time is formatted and parsed back through this pattern so it
        // is compared at the same precision as the train times, which come without a year (near).
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm, dd MMM yyyy");
        try {
            Date dateCurrent = simpleDateFormat.parse(TimeUtils.dtFormat(c.getTime(), simpleDateFormat.toPattern()));
            // Example: at 22:15 with "4", adding hours rolls the Calendar to 02:15 on the next
            // day. Because the pattern carries the full date, the comparisons below still order
            // correctly across midnight.
            switch (timeListen) {
                case "2": // for 2 hours
                    c.add(Calendar.HOUR, 2);
                    timeNExt = simpleDateFormat.parse(TimeUtils.dtFormat(c.getTime(), simpleDateFormat.toPattern()));
                    break;
                case "4": // for 4 hours
                    c.add(Calendar.HOUR, 4);
                    timeNExt = simpleDateFormat.parse(TimeUtils.dtFormat(c.getTime(), simpleDateFormat.toPattern()));
                    break;
                case "8": // for 8 hours
                    c.add(Calendar.HOUR, 8);
                    timeNExt = simpleDateFormat.parse(TimeUtils.dtFormat(c.getTime(), simpleDateFormat.toPattern()));
                    break;
                case "24": // for 24 hours
                    c.add(Calendar.HOUR, 24);
                    timeNExt = simpleDateFormat.parse(TimeUtils.dtFormat(c.getTime(), simpleDateFormat.toPattern()));
                    break;
            }

            for (int i = 0; i < trainsArrayList.size(); i++) {
                Date arrDate;
                Train train = trainsArrayList.get(i);
                // When the departure field holds "Destination", the arrival time is parsed
                // instead. Both bounds are strict: a train at exactly now or exactly the window
                // end is left out.
                if (!train.actdep.equals("Destination")) {
                    arrDate = near(simpleDateFormat, train.actdep, dateCurrent);
                    if (arrDate.before(timeNExt) && arrDate.after(dateCurrent)) {
                        tempArr.add(train);
                    }
                } else {
                    arrDate = near(simpleDateFormat, train.actArr, dateCurrent);
                    if (arrDate.before(timeNExt) && arrDate.after(dateCurrent)) {
                        tempArr.add(train);
                    }
                }

                // A null entry is added each time the loop index reaches 8, 16, 24 and so on. This
                // counts all trains read, not just those kept, so the gaps between nulls in
                // tempArr vary with how many trains pass the window.
                if ((i % 8) == 0 && i != 0) {
                    tempArr.add(null);
                }
            }
        } catch (ParseException e) {
            // A train time that fails to parse ends the loop. Trains already added stay in tempArr
            // and the rest are dropped.
            e.printStackTrace();
        }
        // A search filters the trains within the window.
        trainsArrayList = new ArrayList<>(tempArr);
        // tempArr is the adapter's list here and after each search, so onTrainScheduleClick reads
        // the same entries the rows show.
        spTrainRecyclerAdapter = new LvTrainRecyclerAdapter(getActivity(), tempArr, this);
        recyclerView.setAdapter(spTrainRecyclerAdapter);
        recyclerView.setRefreshing(false);

        return view;
    }

    /** A train's "HH:mm, dd MMM" in the year of now, or in the next when that is over half a year back. */
    private static Date near(SimpleDateFormat format, String time, Date now) throws ParseException {
        int year = Integer.parseInt(TimeUtils.dtFormat(now, "yyyy"));
        Date date = format.parse(time + " " + year);
        // The L suffix keeps the product long, since 183 days in milliseconds (15,811,200,000)
        // would overflow int. Example: late in December of year Y, "01:30, 02 Jan" first parses to
        // about 362 days back, past the cutoff. It is parsed again with year Y+1 and lands a few
        // days ahead.
        return now.getTime() - date.getTime() > 183L * 24 * 3600 * 1000 ? format.parse(time + " " + (year + 1)) : date;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        tempArr.clear();
        // The title is blanked while searching and restored by the close listener.
        txt_specialtrain_title.setText("");
        // Rebuilds tempArr from the trains within the window. Search results get no null entries,
        // and null trains are skipped.
        for (Train train : trainsArrayList) {
            if (train == null) {
                continue;
            }
            // Pattern.quote makes the query literal, so characters such as "." or "(" match
            // themselves. The test is a case-insensitive substring find in number, name or pretty
            // name, and null fields are skipped. An empty query matches every train, so clearing
            // the search shows the whole window again without the null entries.
            if ((train.trainNo != null && Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(train.trainNo).find()) ||
                    (train.trainName != null && Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(train.trainName).find()) ||
                    (train.namePretty != null && Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(train.namePretty).find()))
                tempArr.add(train);
        }
        spTrainRecyclerAdapter = new LvTrainRecyclerAdapter(getActivity(), tempArr, this);
        recyclerView.setAdapter(spTrainRecyclerAdapter);

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void sockTimeOut() {

    }

    @Override
    public void onTrainScheduleClick(int position) {
        // Closed again in runningStatus when the reply arrives.
        Common.showProgressbar(getActivity(), "", "");
        Train train = tempArr.get(position);
        // Locale.ENGLISH keeps the month an English abbreviation whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        TrainClient.getInstance().trainStatus(getActivity(), train.trainNo, sdf.format(c.getTime()), this);
    }

    @Override
    public void runningStatus(Train_Info train_info) {
        Common.dismissProgressbar();
        // A null reply only closes the progress bar and leaves the user on this list.
        if (train_info != null) {
            Intent activityResults = new Intent(getActivity(), Results_page.class);
            Bundle infoBundle = new Bundle();
            infoBundle.putSerializable("info", train_info);
            activityResults.putExtras(infoBundle);
            startActivity(activityResults);
        }
    }

    @Override
    public void schedule(TrainVoMapper.TrainSchWrap trainSchWrap) {
        // The dialog is shown only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showDialog(trainSchWrap);
        }
    }
}
