package com.quaralia.app.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.valvirio.auth.CacheManager;

/**
 * Other settings: how much the caches hold and clearing them; logging out when the opener asks
 * for it ("show_logout").
 */
@Route(path = "/activity/othersetting")
public class OtherSettingActivity extends FrmBaseActivity {
    private TextView cacheText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.user_center_other_setting));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cacheText = new TextView(this);
        cacheText.setTag(getString(R.string.set_clear_cache) + "_tip");
        Button clear = new Button(this);
        clear.setText(R.string.set_clear_cache);
        clear.setOnClickListener(v -> {
            CacheManager.INSTANCE.clearCache();
            showCacheSize();
            toast(getString(R.string.set_clear_cache_success));
        });
        Button logout = new Button(this);
        logout.setText(R.string.user_quit);
        logout.setVisibility(getIntent().getBooleanExtra("show_logout", false) ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.user_quit)
                .setPositiveButton(R.string.confirm, (d, w) -> EpointAppManager.getInstance().exitApp())
                .setNegativeButton(R.string.cancel, null)
                .show());
        root.addView(cacheText);
        root.addView(clear);
        root.addView(logout);
        setLayout(root);
        showCacheSize();
    }

    private void showCacheSize() {
        cacheText.setText(getString(R.string.set_clear_cache) + ": " + CacheManager.INSTANCE.getCacheSize());
    }
}
