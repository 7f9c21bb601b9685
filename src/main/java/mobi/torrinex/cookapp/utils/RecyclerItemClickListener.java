/*
 * Turns touches on a RecyclerView into item taps and long presses, reported with the child view
 * and its adapter position. Every intercepted touch goes through a GestureDetector. A finished tap
 * makes the detector return true, and onInterceptTouchEvent then finds the child under the touch
 * point. A long press is reported from the detector's own callback during the gesture.
 */
package mobi.torrinex.cookapp.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on RecyclerView items with the item's adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the up event
                // that ends a single tap; onInterceptTouchEvent tests exactly that.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The detector fires this while the finger is still down, with the down event's
                // coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION means the child has no current adapter position, e.g. it is
                    // being removed, so nothing is reported.
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onLongItemClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Every event goes to the detector, so it sees the down event of each gesture.
        boolean tapped = mGestureDetector.onTouchEvent(e);
        if (tapped && mListener != null) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = view.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(child, position);
                    // Returning true intercepts the event, so the RecyclerView does not pass it on
                    // to the tapped child.
                    return true;
                }
            }
        }
        // Anything that is not a tap on a positioned item is left to normal handling, so scrolling
        // and children's own touches keep working.
        return false;
    }

    /**
     * Nothing to do here, because taps are fully handled while intercepting.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
