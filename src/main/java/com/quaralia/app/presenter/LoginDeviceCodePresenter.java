/*
 * Runs the trusted-device flow after SMS verification. The one-argument addReliableDevice sends
 * the password (read from the activity's "pwd" intent extra) through the plugin router's
 * "encryptSM2" operation, then passes the result to the two-argument overload, which submits it
 * with the SMS code. If the device already reports as trusted, the flow closes the check and code
 * screens. Otherwise it saves the server reply as an SMS login token, then runs requestUserInfo
 * and then requestTab. Each path ends in either view.onTabReload or view.onTrustDeviceFail.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginDeviceCode;
import com.quaralia.app.view.LoginDeviceCheckActivity;
import com.quaralia.app.view.LoginDeviceCodeActivity;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.core.callback.ResponseCallback;
import app.common.AppContext;
import app.common.ConfigStore;
import platform.core.base.common.ui.ToastUtil;
import app.home.contract.TabSelectView;
import app.home.contract.TabWidgetView;
import app.base.main.model.LoginPasswordModel;
import lib.common.frame.util.device.DeviceUtil;
import util.UserSession;
import service.locator.ServiceLocator;
import ui.search.PageHost;

/**
 * 可信设备处理逻辑
 */
public class LoginDeviceCodePresenter implements ILoginDeviceCode.IPresenter {
    
    /**
     * Looked up once in the constructor; requestTab reads the stored user info through it to build
     * the tab cache key.
     */
    private final ICommonInfoProvider commonInfoProvider;
    
    /**
     * Built as a LoginPasswordModel and used for the trust request, the user info fetch and the
     * tab loading.
     */
    private final TabWidgetView model;
    
    private final PageHost pageControl;
    
    private final TabSelectView view;
    
    /**
     * pwd comes from the hosting activity's intent, not from a parameter, so the activity must be
     * started with the "pwd" extra; Intent.getStringExtra gives null when it is missing.
     */
    private final String loginId, pwd;
    
    /**
     * 构造方法
     * 
     * @param pageControl
     *            页面控制类
     * @param view
     *            view接口
     * @param loginId
     *            登录账号
     */
    public LoginDeviceCodePresenter(PageHost pageControl, TabSelectView view, String loginId) {
        this.pageControl = pageControl;
        this.view = view;
        this.loginId = loginId;
        // Read once here, so a later change to the intent does not reach the encryption step.
        pwd = pageControl.getActivity().getIntent().getStringExtra("pwd");
        commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
        model = new LoginPasswordModel();
    }
    
    /**
     * Step one of the trust flow: the plain password is never sent to the model directly, only the
     * value the "sm.provider.operation" call returns.
     */
    public void addReliableDevice(String smscode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "encryptSM2");
        params.put("plaintext", pwd);
        // The call is asynchronous; the SMS code is captured by the callback and forwarded once
        // encryption answers.
        PluginRouter.getInstance().callByPath(pageControl.getContext(), "sm.provider.operation", params,
                new ResponseCallback<JsonObject>() {
                    
                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                        view.onTrustDeviceFail(errorMsg);
                        
                    }
                    
                    @Override
                    public void onResponse(JsonObject result) {
                        // The provider's "result" member replaces the plain password as the first
                        // argument of the two-argument overload.
                        String password = result.get("result").getAsString();
                        addReliableDevice(password, smscode);
                    }
                });
    }
    
    @Override
    public void start() {}
    
    public String getLoginId() {
        return loginId;
    }
    
    public TabWidgetView getModel() {
        return model;
    }
    
    public PageHost getPageControl() {
        return pageControl;
    }
    
    public TabSelectView getView() {
        return view;
    }
    
    /**
     * 获取自定义底部状态栏<Br>
     * 
     */
    public void requestTab() {
        // The cache key depends on the saved user info, so requestUserInfo stores that info before
        // it calls this method.
        JSONObject userJson = commonInfoProvider.getUserInfo();
        String configName = userJson.optString("loginid");
        
        // The key is "tab_list_" plus the login id, e.g. loginid "abc" gives "tab_list_abc"; an
        // empty or missing value triggers a network load of the top tabs.
        String localData = ConfigStore.INSTANCE.getString("tab_list_" + configName);
        if (TextUtils.isEmpty(localData)) {
            // Success and failure both end in onTabReload, so the view refreshes its tabs whether
            // or not the load worked.
            model.loadTopTabs(new ResponseCallback<JsonObject>() {
                
                @Override
                public void onResponse(JsonObject result) {
                    if(view != null) {
                        view.onTabReload();
                    }
                }
                
                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                    if (view != null) {
                        view.onTabReload();
                    }
                }
            });
        }else {
            if (view != null) {
                view.onTabReload();
            }
        }
    }
    
    /**
     * 获取当前用户的细节信息<Br>
     * 
     */
    public void requestUserInfo() {
        // Runs after the token is saved. A non-null reply is stored as the current user and the
        // session is reloaded before requestTab, because requestTab reads the stored loginid.
        model.fetchUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if(result != null) {
                    String data = result.toString();
                    ServiceLocator.getService(ICommonInfoProvider.class).setUserInfo(data);
                    UserSession.getInstance().reload();
                    requestTab();
                }else {
                    // 登录的用户细节信息为空
                    if (view != null) {
                        // A null reply counts as a failure and carries no message.
                        view.onTrustDeviceFail(null);
                    }
                }
            }
            
            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                if (view != null) {
                    view.onTrustDeviceFail(errorMsg);
                }
            }
        });
    }
    
    /**
     * 信任设备
     * 
     * @param password
     *            密码
     * @param smscode
     *            验证码
     */
    public void addReliableDevice(String password, String smscode) {
        // The SMS code and the encrypted password go to the server together with the login id
        // given to the constructor.
        model.addReliableDevice(loginId, password, smscode, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // When the device now reports as trusted, every open LoginDeviceCheckActivity and
                // LoginDeviceCodeActivity tracked by the app manager is finished. A toast is shown
                // and the method returns without saving a token.
                if (DeviceUtil.isDeviceTrusted()) {
                    // 关闭Activity
                    for (Activity activity : EpointAppManager.getInstance().getActivities()) {
                        if (activity instanceof LoginDeviceCheckActivity
                                || activity instanceof LoginDeviceCodeActivity) {
                            activity.finish();
                        }
                    }
                    
                    ToastUtil.show(pageControl.getContext().getString(R.string.device_add_success_go_login));
                    return;
                }
                // Otherwise the whole server reply, serialized to a JSON string, is handed to the
                // SSO provider as "smslogintoken" through a local operation.
                Map<String, String> params = new HashMap<>(2);
                params.put("method", "saveToken");
                params.put("smslogintoken", jsonObject.toString());
                // Uses the application context rather than the page context for this router call.
                PluginRouter.getInstance().callByPath(AppContext.getApplication(),
                        "sso.provider.localOperation", params, new ResponseCallback<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject result) {
                                if (pageControl != null) {
                                    // After the token is saved, the tab list is fetched and the
                                    // user info request starts; the latter leads on to requestTab.
                                    model.getTabList();
                                    requestUserInfo();
                                }
                            }
                            
                            @Override
                            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                                view.onTrustDeviceFail(errorMsg);
                            }
                        });
            }
            
            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject error) {
                view.onTrustDeviceFail(errorMsg);
            }
        });
    }
}
