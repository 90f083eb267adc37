/*
 * Full-screen dialog that lists seat availability for one train, built from the train, the
 * availability list and the enquiry handed to getInstance. Its button opens a date picker limited
 * to today through 120 days ahead. A picked date starts a TrainClient request for that day through
 * seven days later, with the classes of the first list entry, and the reply is expected through
 * update. update appends the new rows to the list and refreshes the adapter.
 */
package in.telvevik.AFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import in.telvevik.R;
import in.telvevik.Adapter.TrainAvailabilityCalenderAdapter;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.TrainAv;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.TrainClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import android.support.v4.app.DialogFragment;

public class TrainAvCalFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	TrainAvailabilityCalenderAdapter adapter;

	View view;

	ArrayList<TrainAv> trainAvArrayList;

	Train trainInfo;
	Button btnAvCal;
	TextView txt_avchk_trname;
	Calendar myCalendar;
	DatePickerDialog datePickerDialog;
	Enquiry enquiry;

	/**
	 * Passes all three values through the argument Bundle under "train", "trav" and "enquiry",
	 * which onCreateView and onDateSet read back.
	 */
	public static TrainAvCalFragment getInstance(Train trainInfo, Enquiry enquiry, ArrayList<TrainAv> trainAvArrayList) {
		TrainAvCalFragment trainAvCalFragment = new TrainAvCalFragment();
		Bundle args = new Bundle();
		args.putParcelable("train", trainInfo);
		args.putSerializable("trav", trainAvArrayList);
		args.putSerializable("enquiry", enquiry);
		trainAvCalFragment.setArguments(args);
		return trainAvCalFragment;
	}

	private void showDPicker() {
		myCalendar = Calendar.getInstance();
		datePickerDialog = DatePickerDialog.newInstance(this, myCalendar.get(Calendar.YEAR),
				myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle("Calender");
		// The same Calendar is moved 120 days ahead to act as the upper bound; onDateSet later
		// overwrites its year, month and day.
		myCalendar.add(Calendar.DAY_OF_YEAR, 120);
		datePickerDialog.setMaxDate(myCalendar);
		datePickerDialog.setOkText("Ok");
		datePickerDialog.setMinDate(Calendar.getInstance());
		datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.train_avchk_cal, container, false);
		trainAvArrayList = (ArrayList<TrainAv>) getArguments().getSerializable("trav");
		trainInfo = getArguments().getParcelable("train");

		this.btnAvCal = (Button) view.findViewById(R.id.btnAvCal);
		btnAvCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDPicker();
			}
		});
		txt_avchk_trname = (TextView) view.findViewById(R.id.txt_avchk_trname);
		txt_avchk_trname.setText(trainInfo.namePretty);
		ListView listViewTrAvcal = (ListView) view.findViewById(R.id.lv_trav);
		if (!(trainAvArrayList.size() == 0)) {
			// The number of classes in the first entry tells the adapter how many class columns to
			// show.
			adapter = new TrainAvailabilityCalenderAdapter(this.getActivity(), trainAvArrayList, trainAvArrayList.get(0).trClasses.size());
			listViewTrAvcal.setAdapter(adapter);
		}
		// The date picker asks for the classes of the first entry, so it needs one.
		btnAvCal.setEnabled(!trainAvArrayList.isEmpty());
		enquiry = (Enquiry) getArguments().getSerializable("enquiry");


		return view;
	}

	/**
	 * Formats the start as yyyy-MM-dd, then adds seven days for the end, rolling into the next
	 * month when needed; a pick on the 28th of a 30-day month gives an end on the 5th. This
	 * fragment is passed as the receiver of the reply.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		Common.showProgressbar(this.getActivity(), "", "");
		Train trainInfo = getArguments().getParcelable("train");
		myCalendar.set(Calendar.YEAR, year);
		myCalendar.set(Calendar.MONTH, monthOfYear);
		myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String jDate = sdf.format(myCalendar.getTime());
		myCalendar.add(Calendar.DATE, 7);
		String edate = sdf.format(myCalendar.getTime());
		TrainClient.getInstance().trainavCalUpdate(this.getActivity(), trainInfo.trainNo, jDate, edate, this, trainAvArrayList.get(0).trClasses);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// getDialog is null when this fragment is embedded rather than shown as a dialog;
			// otherwise the window is stretched to fill the screen.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Appends rather than replaces. The adapter exists only when the list started non-empty, which
	 * is also the only case where the date button is enabled.
	 */
	public void update(ArrayList<TrainAv> list) {
		trainAvArrayList.addAll(list);
		Common.dismissProgressbar();
		adapter.notifyDataSetChanged();
	}

}
