package app.home.contract;

import android.util.Pair;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.QuickBean;

import java.util.List;

import app.core.callback.ResponseCallback;
import io.reactivex.Observable;

/**
 * The card loaders return Observable of a pair: the card list plus a Boolean flag. saveCards alone
 * reports through a callback; the other members return values or Observable.
 */
public interface PortalDataSource {
    Observable<Pair<List<CardDetailBean>, Boolean>> loadCards(String portalGuid);

    Observable<Pair<List<CardDetailBean>, Boolean>> loadPairs(String portalGuid, String modelcode);

    Observable<Pair<List<CardDetailBean>, Boolean>> loadAllPortals(String portalGuid, String modelcode);

    Observable<List<PortalBean>> loadPortals(String modelcode, String type1);

    Observable<List<ApplicationBean>> saveCard(String portalGuid, CardDetailBean card);

    List<CardDetailBean> getCards();

    List<PortalBean> getCachedPortalBeans();

    List<QuickBean> getAppQuickStart();

    void cachePortals(List<PortalBean> portalList);

    void saveCards(List<CardDetailBean> cardList, ResponseCallback<Boolean> responseCallback);
}
