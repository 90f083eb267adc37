/*
 * Builds the app's MaterialDialog screens for one train: a running-status picker, a schedule view
 * and an app-update prompt. The running-status dialog lists the train's stations as a single
 * choice and offers yesterday, today and tomorrow, keeping only the days on which trainrun says
 * the train runs. Clicking a station sends the chosen code and date to TrainClient with the
 * caller's callback. The schedule dialog fills in name, speed, facilities, running days and
 * classes from the "1" flags on Train, and it shows itself at once. showRunningDialog and
 * updateDialog both store the dialog they build in the shared dialog field and return it without
 * showing it.
 */
package in.telvevik.View;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.TelveVikResultsActivity;
import in.telvevik.Adapter.TrainScheduleAdapter2;
import in.telvevik.Database.ScheduleHelper;
import in.telvevik.POJOS.Train;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.RunningStatusCallback;

public class DialogBuilder extends MaterialDialog.Builder {

  public  Calendar calendar = Calendar.getInstance();
  /**
   * Holds the last dialog built by showRunningDialog or updateDialog. showRunningDialog returns it
   * when no date qualifies.
   */
  MaterialDialog dialog;

  public DialogBuilder(Context context) {
    super(context);
  }

  /**
   * Returns the built dialog without showing it. The name and code arrays share indexes, so a
   * clicked list position maps straight to its station code.
   */
  public Dialog showRunningDialog(TrainVoMapper.TrainSchWrap trainInfo, final RunningStatusCallback callback) {
    LayoutInflater inflater = LayoutInflater.from(context);
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    View view = inflater.inflate(R.layout.running_dialog, null);
    final String stationNames[] = new String[trainInfo.getTrainsch().size()];
    final String stationCodes[] = new String[trainInfo.getTrainsch().size()];
    for (int i = 0; i < trainInfo.getTrainsch().size(); i++) {
      stationNames[i] = trainInfo.getTrainsch().get(i).getStname();
      stationCodes[i] = trainInfo.getTrainsch().get(i).getStcode();
    }
    ListView listView = (ListView) view.findViewById(R.id.lv);
    SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(getContext(), stationNames);
    listView.setAdapter(singleChoiceAdapter);


    final Train train = trainInfo.getTrainInfo();
    // One-element arrays let the anonymous listeners below change these values, because captured
    // locals must stay effectively final.
    final String station[] = new String[1];
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Stays empty until the spinner reports a selection, so a station click before then sends an
    // empty date.
    final String date[] = {""};
    final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

    // offer yesterday, today and tomorrow
    Calendar calendar = Calendar.getInstance();
    // Steps back one day so the loop below visits yesterday, today and tomorrow in that order.
    calendar.add(Calendar.DAY_OF_MONTH, -1);

    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    final ArrayList<String> dates = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives trainrun's range
      // of 0 to 6. A Wednesday gives 4 - 1 = 3, which checks train.wed. Each kept day is formatted
      // as day-month-year.
      if (trainrun(train, calendar.get(Calendar.DAY_OF_WEEK) - 1)) dates.add(dateFormat.format(calendar.getTime()));
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }

    // When the train runs on none of the three days, nothing is built and the dialog field is
    // returned as it stands.
    if (dates.isEmpty() || dates.size() == 0) return dialog;

