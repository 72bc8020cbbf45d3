package app.home.contract;

import android.util.Pair;

import com.quaralia.app.bean.ICardBean;
import com.quaralia.core.rxjava.bean.BaseData;
import com.google.gson.JsonObject;

import java.util.List;

import m.a.m_2;

/**
 * getCards returns both card lists as one pair wrapped in m_2. The other two getters return their
 * lists directly.
 */
public interface CardDataView {
    List<ICardBean> getFirstCards();

    List<ICardBean> getSecondCards();

    m_2<BaseData<JsonObject>> loadCardDetail(String id);

    m_2<Pair<List<ICardBean>, List<ICardBean>>> getCards(String s1, String s2);
}
