/*
 * Lists recipe categories, or the collections of one category when the launching intent carries a
 * category model. Picking a category opens another instance of this activity for it, and picking
 * any other collection opens CollectionActivity. updateList reads from RecipesManager and shows a
 * loading state until a categories or collections update event reloads the list or shows an error.
 * The toolbar also holds a bookmarks button and a search view that saves queries as suggestions
 * and opens RecipesSearchActivity. A rating dialog is built from SettingsManager thresholds on
 * each create.
 */
package mobi.torrinex.cookapp.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.adapters.CollectionsAdapter;
import mobi.torrinex.cookapp.core.events.EventManager;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.core.settings.SettingsManager;
import mobi.torrinex.cookapp.models.CategoryModel;
import mobi.torrinex.cookapp.models.CollectionModel;
import mobi.torrinex.cookapp.utils.EventsDispatcher;
import mobi.torrinex.cookapp.utils.widgets.ToolBarScrollableActivity;

public class CollectionsActivity extends ToolBarScrollableActivity {
    private ObservableListView mListView;
    private Toolbar mToolbar;
    private LinearLayout mListViewContainer;
    private CollectionsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set view
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.app_name));

        Bundle extras = getIntent().getExtras();
        // Opens are logged only when the id key is present; a null id value falls back to "_".
        if(extras != null && extras.containsKey("mobi.torrinex.cookapp.NOTIFICATION_ID")) {
            String notificationId = extras.getString("mobi.torrinex.cookapp.NOTIFICATION_ID", "_");
            EventManager.getInstance().sendEvent(this, "notification_opened_" + notificationId, null);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mListView = (ObservableListView) findViewById(R.id.categories_list_view);
        // The activity receives the list's scroll callbacks, and getCurrentScrollY reports the
        // same list's offset.
        mListView.setScrollViewCallbacks(this);

        mToolbar.setNavigationIcon(R.drawable.icon_bookmarks);
        mToolbar.setNavigationOnClickListener(mNavigationClickListener);
        setToolbar(mToolbar);

        mListViewContainer = (LinearLayout) findViewById(R.id.listView);

        // Create adapter
        mAdapter = new CollectionsAdapter(this, R.layout.category_list_row);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickedListener);

        updateList();

        // Register categories and collections update events
        EventsDispatcher.registerReceiver(this, "mobi.ratecht.cookapp.CATEGORIES_UPDATE_EVENT", mCategoriesUpdateEvent);
        // Both events share one receiver, so a success from either reloads the list and a failure
        // from either shows the error view.
        EventsDispatcher.registerReceiver(this, "mobi.ratecht.cookapp.COLLECTIONS_UPDATE_EVENT", mCategoriesUpdateEvent);

        // Set search
        searchView = (MaterialSearchView) findViewById(R.id.search_view);

        // searchView must be assigned here, before onCreateOptionsMenu binds the search menu item
        // to it.
        searchView.setSubmitOnClick(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // On each submit the event is logged, the query is stored as a suggestion, the
                // search activity is opened and the search view is closed, in that order.
                EventManager.getInstance().sendEvent(CollectionsActivity.this, "search", query);

                // Save query in suggestions
                SettingsManager.getInstance().addSuggestion(CollectionsActivity.this, query);

                // Activity push
                Intent myIntent = new Intent(getApplicationContext(), RecipesSearchActivity.class);
                myIntent.putExtra("mobi.torrinex.cookapp.SEARCH_QUERY_EXTRA", query);
                startActivity(myIntent);

                // Reset search
                searchView.closeSearch();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the search view's own handling.
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                EventManager.getInstance().sendEvent(CollectionsActivity.this, "search_start_collections", null);

                // Suggestions are offered only when stored ones exist, turned into an array of the
                // list's own size.
                if(SettingsManager.getInstance().getSuggestions(CollectionsActivity.this) != null) {
                    searchView.setSuggestions(SettingsManager.getInstance().getSuggestions(CollectionsActivity.this).toArray(new String[SettingsManager.getInstance().getSuggestions(CollectionsActivity.this).size()]));
                }
            }

            @Override
            public void onSearchViewClosed() {

            }
        });

        // Rate dialog
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(SettingsManager.getInstance().getMinStarsCountForRate())
                .session(SettingsManager.getInstance().getRateSessionsCount())
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {

                        // The star value is part of the event name, and float concatenation gives
                        // names such as rating_selected_4.0.
                        EventManager.getInstance().sendEvent(CollectionsActivity.this, "rating_selected_" + rating, null);
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        EventManager.getInstance().sendEvent(CollectionsActivity.this, "rating_feedback", feedback);
                    }
                }).build();
        // show is called on every onCreate, with the threshold and session count set above passed
        // to the dialog.
        ratingDialog.show();

    }

    // Search
    MaterialSearchView searchView;

    // Navigation bar navigation button click listener
    private View.OnClickListener mNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent myIntent = new Intent(getApplicationContext(), BookmarksActivity.class);
            startActivity(myIntent);
        }
    };

    // List view item click listener
    private AdapterView.OnItemClickListener mItemClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CollectionModel collection = mAdapter.getItem(position);

            EventManager.getInstance().sendEvent(CollectionsActivity.this, "collection_open", collection.getId());

            // A category drills down into a nested CollectionsActivity, whose updateList then
            // loads that category's collections. Any other collection opens its recipes.
            if (collection instanceof CategoryModel) {
                // Show categories

                // Activity push
                Intent myIntent = new Intent(getApplicationContext(), CollectionsActivity.class);
                myIntent.putExtra("mobi.torrinex.cookapp.CATEGORY_MODEL_EXTRA", collection);
                startActivity(myIntent);

            } else {
                // Show recipes

                // Activity push
                Intent myIntent = new Intent(getApplicationContext(), CollectionActivity.class);
                myIntent.putExtra("mobi.torrinex.cookapp.COLLECTION_MODEL_EXTRA", collection);
                startActivity(myIntent);
            }
        }
    };

    // Item reloading listener
    private EventsDispatcher.EventReceiver<Serializable> mCategoriesUpdateEvent = new EventsDispatcher.EventReceiver<Serializable>() {
        @Override
        public void onReceive(Serializable eventData) {
            // The event data must be a Boolean; a null would throw when unboxed.
            boolean success = (boolean) eventData;

            if (success) {
                updateList();
            } else {
                showError();
            }
        }
    };

    public void onRetryButtonClick(View v) {
        updateList();
    }

    @Override
    public int getCurrentScrollY() {
        return mListView.getCurrentScrollY();
    }

    private void updateList() {

        // The category extra picks the source: present means that category's collections, absent
        // means the top-level categories.
        CategoryModel category = (CategoryModel) getIntent().getSerializableExtra("mobi.torrinex.cookapp.CATEGORY_MODEL_EXTRA");

        // Get items
        ArrayList<? extends CollectionModel> categories;

        if (category != null) {
            categories = RecipesManager.getInstance().getCollections(this, category.getId());
        } else {
            categories = RecipesManager.getInstance().getCategories(this);
        }

        // Update
        if (categories == null) {
            showLoading();
        } else {
            // Rows are replaced rather than appended, so repeated update events do not duplicate
            // them.
            mAdapter.clear();
            mAdapter.addAll(categories);
            mAdapter.notifyDataSetChanged();
            showList();
        }
    }

    /**
     * These toggle only the error and spinner views and leave the list view as it is.
     */
    private void showList() {
        findViewById(R.id.errorView).setVisibility(View.INVISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        findViewById(R.id.errorView).setVisibility(View.INVISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.VISIBLE);
    }

    private void showError() {
        findViewById(R.id.errorView).setVisibility(View.VISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventsDispatcher.unregisterReceiver(this, mCategoriesUpdateEvent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The search view opens from this toolbar menu item.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Track notification opens
        Bundle extras = intent.getExtras();
        // Here any non-null extras log an open; without the id key the name ends in the "_"
        // default, giving notification_opened__.
        if(extras != null) {
            String notificationId = extras.getString("mobi.torrinex.cookapp.NOTIFICATION_ID", "_");
            EventManager.getInstance().sendEvent(this, "notification_opened_" + notificationId, null);
        }
    }
}
