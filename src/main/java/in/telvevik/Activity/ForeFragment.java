/*
 * Builds the home screen's grid of entries. The string array homeBoard2 gives the labels, and the
 * drawables array gives the icon at the same index. The pairs go into a HomeBoardAdapter shown in
 * three columns. Clicks go to the host activity only if it implements OnBoardTopicListener;
 * otherwise the adapter gets a null listener.
 */
package in.telvevik.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.telvevik.Adapter.HomeBoardAdapter;
import in.telvevik.POJOS.HomeGridItem;
import in.telvevik.R;

import java.util.ArrayList;

public class ForeFragment extends Fragment {
    private HomeBoardAdapter.OnBoardTopicListener onBoardClickListener;
    HomeBoardAdapter homeBoardAdapter;
    private View view;
    int[] drawables;
    String[] strings;

    /**
     * The icon order must match the order of labels in R.array.homeBoard2. There are 14 icons, so
     * a longer string array fails with an index error in onCreateView.
     */
    public ForeFragment() {
        drawables = new int[]{R.mipmap.ic_home_between, R.drawable.ic_tin, R.drawable.ic_home_live_station, R.drawable.ic_pnr, R.drawable.ic_platform, R.drawable.ic_schedule,
                R.drawable.ic_seat_online, R.drawable.ic_livestatus, R.drawable.ic_home_special_trains, R.drawable.ic_irctc, R.drawable.ic_live_station, R.drawable.ic_alarm, R.drawable.ic_account, R.mipmap.ic_home_blog};

    }


    public static ForeFragment newInstance() {
        ForeFragment fragment = new ForeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, the cast exception is swallowed and
        // onBoardClickListener stays null.
        try {
            onBoardClickListener = (HomeBoardAdapter.OnBoardTopicListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_grid, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview_homeBoard);

        strings=getResources().getStringArray(R.array.homeBoard2);
        ArrayList<HomeGridItem> homeGridItems=new ArrayList<>();
        // Loops over the labels, not the icons, so extra icons beyond the label count are ignored.
        for(int i=0;i<strings.length;i++){
            HomeGridItem homeGridItem=new HomeGridItem();
            homeGridItem.sDrawable=drawables[i];
            homeGridItem.sName=strings[i];
            homeGridItems.add(homeGridItem);
        }

        homeBoardAdapter = new HomeBoardAdapter(getActivity(), homeGridItems, onBoardClickListener);
        // A span count of 3 lays the items out in rows of three; for example, 14 items fill four
        // full rows and a fifth row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(homeBoardAdapter);

        return view;
    }


}
