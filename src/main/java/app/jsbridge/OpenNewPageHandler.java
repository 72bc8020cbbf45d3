/*
 * Opens native screens for requests that arrive as string maps from the web bridge. The
 * case-insensitive "method" value picks the branch: file download, contact detail, folder browser,
 * file or person picker, file preview, login, web page, personal center, or launching an
 * application. The three-argument invoke works from a Context. The four-argument overload also
 * takes a webview object and handles only person and file selection, launching from that object
 * when it is a fragment. Flags arrive as strings and count as true only when exactly "1";
 * openWithSettings and showMainTab are helpers for the last two methods of the first invoke.
 */
package app.jsbridge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.valvirio.features.main.WplMainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import androidx.lifecycle.ProcessLifecycleOwner;

import mobile.frame.app.util.AppRouter;
import mobile.frame.app.util.UiMode;
import app.core.callback.ResponseCallback;
import app.common.util.MessageTipUtil;
import plugin.handler.PluginHandler;
import app.util2.PageJumper;

/**
 * 打开新页面插件
 */
public class OpenNewPageHandler extends PluginHandler {

    /**
     * Shared converter that openWithSettings uses to turn the params JSON text into a string map.
     */
    public final Gson gson = new Gson();

    @Override
    public void invoke(Context context, Map<String, String> data, ResponseCallback<JsonObject> success) {
        // Nothing is read until the map passes checkNotNull; after that, a key absent from the map
        // simply yields null, and each branch either checks that null or passes it on.
        if (checkNotNull(data, success)) {
            String method = data.get("method");
            String userguid = data.get("userguid");
            String sequenceid = data.get("sequenceid");
            String url = data.get("url");
            String filename = data.get("filename");
            String type = data.get("type");
            String redownload = data.get("redownload");
            String autoopen = data.get("autoopen");
            String autoStart = data.get("autostart");
            String requestcode = data.get("requestcode");
            String isSingle = data.get("issingle");//是否是单选
            String selectedusers = data.get("selectedusers");
            String selectedous = data.get("selectedous");
            String unableselectusers = data.get("unableselectusers");
            String isouonly = data.get("isouonly");//是否是选择组织
            String path = data.get("path");
            String title = data.get("title");
            String isgroupenable = data.get("isgroupenable");
            String maxchoosecount = data.get("maxchoosecount");
            String multi = data.get("multi");
            String custom = data.get("custom");
            //预览文件参数
            String previewUrl = data.get("previewurl");
            String downloadUrl = data.get("downloadurl");
            String orientation = data.get("orientation");

            String attachguid = data.get("attachguid");
            String isMsgOnly = data.get("ismsgonly");

            // Matching ignores case, so "GODOWNLOADFILE" also matches; a null method matches no
            // branch and falls through to dataError at the end.
            if ("goDownloadFile".equalsIgnoreCase(method)) {
                //下载文件，并打开
                if (checkNotNull(url, success)) {
                    // The three flags become true only for the exact string "1", so "true" or
                    // "yes" gives false; attachguid and previewUrl are passed even when null.
                    DownloadActivity.go(context, attachguid, url, filename, type, "1".equals(redownload), "1".equals(autoopen), "1".equals(autoStart),
                            previewUrl);
                    if (success != null) {
                        success.onResponse(null);
                    }
                }
            } else if ("goContactDetail".equalsIgnoreCase(method)) {
                //打开通讯录人员
                if (userguid == null && sequenceid == null) {
                    // Either identifier is enough on its own; the request is rejected only when
                    // both userguid and sequenceid are null.
                    dataError(success);
                } else {
                    // 界面模式为 7 时使用另一个人员详情页
                    if (UiMode.getMode() == 7) {
                        // Mode 7 routes to ContactDetailActivity, and every other mode routes to
                        // contactPeopleDetailActivity; both routes carry the same two extras and
                        // the same slide-in-from-right animation.
                        PageRouter.getsInstance().build("/activity/ContactDetailActivity")
                                .withString("userguid", userguid)
                                .withString("sequenceid", sequenceid)
                                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                                .navigation(context);
                    } else {
                        PageRouter.getsInstance().build("/activity/contactPeopleDetailActivity")
                                .withString("userguid", userguid)
                                .withString("sequenceid", sequenceid)
                                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                                .navigation(context);
                    }

                    // Success is reported as soon as navigation is requested, not when the detail
                    // page closes.
                    if (success != null) {
                        success.onResponse(null);
                    }
                }
            } else if ("goShowDownloadFile".equalsIgnoreCase(method)) {
                //跳转浏览指定路径下的文件夹
                FileManageActivity.go(context, path, title);
                // path and title go to the folder browser unchecked, so null values are passed
                // through.
                if (success != null) {
                    success.onResponse(null);
                }
            } else if ("goSelectDownloadFile".equalsIgnoreCase(method) && context instanceof Activity) {
                //跳转选择文件
                int parseMulti = MessageTipUtil.parseInt(multi, 0);
                // Both numbers are parsed with 0 given as the fallback, so a missing multi or
                // requestcode yields 0.
                int parseRequest = MessageTipUtil.parseInt(requestcode, 0);
                // This branch is taken only when the context is an Activity; any other context
                // skips it and, because no later branch matches, ends in dataError.
                FileChoose2Activity.go((Activity) context, parseMulti, false, parseRequest);
            } else if ("goSelectPerson".equalsIgnoreCase(method) && context instanceof Activity) {
                //调转至选择人员界面
                ChoosePersonActivity.Builder builder = ChoosePersonActivity.Builder.from((Activity) context);
                // As elsewhere, only the exact string "1" turns single choice, organisation-only
                // and group selection on.
                builder.setSingle(TextUtils.equals("1", isSingle));
                builder.setOuOnly(TextUtils.equals("1", isouonly));
                builder.setGroupEnable(TextUtils.equals("1", isgroupenable));
                builder.setMaxChooseCount(maxchoosecount);
                builder.setSelectedUsers(selectedusers);
                builder.setSelectedOus(selectedous);
                builder.setUnableSelectUsers(unableselectusers);
                // Multi-selection is forced on here, whatever the request says; the webview
                // overload never sets it.
                builder.setMulti(true);
                builder.setMsgOnly(TextUtils.equals("1", isMsgOnly));
                builder.setCustom(custom);
                // requestcode falls back to 0 when it is missing.
                builder.setRequestCode(MessageTipUtil.parseInt(requestcode, 0));
            } else if ("goPreview".equalsIgnoreCase(method)) {
                //跳转至预览界面
                PreviewFileActivity.go(context, previewUrl, filename, downloadUrl, orientation, true);
            } else if ("goLogin".equalsIgnoreCase(method)) {
                // Login is the only route here that navigates without passing the caller's
                // context.
                PageRouter.getsInstance().build("/activity/loginaccount")
                        .navigation();
            } else if ("ccimopenlinkcard".equalsIgnoreCase(method)) {
                // This key is read as camel-case "pageUrl", unlike the lowercase keys above, so a
                // request sending "pageurl" gets null.
                String pageurl = data.get("pageUrl");
                // The process-wide lifecycle owner is handed to the web page opener, rather than
                // the caller's context.
                PageJumper.INSTANCE.openWebPage(ProcessLifecycleOwner.get(), pageurl);
            } else if ("openPersonalCenter".equalsIgnoreCase(method)) {
                // 打开个人中心
                showMainTab(context);
            } else if ("jumpToWithSetting".equalsIgnoreCase(method)) {
                // The whole map is passed because openWithSettings reads its own set of keys from
                // it.
                openWithSettings(context, data);
            } else {
                // Any method not matched above, including a selection method whose context is not
                // an Activity, is reported through dataError.
                dataError(success);
            }
        }
    }

