/*
 * Shows cancelled and partially cancelled trains in two tabs. onCreateView shows a progress
 * dialog, requests the data from TrainClient, and sets up a pager with two empty
 * CancelledTrFragment pages. When the answer arrives in data(), both JSON arrays are parsed and
 * pushed into the existing pages by index. Tab index 0 is always the fully cancelled list and
 * index 1 the partial list.
 */
package in.telvevik.AFragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.telvevik.R;
import in.telvevik.POJOS.CancledTrain;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.TrainClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LiveCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CancelledMainFragment extends Fragment implements LiveCallback {
    PagerAdapter pagerAdapter;
    /**
     * Start empty so the pages can be built before the network answer; data() replaces both.
     */
    ArrayList<CancledTrain> cancelledTrains;
    ArrayList<CancledTrain> partialCancledTrains;

    View view;
    TabLayout tabLayout;
    ViewPager viewPager;


    public static CancelledMainFragment newInstance() {
        CancelledMainFragment startFragment = new CancelledMainFragment();
        startFragment.setArguments(new Bundle());
        return startFragment;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages live inside this fragment.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        // The order of these calls fixes the indices scheduleUpdate relies on: 0 for fully
        // cancelled, 1 for partial.
        pagerAdapter.addFragment(CancelledTrFragment.newInstance(cancelledTrains), "Cancelled");
        pagerAdapter.addFragment(CancelledTrFragment.newInstance(partialCancledTrains), "Partially Cancelled");
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The request goes out before inflation; the answer is handled in data(), which also
        // dismisses this dialog.
        Common.showProgressbar(getActivity(), "", "");
        TrainClient.getInstance().cancelled(getActivity(), this);
        view = inflater.inflate(R.layout.cancelled_main, container, false);


        NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scrool);
        scrollView.setFillViewport(true);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        tabLayout.setupWithViewPager(viewPager);
        // The lists must exist before setupViewPager, which hands them to the new pages.
        cancelledTrains = new ArrayList<>();
        partialCancledTrains = new ArrayList<>();

        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * getItem returns the instances stored in the adapter, so the update reaches the pages created
     * in setupViewPager.
     */
    public void scheduleUpdate(ArrayList<CancledTrain> cancelled, ArrayList<CancledTrain> partial) {

        ((CancelledTrFragment) pagerAdapter.getItem(0)).updateTrainInfo(cancelled);
        ((CancelledTrFragment) pagerAdapter.getItem(1)).updateTrainInfo(partial);
    }

    @Override
    public void data(JSONObject jobj) {
        Common.dismissProgressbar();

        try {
            JSONArray cancelledJson = jobj.getJSONArray("allCancelledTrains");
            // A fresh list per response, so repeated answers don't add duplicate rows.
            cancelledTrains = new ArrayList<>();
            for (int i = 0; i < cancelledJson.length(); i++) {
                JSONObject jtr = cancelledJson.getJSONObject(i);
                CancledTrain train = new CancledTrain();
                train.trainNo = jtr.getString("trainNo");
                train.startdate = jtr.getString("startDate");
                train.trainName = jtr.getString("trainName");
                train.namePretty = jtr.getString("trnName");
                train.fromCode = jtr.getString("trainSrc");
                train.toCode = jtr.getString("trainDstn");
                train.tType = jtr.getString("trainType");
                cancelledTrains.add(train);
            }

            JSONArray partialJson = jobj.getJSONArray("allPartiallyCancelledTrains");
            partialCancledTrains = new ArrayList<>();

            for (int i = 0; i < partialJson.length(); i++) {
                JSONObject jtr = partialJson.getJSONObject(i);
                CancledTrain train = new CancledTrain();
                train.trainNo = jtr.getString("trainNo");
                train.startdate = jtr.getString("startDate");
                train.trainName = jtr.getString("trainName");
                train.namePretty = jtr.getString("trnName");
                // Partial entries use fromStn/toStn both as codes and as station names, since
                // their JSON has no trainSrc/trainDstn keys.
                train.fromCode = jtr.getString("fromStn");
                train.toCode = jtr.getString("toStn");
                train.tType = jtr.getString("trainType");
                train.fromStn = jtr.getString("fromStn");
                train.toStn = jtr.getString("toStn");

                partialCancledTrains.add(train);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        scheduleUpdate(cancelledTrains, partialCancledTrains);
    }


    /**
     * Keeps pages and titles in two parallel lists that stay index-aligned because addFragment
     * appends to both together.
     */
    static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
