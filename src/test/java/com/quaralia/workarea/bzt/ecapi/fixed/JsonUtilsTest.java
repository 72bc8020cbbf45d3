/*
 * Exercises the Kotlin JSON helpers that read page parameters: toObj parses text into an object,
 * and getArray and getObj accept a member that is either real JSON or a string holding JSON text.
 * Malformed text, a missing key or a null object yield null instead of throwing.
 */
package com.quaralia.workarea.bzt.ecapi.fixed;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** JsonUtils reads page parameters, including arrays and objects sent as strings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilsTest {

    @Test
    public void arraysAndObjectsSentAsStringsAreParsed() {
        // After Java unescaping, ids and user are strings holding JSON while list is a real array,
        // so both read paths run.
        JsonObject params = JsonUtilsKt.toObj("{\"ids\":\"[\\\"a\\\",\\\"b\\\"]\",\"user\":\"{\\\"name\\\":\\\"x\\\"}\",\"list\":[\"c\"]}");
        JsonArray ids = JsonUtilsKt.getArray(params, "ids");
        assertArrayEquals(new String[]{"a", "b"}, JsonUtilsKt.toArrayString(ids));
        assertEquals("x", JsonUtilsKt.getStr(JsonUtilsKt.getObj(params, "user"), "name"));
        assertEquals(1, JsonUtilsKt.getArray(params, "list").size());
    }

    @Test
    public void malformedOrMissingValuesGiveNull() {
        assertNull(JsonUtilsKt.toObj("not json"));
        assertNull(JsonUtilsKt.getStr("{\"a\":1}", "b"));
        // The ids value is a string that is not valid JSON, so getArray must give null rather than
        // throw.
        JsonObject params = JsonUtilsKt.toObj("{\"ids\":\"[broken\"}");
        assertNull(JsonUtilsKt.getArray(params, "ids"));
        assertNull(JsonUtilsKt.getObj((JsonObject) null, "user"));
    }
}
