// Stand-in for the app's REST backend (IRetrofitApi.baseUrl): serves the university list and the
// student counts from the data files in stubs/data on this machine, and points the app at itself.
package com.lordatra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ApiServer {
    public static final String URL_PROPERTY = "reachall.api.url";
    private static final String DATA = System.getProperty("reachall.stubs.data", "stubs/data");
    private static HttpServer server;

    private ApiServer() {
    }

    /** Starts the server once and sets the app's API address to it; returns that address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/dev/v0/university/get/all", exchange -> answer(exchange, 200, read("universities.json")));
            server.createContext("/dev/v0/analytics/", ApiServer::studentCounts);
            server.start();
            System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty(URL_PROPERTY);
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

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA, name)), StandardCharsets.UTF_8);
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
