/*
 * Loads the list of special trains from the network, shows it in a recycler list, filters it as
 * the user types and opens a train's schedule in a dialog when a row asks for it. onCreateView
 * shows a progress bar and requests the list with the fragment as callback; data parses the reply
 * into specialTrains and installs the adapter. A search fills sort and swaps in an adapter over
 * it; a schedule tap requests the schedule, and schedule closes the progress bar, showing the
 * dialog on newer platforms.
 */
package in.telvevik.AFragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Adapter.SpTrainRecyclerAdapter;
import in.telvevik.POJOS.SpecialTrain;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ScheduleCallback;
import unnamed.SpecialTrainsCallback;

public class SpecialTrainsFragment extends Fragment implements SearchView
        .OnQueryTextListener, ScheduleCallback, SpecialTrainsCallback, SpTrainRecyclerAdapter.ScheduleListener {
    /**
     * The full parsed list, null until data runs; it also holds the null entries data inserts.
     */
    ArrayList<SpecialTrain> specialTrains;
    SuperRecyclerView recyclerView;
    LinearLayoutManager llm;
    SpTrainRecyclerAdapter spTrainRecyclerAdapter;
    SearchView searchview_spc;
    /**
     * The filtered list rebuilt on each query change; created in onCreateView, so it exists before
     * any search.
     */
    ArrayList<SpecialTrain> sort;

    public SpecialTrainsFragment() {
        // Required empty public constructor
    }

    public static SpecialTrainsFragment newInstance() {
        SpecialTrainsFragment fragment = new SpecialTrainsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_special_trains, container,
                false);
        Common.showProgressbar(getActivity(), "", "");
        // Starts the request whose reply arrives in data, which dismisses the progress bar shown
        // just above.
        TrainClient.getInstance().specialTrains(getActivity(), this);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.trains_sp_list);
        searchview_spc = (SearchView) view.findViewById(R.id.searchview_spc);
        searchview_spc.setOnQueryTextListener(this);
        searchview_spc.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On expand the hint is set and the icon hidden; onClose collapses the view and
                // shows the icon again.
                searchview_spc.setQueryHint("Search by train name/no");
                view.findViewById(R.id.icon).setVisibility(View.GONE);
            }
        });
        searchview_spc.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchview_spc.onActionViewCollapsed();
                view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                return false;
            }
        });
        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        sort = new ArrayList<>();
        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The filter starts from an empty list on every change, so it never builds on the previous
        // result.
        sort.clear();
        // Before data has run there is nothing to filter and the current adapter stays.
        if (specialTrains != null) {
            for (int i = 0; i < specialTrains.size(); i++) {
                SpecialTrain specialTrain = specialTrains.get(i);
                // Null entries are skipped, so the filtered list never contains them.
                if (specialTrain != null) {
                    // The query is quoted so it matches literally, as a case-insensitive substring
                    // of the number, name or pretty name; an empty query matches every train with
                    // at least one of these set, e.g. "12" matches train number "02812".
                    if ((specialTrain.trainNo != null && Pattern.compile(Pattern.quote(newText), Pattern.CASE_INSENSITIVE).matcher(specialTrain.trainNo).find()) ||
                            (specialTrain.trainName != null && Pattern.compile(Pattern.quote(newText), Pattern.CASE_INSENSITIVE).matcher(specialTrain.trainName).find()) ||
                            (specialTrain.namePretty != null && Pattern.compile(Pattern.quote(newText), Pattern.CASE_INSENSITIVE).matcher(specialTrain.namePretty).find()))
                        sort.add(specialTrain);
                }
            }
            // A new adapter is built over sort for each change instead of notifying the old one.
            spTrainRecyclerAdapter = new SpTrainRecyclerAdapter(getActivity(), sort, this);
            recyclerView.setAdapter(spTrainRecyclerAdapter);
        }
        return false;
    }

    @Override
    public void data(JSONObject response) {
        specialTrains = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONArray("trains");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SpecialTrain specialTrain = new SpecialTrain();
                specialTrain.trainNo = jsonObject.getString("trainNo");
                // The name field is split on the literal "-HINDINAME-"; "ABC EXP-HINDINAME-XYZ"
                // gives trainName "ABC EXP" and namePretty "XYZ", while a name without the marker
                // leaves both fields unassigned.
                String[] word = jsonObject.getString("trnName").split(Pattern
                        .quote("-HINDINAME-"));
                if (word.length > 1) {
                    specialTrain.namePretty = word[1];
                    specialTrain.trainName = word[0];
                }
                specialTrain.runsFromStn = jsonObject.getString("runsFromStn");
                specialTrain.fromStn = jsonObject.getString("src");
                specialTrain.toStn = jsonObject.getString("dstn");
                specialTrain.stnCodesCSV = jsonObject.getString("stnCodesCSV");
                specialTrain.validFrom = jsonObject.getString("validFrom");
                specialTrain.validTo = jsonObject.getString("validTo");
                specialTrain.arrival = jsonObject.getString("arrTime");
                specialTrain.departure = jsonObject.getString("depTime");
                specialTrain.travelTime = jsonObject.getString("travelTime");
                specialTrains.add(specialTrain);
                // After the trains at indices 0, 7, 14 and so on, a null entry is appended, so ten
                // trains yield twelve list entries.
                if (i % 7 == 0)
                    specialTrains.add(null);
            }
        } catch (JSONException e) {
            // A missing field ends parsing; the trains parsed so far are still shown below.
            e.printStackTrace();
        }
        spTrainRecyclerAdapter = new SpTrainRecyclerAdapter(getActivity(), specialTrains, this);
        recyclerView.setAdapter(spTrainRecyclerAdapter);
        // Stops the refresh indicator and closes the progress bar whether parsing finished or not.
        recyclerView.setRefreshing(false);
        Common.dismissProgressbar();
    }

    @Override
    public void sockTimeOut() {

    }

    @Override
    public void schedule(TrainVoMapper.TrainSchWrap sch) {
        // The dialog, and the progress-bar dismissal inside showDialog, happen only on API 19 and
        // above; below it the progress bar is closed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showDialog(sch);
        } else {
            Common.dismissProgressbar();
        }
    }

    /**
     * Dismisses the progress bar shown by onTrainScheduleClick before opening the schedule dialog.
     */
    private void showDialog(TrainVoMapper.TrainSchWrap trainSchWrap) {
        Common.dismissProgressbar();
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.showScheduleDialog(trainSchWrap);
    }

    @Override
    public void onTrainScheduleClick(int pos) {
        Common.showProgressbar(getActivity(), "", "");
        // pos is read against the list the adapter shows: sort once a search has matched, else
        // specialTrains, the full loaded list including its null entries.
        SpecialTrain specialTrain = (sort.isEmpty() ? specialTrains : sort).get(pos);
        // The reply comes back through schedule, which closes the progress bar shown above.
        TrainClient.getInstance().trainSchedule(getActivity(), specialTrain.trainNo, this);
    }
}
