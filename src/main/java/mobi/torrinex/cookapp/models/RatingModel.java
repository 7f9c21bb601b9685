package mobi.torrinex.cookapp.models;

import java.io.Serializable;

/**
 * Average rating and number of ratings. RecipeModel reads both fields directly.
 */
public class RatingModel implements Serializable {
    float rating;
    int count;
}
