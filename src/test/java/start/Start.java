/*
 * Robolectric needs its own runner to build the application. So main hands the single method
 * Host.run to JUnitCore, prints each failure's trace on standard error, and exits with 0 only when
 * that method passed.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start. Robolectric is the app's host here: it boots the application that the
 * manifest names, starts the launcher activity the way Android does, runs the main looper, prints
 * the texts that the screen shows and writes a PNG of it (target/start.png). The backend
 * (stubs/server) is started first, on localhost.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        server.BackendServer.start();
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            // a device has its ANDROID_ID, which the requests' device id is read from; Robolectric's has none
            android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, "start-device");
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // Gives null when the manifest has no launcher activity, and the next line then
            // throws.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(pkg);
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the window is attached
            // before it is read.
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // Advances the paused main looper's clock by two seconds, running every task that
            // falls due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + type.getName());
            printTexts(root);
            // Only the most recent dialog is printed, and only while it is still showing.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Clamped to 1 because createBitmap rejects a zero width or height, which a root never
            // laid out would have.
            int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory; if target does not exist,
            // FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to target/start.png");
        }

        /**
         * Depth-first in child index order, so texts print in view-tree order, not screen order; a
         * view not VISIBLE skips its whole subtree, and empty texts are left out.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) System.out.println(text);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }
    }
}
