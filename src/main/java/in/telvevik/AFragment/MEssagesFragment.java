/*
 * Paged list of one user's forum messages or topics, chosen by the "uid" and "type" arguments: a
 * type of "Topics" loads topics and any other value loads messages. getNews asks ForumClient for a
 * page with this fragment as NewsCallback, and newsArr appends each reply to the list the adapter
 * shares. Pull-to-refresh reloads from page 1, and scrolling near the end asks for more. Tapping
 * an item opens RssDetailActivity with its fields, and its board link adds a TOpicFragment on top.
 */
package in.telvevik.AFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.RssDetailActivity;
import in.telvevik.Adapter.MessagesAdapter;
import in.telvevik.POJOS.FBoard;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.WebUtil.ForumClient;

import java.util.ArrayList;

import unnamed.NewsCallback;
import com.malinskiy.superrecyclerview.OnMoreListener;

public class MEssagesFragment extends Fragment implements NewsCallback, MessagesAdapter.OnMessageListener {
    View view;
    SuperRecyclerView superRecyclerView;
    /**
     * pageNo is the page actually requested next. nextPageNo only counts load-more calls; getNews
     * uses its value only to check whether it equals 1.
     */
    int nextPageNo = 2, pageNo = 1;
    MessagesAdapter newsAdapter;
    private Activity mAct;
    ArrayList<NewsFOrum> newsFOrumArrayList;

    /**
     * Example: the first load calls getNews(1), which clears the list, requests page 1 and leaves
     * pageNo at 2, so the next load-more requests page 2. A refresh clears the list before any
     * reply arrives, so newsArr refills it from page 1.
     */
    private void getNews(int page) {
        superRecyclerView.setRefreshing(true);
        if (page == 1) {
            newsFOrumArrayList.clear();
            pageNo = 1;
        }

        if (!getArguments().getString("type").equals("Topics"))
            ForumClient.getInstance().getUserMsgs(getActivity(), pageNo++, getArguments().getString("uid"), this);
        else
            ForumClient.getInstance().getUserTopics(getActivity(), pageNo++, getArguments().getString("uid"), this);
    }

    public static MEssagesFragment newInstance(String uid, String type) {
        MEssagesFragment newsFragment = new MEssagesFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("type", type);
        newsFragment.setArguments(args);
        return newsFragment;
    }

    @Override
    public void getFullNews(View view, int position) {
        Intent readNews = new Intent(mAct, RssDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyTitle", newsFOrumArrayList.get(position).stitle);
        bundle.putString("keyDescription", newsFOrumArrayList.get(position).sdecription);
        bundle.putString("keyPubdate", newsFOrumArrayList.get(position).sdate);
        bundle.putStringArray("imgurls", newsFOrumArrayList.get(position).imgurls);
        bundle.putString("topicid", newsFOrumArrayList.get(position).topicid);
        readNews.putExtras(bundle);
        startActivity(readNews);
    }

    @Override
    public void getTOpics(int position) {
        FBoard page = new FBoard();
        page.bid = newsFOrumArrayList.get(position).topboard;
        Fragment fragment = TOpicFragment.newInstance(page, "");
        // add rather than replace keeps this fragment and its list underneath the topic view, and
        // Back removes only the topic fragment.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_fragment_area, fragment, "topics")
                .addToBackStack(null)
                .commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void newsArr(ArrayList<NewsFOrum> newsForum) {
        // Replies are appended, never replaced, so pages build up until getNews(1) clears the
        // list.
        superRecyclerView.setRefreshing(false);
        newsFOrumArrayList.addAll(newsForum);
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void noNewsAv() {
        superRecyclerView.hideMoreProgress();
        superRecyclerView.showRecycler();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mAct is set here and used by getFullNews when an item is opened.
        mAct = getActivity();
        Log.v("INFO", "onAttach() called");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_messages, container, false);
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.messages_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        superRecyclerView.setLayoutManager(llm);
        superRecyclerView.showProgress();
        // The list and adapter must exist before getNews(1), which clears this list and whose
        // reply appends to it.
        newsFOrumArrayList = new ArrayList<>();
        newsAdapter = new MessagesAdapter(getActivity(), newsFOrumArrayList, this);
        superRecyclerView.setAdapter(newsAdapter);
        getNews(1);
        // The 10 passed below tells SuperRecyclerView how close to the end of the list scrolling
        // must come before onMoreAsked fires.
        superRecyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int i, int i1, int i2) {
                getNews(nextPageNo++);
            }
        }, 10);

        superRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews(1);
            }
        });

        return view;
    }
}
