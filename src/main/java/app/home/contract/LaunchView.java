package app.home.contract;

import com.quaralia.app.bean.DefaultLanuchBean;
import com.quaralia.app.bean.FestivalLanuchBean;
import com.google.gson.JsonObject;

import java.util.List;

import app.core.callback.ResponseCallback;

/**
 * Startup data: synchronous getters for launch state, plus loaders that report through callbacks.
 * reportHotStart and loadLaunch use Void callbacks, so they signal completion only.
 */
public interface LaunchView {
    void loadConfig(ResponseCallback<JsonObject> responseCallback);

    void reportHotStart(ResponseCallback<Void> responseCallback);

    DefaultLanuchBean getDefaultLaunch();

    boolean isFirstLaunch();

    List<FestivalLanuchBean> getFestivals();

    void loadLaunch(ResponseCallback<Void> responseCallback);

    String getAvatar();

    String getVersion();

    String getLaunchPicFilesDir();

    String getLaunchPicCacheDir();

    void finishLaunch();

    void loadFestival(ResponseCallback responseCallback);

    void loadAppParams(ResponseCallback responseCallback);

    void clearCache();
}
