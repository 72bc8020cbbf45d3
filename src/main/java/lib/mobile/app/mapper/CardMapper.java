package lib.mobile.app.mapper;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.presenter.MainModulePresenter;

import java.util.List;

import io.reactivex.functions.Function;

/**
 * Puts a loaded application list into its card and hands the card on.
 */
public class CardMapper implements Function<List<ApplicationBean>, CardDetailBean> {
    private final CardDetailBean card;

    public CardMapper(CardDetailBean card) {
        this.card = card;
    }

    @Override
    public CardDetailBean apply(List<ApplicationBean> applications) throws Exception {
        return MainModulePresenter.withApplicationList(card, applications);
    }
}
