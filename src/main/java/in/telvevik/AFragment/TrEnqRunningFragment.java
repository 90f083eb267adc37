/*
 * Runs a train lookup screen where the user types or picks a train, then either chooses a date and
 * asks for its running status or asks for its schedule. onCreateView calls initView, showAds and
 * listener in that order and then sets webRunnCallback to this fragment. A search takes the first
 * five characters as the train number and stores them in trno. The radio choice in getallStaus
 * decides whether the date picker opens, whose onDateSet calls TrainClient.trainStatus, or whether
 * trainSchedule runs with scheduleCallbck. Replies come back through Trdata, runningStatus, noRun,
 * timeOut and the schedule callback, and each of them updates dialogs, toasts or the progress bar.
 */
package in.telvevik.AFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.telvevik.R;
import in.telvevik.Activity.Results_page;
import in.telvevik.Adapter.TrainListAdapter;
import in.telvevik.Database.TrainsHelper;
import in.telvevik.POJOS.Recent;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.Utils.Common;
import in.telvevik.View.DialogBuilder;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.ContextCompat;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.RunningStatusCallback;
import unnamed.ScheduleCallback;
import unnamed.TrainStatusCallback;

public class TrEnqRunningFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		DatePickerDialog.OnDateSetListener, RunningStatusCallback, TrainStatusCallback {
	private View view;
	private AutoCompleteTextView editTrain;
	private Button btnSearch;
	/**
	 * Set from datelist by the spinner-style selection callbacks below.
	 */
	private String date;
	/**
	 * Indexed by position in onItemSelected, and at index 2 in onNothingSelected, so it needs at
	 * least three entries when those callbacks fire.
	 */
	private ArrayList<String> datelist;
	private ScheduleCallback scheduleCallbck;
	/**
	 * Five-digit train number set by onClick or onItemClick and emptied by the clear icon;
	 * onDateSet and the schedule request read it.
	 */
	private String trno;
	/**
	 * Loaded once in listener; onItemClick indexes it by the tapped position.
	 */
	ArrayList<Recent> recents;
	/**
	 * Holds this fragment once onCreateView finishes and is passed to every trainStatus request,
	 * so replies reach this instance.
	 */
	TrainStatusCallback webRunnCallback;
	private DialogBuilder dialogBuilder;
	/**
	 * Cached by newInstance so that every call returns the same object.
	 */
	static TrEnqRunningFragment fragment;
	RadioGroup rgrpRunn;
	private TrainsHelper trainsHelper;
	private Calendar myCalendar;
	/**
	 * Dialog most recently built by Trdata; its close button dismisses whichever dialog this field
	 * holds.
	 */
	MaterialDialog materialDialog;

	/**
	 * True selects running status, which opens the date picker first, and false selects the
	 * schedule request; the radio listener sets it.
	 */
	boolean getallStaus;

