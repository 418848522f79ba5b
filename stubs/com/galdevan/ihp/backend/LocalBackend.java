package com.galdevan.ihp.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend web services (not reachable here): a small HTTP server on
 * 127.0.0.1. It serves the events its caller puts in as {"result":[...]} at getEvents, and keeps
 * every form posted to any other name under the API address (updatePageView,
 * saveAdminDeviceToken, adminPushNotification, deleteAdminDeviceToken) for awaitForm to hand out.
 */
public class LocalBackend {
    private static final String API_PATH = "/api/webservices/";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, BlockingQueue<Map<String, String>>> forms = new ConcurrentHashMap<>();

    public LocalBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API_PATH, this::handle);
        server.start();
    }

    /** The address to point AppConfig at. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    public void addEvent(Map<String, Object> event) {
        events.add(event);
    }

    /** The next form posted to name, waiting up to 10 seconds for it; null if none came. */
    public Map<String, String> awaitForm(String name) throws InterruptedException {
        return queue(name).poll(10, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private BlockingQueue<Map<String, String>> queue(String name) {
        return forms.computeIfAbsent(name, k -> new LinkedBlockingQueue<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(API_PATH.length());
        Object answer;
        if (name.equals("getEvents") && exchange.getRequestMethod().equals("GET")) {
            synchronized (events) {
                answer = Collections.singletonMap("result", new ArrayList<>(events));
            }
        } else if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            queue(name).add(parseForm(body));
            answer = Collections.singletonMap("status", "ok");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
