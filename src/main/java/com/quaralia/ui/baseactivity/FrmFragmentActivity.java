/*
 * Opens a page that hosts a single fragment in a container built in code. go puts the fragment's
 * class name into the intent. onCreate builds a FrameLayout, gives it an id and adds the fragment
 * from createFragment only on a fresh start. The container id is saved in onSaveInstanceState and
 * read back on recreation, so the fragments the fragment manager restores find the same container
 * again.
 */
package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A page that shows one fragment, named by its class: {@link #go(Context, Class)}.
 */
public class FrmFragmentActivity extends FrmBaseActivity {

    private static final String EXTRA_FRAGMENT = "fragment_class";
    private static final String STATE_CONTAINER_ID = "container_id";

    private int containerId;

    public static void go(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, FrmFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        // A context that is not an activity, such as the application context, has no task to start
        // into, so the new-task flag is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fresh id is generated only on first creation; on recreation the saved id must be
        // reused, because restored fragments are re-attached by container id.
        containerId = savedInstanceState == null ? View.generateViewId()
                : savedInstanceState.getInt(STATE_CONTAINER_ID, View.generateViewId());
        container.setId(containerId);
        setLayout(container);
        Fragment fragment = savedInstanceState == null ? createFragment() : null;
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    /** The page's bar is the one bar: the shown fragment's own bar goes. */
    @Override
    protected void onStart() {
        super.onStart();
        hideFragmentBars();
    }

    /** The fragment that the page shows: here the one named in the intent, with the intent's extras. */
    protected Fragment createFragment() {
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (className == null) {
            return null;
        }
        try {
            // The named class needs a no-argument constructor; a missing class or constructor is
            // rethrown as an IllegalArgumentException, and the intent's extras, class name
            // included, become the fragment's arguments.
            Fragment fragment = (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot show " + className, e);
        }
    }
}
