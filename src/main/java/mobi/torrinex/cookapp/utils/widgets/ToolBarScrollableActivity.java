/*
 * Slides the toolbar out of view or back when a scroll gesture ends. onUpOrCancelMotionEvent picks
 * a target offset from the gesture direction and getCurrentScrollY, and moveToolbar animates the
 * toolbar's vertical translation to it. Gestures are ignored until setToolbar has been called.
 */
package mobi.torrinex.cookapp.utils.widgets;

import android.support.v7.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Activity with a scrolling list that hides the toolbar while the user scrolls down the content
 * and shows it again on scrolling back, or whenever the list is near its top. Subclasses pass
 * this as the list's scroll callbacks and hand their toolbar to setToolbar.
 */
public abstract class ToolBarScrollableActivity extends CustomActivity implements ObservableScrollViewCallbacks {
    /**
     * Length of the slide, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 200;

    private Toolbar mToolbar;

    /**
     * The list's current vertical scroll position in pixels.
     */
    public abstract int getCurrentScrollY();

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * UP means the finger moved up, so the content scrolled down and the toolbar hides, unless the
     * list is still within one toolbar height of its top.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (mToolbar == null) {
            return;
        }
        // With a 56 px toolbar, scrolling up to Y 300 hides it, but at Y 40 the list is too close
        // to its top and the next branch shows it instead.
        if (scrollState == ScrollState.UP && getCurrentScrollY() > mToolbar.getHeight()) {
            moveToolbar(-mToolbar.getHeight());
        } else if (scrollState == ScrollState.UP || scrollState == ScrollState.DOWN) {
            // Any other state leaves the toolbar where it is.
            moveToolbar(0);
        }
    }

    private void moveToolbar(float translationY) {
        // Returning early when the toolbar is already at the target keeps repeated gestures from
        // restarting the animation.
        if (mToolbar.getTranslationY() == translationY) {
            return;
        }
        // A running slide is cancelled so that the new target takes over instead of competing with
        // the old one.
        mToolbar.animate().cancel();
        mToolbar.animate().translationY(translationY).setDuration(ANIMATION_DURATION).start();
    }
}
