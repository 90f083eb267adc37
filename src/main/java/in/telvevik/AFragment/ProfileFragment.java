/*
 * Shows one user's profile, whose id travels in the "uid" argument set by newInstance, and lets
 * the user edit it, log out, or open their messages and topics. onCreateView binds the views,
 * passes this fragment to ForumClient.getProfile and loads the thumbnail. update then fills the
 * text fields from a UserObject and makes the name field open an edit dialog. That dialog's date
 * box goes through showDatePicker, which creates myCalendar, and formats with sdf, which update
 * creates. The uri stored by setIMaget is sent along when the edited profile is saved.
 */
package in.telvevik.AFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.telvevik.Activity.LoginActivity;
import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Adapter.StationListAdapter;
import in.telvevik.Database.StationsHelper;
import in.telvevik.POJOS.UserObject;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.ForumClient;
import in.telvevik.WebUtil.HttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.afollestad.materialdialogs.DialogAction;

public class ProfileFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    Button          btnAttchment, btnLogout;
    Button          btn_usermsgs;
    Button          btnTopics;
    /**
     * Created fresh by each showDatePicker call and then set to the picked date; null until the
     * first call.
     */
    Calendar        myCalendar;
    ImageView       profile_image;
    View            view;
    SharedPreferences sharedPreferences;
    /**
     * yyyy-MM-dd formatter, created in update; the edit dialog's date callback formats with it,
     * and that dialog can only open after update has run.
     */
    SimpleDateFormat sdf;
    TextView        txt_userdob;
    TextView        txt_userhstn;
    TextView        txt_userloc;

    TextView txt_usermail;
    TextView txt_usermobn;
    TextView txt_usernm;

    /**
     * Last image URI passed to setIMaget; null until then, and sent as is with the edited profile.
     */
    String uri;

    /**
     * Stacks a MEssagesFragment for this uid in "Mesgs" mode with add rather than replace, so this
     * profile stays underneath and Back returns to it; executePendingTransactions runs the
     * transaction at once instead of later.
     */
    private void getMsgs() {
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container,
                MEssagesFragment.newInstance(getArguments().getString("uid"), "Mesgs"))
                .addToBackStack(null).commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same as getMsgs except for the "Topics" mode string passed to MEssagesFragment.
     */
    private void getTopics ()
{
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container,
                MEssagesFragment.newInstance(getArguments().getString("uid"), "Topics"))
                .addToBackStack(null).commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Stores userId under "uid"; getMsgs, getTopics and onCreateView all read it back from
     * getArguments, so the fragment has to be built here or given an equivalent bundle.
     */
    public static ProfileFragment newInstance(String userId) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.fragment_profile, container, false);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This fragment goes along with the request. update writes to the text fields looked up
        // below, so any call to it has to come after these lookups.
        ForumClient.getInstance().getProfile(getActivity(), getArguments().getString("uid"), this);
        this.txt_usernm = (TextView) this.view.findViewById(R.id.txt_usernm);
        this.txt_userhstn = (TextView) this.view.findViewById(R.id.txt_userhstn);
        this.txt_userdob = (TextView) this.view.findViewById(R.id.txt_userdob);
        this.txt_usermobn = (TextView) this.view.findViewById(R.id.txt_usermobn);
        this.txt_usermail = (TextView) this.view.findViewById(R.id.txt_usermail);
        this.txt_userloc = (TextView) this.view.findViewById(R.id.txt_userloc);
        this.btn_usermsgs = (Button) this.view.findViewById(R.id.btn_usermsgs);
        this.btnTopics = (Button) this.view.findViewById(R.id.btn_usertopics);
        this.profile_image = (ImageView) this.view.findViewById(R.id.profile_image);
        // The thumbnail path is the uid plus ".png", so user id 42 ends in /thumb/42.png;
        // HttpClient.toServer produces the final address before Common.downloadImageFromURL fills
        // profile_image.
        Common.downloadImageFromURL(HttpClient.toServer(getActivity(), "https://transit-portal.example/fr/attachment/propic/thumb/"+getArguments().getString("uid")+".png"), this.profile_image);

        this.btnAttchment = (Button) this.view.findViewById(R.id.btn_talkToEngg);
        this.btnLogout = (Button) this.view.findViewById(R.id.btn_logout);
        this.btn_usermsgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ProfileFragment.this.getMsgs();
            }
        });
        this.btnTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ProfileFragment.this.getTopics();
            }
        });
        // Logout only sets the "authenticated" flag to false; other preferences stay. commit
        // writes synchronously, so the flag is stored before LoginActivity starts.
        // FLAG_ACTIVITY_NO_HISTORY keeps the login screen off the back stack once it is left, and
        // finish closes the hosting activity.
        this.btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = ProfileFragment.this.sharedPreferences.edit();
                editor.putBoolean("authenticated", false);
                editor.commit();
                Intent loginIntent = new Intent(ProfileFragment.this.getActivity(), LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ProfileFragment.this.startActivity(loginIntent);
                ProfileFragment.this.getActivity().finish();
            }
        });
        // This listener and the image tap below both cast the host to NavigationActivity, so the
        // fragment must be hosted there or the cast throws ClassCastException.
        this.btnAttchment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((NavigationActivity)getActivity()).showAttchments();
            }
        });
        // Tapping the picture passes request code 1 to the host's gallery intent.
        this.profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((NavigationActivity)getActivity()).startGalleryINtent(1);
            }
        });
        return this.view;
    }

    /**
     * Only updates myCalendar, with nothing shown or saved, unlike the listener built in update,
     * which also writes the formatted date into the form.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // myCalendar is only created in showDatePicker, so this must not run before that.
        this.myCalendar.set(Calendar.YEAR, year);
        this.myCalendar.set(Calendar.MONTH, monthOfYear);
        this.myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

    }
    /**
     * Keeps the URI string so the edit dialog's OK handler can send it with the profile, and shows
     * the image right away.
     */
    public void setIMaget(String uri)
    {
        this.uri = uri;
        profile_image.setImageURI(Uri.parse(uri));
    }

    /**
     * Resets myCalendar to now and opens the picker at that date; setMaxDate caps the choice at
     * today, so a birth date can't lie in the future. The listener is passed in, and the edit
     * dialog supplies its own. The picker is shown with the activity's non-support fragment
     * manager.
     */
    public void showDatePicker(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.myCalendar = Calendar.getInstance();
        DatePickerDialog datePickerFragment = DatePickerDialog.newInstance(onDateSetListener, this.myCalendar.get(Calendar.YEAR), this.myCalendar.get(Calendar.MONTH), this.myCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerFragment.setTitle("Calender");
        datePickerFragment.setOkText("Ok");
        datePickerFragment.setMaxDate(Calendar.getInstance());
        datePickerFragment.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Fields holding the literal text "null" are shown as empty strings. Each of these fields must
     * be non-null, because equals is called on it. The full_name string resource combines first
     * and last name.
     */
    public void update(final UserObject userObject)
    {
        this.txt_usernm.setText(getString(R.string.full_name, userObject.ufirstname, userObject.ulastname));
        this.txt_userhstn.setText(userObject.uhomestn.equals("null") ? "" : userObject.uhomestn);
        this.txt_userloc.setText(userObject.ulocation.equals("null") ? "" : userObject.ulocation);
        this.txt_userdob.setText(userObject.udob.equals("null") ? "" : userObject.udob);
        this.txt_usermobn.setText(userObject.umobile.equals("null") ? "" : userObject.umobile);
        this.txt_usermail.setText(userObject.uemail.equals("null") ? "" : userObject.uemail);
        this.sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Tapping the name opens the profile edit dialog
        this.txt_usernm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final AutoCompleteTextView edithome;
                final AutoCompleteTextView editloc;
                MaterialDialog.Builder builder = new MaterialDialog.Builder(ProfileFragment.this.getActivity());
                // The form is inflated afresh on every tap, so each dialog starts from
                // userObject's current values, including edits saved from an earlier dialog.
                View v = LayoutInflater.from(ProfileFragment.this.getActivity()).inflate(R.layout.fragment_texbox, null);
                RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.add_profile_radio_gender);
                // Unlike the other fields, gender is written into userObject as soon as the
                // selection changes, before OK and whether or not the passwords later match.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        userObject.ugender = checkedId == R.id.add_prof_radiobtn_male ? "male" : "female";
                    }
                });
                final EditText editTextnm = (EditText) v.findViewById(R.id.add_profile_edit_firstname);
                final EditText editlnm = (EditText) v.findViewById(R.id.add_profile_edit_lastname);
                final EditText editsnm = (EditText) v.findViewById(R.id.add_profile_screen_name);
                 editloc = (AutoCompleteTextView) v.findViewById(R.id.add_profile_edit_locn);
                 edithome = (AutoCompleteTextView) v.findViewById(R.id.add_profile_edit_hstn);
                final EditText editdob = (EditText) v.findViewById(R.id.add_profile_edit_dob);
                final EditText editmbl = (EditText) v.findViewById(R.id.add_profile_edit_mobile);
                final EditText editEmail = (EditText) v.findViewById(R.id.add_profile_edit_email);
                final EditText editpass = (EditText) v.findViewById(R.id.add_profile_edit_pass);
                final EditText editpass_conf = (EditText) v.findViewById(R.id.add_profile_edit_confpass);
                editdob.setText(userObject.udob);
                // Any stored gender other than "male", compared case-insensitively, preselects
                // female.
                radioGroup.check(userObject.ugender.equalsIgnoreCase("male") ? R.id.add_prof_radiobtn_male : R.id.add_prof_radiobtn_female);
                edithome.setText(userObject.uhomestn);
                editlnm.setText(userObject.ulastname);
                editloc.setText(userObject.ulocation);
                editEmail.setText(userObject.uemail);
                // The email is shown but locked and is never copied back on OK, so this form can't
                // change it.
                editEmail.setEnabled(false);
                editmbl.setText(userObject.umobile);
                // Only the first password box is prefilled; the confirm box is not set here, so OK
                // fails the match check until it is typed to match.
                editpass.setText(userObject.upass);
                editTextnm.setText(userObject.ufirstname);
                editsnm.setText(userObject.uscreenname);
                // One StationsHelper is opened per dialog, and a single adapter built on it gives
                // suggestions to both the home-station and location boxes.
                StationsHelper stationsHelper = new StationsHelper(ProfileFragment.this.getActivity());
                stationsHelper.open();
                StationListAdapter adapter = new StationListAdapter(ProfileFragment.this.getActivity().getApplicationContext(), stationsHelper);
                edithome.setAdapter(adapter);
                editloc.setAdapter(adapter);
                // The picker opens when the date box gains focus; clearing focus after a pick lets
                // the next focus open it again.
                editdob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            ProfileFragment.this.showDatePicker(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                    ProfileFragment.this.myCalendar.set(Calendar.YEAR, year);
                                    ProfileFragment.this.myCalendar.set(Calendar.MONTH, monthOfYear);
                                    ProfileFragment.this.myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    // monthOfYear is zero-based like Calendar.MONTH, so year 1990,
                                    // monthOfYear 4, day 7 formats as 1990-05-07.
                                    editdob.setText(ProfileFragment.this.sdf.format(ProfileFragment.this.myCalendar.getTime()));
                                    editdob.getNextFocusDownId();
                                    editdob.clearFocus();
                                }
                            });
                        }
                    }
                });
                // The dialog stays open after an OK with a password mismatch, so it can be
                // corrected in place.
                builder.autoDismiss(false);
                builder.positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Fields are copied into userObject and sent, and the dialog closes, only
                        // when both password entries match. Otherwise the old values are kept and
                        // only the toast appears.
                        if (editpass.getText().toString().equals(editpass_conf.getText().toString())) {
                            userObject.ulastname = editlnm.getText().toString();
                            userObject.uscreenname = editsnm.getText().toString();
                            userObject.umobile = editmbl.getText().toString();
                            userObject.udob = editdob.getText().toString();
                            userObject.ulocation = editloc.getText().toString();
                            userObject.uhomestn = edithome.getText().toString();
                            userObject.ulastname = editlnm.getText().toString();
                            userObject.ufirstname = editTextnm.getText().toString();
                            userObject.upass = editpass.getText().toString();
                            // The edited userObject and the last image URI from setIMaget are sent
                            // together; uri is null if no image was picked.
                            ForumClient.getInstance().editUserProflie(ProfileFragment.this.getActivity(), userObject, uri);
                            dialog.dismiss();
                            return;
                        }
                        Toast.makeText(ProfileFragment.this.getActivity(), "Confirm password", Toast.LENGTH_SHORT).show();
                    }
                });
                // The custom view is added with false as the second argument, so it isn't wrapped
                // in the dialog's own scroll container.
                builder.customView(v, false);
                builder.build().show();
            }
        });
    }
}
