/*
 * Checks the platform's network and security providers, looked up through ServiceLocator after a
 * full app launch. send runs one form POST through the provider's extra interceptors and captures
 * the request as they leave it. The tests check the device and app headers and that the params
 * round-trip through the security provider. SM2 encryption with the resource key pair round-trips,
 * and a socket timeout maps to error code 4001.
 */
package com.quaralia.platform.business;

import android.app.Application;

import com.google.gson.JsonParser;
import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.platform.service.providers.INetworkProvider;
import com.quaralia.platform.service.providers.ISecurityProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import app.common.device.DeviceInfo;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The platform's network and security providers, found through ServiceLocator, as every request meets them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

    private Application app;
    private ISecurityProvider security;

    @Before
    public void start() throws Exception {
        AppHost.launch();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        security = ServiceLocator.getService(ISecurityProvider.class);
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** Sends one form request through the provider's interceptors; returns the request as it would leave. */
    private static Request send(INetworkProvider network, SecurityParam param, String clearParams) throws Exception {
        // Holds the request seen by the last interceptor, which answers a canned 200 with "{}", so
        // the request never goes out on the network.
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The provider's interceptors are added first, and OkHttp runs application interceptors in
        // the order they were added, so the capturing one sees the request after all of their
        // changes.
        for (Interceptor i : network.provideExtraInterceptors(param, true)) client.addInterceptor(i);
        client.addInterceptor(chain -> {
            sent.set(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
        });
        Request request = new Request.Builder().url("http://127.0.0.1:18089/rest/mobile/system/tablist")
                .post(new FormBody.Builder().add("params", clearParams).build()).build();
        // Closing the response releases its body; only the captured request matters.
        client.build().newCall(request).execute().close();
        return sent.get();
    }

    @Test
    public void everyRequestCarriesTheDeviceAndAppHeadersAndItsParamsAesEncrypted() throws Exception {
        INetworkProvider network = ServiceLocator.getService(INetworkProvider.class);
        // Type 1 with two 16-character strings; decrypt below must be given the same SecurityParam
        // to read the params back.
        SecurityParam aes = new SecurityParam(1, new String[]{"0123456789abcdef", "fedcba9876543210"});
        Request sent = send(network, aes, "{\"tabguid\":\"t1\"}");

        // User-Token is a JSON header whose deviceId must equal the device's id.
        assertEquals(DeviceInfo.INSTANCE.getDeviceId(),
                JsonParser.parseString(sent.header("User-Token")).getAsJsonObject().get("deviceId").getAsString());
        assertEquals("android", JsonParser.parseString(sent.header("MobileFrame-Info")).getAsJsonObject().get("os").getAsString().toLowerCase());
        // value(0) is the form's only field, params, which must no longer be the clear text but
        // must decrypt back to it.
        String params = ((FormBody) sent.body()).value(0);
        assertNotEquals("{\"tabguid\":\"t1\"}", params);
        assertEquals("{\"tabguid\":\"t1\"}", security.decrypt(params, aes));
    }

    @Test
    public void sm2ThroughTheSmPluginRoundTripsWithThePlatformsKeys() {
        // Type 2 with the public key from resources encrypts, and the matching private key
        // decrypts.
        SecurityParam pub = new SecurityParam(2, new String[]{app.getString(R.string.sm2_public_key)});
        SecurityParam pri = new SecurityParam(2, new String[]{app.getString(R.string.sm2_private_key)});
        String secret = security.encrypt("Demo@123", pub);
        assertNotEquals("Demo@123", secret);
        assertTrue(secret.length() > 64);
        assertEquals("Demo@123", security.decrypt(secret, pri));
    }

    @Test
    public void aTimedOutRequestBecomesTheConnectionError() {
        INetworkProvider network = ServiceLocator.getService(INetworkProvider.class);
        // A SocketTimeoutException handed to handleException maps to error code 4001.
        assertEquals(4001, network.handleException(new SocketTimeoutException("timeout")).getCode());
    }
}