    /**
     * This overload handles only goSelectPerson, when webview is a framework Fragment, and
     * goSelectDownloadFile, when webview is either fragment type; everything else goes to
     * dataError.
     */
    @Override
    public void invoke(Context context, Map<String, String> data, Object webview, ResponseCallback<JsonObject> success) {
        if (checkNotNull(data, success)) {
            String method = data.get("method");
            String isSingle = data.get("issingle");//是否是单选
            String isouonly = data.get("isouonly");//是否是选择组织
            String selectedusers = data.get("selectedusers");
            String selectedous = data.get("selectedous");
            String unableselectusers = data.get("unableselectusers");
            String requestCode = data.get("requestcode");
            String isgroupenable = data.get("isgroupenable");
            String maxchoosecount = data.get("maxchoosecount");
            String isMsgOnly = data.get("ismsgonly");
            String custom = data.get("custom");

            if ("goSelectPerson".equalsIgnoreCase(method) && webview instanceof Fragment) {
                // The builder starts from the fragment's host activity; unlike the Context
                // overload, setMulti is never called here.
                ChoosePersonActivity.Builder builder = ChoosePersonActivity.Builder.from(((Fragment) webview).getActivity());
                builder.setSingle(TextUtils.equals("1", isSingle));
                builder.setOuOnly(TextUtils.equals("1", isouonly));
                builder.setGroupEnable(TextUtils.equals("1", isgroupenable));
                builder.setMaxChooseCount(maxchoosecount);
                builder.setSelectedUsers(selectedusers);
                builder.setSelectedOus(selectedous);
                builder.setUnableSelectUsers(unableselectusers);
                builder.setMsgOnly(TextUtils.equals("1", isMsgOnly));
                builder.setCustom(custom);
                // requestcode defaults to 0 when it is absent.
                builder.setRequestCode(MessageTipUtil.parseInt(requestCode, 0));
            } else if ("goSelectDownloadFile".equalsIgnoreCase(method)
                    && (webview instanceof androidx.fragment.app.Fragment || webview instanceof Fragment)) {
                // Only the request code is parsed here; the webview object itself is handed to the
                // picker, which accepts either fragment type.
                int parseRequest = MessageTipUtil.parseInt(requestCode, 0);
                FileChoose2Activity.go(webview, parseRequest);
            } else {
                // Reached by unknown methods, and also by a known method whose webview object is
                // not a fragment type it accepts.
                dataError(success);
            }
        }
    }

