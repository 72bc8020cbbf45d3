/*
 * Reads the last known fix once in onCreate, shows its coordinates in a text line and enables the
 * confirm button only when a fix exists; clicking returns it to the caller.
 */
package com.quaralia.baidumap.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 地图选点页：显示当前位置，确认后以 latitude、longitude、locationtime 返回（RESULT_OK）。
 * 地图 SDK 不在本工程中，位置取自系统最后一次定位。
 */
public class BaiduMapView extends Activity {
    private Location location;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or absent PAGE_TITLE falls back to the default title; RIGHT_TEXT below works
        // the same way for the button.
        String title = getIntent().getStringExtra("PAGE_TITLE");
        setTitle(TextUtils.isEmpty(title) ? "位置" : title);

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first; the network provider is asked only when GPS has no cached fix.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(location == null ? "无法获取当前位置"
                : location.getLatitude() + ", " + location.getLongitude());
        root.addView(text);
        Button confirm = new Button(this);
        String rightText = getIntent().getStringExtra("RIGHT_TEXT");
        confirm.setText(TextUtils.isEmpty(rightText) ? "确定" : rightText);
        // Disabled when there is no fix, which keeps the click handler from reading a null
        // location.
        confirm.setEnabled(location != null);
        confirm.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("latitude", location.getLatitude());
            data.putExtra("longitude", location.getLongitude());
            // LOCATION_TIME is passed through as received, so the result holds null when the
            // caller sent none.
            data.putExtra("locationtime", getIntent().getStringExtra("LOCATION_TIME"));
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(confirm);
        setContentView(root);
    }
}
