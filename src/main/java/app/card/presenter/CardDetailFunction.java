/*
 * Adapts a presenter and one card detail into an RxJava Function: apply casts its input to a List,
 * passes it with the card to the presenter's addMoreToCard, and returns that same card object.
 */
package app.card.presenter;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.project.presenter.BztMainModulePresenter;

import java.util.List;

import io.reactivex.functions.Function;

public final class CardDetailFunction implements Function {
    public final BztMainModulePresenter presenter;
    public final CardDetailBean cardDetail;

    public CardDetailFunction(BztMainModulePresenter presenter, CardDetailBean cardDetail) {
        this.presenter = presenter;
        this.cardDetail = cardDetail;
    }

    @Override
    public final Object apply(Object list) {
        presenter.addMoreToCard(cardDetail, (List) list);
        return cardDetail;

    }
}
