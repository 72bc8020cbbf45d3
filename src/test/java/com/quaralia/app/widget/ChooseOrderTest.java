package com.quaralia.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseOrderDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashSet;
import java.util.List;

import shared.framework.app.widget.choose.model.ChooseBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app 8: the chosen people, opened through ChooseOrderActivity.go, are listed; clearing them (after
 * the confirmation) hands back an empty choice, while a person who cannot be unpicked stays; a file
 * preview opened through PreviewFileActivity.go shows its url and, from a page, offers its download.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseOrderTest {

    private static UserBean user(String guid, boolean canSelect) {
        UserBean user = new UserBean();
        user.userguid = guid;
        user.displayname = guid;
        user.canSelect = canSelect;
        return user;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("both chosen people have their rows", 2, page.binding.personRecyclerView.getChildCount());
        assertTrue(page.binding.personRecyclerView.getHeight() > 0);
        draw(page.getWindow().getDecorView(), "choose-order");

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

    static android.widget.TextView find(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(text)) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** draws the view to target/name.png, to look at once */
    public static void draw(View root, String name) throws java.io.IOException {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chosenPeopleAndDepartmentAreListedByName() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        com.quaralia.plugin.router.PluginRouter.getInstance().callByPath(caller, "valvirio.provider.openNewPage", AppHost.map("method",
                "goSelectPerson", "selectedusers", "user-001,user-002", "selectedous", "ou-002", "requestcode", "7"), new AppHost.Reply());
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(ChoosePersonActivity.class.getName(), open.getComponent().getClassName());
        ChoosePersonActivity page = Robolectric.buildActivity(ChoosePersonActivity.class, open).setup().get();
        AppHost.until(() -> page.choosedOuBean.iterator().next().ouname != null && page.choosedUser.stream().allMatch(u -> u.displayname != null));

        find(page.getWindow().getDecorView(), page.getString(R.string.wpl_choose_preson_bottom_selected)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View chosen = ((ChooseOrderDialogFragment) page.getSupportFragmentManager().findFragmentByTag("chosen"))
                .getDialog().getWindow().getDecorView();
        AppHost.until(() -> find(chosen, "李爱丽") != null);
        assertNotNull(find(chosen, "演示用户"));
        assertNotNull(find(chosen, "李爱丽"));
        assertNotNull(find(chosen, "示例科技有限公司研发部 (2)"));
        draw(chosen, "choose-order-dialog");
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
