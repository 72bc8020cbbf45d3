/*
 * Process-wide broadcast receiver that listens for phone-state changes and boot completion. When
 * the phone state changes and a per-login-id config flag equals "1", it forwards the current call
 * state and incoming number to a ComingCallPresenter that it creates the first time it is needed.
 * getInstance hands out the single shared receiver, and register and unregister attach and detach
 * it on a Context. Boot-completed broadcasts are received, but onReceive takes no action for them.
 */
package com.quaralia.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.presenter.ComingCallPresenter;
import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import app.core.main.component.factory.ComponentFactory;
import lib.frame.core.security.SignatureUtil;
import app.common.ConfigStore;
import service.locator.ServiceLocator;

public class AppReceiver extends FrmBroadcastReceiver {

    /**
     * Volatile, so the double-checked locking in getInstance gives other threads a fully built
     * object.
     */
    public static volatile AppReceiver instance = null;

    public ComingCallPresenter presenter;

    /**
     * The first null check runs without the lock and the second runs inside it, so two threads
     * racing on first use still create only one receiver.
     */
    public static AppReceiver getInstance() {
        if (instance == null) {
            synchronized (AppReceiver.class) {
                if (instance == null) {
                    instance = new AppReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Set by register and cleared by unregister, so it only reflects calls made through those two
     * methods.
     */
    public boolean registered = false;

    public void register(Context context) {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        localIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        // Registers the shared instance rather than this object, so getInstance must have run
        // before this call; otherwise instance is still null.
        context.registerReceiver(instance, localIntentFilter);
        registered = true;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(instance);
        registered = false;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String strAction = intent.getAction();
        if (TextUtils.equals(strAction, TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // incoming-call handling is switched on per login id
            String flag = ConfigStore.INSTANCE.getString(SignatureUtil.comingCallKey(ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid")));
            if ("1".equals(flag)) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) {
                    // The call state is read from TelephonyManager at delivery time, not from the
                    // intent. The number comes from the extras and stays "" when there are none.
                    int state = telephony.getCallState();
                    Bundle bundle = intent.getExtras();
                    String phoneNum = "";
                    if (bundle != null) {
                        phoneNum = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    }
                    // Created on the first qualifying broadcast and reused after that.
                    if (presenter == null) {
                        presenter = (ComingCallPresenter) ComponentFactory.create("ComingCallPresenter", context);
                    }
                    presenter.onCallStateChanged(state, phoneNum);
                }
            }
        }
    }

}
