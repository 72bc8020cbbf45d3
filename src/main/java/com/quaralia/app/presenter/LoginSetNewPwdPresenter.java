/*
 * Presenter for setting a new password: changePassword hands the old, new and confirmation values
 * to a SetNewPwdModel and reports the result to the view, while start and onDestroy do nothing.
 */
package com.quaralia.app.presenter;

import com.quaralia.app.impl.ILoginSetNewPwd;
import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;
import app.home.contract.AccountDataView;
import app.home.contract.LoginSetNewPwdView;
import app.base.main.model.SetNewPwdModel;
import ui.search.PageHost;

public class LoginSetNewPwdPresenter implements ILoginSetNewPwd.IPresenter {
    private final PageHost pageControl;
    private final AccountDataView model;

    private final LoginSetNewPwdView view;

    @Override
    public void start() {
    }

    public AccountDataView getModel() {
        return model;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public LoginSetNewPwdView getView() {
        return view;
    }

    /**
     * 构造方法
     *
     * @param pageControl 页面控制类
     * @param view view接口
     */
    public LoginSetNewPwdPresenter(PageHost pageControl, LoginSetNewPwdView view) {
        this.pageControl = pageControl;
        this.model = new SetNewPwdModel();
        this.view = view;
    }

    // 修改密码
    @Override
    public void changePassword(String opwd, String npwd, String cpwd) {

        // All three values are passed to the model unchanged; this presenter does not compare the
        // new and confirmation passwords.
        model.requestData(opwd, npwd, cpwd, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                view.onModifyPwdSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                // The failure callback is given no message, so errorMsg and the error body are
                // dropped here.
                view.onModifyPwdFailed();
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
