/*
 * Fetches an applet's detail from the platform REST service through Retrofit. When asked to load
 * or refresh, it downloads the package named in the detail with OkHttp and hands it to
 * PluginConfig.install. Both load and refresh wrap the same install step, which runs inside map,
 * so the download blocks whichever thread the detail observable emits on. Progress goes out
 * through two optional listeners: the state listener sees STATE_LOADING and then STATE_DONE around
 * a download, and the status listener sees the HTTP code, or -1 on an exception.
 */
package app.platform.ejs.epth5.repository;

import android.text.TextUtils;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.ejs.epth5.bean.Epth5Bean;
import com.quaralia.ejs.epth5.bean.Epth5DetailBean;
import com.quaralia.ejs.epth5.bean.IEpth5DetailBean;
import com.quaralia.ejs.epth5.bean.PluginJsonBean;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;

import app.core.net.RetrofitFactory;
import app.platform.core.result.PluginResult;
import app.platform.ejs.epth5.loader.PluginConfig;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import service.locator.ServiceLocator;

/**
 * 小程序详情与小程序包：向平台取详情，包版本与详情不一致（或强制刷新）时下载并安装新包
 */
public class DetailRepository {
    /** 正在下载更新 */
    public static final int STATE_LOADING = 3;
    /** 更新完成 */
    public static final int STATE_DONE = 4;
    /** 当前 EJS 的版本，小程序包要求的最低版本高于它时不能运行 */
    public static final String EJS_VERSION = "4.2.2.33";

    public interface OnStateListener {
        void onState(Integer state, IEpth5DetailBean detail);
    }

    public interface OnStatusListener {
        void onStatus(Integer status);
    }

    /**
     * The request body is a single form field named params, carrying the JSON text built in
     * getDetail.
     */
    public interface Epth5Service {
        @FormUrlEncoded
        @POST("mp/getmpdetail")
        Observable<BaseData<Epth5DetailBean>> getDetail(@Field("params") String params);
    }

    private final String appId;
    private final boolean debug;
    private final PluginConfig loader;
    private OnStateListener onStateListener;
    private OnStatusListener onStatusListener;

    public DetailRepository(String appId, boolean debug, PluginConfig loader) {
        this.appId = appId;
        this.debug = debug;
        this.loader = loader;
    }

    public void setOnStateListener(OnStateListener listener) {
        onStateListener = listener;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        onStatusListener = listener;
    }

    /**
     * 平台上的小程序详情；平台地址未配置时为 null
     */
    @SuppressWarnings("unchecked")
    public Observable<BaseData<IEpth5DetailBean>> getDetail(boolean useCache, Epth5Bean epth5Bean) {
        String baseUrl = ServiceLocator.getService(ICommonInfoProvider.class).getPlatformRestUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        Epth5Service service = RetrofitFactory.getService(baseUrl, Epth5Service.class);
        if (service == null) {
            return null;
        }
        // Example body: params={"appid":"abc","isdebug":"0","usecache":"1"}; both flags are sent
        // as the strings "1" and "0".
        JsonObject params = new JsonObject();
        params.addProperty("appid", appId);
        params.addProperty("isdebug", debug ? "1" : "0");
        params.addProperty("usecache", useCache ? "1" : "0");
        // Casting through Observable<?> hands out the concrete bean type under its interface type;
        // the elements themselves are not converted.
        return (Observable<BaseData<IEpth5DetailBean>>) (Observable<?>) service.getDetail(params.toString());
    }

    /**
     * 本地包版本与详情不同（或没有本地包）时下载安装
     */
    public Observable<PluginResult<? extends IEpth5DetailBean>> load(Observable<IEpth5DetailBean> detail) {
        return detail.map(bean -> install(bean, false));
    }

    /**
     * 无论版本是否相同都重新下载安装
     */
    public Observable<PluginResult<? extends IEpth5DetailBean>> refresh(Observable<IEpth5DetailBean> detail) {
        return detail.map(bean -> install(bean, true));
    }

    private PluginResult<IEpth5DetailBean> install(IEpth5DetailBean bean, boolean force) {
        PluginResult<IEpth5DetailBean> result = new PluginResult<>();
        PluginJsonBean local = loader.getPluginJson();
        // With the same version and no force, the detail comes back as a success with no download
        // and no listener calls. Versions must match as exact strings here, so "1.0" against
        // "1.0.0" still triggers a download.
        if (!force && local != null && TextUtils.equals(local.version, bean.getVersion())) {
            result.setData(bean);
            return result;
        }
        notifyState(STATE_LOADING, bean);
        Request request = new Request.Builder().url(bean.getDownloadUrl()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // An HTTP failure reports the response code to both the status listener and the
            // result, then sends STATE_DONE.
            if (!response.isSuccessful() || response.body() == null) {
                notifyStatus(response.code());
                result.setError(response.code(), response.message(), null);
                notifyState(STATE_DONE, bean);
                return result;
            }
            loader.install(response.body().byteStream());
            result.setData(bean);
        } catch (Exception e) {
            notifyStatus(-1);
            result.setError(-1, String.valueOf(e.getMessage()), null);
        }
        // Reached on success and after an exception, so a download that has started ends with
        // STATE_DONE on every path.
        notifyState(STATE_DONE, bean);
        return result;
    }

    /**
     * 包要求的最低 EJS 版本不高于当前版本
     */
    public boolean isVersionSupported(PluginJsonBean config) {
        // An empty minimum means any EJS version is fine.
        return TextUtils.isEmpty(config.minEjsVersion) || compare(config.minEjsVersion, EJS_VERSION) <= 0;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Compares the versions part by part as numbers and pads the shorter one with zeros:
        // "1.10" is newer than "1.9", and "4.2" equals "4.2.0".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        // Keeps only the leading digits of a part: "33beta" reads as 33, and a part with no
        // leading digits, such as "rc1", reads as 0.
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private void notifyState(int state, IEpth5DetailBean bean) {
        if (onStateListener != null) {
            onStateListener.onState(state, bean);
        }
    }

    private void notifyStatus(int status) {
        if (onStatusListener != null) {
            onStatusListener.onStatus(status);
        }
    }
}
