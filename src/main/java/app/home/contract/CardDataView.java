package app.home.contract;

import android.util.Pair;

import com.quaralia.app.bean.ICardBean;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.Observable;

/**
 * getCards returns both card lists as one pair wrapped in Observable. The other two getters return their
 * lists directly.
 */
public interface CardDataView {
    List<ICardBean> getFirstCards();

    List<ICardBean> getSecondCards();

    Observable<BaseData<JsonObject>> loadCardDetail(String id);

    Observable<Pair<List<ICardBean>, List<ICardBean>>> getCards(String s1, String s2);
}
