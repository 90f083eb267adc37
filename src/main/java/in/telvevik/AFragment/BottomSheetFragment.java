/*
 * Shows the recent-enquiry list in the bottom sheet and starts the searches its rows ask for. It
 * first asks TrainClient for history. If the server list is empty, it falls back to the local
 * recent-enquiry database, and if that is empty too it shows an empty view. Tapping an enquiry row
 * runs a train search and opens the results screen; the train-status action opens the
 * running-status page. The host activity must implement BottomSheetListener, which is captured in
 * onAttach and released in onDetach.
 */
package in.telvevik.AFragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.telvevik.R;
import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Activity.TelveVikResultsActivity;
import in.telvevik.Activity.Results_page;
import in.telvevik.Adapter.RecentTrAdapter;
import in.telvevik.Database.RecentEnquiryHelper;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Pnr;
import in.telvevik.POJOS.Train;
import in.telvevik.POJOS.Train_Info;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.TrainClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.HistoryCallback;
import unnamed.TrainCallback;
import unnamed.TrainStatusCallback;

public class BottomSheetFragment extends Fragment implements TrainCallback, HistoryCallback, TrainStatusCallback, RecentTrAdapter.RecentTrListener {
    /**
     * Host activity callback, set in onAttach and nulled in onDetach, so the "want to see" tap
     * works only while the fragment is attached.
     */
    BottomSheetListener expandBottomsheet;
    RecyclerView recyclerView;
    RecentEnquiryHelper recentEnquiryHelper;
    /**
     * Holds mixed row types (Enquiry, Pnr, Train), so each use checks or casts by position.
     */
    ArrayList<Object> enquiries;
    RecentTrAdapter recentTrAdapter;
    /**
     * Last tapped enquiry, kept so trainListCallback can pass it on with the search results.
     */
    Enquiry enquiry;
    View view;
    private TextView emptyView;


