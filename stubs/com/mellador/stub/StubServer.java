package com.mellador.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身：SDK 各服务器（游戏配置、黑名单、统计上报、服务器时间与白名单）合成的一个本地 HTTP 服务，
 * 只按给定的数据作答。
 */
public class StubServer {
    private final HttpServer server;
    /** 游戏配置所在目录，/union_sdk/v1.1/pro/game/<key>.json 取其中的 <key>.json */
    public File configDir;
    /** 被拉黑的 open_id */
    public final List<String> blockedOpenIds = Collections.synchronizedList(new ArrayList<String>());
    /** /sdk/date.json 返回的白名单 */
    public final List<String> whiteList = Collections.synchronizedList(new ArrayList<String>());
    /** 收到的统计上报（op_report、user_report）的表单参数 */
    public final List<Map<String, String>> opReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> userReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    /** 供 meta-data SDK_SERVER 使用的地址 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        int status = 200;
        String body;
        if (path.startsWith("/union_sdk/v1.1/pro/game/")) {
            File file = new File(configDir, path.substring(path.lastIndexOf('/') + 1));
            if (configDir != null && file.isFile()) {
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = "";
            }
        } else if (path.equals("/common/user_op/is_bl_opi")) {
            body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"is_block\":" + blockedOpenIds.contains(params.get("open_id")) + "}}";
        } else if (path.equals("/common/user_op/op_report")) {
            opReports.add(params);
            body = "{\"code\":0,\"msg\":\"ok\"}";
        } else if (path.equals("/common/user_op/user_report")) {
            userReports.add(params);
            body = "{\"code\":0,\"msg\":\"ok\"}";
        } else if (path.equals("/sdk/date.json")) {
            StringBuilder sb = new StringBuilder("[");
            synchronized (whiteList) {
                for (String key : whiteList) {
                    sb.append(sb.length() > 1 ? "," : "").append('"').append(key).append('"');
                }
            }
            body = sb.append("]").toString();
        } else {
            status = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** 查询串与表单里的参数 */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        parse(out.toString(StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
