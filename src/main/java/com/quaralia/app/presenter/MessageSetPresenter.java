/*
 * Backs one message type's settings screen: pin to top, no-disturb, delete all and mark all read,
 * through a MessageSetModel built from the host activity's intent. start loads local settings into
 * the switches, then after 200 ms on a Handler fetches server settings, which can correct the
 * no-disturb switch. Each toggle sends a request only when the wanted state differs from the
 * model, and on failure restores the switch from the model. Delete and mark-all-read post
 * MessageEvent 16640 with "init" and finish the activity with result -1 or 2. onDestroy drops
 * pending Handler work and nulls control and view.
 */
package com.quaralia.app.presenter;

import android.os.Handler;

import com.quaralia.app.R;
import com.quaralia.app.impl.IMessageSet;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import app.event.MessageEvent;
import app.core.callback.ResponseCallback;
import app.home.contract.SectionedPagingView;
import app.home.contract.VisibilityStateView;
import app.core.home.portal.MessageSetModel;
import ui.search.PageHost;

import org.greenrobot.eventbus.EventBus;

public class MessageSetPresenter implements IMessageSet.IPresenter {

    private final SectionedPagingView model;
    private PageHost control;
    private VisibilityStateView view;
    /**
     * Created lazily in start and released in onDestroy, so getmHandler returns null before start
     * and after destroy.
     */
    private Handler mHandler;

    public MessageSetPresenter(PageHost control, VisibilityStateView view) {
        this.control = control;
        this.view = view;
        // The model needs the application context and the activity intent at construction, so
        // control must be non-null here.
        this.model = new MessageSetModel(control.getContext().getApplicationContext(), control.getActivity().getIntent());
    }

    //删除后通知列表刷新并关闭页面
    @Override
    public void delete() {
        if (control != null) {
            control.showLoading();
        }
        model.deleteAll(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (control != null) {
                    control.hideLoading();
                    // The event, the result and finish all sit inside the control check, so a
                    // delete that completes after onDestroy posts no event and finishes nothing.
                    Map<String, Object> obj = new HashMap<>();
                    obj.put("init", "1");
                    EventBus.getDefault().post(new MessageEvent(16640, obj));
                    // -1 is Activity.RESULT_OK, which tells the caller the messages were deleted;
                    // ignoreAll returns 2 instead.
                    control.getActivity().setResult(-1);
                    control.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                if (control != null) {
                    control.hideLoading();
                    control.setHint(errorMessage);
                }
            }
        });
    }

    public PageHost getControl() {
        return control;
    }

    public void getMessageInfoFromServer() {
        model.loadServerSettings(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (control != null && view != null) {
                    control.hideLoading();
                    // setNoDisturbChecked is called only when getEnable differs from getServerEnable,
                    // with getServerEnable() == 0. A second call, made when getTop differs from
                    // getServerTop, overrides the first.
                    if (model.getEnable() != model.getServerEnable()) {
                        view.setNoDisturbChecked(model.getServerEnable() == 0);
                    }
                    if (model.getTop() != model.getServerTop()) {
                        view.setNoDisturbChecked(model.getTop() == 1);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                if (control != null) {
                    control.hideLoading();
                    control.setHint(errorMessage);
                }
            }
        });
    }

    public SectionedPagingView getModel() {
        return model;
    }

    public VisibilityStateView getView() {
        return view;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    //全部忽略
    @Override
    public void ignoreAll() {
        if (control != null) {
            control.showLoading();
        }
        model.markAllRead(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                if (control != null) {
                    control.hideLoading();
                    control.setHint(errorMessage);
                }
            }

            @Override
            public void onResponse(Object data) {
                if (control != null) {
                    control.hideLoading();
                    control.setHint(control.getActivity().getString(R.string.msg_ingnore_all_success));
                    Map<String, Object> obj = new HashMap<>();
                    obj.put("init", "1");
                    EventBus.getDefault().post(new MessageEvent(16640, obj));
                    control.getActivity().setResult(2);
                    control.getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // A null token removes all pending callbacks and messages, so the delayed server fetch
            // cannot run after destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    //更改免打扰设置
    @Override
    public void setNoDisturb(Boolean disturb) {
        //当前状态与目标状态不一致时才提交
        if ((model.getEnable() == 0) != disturb) {
            //显示加载框
            if (control != null) {
                control.showLoading();
            }
            //提交免打扰设置，失败时还原开关状态
            model.setNoDisturb(disturb, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    // On success the view is not touched; only the loading indicator is hidden.
                    if (control != null) {
                        control.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                    if (control != null && view != null) {
                        control.hideLoading();
                        control.setHint(errorMessage);
                        // On failure the switch is reset from getEnable() == 0, so it follows the
                        // model value and not the value the user asked for.
                        view.setNoDisturbChecked(model.getEnable() == 0);
                    }
                }
            });
        }
    }


    @Override
    public void setTopOrNot(Boolean top) {
        // A request is sent only when the wanted value differs from getTop() == 1. On failure
        // setVisible restores the view from the model.
        if ((model.getTop() == 1) != top) {
            if (control != null) {
                control.showLoading();
            }
            model.setTop(top, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    if (control != null) {
                        control.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                    if (control != null && view != null) {
                        control.hideLoading();
                        control.setHint(errorMessage);
                        view.setVisible(model.getTop() == 1);
                    }
                }
            });
        }
    }

    @Override
    public void start() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        model.loadLocalSettings(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (view != null) {
                    view.setTopAndNoDisturbChecked(model.getTop() == 1, model.getEnable() == 0);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                if (control != null) {
                    control.setHint(errorMessage);
                }
            }
        });
        // This indicator belongs to the server fetch and is hidden in getMessageInfoFromServer's
        // callbacks, not by the local load above.
        if (control != null) {
            control.showLoading();
        }
        // Waits 200 ms on the Handler created above before the server fetch; onDestroy cancels the
        // fetch if the screen closes sooner.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMessageInfoFromServer();
            }
        }, 200);
    }
}
