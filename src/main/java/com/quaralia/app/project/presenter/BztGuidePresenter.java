/*
 * Runs launch-screen startup, which covers optional device and APK hash checks, loading app
 * parameters, and then routing to the main or login page. Two BehaviorSubjects serve as readiness
 * signals. initInfo emits to initDataSubject after the checks on an io thread, and the config load
 * callback emits to requestConfigSubject. goLogin combines the two and acts on the main thread. If
 * the config load fails, the error goes to an init-status page and the launch page finishes. Every
 * subscription is held in one CompositeDisposable that destroy disposes.
 */
package com.quaralia.app.project.presenter;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.project.impl.IGuide;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import app.home.contract.LaunchView;
import lib.frame.app.model.LaunchModel;
import app.core.callback.ResponseCallback;
import app.common.AppContext;
import app.common.ConfigStore;
import app.common.device.DeviceInfo;
import service.locator.ServiceLocator;
import ui.search.PageHost;
import lib.security.env.EnvironmentChecker;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

public class BztGuidePresenter implements IGuide.IPresenter {
    /**
     * Resolved once through ServiceLocator when the presenter is constructed.
     */
    private final ICommonInfoProvider mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    public final IGuide.IView view;
    public final PageHost control;
    public final CompositeDisposable mCompositeDisposable;
    public final LaunchView initModel;

    public long interval = 6;

    /**
     * A BehaviorSubject replays its latest value, so goLogin can subscribe before or after these
     * emit and still see the result.
     */
    public final BehaviorSubject<Boolean> initDataSubject;
    public final BehaviorSubject<Boolean> requestConfigSubject;

    public BztGuidePresenter(IGuide.IView view, PageHost control) {
        initDataSubject = BehaviorSubject.create();
        requestConfigSubject = BehaviorSubject.create();

        this.view = view;
        this.control = control;
        this.mCompositeDisposable = new CompositeDisposable();
        this.initModel = new LaunchModel();
    }

    @Override
    public void start() {
        // initInfo runs only when the launching intent has isInitData=true. Otherwise
        // initDataSubject never emits and goLogin's combination never fires.
        if (control.getActivity().getIntent().getBooleanExtra("isInitData", false)) {
            initInfo();
        }
    }

    @Override
    public void destroy() {
        // After dispose, RxJava disposes any disposable added to this container straight away, so
        // late subscriptions do not run.
        mCompositeDisposable.dispose();
    }

    public long getInterval() {
        return interval;
    }


    /**
     * combineLatest emits only after both subjects have emitted at least once. An error on either
     * subject, such as a failed config load, goes to onGuideError instead.
     */
    @Override
    public void goLogin() {
        // Proceeds only once both the init data and the app config have been delivered
        Disposable subscribe = Observable.combineLatest(
                initDataSubject,
                requestConfigSubject,
                (initDone, configDone) -> initDone && configDone
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onInitAndConfigReady
                        , this::onGuideError
                );
        // Tracked so that destroy cancels the wait.
        mCompositeDisposable.add(subscribe);
    }

    public void initInfo() {
        // The steps run in order on an io thread. An exception from either check skips
        // requestAppConfig and goes to showInitError, and initDataSubject then never receives a
        // value.
        Disposable subscribe = Observable.just(1)
                .map(
                        delayTick -> {
                            checkSafeEnvironment();
                            chechApkHash();
                            // This only starts the load. Its result reaches requestConfigSubject
                            // later through the callback, so initDataSubject is set to true
                            // without waiting for it.
                            requestAppConfig();
                            return true;
                        }
                )
                .subscribeOn(Schedulers.io())
                .subscribe(
                        initDataSubject::onNext
                        , this::showInitError
                );
        mCompositeDisposable.add(subscribe);
    }

    private void showInitError(Throwable throwable) throws Exception {

        // A null or empty message is not shown, so the page stays as it is with no feedback.
        if (!TextUtils.isEmpty(throwable.getMessage())) {
            if (view != null) {
                view.showError(throwable.getMessage());
            }
        }
    }

    public void chechApkHash() throws Exception {
        Application app = AppContext.getApplication();

        // The check runs only when the resource flag app_checkhash_enable equals "1".
        if ("1".equals(app.getString(R.string.app_checkhash_enable))) {
            String prodHash = ConfigStore.INSTANCE.getString("app-apk-hash");
            String xHash = DeviceInfo.getApkHash(app);

            // This uses a substring test, so the check passes whenever the computed hash appears
            // anywhere in the stored value.
            boolean ok = prodHash.contains(xHash);
            if (!ok) {
                // This message reaches the user through showInitError.
                throw new Exception(app.getString(R.string.warn_hash_wrong));
            }
        }
    }

    public void checkSafeEnvironment() throws Exception {
        Context context = AppContext.getApplication();

        // Gated by the app_env_check resource. If any one of the three risk checks reports true,
        // initialization aborts.
        if (TextUtils.equals("1", context.getString(R.string.app_env_check))) {
            if (EnvironmentChecker.hasContextRisk(context, null) || EnvironmentChecker.hasRuntimeRisk()
                    || EnvironmentChecker.hasSystemRisk()) {
                throw new Exception(context.getString(R.string.warn_device_unsafe));
            }
        }
    }


    private void onInitAndConfigReady(Boolean init_and_config) throws Exception {
        // The combined value is false if either subject emitted false. In this class both subjects
        // only ever emit true.
        if (!init_and_config)
            return;

        if (view != null) {
            // The current version name is stored under ejs_currentVersion before routing, or an
            // empty string is stored when there is no host.
            String appVersion = control != null ? DeviceInfo.getVersionName(control.getContext()) : "";
            ConfigStore.INSTANCE.putString("ejs_currentVersion", appVersion);

            boolean isLogin = mCommonInfoProvider.isLogin();
            if (isLogin){
                view.goMain();
            }else {
                view.goLogin();
            }

        }
    }

    private void onGuideError(Throwable throwable) throws Exception {
        // Opens the init-status route first, then closes this page.
        PageRouter.getsInstance().build("/activity/initstatus").navigation();
        finish();
    }

    public void requestAppConfig() {
        initModel.loadAppParams(new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object data) {
                BztGuidePresenter.this.requestConfigSubject.onNext(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, JsonObject jsonObject) {
                // onError terminates the subject, so later emissions are ignored. A
                // BehaviorSubject also replays the error to subscribers that arrive afterwards, so
                // goLogin still reaches onGuideError.
                BztGuidePresenter.this.requestConfigSubject.onError(new Exception(errorMessage));
            }
        });
    }

    public void finish() {
        if (control != null) {
            control.hideLoading();
            // Finishes the activity and then also calls the host's own finish.
            control.getActivity().finish();
            control.finish();
        }

    }
}
