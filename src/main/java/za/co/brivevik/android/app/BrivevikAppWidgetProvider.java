/*
 * Forwards each home-screen widget update to UpdateWidgetService, passing along the ids being
 * updated, so this provider draws nothing itself.
 */
package za.co.brivevik.android.app;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * The old home-screen widget: each update hands the widget ids to UpdateWidgetService, which
 * fills in the account summary.
 */
public class BrivevikAppWidgetProvider extends BrivevikWidget {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
		// The service reads the ids back from this standard extra key to know which widgets to
		// fill.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(intent);
	}
}
