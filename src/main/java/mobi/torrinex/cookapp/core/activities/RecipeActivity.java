/*
 * Shows one recipe passed in the launching intent: a header image loaded with Picasso, the title,
 * a star rating, an info block (level, servings, times, extra info, calories), a description, and
 * a tabbed pager of ingredient and method pages. As the content scrolls over the image, the scroll
 * callback fades in the toolbar and title. The inner adapter decides from the model which pages
 * exist. Its registered-fragment map lets the page listener hand the visible fragment to the
 * wrap-content pager so the pager can size itself. The options menu toggles the recipe's bookmark
 * through RecipesManager, and each action is logged through EventManager.
 */
package mobi.torrinex.cookapp.core.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.core.ads.AdsManager;
import mobi.torrinex.cookapp.core.events.EventManager;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.core.views.ExtraInfoDialog;
import mobi.torrinex.cookapp.core.views.IngredientsFragment;
import mobi.torrinex.cookapp.core.views.ListDialog;
import mobi.torrinex.cookapp.core.views.MethodFragment;
import mobi.torrinex.cookapp.core.views.NutritionsDialog;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.utils.Utils;
import mobi.torrinex.cookapp.utils.widgets.CustomActivity;
import mobi.torrinex.cookapp.utils.widgets.SlidingTabLayout;
import mobi.torrinex.cookapp.utils.widgets.WrapContentHeightViewPager;

/**
 * A class responsible for showing detailed information about Recipe. Inherited from
 * {@link CustomActivity} class.
 */
public class RecipeActivity extends CustomActivity implements ObservableScrollViewCallbacks {

    /**
     * Read from the intent in onCreate; importInfo, the dialogs, the menu and the adapter all read
     * it, so it must be set before any of them runs.
     */
    private RecipeModel mRecipeModel;

    /**
     * Scroll distance in pixels over which the toolbar goes from transparent to opaque: 180dp
     * converted for the screen's density.
     */
    private int mParallaxImageHeight;

