/*
 * Forwards lifecycle events of a LifecycleOwner to the matching Fragment method on a
 * FragmentLifeCycle receiver, covering create, start, resume, pause, stop and destroy. The
 * receiver is fixed at construction, and callMethods picks at most one of its methods per event.
 */
package com.ixvoza.lib.seclibng;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class FragmentLifeCycle_LifecycleAdapter implements GeneratedAdapter {

	/**
	 * Receiver whose methods are invoked; it is set once by the package-private constructor.
	 */
	final FragmentLifeCycle mReceiver;

	FragmentLifeCycle_LifecycleAdapter(FragmentLifeCycle receiver) {
		this.mReceiver = receiver;
	}

	/**
	 * Calls the FragmentLifeCycle method that matches the event. Calls with onAny set do nothing.
	 * With a logger, a method runs only if logger.approveCall(name, 1) returns true.
	 */
	@Override public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
									  boolean onAny, MethodCallsLogger logger) {
		boolean hasLogger = logger != null;
		if (onAny) {
			return;
		}
		// Each branch returns after its match, so at most one receiver method runs per call; an
		// ON_ANY event, or any event not listed, falls through without calling anything.
		if (event == Lifecycle.Event.ON_CREATE) {
			if (!hasLogger || logger.approveCall("FragmentOnCreate", 1)) {
				mReceiver.FragmentOnCreate();
			}
			return;
		}
		if (event == Lifecycle.Event.ON_START) {
			if (!hasLogger || logger.approveCall("FragmentOnStart", 1)) {
				mReceiver.FragmentOnStart();
			}
			return;
		}
		if (event == Lifecycle.Event.ON_RESUME) {
			if (!hasLogger || logger.approveCall("FragmentOnResume", 1)) {
				mReceiver.FragmentOnResume();
			}
			return;
		}
		if (event == Lifecycle.Event.ON_STOP) {
			if (!hasLogger || logger.approveCall("FragmentOnStop", 1)) {
				mReceiver.FragmentOnStop();
			}
			return;
		}
		if (event == Lifecycle.Event.ON_PAUSE) {
			if (!hasLogger || logger.approveCall("FragmentOnPause", 1)) {
				mReceiver.FragmentOnPause();
			}
			return;
		}
		if (event == Lifecycle.Event.ON_DESTROY) {
			if (!hasLogger || logger.approveCall("FragmentOnDestroy", 1)) {
				mReceiver.FragmentOnDestroy();
			}
			return;
		}
	}
}
