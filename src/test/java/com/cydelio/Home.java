/*
 * Test helper that plays the device side for the usage widget. runJob turns a pending scheduled
 * job into a WidgetService run and waits until the service marks it finished. text reads a widget
 * view only when the view and all its ancestors are visible. runJob pumps the main looper through
 * Js.idle, so work the service posts there gets done.
 */
package com.cydelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import host.exp.exponent.widget.WidgetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The device's part for the widget: the job scheduler running a pending job, and reading the home screen. */
public final class Home {
    /** Runs the pending widget job with this id, as the scheduler does, until it is finished. */
    public static void runJob(int jobId) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The job must already be scheduled; with no pending job under that id, job is null and
        // the next line throws.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(jobId);
        // JobParameters has no public constructor, so it is built by reflection with the job id
        // and the job's extras, and every other argument is null, zero or false. The argument list
        // must match that constructor on the SDK level the test runs on.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null), ClassParameter.from(int.class, jobId),
                ClassParameter.from(PersistableBundle.class, job.getExtras()), ClassParameter.from(Bundle.class, null),
                ClassParameter.from(android.content.ClipData.class, null), ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
        ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class).create();
        service.get().onStartJob(params);
        // Waits at most 1000 rounds of 10 ms, about ten seconds, and returns without error if the
        // job never finishes.
        for (int i = 0; i < 1000 && !shadowOf(service.get()).getIsJobFinished(); i++) {
            Js.idle();
            Thread.sleep(10);
        }
        Js.idle();
    }

    /** The text of a view of a widget on the home screen, or null if it is not shown. */
    public static String text(View widget, String id) {
        Context app = RuntimeEnvironment.getApplication();
        View view = widget.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        // Walks from the view up to and including the widget itself, so a hidden container hides
        // the text too.
        for (View v = view; v != widget.getParent(); v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return null;
        }
        return ((TextView) view).getText().toString();
    }
}
