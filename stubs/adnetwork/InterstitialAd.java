/*
 * A plain stand-in for an ad network SDK's interstitial ad. The SDK itself is not rebuilt: this
 * only shows a full-screen placeholder that the user closes.
 */
package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd
{
    // - Properties
    private final Activity mActivity;


    public InterstitialAd(Activity activity)
    {
        this.mActivity = activity;
    }

    /**
     * Shows a full-screen dialog with the text "Ad" and a "Close" button that dismisses it.
     */
    public void show()
    {
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView text = new TextView(mActivity);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        Button close = new Button(mActivity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.show();
    }
}
