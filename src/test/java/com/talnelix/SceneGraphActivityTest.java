package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import com.talnelix.AndroidSceneGraph.SceneGraphActivity;
import com.talnelix.module.Zapcode;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneGraphActivityTest {
    @Test
    public void virtualRealityOpensZapcodeScene() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // what startZapper sends: the activity by class name, no extras
        Intent intent = new Intent().setClassName(app, "com.talnelix.AndroidSceneGraph.SceneGraphActivity");
        SceneGraphActivity activity = Robolectric.buildActivity(SceneGraphActivity.class, intent).setup().get();
        int container = activity.getResources().getIdentifier("erFragmentContainer", "id", activity.getPackageName());
        SceneGraph fragment = (SceneGraph) activity.getSupportFragmentManager().findFragmentById(container);
        assertTrue(fragment.isResumed());
        ViewGroup layout = (ViewGroup) fragment.getView();
        assertSame(activity.findViewById(container), layout.getParent());
        assertTrue(layout.getChildAt(1) instanceof MySurface);
        assertEquals(1, shadowOf(sensors).getListeners().size()); // the resumed surface's accelerometer
        Field module = SceneGraph.class.getDeclaredField("mModule");
        module.setAccessible(true);
        assertTrue(module.get(fragment) instanceof Zapcode);
    }
}
