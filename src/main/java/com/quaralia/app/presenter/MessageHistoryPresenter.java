/*
 * Presents one message type's paged list. The constructor reads "typeid", "typename" and "type"
 * from the hosting fragment's arguments and builds a MessageListModel. start runs initData, which
 * sets the search key, titles the host and loads the first batch. Every load goes through
 * getMoreMsgList, guarded by isGetting so only one request runs at a time, and each result ends in
 * refreshView, which hands items, paging state and page index to the DataChangeView. Item clicks
 * may mark a server message read through the plugin router, then route to a web page or an
 * activity taken from the item's pushinfo. onDestroy nulls control and view, which is why most
 * callbacks check them.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.app.R;
import com.quaralia.app.impl.IMessageHistory;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.applet.WebAppManager;
import app.event.MessageEvent;
import app.core.callback.ResponseCallback;
import app.common.AppContext;
import app.home.contract.DataChangeView;
import app.home.contract.PagingView;
import app.portal.MessageListModel;
import app.util2.PageJumper;
import ui.search.PageHost;
import app.popup.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class MessageHistoryPresenter implements IMessageHistory.IPresenter {

    public PageHost control;
    public PagingView model;
    public DataChangeView view;
    /**
     * Busy flag, set before the model call and cleared in both callbacks, so a failed load never
     * leaves further loads blocked.
     */
    public Boolean isGetting = Boolean.FALSE;
    public String typeId;
    public String typeName;
    /**
     * -1 means no item is pending; onMsgItemClick sets it and updateMessage consumes it.
     */
    private int lastClickIndex = -1;

    public MessageHistoryPresenter(PageHost control, DataChangeView view) {
        this.control = control;
        this.view = view;
        // Arguments are read without a null check, so the hosting fragment must have its arguments
        // set before this presenter is built.
        Bundle bundle = control.getFragment().getArguments();
        typeId = bundle.getString("typeid");
        typeName = bundle.getString("typename");
        // "type" falls back to -1 when the arguments lack it.
        model = new MessageListModel(control.getContext(), typeId, bundle.getInt("type", -1));
    }

    /**
     * 类型:clearData
     * 作用:消除该presenter中model部分所有数据
     */
    @Override
    public void clearData() {
        model.resetPaging();
    }

    /**
     * 类型:getControl
     * 作用:获取control对象控件
     *
     * @return control对象控件
     */
    public PageHost getControl() {
        return control;
    }

    /**
     * 类型:getGetting
     * 作用:获取是否正在获取消息列表
     *
     * @return 是否正在获取消息列表
     */
    public Boolean getGetting() {
        return isGetting;
    }

    /**
     * 类型:getLastClickIndex
     * 作用:获取最后一次点击消息列表中的某项消息时该消息对应的序号
     *
     * @return 最后一次点击消息列表中的某项消息时，该消息对应的序号
     */
    public int getLastClickIndex() {
        return lastClickIndex;
    }

    /**
     * 类型:getModel
     *
     * @return presenter的model属性
     */
    public PagingView getModel() {
        return model;
    }

    /**
     * 类型: getMoreMsgList
     * 作用:获取更多信息
     */
    @Override
    public void getMoreMsgList() {
        // A call made while a load is in flight returns at once instead of queuing, so a second
        // refresh or scroll during a load is dropped.
        if (isGetting) {
            return;
        }
        isGetting = Boolean.TRUE;
        // No page is passed here; swipeRefresh sets the model's page index to 1 before calling
        // this, so page selection lives in the model.
        model.loadFirst(new ResponseCallback() {
            //加载失败
            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                //结束获取
                isGetting = Boolean.FALSE;
                //隐藏加载提示框，提示获取列表失败
                if (control != null) {
                    control.hideLoading();
                    control.setHint(errorMessage);
                }
                //刷新
                refreshView(false);
            }

            //加载成功
            @Override
            public void onResponse(Object data) {
                //隐藏加载窗口
                if (control != null) {
                    control.hideLoading();
                }
                //结束获取
                isGetting = Boolean.FALSE;
                //刷新界面
                refreshView(true);
            }
        });
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public DataChangeView getView() {
        return view;
    }

    @Override
    public void initData() {
        model.search(typeId);
        if (control != null) {
            control.setTitle(typeName);
        }
        // Cleared on each reload, so an updateMessage after a reload does not reload an item
        // picked before it.
        lastClickIndex = -1;
        updateList();
    }

    @Override
    public void onClickNbRight() {
        if (control != null) {
            MessageSetActivity.go(control.getFragment(), model.getKeyword(), 1);
        }
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void onMsgItemClick(int position) {
        // A valid click remembers its index so that updateMessage can later reload just that item.
        if (position < model.getItems().size()) {
            lastClickIndex = position;
            Map df = (Map) model.getItems().get(position);
            final Object pushInfo = df.get("pushinfo");
            String ideographic = (df.containsKey("status") ? df.get("status").toString() : "");
            // Only items with updatemode "server" and status text exactly "0.0" are marked read.
            // Status is compared as a string, so a value stored as "0" does not match.
            if (TextUtils.equals((df.containsKey("updatemode") ? df.get("updatemode").toString() : ""), "server") && TextUtils.equals(ideographic, "0.0")) {
                String stringExtra = (df.containsKey("messageguid") ? String.valueOf(df.get("messageguid")) : "");
                Map<String, String> para = new HashMap<>(3);
                para.put("method", "setStatusByMessageguid");
                para.put("messageguid", stringExtra);
                para.put("status", "1");
                // The mark-read call is asynchronous, and the navigation below runs without
                // waiting for it.
                PluginRouter.getInstance().callByPath(AppContext.getApplication(), "message.provider.serverOperation",
                        para, new ResponseCallback<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject result) {
                                if (pushInfo instanceof Map) {
                                    Map map = (Map) pushInfo;
                                    String enter = (map.containsKey("androidenter") ? map.get("androidenter").toString() : "");
                                    String url = (map.containsKey("url") ? map.get("url").toString() : "");
                                    // The refresh event with "init" is posted only for items with
                                    // neither url nor androidenter, that is, items whose click
                                    // opens nothing below.
                                    if (url.length() == 0 && enter.length() == 0) {
                                        Map<String, Object> obj = new HashMap<>();
                                        obj.put("init", "1");
                                        EventBus.getDefault().post(new MessageEvent(16640, obj));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int error_code, String msg, JsonObject result) {

                            }
                        });
            }
            // Routing order is an H5 url, then urltype "custom", then an activity class named by
            // androidenter, then any valid url; only the first match runs.
            if (pushInfo instanceof Map) {
                Map map = (Map) pushInfo;
                String androidEnter = (map.containsKey("androidenter") ? map.get("androidenter").toString() : "");
                String url = (map.containsKey("url") ? map.get("url").toString() : "");
                String urlType = (map.containsKey("urltype") ? map.get("urltype").toString() : "");
                if (WebAppManager.INSTANCE.isH5Url(url)) {
                    PageJumper.INSTANCE.openWebPage((AppCompatActivity) control.getActivity(), url);
                } else if (TextUtils.equals("custom", urlType)) {
                    PageJumper.INSTANCE.openWebPage((AppCompatActivity) control.getActivity(), url);
                } else if (!TextUtils.isEmpty(androidEnter)) {
                    try {
                        // androidenter is loaded as a class name by reflection; if the class
                        // cannot be found the exception is only printed and nothing opens.
                        Class<?> cls = Class.forName(androidEnter);
                        if (cls != null && control != null) {
                            Intent intent = new Intent(control.getContext(), cls);
                            Object params = map.get("params");
                            // Map params are copied as extras with direct String casts, so their
                            // keys and values must be strings. List params need a "name" in each
                            // entry, and "value" goes through toString, e.g. {name: "id", value:
                            // "a"} becomes the extra "id" = "a".
                            if (params instanceof Map) {
                                Map paramsMap = (Map) params;
                                for (Object key : paramsMap.keySet()) {
                                    intent.putExtra((String) key, (String) paramsMap.get(key));
                                }
                            } else if (params instanceof List) {
                                List list = (List) params;
                                for (Object object : list) {
                                    if (object instanceof Map) {
                                        Map paramsMap = (Map) object;
                                        if (paramsMap.get("name") != null) {
                                            Object value = paramsMap.get("value");
                                            intent.putExtra(paramsMap.get("name").toString(), value != null ? value.toString() : null);
                                        }
                                    }
                                }
                            }
                            control.getContext().startActivity(intent);
                        }
                    } catch (ClassNotFoundException cne) {
                        cne.printStackTrace();
                    }
                } else if (URLUtil.isValidUrl(url) && control != null) {
                    PageJumper.INSTANCE.openWebPage((AppCompatActivity) control.getActivity(), url);
                }
            }
        }
    }

    @Override
    public void onMsgItemLongClick(final int position) {
        // control is used here without a null check, so a call after onDestroy throws. This base
        // version offers only delete.
        String[] array = new String[1];
        array[0] = control.getContext().getString(R.string.delete);
        DialogUtils.showItemsDialog(control.getContext(), array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                if (index == 0) {
                    if (control != null) {
                        control.showLoading();
                    }
                    model.loadPage(position, new ResponseCallback() {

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
                            }
                            // Unlike the subclass, a delete here redraws the view directly instead
                            // of posting an event.
                            refreshView(true);
                        }
                    });
                }
            }
        });
    }


    @Override
    public void refreshView(boolean success) {
        // Both checks stop callbacks that arrive after onDestroy from touching a released view.
        if (view != null && control != null) {
            control.hideLoading();
            view.onDataChanged(success, model.hasNext(), model.getItems(), model.getPageIndex());
        }
    }

    @Override
    public void setPageIndex(int page) {
        model.setPageIndex(page);
    }

    @Override
    public void start() {
        initData();
    }

    @Override
    public boolean swipeRefresh() {
        // Always returns true. If a load is already running, the page reset still applies but the
        // load itself is dropped by the isGetting guard.
        model.setPageIndex(1);
        getMoreMsgList();
        return true;
    }

    @Override
    public void updateList() {
        getMoreMsgList();
    }

    @Override
    public void updateMessage() {
        // Reloads only the item last clicked. lastClickIndex is cleared as soon as the request is
        // issued, not in its callback, so a second call before the response sends nothing.
        // Failures are ignored.
        if (lastClickIndex >= 0) {
            model.loadNext(lastClickIndex, new ResponseCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                }

                @Override
                public void onResponse(Object data) {
                    refreshView(true);
                }
            });
            lastClickIndex = -1;
        }
    }
}
