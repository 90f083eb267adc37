/*
 * Shows the forum topics of one board page by page and opens a topic's details or a new-topic form
 * on request. newInstance stores the board and a list type in the arguments, which getNews reads
 * for every request; page 1 is requested in onCreateView and each later page when the list asks
 * for more. Replies arrive through newsArr, which appends to the shared list behind the adapter,
 * or noNewsAv, which hides the loading indicator.
 */
package in.telvevik.AFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.Activity.LoginActivity;
import in.telvevik.Activity.RssDetailActivity;
import in.telvevik.Adapter.TopicAdapter;
import in.telvevik.POJOS.FBoard;
import in.telvevik.POJOS.NewsFOrum;
import in.telvevik.R;
import in.telvevik.WebUtil.ForumClient;

import java.util.ArrayList;

import unnamed.NewsCallback;
import com.malinskiy.superrecyclerview.OnMoreListener;
import android.support.v4.view.ViewCompat;

public class TOpicFragment extends Fragment implements NewsCallback,
        TopicAdapter.TopicListener {
    SuperRecyclerView superRecyclerView;
    TopicAdapter newsAdapter;
    ArrayList<NewsFOrum> newsFOrumArrayList;
    View view;
    FloatingActionButton fab_add_topic;
    /**
     * The next page to ask for; it starts at 2 because page 1 is requested when the view is
     * created.
     */
    int nextPage = 2;
    /**
     * Set in onActivityCreated and used as the context for the detail intent.
     */
    private Activity mAct;

    /**
     * Each page is requested with the same board id and list type, so only the page number differs
     * between calls.
     */
    private void getNews(int page) {
        FBoard fBoard = (FBoard) getArguments().getSerializable("board");
        ForumClient.getInstance().getForumCBTopic(getActivity(), getArguments().getString
                ("ltype"), page, fBoard.bid, this);
    }

    public TOpicFragment() {
        // Required empty public constructor
    }

    @Override
    public void getFullNews(View v, final int pos) {
        try {
            Intent intent = new Intent(mAct, RssDetailActivity.class);
            //Create a bundle object
            Bundle b = new Bundle();
            b.putString("keyTitle", newsFOrumArrayList.get(pos).stitle);
            b.putString("keyDescription",
                    newsFOrumArrayList.get(pos).sdecription);
            b.putString("keyPubdate",
                    newsFOrumArrayList.get(pos).sdate);
            b.putString("topicid",
                    newsFOrumArrayList.get(pos).topicid);
            b.putString("msgid", newsFOrumArrayList.get(pos).msgId);
            b.putString("userid", newsFOrumArrayList.get(pos).userid);
            //Add the bundle to the intent.
            intent.putExtras(b);
            ViewCompat.setTransitionName(v.findViewById(R.id.tv_name), "shared_image");
            //start the RssDetailActivity
            getActivity().startActivity(intent);
        } catch (IndexOutOfBoundsException ioobe) {
            Toast.makeText(getActivity(), "Please refresh list", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void newsArr(ArrayList<NewsFOrum> newsArr) {
        // Pages are appended to the list the adapter already holds, so later pages follow earlier
        // ones and a notify is enough.
        newsFOrumArrayList.addAll(newsArr);
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void noNewsAv() {
        superRecyclerView.showRecycler();
        superRecyclerView.hideMoreProgress();
    }

    public static TOpicFragment newInstance(FBoard fBoard, String ltype) {
        Bundle args = new Bundle();
        TOpicFragment fragment = new TOpicFragment();
        args.putSerializable("board", fBoard);
        // The list type is stored with putSerializable, yet getNews reads it with getString, which
        // returns it since the value is a String.
        args.putSerializable("ltype", ltype);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAct = getActivity();
        Log.v("INFO", "onAttach() called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_topic, container,
                false);
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.news_list);
        fab_add_topic = (FloatingActionButton) view.findViewById(R.id.fb_add_topic);

        LinearLayoutManager orientLayoutManagaer = new LinearLayoutManager(getContext());
        orientLayoutManagaer.setOrientation(LinearLayoutManager.VERTICAL);
        superRecyclerView.setLayoutManager(orientLayoutManagaer);
        superRecyclerView.showProgress();
        newsFOrumArrayList = new ArrayList<NewsFOrum>();

        newsAdapter = new TopicAdapter(getActivity(), newsFOrumArrayList, this);
        superRecyclerView.setAdapter(newsAdapter);
        getNews(1);
        // Registered with a threshold of 10; each call asks for the current nextPage and then
        // increments it, so pages 2, 3, 4 follow in order.
        superRecyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int i, int i1, int i2) {
                getNews(nextPage++);
            }
        }, 10);

        fab_add_topic.setVisibility(View.VISIBLE);
        fab_add_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a user with the authenticated preference set gets the new-topic form;
                // anyone else is sent to LoginActivity.
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean
                        ("authenticated", false)) {
                    FBoard fBoard = (FBoard) getArguments().getSerializable("board");
                    // Adds the form over this list inside news_container and puts it on the back
                    // stack, so Back returns to the topics.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.news_container,
                                    AddNewTopicFragment.newInstance(fBoard.bid), "NewTopic")
                            .addToBackStack(null)
                            .commit();
                    // Runs the commit immediately instead of waiting for the next pass of the main
                    // loop.
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        superRecyclerView.hideMoreProgress();
        superRecyclerView.showRecycler();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The action bar title is the fragment's tag, so the tag given when adding this fragment
        // is what the user sees; the host must be an AppCompatActivity with a support action bar.
        activity.getSupportActionBar().setTitle(getTag());
    }
}