    /**
     * Copies the launch fields from the request into an ApplicationBean and opens it through
     * AppRouter.
     */
    public final void openWithSettings(Context context, Map<String, String> data) {
        String type = data.get("type");//应用类型
        String h5 = data.get("h5");//打开的页面地址
        String android = data.get("android");
        String mp = data.get("mp");
        String minih5 = data.get("minih5");
        String params = data.get("params");
        String applicationGuid = data.get("applicationguid") ;

        ApplicationBean applicationBean = new ApplicationBean();
        // Empty or missing fields are stored as "" rather than null, except applicationguid, which
        // is set as received and may be null.
        applicationBean.setApplicationtype(TextUtils.isEmpty(type) ? "" : type);
        applicationBean.setH5(TextUtils.isEmpty(h5) ? "" : h5);
        applicationBean.setAndroid(TextUtils.isEmpty(android) ? "" : android);
        // mp takes priority over minih5. For example, mp="a" and minih5="b" gives "a"; an empty mp
        // with minih5="b" gives "b"; both empty gives "".
        applicationBean.setMinih5(TextUtils.isEmpty(mp) ? (TextUtils.isEmpty(minih5) ? "" : minih5) : mp);
        applicationBean.setApplicationguid(applicationGuid) ;
        // params must be a JSON object with string values, such as {"k":"v"}; text that is not
        // valid JSON makes JsonParser throw JsonSyntaxException out of this method.
        if (!TextUtils.isEmpty(params)) {
            Map<String, String> extras = new HashMap<>();
            JsonElement jsonElement = JsonParser.parseString(params);
            Type type1 = new TypeToken<Map<String, String>>() {
            }.getType();
            extras = gson.fromJson(jsonElement, type1);
            applicationBean.setParams(extras);
        }

        Map<String, String> extras = new HashMap<>();
        // context is passed as both of the first two arguments, and extras here is a new empty map
        // that has nothing to do with the params set on the bean.
        AppRouter.getInstance().openApplication(context, context, applicationBean, extras);
    }

    // 判断是否是首页，调用对应方法
    public final void showMainTab(Context context) {
        // WplMainActivity is tested first and opens its drawer; a MainActivity calls onShow
        // instead; any other context does nothing.
        if (context instanceof WplMainActivity) {
            WplMainActivity activity = (WplMainActivity) context;
            activity.openDrawer();
        } else if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            activity.onShow();
        }
    }
}
