/*
 * Lets the user look up a railway PNR, shows the result in a dialog and keeps a history of past
 * lookups in a local database. onCreateView inflates the layout and calls init, which opens
 * PnrHelper, loads the stored list into the recycler adapter and then wires the input listeners. A
 * lookup starts when the field holds more than nine characters, either while typing or on the
 * keyboard's search action. Pnr then calls TrainClient, which answers through PnrSuccess or
 * PnrFail. PnrSuccess saves the response, and dismissing its dialog reloads the history, so
 * tapping a history row or handing in a PNR from the parent fragment in onResume runs the same
 * lookup again.
 */
package in.telvevik.AFragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.R;
import in.telvevik.Adapter.PnrHistoryAdapter;
import in.telvevik.Adapter.PnrStatusAdapter;
import in.telvevik.Database.PnrHelper;
import in.telvevik.POJOS.Pnr;
import in.telvevik.POJOS.PnrStat;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.TrainClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.ContextCompat;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.PnrCallback;
import android.support.v4.app.ActivityCompat;

import static android.Manifest.permission.WRITE_CALENDAR;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Serves as the lookup callback for TrainClient and as the row tap and row delete listener for the
 * history adapter.
 */
public class PnrInfoFragment extends Fragment implements PnrCallback,PnrHistoryAdapter.OnPnrActionListener{
    View view;
    SuperRecyclerView superRecyclerView;
    ListView pnr_list;
    EditText edit_pnr;
    ArrayList<Pnr> pnrArrayList;
    PnrHelper pnrHelper;
    PnrHistoryAdapter pnrHistoryAdapter;
    /**
     * Shared by every caller of newInstance, so after the first call the same fragment object is
     * handed out each time.
     */
    static PnrInfoFragment pnrInfoFragment;
    MaterialDialog alertDialog;
    LinearLayoutManager llm;
    public PnrInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment on the first call only and returns the cached one after that.
     */
    public static PnrInfoFragment newInstance() {
        if (pnrInfoFragment==null){
            pnrInfoFragment = new PnrInfoFragment();
        }
        return pnrInfoFragment;
    }

