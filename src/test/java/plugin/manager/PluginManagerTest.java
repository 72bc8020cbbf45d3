/*
 * Checks the plugin manager singleton: an operation is wrapped by looking up its wrapper class,
 * wrappers are registered under plugin, provider and operation names, and a higher level replaces
 * a lower one. Sync and async calls are routed by those names. Registrations stay in the shared
 * instance across tests, so each test uses its own plugin names.
 */
package plugin.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.AppHost;
import com.quaralia.contact.plugin.fast.ContactLocalPluginOperation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import plugin.operation.PluginOperation;
import plugin.operation.PluginOperationWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Plugin core: wrappers found by class name, the higher level wins, calls routed by name. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * One instance shared by all tests in the run; nothing here removes what a test registers.
     */
    private final PluginManager manager = PluginManager.Companion.getInstance();

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** A wrapper answering {"by": name}, at the given level. */
    private static PluginOperationWrapper<Context> wrapper(String name, int level) {
        // The sync call answers {"by": name}, and the async call passes that same object to ok, so
        // the answer shows which registration handled the call.
        return new PluginOperationWrapper<Context>() {
            public void injectOperation(PluginOperation<? super Context> operation) { }
            public String provideProviderName() { return "provider"; }
            public String provideOperationName() { return "op"; }
            public int provideWrapperLevel() { return level; }
            public JsonObject syncInvoke(Context c, String key, Map<String, String> p, Object param) {
                JsonObject o = new JsonObject();
                o.addProperty("by", name);
                return o;
            }
            public void asyncInvoke(Context c, String key, Map<String, String> p, Object param,
                                    kotlin.jvm.functions.Function1<? super JsonObject, Unit> ok,
                                    kotlin.jvm.functions.Function1<? super Exception, Unit> err) {
                ok.invoke(syncInvoke(c, key, p, param));
            }
        };
    }

    @Test
    public void operationIsWrappedByClassNameAndCalledByPath() {
        manager.wrapAndRegister("contact", new ContactLocalPluginOperation());
        assertTrue(manager.hasPlugin("contact"));
        try {
            // The invoke key noSuchMethod reaches the local contact operation, which rejects it by
            // name.
            manager.invokeSync(null, "contact", "provider", "localOperation", "noSuchMethod", null, null);
            fail("the local contact operation answers no such method");
        } catch (Exception e) {
            assertEquals("unknown method: noSuchMethod", e.getMessage());
        }
    }

    @Test
    public void higherLevelWinsEqualLevelKeepsTheFirst() throws Exception {
        manager.register("lvl", "provider", "op", wrapper("first", 1));
        // A second wrapper at the same level 1 does not replace the first, so first still answers;
        // level 2 then replaces it.
        manager.register("lvl", "provider", "op", wrapper("same", 1));
        assertEquals("first", manager.invokeSync(null, "lvl", "provider", "op", null, null, null).get("by").getAsString());
        manager.register("lvl", "provider", "op", wrapper("higher", 2));
        assertEquals("higher", manager.invokeSync(null, "lvl", "provider", "op", null, null, null).get("by").getAsString());
    }

    @Test
    public void unknownNamesFailAndAnOperationWithoutWrapperIsSkipped() throws Exception {
        try {
            manager.invokeSync(null, "nope", "provider", "op", "k", null, null);
            fail();
        } catch (IllegalArgumentException e) {
            // The message joins the plugin, provider, operation and key names with dots.
            assertEquals("invalid plugin: nope.provider.op.k", e.getMessage());
        }
        AtomicReference<Exception> error = new AtomicReference<>();
        // dispatchAsync reports the unknown plugin through the error callback rather than
        // throwing, and has already done so when it returns, as the check right after shows.
        manager.dispatchAsync(null, "nope", "provider", "op", null, null, null, null, e -> {
            error.set(e);
            return Unit.INSTANCE;
        });
        assertTrue(error.get() instanceof IllegalArgumentException);

        // An operation with no matching wrapper class is not registered, so hasPlugin stays false.
        manager.wrapAndRegister("nowrapper", new PluginOperation<Context>() {
            public String providePluginName() { return "nowrapper"; }
            public void defaultInvoke(Context c, Map<String, String> p, Object extra,
                                      kotlin.jvm.functions.Function1<? super JsonObject, Unit> ok,
                                      kotlin.jvm.functions.Function1<? super Exception, Unit> err) { }
        });
        assertFalse(manager.hasPlugin("nowrapper"));
    }

    @Test
    public void aServerActionWithoutMethodIsRefusedBeforeAnyRequest() throws Exception {
        // The app is launched so the message plugin's server operation is present; a call with no
        // method key must then fail before any request is sent.
        AppHost.launch();
        try {
            manager.invokeSync(null, "message", "provider", "serverOperation", null, null, null);
            fail("a call without method must fail");
        } catch (Exception e) {
            assertEquals("method is empty", e.getMessage());
        }
    }
}
