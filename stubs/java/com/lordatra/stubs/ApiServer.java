// Stand-in for the app's backends on this machine: the REST backend (IRetrofitApi.baseUrl) with the
// university list and the student counts, the Free Zone catalog with each key's list and FAQ, and
// the events backend, which keeps each event; start() also starts the chat server and points the
// app at both. Data comes from stubs/data.
package com.lordatra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class ApiServer {
    public static final String URL_PROPERTY = "reachall.api.url";
    private static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static ChatServer chat;

    private ApiServer() {
    }

    /** Starts the server once and sets the app's API address to it; returns that address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/dev/v0/university/get/all", ApiServer::universities);
            server.createContext("/dev/v0/analytics/", ApiServer::studentCounts);
            server.createContext("/catalog/", ApiServer::catalog);
            server.createContext("/api/events/", ApiServer::event);
            server.start();
            String address = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty(URL_PROPERTY, address);
            System.setProperty("freezone.catalog.url", address + "/catalog/");
            System.setProperty("freezone.events.url", address + "/api/events/");
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                chat = new ChatServer(free.getLocalPort());
            }
            chat.start();
            try {
                chat.listening.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.setProperty("freezone.chat.url", "ws://127.0.0.1:" + chat.getPort());
        }
        return System.getProperty(URL_PROPERTY);
    }

    /** GET the university list; a server error when its data cannot be read. */
    private static void universities(HttpExchange exchange) throws IOException {
        String list;
        try {
            list = read("universities.json");
        } catch (IOException e) {
            answer(exchange, 500, "{}");
            return;
        }
        answer(exchange, 200, list);
    }

    /** GET /dev/v0/analytics/{year}/{month}: today's count and the month's, under "student". */
    private static void studentCounts(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 6) {
            answer(exchange, 404, "{}");
            return;
        }
        String year = parts[4];
        String month = parts[5];
        try {
            JSONObject data = new JSONObject(read("student_counts.json"));
            JSONObject student = new JSONObject().put("today", data.getInt("today"));
            JSONObject months = data.optJSONObject(year);
            if (months != null && months.has(month)) {
                student.put(year, new JSONObject().put(month, months.getInt(month)));
            }
            answer(exchange, 200, new JSONObject().put("student", student).toString());
        } catch (JSONException e) {
            answer(exchange, 500, "{}");
        }
    }

    /** GET /catalog/{key} answers the key's list, /catalog/{key}.faq its FAQ; an unknown key 404. */
    private static void catalog(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/catalog/".length());
        if (key.isEmpty() || key.contains("/") || !Files.exists(Paths.get(data(), "catalog", key + ".json"))) {
            answer(exchange, 404, "[]");
            return;
        }
        answer(exchange, 200, read("catalog/" + key + ".json"));
    }

    /** POST /api/events/ keeps the event and accepts it. */
    private static void event(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            events.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            answer(exchange, 200, "{\"error\":0,\"response\":\"event stored\"}");
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":1,\"response\":\"not JSON\"}");
        }
    }

    /** The events received so far. */
    public static List<JSONObject> events() {
        return events;
    }

    /** The data folder, read on each request: "reachall.stubs.data", by default stubs/data. */
    private static String data() {
        return System.getProperty("reachall.stubs.data", "stubs/data");
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(data(), name)), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
