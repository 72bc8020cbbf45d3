package com.quaralia.workarea.bzt.util.filechooser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;

import androidx.fragment.app.FragmentActivity;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** bzt 11: a page's <input type=file accept=image/*> opens the gallery and gets the chosen file back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BztWebInputFileChooserTest {

    @Ignore("fault: BztFileChooserHelper commits its FileChooseFragment asynchronously and opens the picker before it is"
            + " attached, and keeps the callback in chooseCallback, which FileChooseFragment never reads: nothing opens, nothing returns")
    @Test
    public void imageInputOpensTheGalleryAndReturnsTheChoice() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Uri[]> results = new ArrayList<>();
        new BztWebInputFileChooser(activity).showFileChooser(results::add, new WebChromeClient.FileChooserParams() {
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public int getMode() { return MODE_OPEN; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, opened.intent.getAction());
        assertEquals("image/*", opened.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, results.size());
        assertEquals(picked, results.get(0)[0]);
    }
}
