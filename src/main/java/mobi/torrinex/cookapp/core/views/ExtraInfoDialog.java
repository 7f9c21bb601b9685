/*
 * Shows a list of text lines in the shared list dialog under a localized extra-info title, with
 * one inflated row per string. setExtraInfo must run before the dialog is first shown, because
 * onCreate builds the rows from the stored list.
 */
package mobi.torrinex.cookapp.core.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mobi.torrinex.cookapp.R;

public class ExtraInfoDialog extends ListDialog {
    private List<String> mExtraInfo;

    public ExtraInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView dialogTitleTextView = (TextView) findViewById(R.id.dialog_title_text_view);
        dialogTitleTextView.setText(getContext().getString(R.string.extra_info));

        // Runs after super.onCreate has set the list layout, so the list view already exists. An
        // empty list leaves the dialog with only its title.
        updateData();
    }

    private void updateData() {
        ViewGroup listView = (ViewGroup) findViewById(R.id.list_view);


        for (String extra : mExtraInfo) {
            View view = getLayoutInflater().inflate(R.layout.extra_info_row_view, null);

            TextView nameTextView = (TextView) view.findViewById(R.id.extra_name_text_view);
            nameTextView.setText(extra);


            listView.addView(view);
        }
    }

    public void setExtraInfo(List<String> extraInfo) {
        mExtraInfo = extraInfo;
    }
}
