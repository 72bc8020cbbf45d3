package com.quaralia.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.view.activity.ChooseOrderActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashSet;
import java.util.List;

import server.BackendServer;
import shared.framework.app.widget.choose.model.ChooseBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app 8: the chosen people, opened through ChooseOrderActivity.go, are listed; clearing them (after
 * the confirmation) hands back an empty choice, while a person who cannot be unpicked stays; a file
 * preview opened through PreviewFileActivity.go shows its url and, from a page, offers its download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseOrderTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    private static UserBean user(String guid, boolean canSelect) {
        UserBean user = new UserBean();
        user.userguid = guid;
        user.displayname = guid;
        user.canSelect = canSelect;
        return user;
    }

    @Test
    public void clearingTheChoiceKeepsOnlyFixedPeople() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LinkedHashSet<UserBean> users = new LinkedHashSet<>();
        users.add(user("user-001", true));
        users.add(user("user-002", false));
        ChooseOrderActivity.go(caller, new ChooseBuilder(), users, new LinkedHashSet<OUBean>(),
                new LinkedHashSet<ChatGroupBean>(), 7);
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(ChooseOrderActivity.class.getName(), open.getComponent().getClassName());

        ChooseOrderActivity page = Robolectric.buildActivity(ChooseOrderActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, page.binding.personLayout.getVisibility());
        assertEquals(View.GONE, page.binding.ouLayout.getVisibility());

        page.onNbRight(null, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        @SuppressWarnings("unchecked")
        List<UserBean> chosen = (List<UserBean>) shadowOf(page).getResultIntent().getSerializableExtra("choosedUser");
        assertEquals(1, chosen.size());
        assertEquals("user-002", chosen.get(0).userguid);
        assertTrue(page.isFinishing());
    }

    @Test
    public void previewOpensTheFileAndFromAPageOffersItsDownload() throws Exception {
        String url = "http://127.0.0.1/preview/a.pdf";
        PreviewFileActivity.go(RuntimeEnvironment.getApplication(), url, "a.pdf", url, "-1", true);
        Intent open = AppHost.next(2000);
        PreviewFileActivity page = Robolectric.buildActivity(PreviewFileActivity.class, open).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        page.findViewById(R.id.toolbar_right_a).performClick();
        Intent download = AppHost.next(2000);
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
    }
}