    ArrayAdapter arrayAdapter =
            new ArrayAdapter(context, R.layout.spinner_item, R.id.spinner_text, dates);
    spinner.setAdapter(arrayAdapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the filtered dates list, not the three calendar days.
        date[0] = dates.get(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CheckedTextView) view).setChecked(true);
        // Stores the station code for the clicked row. A null code shows a toast instead of
        // sending a request.
        station[0] = stationCodes[position];
        if (station[0] == null) {
          Toast.makeText(context, "Select station", Toast.LENGTH_SHORT).show();
        } else {
          Common.showProgressbar(context, "", "");
          // Requests running status for this train number, station code and chosen date, and the
          // results go to the caller's callback.
          TrainClient.getInstance().runningStatus(context, callback, train.trainNo, station[0], date[0]);

        }
      }
    });

    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    builder.customView(view, false);
    builder.cancelable(true);
    dialog = builder.build();
    return dialog;
  }





  /**
   * Uses the platform single-choice row layout, whose root is a CheckedTextView. The cast in
   * getView and the one in the station click listener both rely on that.
   */
  static class SingleChoiceAdapter extends ArrayAdapter<String> {

    public SingleChoiceAdapter(Context context, String[] items) {
      super(context, android.R.layout.simple_list_item_single_choice, items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return (CheckedTextView) super.getView(position, convertView, parent);
    }
  }

  /**
   * Unlike the other two builders, this one shows the dialog itself. The save button appears only
   * when the host is TelveVikResultsActivity.
   */
  public Dialog showScheduleDialog(final TrainVoMapper.TrainSchWrap trainSchWrap) {

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.schedule_dialog, null);
    TextView classes = (TextView) view.findViewById(R.id.classes);
    TextView name = (TextView) view.findViewById(R.id.train_name);
    TextView days = (TextView) view.findViewById(R.id.days);
    TextView speed = (TextView) view.findViewById(R.id.speed);
    ImageButton save = (ImageButton) view.findViewById(R.id.save_schedule);
    if (!(context instanceof TelveVikResultsActivity)) {
      save.setVisibility(View.GONE);
    }
    save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the schedule store and inserts the whole wrap, keyed by train number. The Saved
        // toast is shown before the insert runs.
        ScheduleHelper scheduleHelper = new ScheduleHelper(context);
        scheduleHelper.open();
        Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
        scheduleHelper.insertSchedule(trainSchWrap.getTrainInfo().trainNo, trainSchWrap);
      }
    });
    AppCompatCheckedTextView pantry = (AppCompatCheckedTextView) view.findViewById(R.id.pantry_chk);
    AppCompatCheckedTextView catering = (AppCompatCheckedTextView) view.findViewById(R.id.catering_chk);
    AppCompatCheckedTextView e_catering = (AppCompatCheckedTextView) view.findViewById(R.id.e_catering_chk);
    final SuperRecyclerView scheduleList = (SuperRecyclerView) view.findViewById(R.id.schedule_list);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    scheduleList.setLayoutManager(linearLayoutManager);
    TrainScheduleAdapter2 scheduleAdapter2 = new TrainScheduleAdapter2(context, trainSchWrap.getTrainsch());
    scheduleList.setAdapter(scheduleAdapter2);
    Train train = trainSchWrap.getTrainInfo();
    // The facility and day flags are strings, and only the exact value "1" counts as yes; any
    // other value leaves the box unchecked.
    if (train.pantry.equals("1")) pantry.setChecked(true);
    if (train.catering.equals("1")) catering.setChecked(true);
    if (train.ecatering.equals("1")) e_catering.setChecked(true);
    speed.setText("Speed : " + train.speed + " (Kmph) \t\t" + train.tType);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // The running-days line is built as HTML so that each day letter can carry its own colour.
    String fromHtml = "<html>\n<body>\n Runs on :  ";
    //running days in dark green, the others in grey
    fromHtml += train.mon.equals("1") ? " <font color='#0f3d0f'> M </font> " : " <font color='#d9d9d9'> M </font>  ";
    fromHtml += train.tue.equals("1") ? "<font color='#0f3d0f'> T </font>" : "<font color='#d9d9d9'> T </font> ";
    fromHtml += train.wed.equals("1") ? "<font color='#0f3d0f'> W </font>" : " <font color='#d9d9d9'> W </font> ";
    fromHtml += train.thu.equals("1") ? "<font color='#0f3d0f'> T </font>" : " <font color='#d9d9d9'> T </font> ";
    fromHtml += train.fri.equals("1") ? "<font color='#0f3d0f'> F </font>" : " <font color='#d9d9d9'> F </font> ";
    fromHtml += train.sat.equals("1") ? "<font color='#0f3d0f'> S </font>" : " <font color='#d9d9d9'> S </font> ";
    fromHtml += train.sun.equals("1") ? "<font color='#0f3d0f'> S </font>" : " <font color='#d9d9d9'> S </font> ";

    fromHtml += "</html>\n" + "</body>\n";
    // The two-argument fromHtml exists only from API 24 (N), so older devices use the one-argument
    // form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      days.setText(Html.fromHtml(fromHtml, Html.FROM_HTML_MODE_LEGACY));
    } else {
      days.setText(Html.fromHtml(fromHtml));
    }

    // Each of the eight %s slots takes either a class code with a trailing space or an empty
    // string. With only cls_3a and cls_sl set, the text reads Reservation Class : 3A SL .
    classes.setText(String.format( "Reservation Class : %s%s%s%s%s%s%s%s", train.cls_1a.equals("1")?"1A ":"",
            train.cls_2a.equals("1")?"2A ":"",train.cls_3a.equals("1")?"3A ":"",
            train.cls_sl.equals("1")?"SL ":"",train.cls_3e.equals("1")?"3E ":"",
            train.cls_2s.equals("1")?"2S ":"",train.cls_cc.equals("1")?"CC ":"",
            train.cls_fc.equals("1")?"FC ":""));
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    name.setText(train.trainName);

    // Builds and shows a new dialog at once, without touching the dialog field.
    return new MaterialDialog.Builder(context).customView(view, false).cancelable(true).show();
  }

  /**
   * Maps day 0 (Sunday) through 6 (Saturday) onto the matching flag on Train and returns true only
   * when that flag is "1". Any day outside 0 to 6 gives false.
   */
  public  boolean trainrun(Train train, int day) {
    switch (day) {
      case 0:
        if (train.sun.equals("1")) return true;
        break;
      case 1:
        if (train.mon.equals("1")) return true;
        break;
      case 2:
        if (train.tue.equals("1")) return true;
        break;
      case 3:
        if (train.wed.equals("1")) return true;
        break;
      case 4:
        if (train.thu.equals("1")) return true;
        break;
      case 5:
        if (train.fri.equals("1")) return true;
        break;
      case 6:
        if (train.sat.equals("1")) return true;
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Uses the context passed in, not the builder's own, for the preferences, the inflater, the
   * dialog and the store intents.
   */
  public Dialog updateDialog(final Context context) {
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    View view = inflater.inflate(R.layout.update_dialog, null);
    Button btn = (Button) view.findViewById(R.id.update_now);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
          // Tries the store app's market link first. If no activity can handle it, the catch opens
          // the same listing on the web store instead.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
          // NEW_TASK lets the launch succeed even when the given context is not an activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
        // Saves update = true after either launch.
        sp.edit().putBoolean("update", true).apply();
      }
    });
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    builder.customView(view, false);
    builder.cancelable(true);
    dialog = builder.build();
    return dialog;
  }
}
