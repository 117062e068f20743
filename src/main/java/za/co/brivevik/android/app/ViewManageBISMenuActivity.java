/*
 * Declares an activity that adds nothing to the base Activity class.
 */
package za.co.brivevik.android.app;

import android.app.Activity;

public class ViewManageBISMenuActivity extends Activity {
}
