/*
 * Posts a notification whose custom layout shows the given message and opens MainActivity, with
 * its parent stack, when tapped. A counter kept in the default shared preferences supplies both
 * the notification ID and the pending intent's request code, and it is incremented after posting.
 * Each call therefore shows a separate notification with its own tap action instead of replacing
 * the previous one.
 */
package za.co.brivevik.android.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import za.co.brivevik.android.app.MainActivity;
import za.co.brivevik.android.app.R;

public class BrivevikUtils {
	
	public void generateNotification(Context context, String message) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_popup);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContent(remoteViews);
		remoteViews.setTextViewText(R.id.notification_messages, message);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the top and hands it the
		// intent rather than starting another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    stackBuilder.addParentStack(MainActivity.class);
	 
	    // Adds the Intent that starts the Activity to the top of the stack
	    stackBuilder.addNextIntent(notificationIntent);
	    
	    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    // The count is zero on the first call; after three notifications the stored value is 3, so
	    // this call uses ID 3.
	    int vNotificationCount = mPreferences.getInt("notificationCount", 0);
	    
	    PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            vNotificationCount,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
	    
	    // With custom content the tap action is bound to the layout's container view.
	    remoteViews.setOnClickPendingIntent(R.id.brivevik_notification_container, resultPendingIntent);
	    
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
	    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    mBuilder.setAutoCancel(true);
	    mNotificationManager.notify(vNotificationCount, mBuilder.build());
	    
	    SharedPreferences.Editor editor = mPreferences.edit();
	    // The count is written only after posting; past Integer.MAX_VALUE the int wraps to
	    // Integer.MIN_VALUE, giving negative IDs.
	    editor.putInt("notificationCount", vNotificationCount+1);
		editor.commit();
		
	}

}
