/*
 * Schedule lookup screen: the user types a train or taps a recent one, and the schedule is shown
 * in a dialog. onCreateView runs initView before listener, because listener uses the views that
 * initView finds. A typed search extracts the number and asks TrainClient for the schedule, with
 * scheduleCallbck routing the result to showDialog. A tapped recent first tries a schedule stored
 * through ScheduleHelper and goes to the network only when none is found.
 */
package in.telvevik.AFragment;

import android.database.sqlite.SQLiteConstraintException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import in.telvevik.R;
import in.telvevik.Adapter.RecentAdapter;
import in.telvevik.Adapter.TrainListAdapter;
import in.telvevik.Database.ScheduleHelper;
import in.telvevik.Database.TrainsHelper;
import in.telvevik.POJOS.Recent;
import in.telvevik.Utils.Common;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;
import unnamed.ScheduleCallback;

public class TrEnqSchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	View view;
	AutoCompleteTextView editTrain;
	Button btnSearch;
	ScheduleCallback scheduleCallbck;
	ListView list;
	TrainsHelper trainsHelper;
	ArrayList<Recent> recents;
	/**
	 * Cached by newInstance so that every call returns the same object.
	 */
	static TrEnqSchFragment fragment;

	private void initView() {
		editTrain = (AutoCompleteTextView) view.findViewById(R.id.editTrain);
		list = (ListView) view.findViewById(R.id.listview);
		btnSearch = (Button) view.findViewById(R.id.btnTrSearch);
		// Routes schedule results to showDialog, and on a socket timeout only clears the progress
		// bar.
		scheduleCallbck = new ScheduleCallback() {
			@Override
			public void schedule(TrainVoMapper.TrainSchWrap trainSchedule) {
				showDialog(trainSchedule);
			}

			@Override
			public void sockTimeOut() {
				Common.dismissProgressbar();
			}
		};
	}

	/**
	 * Opens TrainsHelper before the suggestion adapter and the recent list query it.
	 */
	private void listener() {

		trainsHelper = new TrainsHelper(this.getActivity().getApplicationContext());
		trainsHelper.open();

		editTrain.setAdapter(new TrainListAdapter(this.getActivity().getApplicationContext(), trainsHelper));
		final Drawable x = ContextCompat.getDrawable(this.getActivity(), R.drawable.ic_cancel_grey600_24dp);
		this.editTrain.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count >= 1) {
					editTrain.setCompoundDrawablesWithIntrinsicBounds(null, null, x, null);
				}
			}
		});

		editTrain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (editTrain.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// The same right-edge tap zone as the icon's width; a tap there empties the field
				// and removes the icon.
				if (event.getX() > editTrain.getWidth() - editTrain.getPaddingRight() - x.getIntrinsicWidth()) {
					editTrain.setText("");
					editTrain.setCompoundDrawables(null, null, null, null);
				}
				return false;
			}
		});

		this.btnSearch.setOnClickListener(this);

		// The adapter is given this same list, so a position passed to onItemClick indexes the row
		// that was tapped.
		recents = trainsHelper.getrecentList();
		RecentAdapter adapter = new RecentAdapter(this.getActivity(), recents);
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(this);

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Common.hideKeyboard(getActivity(), v);

				return false;
			}
		});

	}

	/**
	 * Attaches an empty Bundle only when it first creates the instance, so getArguments returns
	 * that Bundle rather than null.
	 */
	public static TrEnqSchFragment newInstance() {
		if (fragment == null) {
			fragment = new TrEnqSchFragment();
			Bundle b = new Bundle();
			fragment.setArguments(b);
		}
		return fragment;
	}

	private void showDialog(TrainVoMapper.TrainSchWrap trainSchedule) {
		Common.dismissProgressbar();
		DialogBuilder dialogBuilder = new DialogBuilder(this.getActivity());
		dialogBuilder.showScheduleDialog(trainSchedule);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTrSearch:

			// extractTrno returns "" when the text holds no train number; the request sends that number.
			String trno = Common.extractTrno(this.editTrain.getText().toString());

			if (!trno.equals("")) {
				Common.showProgressbar(this.getActivity(), "", "");
				TrainClient.getInstance().trainSchedule(getActivity(), trno, this.scheduleCallbck);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.view = inflater.inflate(R.layout.tr_sch_layout, container, false);
		initView();
		listener();
		return this.view;
	}

	/**
	 * The progress bar starts before the lookup and is cleared either by showDialog on a stored
	 * hit or by the callback after a network reply. The stored lookup uses the full recent train
	 * value, while the request uses only its first five characters.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		Common.showProgressbar(this.getActivity(), "", "");
        try {
            this.editTrain.setText(recents.get(position).getTrain() + "- " + recents.get(position).getTrname());
            trainsHelper.updateRecent(recents.get(position).getTrain().substring(0, 5));
        } catch (SQLiteConstraintException e) {
            Log.d("", e.toString());
            trainsHelper.updateRecent(recents.get(position).getTrain().substring(0, 5));
        }
		ScheduleHelper helper = new ScheduleHelper(getActivity());
		helper.open();
		TrainVoMapper.TrainSchWrap trainSchWrap = helper.getSchedule(recents.get(position).getTrain());
		if (trainSchWrap == null)
			TrainClient.getInstance().trainSchedule(this.getActivity(), recents.get(position).getTrain().substring(0, 5), this.scheduleCallbck);
		else showDialog(trainSchWrap);
	}
}
