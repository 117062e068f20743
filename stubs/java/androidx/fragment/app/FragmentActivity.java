// Stand-in for androidx.fragment (FragmentActivity), not served as a jar; only what the app uses.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Unlike androidx, this adds nothing to Activity, so there is no support fragment manager.
 */
public class FragmentActivity extends Activity {
}
