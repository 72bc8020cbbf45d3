/*
 * Drives the launch screen: it runs the device and signing checks, asks the model for app
 * parameters, picks the launch image, and decides when to leave the screen. start() queues a
 * handler message whose delay also counts the launch image's stay time. When the parameters
 * arrive, AppParamsCallback sets isGetAppParamsSuccess and later calls tryGo. tryGo either starts
 * the first-launch flow or sends the user to login; once it acts, it clears the handler's queue so
 * no later message navigates a second time. The during, isFull and isGetAppParamsSuccess fields
 * are shared between the launch-image lookup, the handler and the callback.
 */
package com.quaralia.app.presenter;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.bean.DefaultLanuchBean;
import com.quaralia.app.bean.FestivalLanuchBean;
import com.quaralia.app.impl.IInit;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import app.home.contract.LaunchView;
import app.home.contract.NavigationView;
import app.home.contract.OpenCloseView;
import lib.frame.app.model.LaunchModel;
import util.DailyRecordsReporter;
import app.core.callback.ResponseCallback;
import lib.frame.app.event.ErrorEvent;
import lib.frame.plugin.bus.ELog;
import app.common.AppContext;
import app.common.ConfigStore;
import app.common.device.KeyboardUtil;
import ui.search.PageHost;
import lib.protect.env.DeviceSecurity;

/**
 * 启动界面的presenter层
 */
@Deprecated
public class InitPresenter implements IInit.IPresenter {

    /**
     * Cleared in onDestroy, so every callback checks it for null before use.
     */
    private NavigationView initView;
    public final LaunchView initModel;
    private PageHost pageControl;
    Handler handler;
    /**
     * Stay time in milliseconds. getLanuchPicFile sets it from the chosen launch bean; it stays 0
     * if no bean supplies a value that can be parsed.
     */
    long during = 0;// 启动页停留时长
    /**
     * Taken when the presenter is built. handlerDuring measures elapsed stay time from this
     * moment.
     */
    public final long startTime = System.currentTimeMillis();
    private boolean isFull = true;// 是否显示全屏(true全屏显示否则非全屏)
    /**
     * Set to true only by AppParamsCallback.onResponse. tryGo needs it before it will route to
     * login.
     */
    boolean isGetAppParamsSuccess = false;
    /**
     * Delay in milliseconds between the what-0 check and the follow-up what-1 check.
     */
    public final long requestInterval = 3000;

    /**
     * Non-null only after the signature hash check fails, and start() stops at that point.
     */
    private String errerToast;//错误提示文案

