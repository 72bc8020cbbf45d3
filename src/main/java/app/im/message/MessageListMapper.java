/*
 * Passes a loaded list of last messages to the presenter's applySortOnLoad step inside an RxJava
 * mapping and emits that same list instance onward.
 */
package app.im.message;

import io.reactivex.functions.Function;
import java.util.ArrayList;

/**
 * 消息列表操作类
 */
public final class MessageListMapper implements Function {
    public final MessagePresenter presenter;

    public MessageListMapper(MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object apply(Object o) {
        ArrayList lastMessages = (ArrayList) o;
        MessagePresenter.Companion.applySortOnLoad(presenter, lastMessages);
        return lastMessages;
    }
}