    private void initVIew(View view) {
        TextView t = (TextView) view.findViewById(R.id.wanttosee);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandBottomsheet.bottomSheetEvent();
            }
        });

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        recyclerView = (RecyclerView) view.findViewById(R.id.rt_rv);
        emptyView = (TextView) view.findViewById(R.id.empty_rv);
        recyclerView.setLayoutManager(layoutManager);
        // The answer arrives asynchronously in objects(), which picks the adapter.
        TrainClient.getInstance().getHIstory(getActivity(), this);

    }

    /**
     * Paints a red band behind rows while the item animator runs, filling the gap a removed or
     * moved row leaves.
     */
    private void setUpAnimationDecoratorHelper() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                // The drawable is built lazily on the first draw and reused for later frames.
                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    View topChild = null;
                    View bottomChild = null;

                    // fills the gap left by a removed or dropped item
                    int right = parent.getWidth(), top = 0, bottom = 0;
                    int childCount = parent.getLayoutManager().getChildCount();
                    // The last child with negative translation becomes topChild; the first with
                    // positive translation becomes bottomChild, so the band spans the gap between
                    // them.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // this view is coming down
                            topChild = child;
                        } else if (child.getTranslationY() > 0) {
                            // this view is going up to fill the gap
                            if (bottomChild == null) bottomChild = child;
                        }
                    }

                    if (topChild != null && bottomChild != null) {

                        // top will be just bottom of the top view
                        // bottom will be top of bottom view

                        top = topChild.getBottom() + (int) topChild.getTranslationY();
                        // Example: topChild bottom 300 with translation -40 gives top 260;
                        // bottomChild top 320 with translation 30 gives bottom 350.
                        bottom = bottomChild.getTop() + (int) bottomChild.getTranslationY();

                    } else if (topChild != null) {

                        // top includes the top child's translation,
                        // bottom is the top child's bottom

                        top = topChild.getBottom() + (int) topChild.getTranslationY();
                        bottom = topChild.getBottom();

                    } else if (bottomChild != null) {

                        // top is the bottom child's top,
                        // bottom includes the bottom child's translation

                        top = bottomChild.getTop();
                        bottom = bottomChild.getTop() + (int) bottomChild.getTranslationY();

                    }

                    // If neither child was found, top and bottom stay 0 and the bounds have no
                    // height.
                    background.setBounds(0, top, right, bottom);
                    background.draw(c);


                }
                super.onDraw(c, parent, state);
            }

        });
    }

    /**
     * The position argument is unused; the sheet collapses and the activity loads topics with
     * fixed arguments.
     */
    @Override
    public void getRecentPNR(final int position) {
        ((NavigationActivity) getActivity()).showBottomSheetCollapsed();
        ((NavigationActivity) getActivity()).getFBoardTopics(1, "");
    }

    @Override
    public void noTrainsAvail() {
    }

    @Override
    public void objects(ArrayList<Object> o) {
        // A non-empty server list wins; the local database is read only when the server returned
        // nothing.
        if (o.size() > 0) {
            enquiries = o;
            recentTrAdapter = new RecentTrAdapter(getActivity(), enquiries, this);
            recyclerView.setAdapter(recentTrAdapter);
        } else {
            recentEnquiryHelper = new RecentEnquiryHelper(getActivity());

            try {
                recentEnquiryHelper.open();
                // On SQLiteException the list keeps its old value and neither the adapter nor the
                // empty view is changed.
                enquiries = recentEnquiryHelper.getRecentEnquiryList();

                if ((enquiries != null) && (enquiries.size() > 0)) {
                    RecentTrAdapter recentTrAdapter = new RecentTrAdapter(getActivity(), enquiries, this);
                    recyclerView.setAdapter(recentTrAdapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BottomSheetListener) {
            expandBottomsheet = (BottomSheetListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        initVIew(view);
        setUpAnimationDecoratorHelper();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        expandBottomsheet = null;
    }

    @Override
    public void onRecentItemClick(final int position) {
        // Only Enquiry rows start a search; Pnr rows do nothing here.
        if (enquiries.get(position) instanceof Enquiry) {
            enquiry = (Enquiry) enquiries.get(position);
            Date currentDate, trainDate;
            String currentDateString;
            SimpleDateFormat date_ = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            try {
                trainDate = date_.parse(enquiry.getDate_());
                currentDateString = date_.format(Calendar.getInstance().getTime());
                // Formatting and reparsing today drops the time of day, so the compare is by
                // calendar day. A stored date of yesterday becomes today, while today or later is
                // kept.
                currentDate = date_.parse(currentDateString);
                // a past date is moved to today
                if (trainDate.compareTo(currentDate) < 0) {
                    enquiry.setDate_(date_.format(currentDate));
                }

                // The result comes back in trainListCallback, which dismisses the progress dialog
                // shown next.
                TrainClient.getInstance().trainEnquiry(getActivity().getApplicationContext(), enquiry, this);
                Common.showProgressbar(getActivity(), "", "");
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (enquiries.get(position) instanceof Pnr) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTrainStatus(int position) {
        Common.showProgressbar(getActivity(), "", "");
        // Assumes the row at this position is a Train; another row type fails the cast.
        Train train = (Train) enquiries.get(position);
        TrainClient.getInstance().trainStatus(getActivity(), train.trainNo, train.startdate, this);
    }

    @Override
    public void runningStatus(Train_Info train_info) {
        // A null train_info means no usable answer, so a toast is shown in place of the results
        // page.
        Common.dismissProgressbar();
        if (train_info != null) {
            Intent rIntent = new Intent(getActivity(), Results_page.class);
            Bundle b = new Bundle();
            b.putSerializable("info", train_info);
            rIntent.putExtras(b);
            startActivity(rIntent);
        } else {
            Toast.makeText(getActivity(), "No response, please check train no. and date of run", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void sockTimeOut() {
        // Only clears the progress dialog; no message is shown on timeout.
        Common.dismissProgressbar();
    }

    @Override
    public void trainListCallback(ArrayList<Train> trainArrayList) {
        Common.dismissProgressbar();

        // Trains go as a parcelable list and the enquiry as a serializable extra, under the keys
        // "trains" and "enq".
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), TelveVikResultsActivity.class);
        intent.putParcelableArrayListExtra("trains", trainArrayList);

        Bundle b = new Bundle();
        b.putSerializable("enq", enquiry);

        intent.putExtras(b);
        startActivity(intent);

    }

    public interface BottomSheetListener {
        void bottomSheetEvent();
    }
}