	/**
	 * Must run before listener, which uses editTrain, rgrpRunn and btnSearch. The schedule
	 * callback sends results to showDialog and on a socket timeout only clears the progress bar.
	 */
	private void initView() {
		editTrain = (AutoCompleteTextView) view.findViewById(R.id.editRTrain);
		rgrpRunn = (RadioGroup) view.findViewById(R.id.rgrpRunning);
		btnSearch = (Button) view.findViewById(R.id.btnRSearch);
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
	 * Opens the TrainsHelper database and then attaches every input handler. The suggestion
	 * adapter and the recent list both read from that helper, so it must be opened first.
	 */
	private void listener() {
		rgrpRunn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {
					case R.id.rb_runstatus:
						getallStaus=true;
						break;
					case R.id.rb_allAvCal:
						getallStaus=false;
						break;
				}
			}
		});

		// The change listener is attached above before this call, so this default selection can
		// reach it and set getallStaus.
		rgrpRunn.check(R.id.rb_runstatus);

		trainsHelper = new TrainsHelper(this.getActivity().getApplicationContext());
		trainsHelper.open();

		editTrain.setAdapter(new TrainListAdapter(this.getActivity().getApplicationContext(), trainsHelper));

		// Clear icon; its intrinsic width also sets how wide the tap zone is in the touch handler
		// below.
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
				// A count of 1 or more means characters were inserted, which shows the icon;
				// deleting text leaves it, and only the touch handler removes it.
				if (count >= 1) {
					editTrain.setCompoundDrawablesWithIntrinsicBounds(null, null, x, null);
				}
			}
		});

		editTrain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Index 2 is the right-hand compound drawable; with no icon there is no clear zone
				// to test.
				if (editTrain.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// The tap must land in the icon's strip at the right edge; with width 600, right
				// padding 16 and icon width 48, any x above 536 clears the text and trno.
				if (event.getX() > editTrain.getWidth() - editTrain.getPaddingRight() - x.getIntrinsicWidth()) {
					editTrain.setText("");
					trno = "";
					editTrain.setCompoundDrawables(null, null, null, null);
				}
				// Returning false lets the text view still process the touch, for example to place
				// the cursor.
				return false;
			}
		});

		this.editTrain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The keyboard's Done key runs the same validation and request as the search
				// button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btnSearch.performClick();
					return true;
				}
				return false;
			}
		});

		this.btnSearch.setOnClickListener(this);

		recents = trainsHelper.getrecentList();
		// Any touch on the screen background hides the keyboard; returning false leaves the event
		// to other handlers.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Common.hideKeyboard(getActivity(), v);
				return false;
			}
		});
	}

	public static TrEnqRunningFragment newInstance() {
		if (fragment == null) {
			fragment = new TrEnqRunningFragment();
		}
		return fragment;
	}

	/**
	 * Tags the activity intent with "travel" under "KEY", then hides the child AdsFragment if one
	 * is attached; when there is none, no transaction is committed.
	 */
	private void showAds() {
		FragmentManager m = getChildFragmentManager();
		FragmentTransaction ft = m.beginTransaction();
		getActivity().getIntent().putExtra("KEY", "travel");
		AdsFragment fragment = (AdsFragment) m.findFragmentById(R.id.fraAdsRun);
		if (fragment != null) {
			ft.hide(fragment).commit();
		}
	}

	/**
	 * Clears the progress bar and asks DialogBuilder for a running dialog with this fragment as
	 * its listener. A null result means there is no dialog, so the date picker opens directly.
	 */
	private void showDialog(TrainVoMapper.TrainSchWrap trainSchedule) {
		Common.dismissProgressbar();
		dialogBuilder = new DialogBuilder(this.getActivity());
		Dialog dialog = dialogBuilder.showRunningDialog(trainSchedule, this);
		if (dialog == null) {
			showDatePicker();
		} else {
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
		}
	}

	/**
	 * Builds a status dialog from the JSON reply, but only while this tab is visible to the user.
	 * The recheck button issues the same request again, so its reply arrives here and builds a
	 * fresh dialog.
	 */
	@Override
	public void Trdata(JSONObject jsonObject) {
		if (getUserVisibleHint()) {
			Common.dismissProgressbar();
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getActivity());
			try {
				View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_train, null);
				TextView txt_tr_alertmsg = (TextView) v.findViewById(R.id.txt_tr_alertmsg);
				TextView txt_tr_laststation = (TextView) v.findViewById(R.id.txt_tr_laststation);
				TextView txt_tr_delay = (TextView) v.findViewById(R.id.txt_tr_delay);
				TextView txt_tr_distance = (TextView) v.findViewById(R.id.txt_tr_distance);
				TextView txt_tr_lastupdates = (TextView) v.findViewById(R.id.txt_tr_lastupdates);
				TextView txt_tr_trainname = (TextView) v.findViewById(R.id.txt_tr_trainname);
				TextView txt_tr_lastrunDate = (TextView) v.findViewById(R.id.txt_tr_lastrunDate);
				TextView txt_tr_datetxt = (TextView) v.findViewById(R.id.txt_tr_datetxt);
				final Button btn_tr_close = (Button) v.findViewById(R.id.btn_tr_close);
				Button btn_tr_recheck = (Button) v.findViewById(R.id.btn_tr_recheck);
				String alertMessage = jsonObject.getString("AlertMsg").isEmpty() ? "" : jsonObject.getString("AlertMsg");
				txt_tr_alertmsg.setText(alertMessage);
				// INVISIBLE rather than GONE keeps the alert row's space in the layout when
				// AlertMsg is empty.
				txt_tr_alertmsg.setVisibility(jsonObject.getString("AlertMsg").isEmpty() ? View.INVISIBLE : View.VISIBLE);
				txt_tr_laststation.setText(jsonObject.getString("DelayArr"));
				String dataString;
				// The sign of DistToGo picks the wording: "-45" becomes "45Kms to go", while "12"
				// becomes "12Kms ahead".
				if (jsonObject.getInt("DistToGo") <= 0) {
					dataString = jsonObject.getString("DistToGo").replace("-", "") + "Kms to go";
				} else {
					dataString = jsonObject.getString("DistToGo") + "Kms ahead";
				}
				txt_tr_distance.setText(dataString);
				txt_tr_lastupdates.setText(jsonObject.getString("LastUpdate"));
				txt_tr_trainname.setText(jsonObject.getString("TrainName") + " " + jsonObject.getString("TrainNumber"));
				txt_tr_lastrunDate.setText(jsonObject.getString("JourneyStationName"));
				txt_tr_delay.setText(jsonObject.getString("DelayRun"));
				// JourneyDate fills the placeholder in the rcheck_lastmodified string resource.
				txt_tr_datetxt.setText(String.format(getString(R.string.rcheck_lastmodified), jsonObject.getString("JourneyDate")));
				btn_tr_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				});
				btn_tr_recheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Common.showProgressbar(TrEnqRunningFragment.this.getActivity(), "", "");
							// Reuses this reply's TrainNumber and JourneyDate, and sends the
							// result through webRunnCallback back into Trdata.
							TrainClient.getInstance().trainStatus(getActivity(), jsonObject.getString("TrainNumber"), jsonObject.getString("JourneyDate"), webRunnCallback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// These fields are read but not shown; a missing one still skips the custom view
				jsonObject.getString("SchArr");
				jsonObject.getString("DestinationName");
				jsonObject.getString("Platform");
				jsonObject.getString("ActDep");
				jsonObject.getString("SourceName");

				builder.customView(v, false);

			} catch (JSONException e) {
				e.printStackTrace();
			}


			// Runs even after a JSONException, so a dialog is still built and shown and replaces
			// materialDialog.
			builder.cancelable(true);
			materialDialog = builder.build();
			materialDialog.show();
		}
	}

	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}

	@Override
	public void noRun() {
		Toast.makeText(this.getActivity(), "Date not allowed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Searches only when the text has at least five characters, because substring(0, 5) would
	 * throw on shorter text. For example, "12345- Some Express" yields "12345", while "ab123"
	 * fails the digit check and nothing happens.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btnRSearch:

				if (!Common.isEmptyEditText(this.editTrain) && !editTrain.getText().toString().isEmpty() && editTrain.getText().toString().length() > 4) {
					String train = this.editTrain.getText().toString().substring(0, 5);

					if (train.matches("\\d{5}")) {
						try {
							this.trno = this.editTrain.getText().toString().substring(0, 5);
						} catch (Exception e) {
						}
						// Running status needs a date, so the picker opens first and onDateSet
						// sends the request; otherwise the schedule is requested at once.
						if (getallStaus){
							showDatePicker();}
						else {
							Common.showProgressbar(getActivity(), "", "");
							TrainClient.getInstance().trainSchedule(getActivity(), trno, scheduleCallbck);
						}
					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.tr_running_layout, container, false);
		initView();
		showAds();
		listener();
		webRunnCallback = this;
		return this.view;
	}

	/**
	 * Writes the picked day into the myCalendar that showDatePicker created, so the picker must
	 * have come from there. monthOfYear is zero-based, as Calendar expects, and Locale.ENGLISH
	 * keeps the month abbreviation in "dd-MMM-yyyy" English whatever the device language.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		Common.showProgressbar(this.getActivity(), "", "");
		myCalendar.set(Calendar.YEAR, year);
		myCalendar.set(Calendar.MONTH, monthOfYear);
		myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		TrainClient.getInstance().trainStatus(getActivity(), this.trno, sdf.format(myCalendar.getTime()), webRunnCallback);
	}

	/**
	 * Fills the field with "number- name", moves the train up in recents by its first five
	 * characters, then clicks search so onClick parses the text again. On a constraint error it
	 * only logs and retries the update, and the search does not run.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		try {
			this.trno = recents.get(position).getTrain();
			this.editTrain.setText(recents.get(position).getTrain() + "- " + recents.get(position).getTrname());
			trainsHelper.updateRecent(recents.get(position).getTrain().substring(0, 5));
			btnSearch.performClick();
		} catch (SQLiteConstraintException e) {
			Log.d("", e.toString());
			trainsHelper.updateRecent(recents.get(position).getTrain().substring(0, 5));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		this.date = this.datelist.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		this.date = this.datelist.get(2);
	}

	/**
	 * Works only while this tab is visible. A non-null result opens Results_page with the info
	 * under "info", and null shows a toast.
	 */
	@Override
	public void runningStatus(Train_Info trainInfo) {
		if (getUserVisibleHint()) {
			Common.dismissProgressbar();
			if (trainInfo != null) {
				Intent i = new Intent(getActivity(), Results_page.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", trainInfo);
				i.putExtras(bundle);
				startActivity(i);
			} else {
				Toast.makeText(this.getActivity(), "No response, please check train no. and date of run", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A train number that a link handed to the running-status tab fills the train field once.
		String trno = ((MainFragment) getParentFragment()).takeExtra(2);
		// The second argument, false, sets the text without opening the suggestion dropdown; the
		// parent must be a MainFragment or the cast throws.
		if (trno != null) editTrain.setText(trno, false);
	}

	/**
	 * Starts the picker at today with a fresh Calendar each time, which onDateSet then reuses. It
	 * is shown through the activity's platform FragmentManager rather than the support one.
	 */
	public void showDatePicker() {
		myCalendar = Calendar.getInstance();
		DatePickerDialog dp = DatePickerDialog.newInstance(this, myCalendar.get(Calendar.YEAR),
				myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
		dp.setTitle("Start Date");
		dp.setOkText("Ok");
		dp.show(this.getActivity().getFragmentManager(), "Datepickerdialog");

	}

	@Override
	public void timeOut() {
		Common.dismissProgressbar();
	}
}
