/*
 * Runs ServerTimeUtils against local servers whose address is placed in the application's
 * SDK_SERVER meta-data, which is reached through GameActivityBridge's context. A live stub returns
 * a time taken from its Date header and answers whitelist lookups. A server that replies 503 with
 * an HTML page lets every key pass. A port with no listener gives an empty time string and again
 * lets every key pass. The meta-data is written back after each address change so the next call
 * reads the new address.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.mellador.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeUtilsTest {

    @Test
    public void timeAndWhiteListFromServer() throws Exception {
        StubServer server = new StubServer().start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("SDK_SERVER", server.address());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // ServerTimeUtils reaches the meta-data through the bridge's context, so the context must
        // be set before any call.
        GameActivityBridge.setContext(app);
        server.whiteList.add("game-key");

        // 响应头 Date 的时间，精确到秒
        String time = ServerTimeUtils.getServerTime();
        // The time string must match this pattern exactly, or parse throws.
        long served = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        // The 5-second window covers truncation to whole seconds and the test's own running time.
        assertTrue(time, Math.abs(System.currentTimeMillis() - served) < 5000);
        assertTrue(ServerTimeUtils.isInWhitelist("game-key"));
        assertFalse(ServerTimeUtils.isInWhitelist("other-key"));

        // 白名单地址回错误页：与连不上一样放行
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] page = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        // Only the address changes, and it points at the server that returns an error page.
        metaData.putString("SDK_SERVER", "http://127.0.0.1:" + busy.getAddress().getPort());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertTrue(ServerTimeUtils.isInWhitelist("other-key"));
        busy.stop(0);

        server.stop();
        // 换到一个已不再监听的端口，避开对原端口保持着的连接
        StubServer stopped = new StubServer().start();
        metaData.putString("SDK_SERVER", stopped.address());
        // Stopped straight after start, so its address has nothing listening on it.
        stopped.stop();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // A connection failure gives an empty string, not null.
        assertEquals("", ServerTimeUtils.getServerTime());
        assertTrue(ServerTimeUtils.isInWhitelist("other-key"));
    }
}
