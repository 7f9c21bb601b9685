/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package mobi.torrinex.cookapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mobi.torrinex.cookapp.permission.C2D_MESSAGE";
    }
}
