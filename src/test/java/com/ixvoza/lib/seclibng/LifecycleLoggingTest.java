/*
 * Checks how lifecycle callbacks feed SecLib's page names. A FragmentLifeCycle observer on a
 * support fragment sets the sub-page and current-fragment name. Pausing the activity stores an
 * "Application enters background" event whose page-name is the activity class, whether SecLib was
 * set up before or after the activity resumed.
 */
package com.ixvoza.lib.seclibng;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.storage.SqliteDb;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleLoggingTest {

    @Test
    public void activityAndFragmentLifecycleSetThePageNames() throws Exception {
        Application app = SecLibTestSupport.freshApp();
        SecLib.getInstance().setup(app, SecLib.GCP_TEST);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment offers = new Fragment();
        offers.getLifecycle().addObserver(new FragmentLifeCycle("Offers"));
        // commitNow runs the transaction at once, so the fragment's lifecycle, and with it the
        // observer, has advanced before the asserts below.
        controller.get().getSupportFragmentManager().beginTransaction().add(offers, "offers").commitNow();

        assertEquals("Offers", SecLib.getInstance().getSubPageName());
        assertEquals("Offers", EventFlushHelper.getCurrentFragmentName());

        controller.pause();
        List<SqliteDb.StoredEvent> events = SqliteDb.getInstance(app).getEvents(10);
        // The last of the up to ten stored events is taken as the one written by the pause.
        JSONObject background = new JSONObject(events.get(events.size() - 1).json);
        assertEquals("Application enters background", background.getString("event-description"));
        // The page-name is the activity's class, not the fragment's "Offers" name set above.
        assertEquals(FragmentActivity.class.getName(), background.getString("page-name"));
    }

    @Test
    public void aBackgroundEventNamesTheActivityResumedBeforeSetup() throws Exception {
        Application app = SecLibTestSupport.freshApp();
        // setup() here drives the activity through create, start and resume before SecLib exists,
        // so the page-name checked below must still be known when setup runs afterwards.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        SecLib.getInstance().setup(app, SecLib.GCP_TEST); // as JavaScript sets it up once the shell's activity runs

        controller.pause();
        List<SqliteDb.StoredEvent> events = SqliteDb.getInstance(app).getEvents(10);
        assertEquals(FragmentActivity.class.getName(), new JSONObject(events.get(events.size() - 1).json).getString("page-name"));
    }
}
