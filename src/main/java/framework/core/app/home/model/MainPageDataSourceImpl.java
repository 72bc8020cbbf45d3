package framework.core.app.home.model;

import android.util.Pair;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.project.bean.AdvertisementBean;
import com.quaralia.app.project.bean.UserInfoBean;
import com.quaralia.app.project.restapi.BztApiCall;
import com.quaralia.core.net.SimpleRequest;

import java.util.List;

import app.core.callback.ResponseCallback;
import app.home.contract2.MainPageDataSource;
import app.portal.PortalRepository;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * The work area home page's data: portals, cards and their applications as the portal repository
 * keeps them, and the work area's own calls under mcert/app/ (password status, user and tab
 * information, secrecy agreement, nearest and selected platform, ads, visit log).
 */
public class MainPageDataSourceImpl extends PortalRepository implements MainPageDataSource {

    private static <T> void request(Call<ResponseBody> call, ResponseCallback<T> callback) {
        if (call == null) {
            if (callback != null) {
                callback.onFailure(-1, "", null);
            }
            return;
        }
        new SimpleRequest<>(call, callback).call();
    }

    /** The password status (pwdstatus). */
    @Override
    public void loadPwdStatus(ResponseCallback<JsonObject> callback) {
        request(BztApiCall.getPwdStatus(), callback);
    }

    /** The signed-in user's information with the work area's tab list (tablist). */
    @Override
    public void loadTabList(ResponseCallback<JsonObject> callback) {
        request(BztApiCall.getUserInfo(), callback);
    }

    /** The applications of one card of the portal. */
    @Override
    public Observable<List<ApplicationBean>> loadApplications(String portalGuid, CardDetailBean cardInfo) {
        return saveCard(portalGuid, cardInfo);
    }

    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> loadCards(String portalGuid, String modelcode) {
        return loadPairs(portalGuid, modelcode);
    }

    /** Whether the user accepted the current secrecy declaration (isagreed, infoversion). */
    @Override
    public void checkAgreement(String infoTag, ResponseCallback<JsonObject> callback) {
        request(BztApiCall.checkAgreement(infoTag), callback);
    }

    /** The platform last selected and the nearest one (selected, nearest). */
    @Override
    public void loadSelectedAndNearestPlatform(double lon, double lat, ResponseCallback<JsonObject> callback) {
        request(BztApiCall.getSelectedUnitOrg(lon, lat), callback);
    }

    /** Selects the platform with that code. */
    @Override
    public void selectPlatform(String platformCode, ResponseCallback<JsonObject> callback) {
        request(BztApiCall.selectplatform(platformCode), callback);
    }

    @Override
    public void loadAdvertisements(String position, ResponseCallback<List<AdvertisementBean>> callback) {
        request(BztApiCall.getAdInfo(position), callback);
    }

    /** The home page's user information. */
    @Override
    public void loadUserInfo(ResponseCallback<UserInfoBean> callback) {
        request(BztApiCall.getMainpageInfo(), callback);
    }

    @Override
    public void recordAppVisitLog(String id, String code, String type) {
        request(BztApiCall.recordAppVisitLog(id, code, type), null);
    }
}
