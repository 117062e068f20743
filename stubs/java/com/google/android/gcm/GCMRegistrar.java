package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for com.google.android.gcm.GCMRegistrar of Google's gcm.jar (legacy GCM client; no
 * registry serves it). A small working model: the registration id lives in the app's
 * "com.google.android.gcm" preferences as in the real library; register/unregister play the GCM
 * service's part and answer with the REGISTRATION broadcast the app's GCMBroadcastReceiver gets.
 */
public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The real one also needs the Google services framework; here the service is always there. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * As the real one: the app must define its C2D_MESSAGE permission and have a receiver, guarded
	 * by com.google.android.c2dm.permission.SEND, for the RECEIVE and REGISTRATION actions.
	 */
	public static void checkManifest(Context context) {
		PackageManager vPm = context.getPackageManager();
		String vPackage = context.getPackageName();
		String vPermission = vPackage + ".permission.C2D_MESSAGE";
		try {
			vPm.getPermissionInfo(vPermission, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + vPermission);
		}
		PackageInfo vInfo;
		try {
			vInfo = vPm.getPackageInfo(vPackage, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + vPackage);
		}
		Set<String> vAllowed = new HashSet<String>();
		if (vInfo.receivers != null) {
			for (ActivityInfo vReceiver : vInfo.receivers) {
				if (GCMConstants.PERMISSION_GCM_INTENTS.equals(vReceiver.permission)) {
					vAllowed.add(vReceiver.name);
				}
			}
		}
		if (vAllowed.isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + GCMConstants.PERMISSION_GCM_INTENTS);
		}
		checkReceiver(context, vAllowed, GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		checkReceiver(context, vAllowed, GCMConstants.INTENT_FROM_GCM_MESSAGE);
	}

	private static void checkReceiver(Context context, Set<String> allowed, String action) {
		Intent vIntent = new Intent(action).setPackage(context.getPackageName());
		List<ResolveInfo> vReceivers = context.getPackageManager().queryBroadcastReceivers(vIntent, PackageManager.GET_INTENT_FILTERS);
		for (ResolveInfo vResolve : vReceivers) {
			if (allowed.contains(vResolve.activityInfo.name)) {
				return;
			}
		}
		throw new IllegalStateException("No receivers for action " + action);
	}

	/** Registers the app with the senders: the service answers with a new registration id. */
	public static void register(Context context, String... senderIds) {
		Intent vIntent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		// senderIds are ignored and every call yields a fresh random id, unlike GCM, which
		// registers with the senders given.
		vIntent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, "APA91b" + UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(vIntent.setPackage(context.getPackageName()));
	}

	/** Unregisters the app: the service answers that it is unregistered. */
	public static void unregister(Context context) {
		Intent vIntent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		vIntent.putExtra(GCMConstants.EXTRA_UNREGISTERED, context.getPackageName());
		context.sendBroadcast(vIntent.setPackage(context.getPackageName()));
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		// The stored id is returned whatever the app version; gcm.jar also stores the app version
		// and gives "" once the app has been updated.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static String setRegistrationId(Context context, String regId) {
		String vOld = getRegistrationId(context);
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		return vOld;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
