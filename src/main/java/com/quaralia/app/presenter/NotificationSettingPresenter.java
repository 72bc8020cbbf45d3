/*
 * Backs a notification settings list. onStart loads message types from a RemindEntry model, then
 * after a 200 ms Handler delay hides loading and passes the list to the view's showFooter.
 * onUpdate sends a toggle for one list item and, on failure, redraws the list from the model.
 * onDestroy cancels pending Handler work and nulls view and control, which the callbacks check
 * before use.
 */
package com.quaralia.app.presenter;

import android.os.Handler;

import com.google.gson.JsonObject;

import java.util.Map;

import app.core.callback.ResponseCallback;
import app.common.util.MessageTipUtil;
import app.home.contract.FooterView;
import app.home.contract.ItemLoadView;
import app.home.contract.LifecycleView;
import app.core.home.portal.RemindEntry;
import ui.search.PageHost;

/**
 * 通知设置控制类
 */
public class NotificationSettingPresenter implements LifecycleView {

    public final ItemLoadView model;
    public Handler handler;
    public FooterView view;
    public PageHost control;

    public NotificationSettingPresenter(FooterView view, PageHost control) {
        this.handler = new Handler();
        this.view = view;
        this.control = control;
        this.model = new RemindEntry(control.getContext());
    }


    @Override
    public void onStart() {
        if (control != null) {
            control.showLoading();
        }
        this.model.loadMessageTypes(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                if (control != null) {
                    control.hideLoading();
                    control.setHint(errorMessage);
                }
            }

            @Override
            public void onResponse(Object data) {
                if (handler != null) {
                    // The delayed Runnable rechecks control and view because onDestroy may run
                    // during the 200 ms delay; a response after destroy finds handler null and
                    // schedules nothing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (control != null && view != null) {
                                control.hideLoading();
                                view.showFooter(model.getList());
                            }
                        }
                    }, 200);
                }
            }
        });
    }


    @Override
    public void onUpdate(Boolean isEnable, final int position) {
        //判断是打开还是关闭
        final Map<String, Object> item = (Map) model.getList().get(position);
        // An item without "isenable" counts as disabled, so for example isEnable false on such an
        // item matches and sends a request.
        if (Boolean.valueOf(item.containsKey("isenable") && MessageTipUtil.parseInt(item.get("isenable")) == 1)
                .equals(isEnable)) {
            //当前状态与传入值一致时显示加载框并提交，失败时刷新列表
            if (control != null) {
                // The request itself sits inside the control check, so nothing is sent after
                // onDestroy.
                control.showLoading();
                model.toggleNoDisturb(isEnable, position, new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                        if (control != null && view != null) {
                            control.hideLoading();
                            // On failure the whole list is handed to showFooter again from the
                            // model, not only the toggled item.
                            view.showFooter(model.getList());
                        }
                    }

                    @Override
                    public void onResponse(Object data) {
                        if (control != null) {
                            control.hideLoading();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
}
