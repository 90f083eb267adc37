/*
 * Shows the forum category list for a host activity that implements
 * CAtegoryAdapter.OnCategoryClickListener, which handles taps on categories. One shared instance
 * is kept and retained across configuration changes. The host supplies categories through
 * update(), which appends them to the list built in onCreateView.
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
import in.telvevik.Adapter.CAtegoryAdapter;
import in.telvevik.POJOS.FCategory;

import java.util.ArrayList;

public class ForumCatFragment extends Fragment {
    /**
     * Shared by every newInstance call, so all callers get the same fragment.
     */
    static ForumCatFragment forumCatFragment=null;
    LinearLayoutManager llm ;
    SuperRecyclerView superRecyclerView;
    ArrayList<FCategory> fCategories;
    CAtegoryAdapter catAdapter;
    CAtegoryAdapter.OnCategoryClickListener listener;
    public ForumCatFragment() {
      }

    public static ForumCatFragment newInstance() {
     // Only the first call creates the fragment and gives it an empty arguments bundle.
     if( forumCatFragment==null){
        Bundle args = new Bundle();
         forumCatFragment = new ForumCatFragment();
        forumCatFragment.setArguments(args);
     }


        return forumCatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Keeps this instance when the activity is recreated; the view and its category list are
        // rebuilt in onCreateView.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_train_gallery, container, false);
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.recycler_egall);
        llm = new LinearLayoutManager(getContext());
        // Created along with each view, so categories from an earlier view are dropped and must be
        // delivered again through update().
        fCategories =new ArrayList<>();
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        superRecyclerView.setLayoutManager(llm);
        // listener was set in onAttach, which runs before onCreateView.
        catAdapter = new CAtegoryAdapter(getActivity(),fCategories,listener);
        superRecyclerView.setAdapter(catAdapter);


        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the category listener or attaching fails at once.
        if (context instanceof CAtegoryAdapter.OnCategoryClickListener) {
            listener = (CAtegoryAdapter.OnCategoryClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * Uses the fragment's tag as the action bar title; the host must be an AppCompatActivity with
     * a support action bar.
     */
    @Override
    public void onStart() {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.getTag());
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Appends to the shown list, so calling it twice with the same result shows each category
     * twice.
     */
    public void update(ArrayList<FCategory> result) {
        fCategories.addAll(result);
        catAdapter.notifyDataSetChanged();
        superRecyclerView.showRecycler();

    }
}