    private ImageView mImageView;
    private ObservableScrollView mScrollView;
    private Toolbar mToolbarView;
    private WrapContentHeightViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private boolean checked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recipe);
        super.onCreate(savedInstanceState);

        mRecipeModel = (RecipeModel) getIntent().getSerializableExtra("mobi.torrinex.cookapp.RECIPE_MODEL_EXTRA");
        setTitle(mRecipeModel.getTitle());

        mImageView = (ImageView) findViewById(R.id.image);
        mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar and title start fully transparent, which matches the alpha that
        // onScrollChanged computes at scroll position zero with no top padding.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));
        findViewById(R.id.title).setAlpha(0);
        mParallaxImageHeight = Utils.getPixelsFromDp(this, 180);

        mScrollView = (ObservableScrollView) findViewById(R.id.list_view);
        mScrollView.setScrollViewCallbacks(this);


        // The loading indicator is hidden on both success and failure, so a broken image URL
        // leaves an empty image rather than a spinner that keeps running.
        Picasso.with(RecipeActivity.this).load(mRecipeModel.getImageUrl()).into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
            }
        });

        mImageView.setClipToOutline(true);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(mRecipeModel.getTitle());
        ImageView star;
        // Views star1 to star5 are found by resource name, and the first round(rating) of them are
        // gold. For a rating of 3.5, Math.round gives 4, so stars 1 to 4 are gold and star 5 is
        // disabled; any rating above 5 makes all five gold.
        for (int i = 1; i <= 5; i++) {
            star = (ImageView) findViewById(Utils.getResourceId(RecipeActivity.this, "id", "star" + i));
            if (i <= Math.round(mRecipeModel.getRating())) {
                star.setImageResource(R.drawable.star_gold);
            } else {
                star.setImageResource(R.drawable.star_disabled);
            }
        }

        AdsManager.getInstance().showAds(this);

        // Looks up views in the content view, so it has to run after setContentView.
        importInfo();

        ((TextView) findViewById(R.id.description_text_view)).setText(mRecipeModel.getDescription());

        // getCount on this adapter also sets the flag that createItem and getPageTitle read, so
        // the count must be queried before any page is built or titled.
        mPagerAdapter = new NavigationAdapter(getSupportFragmentManager(), this);

        mPager = (WrapContentHeightViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);

        final SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabs.setCustomTabView(R.layout.sliding_tab_view, R.id.title_view);
        final Resources res = getResources();
        tabs.setSelectedIndicatorColors(res.getColor(R.color.colorPrimaryLight));
        tabs.setDistributeEvenly(true);

        tabs.setViewPager(mPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This hands the fragment for this page to the pager on every scroll step and
                // forces a new layout pass. SparseArray.get returns null if the page has not been
                // instantiated yet.
                mPager.setFragment(mPagerAdapter.getRegisteredFragment(position));
                mPager.requestLayout();
            }

            @Override
            public void onPageSelected(int position) {
                // Hands the newly selected page's fragment to the pager, so its wrap-content
                // measurement follows the page now shown, then asks for a new layout.
                mPager.setFragment(mPagerAdapter.getRegisteredFragment(position));
                mPager.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With no methods and no usable ingredients there are no pages, so the tab strip is
        // hidden.
        if (mPagerAdapter.getCount() < 1) {
            findViewById(R.id.sliding_tabs).setVisibility(View.GONE);
        }


    }

    private void importInfo() {
        // Level 3 maps to hard and 2 to medium; any other value, including 0 or out-of-range
        // numbers, falls back to easy.
        String level = getString(R.string.easy);
        if (mRecipeModel.getLevel() == 3) {
            level = getString(R.string.hard);
        } else if (mRecipeModel.getLevel() == 2) {
            level = getString(R.string.medium);
        }
        TextView textView = (TextView) findViewById(R.id.level_text_view);
        textView.setText(level);

        // Null or empty servings hide the whole row instead of showing a blank label.
        if (mRecipeModel.getServingsString() == null || mRecipeModel.getServingsString().isEmpty()) {
            findViewById(R.id.serves_container).setVisibility(View.GONE);
        } else {
            textView = (TextView) findViewById(R.id.serves_text_view);
            textView.setText(mRecipeModel.getServingsString());
        }

        // A null time or a total of 0 hides the whole time block. Otherwise prep and cook are
        // shown separately, and each is hidden when not positive: prep 15 with cook 0 shows only
        // the prep row, as 15 followed by the min string.
        if (mRecipeModel.getTime() == null || mRecipeModel.getTime().getTotal() == 0) {
            findViewById(R.id.time_container).setVisibility(View.GONE);
        } else {
            if (mRecipeModel.getTime().getPrep() > 0) {
                textView = (TextView) findViewById(R.id.prep_time_text_view);
                textView.setText(mRecipeModel.getTime().getPrep() + " " + getString(R.string.min));
            } else {
                findViewById(R.id.prep_time_container).setVisibility(View.GONE);
            }

            if (mRecipeModel.getTime().getCook() > 0) {
                textView = (TextView) findViewById(R.id.cook_time_text_view);
                textView.setText(mRecipeModel.getTime().getCook() + " " + getString(R.string.min));
            } else {
                findViewById(R.id.cook_time_container).setVisibility(View.GONE);
            }
        }
        // Only the first additional entry is shown inline; openDialog shows the full list.
        List<String> additionals = mRecipeModel.getAdditionals();
        if (additionals == null || additionals.size() < 1) {
            findViewById(R.id.info_container).setVisibility(View.GONE);
            // The divider is hidden when either the extra info or the nutrition row is missing, so
            // it stays only when both are shown.
            findViewById(R.id.info_devider).setVisibility(View.GONE);

        } else {
            textView = (TextView) findViewById(R.id.info_text_view);
            textView.setText(additionals.get(0));
        }

        // A null kcal hides the nutrition row; otherwise the value is shown followed by the kCal
        // string.
        if (mRecipeModel.getKcal() == null) {
            findViewById(R.id.nutrition_container).setVisibility(View.GONE);
            findViewById(R.id.info_devider).setVisibility(View.GONE);
        } else {
            textView = (TextView) findViewById(R.id.calories_text_view);
            textView.setText(mRecipeModel.getKcal() + " " + getString(R.string.kCal));
        }
    }

    /**
     * Click handler that receives the tapped view. The nutrition row opens the nutrition dialog,
     * and any other view opens the extra-info dialog with the full additionals list. Each opening
     * is logged as an event.
     */
    public void openDialog(View v) {

        ListDialog dialog;
        if (v.getId() == R.id.nutrition_container) {
            dialog = new NutritionsDialog(this);
            ((NutritionsDialog) dialog).setNutritions(mRecipeModel.getNutritions());
            EventManager.getInstance().sendEvent(RecipeActivity.this, "nutrition_show", null);
        } else {
            dialog = new ExtraInfoDialog(this);
            ((ExtraInfoDialog) dialog).setExtraInfo(mRecipeModel.getAdditionals());
            EventManager.getInstance().sendEvent(RecipeActivity.this, "additionals_show", null);
        }
        dialog.show();

    }

    private void addMethods() {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Alpha grows linearly with scroll until it reaches the image height. With no top padding
        // and an image height of 540px, scrollY 270 gives 0.5, and anything from 540 up stays at
        // 1.
        int color = getResources().getColor(R.color.colorPrimary);
        float alpha = Math.min(1, (float) (mScrollView.getPaddingTop() + scrollY) / mParallaxImageHeight);
        findViewById(R.id.title).setAlpha(alpha);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, color));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Which menu was inflated depends on the bookmark state, so a tap on bookmark_set means
        // the recipe is currently bookmarked and it is removed; every other item id saves it.
        if (item.getItemId() == R.id.bookmark_set) {
            RecipesManager.getInstance().removeFromBookmarks(this, mRecipeModel);
            EventManager.getInstance().sendEvent(RecipeActivity.this, "bookmark_remove", mRecipeModel.getId());
        } else {
            RecipesManager.getInstance().saveToBookmarks(this, mRecipeModel);
            EventManager.getInstance().sendEvent(RecipeActivity.this, "bookmark_add", mRecipeModel.getId());
        }
        // Makes onCreateOptionsMenu run again, so the menu for the new bookmark state replaces
        // this one.
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Checked each time the menu is rebuilt, so after a toggle the inflated menu follows the
        // stored bookmark state.
        if (RecipesManager.getInstance().isBookmarked(mRecipeModel)) {
            getMenuInflater().inflate(R.menu.menu_recipe_marked, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_recipe_unmarked, menu);
        }
        return true;
    }

    /**
     * Builds one or two pages from the recipe: ingredients first when present, then methods. It
     * also keeps a position-to-fragment map of live pages for the activity's page listener.
     */
    private class NavigationAdapter extends CacheFragmentStatePagerAdapter {

        /**
         * Holds only fragments that are currently instantiated; it is filled in instantiateItem
         * and cleared in destroyItem, so lookups for other positions return null.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        private int mScrollY;
        private boolean mHasMethods = false;
        private boolean mHasIngredients = false;
        private final Context mContext;

        public NavigationAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            // Position 0 is ingredients only when getCount found usable ingredients; otherwise
            // every position builds the method page. With methods only, the count is 1 and
            // position 0 gives methods.
            if (position == 0 && mHasIngredients) {
                return new IngredientsFragment().setIngredients(mRecipeModel.getIngredients());
            } else {
                return new MethodFragment().setMethod(mRecipeModel.getMethods());
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Keeps the map limited to pages that still exist.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Whatever fragment the superclass returns for this position is recorded, so the page
            // listener can find it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            //Register the fragment
            registeredFragments.put(position, fragment);
            return fragment;
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }


        @Override
        public int getCount() {
            // Counts a page for methods when the list is non-empty. Ingredients count only when
            // the first group's first ingredient has a non-empty name, so a first entry that is
            // empty or nameless gives no ingredients page. The flags are set to true here as a
            // side effect.
            int count = 0;
            if (mRecipeModel.getMethods() != null && mRecipeModel.getMethods().size() > 0) {
                count++;
                mHasMethods = true;
            }
            if (mRecipeModel.getIngredients() != null && mRecipeModel.getIngredients().size() > 0 && mRecipeModel.getIngredients().get(0).getIngredients() != null && mRecipeModel.getIngredients().get(0).getIngredients().size() > 0 && mRecipeModel.getIngredients().get(0).getIngredients().get(0).getName() != null && !mRecipeModel.getIngredients().get(0).getIngredients().get(0).getName().isEmpty()) {
                count++;
                mHasIngredients = true;
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s;
            // Titles mirror createItem: position 0 is ingredients when they exist and methods
            // otherwise, while position 1 and anything beyond is methods.
            switch (position) {
                case 0:
                    if (mHasIngredients) {
                        s = mContext.getString(R.string.ingredients);
                    } else {
                        s = mContext.getString(R.string.methods);
                    }
                    break;
                case 1:
                default:
                    s = mContext.getString(R.string.methods);
                    break;
            }
            return s;
        }
    }
}
