package com.zalnevex.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalnevex.app.cache.CacheManager;
import com.zalnevex.app.model.HttpResult;
import io.reactivex.Observable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {
    interface Api { @GET("{p}") Observable<HttpResult<String>> get(@Path("p") String p); }

    private static String call(Api api, String path, String key) {
        StringBuilder got = new StringBuilder();
        api.get(path).blockingSubscribe(new JsonCallback<String>(true, key) {
            @Override public void onSuccess(String data, boolean isCache) { got.append("ok:" + data + ":" + isCache); }
            @Override public void onFailure(String message) { got.append("fail:" + message); }
        });
        return got.toString();
    }

    @Test
    public void routesSuccessServerFailureAndTransportErrorAndCachesSuccess() throws Exception {
        CacheManager.Companion.init(RuntimeEnvironment.getApplication());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = (ex.getRequestURI().getPath().equals("/ok") ? "{\"code\":0,\"message\":\"\",\"data\":\"v\"}"
                    : "{\"code\":1,\"message\":\"车辆不存在\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Api api = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(Api.class);
        assertEquals("ok:v:false", call(api, "ok", "k-ok"));
        assertEquals("fail:车辆不存在", call(api, "no", "k-no"));
        server.stop(0);
        assertTrue(call(api, "ok", "k-down").startsWith("fail:"));
        assertTrue(new CacheManager(RuntimeEnvironment.getApplication()).get("k-ok").contains("\"v\""));
        assertNull(CacheManager.Companion.getInstance().get("k-no"));
    }

    @Test
    public void cacheKeepsValueAcrossNewInstance() {
        new CacheManager(RuntimeEnvironment.getApplication()).put("getDealerDetail?dealerId=42", "{}");
        assertEquals("{}", new CacheManager(RuntimeEnvironment.getApplication()).get("getDealerDetail?dealerId=42"));
        assertNull(new CacheManager(RuntimeEnvironment.getApplication()).get(""));
    }
}
