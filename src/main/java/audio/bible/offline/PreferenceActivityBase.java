/*
 * Routes a PreferenceActivity's lifecycle and content view through an AppCompatDelegate created on
 * first use, so the activity gets the support action bar. Each lifecycle override calls the
 * matching delegate method: before super in onCreate, and after it everywhere else.
 */
package audio.bible.offline;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;

/**
 * A PreferenceActivity that gets its action bar through an AppCompatDelegate.
 */
public abstract class PreferenceActivityBase extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * Created lazily with no callback, and then reused by every override.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory must come before super.onCreate so AppCompat takes over view
        // inflation before any views exist.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout goes into the delegate's decor, which holds the support action bar, instead
        // of the platform's.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }
}