    public InitPresenter(NavigationView initView, PageHost pageControl) {
        this.initView = initView;
        this.pageControl = pageControl;
        initModel = new LaunchModel();
        // Message 0 is the first timed check. If tryGo returns true (nothing decided yet), it
        // queues message 1 one interval later. Message 1 tries again and calls onReset if still
        // undecided. Message 2 requests the config again.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        boolean allow = tryGo();
                        if (allow) {
                            handler.sendEmptyMessageDelayed(1, requestInterval);
                        }
                        break;
                    case 1:
                        boolean ret = tryGo();
                        if (ret) {
                            if (InitPresenter.this.initView != null) {
                                InitPresenter.this.initView.onReset();
                            }
                        }
                        break;
                    case 2:
                        if (InitPresenter.this.initView != null) {
                            requestAppConfig();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void start() {
        Context mContext = AppContext.getApplication();
        // The environment check runs only when the build's app_env_check string is exactly "1". A
        // rooted, emulated or hooked device gets a tip, and nothing else is scheduled.
        if (TextUtils.equals("1", mContext.getString(R.string.app_env_check))) {
            //启用了环境检测
            if (DeviceSecurity.isRooted(mContext, null) ||
                    DeviceSecurity.isEmulator() ||
                    DeviceSecurity.isHooked()) {
                //有环境问题
                if (initView != null) {
                    initView.showTip(mContext.getString(R.string.warn_device_unsafe));
                }
                return;
            }
        }
        // The hash check must come first because it may set errerToast and clear the handler. In
        // that case the config request and the timed message are never issued.
        chechApkHash();
        if (errerToast != null) {
            return;
        }
        initModel.finishLaunch();
        requestAppConfig();

        // 按最小3秒来
        handler.sendEmptyMessageDelayed(0, 3000 + during);

        //记录日志
        DailyRecordsReporter.recordOperation("2");
    }

    @Override
    public void showPrivacy(OpenCloseView view, String msg, String accessDes) {

    }

    /**
     * Runs only when app_checkhash_enable is "1". It passes if the stored "app-apk-hash" string
     * contains the current signature hash; otherwise it sets errerToast, drops queued messages and
     * shows the tip.
     */
    public void chechApkHash() {
        Application context = AppContext.getApplication();
        //验证app hash
        if (!"1".equals(context.getString(R.string.app_checkhash_enable))) {
            return;
        }
        String hashs = ConfigStore.INSTANCE.getString("app-apk-hash");
        String curHash = getApkHash(context);

        //校验失败，弹出提示信息
        if (hashs.contains(curHash)) {
            return;
        }
        errerToast = context.getString(R.string.warn_hash_wrong);
        if (initView != null) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            initView.showTip(errerToast);
        }

    }

    /**
     * Returns the SHA-1 of the first signing certificate as upper-case hex bytes joined by colons.
     * Any exception returns an empty string.
     */
    public String getApkHash(Context context) {
        try {

            Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] byteSign = sigs[0].toByteArray();
            MessageDigest digests = MessageDigest.getInstance("SHA1");
            byte[] sha1 = digests.digest(byteSign);
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < sha1.length; i++) {
                // Single-digit hex values are zero-padded, so byte 0x0A becomes "0A". The bytes
                // {0x0A, 0xFF} produce "0A:FF:", and the trailing colon is cut below, giving
                // "0A:FF".
                String appendString = Integer.toHexString(0xFF & sha1[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    sb.append("0");
                sb.append(appendString);
                sb.append(":");
            }

            String endString = sb.toString();
            endString = endString.substring(0, endString.length() - 1);
            return endString;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return "";
    }

    /**
     * Each call sends a new request with a new callback bound to this presenter.
     */
    public void requestAppConfig() {
        // The response is handled in AppParamsCallback, which sets isGetAppParamsSuccess and starts
        // a delayed tryGo.
        initModel.loadAppParams(new AppParamsCallback(this));
    }

    @Override
    public void appHotStart() {
        // The hot-start report ignores both success and failure.
        getInitModel().reportHotStart(new ResponseCallback<Void>() {
            @Override
            public void onResponse(Void object) {

            }

            @Override
            public void onFailure(int i, String s, JsonObject object) {

            }
        });
    }

    public long getDuring() {
        return during;
    }

    public String getErrerToast() {
        return errerToast;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The path built from getLaunchPicCacheDir is checked before the one built from
     * getLaunchPicFilesDir. Returns null when neither file exists.
     */
    public File getLanuchPicByName(String filename) {
        // Both paths are built first. The cache-directory file is returned when present, then the
        // files-directory one.
        String filesPicPath = initModel.getLaunchPicFilesDir() + File.separator + filename;
        String cachePicPath = initModel.getLaunchPicCacheDir() + File.separator + filename;
        File file = new File(cachePicPath);
        if (file.exists()) {
            return file;
        }
        file = new File(filesPicPath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    @Override
    public File getLanuchPicFile() {
        DefaultLanuchBean defaultLanuchBean = initModel.getDefaultLaunch();
        List<FestivalLanuchBean> festivalLanuchBeans = initModel.getFestivals();
        long time = System.currentTimeMillis();
        if (festivalLanuchBeans != null && festivalLanuchBeans.size() > 0) {
            for (FestivalLanuchBean b : festivalLanuchBeans) {
                if (time > b.startdate && time < b.enddate) {
                    isFull = b.isfull == 1;
                    // "during" is in seconds and may be fractional ("1.5" gives 1500 ms). On a
                    // parse failure, during keeps its previous value.
                    try {
                        during = (long) (Double.parseDouble(b.during) * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String url = getImgurl(b);
                    if (!TextUtils.isEmpty(url) && url.contains("filename=")) {
                        // Takes everything after the first "filename=". A URL ending in
                        // "?filename=a.png" looks up "a.png".
                        return getLanuchPicByName(url.substring(url.indexOf("filename=") + "filename=".length()));
                    }
                    return null;
                }
            }
        }
        // Reached only when no festival window matches. The default bean then sets isFull and
        // during in the same way.
        if (defaultLanuchBean != null) {
            isFull = (defaultLanuchBean.isfull == 1);
            try {
                during = (long) (Double.parseDouble(defaultLanuchBean.during) * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = getImgurl(defaultLanuchBean);
            if (!TextUtils.isEmpty(url) && url.contains("filename=")) {
                return getLanuchPicByName(url.substring(url.indexOf("filename=") + "filename=".length()));
            }
        }
        return null;
    }

    /**
     * Phones use the phone URL. On large or bigger screen layouts, width <= height picks
     * pad_vertical and anything else picks pad_horizontal. With no pageControl, the phone URL is
     * kept.
     */
    public String getImgurl(DefaultLanuchBean b) {
        String url = b.phone;
        if (pageControl != null) {
            Context mContext = pageControl.getContext();
            if (((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)) {
                if (KeyboardUtil.getScreenWidth(mContext) <= KeyboardUtil.getScreenHeight(mContext)) {
                    url = b.pad_vertical;
                } else if (KeyboardUtil.getScreenWidth(mContext) >= KeyboardUtil.getScreenHeight(mContext)) {
                    url = b.pad_horizontal;
                }
            }
        }
        return url;
    }

    public PageHost getPageControl() {
        return pageControl;
    }

    public long getStartTime() {
        return startTime;
    }

    // 启动页未到停留时长时，延迟到时长结束再发送消息
    public boolean handlerDuring() {
        // If during is 5000 and 1200 ms have passed, message 1 is queued in 3800 ms. The method
        // returns true in every case.
        long passed = System.currentTimeMillis() - startTime;
        if (passed < during) {
            handler.sendEmptyMessageDelayed(1, during - passed);
        }
        return true;
    }

    public boolean isGetAppParamsSuccess() {
        return isGetAppParamsSuccess;
    }

    /**
     * Returns false once it has taken over navigation, and true when the caller should keep
     * waiting. A first launch wins over the login route, even when the parameters have already
     * loaded.
     */
    public boolean tryGo() {
        if (initModel.isFirstLaunch()) {
            if (handler != null) {
                // Drops pending timed checks so they cannot fire while the first-launch load is
                // running.
                handler.removeCallbacksAndMessages(null);
            }
            initModel.loadLaunch(new ResponseCallback<Void>() {
                @Override
                public void onResponse(Void response) {
                    if (initView != null) {
                        initView.onCancel();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject response) {
                    //非401，417
                    if (initView != null && errorCode != 417 && errorCode != 401) {
                        initView.onBack();
                    }
                }
            });
            return false;
        } else if (initView != null && isGetAppParamsSuccess) {
            // 否则进入登录页
            initView.goLogin();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops pending messages and clears references. Later callbacks then see nulls and skip
        // their UI work.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (initView != null) {
            initView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    public NavigationView getInitView() {
        return initView;
    }

    public LaunchView getInitModel() {
        return initModel;
    }

    public boolean isFull() {
        return isFull;
    }

    @Override
    public void clickOnJump() {

    }

    public long getRequestInterval() {
        return requestInterval;
    }

    @Override
    public boolean getIsFull() {
        return isFull;
    }

    /**
     * 应用参数请求回调
     */
    public static class AppParamsCallback implements ResponseCallback {
        public final InitPresenter presenter;

        public AppParamsCallback(InitPresenter presenter) {
            this.presenter = presenter;
        }

        private void tryGoLater() {
            presenter.tryGo();
        }

        @Override
        public void onResponse(Object object) {
            // The festival load result is ignored; it only refreshes data for later launch-image
            // lookups.
            presenter.getInitModel().loadFestival(new ResponseCallback<Void>() {
                @Override
                public void onResponse(Void object) {
                }

                @Override
                public void onFailure(int code, String message, JsonObject response) {
                }
            });
            // The flag is set before the delayed tryGo, so that call, and any handler check after
            // it, can route to login.
            presenter.isGetAppParamsSuccess = true;
            if (presenter.handler != null) {
                // Waits the launch image's stay time before deciding. Nothing is posted if the
                // presenter was destroyed.
                presenter.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryGoLater();
                    }
                }, presenter.during);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, JsonObject response) {
            // A failed request is only logged. The flag stays false, so only the first-launch
            // route or the handler's onReset path can move on.
            ELog.log(new ErrorEvent(errorMsg));
        }

        public static Object asObject(String s) {
            return s;
        }
    }
}
