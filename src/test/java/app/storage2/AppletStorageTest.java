/*
 * Checks applet-scoped storage. JsonDbRepository's suspend functions are called from Java through
 * await, which runs each one inside runBlocking and passes the coroutine's continuation as the
 * last argument. MmkvStore is called directly. Both keep values per applet id, and an id that was
 * never written reads a missing key as an empty string.
 */
package app.storage2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;

/** Storage: an applet's key-value table (JsonDbRepository) and its MMKV store (MmkvStore). */
@RunWith(RobolectricTestRunner.class)
public class AppletStorageTest {

    /**
     * The lambda receives runBlocking's continuation, cast to the type the call expects, and
     * passes it to the suspend function. The function's result is returned.
     */
    private static Object await(kotlin.jvm.functions.Function1<Continuation<Object>, Object> call) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> call.invoke((Continuation<Object>) cont));
    }

    @Test
    public void valuesAreKeptPerAppletAndReplacedAsAWhole() throws Exception {
        JsonDbRepository db = JsonDbRepository.Companion.create("app-a");
        await(c -> db.insert("auth_location", "1", c));
        assertEquals("1", await(c -> db.query("auth_location", c)));
        // An applet that was never written returns an empty string, not null.
        assertEquals("", await(c -> JsonDbRepository.Companion.create("app-none").query("auth_location", c)));

        JsonObject replaced = JsonParser.parseString("{\"theme\":\"dark\",\"list\":[1,2]}").getAsJsonObject();
        // replaceJson swaps out the whole table. The array comes back as the string "[1,2]", so
        // non-string values are kept as JSON text.
        await(c -> db.replaceJson(replaced, c));
        // The queryJson method reference fits Function1 because its only parameter is the
        // continuation.
        JsonObject all = (JsonObject) await(db::queryJson);
        assertEquals("dark", all.get("theme").getAsString());
        assertEquals("[1,2]", all.get("list").getAsString());
    }

    @Test
    public void mmkvStoreKeepsStringsAndReadsAMissingKeyAsEmpty() {
        MmkvStore store = MmkvStore.Factory.create("app-a");
        store.putAll(JsonParser.parseString("{\"config\":{\"v\":1},\"name\":\"A\"}").getAsJsonObject());
        // A new store for the same id reads the nested object back as its JSON text; another id
        // gets an empty string.
        assertEquals("{\"v\":1}", MmkvStore.Factory.create("app-a").getString("config"));
        assertEquals("", MmkvStore.Factory.create("app-b").getString("config"));
        store.remove("name");
        // A removed key reads as an empty string.
        assertEquals("", store.getString("name"));
    }
}
