/*
 * Shows one train's details in four tabs: Info, Fare, Availability and Rating. Each tab is backed
 * by a fragment that is swapped into R.id.container. onCreate inflates the layout and calls
 * setupViews. setupViews reads the train and enquiry from the launching intent, copies the train's
 * station codes into the enquiry, titles the toolbar and then calls setupTabLayout. setupTabLayout
 * builds the fragments, adds the tabs, shows tab 0 and only then attaches the listener that maps a
 * selected tab position to its fragment.
 */
package in.telvevik.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import in.telvevik.AFragment.AvInfoFragment;
import in.telvevik.AFragment.FareInfoFragment;
import in.telvevik.AFragment.RateTrainFragment;
import in.telvevik.AFragment.TrainInfoFragment;
import in.telvevik.POJOS.Enquiry;
import in.telvevik.POJOS.Train;
import in.telvevik.R;

public class TrainFareAvailabilityActivity extends AppCompatActivity {
    /**
     * Read from the intent extras as a Parcelable under "train". Its from/to codes and namePretty
     * feed the enquiry and the toolbar title.
     */
    public Train train;
    /**
     * Read as a Serializable under the extra key "enquiry", but handed to the fragments under the
     * key "enq".
     */
    Enquiry enquiry;
    /**
     * The four fragment fields are created once in setupTabLayout. Switching tabs puts these same
     * instances back into the container rather than new ones.
     */
    FareInfoFragment fareInfoFragment;
    AvInfoFragment avInfoFragment;
    TrainInfoFragment trainInfoFragment;
    RateTrainFragment rateTrainFragment;
    TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trains_bet);
        setupViews();
    }

    private void bindWidgetsWithAnEvent() {
        // Attached after the first tab is already selected, so adding the tabs fires no callback.
        // That is why setupTabLayout shows tab 0 itself.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            // Nothing happens on unselect or reselect, so tapping the current tab keeps its
            // fragment as it is.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setCurrentTabFragment(int tabPosition) {
        // Cases follow the order in which setupTabLayout adds the tabs. Any other position matches
        // no case and leaves the shown fragment in place.
        switch (tabPosition) {
            case 0:
                replaceFragment(trainInfoFragment);
                break;
            case 1:
                replaceFragment(fareInfoFragment);
                break;
            case 2:
                replaceFragment(avInfoFragment);
                break;
            case 3:
                replaceFragment(rateTrainFragment);
                break;

        }
    }

    /**
     * All four fragments get the same Bundle, so this must run after setupViews has set the
     * enquiry's station codes.
     */
    private void setupTabLayout() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("enq", enquiry);
        bundle.putSerializable("train", train);
        fareInfoFragment = FareInfoFragment.newInstance(bundle);
        avInfoFragment = AvInfoFragment.newInstance(bundle);
        trainInfoFragment = TrainInfoFragment.newInstance(bundle);
        rateTrainFragment = RateTrainFragment.newInstance(bundle);
        // Passing true selects Info as it is added, before any listener exists.
        tabLayout.addTab(tabLayout.newTab().setText("Info"), true);
        tabLayout.addTab(tabLayout.newTab().setText("Fare"));
        tabLayout.addTab(tabLayout.newTab().setText("Availability"));
        tabLayout.addTab(tabLayout.newTab().setText("Rating"));
        // Shows the Info fragment directly, since the listener is not bound yet.
        setCurrentTabFragment(0);
        bindWidgetsWithAnEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in setupViews, triggers back navigation.
        // The superclass result is still returned.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void replaceFragment(Fragment destFragment) {
        // First get FragmentManager object.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Begin Fragment transaction.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Replace the layout holder with the required Fragment object.
        fragmentTransaction.replace(R.id.container, destFragment);

        // Plays the standard open transition each time a tab's fragment is swapped in.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Commit the Fragment replace action.
        fragmentTransaction.commit();
    }

    void setupViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Both lookups need the intent to carry extras holding "train" and "enquiry". Otherwise a
        // null is dereferenced here or on the next lines.
        train = getIntent().getExtras().getParcelable("train");
        enquiry = (Enquiry) getIntent().getExtras().getSerializable("enquiry");
        // Overwrites any station codes the enquiry arrived with using the selected train's own
        // codes.
        enquiry.setFcode(train.fromCode);
        enquiry.setTcode(train.toCode);
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        t.setTitle(train.namePretty);
        setSupportActionBar(t);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setupTabLayout();
    }
}
