/*
 * Lists news items in a SuperRecyclerView and opens one in RssDetailActivity when tapped. Fetching
 * is left to the host, which must be NavigationActivity or ForumActivity2: pull-to-refresh asks it
 * for page 1 and load-more for page 2. update appends a batch, updateNothing only reveals the
 * list, and clear hides it and removes load-more. newsFOrumArrayList is the same list object
 * handed to NewsAdapter, so appending to it and notifying is how new items appear.
 */
package in.telvevik.AFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.ForumActivity2;
import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.RssDetailActivity;
import in.telvevik.Adapter.NewsAdapter;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;

import java.util.ArrayList;

import unnamed.NetworkChecker;
import com.malinskiy.superrecyclerview.OnMoreListener;

public class RssFragment extends Fragment {
    NewsAdapter        newsAdapter;
    ArrayList<NewsFOrum> newsFOrumArrayList;
    SuperRecyclerView superRecyclerView;
    View               view;
    int                pageNo = 2;

    public static RssFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        RssFragment rssFragment = new RssFragment();
        bundle.putString("type", type);
        rssFragment.setArguments(bundle);
        return rssFragment;
    }

    /**
     * Hides the list and removes load-more; update sets load-more up again when the next batch is
     * accepted.
     */
    public void clear() {
        this.superRecyclerView.hideRecycler();
        // No page is asked for before the first one is back, so it can't come in above it.
        this.superRecyclerView.removeMoreListener();
        if (this.newsAdapter != null) {
            this.newsAdapter.clear();
        }
    }

    /**
     * position indexes newsFOrumArrayList directly, so it must match the adapter's rows; the
     * fragment's "type" argument is passed through unchanged.
     */
    public void getFullNews(View view, int position) {
        Intent intent = new Intent(getActivity(), RssDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyTitle", this.newsFOrumArrayList.get(position).stitle);
        bundle.putString("keyDescription", this.newsFOrumArrayList.get(position).sdecription);
        bundle.putString("keyPubdate", this.newsFOrumArrayList.get(position).sdate);
        bundle.putStringArray("imgurls", this.newsFOrumArrayList.get(position).imgurls);
        bundle.putString("topicid", this.newsFOrumArrayList.get(position).topicid);
        bundle.putString("type", getArguments().getString("type"));
        intent.putExtras(bundle);
        startActivity(intent);


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.fragment_rss, container, false);
        this.superRecyclerView = (SuperRecyclerView) this.view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.superRecyclerView.setLayoutManager(linearLayoutManager);
        this.newsFOrumArrayList = new ArrayList<>();
        this.newsAdapter = new NewsAdapter(getActivity(), this.newsFOrumArrayList, this);
        this.superRecyclerView.setAdapter(this.newsAdapter);
        // Pull-to-refresh is only set up if the device is online when the view is created; coming
        // online later doesn't add it until the view is rebuilt.
        if (NetworkChecker.isOnline(getActivity())) {
            this.superRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Any host other than NavigationActivity is cast to ForumActivity2, so a third
                    // host type would throw ClassCastException.
                    if (RssFragment.this.getActivity() instanceof NavigationActivity) {
                        ((NavigationActivity) RssFragment.this.getActivity()).getMoreNews(1);
                    } else {
                        ((ForumActivity2) RssFragment.this.getActivity()).getMoreNews(1);
                    }
                }
            });
        }
        return this.view;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPause() {
        super.onPause();
    }



    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
    }

    /**
     * Duplicates are judged by the first incoming item alone: if the list already contains it, the
     * whole batch is dropped and the list is just shown again. For example, a refresh that returns
     * the same first item as before adds nothing. An empty batch throws at get(0), and contains
     * depends on NewsFOrum's equals.
     */
    public void update(ArrayList<NewsFOrum> newsFOrums)
    {
        if (!this.newsFOrumArrayList.contains(newsFOrums.get(0))) {
            this.newsFOrumArrayList.addAll(newsFOrums);
            this.newsAdapter.notifyDataSetChanged();
            this.superRecyclerView.showRecycler();
            // After addAll of a non-empty batch the size is at least 1, so load-more is set up on
            // every accepted batch; 10 is the number of remaining items at which SuperRecyclerView
            // calls onMoreAsked.
            if (this.newsFOrumArrayList.size() > 0) {
                this.superRecyclerView.setupMoreListener(new OnMoreListener() {
                    @Override
                    public void onMoreAsked(int i, int i2, int i3) {
                        if (RssFragment.this.getActivity() instanceof NavigationActivity) {
                            ((NavigationActivity) RssFragment.this.getActivity()).getMoreNews(2);
                        } else {
                            ((ForumActivity2) RssFragment.this.getActivity()).getMoreNews(2);
                        }
                    }
                }, 10);
                return;
            }
            return;
        }
        this.superRecyclerView.showRecycler();
    }

    /**
     * Reveals the list after clear hid it, leaving the data unchanged.
     */
    public void updateNothing() {
        this.superRecyclerView.showRecycler();
    }
}
