/*
 * Shows a train's stored ratings in five categories and lets a signed-in user submit new ones.
 * onCreateView reads a Train from the "train" argument, shows a progress bar and asks TrainClient
 * for the schedule, with this fragment as the ScheduleCallback. schedule fills the bars read-only,
 * and sockTimeOut only hides the progress bar. The submit button works in two steps: the first tap
 * clears and unlocks the bars, and later taps check the form with checkRate and send it through
 * TrainClient.trainRate. Users who aren't signed in are sent to LoginActivity instead.
 */
package in.telvevik.AFragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import in.telvevik.Activity.LoginActivity;
import in.telvevik.POJOS.Ratings;
import in.telvevik.POJOS.Train;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.Mapper.TrainVoMapper;
import in.telvevik.WebUtil.TrainClient;

import unnamed.ScheduleCallback;

public class RateTrainFragment extends Fragment implements ScheduleCallback  {
    Button btn_submit_rating;
    EditText editText_rate;
    LinearLayout linearLayout;
    RatingBar ratingBar1;
    RatingBar ratingBar2;
    RatingBar ratingBar3;
    RatingBar ratingBar4;
    RatingBar ratingBar5;
    Train            train;

    TextView txt_train_rate;
    View view;
    /**
     * Passes only if every bar is above zero and the comment is non-empty. For example, ratings
     * 4,3,5,2,1 with comment "ok" pass; the same with any bar at 0, or with an empty comment,
     * fail.
     */
    private boolean checkRate ()
{
        if (this.ratingBar1.getRating() == 0.0f || this.ratingBar2.getRating() == 0.0f || this.ratingBar3.getRating() == 0.0f || this.ratingBar4.getRating() == 0.0f || this.ratingBar5.getRating() == 0.0f || this.editText_rate.getText().toString().equals("")) {
            return false;
        }
        return true;
    }
    /**
     * Must run after the layout has been inflated into view; every other method uses the fields
     * set here.
     */
    private void init ()
{
        this.txt_train_rate = (TextView) this.view.findViewById(R.id.txt_train_rate);
        this.ratingBar1 = (RatingBar) this.view.findViewById(R.id.ratingBar);
        this.ratingBar2 = (RatingBar) this.view.findViewById(R.id.ratingBar2);
        this.ratingBar3 = (RatingBar) this.view.findViewById(R.id.ratingBar3);
        this.ratingBar4 = (RatingBar) this.view.findViewById(R.id.ratingBar4);
        this.ratingBar5 = (RatingBar) this.view.findViewById(R.id.ratingBar5);
        this.btn_submit_rating = (Button) this.view.findViewById(R.id.btn_submit_rating);
        this.editText_rate = (EditText) this.view.findViewById(R.id.edittext_rate);
        this.linearLayout = (LinearLayout) this.view.findViewById(R.id.linearlayout);
    }

    /**
     * The bundle must hold a Train parcelable under "train"; onCreateView reads it and uses
     * trainNo without a check.
     */
    public static RateTrainFragment newInstance(Bundle bundle)
{
        RateTrainFragment rateTrainFragment = new RateTrainFragment();
        rateTrainFragment.setArguments(bundle);
        return rateTrainFragment;
    }
    /**
     * Sets all five bars to zero and makes them editable again, undoing the read-only state that
     * schedule applies.
     */
    private void ratingClear ()
{
        this.ratingBar1.setRating(0.0f);
        this.ratingBar2.setRating(0.0f);
        this.ratingBar3.setRating(0.0f);
        this.ratingBar4.setRating(0.0f);
        this.ratingBar5.setRating(0.0f);
        this.ratingBar1.setEnabled(true);
        this.ratingBar2.setEnabled(true);
        this.ratingBar3.setEnabled(true);
        this.ratingBar4.setEnabled(true);
        this.ratingBar5.setEnabled(true);
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
        this.view = inflater.inflate(R.layout.rate_train_fragment, container, false);
        init();

        this.train = getArguments().getParcelable("train");
        Common.showProgressbar(getActivity(), "", "");
        // The schedule is requested each time the view is created; the progress bar shown just
        // before stays until schedule or sockTimeOut dismisses it.
        TrainClient.getInstance().trainSchedule(getActivity(), this.train.trainNo, this);
        // First tap opens the rating form, the next one submits it
        this.btn_submit_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the same "authenticated" flag that ProfileFragment sets to false on
                // logout.
                if (PreferenceManager.getDefaultSharedPreferences(RateTrainFragment.this.getActivity().getApplicationContext()).getBoolean("authenticated", false))
                {
                    // The visibility of linearLayout holds the toggle state, so the first tap only
                    // opens the form if the layout starts it as GONE.
                    if (RateTrainFragment.this.linearLayout.getVisibility() == View.GONE) {
                        RateTrainFragment.this.txt_train_rate.setText(String.format("%s ", "Please Rate this train from 1 to 5 Star for each category."));
                        RateTrainFragment.this.linearLayout.setVisibility(View.VISIBLE);
                        RateTrainFragment.this.btn_submit_rating.setText("Submit");
                        RateTrainFragment.this.ratingClear();
                    } else if (RateTrainFragment.this.checkRate()) {
                        // The values go in the order punctual, food, clean, ticket, safety, which
                        // matches the Ratings field that schedule writes into each bar.
                        TrainClient.getInstance().trainRate(RateTrainFragment.this.getActivity().getApplicationContext(), RateTrainFragment.this.train.trainNo, RateTrainFragment.this.ratingBar1.getRating(), RateTrainFragment.this.ratingBar2.getRating(), RateTrainFragment.this.ratingBar3.getRating(), RateTrainFragment.this.ratingBar4.getRating(), RateTrainFragment.this.ratingBar5.getRating(), RateTrainFragment.this.editText_rate.getText().toString());
                    } else {
                        Toast.makeText(RateTrainFragment.this.getActivity().getApplicationContext(), "Please rate and add your comment", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    RateTrainFragment.this.startActivity(new Intent(RateTrainFragment.this.getActivity(), LoginActivity.class));
                }
            }
        });
        return this.view;
    }

    /**
     * Shows the fetched ratings and disables all five bars for display only. If the response comes
     * after the form was opened, it overwrites the values the user has entered and locks the bars
     * again.
     */
    @Override
    public void schedule(TrainVoMapper.TrainSchWrap scheduleTrainWraps)
{
        Common.dismissProgressbar();
        Ratings ratings = scheduleTrainWraps.getTrainInfo().ratings;
        this.ratingBar1.setRating(ratings.punctual);
        this.ratingBar2.setRating(ratings.food);
        this.ratingBar3.setRating(ratings.clean);
        this.ratingBar4.setRating(ratings.ticket);
        this.ratingBar5.setRating(ratings.safety);
        this.ratingBar1.setEnabled(false);
        this.ratingBar2.setEnabled(false);
        this.ratingBar3.setEnabled(false);
        this.ratingBar4.setEnabled(false);
        this.ratingBar5.setEnabled(false);
        // %d needs votecnt to be an integral type; a count of 12 shows "Total Ratings : 12".
        this.txt_train_rate.setText(String.format("Total Ratings : %d", ratings.votecnt));
    }

    @Override
    public void sockTimeOut() {
        Common.dismissProgressbar();
    }
}
