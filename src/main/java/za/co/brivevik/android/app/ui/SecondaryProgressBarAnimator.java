/*
 * Replays a progress bar's secondary progress as an animation: it saves the value, drops it to
 * zero, then after half a second bounces back up to the saved value over one second. Below
 * Honeycomb nothing changes.
 */
package za.co.brivevik.android.app.ui;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;

public class SecondaryProgressBarAnimator {
    public static void animateProgressBar(ProgressBar pProgressBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator currentProgressBarAnimator = ObjectAnimator.ofInt(pProgressBar, "SecondaryProgress", pProgressBar.getSecondaryProgress());
            pProgressBar.setSecondaryProgress(0);
            currentProgressBarAnimator.setInterpolator(new BounceInterpolator());
            currentProgressBarAnimator.setStartDelay(500);
            currentProgressBarAnimator.setDuration(1000);
            currentProgressBarAnimator.start();
        }
    }
}
