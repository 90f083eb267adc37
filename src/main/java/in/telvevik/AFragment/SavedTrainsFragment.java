/*
 * Lists train schedules saved in the local ScheduleHelper database, shows one in a dialog when
 * tapped and deletes one on request. init opens the helper, loads every schedule and hands the
 * list to TrainSavedAdapter, with this fragment as its listener. The adapter reports taps and
 * deletions back through onTrainScheduleClick and ondelete. It reuses the fragment_rss layout for
 * its list.
 */
package in.telvevik.AFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Adapter.TrainSavedAdapter;
import in.telvevik.Database.ScheduleHelper;
import in.telvevik.R;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;

import java.util.ArrayList;

public class SavedTrainsFragment extends Fragment implements TrainSavedAdapter.SavedTrainListener {
    /**
     * Opened in init and used again by ondelete for both the delete and the reload.
     */
    ScheduleHelper             scheduleHelper;
    SuperRecyclerView          superRecyclerView;
    TrainSavedAdapter          trainSavedAdapter;
    ArrayList<TrainVoMapper.TrainSchWrap> trainSchWraps;
    View view;

    private void init() {
        this.superRecyclerView = (SuperRecyclerView) this.view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.superRecyclerView.setLayoutManager(linearLayoutManager);
        this.scheduleHelper = new ScheduleHelper(getActivity());
        this.scheduleHelper.open();
        // The list is read once per view creation; changes made elsewhere appear only after the
        // view is rebuilt or a delete reloads it.
        this.trainSchWraps = this.scheduleHelper.getAllSchedule();
        this.trainSavedAdapter = new TrainSavedAdapter(getActivity(), this.trainSchWraps, this);
        this.superRecyclerView.setAdapter(this.trainSavedAdapter);
        listener();
    }

    private void listener  ()
{
    }

    public static SavedTrainsFragment newInstance() {
        SavedTrainsFragment savedTrainsFragment = new SavedTrainsFragment();
        savedTrainsFragment.setArguments(new Bundle());
        return savedTrainsFragment;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
        this.view = inflater.inflate(R.layout.fragment_rss, container, false);
        init();
        return this.view;
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTrainScheduleClick(View view, int position)
{
        // position must index the current trainSchWraps; ondelete replaces that list, so positions
        // are only valid against the newest adapter.
        new DialogBuilder(getActivity()).showScheduleDialog(this.trainSchWraps.get(position));
    }

    /**
     * Deletes by the train number of the row at position, then reloads the whole list and sets a
     * new adapter instead of notifying the old one, so trainSchWraps and the adapter always hold
     * the same list.
     */
    @Override
    public void ondelete(int position)
{
        this.scheduleHelper.delete(this.trainSchWraps.get(position).getTrainInfo().trainNo);
        this.trainSchWraps = this.scheduleHelper.getAllSchedule();
        this.trainSavedAdapter = new TrainSavedAdapter(getActivity(), this.trainSchWraps, this);
        this.superRecyclerView.setAdapter(this.trainSavedAdapter);
    }
}
