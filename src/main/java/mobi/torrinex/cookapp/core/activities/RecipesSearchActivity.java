/*
 * Runs a recipe search for the query from the launching intent and shows the results in a
 * two-column staggered grid. Results come from RecipesManager as a SearchModel. A null result
 * shows the loading state, and a broadcast recipe-update event later triggers a fresh request or
 * the error view. Scrolling to the end of the grid requests the next page through the same
 * SearchModel, while a query submitted in the search view resets it and starts over. Tapping a
 * result opens RecipeActivity with that model, and the toolbar's navigation icon opens the
 * bookmarks screen.
 */
package mobi.torrinex.cookapp.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.adapters.RecipeAdapter;
import mobi.torrinex.cookapp.core.events.EventManager;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.core.settings.SettingsManager;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.models.SearchModel;
import mobi.torrinex.cookapp.utils.EventsDispatcher;
import mobi.torrinex.cookapp.utils.RecyclerItemClickListener;
import mobi.torrinex.cookapp.utils.widgets.ToolBarScrollableActivity;

/**
 * A class responsible for retrieving recipes by specific search query.
 */
public class RecipesSearchActivity extends ToolBarScrollableActivity {

    private Toolbar mToolbar;
    private ObservableRecyclerView mRecipesView;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private RecipeAdapter mAdapter;
    private RecyclerView.OnItemTouchListener mOnRecipeTouchListener;
    private String mQuery;
    private MaterialSearchView searchView;
    /**
     * Reused by the scroll listener on each downward scroll; the array is passed back to the
     * layout manager to be filled again.
     */
    int totalItemCount;
    int[] lastVisibleItemPositions = null;
    /**
     * Current search state, passed back to RecipesManager so the next request continues from it;
     * null means there is no result for the current query yet.
     */
    private SearchModel mSearch = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recipes);
        super.onCreate(savedInstanceState);

        // The query the first request runs with; openQuery replaces it later.
        mQuery = getIntent().getStringExtra("mobi.torrinex.cookapp.SEARCH_QUERY_EXTRA");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_bookmarks);
        setToolbar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_bookmarks);
        mToolbar.setNavigationOnClickListener(mNavigationClickListener);
        mRecipesView = (ObservableRecyclerView) findViewById(R.id.recipes_view);
        mRecipesView.setScrollViewCallbacks(this);
        mRecipesView.setHasFixedSize(true);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecipesView.setLayoutManager(mStaggeredGridLayoutManager);
        mAdapter = new RecipeAdapter(this, R.layout.recipe_list_row);
        mRecipesView.setAdapter(mAdapter);
        ((TextView) findViewById(R.id.empty_list_text_view)).setText(getString(R.string.empty_search));
        mOnRecipeTouchListener = new RecyclerItemClickListener(this, mRecipesView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The model is fetched by adapter position, and a null result opens nothing.
                RecipeModel recipeModel = mAdapter.getItemForPosition(position);
                if (recipeModel != null) {
                    Intent intent = new Intent(getApplicationContext(), RecipeActivity.class);
                    // The extra key is the one RecipeActivity reads its model from.
                    intent.putExtra("mobi.torrinex.cookapp.RECIPE_MODEL_EXTRA", recipeModel);
                    EventManager.getInstance().sendEvent(RecipesSearchActivity.this, "recipe_open_search", recipeModel.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });

        mRecipesView.addOnItemTouchListener(mOnRecipeTouchListener);
        updateList();
        // Stays registered until onDestroy; the event's payload decides between reloading and the
        // error view.
        EventsDispatcher.registerReceiver(this, "mobi.ratecht.cookapp.RECIPES_UPDATE_EVENT", mRecipesUpdateEvent);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // Prefills the search field with the current query without submitting it.
        searchView.setQuery(mQuery, false);
        searchView.setSubmitOnClick(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                openQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the search view's default handling; a search
                // runs only on submit.
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                EventManager.getInstance().sendEvent(RecipesSearchActivity.this, "search_start_search", null);
                // The stored suggestions are fetched from SettingsManager and copied into an
                // array; nothing is set when there are none.
                if (SettingsManager.getInstance().getSuggestions(RecipesSearchActivity.this) != null) {
                    searchView.setSuggestions(SettingsManager.getInstance().getSuggestions(RecipesSearchActivity.this).toArray(new String[SettingsManager.getInstance().getSuggestions(RecipesSearchActivity.this).size()]));
                }
            }

            @Override
            public void onSearchViewClosed() {

            }
        });

        mRecipesView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                // Only downward scrolls can reach the end of the list, so other scrolls are
                // ignored.
                if (dy > 0) {


                    totalItemCount = mStaggeredGridLayoutManager.getItemCount();

                    // The array is reused between calls and holds one position per column. The
                    // largest of them is the one compared, whichever column holds the final item.
                    lastVisibleItemPositions = mStaggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);

                    if (lastVisibleItemPositions != null) {
                        int lastVisibleItemPosition = 0;
                        for (int position : lastVisibleItemPositions) {
                            lastVisibleItemPosition = Math.max(lastVisibleItemPosition, position);
                        }

                        // Loads more when the furthest visible item is the last one and the search
                        // reports another page. With 20 items and last positions {18, 19}, the
                        // maximum 19 reaches 20 - 1, so the next page is requested. A null mSearch
                        // blocks this.
                        if (mSearch != null && lastVisibleItemPosition >= totalItemCount - 1 && mSearch.hasNextPage()) {
                            updateList(true);
                        }
                    }

                }
            }
        });
    }

    /**
     * Method opens new query for searching
     */
    void openQuery(String query) {
        // The query is saved as a suggestion first. Clearing mSearch makes the next request start
        // a new search instead of continuing the old one.
        SettingsManager.getInstance().addSuggestion(this, query);
        mQuery = query;
        mSearch = null;
        updateList();
        searchView.closeSearch();
    }

    /**
     * Reruns the request for the current query and search state after an error.
     */
    public void onRetryButtonClick(View v) {
        updateList();
    }

    /**
     * Reports the grid's scroll offset for the superclass's toolbar handling.
     */
    @Override
    public int getCurrentScrollY() {
        return mRecipesView.getCurrentScrollY();
    }

    private EventsDispatcher.EventReceiver<Serializable> mRecipesUpdateEvent = new EventsDispatcher.EventReceiver<Serializable>() {
        @Override
        public void onReceive(Serializable eventData) {
            // The payload must be a Boolean: true reloads the list, false shows the error view.
            if ((Boolean) eventData) {
                updateList();
            } else {
                showError();
            }
        }
    };
    private View.OnClickListener mNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), BookmarksActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Asks RecipesManager for results, passing the previous SearchModel, and renders whatever
     * comes back. The title falls back to the app name and is replaced by the total count only
     * when a recipe list is present.
     */
    private void updateList(boolean next) {
        if (next) {
            EventManager.getInstance().sendEvent(RecipesSearchActivity.this, "search_new_page", null);
        }
        mSearch = RecipesManager.getInstance().getQueryRecipes(this, mQuery, true, mSearch);

        setTitle(getString(R.string.app_name));
        // On a first-page request, a null result clears the grid and shows the loading indicator.
        // On a next-page request the grid is left as it is, though mSearch has still been replaced
        // by null.
        if (mSearch == null) {
            if (!next) {
                mAdapter.setModels(new ArrayList<RecipeModel>());
                mAdapter.setHasNextPage(false);
                showLoading();
            }

        } else {
            showList();
            // Reset first so the adapter reports no next page when the result carries no recipe
            // list.
            mAdapter.setHasNextPage(false);
            findViewById(R.id.empty_list_text_view).setVisibility((mSearch.getRecipes() == null || mSearch.getRecipes().size() < 1) ? View.VISIBLE : View.GONE);
            if (mSearch.getRecipes() != null) {
                mAdapter.setModels(mSearch.getRecipes());
                mAdapter.setHasNextPage(mSearch.hasNextPage());
                // A total count of 1 picks the singular string; any other count, including 0,
                // picks the plural.
                setTitle(mSearch.getTotalCount() + " " + ((mSearch.getTotalCount() == 1) ? getString(R.string.recipe) : getString(R.string.recipes)));
            }

        }
    }

    private void updateList() {
        updateList(false);
    }

    /**
     * Leaves the empty-list text alone, because updateList sets it right after.
     */
    private void showList() {
        findViewById(R.id.errorView).setVisibility(View.INVISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        findViewById(R.id.empty_list_text_view).setVisibility(View.GONE);
        findViewById(R.id.errorView).setVisibility(View.INVISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.VISIBLE);
    }

    private void showError() {
        findViewById(R.id.empty_list_text_view).setVisibility(View.GONE);
        findViewById(R.id.errorView).setVisibility(View.VISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so no update reaches a destroyed activity.
        EventsDispatcher.unregisterReceiver(this, mRecipesUpdateEvent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Binds the search view to the toolbar's search item; searchView is assigned in onCreate,
        // which runs before the options menu is created.
        searchView.setMenuItem(item);
        return true;
    }
}
