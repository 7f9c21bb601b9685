/*
 * Base dialog for titled lists. It reads the screen metrics at construction, and when created it
 * sets the shared list layout and sizes its container to 80% of the screen width. Subclasses call
 * super.onCreate first so the title and list views exist.
 */
package mobi.torrinex.cookapp.core.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import mobi.torrinex.cookapp.R;

public class ListDialog extends Dialog {
    private final DisplayMetrics displaymetrics = new DisplayMetrics();

    /**
     * The context must be an Activity, because the cast reads that Activity's display size.
     */
    public ListDialog(Context context) {
        super(context);

        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_dialog_view);

        View containerView = findViewById(R.id.dialog_view_container);
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        // A 1080-pixel-wide screen gives a container width of 864 pixels.
        layoutParams.width = (int) (displaymetrics.widthPixels * 0.8);
    }
}
