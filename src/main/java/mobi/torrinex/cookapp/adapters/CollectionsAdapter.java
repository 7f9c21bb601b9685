/*
 * Binds collection models into list rows that show an uppercased title, a count line and a cover
 * image fetched with Picasso. getView inflates a row only when no recycled view is passed in, then
 * fillValues rebinds every field. Because rows are reused, each field is set on both branches of
 * fillValues so nothing stale from an earlier item stays visible. A loading indicator shows while
 * a cover loads and is hidden once Picasso reports success or error.
 */
package mobi.torrinex.cookapp.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.models.CategoryModel;
import mobi.torrinex.cookapp.models.CollectionModel;

public class CollectionsAdapter extends ArrayAdapter<CollectionModel> {
  private final Activity mContext;
  private final int mResource;

  public CollectionsAdapter(Activity context, int resource) {
    super(context, resource);
    mContext = context;
    mResource = resource;
  }

  @NonNull
  @Override
  public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
    View v = convertView;
    if (v == null) {
      v = generateView(position, parent);
    }
    fillValues(position, v);
    return v;
  }

  private View generateView(int position, ViewGroup parent) {

    LayoutInflater inflater = mContext.getLayoutInflater();

    DisplayMetrics displaymetrics = new DisplayMetrics();
    mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    View view = inflater.inflate(mResource, parent, false);

    ViewGroup.LayoutParams params = view.getLayoutParams();
    // Row height is half the screen width, so a 1080 px wide display gives 540 px rows. It is set
    // once at inflation because recycled rows keep it.
    params.height = displaymetrics.widthPixels / 2;
    view.setLayoutParams(params);
    view.requestLayout();

    ImageView coverImageView = (ImageView) view.findViewById(R.id.coverImageView);
    // Clipping the cover to its outline is also a one-time setting that survives reuse.
    coverImageView.setClipToOutline(true);

    return view;
  }

  private void fillValues(int position, final View view) {
    CollectionModel collectionModel = getItem(position);

    TextView categoryName = (TextView) view.findViewById(R.id.categoryNameTextView);
    categoryName.setText(collectionModel.getTitle().toUpperCase());

    TextView counts = (TextView) view.findViewById(R.id.categoryCountsTextView);
    counts.setText(this.countTextForCollection(collectionModel));

    // A null URL takes the fallback branch, which shows the default drawable instead of starting a
    // network load.
    if (collectionModel.getImageUrl() != null) {
      ImageView recipeImageView = (ImageView) view.findViewById(R.id.coverImageView);

      // The indicator is shown before the request starts, so it covers the whole load.
      view.findViewById(R.id.indicatorView).setVisibility(View.VISIBLE);
      Picasso.with(mContext).load(collectionModel.getImageUrl())
              .into(recipeImageView, new Callback() {
                @Override
                public void onSuccess() {
                  view.findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                  view.findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
                }
              });
    } else {
      // A reused row drops the earlier cover and any load still running for it.
      Picasso.with(mContext).cancelRequest((ImageView) view.findViewById(R.id.coverImageView));
      ((ImageView) view.findViewById(R.id.coverImageView)).setImageResource(R.drawable.recipe_image);
      view.findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Category models report both counts, so 3 and 12 give "3 collections, 12 recipes"; any other
   * model gives only "12 recipes".
   */
  String countTextForCollection(CollectionModel collectionModel) {
    String s;
    if (collectionModel instanceof CategoryModel) {
      CategoryModel categoryModel = (CategoryModel) collectionModel;
      s = categoryModel.getCollectionsCount() + " collections, " + categoryModel.getRecipesCount() + " recipes";
    } else {
      s = collectionModel.getRecipesCount() + " recipes";
    }

    return s;
  }
}
