/*
 * Stand-in for the station's HTTP API server, which can't be had here. It serves the paths of
 * fm.teos.radio.api.Api under /mobile/api on a free loopback port, from station-api.json beside
 * it, working each answer out from the request: the schedule from the programme on air now, the
 * episodes of one programme, an audio URL and its bytes, the links, and the mails it was sent.
 */
package fm.teos.radio.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StationApiServer {

    public static final String API_PATH = "/mobile/api";
    /**
     * Length of every episode's audio file: a few hundred KB, so a download shows progress.
     */
    public static final int AUDIO_LENGTH = 300 * 1024;
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAHUlEQVR4XmOwr99PEmLAFMKPRjUQg0Y1EINorwEADTl9ENOlALMAAAAASUVORK5CYII=");

    /**
     * While 0 or more, audio files break off after that many bytes, as over a dropped connection. A
     * test may set it.
     */
    public volatile int audioDropsAfter = -1;

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();

    private StationApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = StationApiServer.class.getResourceAsStream("/station-api.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            data = new JsonParser().parse(json).getAsJsonObject();
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "station-api");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static StationApiServer start() throws IOException {
        return new StationApiServer();
    }

    /**
     * The endpoint for ApiFacade's teos.endpoint property.
     */
    public String endpoint() {
        return base + API_PATH;
    }

    /**
     * The mails received so far, each with its fields message, name and contact.
     */
    public List<Map<String, String>> mails() {
        return mails;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", IMAGE);
            } else if (path.matches("/audio/\\d+\\.mp3")) {
                byte[] audio = audio(Integer.parseInt(path.replaceAll("\\D+(\\d+).*", "$1")));
                int drop = audioDropsAfter;
                if (drop >= 0) {
                    // Chunked with no last chunk, so the client sees the connection end early.
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(audio, 0, drop);
                    exchange.getResponseBody().flush();
                    throw new IOException("connection dropped");
                }
                send(exchange, 200, "audio/mpeg", audio);
            } else if (path.equals(API_PATH + "/v2/get-schedule.php")) {
                sendJson(exchange, schedule(LocalTime.now()));
            } else if (path.equals(API_PATH + "/v2/get-broadcasts_section.php")) {
                sendJson(exchange, data.get("programs"));
            } else if (path.equals(API_PATH + "/v2/get-broadcasts.php")) {
                JsonElement records = data.getAsJsonObject("records").get(query.getOrDefault("section_id", ""));
                sendJson(exchange, records != null ? records : new JsonArray());
            } else if (path.equals(API_PATH + "/v2/get-audio.php")) {
                JsonObject audio = new JsonObject();
                audio.addProperty("url", base + "/audio/" + Integer.parseInt(query.get("audio_id")) + ".mp3");
                JsonArray audios = new JsonArray();
                audios.add(audio);
                sendJson(exchange, audios);
            } else if (path.equals(API_PATH + "/v2/send-mail.php") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> mail = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                mails.add(mail);
                System.out.println("station-api: mail " + mail);
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "ok");
                sendJson(exchange, answer);
            } else if (path.equals(API_PATH + "/v2/get-links.php") || path.equals(API_PATH + "/v3/get-links.php")) {
                sendJson(exchange, data.get("links"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The programmes in the order of the day, starting with the one on air at the given time: the
     * last to start before it, or the day's last one before the first start.
     */
    public JsonArray schedule(LocalTime now) {
        List<JsonObject> programs = new ArrayList<>();
        for (JsonElement program : data.getAsJsonArray("programs")) {
            programs.add(program.getAsJsonObject());
        }
        programs.sort((a, b) -> start(a).compareTo(start(b)));
        int onAir = programs.size() - 1;
        for (int i = 0; i < programs.size(); i++) {
            if (!start(programs.get(i)).isAfter(now)) {
                onAir = i;
            }
        }
        Collections.rotate(programs, -onAir);
        JsonArray result = new JsonArray();
        programs.forEach(result::add);
        return result;
    }

    private static LocalTime start(JsonObject program) {
        return LocalTime.parse(program.get("start").getAsString());
    }

    /**
     * Bytes that depend on the audio id, so that each file is told apart.
     */
    static byte[] audio(int audioId) {
        byte[] bytes = new byte[AUDIO_LENGTH];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + audioId);
        }
        return bytes;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
        }
        return fields;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
