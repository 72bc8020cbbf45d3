/*
 * Checks SensorController's shake reporting on a Robolectric shadow accelerometer. The test calls
 * init, startListening and dispatch with a counter callback, then feeds events through
 * ShadowSensorManager. A small acceleration is not reported, a strong one is, and a second strong
 * one sent right after is dropped. stopListening must remove the listener.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device bridges: SensorController reports a shake, once a second at most. */
@RunWith(RobolectricTestRunner.class)
public class SensorControllerTest {

    @Test
    public void aStrongShakeIsReportedSmallMovesAndRepeatsWithinASecondAreNot() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        // The shadow manager has no sensors until one is added, and the accelerometer is added
        // before the controller is set up.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);

        AtomicInteger shakes = new AtomicInteger();
        SensorController.INSTANCE.init();
        SensorController.INSTANCE.startListening();
        SensorController.INSTANCE.dispatch(shakes::incrementAndGet);
        // startListening registers exactly one listener.
        assertEquals(1, shadow.getListeners().size());

        // Moves the main looper's clock two seconds on before any event is sent. The two strong
        // events below follow with no time between them, so they fall within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With x at 3, y at 9.8 and z at 1, the reading is close to gravity alone and must not
        // count as a shake.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3f, 9.8f, 1f}).build());
        assertEquals(0, shakes.get());
        // x at 25 counts as a shake. The identical event that follows at once is dropped, so the
        // count ends at 1.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 9.8f, 1f}).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 9.8f, 1f}).build());
        assertEquals(1, shakes.get());

        SensorController.INSTANCE.stopListening();
        assertTrue(shadow.getListeners().isEmpty());
    }
}
