/*
 * Opens the system picker for any openable file and forwards whatever comes back, result code and
 * data, as its own answer before closing.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Picks one file through the system's document picker and answers with its uri (the intent's
 * data), or cancels.
 */
public class FileChooseActivity extends Activity {
    private static final int PICK = 1;

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FileChooseActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker is already open and its result still arrives here, so launching
        // it again would stack a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code, and RESULT_CANCELED, are forwarded the same way.
        setResult(resultCode, data);
        finish();
    }
}
