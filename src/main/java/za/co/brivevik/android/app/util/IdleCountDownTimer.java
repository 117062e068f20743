/*
 * A CountDownTimer whose tick interval equals its full duration. Its tick, finish, context and
 * activity hooks are empty, so beyond the countdown it only holds a hidden-app flag that is set
 * and read through its accessors.
 */
package za.co.brivevik.android.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

public class IdleCountDownTimer extends CountDownTimer {

	private boolean mHiddenApp;

	public IdleCountDownTimer(final long pInactivityMilliseconds) {
		super(pInactivityMilliseconds, pInactivityMilliseconds);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
	}

	public void setContext(final Context pContext) {        
    }

	public void setActivity(final Activity pActivity) {        
    }
	
	public boolean isHiddenApp() {
		return mHiddenApp;
	}
	
	public void setHiddenApp(final boolean pHiddenApp) {
		mHiddenApp = pHiddenApp;
	}
}
