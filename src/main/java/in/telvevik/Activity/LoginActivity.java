/*
 * Drives one screen through two flows that share the email and password fields. Sign-in sends them
 * straight to RegisterationClient.login. Registration first reveals the extra fields, then sends
 * all six values to RegisterationClient.registeration and, on success, signs in with the same
 * email and password. Each flow checks its inputs and the network before showing a progress
 * dialog. That dialog stays up until a failure callback dismisses it or a successful login
 * dismisses it and finishes the screen, and serverMessage turns failure replies into the toast
 * text.
 */
package in.telvevik.Activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.telvevik.Adapter.StationListAdapter;
import in.telvevik.Database.StationsHelper;
import in.telvevik.R;
import in.telvevik.Utils.Common;
import in.telvevik.WebUtil.RegisterationClient;

import org.json.JSONObject;

import unnamed.LoginCallback;
import unnamed.RegistrationCallback;

/**
 * Sign-in against the app's server, or registration of a new account. A registered account is
 * signed in at once. Once signed in, the default preference "authenticated" is true ("loginid" is
 * stored by RegisterationClient.login) and the screen closes.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginCallback, RegistrationCallback {

    TextView title;
    EditText email, password, firstName, lastName, mobile;
    AutoCompleteTextView homeStation;
    View registerFields;
    Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        title = (TextView) findViewById(R.id.login_title);
        email = (EditText) findViewById(R.id.login_email);
        password = (EditText) findViewById(R.id.login_password);
        registerFields = findViewById(R.id.login_register_fields);
        firstName = (EditText) findViewById(R.id.login_first_name);
        lastName = (EditText) findViewById(R.id.login_last_name);
        homeStation = (AutoCompleteTextView) findViewById(R.id.login_home_station);
        mobile = (EditText) findViewById(R.id.login_mobile);
        btnRegister = (Button) findViewById(R.id.btn_register);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // The helper is opened before the adapter is built on it, so the home-station field gets
        // its completion list from the station store.
        StationsHelper stationsHelper = new StationsHelper(this);
        stationsHelper.open();
        homeStation.setAdapter(new StationListAdapter(getApplicationContext(), stationsHelper));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                signIn();
                break;
            case R.id.btn_register:
                // The first tap opens the registration fields, the next one registers.
                if (registerFields.getVisibility() != View.VISIBLE) {
                    registerFields.setVisibility(View.VISIBLE);
                    title.setText(R.string.login_register_title);
                    btnRegister.setText(R.string.login_register);
                } else {
                    register();
                }
                break;
        }
    }

    private void signIn() {
        // The email is trimmed but the password is sent as typed; only a password made wholly of
        // spaces is rejected, so spaces inside or around a real password are kept.
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        if (mail.isEmpty() || pass.trim().isEmpty()) {
            Toast.makeText(this, "Enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked after the fields, so an empty form is reported even offline, and before the
        // progress dialog, so no dialog is left open when no request is sent.
        if (!Common.isNetworkAvailable(this)) {
            Common.showNETWORDDisabledAlert(this);
            return;
        }
        Common.showProgressbar(this, "", "Please wait", true);
        RegisterationClient.getInstance().login(this, mail, pass, this);
    }

    private void register() {
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        String first = firstName.getText().toString().trim();
        String last = lastName.getText().toString().trim();
        String station = homeStation.getText().toString().trim();
        String phone = mobile.getText().toString().trim();
        // Every field must be non-blank; for example, a form whose mobile holds only spaces trims
        // it to empty and stops here with the toast.
        if (mail.isEmpty() || pass.trim().isEmpty() || first.isEmpty() || last.isEmpty() || station.isEmpty() || phone.isEmpty()) {
            Toast.makeText(this, "Fill in every field", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Common.isNetworkAvailable(this)) {
            Common.showNETWORDDisabledAlert(this);
            return;
        }
        Common.showProgressbar(this, "", "Please wait", true);
        RegisterationClient.getInstance().registeration(this, first, last, mail, pass, station, phone, this);
    }

    @Override
    public void LoginSuccess() {
        Common.dismissProgressbar();
        // Stored before finish, so whatever reads "authenticated" after this screen closes already
        // sees true; RESULT_OK tells a caller that started this screen for a result that sign-in
        // succeeded.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("authenticated", true).apply();
        Toast.makeText(this, "Signed in", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void LoginFailed(String message) {
        Common.dismissProgressbar();
        Toast.makeText(this, serverMessage(message), Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the email and password from the fields again, so the login uses what they hold when
     * the reply arrives; its outcome comes back through LoginSuccess or LoginFailed.
     */
    @Override
    public void RegisterSuccess(String data) {
        // The progress dialog stays up while the new account signs in.
        RegisterationClient.getInstance().login(this, email.getText().toString().trim(), password.getText().toString(), this);
    }

    @Override
    public void RegisterFaailed(String data) {
        Common.dismissProgressbar();
        Toast.makeText(this, serverMessage(data), Toast.LENGTH_LONG).show();
    }

    /** The server's "message" out of a JSON reply; any other text as it is. */
    private static String serverMessage(String reply) {
        // Example: {"message":"Email already used"} gives Email already used; {"status":0} has no
        // message and gives the whole reply; plain text fails to parse and is returned unchanged.
        try {
            return new JSONObject(reply).optString("message", reply);
        } catch (Exception e) {
            return reply;
        }
    }
}
