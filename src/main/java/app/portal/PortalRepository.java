/*
 * Fetches portal tabs, cards and card applications as RxJava Observables on the io scheduler,
 * parses them with Gson, and caches the raw JSON under keys built from the user's loginid plus a
 * modelcode or portal guid. Whenever a card loader parses a new list into cards, it may first keep
 * the current list as previousCards, and it returns the list paired with the hasorderbtn flag.
 * loadCards rebuilds that pair from a stored copy, while loadPairs and loadAllPortals fetch it
 * from the server. loadAllPortals also stores the quick-start list that getAppQuickStart reads
 * back, and can switch to the first child portal. saveCards fills in the tips counts of
 * application items from a separate tips request.
 */
package app.portal;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.text.TextUtils;
import android.util.Pair;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.data.restapi.domain.WplTipsBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.TipsApi;
import app.cache.CacheStore;
import app.core.callback.ResponseCallback;
import app.common.ConfigStore;
import app.event.MessageEvent;
import app.home.contract.PortalDataSource;
import com.mobile.core.rx.handler.CustomDataHandler;
import app.net.callback.ListCallback;
import app.valvirio.auth.EmpVersionStore;
import service.locator.ServiceLocator;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the portal and card lists last fetched, and the cache keys they are written under. cards
 * is the latest parsed card list and previousCards the one it replaced. getCards() returns
 * previousCards and getLatestCards() returns cards.
 */
public class PortalRepository implements PortalDataSource {
    /**
     * Written on the io thread by loadPortals and loadAllPortals and read by getCachedPortalBeans.
     * volatile makes each new list visible to other threads.
     */
    public volatile List<PortalBean> cachedPortals;
    public List<CardDetailBean> cards;
    public List<CardDetailBean> previousCards;
    /**
     * Resolved once, when the repository is built. The cache keys below embed the loginid it
     * returns.
     */
    public ICommonInfoProvider infoProvider = ServiceLocator.getService(ICommonInfoProvider.class);

    public final static String EMPTY_STRING = null;
    /** The guid that asks for the list of portals; the one shown first comes from it. */
    public final static String defaultPortalGuid = "1";
    /**
     * Set by loadAllPortals: reset to false on each call and set to true only when the first
     * portal has children.
     */
    public Boolean hasChildPortal = false;

    public final Gson gson = new Gson();

