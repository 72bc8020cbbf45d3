/*
 * Extends the message-history presenter with a long-press dialog that also offers mark-as-read for
 * unread items. It reads the pressed item's map from the inherited model and chooses one or two
 * dialog options from its "status" field. Option 0 calls loadPage (delete) and option 1 calls
 * refreshPage (mark read), with the loading indicator shown before the call and hidden in either
 * callback. On success it posts a MessageEvent with code 16640 over EventBus instead of redrawing
 * the view itself, so the list refresh relies on a subscriber to that event.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;

import com.quaralia.app.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import app.event.MessageEvent;
import app.core.callback.ResponseCallback;
import app.home.contract.DataChangeView;
import ui.search.PageHost;
import app.popup.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class MessageHistory2Presenter extends MessageHistoryPresenter {

    //实例化MessageHistory2Presenter对象，关联界面与model
    public MessageHistory2Presenter(PageHost control, DataChangeView view) {
        super(control, view);
    }

    //消息长按列表后弹出操作框
    @Override
    public void onMsgItemLongClick(final int position) {
        // Positions at or past the current item count are ignored, so a long-press that is stale
        // after the list shrank opens no dialog.
        if (position < model.getItems().size()) {
            if (control != null) {
                final Map df = (Map) model.getItems().get(position);
                /*已读消息只提供删除，未读消息另提供置为已读*/
                String insignificant = "0";
                if (df.containsKey("status")) {
                    insignificant = String.valueOf(df.get("status"));
                }
                String[] array = new String[2];
                array[0] = control.getContext().getString(R.string.delete);
                array[1] = control.getContext().getString(R.string.msg_info_read);
                // The match is by substring, so any status text containing a 1 counts as read. The
                // dialog then shrinks to the single delete option, and index 1 can no longer be
                // chosen.
                if (insignificant.contains("1")) {
                    String[] array2 = new String[1];
                    array2[0] = control.getContext().getString(R.string.delete);
                    array = array2;
                }
                DialogUtils.showItemsDialog(control.getContext(), array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        if (control != null) {
                            control.showLoading();
                        }
                        //删除
                        if (index == 0) {
                            model.loadPage(position, new ResponseCallback() {
                                //失败时隐藏加载框，提示失败消息
                                @Override
                                public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                                    if (control != null) {
                                        control.hideLoading();
                                        control.setHint(errorMessage);
                                    }
                                }
                                //成功时隐藏加载框，发送刷新事件
                                @Override
                                public void onResponse(Object data) {
                                    if (control != null) {
                                        control.hideLoading();
                                    }
                                    // Delete posts the event with no payload map, unlike mark-read
                                    // below.
                                    EventBus.getDefault().post(new MessageEvent(16640));
                                }
                            });
                            //标记为已读
                        } else if (index == 1) {
                            model.refreshPage(position, new ResponseCallback() {

                                @Override
                                public void onFailure(int errorCode, String errorMessage, JsonObject resultObj) {
                                    if (null != control) {
                                        control.hideLoading();
                                        control.setHint(errorMessage);
                                    }
                                }

                                //标记成功后，隐藏加载框并发送刷新事件
                                @Override
                                public void onResponse(Object data) {
                                    if (null != control) {
                                        control.hideLoading();
                                    }
                                    Map<String, Object> obj = new HashMap<>();
                                    // The event carries "init" = "1" only while the model's page
                                    // index is 1; on any later page the map is posted empty.
                                    if (model.getPageIndex() == 1) {
                                        obj.put("init", "1");
                                    }
                                    EventBus.getDefault().post(new MessageEvent(16640, obj));
                                }

                            });
                        }
                    }
                });
            }
        }
    }
}
