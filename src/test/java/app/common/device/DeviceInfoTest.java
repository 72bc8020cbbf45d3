/*
 * Drives DeviceInfo's SIM carrier lookup through Robolectric's telephony shadow, changing the
 * reported operator between calls on the one shared DeviceInfo object.
 */
package app.common.device;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import app.common.ConfigStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** DeviceInfo keeps one device snapshot and names the SIM's carrier. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }


    @Test
    public void unknownSimIsAskedAgainAndAKnownCarrierIsKept() {
        // The shadow lets the test choose the operator code that this TelephonyManager reports.
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimOperator("");
        // An empty operator gives -1; the next call, with a code set, answers 1, so the -1 was not
        // held.
        assertEquals(-1, DeviceInfo.INSTANCE.getSimType(app));
        telephony.setSimOperator("46001");
        assertEquals(1, DeviceInfo.INSTANCE.getSimType(app));
        telephony.setSimOperator("46000");
        // Still 1 after the operator code changes, so the test expects the first known answer to
        // be kept for later calls.
        assertEquals(1, DeviceInfo.INSTANCE.getSimType(app));
    }
}
