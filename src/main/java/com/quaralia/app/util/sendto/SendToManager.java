package com.quaralia.app.util.sendto;

import android.text.TextUtils;

import app.ui.sendto.SendToData;

/**
 * Whether something waits to be sent to a contact (a file or screenshot shared into the app), so
 * that the app opens the send-to page instead of the main page.
 */
public class SendToManager {
    private static final SendToManager INSTANCE = new SendToManager();

    public static SendToManager getInstance() {
        return INSTANCE;
    }

    public boolean isSendTo() {
        return !TextUtils.isEmpty(SendToData.getInstance().getFilePath());
    }

    public boolean hasShareData() {
        return isSendTo();
    }
}
