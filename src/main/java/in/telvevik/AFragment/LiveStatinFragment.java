/*
 * Search form for live trains at a station. The user fills an autocomplete field, either by typing
 * or from the recent-stations list, picks an hour window with four radio buttons, and presses Go.
 * Go sends the station code to TrainClient.liveStation with this fragment as the LiveCallback. The
 * reply arrives in data, which parses the trains and swaps in LiveStationTrainsFragment with the
 * trains under "live" and the window under "time". trainTime is the state shared between the radio
 * listener and data, and a clear icon in the field empties it when tapped.
 */
package in.telvevik.AFragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import in.telvevik.Adapter.RecentStationsAdapter;
import in.telvevik.Adapter.StationListAdapter;
import in.telvevik.Database.RecentEnquiryHelper;
import in.telvevik.Database.RecentEnquiryHelperBuilder;
import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.Train;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.View.RadioButtonWithTableLayout;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.ContextCompat;
import unnamed.LiveCallback;

public class LiveStatinFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, LiveCallback {
    View view;
    AutoCompleteTextView editText;
    RadioButtonWithTableLayout radioGroupLvStn;
    RadioButton rbtn_lvstn_8hrs, rbtn_lvstn_2hrs, rbtn_lvstn_4hrs, rbtn_lvstn_24hrs;
    /**
     * Window in hours, sent as the "time" argument. It stays "24" until a radio button is checked,
     * and its four values must match the cases LiveStationTrainsFragment switches on.
     */
    String trainTime = "24";
    private StationsHelper stationsHelper;
    /**
     * Holds this fragment so the anonymous Go click listener can pass it as the callback, since
     * inside that listener this names the listener.
     */
    LiveCallback liveCallback;
    RecentEnquiryHelper recentEnquiryHelper;

    public static LiveStatinFragment newInstance() {
        LiveStatinFragment fragment = new LiveStatinFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void data(JSONObject jsonObject) {
        // Dismissed before parsing so the progress bar shown by the Go button closes even when the
        // JSON fails to parse. On failure the exception is only logged and the form stays.
        Common.dismissProgressbar();
        try {
            Bundle bundle = new Bundle();
            ArrayList<Train> arrayList = TrainVoMapper.parseAllTrains(jsonObject);
            bundle.putParcelableArrayList("live", arrayList);
            bundle.putString("time", trainTime);
            Fragment fragment = LiveStationTrainsFragment.newInstance(bundle);
            // replace plus addToBackStack lets Back return to this search form. A reply that comes
            // while the app is in the background is shown too.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment_area, fragment, "")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            // Runs the commit at once instead of on a later pass of the main thread.
            getActivity().getSupportFragmentManager().executePendingTransactions();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a button becoming checked changes trainTime; calls with b false are ignored, so a
        // button being unchecked never overwrites the value.
        if (b)
            switch (compoundButton.getId()) {
                case R.id.rbtn_lvstn_2hrs:
                    trainTime = "2";
                    break;
                case R.id.rbtn_lvstn_4hrs:
                    trainTime = "4";
                    break;
                case R.id.rbtn_lvstn_8hrs:
                    trainTime = "8";
                    break;
                case R.id.rbtn_lvstn_24hrs:
                    trainTime = "24";
                    break;
            }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        liveCallback = this;
        view = inflater.inflate(R.layout.content_livestations, container, false);
        editText = (AutoCompleteTextView) view.findViewById(R.id.edtsugg_lvstn);
        rbtn_lvstn_8hrs = (RadioButton) view.findViewById(R.id.rbtn_lvstn_8hrs);
        rbtn_lvstn_2hrs = (RadioButton) view.findViewById(R.id.rbtn_lvstn_2hrs);
        rbtn_lvstn_4hrs = (RadioButton) view.findViewById(R.id.rbtn_lvstn_4hrs);
        rbtn_lvstn_24hrs = (RadioButton) view.findViewById(R.id.rbtn_lvstn_24hrs);

        rbtn_lvstn_8hrs.setOnCheckedChangeListener(this);
        rbtn_lvstn_2hrs.setOnCheckedChangeListener(this);
        rbtn_lvstn_4hrs.setOnCheckedChangeListener(this);
        rbtn_lvstn_24hrs.setOnCheckedChangeListener(this);

        stationsHelper = new StationsHelper(getActivity());
        recentEnquiryHelper = new RecentEnquiryHelperBuilder().setContext(getActivity()).createRecentEnquiryHelper();
        stationsHelper.open();
        recentEnquiryHelper.open();
        // Recents are read once, when the view is built. The item click listener indexes this same
        // list, so row i maps to stations.get(i).
        final ArrayList<String> stations = recentEnquiryHelper.getStations();
        ListView lvRecents = (ListView) view.findViewById(R.id.lv_rencentstns);
        lvRecents.setAdapter(new RecentStationsAdapter(getActivity(), stations));
        lvRecents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                editText.setText(stations.get(i));
            }
        });

        StationListAdapter adapter = new StationListAdapter(getActivity().getApplicationContext(), stationsHelper);
        radioGroupLvStn = (RadioButtonWithTableLayout) view.findViewById(R.id.radellay_lvstns);
        editText.setAdapter(adapter);
        final Drawable x = ContextCompat.getDrawable(getActivity(), R.drawable.ic_cancel_grey_24dp);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i2 is the count of characters just inserted, so the icon is set on typing or
                // pasting. Deleting text never removes it; only the touch handler below clears it.
                if (i2 >= 1) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, x, null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Index 2 is the right-hand drawable; with no clear icon showing, touches pass
                // straight through.
                if (editText.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A tap hits the icon when it lands in the last icon-width of the field before the
                // right padding. Example: width 600, padding 16 and icon 48 give a hit when x is
                // over 536. Returning false in every case lets the field still handle the touch
                // itself, such as placing the cursor.
                if (motionEvent.getX() > editText.getWidth()
                        - editText.getPaddingRight()
                        - x.getIntrinsicWidth()) {
                    editText.setText("");
                    editText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });

        Button go_tn_btn = (Button) view.findViewById(R.id.go_tnstn_btn);
        go_tn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Expects "name - CODE" text; index 1 is the part after the first dash.
                    // Example: "Foo Junction - FJ" splits into "Foo Junction " and " FJ", and trim
                    // sends "FJ". Text with no dash throws at allStation[1] before the request or
                    // the progress bar, and the toast is shown instead.
                    String[] allStation = editText.getText().toString().split("-");
                    TrainClient.getInstance().liveStation(getActivity(), allStation[1].trim(), liveCallback);
                    Common.showProgressbar(getActivity(), "", "");
                } catch (ArrayIndexOutOfBoundsException n) {
                    Toast.makeText(getActivity(), "Enter station name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }
}
