/*
 * Requests a fare quote for the Enquiry passed in the arguments and shows it once the reply
 * arrives. onCreateView sends the request and shows a progress bar; fareListCallback then hands
 * the JSON to initdata, which hides the bar, fills the train summary fields and flattens the
 * "fare" object into two lists. Those lists, title for keys and farelist for their comma-split
 * values, feed TrainFareAdapter at matching indexes.
 */
package in.telvevik.AFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.telvevik.R;
import in.telvevik.Adapter.TrainFareAdapter;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FareCallback;

public class FareInfoFragment extends Fragment implements FareCallback {
    View view;
    Enquiry enquiry;
    //Controls
    private TextView fr_dist, fr_quota, fr_type, fare_title;
    LinearLayout linearLayout_trfare;
    /**
     * Filled by parseJson with the same key to value-parts pairs as title and farelist; it is not
     * cleared between replies.
     */
    Map<String, List<String>> map = new HashMap<>();
    /**
     * Each entry is the split value for the key at the same index in title.
     */
    List<String[]> farelist;
    List<String> title;

    public FareInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param args Parameter 1.
     * @return A new instance of fragment FareInfoFragment.
     */
    public static FareInfoFragment newInstance(Bundle args) {
        FareInfoFragment fragment = new FareInfoFragment();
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
        view = inflater.inflate(R.layout.fragment_train_fare, container, false);
        init(view);
        // Expects the caller to have stored an Enquiry under "enq"; without it the request is sent
        // with null.
        enquiry = (Enquiry) getArguments().getSerializable("enq");
        TrainClient.getInstance().fareEnquiry(getActivity().getApplicationContext(), enquiry, this);
        // Stays visible until fareListCallback arrives, since sockTimeOut does nothing.
        view.findViewById(R.id.pbar_fare).setVisibility(View.VISIBLE);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void sockTimeOut() {

    }

    private void init(View view) {
        fr_dist = (TextView) view.findViewById(R.id.fr_dist);
        fr_quota = (TextView) view.findViewById(R.id.fr_quota);
        fr_type = (TextView) view.findViewById(R.id.fr_type);
        fare_title = (TextView) view.findViewById(R.id.faretrain_title);
        linearLayout_trfare = (LinearLayout) view.findViewById(R.id.linearLayout_trfare);
    }

    @Override
    public void fareListCallback(JSONObject subobject) {

        initdata(subobject);
    }

    private void initdata(JSONObject queObj) {
        linearLayout_trfare.setVisibility(View.VISIBLE);
        // Swaps the progress bar for the results area before parsing, so a malformed reply still
        // ends the loading state.
        view.findViewById(R.id.pbar_fare).setVisibility(View.GONE);
        try {
            title = new ArrayList<>();
            farelist = new ArrayList<>();
            // Runs first, so a reply missing "fare" throws here and the train summary fields are
            // never set.
            parseJson(queObj.getJSONObject("fare"));

            // Any of these keys missing throws JSONException, leaving the fields set so far filled
            // and the rest empty.
            JSONObject train = queObj.getJSONObject("train");
            fr_type.setText(train.getString("traintype"));
            fr_quota.setText(train.getString("quota"));
            fr_dist.setText(train.getString("distance"));
            fare_title.setText(String.format("Fare from %s to %s", train.getString("sourcestation"), train.getString("destinationstation")));
            ListView listview_fare_train = (ListView) view.findViewById(R.id.listview_fare_train);
            // The list is only attached when at least one fare key was found.
            if (title != null && title.size() > 0)
                listview_fare_train.setAdapter(new TrainFareAdapter(getActivity(), title, farelist));

        } catch (JSONException e) {
            // A parse error is only logged; the screen keeps whatever was filled before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Walks the fare object: arrays recurse into each element, nested objects recurse, and any
     * other value adds its key to title and its comma-separated parts to farelist. initdata starts
     * both lists empty, so the keys of every level are kept.
     */
    private void parseJson(JSONObject queObj) {


        if (queObj != null) {
            Iterator<String> iter = queObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    // Each array element must be an object; a plain value throws from
                    // getJSONObject and goes to the fallback below, after earlier elements have
                    // already been added.
                    if (queObj.get(key) instanceof JSONArray) {
                        JSONArray value = queObj.getJSONArray(key);
                        int count = value.length();
                        for (int i = 0; i < count; i++) {
                            parseJson(value.getJSONObject(i));
                        }

                    } else if (queObj.get(key) instanceof JSONObject) {
                        parseJson(queObj.getJSONObject(key));
                    } else {
                        // Adding to title and farelist in the same step keeps their indexes
                        // paired; for example "1A": "1200,1500" adds "1A" and ["1200", "1500"].
                        title.add(key);

                        map.put(key, Arrays.asList(queObj.getString(key).split(",")));
                        farelist.add(queObj.getString(key).split(","));
                    }
                } catch (Throwable e) {

                    // Fallback for an array of plain values: drops the first and last characters,
                    // removes brackets and double quotes, then splits on commas, so ["1A","2A"]
                    // becomes ["1A", "2A"].
                    try {
                        title.add(key);;

                        map.put(key, Arrays.asList(queObj.getString(key).substring(1, queObj.getString(key).length() - 1).replace("[", "").replace("]", "").replaceAll("\\\"", "").split(",")));
                        farelist.add( queObj.getString(key).substring(1, queObj.getString(key).length() - 1).replace("[", "").replace("]", "").replaceAll("\\\"", "").split(",") );

                    } catch (Exception ex) {
                    }

                    // The first error is logged only after the fallback has tried, and a fallback
                    // failure is dropped silently.
                    e.printStackTrace();
                }

            }
        }


    }
}
