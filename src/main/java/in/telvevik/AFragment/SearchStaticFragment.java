/*
 * Shows a station list under a search box and reports the station the user taps to the host
 * activity through SearchQueryListener. The list starts as the recent enquiries, or every station
 * when there are none, and the adapter, the list view and the station list share one ArrayList
 * that loadList refills as the query changes. onAttach must run before a tap, since it supplies
 * the listener, and both database helpers are opened in onCreateView before the first load.
 */
package in.telvevik.AFragment;

import android.app.SearchManager;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import in.telvevik.Adapter.RecentStationsAdapter;
import in.telvevik.Database.RecentEnquiryHelper;
import in.telvevik.Database.RecentEnquiryHelperBuilder;
import in.telvevik.Database.StationsHelper;
import in.telvevik.R;
import in.telvevik.Utils.Common;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchStaticFragment extends Fragment {
    View view;
    SearchView searchView;
    StationsHelper stationsHelper;
    RecentEnquiryHelper recentEnquiryHelper;
    RecentStationsAdapter recentStationsAdapter;
    ArrayList<String> stations;
    /**
     * Matches any character other than a letter, digit or space, ignoring case; a query containing
     * one is not searched, so "new delhi" reloads the list while "new-delhi" leaves it as it was.
     */
    Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);

    /**
     * Implemented by the host activity; onAttach casts the context to it, so a host without it
     * fails there with a ClassCastException.
     */
    public interface SearchQueryListener {

        void searchquery(String key);

    }

    /**
     * Replaces the stations reference rather than refilling it, so any adapter built on the old
     * list no longer sees the result.
     */
    private void loadDefaultList() {
        stations = recentEnquiryHelper.getStations();
        if (stations.size() == 0)
            stations.addAll(stationsHelper.getStations());
    }

    /**
     * A key with matches refills the shared list in place and only notifies the adapter; a
     * non-empty key with no matches leaves the shown list unchanged; an empty key with no matches
     * restores the default list.
     */
    private void loadList(String key) {
        if (stationsHelper.getStationsListS(key).size() > 0) {
            stations.clear();
            stations.addAll(stationsHelper.getStationsListS(key));
            recentStationsAdapter.notifyDataSetChanged();
        } else
            if (key.equals("")) {
                loadDefaultList();
                // loadDefaultList gives stations a new list, so the adapter is built around it.
                recentStationsAdapter = new RecentStationsAdapter(getActivity(), stations);
                ((ListView) view.findViewById(R.id.list_trains)).setAdapter(recentStationsAdapter);
            }
    }

    private SearchQueryListener mListener;

    public static SearchStaticFragment newInstance() {
        return new SearchStaticFragment();
    }

    public SearchStaticFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host as the receiver of tapped stations.
        mListener = (SearchQueryListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_static, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_trains);
        recentEnquiryHelper = new RecentEnquiryHelperBuilder().setContext(getActivity()).createRecentEnquiryHelper();
        stationsHelper = new StationsHelper(getActivity());
        // Both helpers are opened here because loadDefaultList, called next, reads from them.
        recentEnquiryHelper.open();
        stationsHelper.open();


        loadDefaultList();
        recentStationsAdapter = new RecentStationsAdapter(getActivity(), stations);

        listView.setAdapter(recentStationsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Common.hideKeyboard(getActivity(), searchView);
                // The position indexes the same list the adapter shows, so the tapped row and the
                // reported station agree.
                mListener.searchquery(stations.get(position));
            }
        });


        searchView = (SearchView) view.findViewById(R.id.search_view);
        StationsHelper res_stationsHelper = new StationsHelper(getActivity());
        try {
            // An SQLException while opening is only printed, and setup continues.
            res_stationsHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Expands the search box and focuses it so typing can start at once.
            searchView.onActionViewExpanded();
            searchView.requestFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (!p.matcher(query).find())
                        loadList(query);
                    // Returning false leaves the SearchView's own handling of the change in place.
                    return false;
                }

            });
        }

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing is treated as an empty query, which brings back the default list when
                // the empty key has no matches.
                loadList("");
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Common.showInputMethod(v.findFocus());
                }
            }
        });
        return view;
    }
}
