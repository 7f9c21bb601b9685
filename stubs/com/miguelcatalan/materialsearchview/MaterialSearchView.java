/*
 * Small stand-in for the MaterialSearchView library (com.miguelcatalan.materialsearchview), used
 * because no package registry here serves it. It holds only the members this app calls, written
 * from the app's callers.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search bar laid over the toolbar. It starts hidden; the search menu item set with
 * setMenuItem shows it. The views are built in code: a single-line text field and, below it, a
 * list of the stored suggestions that contain the typed text.
 */
public class MaterialSearchView extends FrameLayout
{
    public interface OnQueryTextListener
    {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener
    {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    // - Properties
    private EditText mSearchField;
    private ListView mSuggestionsList;
    private ArrayAdapter<String> mSuggestionsAdapter;

    private OnQueryTextListener mOnQueryTextListener;
    private SearchViewListener mSearchViewListener;

    private String[] mSuggestions = new String[0];
    private boolean mSubmitOnClick = false;
    private boolean mIsSearchOpen = false;
    // Set while the view changes the text itself, so the change is not reported as typing.
    private boolean mIgnoreTextChange = false;


    // ---------------------------------------------------- Initialisation --------------------------------------------------

    public MaterialSearchView(Context context)
    {
        super(context);
        init(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * The stub builds only a text field and a list in code, while the library inflates its own
     * layout, which also has back, clear and voice buttons and a tinted overlay behind the bar.
     */
    private void init(Context context)
    {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        mSearchField = new EditText(context);
        mSearchField.setSingleLine(true);
        mSearchField.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The single-line field's only action: search (or Enter).
                submitQuery();
                return true;
            }
        });
        mSearchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mIgnoreTextChange)
                {
                    return;
                }
                if (mOnQueryTextListener != null)
                {
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
                updateSuggestions();
            }
        });
        container.addView(mSearchField, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSuggestionsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        mSuggestionsList = new ListView(context);
        mSuggestionsList.setAdapter(mSuggestionsAdapter);
        mSuggestionsList.setVisibility(View.GONE);
        mSuggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                setQuery(mSuggestionsAdapter.getItem(position), mSubmitOnClick);
            }
        });
        container.addView(mSuggestionsList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setVisibility(View.GONE);
    }


    // ---------------------------------------------------- Public --------------------------------------------------

    public void setSubmitOnClick(boolean submit)
    {
        this.mSubmitOnClick = submit;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener)
    {
        this.mOnQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener)
    {
        this.mSearchViewListener = listener;
    }

    /**
     * Stores the suggestions. While the view is shown, those containing the typed text are listed.
     */
    public void setSuggestions(String[] suggestions)
    {
        this.mSuggestions = suggestions != null ? suggestions.clone() : new String[0];
        updateSuggestions();
    }

    /**
     * Makes the menu item open this search view.
     */
    public void setMenuItem(MenuItem menuItem)
    {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                showSearch();
                return true;
            }
        });
    }

    /**
     * Shows the view, focuses the text field and tells the SearchViewListener.
     */
    public void showSearch()
    {
        if (mIsSearchOpen)
        {
            mSearchField.requestFocus();
            return;
        }

        // The stub shows the bar at once with no animation, while the library animates it in by
        // default.
        mIsSearchOpen = true;
        setVisibility(View.VISIBLE);
        mSearchField.requestFocus();

        if (mSearchViewListener != null)
        {
            mSearchViewListener.onSearchViewShown();
        }
        updateSuggestions();
    }

    /**
     * Hides the view, clears the text and tells the SearchViewListener. Does nothing when the view
     * is not shown.
     */
    public void closeSearch()
    {
        if (!mIsSearchOpen)
        {
            return;
        }

        mIsSearchOpen = false;
        mIgnoreTextChange = true;
        mSearchField.setText(null);
        mIgnoreTextChange = false;
        mSearchField.clearFocus();
        updateSuggestions();
        setVisibility(View.GONE);

        if (mSearchViewListener != null)
        {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    /**
     * Puts the query into the text field and, with submit true, submits it when it is not empty.
     */
    public void setQuery(CharSequence query, boolean submit)
    {
        mSearchField.setText(query);
        mSearchField.setSelection(mSearchField.length());
        if (submit && query != null && query.toString().trim().length() > 0)
        {
            submitQuery();
        }
    }


    // ---------------------------------------------------- Private --------------------------------------------------

    /**
     * Hands the typed text to the listener. A listener that returns false (or none) lets the view
     * close itself. Empty text is not submitted.
     */
    private void submitQuery()
    {
        String query = mSearchField.getText().toString();
        if (query.trim().length() == 0)
        {
            return;
        }

        boolean handled = mOnQueryTextListener != null && mOnQueryTextListener.onQueryTextSubmit(query);
        if (!handled)
        {
            closeSearch();
        }
    }

    private void updateSuggestions()
    {
        List<String> shown = new ArrayList<>();
        if (mIsSearchOpen)
        {
            String typed = mSearchField.getText().toString().trim().toLowerCase(Locale.getDefault());
            for (String suggestion : mSuggestions)
            {
                // The stub matches the typed text anywhere in a suggestion, so an empty field
                // lists every suggestion, while the library keeps only suggestions that start with
                // the typed text and lists none while the field is empty.
                if (suggestion != null && suggestion.toLowerCase(Locale.getDefault()).contains(typed))
                {
                    shown.add(suggestion);
                }
            }
        }
        mSuggestionsAdapter.clear();
        mSuggestionsAdapter.addAll(shown);
        mSuggestionsList.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
