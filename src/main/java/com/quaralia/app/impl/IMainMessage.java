/*
 * Contract for the message screen's presenter, covering message type tabs, item clicks, tips count
 * and head photo. It also handles IM login, validation and status refresh.
 */
package com.quaralia.app.impl;

import android.util.Pair;

import java.util.List;
import java.util.Map;

import app.event.MessageEvent;

import org.jetbrains.annotations.NotNull;

public interface IMainMessage {
    interface IPresenter {

    void onDestroy();

    void dealReceivedMessage(final MessageEvent messageEvent);

    /**
     * Each pair couples an int with a String for one message type; getTypePair returns the pair
     * for a type index.
     */
    List<Pair<Integer, String>> getMessageTypes();

    int getTips();

    /**
     * params is declared non-null, and position identifies which menu entry was clicked.
     */
    void onClickMenu(@NotNull Map<String, Object> params, int position);

    void onClickMessageItem(Map<String, Object> messageItemBean);

    void onLongClickMessageItem(Map<String, Object> messageItemBean);

    Pair<Integer, String> getTypePair(int typeIndex);

    void updateHeadPhoto(boolean isDefault);

    void getPCStatus();

    void onImAuthChange();

    void updateIMMsg();

    void updateTipMsg();

    void loginIM();

    void validateIm();

    void updateAppQuickStart();

    void start();
}
}
