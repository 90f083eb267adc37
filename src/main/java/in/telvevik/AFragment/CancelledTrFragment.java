/*
 * Lists cancelled trains, filtered either by a start date picked in a spinner or by text typed
 * into a search box, and shows a train's schedule when a row is tapped. updateTrainInfo stores the
 * full list and fills the spinner with one entry per start date. The spinner listener and
 * onQueryTextChange both rebuild the shared list sort, which the recycler adapter displays. A row
 * tap starts a schedule request through TrainClient, and the result comes back through schedule(),
 * which shows it in a dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.R;
import in.telvevik.Adapter.TrainCancledRecyclerAdapter;
import in.telvevik.POJOS.CancledTrain;
import in.telvevik.Utils.Common;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import unnamed.ScheduleCallback;

public class CancelledTrFragment extends Fragment implements SearchView.OnQueryTextListener,ScheduleCallback,TrainCancledRecyclerAdapter.TrainScheduleListener {

    /**
     * Uses the SuperRecyclerView library's view; the adapter attached in onCreateView renders the
     * contents of sort.
     */
    SuperRecyclerView recycler_cancelled_trains;
    TrainCancledRecyclerAdapter adapter;
    Spinner spinner_canc_date;
    SearchView searchview_canc;
    /**
     * Start-date labels shown by the spinner, built in updateTrainInfo at the same indexes as its
     * local datetrains list.
     */
    List<String> dateStringList;
    LinearLayoutManager llm;
    /**
     * The one list object the adapter holds, so filters must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<CancledTrain> sort;
    /**
     * Set only by updateTrainInfo; until then the search filter has nothing to match against.
     */
    ArrayList<CancledTrain> cancelledTrains;

    public CancelledTrFragment() {
    }

    /**
     * Packs the trains into the arguments under the key "trains" as a Serializable.
     */
    public static CancelledTrFragment newInstance(ArrayList<CancledTrain> trains) {
        CancelledTrFragment fragment = new CancelledTrFragment();
        Bundle args = new Bundle();
        args.putSerializable("trains", trains);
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
        View view = inflater.inflate(R.layout.fragment_frag__cancelled_tr, container, false);
        recycler_cancelled_trains = (SuperRecyclerView) view.findViewById(R.id.recycler_cancelled_trains);

        spinner_canc_date = (Spinner) view.findViewById(R.id.spinner_canc_date);
        searchview_canc = (SearchView) view.findViewById(R.id.searchview_canc);
        // Query changes go to onQueryTextChange, which refilters sort.
        searchview_canc.setOnQueryTextListener(this);
        // Opening the search hides the date spinner, so the two filters are not shown at once.
        searchview_canc.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchview_canc.setQueryHint("Search by train name/no");
                spinner_canc_date.setVisibility(View.GONE);
            }
        });
        searchview_canc.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Collapses the search view and shows the date spinner again; returning false lets
                // SearchView run its own close handling as well.
                searchview_canc.onActionViewCollapsed();
                spinner_canc_date.setVisibility(View.VISIBLE);

                return false;
            }
        });
        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_cancelled_trains.setLayoutManager(llm);
        sort = new ArrayList<>();
        // The adapter calls back into onTrainScheduleClick with an index into sort.
        adapter = new TrainCancledRecyclerAdapter(getActivity(), sort,this);
        recycler_cancelled_trains.setRefreshing(false);
        recycler_cancelled_trains.setAdapter(adapter);
        return view;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Starts from an empty result so each keystroke filters the full list again rather than
        // the previous result.
        sort.clear();

        if(cancelledTrains!=null) {
            for (CancledTrain cancl : cancelledTrains) {
                // Pattern.quote makes the query a literal, case-insensitive substring, so "raj"
                // matches "Rajdhani" and characters such as "." have no regex meaning; the else-if
                // chain adds a train at most once even if several fields match, and an empty query
                // matches every train that has at least one non-null field.
                if ((cancl.trainNo != null && ((Pattern
                        .compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE).matcher(cancl.trainNo).find()))))
                    sort.add(cancl);
                else if ((cancl.trainName != null && ((Pattern
                        .compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE).matcher(cancl.trainName).find()))))
                    sort.add(cancl);
                else if ((cancl.namePretty != null && ((Pattern
                        .compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE).matcher(cancl.namePretty).find()))))
                    sort.add(cancl);
            }
            adapter.notifyDataSetChanged();
        }

        // Returning false leaves SearchView to do its default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        return false;
    }

    @Override
    public void sockTimeOut() {

    }


    /**
     * Must run after onCreateView, since it uses spinner_canc_date and sort; tapping a row before
     * this is called finds sort empty.
     */
    public void updateTrainInfo(final ArrayList<CancledTrain> cancledTrains) {
     this.cancelledTrains=cancledTrains;
        // Holds one representative train per start date, at the same index as its label in
        // dateStringList, so a spinner position maps straight to a train.
        final List<CancledTrain> datetrains = new ArrayList<CancledTrain>();

        // keeps one train per start date, in CancledTrain's order of start dates
        SortedSet<CancledTrain> date = new TreeSet<CancledTrain>(
                new Comparator<CancledTrain>() {
                    @Override
                    public int compare(CancledTrain cancledTrain, CancledTrain t1) {
                        // Returning 0 for equal start dates makes the TreeSet treat them as
                        // duplicates and keep only the first one added; for example, three trains
                        // starting on two dates give two spinner entries.
                        if (!cancledTrain.startdate.equals(t1.startdate))
                            return cancledTrain.compareTo(t1);
                        else
                            return 0;
                    }
                }
        );
        // Iterating the set then yields the trains in the order set by the comparator, which gives
        // the order of the spinner entries.
        date.addAll(cancledTrains);
        dateStringList = new ArrayList<>();

        for (CancledTrain t:date) {
            dateStringList.add(t.startdate);
            datetrains.add((t));
        }
        // Each label is put in the chip_status TextView of the spinner_dropdown_item layout.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_dropdown_item, R.id.chip_status,dateStringList);

        spinner_canc_date.setAdapter(dataAdapter);
        spinner_canc_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A date pick replaces any search result held in sort.
                sort.clear();
                for (CancledTrain train : cancledTrains) {
                    // Selects every train that CancledTrain.compareTo ranks equal to the chosen
                    // date's representative, not only the representative kept by the set.
                    if(train.compareTo(datetrains.get(i))==0){
                       sort.add(train);
                    }

                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onTrainScheduleClick(int i) {
        Common.showProgressbar(getActivity(), "", "");
        // The index refers to the filtered list on screen, so it is looked up in sort rather than
        // in cancelledTrains.
        CancledTrain train = sort.get(i);
        TrainClient.getInstance().trainSchedule(getActivity(), train.trainNo, this);
    }

    private void showDialog(TrainVoMapper.TrainSchWrap trainSchWrap) {
        // Closes the progress bar opened in onTrainScheduleClick before the dialog appears.
        Common.dismissProgressbar();
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.showScheduleDialog(trainSchWrap);
    }


    @Override
    public void schedule(TrainVoMapper.TrainSchWrap trainSchWrap) {
        // Below API 19 the schedule is not shown, and the progress bar is closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showDialog(trainSchWrap);
        } else {
            Common.dismissProgressbar();
        }
    }



}
