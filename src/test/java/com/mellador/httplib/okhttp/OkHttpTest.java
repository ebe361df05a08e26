/*
 * Sends requests through the OkHttp singleton to an HttpServer on 127.0.0.1. The server's handler
 * records the last query, body and X-App header, and answers by path from the answers map, with
 * 503 for /down. Each test waits on the future in its Outcome, which completes from onSuccess or
 * onFail. The cases are a POST by path parsed into one object, a GET by full URL parsed into a
 * list, a nonzero code, a body without msg, a 503 with retry switched off, and a stopped server.
 */
package com.mellador.httplib.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OkHttpTest {
    /**
     * The data payloads map their name key onto this public field.
     */
    public static class Item {
        public String name;
    }

    private HttpServer server;
    /**
     * Keyed by request path; tests put the body a path should return before sending.
     */
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, String> received = new HashMap<>();
    /**
     * Counts requests that reach the server, which shows whether a retry happened.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port for each test, so the host below is set again in every setUp.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            received.put("query", exchange.getRequestURI().getRawQuery());
            received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.put("header", exchange.getRequestHeaders().getFirst("X-App"));
            byte[] bytes = answers.get(path).getBytes(StandardCharsets.UTF_8);
            // Only /down gets 503; every other path gets 200, even when its body is not valid
            // JSON.
            exchange.sendResponseHeaders(path.equals("/down") ? 503 : 200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // Base address for requests built with path() only.
        OkHttp.getInstance().setHost("", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Tests create it as an anonymous subclass, new Outcome<Item>() {}, so Item is kept as a
     * generic superclass argument at runtime.
     */
    private static class Outcome<T> extends Result<T> {
        final CompletableFuture<Response<T>> done = new CompletableFuture<>();

        Outcome() {
        }

        /**
         * Passes the retry flag to Result; noRetryWhenRetryIsOff sets it to false.
         */
        Outcome(boolean retry) {
            super(retry);
        }

        @Override
        public void onFail(FailResponse<T> failResponse) {
            done.complete(failResponse);
        }

        @Override
        public void onSuccess(SuccessResponse<T> response) {
            done.complete(response);
        }
    }

    @Test
    public void postToHostAndPathGivesObject() throws Exception {
        answers.put("/item", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"name\":\"a\"}}");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-App", "game");
        Outcome<Item> result = new Outcome<Item>() {
        };
        OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST)
                .header(headers).path("/item").addParams("k", "v 1").build(), result);
        // Ten seconds is enough for one successful round trip.
        Response<Item> response = result.done.get(10, TimeUnit.SECONDS);
        assertEquals(SuccessResponse.class, response.getClass());
        assertEquals("a", response.data.name);
        assertEquals("ok", response.msg);
        // The parameter is form-encoded in the body, with the space written as %20.
        assertEquals("k=v%201", received.get("body"));
        assertEquals("game", received.get("header"));
    }

    @Test
    public void getWithUrlGivesList() throws Exception {
        answers.put("/items", "{\"code\":0,\"msg\":\"ok\",\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        Outcome<Item> result = new Outcome<Item>() {
        };
        OkHttp.getInstance().executeGet(new RequestParams.Builder(RequestParams.RequestType.GET)
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/items").addParams("id", "7").build(), result);
        Response<Item> response = result.done.get(10, TimeUnit.SECONDS);
        // A JSON array under data fills dataList and leaves data null.
        assertNull(response.data);
        assertEquals(2, response.dataList.size());
        assertEquals("b", response.dataList.get(1).name);
        // GET parameters go into the query string, not the body.
        assertEquals("id=7", received.get("query"));
    }

    @Test
    public void nonZeroCodeFails() throws Exception {
        answers.put("/item", "{\"code\":5,\"msg\":\"bad sign\"}");
        Outcome<Item> result = new Outcome<Item>() {
        };
        OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST).path("/item").build(), result);
        Response<Item> response = result.done.get(10, TimeUnit.SECONDS);
        assertEquals(FailResponse.class, response.getClass());
        // The server's code and msg are passed into the FailResponse unchanged.
        assertEquals(5, response.code);
        assertEquals("bad sign", response.msg);
    }

    @Test
    public void answerWithoutMsgFails() throws Exception {
        answers.put("/item", "{\"code\":0,\"data\":{\"name\":\"a\"}}");
        Outcome<Item> result = new Outcome<Item>() {
        };
        OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST).path("/item").build(), result);
        // A code-0 body without msg is reported as a failure with NETWORK_ERROR, not as a success.
        assertEquals(Result.NETWORK_ERROR, result.done.get(10, TimeUnit.SECONDS).code);
    }

    @Test
    public void noRetryWhenRetryIsOff() throws Exception {
        answers.put("/down", "");
        Outcome<Item> result = new Outcome<Item>(false) {
        };
        OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST).path("/down").build(), result);
        assertEquals(Result.NETWORK_ERROR, result.done.get(10, TimeUnit.SECONDS).code);
        // Exactly one request: with retry off, the 503 is not sent again.
        assertEquals(1, calls.get());
    }

    @Test
    public void deadServerFailsAfterRetries() throws Exception {
        answers.put("/item", "broken");
        // Stopped before the request, so every connection attempt is refused. The 30-second wait
        // allows for retries.
        server.stop(0);
        Outcome<Item> result = new Outcome<Item>() {
        };
        OkHttp.getInstance().executePost(new RequestParams.Builder(RequestParams.RequestType.POST).path("/item").build(), result);
        Response<Item> response = result.done.get(30, TimeUnit.SECONDS);
        assertEquals(Result.NETWORK_ERROR, response.code);
        // Nothing was listening, so the handler never ran.
        assertEquals(0, calls.get());
    }
}
