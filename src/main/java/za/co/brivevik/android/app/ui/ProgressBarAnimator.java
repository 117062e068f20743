/*
 * Replays a progress bar's current progress as an animation: it saves the value, drops the bar to
 * zero, then after half a second bounces back up to the saved value over one second. Below
 * Honeycomb the bar is left untouched.
 */
package za.co.brivevik.android.app.ui;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;

public class ProgressBarAnimator {
    public static void animateProgressBar(ProgressBar pProgressBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator currentProgressBarAnimator = ObjectAnimator.ofInt(pProgressBar, "Progress", pProgressBar.getProgress());
            pProgressBar.setProgress(0);
            currentProgressBarAnimator.setInterpolator(new BounceInterpolator());
            currentProgressBarAnimator.setStartDelay(500);
            currentProgressBarAnimator.setDuration(1000);
            currentProgressBarAnimator.start();
        }
    }
}
