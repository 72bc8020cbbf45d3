/*
 * Declares the main page's data operations: password status, portal applications and cards,
 * agreement checks, nearest platform lookup by coordinates, platform selection, advertisements,
 * user info, tab list and app visit logging. Most report through ResponseCallback, and a few
 * getters return lists already held by an implementation.
 */
package app.home.contract2;

import android.util.Pair;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.project.bean.AdvertisementBean;
import com.quaralia.app.project.bean.UserInfoBean;
import com.google.gson.JsonObject;

import java.util.List;

import app.core.callback.ResponseCallback;

import io.reactivex.Observable;

public interface MainPageDataSource {
    void loadPwdStatus(ResponseCallback<JsonObject> callback);
    /**
     * Unlike the callback methods, these two return an Observable value. loadCards pairs the card list
     * with a Boolean.
     */
    Observable<List<ApplicationBean>> loadApplications(String portalGuid, CardDetailBean cardInfo);
    Observable<Pair<List<CardDetailBean>, Boolean>> loadCards(String portalGuid, String modelcode);
    void checkAgreement(String infoTag, ResponseCallback<JsonObject> callback);
    List<CardDetailBean> getCards();
    /**
     * Takes longitude before latitude, the reverse of the common lat, lon order.
     */
    void loadSelectedAndNearestPlatform(double lon, double lat, ResponseCallback<JsonObject> callback);
    List<QuickBean> getAppQuickStart();
    List<PortalBean> getCachedPortalBeans();
    void selectPlatform(String platformCode, ResponseCallback<JsonObject> callback);
    void loadAdvertisements(String position, ResponseCallback<List<AdvertisementBean>> callback);
    void loadUserInfo(ResponseCallback<UserInfoBean> callback);
    void loadTabList(ResponseCallback<JsonObject> callback);
    /**
     * Returns nothing and takes no callback, so a caller gets neither a result nor an error.
     */
    void recordAppVisitLog(String id, String code, String type);
}
