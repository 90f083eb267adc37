/*
 * Builds the screen for writing a new forum topic and sends it through ForumClient when submit is
 * tapped. The host ForumActivity2 runs the image picker and the video recorder, then hands the
 * results back through setIMaget and setviedeo, which collect file paths in uris. Typing a PNR of
 * ten or more characters starts a lookup through TrainClient. The PnrCallback methods then fill
 * the train and station boxes and keep the destination code for the submit.
 */
package in.telvevik.AFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.telvevik.Activity.ForumActivity2;
import in.telvevik.Adapter.ImageAdapter;
import in.telvevik.Adapter.StationListAdapter;
import in.telvevik.Adapter.TrainListAdapter;
import in.telvevik.Database.StationsHelper;
import in.telvevik.Database.TrainsHelper;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.ForumClient;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.ContextCompat;
import unnamed.PnrCallback;

/**
 * The host activity must be a ForumActivity2, because the add-image and record-video buttons cast
 * getActivity() to it.
 */
public class AddNewTopicFragment extends Fragment implements PnrCallback {

    AutoCompleteTextView tstation, ttrain;
    EditText tname, ttext, edit_pnr;
    Button btnSubmit;
    View view;
    FloatingActionButton btnAddImg,btnRecvid;
    ImageAdapter imageAdapter;
    ImageView bmThumbnail;
    ArrayList<String> uris;
    /**
     * Holds the destination code from the last successful PNR lookup. It stays empty when no
     * lookup has succeeded, and it is sent as it stands with the topic.
     */
    String tocode = "";

    /**
     * Create the fragment through this factory, because the submit handler reads the "bid"
     * argument back from getArguments().
     */
    public static AddNewTopicFragment newInstance(String bid) {
        AddNewTopicFragment myFragment = new AddNewTopicFragment();
        Bundle args = new Bundle();
        args.putString("bid", bid);
        myFragment.setArguments(args);
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_new_topic_recycle_new, container, false);
        tname = (EditText) view.findViewById(R.id.tname);
        ttext = (EditText) view.findViewById(R.id.ttext);
        edit_pnr = (EditText) view.findViewById(R.id.edit_pnr);
        ttrain = (AutoCompleteTextView) view.findViewById(R.id.ttrain);
        tstation = (AutoCompleteTextView) view.findViewById(R.id.tstation);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        bmThumbnail = (ImageView)view.findViewById(R.id.bmThumbnail);
        btnAddImg = (FloatingActionButton) view.findViewById(R.id.btnAddImg);
        btnRecvid = (FloatingActionButton) view.findViewById(R.id.btnRecvid);

        uris = new ArrayList<>();
        imageAdapter = new ImageAdapter(getActivity(), uris);


        // The listeners and adapters attach to edit_pnr, ttrain and tstation, so this call must
        // come after the views are found above.
        UiListiners();

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    // Sends whatever the fields hold when submit is tapped. When no files were
                    // attached, null is passed instead of an empty list.
                    ForumClient.getInstance().addNewTopic(getActivity(), tname.getText().toString(), ttext.getText().toString(),
                            getArguments().getString("bid") ,

                            edit_pnr.getText().toString(),ttrain.getText().toString(),
                            tstation.getText().toString(),tocode
                            ,
                            (uris.size() == 0) ? null : uris
                    );
            }
        });

        btnAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ForumActivity2)getActivity()).startIMagePIcker();
            }
        });

        btnRecvid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ((ForumActivity2)getActivity()).startVideoRecording();
            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The lookup runs only while the fragment is visible. The progress dialog shown here is
     * dismissed by whichever of the three callbacks below answers.
     */
    private void Pnr(String pnr) {
        if (isVisible()) {
            Common.showProgressbar(getActivity(), "", "Please wait", true);
            TrainClient.getInstance().pnrStatus(getActivity().getApplicationContext(), pnr, this);
        }
    }

    /**
     * Each value is applied as soon as it is read. If a later key is missing, the earlier values
     * stay applied, the later boxes stay unchanged, and the exception is only printed.
     */
    @Override
    public void PnrSuccess(JSONObject jsonObject) {
        Common.dismissProgressbar();
        try {
            tocode = jsonObject.getString("tocode");
            tstation.setText(jsonObject.getString("fromcode"));
            ttrain.setText(jsonObject.getString("trainno"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void PnrFail(String error) {
        Common.dismissProgressbar();
    }

    @Override
    public void scokTimeout() {
        Common.dismissProgressbar();
    }

    private void UiListiners() {

        final Drawable clearIcon = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_clear_mtrl_alpha);
        edit_pnr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last argument is the number of characters inserted, so any insertion shows
                // the clear icon. Clearing the text inserts nothing, so it does not bring the icon
                // back.
                if (i2 >= 1) {
                    edit_pnr.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                }
                // Once the text has ten or more characters, every further edit starts another
                // lookup; for example, typing an eleventh digit sends a second request.
                if (edit_pnr.getText().toString().length() > 9) {
                    Pnr(edit_pnr.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        // Treats the icon drawn at the right end (compound drawable index 2) as a clear button.
        // Returning false lets the text field still handle the touch itself.
        edit_pnr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (edit_pnr.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit zone is one icon width inside the right padding. With a width of 600,
                // padding of 20 and a 48-pixel icon, a release at any x above 532 clears the
                // field.
                if (event.getX() > edit_pnr.getWidth() - edit_pnr.getPaddingRight()
                        - clearIcon.getIntrinsicWidth()) {
                    edit_pnr.setText("");
                    edit_pnr.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });

        edit_pnr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key applies the same length check, and it reports the action as
                // handled even when the text is too short.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edit_pnr.getText().toString().length() > 9) {
                        Pnr(edit_pnr.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });



        // Opens the stores and hands them to the adapters that supply suggestions for the train
        // and station boxes.
        TrainsHelper trainsHelper = new TrainsHelper(getActivity().getApplicationContext());
        StationsHelper stationsHelper = new StationsHelper(getActivity());
        stationsHelper.open();
        trainsHelper.open();

        StationListAdapter stationAdapter = new StationListAdapter(getActivity().getApplicationContext(), stationsHelper);
        tstation.setAdapter(stationAdapter);
        TrainListAdapter trainAdapter = new TrainListAdapter(getActivity().getApplicationContext(), trainsHelper);
        ttrain.setAdapter(trainAdapter);

        }

    /**
     * Appends paths rather than replacing them, so picking images several times builds up the
     * list. The video path from setviedeo goes into this same list.
     */
    public void setIMaget(List<String> filePaths)
    {
        uris.addAll(filePaths);
        imageAdapter.notifyDataSetChanged();
    }
    public void setviedeo(Bitmap bitmap, String filePaths)
    {
        // The video goes with the topic among the picked files; its thumbnail is shown.
        uris.add(filePaths);
        bmThumbnail.setImageBitmap(bitmap);
    }
}
