/*
 * Shadows Activity so that showDialog calls the activity's own onPrepareDialog, passing the id,
 * the dialog and the arguments, whenever a dialog for that id already exists. It then leaves the
 * rest of the work to ShadowActivity. Together with the creation path, this gives one prepare call
 * per show.
 */
package za.co.brivevik.android.app.tools;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Activity.showDialog as on a device: onPrepareDialog runs each time a managed dialog is shown, not
 * only when it is created (Robolectric's ShadowActivity); the older screens start their work there.
 * Installed by @Config(shadows).
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
  /**
   * The activity under test that this shadow stands for; Robolectric injects it, and it receives
   * the onPrepareDialog call.
   */
  @RealObject Activity real;

  @Implementation
  @Override
  protected boolean showDialog(int id, Bundle args) {
    Dialog d = getDialogById(id);
    // On the first show the dialog is null, so super creates and prepares it. On later shows this
    // reflective call does the prepare step that super skips. The call is needed because
    // onPrepareDialog is protected on Activity, and invoking it by reflection still runs the
    // subclass's override.
    if (d != null)
      ReflectionHelpers.callInstanceMethod(Activity.class, real, "onPrepareDialog", ClassParameter.from(int.class, id),
          ClassParameter.from(Dialog.class, d), ClassParameter.from(Bundle.class, args));
    return super.showDialog(id, args);
  }
}
