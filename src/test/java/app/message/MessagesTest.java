/*
 * Tests the message features against a backend that HomeTestSupport starts and signs into before
 * each test. MessageListModel pages a type's history at the server, MessagePresenter's repository
 * merges the last messages and mirrors them into MessageDao, and the message tab routes a click to
 * a history page. Asynchronous outcomes are caught by Reply and polled with HomeTestSupport.await.
 * Server changes made early in a test, such as reads, deletes and tops, are what its later steps
 * assert on.
 */
package app.message;

import android.app.Application;

import com.google.gson.JsonObject;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.core.callback.ResponseCallback;
import app.home.HomeTestSupport;
import app.im.message.MessagePresenter;
import app.message.db.MessageDao;
import app.message.notice.MessageNoticeFragment;
import app.portal.MessageListModel;
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The message history (MessageListModel: paging, mark read, delete);
 * the message list (MessagePresenter with its MessageCache: last messages, top by type; an IM top fails with no IM service) and its local copy (MessageDao).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Robolectric's application context. The tests pass it to the models and read the next started
     * activity from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // start must run first, because signIn takes the provider that start returns. Every test
        // relies on this signed-in session.
        ICommonInfoProvider info = HomeTestSupport.start();
        HomeTestSupport.signIn(info);
    }

    /**
     * Records whichever callback fires. A success stores its value, or "" for null so that a null
     * result still ends the wait. A failure stores "failed code message", so tests can tell the
     * two apart with startsWith("failed").
     */
    static class Reply<T> implements ResponseCallback<T> {
        final AtomicReference<Object> done = new AtomicReference<>();

        @Override public void onResponse(T value) { done.set(value == null ? "" : value); }

        @Override public void onFailure(int code, String message, JsonObject data) { done.set("failed " + code + " " + message); }
    }

    /**
     * Starts the first page and blocks until Reply has an outcome. A failure string is returned as
     * is, so it surfaces in the later item assertions.
     */
    private static Object load(MessageListModel model) throws Exception {
        Reply<Object> reply = new Reply<>();
        model.loadFirst(reply);
        HomeTestSupport.await(() -> reply.done.get() != null);
        return reply.done.get();
    }

    @Test
    public void historyIsMarkedReadThenDeletedAtTheServer() throws Exception {
        // The third argument selects the list: the test's variables call 1 unread, 0 read and -1
        // all. Here the unread list of type "2" holds one message and no further page.
        MessageListModel unread = new MessageListModel(app, "2", 1);
        load(unread);
        assertEquals(1, unread.getItems().size());
        assertFalse(unread.hasNext());
        Reply<Object> read = new Reply<>();
        // After refreshPage on page 0 the unread list is expected to come back empty.
        unread.refreshPage(0, read);
        HomeTestSupport.await(() -> read.done.get() != null);
        assertTrue(unread.getItems().isEmpty());

        MessageListModel readOnes = new MessageListModel(app, "2", 0);
        load(readOnes);
        assertEquals("msg-002", readOnes.getItems().get(0).get("messageguid"));
        Reply<Object> deleted = new Reply<>();
        // After loadPage on page 0 of the read list, the unfiltered list loaded next is expected
        // to be empty. The test name takes this as the server-side deletion of msg-002.
        readOnes.loadPage(0, deleted);
        HomeTestSupport.await(() -> deleted.done.get() != null);

        MessageListModel all = new MessageListModel(app, "2", -1);
        load(all);
        assertTrue(all.getItems().isEmpty());
    }

    @Test
    public void lastMessagesAreKeptLocallyAndATypeIsPutOnTop() throws Exception {
        MessagePresenter presenter = new MessagePresenter();
        AtomicReference<List<BaseMessageBean>> loaded = new AtomicReference<>();
        // An error is turned into an empty list so that the await always ends. An empty result
        // then fails the next assertion instead of timing out.
        presenter.getRepository().loadMergedMessages().subscribe(loaded::set, e -> loaded.set(new ArrayList<>()));
        HomeTestSupport.await(() -> loaded.get() != null);
        assertFalse(loaded.get().isEmpty());
        // Every merged message is expected to be stored locally and to be returned by
        // queryByType(0).
        assertEquals(loaded.get().size(), MessageDao.queryByType(0).size());

        BaseMessageBean welcome = null;
        for (BaseMessageBean m : loaded.get()) if ("1".equals(m.getTypeId())) welcome = m;
        assertNotNull(welcome);
        assertFalse(welcome.isTop());
        // setPageIndex tops the message asynchronously. The test waits on this same bean's isTop
        // flag, so the presenter has to update the object it was given.
        presenter.setPageIndex(welcome);
        BaseMessageBean topped = welcome;
        HomeTestSupport.await(topped::isTop);

        // Clearing the reference lets the await detect the second, fresh load.
        loaded.set(null);
        presenter.getRepository().loadMergedMessages().subscribe(loaded::set, e -> loaded.set(new ArrayList<>()));
        HomeTestSupport.await(() -> loaded.get() != null);
        // After reloading, exactly the rows of type "1" are expected to be top and every other
        // local row is not.
        for (BaseMessageBean m : MessageDao.queryByType(0)) assertEquals(m.getTypeId().equals("1"), m.isTop());
    }

    @Test
    public void imMessageCannotBePutOnTopWithoutAnImService() throws Exception {
        BaseMessageBean chat = new BaseMessageBean();
        chat.setMsgId("im-001");
        // With emsg type 1 this is treated as an IM message. With no IM service, setMessageTop is
        // expected to answer through onFailure and leave the bean untopped.
        chat.setEmsgType(1);
        Reply<ArrayList<BaseMessageBean>> reply = new Reply<>();
        new MessagePresenter().getRepository().setMessageTop(chat, reply);
        HomeTestSupport.await(() -> reply.done.get() != null);
        assertTrue(String.valueOf(reply.done.get()).startsWith("failed"));
        assertFalse(chat.isTop());
    }

    @Test
    public void localCopyUpdatesAndDeletesByRow() {
        BaseMessageBean a = new BaseMessageBean();
        a.setMsgId("row-a");
        a.setEmsgType(1);
        a.setMsgDateTime("2026-12-01 08:00:00");
        BaseMessageBean b = new BaseMessageBean();
        b.setMsgId("row-b");
        b.setEmsgType(1);
        b.setMsgDateTime("2026-12-02 08:00:00");
        // replaceAll returns the number of rows written. updateBlocked and updateTop return the
        // number of rows changed, so an unknown id gives 0, not an error.
        assertEquals(2, MessageDao.replaceAll(Arrays.asList(a, b)));
        assertEquals(1, MessageDao.updateBlocked("row-a", "1"));
        assertEquals(0, MessageDao.updateTop("no-such-row", "1"));
        List<BaseMessageBean> rows = MessageDao.queryByType(1);
        // Rows come back newest msgDateTime first, so row-b precedes row-a. row-a carries the
        // blocked flag that was just set.
        assertEquals("row-b", rows.get(0).getMsgId());
        assertTrue(rows.get(1).isBlocked());
        assertEquals(1, MessageDao.deleteById("row-b"));
        // After row-b is deleted, queryByType(2) is expected to return the single row left.
        assertEquals(1, MessageDao.queryByType(2).size());
    }

    @Test
    public void messageTabShowsTheNoticesAndOpensATypesHistory() throws Exception {
        // The tab fragment comes from the router path and is hosted in a bare activity. Its notice
        // child fragment loads asynchronously, so the await rescans the child fragments until the
        // adapter has rows.
        androidx.fragment.app.Fragment tab = (androidx.fragment.app.Fragment) com.quaralia.pagerouter.core.PageRouter.getsInstance().build("/fragment/mainmessage").navigation();
        androidx.fragment.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        MessageNoticeFragment[] notices = new MessageNoticeFragment[1];
        HomeTestSupport.await(() -> {
            for (androidx.fragment.app.Fragment f : tab.getChildFragmentManager().getFragments()) if (f instanceof MessageNoticeFragment) notices[0] = (MessageNoticeFragment) f;
            return notices[0] != null && notices[0].getMessageAdapter() != null && notices[0].getMessageAdapter().getItemCount() > 0;
        });
        assertNotNull(notices[0].getPresenter());
        java.util.Map<String, Object> row = notices[0].getMessageAdapter().getItemData(0);
        assertTrue(String.valueOf(row.get("messageguid")).startsWith("msg-"));
        assertFalse(String.valueOf(row.get("title")).isEmpty());
        // The click is expected to start MessageHistoryActivity with the row's typeid as an extra.
        // Robolectric only records the intent, so the test builds the history activity from that
        // same intent.
        notices[0].getPresenter().onClickMessageItem(row);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("MessageHistoryActivity"));
        assertEquals(row.get("typeid"), next.getStringExtra("typeid"));
        // the history page lists the messages of that type
        androidx.fragment.app.FragmentActivity history = (androidx.fragment.app.FragmentActivity) org.robolectric.Robolectric
                .buildActivity(com.quaralia.app.view.MessageHistoryActivity.class, next).setup().get();
        app.contact.fragment.MessageHistoryFragment[] page = new app.contact.fragment.MessageHistoryFragment[1];
        // The history fragment may not be attached yet on the first poll, so each poll repeats the
        // search before it checks the adapter.
        HomeTestSupport.await(() -> {
            for (androidx.fragment.app.Fragment f : history.getSupportFragmentManager().getFragments()) if (f instanceof app.contact.fragment.MessageHistoryFragment) page[0] = (app.contact.fragment.MessageHistoryFragment) f;
            return page[0] != null && page[0].adapter != null && page[0].adapter.getItemCount() > 0;
        });
        // The presenter's typeId must match the clicked row. A presenter of another class yields
        // "null" and fails the comparison.
        assertEquals(row.get("typeid"), String.valueOf(page[0].presenter instanceof com.quaralia.app.presenter.MessageHistoryPresenter
                ? ((com.quaralia.app.presenter.MessageHistoryPresenter) page[0].presenter).typeId : null));
    }

    @Test
    public void aMessageTagInAScrollingParentHasASizeToDrawIn() {
        com.quaralia.app.widget.view.MessageTagView tag = new com.quaralia.app.widget.view.MessageTagView(RuntimeEnvironment.getApplication());
        tag.setText("置顶");
        // An UNSPECIFIED spec of size 0 leaves the width and height open, as a scrolling parent
        // does. The tag must still measure to a positive size and draw onto a 200x200 bitmap
        // without throwing.
        int unspecified = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        tag.measure(unspecified, unspecified);
        tag.layout(0, 0, tag.getMeasuredWidth(), tag.getMeasuredHeight());
        tag.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(tag.getMeasuredWidth() > 0 && tag.getMeasuredHeight() > 0);
    }
}
