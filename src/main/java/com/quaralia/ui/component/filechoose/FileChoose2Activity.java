/*
 * Lists the regular files in the download directory by name, lets the user check one or several,
 * and on OK returns their absolute paths. paths and names share indexes, so a checked list
 * position is also an index into paths. When the system button is shown, FileChooseActivity's
 * RESULT_OK answer is passed back unchanged; a canceled system pick leaves this page open.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobile.frame.base.common.util.DownloadPathUtil;

/**
 * Picks among the files the app has downloaded. The result's "path" extra holds the chosen path,
 * or with multi = 1 a JSON array of the chosen paths; with systemFiles a button leads on to the
 * system picker (FileChooseActivity), whose answer is passed back as it is.
 */
public class FileChoose2Activity extends Activity {
    private static final int SYSTEM_PICK = 1;

    /**
     * A multi of 1 turns on multiple choice and a JSON array result; any other value gives single
     * choice and one plain path.
     */
    public static void go(Activity activity, int multi, boolean systemFiles, int requestCode) {
        activity.startActivityForResult(intent(activity, multi, systemFiles), requestCode);
    }

    /** From a page's fragment host (AndroidX or platform), one file, downloaded files only. */
    public static void go(Object host, int requestCode) {
        if (host instanceof Fragment) {
            startForResult((Fragment) host, 0, false, requestCode);
        } else if (host instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) host;
            fragment.startActivityForResult(intent(fragment.getActivity(), 0, false), requestCode);
        }
    }

    public static void startForResult(Fragment fragment, int multi, boolean systemFiles, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext(), multi, systemFiles), requestCode);
    }

    private static Intent intent(Context context, int multi, boolean systemFiles) {
        return new Intent(context, FileChoose2Activity.class)
                .putExtra("multi", multi)
                .putExtra("systemFiles", systemFiles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean multi = getIntent().getIntExtra("multi", 0) == 1;
        List<String> paths = new ArrayList<>();
        // listFiles gives null when the directory is missing or unreadable, leaving the list
        // empty; subdirectories are skipped by isFile.
        File[] files = new File(DownloadPathUtil.getDownloadDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) paths.add(file.getAbsolutePath());
            }
        }
        List<String> names = new ArrayList<>();
        for (String path : paths) names.add(new File(path).getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        // Width -1 is MATCH_PARENT; height 0 with weight 1 gives the list the space the buttons
        // leave.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        if (getIntent().getBooleanExtra("systemFiles", false)) {
            Button system = new Button(this);
            system.setText(com.quaralia.ui.R.string.file_choose_system);
            system.setOnClickListener(v -> startActivityForResult(
                    new Intent(this, FileChooseActivity.class), SYSTEM_PICK));
            root.addView(system);
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            // getCheckedItemPositions serves both choice modes; in single mode at most one
            // position is true.
            SparseBooleanArray checked = list.getCheckedItemPositions();
            List<String> chosen = new ArrayList<>();
            // Example: with three files and positions 0 and 2 checked, chosen holds the first and
            // third paths in list order.
            for (int i = 0; i < paths.size(); i++) {
                if (checked != null && checked.get(i)) chosen.add(paths.get(i));
            }
            // Pressing OK with nothing checked answers as a cancel, not with an empty list.
            if (chosen.isEmpty()) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("path",
                        multi ? new Gson().toJson(chosen) : chosen.get(0)));
            }
            finish();
        });
        root.addView(done);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a canceled system pick keep this page open, so the user can
        // still choose from the downloaded files.
        if (requestCode == SYSTEM_PICK && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
