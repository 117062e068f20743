package za.co.brivevik.android.app;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
