/*
 * Shows a forum board list that grows page by page, loaded by the host activity. The host must
 * implement FBoardAdapter.OnBoardClickListener, which becomes the click handler of the rows, and
 * must be a ForumActivity2 so scrolling to the end can ask it for more. The activity delivers
 * results through update() and ends loading through stoprefresh().
 */
package in.telvevik.AFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import in.telvevik.R;
import in.telvevik.Activity.ForumActivity2;
import in.telvevik.Adapter.FBoardAdapter;
import in.telvevik.POJOS.FBoard;

import java.util.ArrayList;

import com.malinskiy.superrecyclerview.OnMoreListener;

public class ForumBoardFragment extends Fragment {
    /**
     * Shared by every newInstance call, so the app holds at most one board fragment at a time.
     */
    static ForumBoardFragment mMyInstance = null;
    ArrayList<FBoard> fBoards;
    LinearLayoutManager llm;
    SuperRecyclerView superRecyclerView;
    FBoardAdapter fBoardAdapter;
    FBoardAdapter.OnBoardClickListener listener;
    int page = 1;

    public ForumBoardFragment() {
    }

    public static ForumBoardFragment newInstance(String name) {
        // After the first call the same fragment is returned whatever name is passed.
        if (mMyInstance == null) {
            Bundle args = new Bundle();
            args.putString("cname", name);

            mMyInstance = new ForumBoardFragment();
        }

        return mMyInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Keeps this instance across configuration changes; the view is still rebuilt, and
        // onCreateView starts a fresh list then.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_train_gallery, container, false);

        // A new list per view means boards loaded for an earlier view are dropped; update only
        // appends to the current one.
        fBoards = new ArrayList<>();
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.recycler_egall);
        llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        superRecyclerView.setLayoutManager(llm);
        // listener is already set because onAttach runs before onCreateView.
        fBoardAdapter = new FBoardAdapter(getActivity(), fBoards, listener);
        superRecyclerView.setAdapter(fBoardAdapter);
        // SuperRecyclerView calls this when the user scrolls near the end of the list; the three
        // counts it passes are not used.
        superRecyclerView.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int i, int i1, int i2) {
                getmore();
            }
        });

        superRecyclerView.showRecycler();
        superRecyclerView.hideMoreProgress();
        return view;
    }

    /**
     * Casts the host to ForumActivity2, so any other host throws ClassCastException here.
     */
    private void getmore() {
        ((ForumActivity2) getActivity()).getFBoardMOre();
        // The list stays hidden until the activity calls update() or stoprefresh().
        superRecyclerView.hideRecycler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time so a wrong host is caught before any row can be clicked.
        if (context instanceof FBoardAdapter.OnBoardClickListener) {
            listener = (FBoardAdapter.OnBoardClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Uses the fragment's tag as the action bar title, so callers should add it with a tag; the
     * host must be an AppCompatActivity with a support action bar.
     */
    @Override
    public void onStart() {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.getTag());

        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Ends the pull-to-refresh and load-more indicators and shows the list again, for use when a
     * load ends without new data.
     */
    public void stoprefresh() {
        superRecyclerView.setRefreshing(false);
        superRecyclerView.showRecycler();
        superRecyclerView.hideMoreProgress();
    }

    /**
     * Appends rather than replaces, so each page adds below the ones already shown.
     */
    public void update(ArrayList<FBoard> result) {

        fBoards.addAll(result);
        fBoardAdapter.notifyDataSetChanged();
        superRecyclerView.showRecycler();
    }

}
