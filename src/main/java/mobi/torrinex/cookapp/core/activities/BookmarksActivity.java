/*
 * Lists bookmarked recipes in a two-column staggered grid and opens RecipeActivity when one is
 * tapped. The list is read from RecipesManager once in onCreate and again whenever the bookmarks
 * update event reaches mRecipesUpdateEvent. That receiver is registered at the end of onCreate and
 * unregistered in onDestroy. Each tap also sends a recipe_open_bookmark event with the recipe id
 * through EventManager.
 */
package mobi.torrinex.cookapp.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import java.io.Serializable;
import java.util.List;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.adapters.RecipeAdapter;
import mobi.torrinex.cookapp.adapters.RecyclerViewItemDecoration;
import mobi.torrinex.cookapp.core.events.EventManager;
import mobi.torrinex.cookapp.core.recipes.RecipesManager;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.utils.EventsDispatcher;
import mobi.torrinex.cookapp.utils.RecyclerItemClickListener;
import mobi.torrinex.cookapp.utils.Utils;
import mobi.torrinex.cookapp.utils.widgets.ToolBarScrollableActivity;

public class BookmarksActivity extends ToolBarScrollableActivity {

  private Toolbar mToolbar;
  private ObservableRecyclerView mRecipesView;
  private RecipeAdapter mAdapter;
  private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

  /**
   * The payload is ignored; the event only triggers a fresh read of the bookmarks.
   */
  private EventsDispatcher.EventReceiver<Serializable> mRecipesUpdateEvent = new EventsDispatcher.EventReceiver<Serializable>() {
    @Override
    public void onReceive(Serializable eventData) {
      updateList();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_recipes);//Set contentView on parent before onCreate
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.bookmars));

    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setToolbar(mToolbar);

    mRecipesView = (ObservableRecyclerView) findViewById(R.id.recipes_view);
    mRecipesView.setScrollViewCallbacks(this);
    mRecipesView.setHasFixedSize(true);

    ((TextView)findViewById(R.id.empty_list_text_view)).setText(getString(R.string.empty_bookmarks));

    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    mRecipesView.setLayoutManager(mStaggeredGridLayoutManager);

    RecyclerViewItemDecoration decoration = new
            RecyclerViewItemDecoration(Utils.getPixelsFromDp(this, 3), 2);
    mRecipesView.addItemDecoration(decoration);

    mAdapter = new RecipeAdapter(this, R.layout.recipe_list_row);

    mRecipesView.setAdapter(mAdapter);

    RecyclerItemClickListener onRecipeTouchListener = new RecyclerItemClickListener(this, mRecipesView,
            new RecyclerItemClickListener.OnItemClickListener() {
              @Override
              public void onItemClick(View view, int position) {
                Intent intent = new Intent(BookmarksActivity.this.getApplicationContext(), RecipeActivity.class);
                // The position indexes the model list directly because this adapter has no header
                // view set.
                RecipeModel recipeModel = mAdapter.getModels().get(position);
                intent.putExtra("mobi.torrinex.cookapp.RECIPE_MODEL_EXTRA", recipeModel);
                EventManager.getInstance().sendEvent(BookmarksActivity.this, "recipe_open_bookmark",
                        recipeModel.getId());

                startActivity(intent);
              }

              @Override
              public void onLongItemClick(View view, int position) {

              }
            });
    mRecipesView.addOnItemTouchListener(onRecipeTouchListener);

    updateList();

    // Registration happens after the first updateList, so the initial load does not wait for an
    // event.
    EventsDispatcher.registerReceiver(this, "mobi.torrinex.cookapp.BOOKMARKS_UPDATE_EVENT", mRecipesUpdateEvent);

    // No loading runs here, so the error and activity indicator views from the shared layout stay
    // hidden.
    findViewById(R.id.errorView).setVisibility(View.INVISIBLE);
    findViewById(R.id.activityIndicatorView).setVisibility(View.INVISIBLE);
  }

  @Override
  public int getCurrentScrollY() {
    return mRecipesView.getCurrentScrollY();
  }

  private void updateList(){
    List<RecipeModel> models = RecipesManager.getInstance().getBookmarkedRecipes();
    // The empty-state text shows only when zero bookmarks are returned.
    findViewById(R.id.empty_list_text_view).setVisibility((models.size() < 1 ? View.VISIBLE : View.GONE));
    this.mAdapter.setModels(models);
    // There is no paging here, so the adapter never adds a footer row.
    this.mAdapter.setHasNextPage(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering stops later bookmark events from reaching this destroyed activity's views.
    EventsDispatcher.unregisterReceiver(this, mRecipesUpdateEvent);
  }
}
