package in.telvevik.Activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.app.AppCompatDelegate;

/**
 * A PreferenceActivity that routes content views, menu inflation, title changes and lifecycle
 * calls through a AppCompatDelegate, so it can offer a support ActionBar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate mDelegate;

    /**
     * Get the {@link AppCompatDelegate} associated with this activity.
     *
     * @return {@link AppCompatDelegate} associated with this activity.
     */
    private AppCompatDelegate getDelegate() {
        // Created lazily on first use, so every override here shares the same delegate instance.
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        finishActivity(100);
        recreate();
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Trigger the delegates config change
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content is set only through the delegate, never through super, so the delegate's decor
        // holds the layout.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate is prepared and created before super.onCreate, so it is in place before the
        // framework finishes creating the activity.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    /**
     * Retrieve a reference to this activity's ActionBar.
     *
     * @return The Support Library's ActionBar for this activity, or null if it does not have one.
     */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }
}
