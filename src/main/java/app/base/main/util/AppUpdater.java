/*
 * Runs one update check at a time against the server, keeps the answer in bean, and uses its flags
 * to decide whether to show loading, open the update dialog or show a toast. check or
 * requestUpdate starts the call, and its result arrives on the main thread, where onChecked clears
 * the busy state before the callback runs. hasNewVersion, showCheckResult and showUpdateDialog all
 * read the last stored answer, so they show nothing until a check has succeeded. release stops a
 * running call, closes the dialog and drops the listener.
 */
package app.base.main.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.restapi.EmpApiCall;

import app.core.callback.ResponseCallback;
import app.network.callback.ResultCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.quaralia.core.rxjava.bean.BaseData;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import lib.frame.core.service.util.AppUtil;
import ui.search.PageHost;

/**
 * Asks the server for the newest version, compares it with the installed one and offers the
 * update. A forced update cannot be dismissed.
 */
public class AppUpdater {
    /**
     * Comes from the page host or the activity. A null context turns off version comparison and
     * every dialog.
     */
    private final Context context;
    private final PageHost pageControl;
    private boolean autoCheck;
    private boolean showLoading;
    private boolean showUpdateTip = true;
    private boolean showResult;
    private boolean cancelable = true;
    /**
     * true from the start of a request until onChecked runs; while it is set, further requests are
     * ignored.
     */
    private boolean checking;
    private boolean updating;
    private UpdateBean bean;
    private ResponseCallback<UpdateBean> updateListener;
    private Disposable disposable;
    private AlertDialog dialog;

    public AppUpdater(PageHost pageControl) {
        this.pageControl = pageControl;
        this.context = pageControl.getContext();
    }

    public AppUpdater(Activity activity) {
        this.pageControl = null;
        this.context = activity;
    }

    /** true: the update dialog opens by itself when a newer version is found */
    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    public void setShowProgress(boolean show) {
        this.showLoading = show;
    }

    public void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    public void setShowUpdateTip(boolean show) {
        this.showUpdateTip = show;
    }

    /** true: after a check asked for by the user, the result is shown */
    public void setShowResult(boolean show) {
        this.showResult = show;
    }

    /** a silent check shows no loading and no result ("newest version"); a newer version opens the dialog by itself */
    public void setSilent(boolean silent) {
        this.showLoading = !silent;
        this.showResult = !silent;
        this.autoCheck = silent;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setUpdateListener(ResponseCallback<UpdateBean> listener) {
        this.updateListener = listener;
    }

    public boolean isChecking() {
        return checking;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void check() {
        requestUpdate(updateListener);
    }

    public void requestUpdate(ResponseCallback<UpdateBean> callback) {
        // A second request made while one is running returns at once, and its callback is never
        // called.
        if (checking) {
            return;
        }
        checking = true;
        if (showLoading && pageControl != null) {
            pageControl.showLoading();
        }
        Observable<BaseData<UpdateBean>> call = EmpApiCall.update();
        // With no call to make, the busy state is cleared first, then the callback gets code -1
        // with an empty message.
        if (call == null) {
            onChecked();
            if (callback != null) {
                callback.onFailure(-1, "", new JsonObject());
            }
            return;
        }
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<UpdateBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(UpdateBean data) {
                        // The busy state is cleared before the dialog and the callback, so a
                        // callback that starts a new request is not ignored.
                        onChecked();
                        bean = data;
                        // The dialog opens by itself only when autoCheck and showUpdateTip are
                        // both set and the version is newer. The callback runs either way.
                        if (autoCheck && showUpdateTip && hasNewVersion()) {
                            showUpdateDialog();
                        }
                        if (callback != null) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String message, JsonObject data) {
                        onChecked();
                        if (callback != null) {
                            callback.onFailure(code, message, data);
                        }
                    }
                });
    }

    private void onChecked() {
        checking = false;
        if (showLoading && pageControl != null) {
            pageControl.hideLoading();
        }
    }

    /**
     * Whether the last answer names a newer version than the installed one; versions are compared
     * number by number ("8.10" is newer than "8.9").
     */
    public boolean hasNewVersion() {
        if (bean == null || TextUtils.isEmpty(bean.versionname) || context == null) {
            return false;
        }
        return compareVersion(bean.versionname, AppUtil.getVersionName(context)) > 0;
    }

    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // The shorter version is padded with 0. For example, 2.0.1 against 2.0 compares 2=2, then
        // 0=0, then 1>0, giving 1, while 2.0 against 2.0.0 gives 0.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            // Non-digits are stripped first, so "3-beta" reads as 3. A part with no digits, or one
            // beyond the int range, makes parseInt throw and counts as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * After a check asked for by the user: the update dialog, or a note that this is the newest
     * version.
     */
    public void showCheckResult() {
        if (!showResult || context == null) {
            return;
        }
        if (hasNewVersion()) {
            showUpdateDialog();
        } else {
            Toast.makeText(context, R.string.about_noupdate, Toast.LENGTH_SHORT).show();
        }
    }

    public void showUpdateDialog() {
        // A finishing activity cannot host a dialog, so nothing is shown then.
        if (bean == null || context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Any dialog already open is closed first, so at most one dialog is open at a time.
        dismiss();
        boolean force = bean.isForce();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.about_text_update) + " " + bean.versionname)
                .setMessage(bean.updatecontent)
                .setCancelable(cancelable && !force)
                .setPositiveButton(R.string.confirm, (d, w) -> download());
        // A forced update, or cancelable set to false, gives no cancel button and blocks closing
        // by back or by touching outside.
        if (cancelable && !force) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        dialog = builder.show();
        // Setting the button's own listener after show replaces the handler that would also
        // dismiss the dialog, so a forced dialog stays open after confirm.
        if (force) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> download());
        }
    }

    private void download() {
        if (bean == null || TextUtils.isEmpty(bean.downloadurl)) {
            return;
        }
        updating = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.downloadurl));
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** stops a running check; its answer is dropped */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            // After dispose the observer gets no more events, so onChecked is called here to clear
            // checking and hide the loading.
            disposable.dispose();
        }
        if (checking) {
            onChecked();
        }
    }

    public void release() {
        cancel();
        dismiss();
        // With the listener dropped, a later check() passes null and nobody is called back.
        updateListener = null;
    }
}
