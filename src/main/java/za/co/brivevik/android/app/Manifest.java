/*
 * Declares the app's custom permission names as string constants in a nested permission class.
 */
package za.co.brivevik.android.app;

public final class Manifest {
	
    public static final class permission {
        public static final String C2D_MESSAGE="za.co.brivevik.android.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="za.co.brivevik.android.app.permission.MAPS_RECEIVE";
    }
}
