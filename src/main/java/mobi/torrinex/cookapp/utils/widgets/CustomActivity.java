/*
 * Keeps two flags, one for onCreate having run and one for a layout having been set, because the
 * toolbar can only become the action bar once both hold. Each setContentView overload records the
 * layout and retries the toolbar and title setup. setTitle keeps the latest title so it can be
 * written into the title view as soon as a layout exists. Each later setContentView repeats both
 * steps for the new layout.
 */
package mobi.torrinex.cookapp.utils.widgets;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.torrinex.cookapp.R;

/**
 * Base activity whose layout carries its own R.id.toolbar and R.id.title. Subclasses may call
 * setContentView before or after super.onCreate: the toolbar becomes the support action bar once
 * both have happened, and setTitle shows its text in the title view instead of the toolbar's own
 * title.
 */
public class CustomActivity extends AppCompatActivity {
    private boolean mCreated = false;
    private boolean mContentSet = false;
    /**
     * The last title passed to setTitle, kept so that a title set before the layout can still be
     * shown once the layout exists.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, so AppCompat's delegate exists before setUpToolbar may call
        // setSupportActionBar.
        super.onCreate(savedInstanceState);
        mCreated = true;
        setUpToolbar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The framework call comes first, so findViewById in the follow-up steps searches the new
        // layout.
        super.setContentView(layoutResID);
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentSet();
    }

    /**
     * setTitle(int) also ends up here.
     */
    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle still stores the title on the activity; the toolbar does not draw it,
        // because its title display is turned off.
        super.setTitle(title);
        mTitle = title;
        showTitle();
    }

    private void onContentSet() {
        mContentSet = true;
        setUpToolbar();
        showTitle();
    }

    /**
     * Runs when the second of onCreate and setContentView happens. setSupportActionBar is not
     * called earlier because AppCompat's delegate is only created in onCreate.
     */
    private void setUpToolbar() {
        if (!mCreated || !mContentSet) {
            return;
        }
        View toolbar = findViewById(R.id.toolbar);
        // With no Toolbar under R.id.toolbar, the activity keeps whatever action bar it had
        // before.
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Turned off so the title appears only in the layout's own title view, not twice.
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    private void showTitle() {
        // Without a layout there is no view to write into yet; the title waits in mTitle until
        // onContentSet.
        if (!mContentSet || mTitle == null) {
            return;
        }
        View titleView = findViewById(R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(mTitle);
        }
    }
}
