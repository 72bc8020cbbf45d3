package app.jsbridge2;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JsResponseBuilderTest {

    @Test
    public void successCarriesResultAndErrorHasNone() {
        JsonObject result = new JsonObject();
        result.add("value", new JsonPrimitive(7));
        JsonObject ok = JsResponseBuilder.INSTANCE.success(result);
        assertEquals(1, ok.get("code").getAsInt());
        assertEquals(7, ok.getAsJsonObject("result").get("value").getAsInt());
        assertTrue(JsResponseBuilder.INSTANCE.success(null).getAsJsonObject("result").entrySet().isEmpty());

        JsonObject error = JsResponseBuilder.INSTANCE.error("bad params");
        assertEquals(0, error.get("code").getAsInt());
        assertEquals("bad params", error.get("msg").getAsString());
        assertFalse(error.has("result"));
    }
}
