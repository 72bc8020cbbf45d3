/*
 * Posts a MessageEvent with a fixed type code to the default EventBus for each broadcast it
 * receives, so EventBus subscribers do the work.
 */
package com.quaralia.app.project.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int type = 1114117;
        EventBus.getDefault().post(new MessageEvent(type));
    }
}
