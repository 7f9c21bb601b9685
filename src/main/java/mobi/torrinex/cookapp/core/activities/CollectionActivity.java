/*
 * Shows the recipes of one collection, passed in the launching intent, as a two-column staggered
 * grid under a parallax cover image. The collection id becomes the query for RecipesManager.
 * updateList asks it for results, and the recipes update event either calls updateList again or
 * shows the error view. A scroll listener asks for the next page when the grid reaches its last
 * item, while onScrollChanged fades in the toolbar and title and moves the image by half the
 * scroll. The grid's header row shows the collection's title, description and recipe count.
 */
package mobi.torrinex.cookapp.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.adapters.RecipeAdapter;
import mobi.torrinex.cookapp.core.events.EventManager;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.models.CollectionModel;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.models.SearchModel;
import mobi.torrinex.cookapp.utils.EventsDispatcher;
import mobi.torrinex.cookapp.utils.RecyclerItemClickListener;
import mobi.torrinex.cookapp.utils.widgets.CustomActivity;

public class CollectionActivity extends CustomActivity implements ObservableScrollViewCallbacks {
    private ObservableRecyclerView mRecipesView;
    private RecipeAdapter mAdapter;
    private ImageView mImageView;
    private Toolbar mToolbarView;
    /**
     * Image height in pixels, set in onCreate to a third of the screen height; it is also the
     * grid's top padding and the divisor for the toolbar fade.
     */
    private int mParallaxImageHeight;
    private String mQuery;
    private RecyclerItemClickListener mOnRecipeTouchListener;
    /**
     * Latest search result, null until RecipesManager has one; it is handed back to
     * getQueryRecipes on every call and replaced by what that returns.
     */
    private SearchModel mSearch;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    /**
     * Scratch values for the paging scroll listener; the array holds one entry per span and is
     * reused across findLastVisibleItemPositions calls.
     */
    int totalItemCount;
    int[] lastVisibleItemPositions = null;

    // Recipes reloading listener
    private EventsDispatcher.EventReceiver<Serializable> mRecipesUpdateEvent = new EventsDispatcher.EventReceiver<Serializable>() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view
        setContentView(R.layout.activity_collection);

        // The extra must be present, since a missing collection makes getId throw.
        CollectionModel collection = (CollectionModel) getIntent().getSerializableExtra("mobi.torrinex.cookapp.COLLECTION_MODEL_EXTRA");

        mQuery = collection.getId();

        // Set title
        setTitle(collection.getTitle());

        mImageView = (ImageView) findViewById(R.id.image);
        mToolbarView = (Toolbar) findViewById(R.id.toolbar);

        // Toolbar and title start fully transparent, and onScrollChanged raises both alphas as the
        // grid scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));
        findViewById(R.id.title).setAlpha(0);

        mRecipesView = (ObservableRecyclerView) findViewById(R.id.recipes_view);
        mRecipesView.setScrollViewCallbacks(this);
        mRecipesView.setHasFixedSize(true);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecipesView.setLayoutManager(mStaggeredGridLayoutManager);
        mAdapter = new RecipeAdapter(this, R.layout.recipe_list_row);
        mRecipesView.setAdapter(mAdapter);

        // List item click event
        mOnRecipeTouchListener = new RecyclerItemClickListener(this, mRecipesView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent myIntent = new Intent(getApplicationContext(), RecipeActivity.class);

                // getItemForPosition may return null, and then the tap does nothing.
                RecipeModel recipe = mAdapter.getItemForPosition(position);

                if (recipe != null) {
                    myIntent.putExtra("mobi.torrinex.cookapp.RECIPE_MODEL_EXTRA", recipe);

                    EventManager.getInstance().sendEvent(CollectionActivity.this, "recipe_open_collection", recipe.getId());

                    startActivity(myIntent);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });

        mRecipesView.addOnItemTouchListener(mOnRecipeTouchListener);

        mRecipesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) //check for scroll down
                {
                    totalItemCount = mStaggeredGridLayoutManager.getItemCount();

                    // Each span reports its own last visible position, and the largest one is the
                    // grid's last visible item. For example, spans at 17 and 18 with 19 items give
                    // 18 = 19 - 1, so the next page is requested.
                    lastVisibleItemPositions = mStaggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);

                    if(lastVisibleItemPositions != null) {
                        int lastVisibleItemPosition = 0;
                        for (int position : lastVisibleItemPositions) {
                            lastVisibleItemPosition = Math.max(lastVisibleItemPosition, position);
                        }

                        // Loads the next page once the largest last visible position of the spans
                        // reaches the final item. A null mSearch means no result has arrived yet,
                        // so nothing is requested.
                        if (mSearch != null && lastVisibleItemPosition >= totalItemCount - 1) {
                            if (mSearch.hasNextPage()) {
                                // With next set, a result that isn't ready yet leaves the current
                                // list on screen instead of switching to the loading state.
                                updateList(true);
                            }
                        }
                    }
                }
            }
        });

        // The first load may return nothing yet; the update event registered below then runs
        // updateList again.
        updateList();

        // The receiver is removed again in onDestroy.
        EventsDispatcher.registerReceiver(this, "mobi.ratecht.cookapp.RECIPES_UPDATE_EVENT", mRecipesUpdateEvent);

        // Load image
        String imageUrl = collection.getImageUrl();
        // The indicator is hidden on success and on error alike, so a failed image load never
        // leaves it visible.
        Picasso.with(this).load(imageUrl).into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                // Hide indicator view
                findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                // Hide indicator view
                findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        // For example, a screen 1920 pixels high gives a 640-pixel image.
        params.height = displaymetrics.heightPixels / 3;
        mImageView.setLayoutParams(params);
        mImageView.requestLayout();

        mRecipesView.setClipToPadding(false);
        mParallaxImageHeight = params.height;
        // Top padding equal to the image height puts the first row just below the image, and
        // setClipToPadding(false) lets rows draw in that padding as they scroll up over it.
        mRecipesView.setPadding(0, mParallaxImageHeight, 0, 0);

        // Create info view
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infoView = inflater.inflate(R.layout.collection_info_view, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        infoView.setLayoutParams(lp);
        infoView.setClickable(true);

        mAdapter.setHeaderView(infoView);

        TextView nameTextView = (TextView) infoView.findViewById(R.id.name_tex_view);
        nameTextView.setText(collection.getTitle());

        // The description is set only when it holds characters other than spaces, so "   " is
        // skipped. replace removes only spaces, so tabs or newlines still count as text.
        if(collection.getDescription() != null && !collection.getDescription().replace(" ", "").isEmpty()) {
            TextView descriptionTextView = (TextView) infoView.findViewById(R.id.description_text_view);
            descriptionTextView.setText(collection.getDescription());
        }

        TextView recipesCountTextView = (TextView) infoView.findViewById(R.id.recipes_count_text_view);
        // The singular string is used only for exactly one recipe; 0 and 2 both get the plural.
        recipesCountTextView.setText(collection.getRecipesCount() + " " + ((collection.getRecipesCount() == 1) ? getString(R.string.recipe) : getString(R.string.recipes)));
    }

    /**
     * Runs the first-page load again, for example after the error view was shown.
     */
    public void onRetryButtonClick(View v) {
        updateList();
    }

    static public ArrayList<String> getDummyData(int size) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            items.add("Item " + i);
        }
        return items;
    }

    private void updateList() {
        updateList(false);
    }

    /**
     * next is true only from the paging listener. It sends a page event and keeps the shown list
     * when no result is ready.
     */
    private void updateList(boolean next) {
        if(next) {
            EventManager.getInstance().sendEvent(this, "collection_new_page", null);
        }

        mSearch = RecipesManager.getInstance().getQueryRecipes(this, mQuery, false, mSearch);

        // A null result means loading is still under way. A first load clears the adapter and
        // shows the spinner, while a next-page load changes nothing.
        if (mSearch == null) {
            if (!next) {
                mAdapter.setModels(new ArrayList<>());
                mAdapter.setHasNextPage(false);
                showLoading();
            }
        } else {

            showList();

            // The next-page flag is cleared first, so a result without a recipe list offers no
            // further page.
            mAdapter.setHasNextPage(false);

            if (mSearch.getRecipes() != null) {
                mAdapter.setModels(mSearch.getRecipes());
                mAdapter.setHasNextPage(mSearch.hasNextPage());
            }
        }
    }

    /**
     * showList, showLoading and showError each set the same four views, so only one of list,
     * spinner or error is shown, and the cover image follows the list.
     */
    private void showList() {
        findViewById(R.id.errorView).setVisibility(View.INVISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.INVISIBLE);

        findViewById(R.id.cover_image_view).setVisibility(View.VISIBLE);
        findViewById(R.id.recipes_view).setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        findViewById(R.id.errorView).setVisibility(View.INVISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.VISIBLE);

        findViewById(R.id.cover_image_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.recipes_view).setVisibility(View.INVISIBLE);
    }

    private void showError() {
        findViewById(R.id.errorView).setVisibility(View.VISIBLE);
        findViewById(R.id.activityIndicatorView).setVisibility(View.INVISIBLE);

        findViewById(R.id.cover_image_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.recipes_view).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventsDispatcher.unregisterReceiver(this, mRecipesUpdateEvent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applies the toolbar fade and image offset for the restored scroll position without
        // waiting for the next scroll.
        onScrollChanged(mRecipesView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimary);
        // Alpha is paddingTop + scrollY over the image height, capped at 1. With height and
        // padding of 600 and scrollY -300, alpha = 300 / 600 = 0.5.
        float alpha = Math.min(1, (float) (mRecipesView.getPaddingTop() + scrollY) / mParallaxImageHeight);
        findViewById(R.id.title).setAlpha(alpha);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // The image moves up by half the scroll to give the parallax; the same example gives -(600
        // - 300) / 2 = -150. Positive values are clamped to 0, so the image never moves down.
        float imgTrans = -(mParallaxImageHeight + scrollY) / 2;
        ViewHelper.setTranslationY(mImageView, imgTrans < 0 ? imgTrans : 0);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
