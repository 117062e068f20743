/*
 * Only ON_RESUME changes shared state. It writes the fragment name into EventFlushHelper both as
 * the current fragment and as the sub-page, which the Event constructor copies into every new
 * event. The other callbacks only log. Nothing clears the name on pause, so it stays until another
 * observed fragment resumes or setSubPageName is called again.
 */
package com.ixvoza.lib.seclibng;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.Logger;

/**
 * Observer of a fragment's lifecycle (getLifecycle().addObserver(new FragmentLifeCycle(name))): while
 * the fragment is resumed, its name is the current fragment and the sub-page of new events.
 * FragmentLifeCycle_LifecycleAdapter dispatches the events to it.
 */
public class FragmentLifeCycle implements LifecycleObserver {

    private static final String TAG = "FragmentLifeCycle";
    /**
     * Fixed per observer, so each instance stands for one fragment.
     */
    private final String fragmentName;

    public FragmentLifeCycle(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void FragmentOnCreate() {
        Logger.i(TAG, fragmentName + " created");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void FragmentOnStart() {
        Logger.i(TAG, fragmentName + " started");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void FragmentOnResume() {
        // The last fragment to resume decides the sub-page. With two observed fragments, the later
        // resume wins.
        EventFlushHelper.setCurrentFragmentName(fragmentName);
        SecLibInternal.getInstance().setSubPageName(fragmentName);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void FragmentOnPause() {
        Logger.i(TAG, fragmentName + " paused");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void FragmentOnStop() {
        Logger.i(TAG, fragmentName + " stopped");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void FragmentOnDestroy() {
        Logger.i(TAG, fragmentName + " destroyed");
    }
}
