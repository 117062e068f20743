package com.facebook;

import android.content.Context;

/**
 * Stand-in for com.facebook.AppEventsLogger of the Facebook Android SDK 3.x (no registry serves
 * that version). The app-activation event it would send to Facebook goes nowhere.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}
}
