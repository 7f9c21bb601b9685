/*
 * Shows recipe steps, each in its own container with a numbered heading and one text row.
 * setMethod keeps the list in the arguments, and onCreateView reads it back from there before
 * building the views.
 */
package mobi.torrinex.cookapp.core.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.models.MethodModel;

public class MethodFragment extends Fragment {
    private View mView;
    private ArrayList<MethodModel> mMethods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.method_fragment, container, false);
        // Taken from the arguments, so a recreated fragment still has its steps.
        mMethods = (ArrayList<MethodModel>) getArguments().getSerializable("mobi.torrinex.cookapp.METHODS");

        updateData();

        return mView;
    }

    /**
     * Must be called before the fragment is added. The list is kept in the arguments, so a fragment
     * the system recreates reads it back in onCreateView. Returns this so calls can be chained.
     */
    public Fragment setMethod(ArrayList<MethodModel> methods) {
        mMethods = methods;
        Bundle arguments = new Bundle();
        arguments.putSerializable("mobi.torrinex.cookapp.METHODS", methods);
        setArguments(arguments);
        return this;
    }

    private void updateData() {
        ViewGroup listView = (ViewGroup) mView.findViewById(R.id.list_view);

        boolean isFirst = true;
        // Steps appear in list order, and the heading is built from num. A num of 0 reads "1." and
        // a num of 4 reads "5.".
        for (MethodModel methodModel: mMethods) {
            ViewGroup containerViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.ing_container_view, null);

            // Hides the separator on the first container only, so separators sit between steps.
            if (isFirst) {
                isFirst = false;

                containerViewGroup.findViewById(R.id.separator_view).setVisibility(View.GONE);
            }

            ((TextView) containerViewGroup.findViewById(R.id.title_text_view)).setText((methodModel.getNum() + 1) + ".");

            View view = getActivity().getLayoutInflater().inflate(R.layout.method_row_view, null);

            TextView nameTextView = (TextView) view.findViewById(R.id.method_name_text_view);
            nameTextView.setText(methodModel.getText());

            // Each container holds exactly one step row and is added to the list once it is
            // filled.
            containerViewGroup.addView(view);
            listView.addView(containerViewGroup);
        }
    }
}
