package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quaralia.app.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Sending what was shared into the app to a contact or a group: the page of "/fragment/sendtomain".
 */
@Route(path = "/activity/sendto")
public class SendToActivity extends FrmBaseActivity {

    public static void go(Context context) {
        Intent intent = new Intent(context, SendToActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context) {
        go(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fl_container);
        setLayout(content);
        Object page = PageRouter.getsInstance().build("/fragment/sendtomain").navigation();
        if (page instanceof Fragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, (Fragment) page).commit();
        }
    }
}
