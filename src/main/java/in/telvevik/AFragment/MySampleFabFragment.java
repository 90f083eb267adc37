/*
 * Shows a filter as a bottom sheet that opens fully expanded and edits a Result read from the
 * arguments. The class choices are radio buttons built from a string array, and the sort choice is
 * a fixed radio group. onCheckedChanged writes each selection's label into the Result. The apply
 * button and a cancel both send the edited Result to the host activity's onResult, while the close
 * button sends the string "closed" instead.
 */
package in.telvevik.AFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import in.telvevik.R;
import in.telvevik.Activity.TelveVikResultsActivity;

public class MySampleFabFragment extends BottomSheetDialogFragment implements RadioGroup.OnCheckedChangeListener {
	RadioGroup classGroup;
	RadioGroup rgrp;
	/**
	 * Read from the arguments in setupDialoga and changed in place by onCheckedChanged.
	 */
	TelveVikResultsActivity.Result result;

	/**
	 * The host context must be a TelveVikResultsActivity, or the cast fails.
	 */
	private void closeFilter(Object result) {
		// The sheet is dismissed first, then the activity receives either a Result or the string
		// "closed".
		dismiss();
		((TelveVikResultsActivity)getContext()).onResult(result);
	}

	public static MySampleFabFragment newInstance(TelveVikResultsActivity.Result data) {
		MySampleFabFragment fragment = new MySampleFabFragment();
		Bundle args = new Bundle();
		// The Result is stored as a Parcelable under "res", the key setupDialoga reads back.
		args.putParcelable("res",data);
		fragment.setArguments(args);
		return fragment;
	}

@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {

		// Both groups share this listener, so the group's id decides which field is updated, and
		// the checked button is looked up again from that group.
		switch (radioGroup.getId()) {
			case R.id.rgrp_class:
				int selectedId = classGroup.getCheckedRadioButtonId();
				RadioButton child = (RadioButton) classGroup.findViewById(selectedId);
				// The button's visible label is stored, for example one entry of filter_classes.
				result.cls=child.getText().toString();
				break;
			case R.id.rgrp_sort:
				int selectedId2 = rgrp.getCheckedRadioButtonId();
				RadioButton child2 = (RadioButton) rgrp.findViewById(selectedId2);
				// setupDialoga later restores the sort group by matching this label against the
				// words Daily, Stop or Duration.
				result.rbtn=child2.getText().toString();
				break;
		}
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
				FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
				// design_bottom_sheet is the frame BottomSheetDialog places the content in;
				// without this the sheet would open at its peek height.
				BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});
		return bottomSheetDialog;
	}

	/**
	 * DialogFragment listens to its dialog's cancel itself, so a swipe down or Back is heard here.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		closeFilter(result);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent, and it becomes the dialog's content.
		View contentView = View.inflate(getContext(), R.layout.fragment_filter_sheet, null);
		setupDialoga(contentView);
		return contentView;
	}


	public void setupDialoga(View contentView) {
		// result must be set before any of the listeners below can read it.
		result = getArguments().getParcelable("res");
		contentView.findViewById(R.id.btn_close_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeFilter("closed");

			}
		});
		contentView.findViewById(R.id.btn_apply_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeFilter(result);

			}
		});
		classGroup = (RadioGroup) contentView.findViewById(R.id.rgrp_class);
		rgrp = (RadioGroup) contentView.findViewById(R.id.rgrp_sort);
		// The class buttons are rebuilt from the array every time, replacing what the layout
		// holds.
		classGroup.removeAllViews();
		String[] classes = getContext().getResources().getStringArray(R.array.filter_classes);
		for (int i = 0; i < classes.length; i++) {
			RadioButton childRadioButton = new RadioButton(getContext());
			childRadioButton.setText(classes[i]);
			classGroup.addView(childRadioButton);
		}
		// No class starts checked and cls is reset to empty, so an earlier class choice is not
		// kept; the sort choice, by contrast, is restored from rbtn.
		classGroup.clearCheck();
		result.cls="";
		// These are substring tests in this order, and a label with none of the words leaves the
		// sort group as the layout set it.
		if(result.rbtn.contains("Daily")){
			rgrp.check(R.id.rb_daily);
		} else if(result.rbtn.contains("Stop")){
			rgrp.check(R.id.rb_stops);
		}else if(result.rbtn.contains("Duration")){
			rgrp.check(R.id.rb_duration);
		}

		// The listeners are set last, so the clearCheck and preset checks above do not change
		// result.
		classGroup.setOnCheckedChangeListener(this);
		rgrp.setOnCheckedChangeListener(this);
	}
}
