package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * The files page: the app's downloaded files, or the folder "path" under the title "title".
 */
public class FileManageActivity extends FrmBaseActivity {

    public static void go(Context context) {
        go(context, null, null);
    }

    public static void go(Context context, String path, String title) {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
