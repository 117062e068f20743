package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Stand-in for com.google.android.gcm.GCMBaseIntentService of Google's gcm.jar (no registry serves
 * it). As the real one, it takes the intents GCMBroadcastReceiver hands over (under a wake lock)
 * and calls the app's callbacks: REGISTRATION stores or clears the registration id and calls
 * onRegistered / onUnregistered / onError, RECEIVE calls onMessage or onDeletedMessages.
 */
public abstract class GCMBaseIntentService extends IntentService {

	private static final Object LOCK = GCMBaseIntentService.class;
	private static PowerManager.WakeLock sWakeLock;

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : "DynamicSenderIds"));
		mSenderIds = senderIds;
	}

	protected String[] getSenderIds(Context context) {
		if (mSenderIds == null) {
			throw new IllegalStateException("sender id not set on constructor");
		}
		return mSenderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	/** Returns true to let the service retry; the default of the real library. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			Context vContext = getApplicationContext();
			String vAction = intent.getAction();
			if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(vAction)) {
				handleRegistration(vContext, intent);
			} else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(vAction)) {
				if (GCMConstants.VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(GCMConstants.EXTRA_SPECIAL_MESSAGE))) {
					String vTotal = intent.getStringExtra(GCMConstants.EXTRA_TOTAL_DELETED);
					// A missing total gives 0 and a malformed one throws here; gcm.jar calls back
					// only for a parsable total and skips other special message types, which reach
					// onMessage here.
					onDeletedMessages(vContext, vTotal == null ? 0 : Integer.parseInt(vTotal));
				} else {
					onMessage(vContext, intent);
				}
			}
		} finally {
			synchronized (LOCK) {
				if (sWakeLock != null && sWakeLock.isHeld()) {
					sWakeLock.release();
				}
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String vRegistrationId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
		String vError = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
		if (intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED) != null) {
			String vOld = GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, vOld);
		} else if (vError != null) {
			if (GCMConstants.ERROR_SERVICE_NOT_AVAILABLE.equals(vError)) {
				// The returned choice is ignored and nothing is retried here, unlike gcm.jar,
				// which schedules a retry with backoff when onRecoverableError returns true.
				onRecoverableError(context, vError);
			} else {
				onError(context, vError);
			}
		} else if (vRegistrationId != null) {
			GCMRegistrar.setRegistrationId(context, vRegistrationId);
			onRegistered(context, vRegistrationId);
		}
	}

	/** Holds a wake lock and starts the app's service with the intent. */
	static void runIntentInService(Context context, Intent intent, String className) {
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager vPm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = vPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
			}
		}
		sWakeLock.acquire();
		intent.setClassName(context, className);
		context.startService(intent);
	}
}
