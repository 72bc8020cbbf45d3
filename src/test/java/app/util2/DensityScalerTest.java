/*
 * Checks that DensityScaler.INSTANCE rewrites the application's display metrics to fit a 375 dp
 * design width, and only when scaling is on and a context is passed. The qualifiers give a 360 dp
 * wide xxhdpi screen, 360 × 3 = 1080 px. tearDown turns scaling off because INSTANCE is shared by
 * every test.
 */
package app.util2;

import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** DensityScaler fits a portrait screen to the 375 dp design width. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DensityScalerTest {

    @After
    public void tearDown() {
        DensityScaler.INSTANCE.setScaleEnabled(false);
    }

    @Test
    public void portraitScreenIsScaledToTheDesignWidth() {
        DensityScaler.INSTANCE.setScaleEnabled(true);
        DensityScaler.INSTANCE.applyScale(RuntimeEnvironment.getApplication());
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // 1080 px / 375 dp ≈ 2.88 px per dp.
        assertEquals(1080 / 375.0, metrics.density, 0.001);
        // 2.88 × 160 = 460.8, and the expected value keeps only the whole part.
        assertEquals(460, metrics.densityDpi);
    }

    @Test
    public void nothingChangesWhenOffOrWithoutContext() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        float before = metrics.density;
        DensityScaler.INSTANCE.setScaleEnabled(false);
        DensityScaler.INSTANCE.applyScale(RuntimeEnvironment.getApplication());
        DensityScaler.INSTANCE.setScaleEnabled(true);
        DensityScaler.INSTANCE.applyScale(null);
        // Exact equality: neither the disabled call nor the null-context call may change the
        // density.
        assertEquals(before, metrics.density, 0.0);
    }
}
