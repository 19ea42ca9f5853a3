/*
 * Stand-in for the report API server that the feedback form posts to (the real one can't be had
 * here): a small HTTP server for POST api/report. It reads the JSON report ({"data": {name, email,
 * message, os, os_version, device}}) and the "token" header, keeps and prints each report it
 * accepts, and answers {"message": ...} made from the report; a report without a token or without
 * its name, e-mail or message is refused with 400.
 *
 * Start (port 8080): mvn -q compile exec:java -Dexec.mainClass=reportapi.ReportServer
 * then point the app at it with the system property report.api.url=http://127.0.0.1:8080/
 */
package reportapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {

    private final HttpServer server;
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/report", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Report API on http://127.0.0.1:" + server.getPort() + "/api/report");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The "data" objects of the reports accepted so far. */
    public List<JsonObject> getReports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "Only POST is served");
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        JsonObject data = null;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(reader, JsonObject.class);
            if (body != null && body.has("data") && body.get("data").isJsonObject()) {
                data = body.getAsJsonObject("data");
            }
        } catch (JsonParseException e) {
            data = null;
        }
        if (token == null || token.isEmpty()) {
            answer(exchange, 400, "The token header is missing");
        } else if (data == null || !has(data, "name") || !has(data, "email") || !has(data, "message")) {
            answer(exchange, 400, "The report needs data with name, email and message");
        } else {
            reports.add(data);
            System.out.println("Report received: " + data);
            answer(exchange, 200, "Thank you, " + data.get("name").getAsString() + ", your report is received");
        }
    }

    private static boolean has(JsonObject data, String field) {
        return data.has(field) && data.get(field).isJsonPrimitive() && !data.get(field).getAsString().isEmpty();
    }

    private void answer(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