    private Pair<List<CardDetailBean>, Boolean> loadCachedCards(String portalGuid) throws Exception {
        // The same format string, including the trailing full-width character, is passed to
        // CacheStore.saveObject by loadPairs and loadAllPortals. A change to the key has to be
        // made in all three places.
        String key = String.format("showing_protalguid_%s_%s？", infoProvider.getUserInfo().optString("loginid"), portalGuid);
        String cache = ConfigStore.INSTANCE.getString(key);
        boolean hasorderbtn = false;
        // A missing cache entry gives a null JsonObject, so hasorderbtn stays false.
        JsonObject json = gson.fromJson(cache, JsonObject.class);
        if (json != null) {
            JsonElement order = json.get("hasorderbtn");
            if (order != null) {
                hasorderbtn = TextUtils.equals(order.getAsString(), "1");
            }
        }
        // The current list always becomes previousCards here, even when the parsing below fails.
        previousCards = cards;
        try {
            // A null json or a missing cardlist throws inside the try, so cards keeps its old
            // value, which now equals previousCards. The replace renames every occurrence of
            // bannerduring, values included, before the text is mapped to CardDetailBean.
            JsonArray arrayOfCards = JsonParser.parseString(json.get("cardlist").toString().replace("bannerduring", "bannerDuring")).getAsJsonArray();
            cards = gson.fromJson(arrayOfCards, new TypeToken<List<CardDetailBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list in the pair is never null, and it is the field's own list, not a copy.
        if (null == cards) {
            cards = new ArrayList<>();
        }
        return new Pair<>(cards, hasorderbtn);
    }

    @Override
    public List<QuickBean> getAppQuickStart() {

        // Reads the text that loadAllPortals stores under loginid followed by quickstart_; for
        // example, loginid u1 gives the key u1quickstart_. An empty or missing entry returns null,
        // not an empty list.
        String cache = ConfigStore.INSTANCE.getString(infoProvider.getUserInfo().optString("loginid") + "quickstart_");
        return TextUtils.isEmpty(cache) ? null : gson.fromJson(cache, new TypeToken<List<QuickBean>>() {
        }.getType());
    }

    @Override
    public List<PortalBean> getCachedPortalBeans() {
        return cachedPortals;
    }

    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> loadCards(String portalGuid) {

        // The cache read runs on the io scheduler, and any exception from loadCachedCards reaches
        // subscribers through onError.
        return Observable.just(portalGuid).subscribeOn(Schedulers.io())
                .map(this::loadCachedCards);
    }

    @Override
    public void cachePortals(List<PortalBean> portals) {
        cachedPortals = portals;
    }

    public List<CardDetailBean> getLatestCards() {
        return cards;
    }

    @Override
    public Observable<List<ApplicationBean>> saveCard(String portalGuid, CardDetailBean card) {
        return SystemApiCall.getCardApplications(portalGuid, card.getRowguid()).compose(new CustomDataHandler<JsonObject, List<ApplicationBean>>() {
            @Override
            public List<ApplicationBean> handleCustomData(JsonObject data) throws Exception {
                List<ApplicationBean> AppList;
                // A missing or malformed list gives an empty application list instead of an error.
                try {
                    JsonArray arrayOfApps = data.get("list").getAsJsonArray();
                    AppList = gson.fromJson(arrayOfApps, new TypeToken<List<ApplicationBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    AppList = new ArrayList<>();
                }
                return AppList;
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> loadPairs(String portalGuid, String modelcode) {
        // When EmpVersionStore reports support, the call goes through loadAllPortals, which also
        // handles quick-start and child portals. Otherwise the per-portal card request below is
        // used.
        if (EmpVersionStore.INSTANCE.isEmpVersionSupported()) {
            return loadAllPortals(portalGuid, modelcode);
        }
        return SystemApiCall.getCardByProtalGuid(portalGuid, modelcode)
                .compose(new CustomDataHandler<JsonObject, Pair<List<CardDetailBean>, Boolean>>() {
                    @Override
                    public Pair<List<CardDetailBean>, Boolean> handleCustomData(JsonObject data) throws Exception {
                        // When portalDel is "1", the result is an empty list with a null flag.
                        // Caching is skipped, and cards and previousCards are left as they are.
                        if (data.has("portalDel") && TextUtils.equals(data.get("portalDel").getAsString(), "1")) {
                            return new Pair<List<CardDetailBean>, Boolean>(new ArrayList<>(), null);
                        }
                        // The full response is cached under the per-user, per-portal key format
                        // that loadCachedCards also builds.
                        CacheStore.saveObject(String.format("showing_protalguid_%s_%s？",
                                infoProvider.getUserInfo().optString("loginid"), portalGuid), data, false);
                        JsonArray arrayOfCards = JsonParser.parseString(data.get("cardlist").toString().replace("bannerduring", "bannerDuring")).getAsJsonArray();
                        boolean hasorderbtn = TextUtils.equals(data.get("hasorderbtn").getAsString(), "1");
                        String background = data != null && data.has("backgroundimgurl") && data.get("backgroundimgurl") != null
                                ? data.get("backgroundimgurl").getAsString() : "";
                        // For example, modelcode home and loginid u1 give the key
                        // showing_protalbackground_homeu1. A missing URL stores an empty string.
                        CacheStore.saveString("showing_protalbackground_" + modelcode
                                + ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid"), background);
                        // previousCards is replaced only when a current list exists, so while
                        // cards is still null it stays unchanged.
                        if (cards != null) {
                            previousCards = cards;
                        }
                        try {
                            // A mapping failure here keeps the old cards list, so the pair then
                            // carries the previous cards.
                            cards = gson.fromJson(arrayOfCards, new TypeToken<List<CardDetailBean>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null == cards) {
                            cards = new ArrayList<>();
                        }
                        return new Pair<>(cards, hasorderbtn);
                    }
                }).subscribeOn(Schedulers.io());
    }

    @Override
    public void saveCards(List<CardDetailBean> cards, ResponseCallback<Boolean> callback) {
        // A null request means no tips are fetched, and the callback completes at once.
        Observable<BaseData<JsonObject>> tipsRequest = TipsApi.INSTANCE.fetchTips();
        if (tipsRequest == null) {
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            tipsRequest.compose(new CustomDataHandler<JsonObject, List<CardDetailBean>>() {
                @Override
                public List<CardDetailBean> handleCustomData(JsonObject data) throws Exception {
                    List<WplTipsBean> tipsList
                            = new Gson().fromJson(data.getAsJsonArray("cornerlist"), new TypeToken<List<WplTipsBean>>() {
                    }.getType());
                    // Maps each corner type to its count. Entries with an empty type are skipped,
                    // and a repeated type keeps its last count.
                    Map<String, Integer> tipsMap = new HashMap<>();
                    for (WplTipsBean bean : tipsList) {
                        if (TextUtils.isEmpty(bean.getType())) {
                            continue;
                        }
                        tipsMap.put(bean.getType(), bean.getCount());
                    }
                    // This loop walks the cards parameter, which shadows the field, and updates
                    // its application beans in place. The emitted list is that same parameter
                    // list.
                    for (CardDetailBean card : cards) {
                        if (card.getApplicationlist() != null) {
                            for (ApplicationBean appBean : card.getApplicationlist()) {
                                if (appBean.getParams() != null && appBean.getParams().containsKey("tips")) {
                                    String id = appBean.getParams().get("tips");
                                    if (!TextUtils.isEmpty(id) && tipsMap.containsKey(id)) {
                                        appBean.setTips(String.valueOf(tipsMap.get(id)));
                                    }
                                }
                            }
                        }
                    }
                    return cards;
                }

            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ListCallback<List<CardDetailBean>>() {
                // Success and error both call onResponse(null) on the main thread, so the callback
                // signals only that the tips pass has finished.
                @Override
                public void onSuccess(List<CardDetailBean> data) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg, JsonObject response) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            });
        }
    }

    @Override
    public Observable<List<PortalBean>> loadPortals(String modelcode, String type1) {

        return SystemApiCall.getPortal(modelcode, type1)
                .compose(new CustomDataHandler<JsonObject, List<PortalBean>>() {
                    @Override
                    public List<PortalBean> handleCustomData(JsonObject data) throws Exception {
                        String loginid = infoProvider.getUserInfo().optString("loginid");
                        JsonElement jsonElement = data.get("portal");
                        // A type1 of "1" stores the raw portal array under portal_single_ plus
                        // modelcode plus loginid, and any other value uses portal_all_.
                        // loadAllPortals writes the same portal_single_ key.
                        if (TextUtils.equals(type1, "1")) {
                            CacheStore.saveJson("portal_single_" + modelcode + loginid, jsonElement);
                        } else {
                            CacheStore.saveJson("portal_all_" + modelcode + loginid, jsonElement);
                        }
                        JsonArray array = jsonElement.getAsJsonArray();
                        // The parsed list replaces cachedPortals before it is emitted.
                        cachedPortals = gson.fromJson(array, new TypeToken<List<PortalBean>>() {
                        }.getType());
                        return cachedPortals;
                    }

                }).subscribeOn(Schedulers.io());
    }

    @Override
    public List<CardDetailBean> getCards() {
        return previousCards;
    }

    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> loadAllPortals(String portalGuid, String modelcode) {
        // Tabs come from app.api.PortalRepository, a different class from this one despite the
        // shared simple name.
        return app.api.PortalRepository.INSTANCE.getPortalTabs(portalGuid, modelcode)
                .compose(new CustomDataHandler<JsonObject, Pair<List<CardDetailBean>, Boolean>>() {
                    @Override
                    public Pair<List<CardDetailBean>, Boolean> handleCustomData(JsonObject data) throws Exception {
                        String loginid = infoProvider.getUserInfo().optString("loginid");
                        // Quick-start is saved before the portalDel check, so it is updated even
                        // when the portal is reported deleted. The event is posted only when the
                        // stored text differs from the new array's text.
                        if (data.has("quicklist")) {
                            JsonElement jsonElement = data.get("quicklist").getAsJsonArray();
                            String oldEntripes = ConfigStore.INSTANCE.getString(loginid + "quickstart_");
                            if (!TextUtils.equals(oldEntripes, jsonElement.toString())) {
                                ConfigStore.INSTANCE.putString(loginid + "quickstart_", jsonElement.toString());
                                EventBus.getDefault().post(new MessageEvent(16642));
                            }
                        }
                        if (data.has("portalDel") && TextUtils.equals(data.get("portalDel").getAsString(), "1")) {
                            return new Pair<List<CardDetailBean>, Boolean>(new ArrayList<>(), null);
                        }
                        JsonElement jsonElement = data.get("portal");
                        CacheStore.saveJson("portal_single_" + modelcode + loginid, jsonElement);
                        String portalGuidStr = portalGuid;
                        // Reset on every call, so a child selection from an earlier call does not
                        // carry over.
                        hasChildPortal = false;
                        if (jsonElement != null && jsonElement.isJsonArray()) {
                            JsonArray array = jsonElement.getAsJsonArray();
                            cachedPortals = gson.fromJson(array, new TypeToken<List<PortalBean>>() {
                            }.getType());
                            // When the first portal has children, its first child replaces
                            // portalGuid for the rest of this call, and that child's guid and name
                            // are stored as the shown portal. For example, a request for guid 1
                            // whose first portal has a first child p7 caches the response under
                            // the key for p7.
                            if (cachedPortals != null && !cachedPortals.isEmpty() && cachedPortals.get(0).children != null && !cachedPortals.get(0).children.isEmpty()) {
                                portalGuidStr = cachedPortals.get(0).children.get(0).portalguid;
                                CacheStore.saveString("showing_protaltitle_" + modelcode + loginid, cachedPortals.get(0).children.get(0).portalname);
                                ConfigStore.INSTANCE.putString("showing_protalguid_" + modelcode + loginid, portalGuidStr);
                                hasChildPortal = true;
                            }
                        }
                        CacheStore.saveObject(String.format("showing_protalguid_%s_%s？", loginid, portalGuidStr), data, false);

                        // A missing hasorderbtn counts as "0". Only the exact string "1" makes the
                        // flag true.
                        String hasOderStr = "0";
                        if (data.has("hasorderbtn")) {
                            hasOderStr = data.get("hasorderbtn").getAsString();
                        }
                        boolean hasorderbtn = TextUtils.equals(hasOderStr, "1");
                        String background = "", backgroundKey = "showing_protalbackground_" + modelcode;
                        // A JSON null URL stores an empty string; without the isJsonNull check,
                        // getAsString on it would throw.
                        if (data != null && data.has("backgroundimgurl") && data.get("backgroundimgurl") != null &&
                                !data.get("backgroundimgurl").isJsonNull()) {
                            background = data.get("backgroundimgurl").getAsString();
                        }
                        CacheStore.saveString(backgroundKey + ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid"), background);

                        // getLatestCards returns cards, so the current list becomes previousCards
                        // only when one exists.
                        List<CardDetailBean> currentCards = getLatestCards();
                        if (currentCards != null) {
                            previousCards = currentCards;
                        }
                        try {

                            JsonArray arrayOfCards = JsonParser.parseString(data.get("cardlist").toString().replace("bannerduring", "bannerDuring")).getAsJsonArray();
                            cards = gson.fromJson(arrayOfCards, new TypeToken<List<CardDetailBean>>() {
                            }.getType());
                        } catch (Exception e) {
                            // Any failure here, including a missing cardlist, sets cards to null,
                            // and the check below turns that into an empty list. Unlike loadPairs,
                            // a bad cardlist therefore does not keep the old cards.
                            cards = null;
                            e.printStackTrace();
                        }
                        if (null == cards) {
                            cards = new ArrayList<>();
                        }
                        return new Pair<>(cards, hasorderbtn);
                    }
                }).subscribeOn(Schedulers.io());
    }
}
