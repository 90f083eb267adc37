/*
 * Loads the general preference screen and keeps the font row's summary in step with its selected
 * entry, both when the screen opens and whenever the choice changes; the up arrow closes the
 * screen.
 */
package in.telvevik.Activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;

import in.telvevik.R;
import in.telvevik.View.CustomPreference;

/**
 * Settings: the font ("font") the app's texts and articles are shown in. The font row's title is
 * drawn in the chosen font and its summary names it.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.pref_general);

        // The same preference is cast to CustomPreference here and to ListPreference in the
        // listener, so the "font" entry must be a CustomPreference that is also a ListPreference.
        CustomPreference font = (CustomPreference) findPreference("font");
        font.setStyle(20);
        font.setSummary(font.getEntry());
        font.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the new value is stored, so the summary comes from
                // newValue, not getEntry; an unknown value gives index -1 and clears the summary.
                // Returning true lets the change be saved.
                ListPreference list = (ListPreference) preference;
                int index = list.findIndexOfValue(newValue.toString());
                preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
