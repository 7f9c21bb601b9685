/*
 * Fills one recipe grid cell with a picture loaded through Picasso using placeholder and error
 * drawables, a title, five star icons for the rating and an optional total time. fillValues resets
 * every view on each call, so a recycled cell keeps nothing from its previous recipe.
 */
package mobi.torrinex.cookapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import mobi.torrinex.cookapp.R;
import mobi.torrinex.cookapp.models.RecipeModel;
import mobi.torrinex.cookapp.utils.Utils;

public class RecipeViewHolder extends RecyclerView.ViewHolder{

  private View mItemView;

  public RecipeViewHolder(View itemView) {
    super(itemView);
    this.mItemView = itemView;
  }

  public void fillValues(final RecipeModel recipeModel){
    Context context = mItemView.getContext();

    if(recipeModel.getImageUrl() != null){
      ImageView recipeImageView = (ImageView) mItemView.findViewById(R.id.recipeImageView);
      recipeImageView.setClipToOutline(true);

      // The indicator stays visible until Picasso reports success or failure.
      mItemView.findViewById(R.id.indicatorView).setVisibility(View.VISIBLE);
      Picasso.with(context)
              .load(recipeModel.getImageUrl())
              .placeholder(R.drawable.recipe_image)
              .error(R.drawable.error_recipe_image)
              .into(recipeImageView, new Callback() {
                @Override
                public void onSuccess() {
                  mItemView.findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                  // The debug log uses the fixed text as its tag and the failing URL as its
                  // message.
                  Log.d("Image failed to load", recipeModel.getImageUrl());
                  mItemView.findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
                }
              });
    }else{
      // A reused row drops the earlier recipe's picture and any load still running for it.
      Picasso.with(context).cancelRequest((ImageView) mItemView.findViewById(R.id.recipeImageView));
      ((ImageView) mItemView.findViewById(R.id.recipeImageView)).setImageResource(R.drawable.recipe_image);
      mItemView.findViewById(R.id.indicatorView).setVisibility(View.INVISIBLE);
    }

    TextView titleTextView = (TextView) mItemView.findViewById(R.id.titleTextView);
    titleTextView.setText(recipeModel.getTitle());

    for(int i = 1; i <= 5; i++){
      // Star views are found by the names "star1" to "star5" through a resource lookup, so the
      // layout must define all five ids.
      ImageView starImageView = (ImageView) mItemView.findViewById(Utils.getResourceId(context, "id", "star" + i));

      // The rating rounds to the nearest whole star: 3.5 gives 4 lit stars and 1 dim one, and 0.4
      // gives none lit.
      if(i <= Math.round(recipeModel.getRating())){
        starImageView.setImageResource(R.drawable.star_enabled);
      }else{
        starImageView.setImageResource(R.drawable.star_disabled);
      }
    }

    TextView timeTextView = (TextView) mItemView.findViewById(R.id.timeTextView);
    // A zero or negative time hides both the number and its surrounding area; otherwise the number
    // is shown as it is.
    if(recipeModel.getTotalTime() > 0){
      timeTextView.setVisibility(View.VISIBLE);
      mItemView.findViewById(R.id.timeAreaView).setVisibility(View.VISIBLE);
      timeTextView.setText(recipeModel.getTotalTime() + "");
    }else{
      timeTextView.setVisibility(View.GONE);
      mItemView.findViewById(R.id.timeAreaView).setVisibility(View.GONE);
    }
  }
}
