package com.ixvoza.lib.seclibng;

import android.arch.lifecycle.c_2;
import android.arch.lifecycle.d_2;
import android.arch.lifecycle.g;
import android.arch.lifecycle.l;

public class FragmentLifeCycle_LifecycleAdapter implements c_2 {

	final FragmentLifeCycle mReceiver;

	FragmentLifeCycle_LifecycleAdapter(FragmentLifeCycle receiver) {
		this.mReceiver = receiver;
	}

	/**
	 * Calls the FragmentLifeCycle method that matches the event. Calls with onAny set do nothing.
	 * With a logger, a method runs only if logger.a(name, 1) returns true.
	 */
	@Override public void callMethods(g owner, d_2.a_2 event,
									  boolean onAny, l logger) {
		boolean hasLogger = logger != null;
		if (onAny) {
			return;
		}
		if (event == d_2.a_2.ON_CREATE) {
			if (!hasLogger || logger.a("FragmentOnCreate", 1)) {
				mReceiver.FragmentOnCreate();
			}
			return;
		}
		if (event == d_2.a_2.ON_START) {
			if (!hasLogger || logger.a("FragmentOnStart", 1)) {
				mReceiver.FragmentOnStart();
			}
			return;
		}
		if (event == d_2.a_2.ON_RESUME) {
			if (!hasLogger || logger.a("FragmentOnResume", 1)) {
				mReceiver.FragmentOnResume();
			}
			return;
		}
		if (event == d_2.a_2.ON_STOP) {
			if (!hasLogger || logger.a("FragmentOnStop", 1)) {
				mReceiver.FragmentOnStop();
			}
			return;
		}
		if (event == d_2.a_2.ON_PAUSE) {
			if (!hasLogger || logger.a("FragmentOnPause", 1)) {
				mReceiver.FragmentOnPause();
			}
			return;
		}
		// Events other than these six make no call.
		if (event == d_2.a_2.ON_DESTROY) {
			if (!hasLogger || logger.a("FragmentOnDestroy", 1)) {
				mReceiver.FragmentOnDestroy();
			}
			return;
		}
	}
}