    /**
     * Needs view to be inflated already; the helper is opened before getPnrList reads from it, and
     * listener runs last because it uses edit_pnr.
     */
    private void init(){
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.list_pnr_history);
        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        superRecyclerView.setLayoutManager(llm);
        pnrHelper = new PnrHelper(getActivity());
        pnr_list  = (ListView)view.findViewById(R.id.pnr_list);
         pnrHelper.open();
        pnrArrayList = pnrHelper.getPnrList();
        pnrHistoryAdapter = new PnrHistoryAdapter(getActivity(),pnrArrayList,this);
        superRecyclerView.setAdapter(pnrHistoryAdapter);
        edit_pnr = (EditText)view.findViewById(R.id.edit_pnr);
        listener();
    }

    /**
     * Sends the request only while the fragment is visible and resumed; otherwise the call is
     * dropped and no progress bar is shown, so nothing is left waiting to be dismissed.
     */
    private void Pnr(String pnrno){
        if (isVisible()&&isResumed()){
          Common.showProgressbar(getActivity(),"","Please wait",true);
            TrainClient.getInstance().pnrStatus(getActivity().getApplicationContext(),pnrno,this);
        }
    }

    private void listener(){
        // The same drawable is shown as the clear icon and used for its width in the touch hit
        // test below.
        final Drawable x = ContextCompat.getDrawable(getActivity(),R.drawable.ic_cancel);
        edit_pnr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so a deletion never adds the
                // icon but also does not remove it.
                if (count>=1){
                    edit_pnr.setCompoundDrawablesWithIntrinsicBounds(null,null,x,null);
                }
                // Fires at ten or more characters and again on every later change, so typing a
                // tenth and then an eleventh digit sends two lookups.
                if (edit_pnr.getText().toString().length()>9){
                    Pnr(edit_pnr.getText().toString());
                }
        }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_pnr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Index 2 is the right-hand drawable; with no icon showing, the touch is left to
                // the field.
                if (edit_pnr.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // tap on the clear icon at the right edge empties the field
                if (motionEvent.getX() > edit_pnr.getWidth() - edit_pnr.getPaddingRight() - x.getIntrinsicWidth()) {
                    // With a width of 600, right padding of 16 and a 48-wide icon, only touches
                    // with x above 536 get here; the empty text fires onTextChanged with count 0
                    // and length 0, so neither the icon nor a lookup comes back.
                    edit_pnr.setText("");
                    edit_pnr.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        edit_pnr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search action is consumed even when the text is too short, so the keyboard
                // does not act on it further.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (edit_pnr.getText().toString().length()>9){
                        Pnr(edit_pnr.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A PNR that a widget, a notification or a link handed to the PNR tab is looked up once.
        String pnr = ((MainFragment) getParentFragment()).takeExtra(3);
        // Setting the text fires the TextWatcher, so a handed-in PNR longer than nine characters
        // starts its own lookup.
        if (pnr != null) edit_pnr.setText(pnr);
    }
   /**
    * Inserts one event into the calendar provider and returns its id from the returned URI, or -1
    * when the provider writes no event. Optionally, it also adds a reminder and an attendee row.
    */
   public static long pushAppointmentsToCalender(Activity curActivity, String name, String company, String privateContactRelationPhone, int weeksFromToday, long starttime, boolean needReminder, boolean needMailService) {
        String eventUriString = "content://com.android.calendar/events";
        ContentValues eventValues = new ContentValues();

        eventValues.put("calendar_id", 1); // id, We need to choose from
        // our mobile for primary
        // its 1
        eventValues.put("title", name);
        eventValues.put("description", company);
        eventValues.put("eventLocation", privateContactRelationPhone);


            // starttime is in epoch milliseconds, taken from the parsed journey date.
            eventValues.put("dtstart", starttime);




        // 12*60*60*1000 is 43,200,000 ms and fits in an int; a start of 1,000,000 gives an end of
        // 44,200,000.
        eventValues.put("dtend", starttime+ 12*60*60*1000); // For next 12 hours
        // The weeksFromToday argument is stored as the event status; the only caller here passes
        // 1.
        eventValues.put("eventStatus",weeksFromToday);
        eventValues.put("eventTimezone", "UTC/GMT +5:30");

        eventValues.put("hasAlarm", 1); // 0 for false, 1 for true

        Uri eventUri = curActivity.getApplicationContext().getContentResolver()
                .insert(Uri.parse(eventUriString), eventValues);
        // A null URI returns -1, and the caller's >= 0 check then skips its success toast.
        if (eventUri == null) return -1;
        // The new event's id is the last path segment of the returned URI and links the reminder
        // and attendee rows to it.
        long eventID = Long.parseLong(eventUri.getLastPathSegment());

        if (needReminder) {
                /*
                 * for adding reminder to the event
				 */
            String reminderUriString = "content://com.android.calendar/reminders";

            ContentValues reminderValues = new ContentValues();

            reminderValues.put("event_id", eventID);
            // The reminder is set 120 minutes before the event start.
            reminderValues.put("minutes", 120);
            reminderValues.put("method", 1);

            // A failed reminder insert is only logged, and the event id is still returned.
            try {
                curActivity.getApplicationContext().getContentResolver()
                        .insert(Uri.parse(reminderUriString), reminderValues);
            } catch (Exception ge) {
                Log.d("calender", "exception");
            }
        }

        // Adds one fixed attendee row to the event; a failure is logged and ignored, as with the
        // reminder.
        if (needMailService) {
                /*
                 * adding event attendees
				 */
            String attendeuesesUriString = "content://com.android.calendar/attendees";
            ContentValues attendeesValues = new ContentValues();

            attendeesValues.put("event_id", eventID);
            attendeesValues.put("attendeeName", "alex");
            attendeesValues.put("attendeeEmail", "alex@mail.example");
            attendeesValues.put("attendeeRelationship", 0);

            attendeesValues.put("attendeeType", 0);
            attendeesValues.put("attendeeStatus", 0);

            try {
                curActivity.getApplicationContext()
                        .getContentResolver()
                        .insert(Uri.parse(attendeuesesUriString), attendeesValues);
            } catch (Exception gre) {
                Log.d("calender", "exception");
            }
        }

        return eventID;
    }
    /**
     * Parses the stored response of the tapped row and refills the field only when charting equals
     * "CNP", which triggers a new lookup through the TextWatcher; a stored response that does not
     * parse is only printed.
     */
    @Override
    public void onclik(int pos) {
        try {
            JSONObject jsonObject = new JSONObject(pnrArrayList.get(pos).getResponse());
            if (jsonObject.getString("charting").contentEquals("CNP")){
                edit_pnr.setText(pnrArrayList.get(pos).getPnr());
            } else Toast.makeText(getActivity(),"Chart Prepared",Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the progress bar first, so it goes away even if a missing key later throws; any
     * exception in the try block leaves no dialog on screen.
     */
    @Override
    public void PnrSuccess(final JSONObject jsonObject) {
        Common.dismissProgressbar();
        try{
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialoView = inflater.inflate(R.layout.pnr_item,null);
            TextView route = (TextView)dialoView.findViewById(R.id.route);
            TextView date  = (TextView)dialoView.findViewById(R.id.journeydate);
            TextView classname = (TextView)dialoView.findViewById(R.id.classname);
            final TextView pnrno =  (TextView)dialoView.findViewById(R.id.pnrno);
            TextView departure = (TextView)dialoView.findViewById(R.id.departure);
            TextView traincancelstatus = (TextView)dialoView.findViewById(R.id.traincancelstatus);
            ListView pnr_status_list = (ListView)dialoView.findViewById(R.id.pnr_status_list);
            ImageButton screen = (ImageButton)dialoView.findViewById(R.id.screen);
            ImageButton notification = (ImageButton)dialoView.findViewById(R.id.notification);
            ImageButton calender = (ImageButton)dialoView.findViewById(R.id.calender);
            View rb = dialoView.findViewById(R.id.ratingbar);
            rb.setVisibility(View.GONE);
            screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On API 23 and up, a missing storage permission is requested with code 100
                    // and no screenshot is taken, so the user has to tap again after granting it;
                    // alertDialog is already set when this click can happen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(),new String[]{WRITE_EXTERNAL_STORAGE},100);
                        } else
                            Common.takeScreenshot(getActivity(),alertDialog.getWindow().getDecorView(),pnrno.getText().toString());
                    } else  Common.takeScreenshot(getActivity(),alertDialog.getWindow().getDecorView(),pnrno.getText().toString());
                }
            });
            calender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // dateofjourney must hold the day, the full English month name, a comma
                        // and the year, and departure a 12-hour time with AM or PM, or parse
                        // throws.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy hh:mm a", Locale.ENGLISH);
                        Date mDate = sdf.parse(jsonObject.getString("dateofjourney")+" "+jsonObject.getString("departure") );
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (getActivity().checkSelfPermission(WRITE_CALENDAR)!=PERMISSION_GRANTED){
                                ActivityCompat.requestPermissions(getActivity(),new String[]{WRITE_CALENDAR},100);
                            } else {
                                // Asks for the reminder but no attendee; the toast appears only
                                // when an event id of 0 or more comes back.
                                if (pushAppointmentsToCalender(getActivity(),"Trip to "+jsonObject.getString("toname"),"You have booking for "+jsonObject.getString("trainname")+" from station "+jsonObject.getString("fromname")+" to "+jsonObject.getString("toname"),jsonObject.getString("fromname"),1,mDate.getTime(),true,false) >= 0)
                                    Toast.makeText(getActivity(),"Trip to "+jsonObject.getString("toname") +" added to calender",Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (pushAppointmentsToCalender(getActivity(),"Trip to "+jsonObject.getString("toname"),"You have booking for "+jsonObject.getString("trainname")+" from station "+jsonObject.getString("fromname")+" to "+jsonObject.getString("toname"),jsonObject.getString("fromname"),1,mDate.getTime(),true,false) >= 0)
                                Toast.makeText(getActivity(),"Trip to "+jsonObject.getString("toname") +" added to calender",Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Notifications are registered only while charting is "CNP"; any other
                        // value just shows a toast.
                        if (jsonObject.getString("charting").equals("CNP")){
                            TrainClient.getInstance().createPNrNoti(getActivity(),jsonObject.getString("pnr"));
                            Toast.makeText(getActivity(),"You will be notified for pnr status updates",Toast.LENGTH_LONG).show();
                        } else Toast.makeText(getActivity(),"Chart Prepared",Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Saves the response before the dialog is built, so the reload on dismiss already
            // includes this lookup.
            pnrHelper.updatePnr(jsonObject.getString("pnr"),jsonObject.getString("dateofjourney"),jsonObject.toString());
            JSONArray status = jsonObject.getJSONArray("status");
            List<PnrStat> pnrStatList = new ArrayList<>();
            // Each element of status becomes one row that holds its pstatus and cstatus strings.
            for (int i = 0;i<status.length();i++){
                PnrStat pnrStat = new PnrStat();
                JSONObject jsonObject1 = status.getJSONObject(i);
                pnrStat.setPstatus(jsonObject1.getString("pstatus"));
                pnrStat.setCstatus(jsonObject1.getString("cstatus"));
                pnrStatList.add(pnrStat);
            }
            PnrStatusAdapter pnrStatusAdapter = new PnrStatusAdapter(getActivity(),pnrStatList);
            pnr_status_list.setAdapter(pnrStatusAdapter);
            pnrno.setText(String.format("PNR #%s",jsonObject.getString("pnr")));
            date.setText(jsonObject.getString("dateofjourney"));
            route.setText(String.format("%s-%s\n%s->%s",jsonObject.getString("trainno"),jsonObject.getString("trainname"),jsonObject.getString("fromname")+" "+jsonObject.getString("fromcode"),jsonObject.getString("toname")+" "+jsonObject.getString("tocode")));
            classname.setText(jsonObject.getString("classname"));
            traincancelstatus.setVisibility(View.VISIBLE);
            // The cancel-status line is hidden when the field is an empty string.
            if (!jsonObject.getString("traincancelstatus").equals("")){
                traincancelstatus.setText(jsonObject.getString("traincancelstatus"));
            } else traincancelstatus.setVisibility(View.GONE);
            departure.setText(jsonObject.getString("departure"));
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.customView(dialoView, false);
            builder.cancelable(true);
            // Reloads the history from the database on every dismiss, so new or updated entries
            // show up in the list.
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    pnrArrayList = pnrHelper.getPnrList();
                    pnrHistoryAdapter.update(pnrArrayList);
                }
            });
            // Keeps the shown dialog so the screenshot button can capture its window.
            alertDialog = builder.show();
            // Runs only after the dialog has been shown, so a failure here still leaves the dialog
            // visible.
            TrainClient.getInstance().updateUserHistory(getActivity(),jsonObject);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void PnrFail(String msg) {
        Common.dismissProgressbar();
        Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
    }

    @Override
    public void scokTimeout() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment expects; init runs only after view is
        // assigned, because it looks up views through it.
        view = inflater.inflate(R.layout.fragment_pnr_info, container, false);
        init();
        return view;
    }

    /**
     * Deletes the row from the database first, then removes it from the adapter and animates the
     * removal at the same position.
     */
    @Override
    public void onDeleteItem(int position) {
        pnrHelper.remove(pnrArrayList.get(position));
        pnrHistoryAdapter.remove(position);
        pnrHistoryAdapter.notifyItemRemoved(position);


    }
}
