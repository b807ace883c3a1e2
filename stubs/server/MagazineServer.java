package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the magazine server, which can't be had here. It serves, on 127.0.0.1 only, the
 * issues listed in a data folder (issues.tsv with their covers and files): the form POSTs that
 * DataBaseHelper sends to get_data.php, and plain GETs of the cover and file URLs it hands out.
 */
public class MagazineServer {

    /** The setting that DataBaseHelper reads its BASE_URL from. */
    public static final String BASE_URL_PROPERTY = "avtostop_press.base_url";
    /** While this property is "true", get_data.php answers 503, as a server that is down. */
    public static final String DOWN_PROPERTY = "avtostop_press.server_down";

    private final File data;
    private final List<String[]> issues = new ArrayList<>();
    private final HttpServer http;

    public MagazineServer(File data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(new File(data, "issues.tsv").toPath())) {
            if (!line.startsWith("#") && !line.isBlank()) {
                // id, google_id, title, added_on, type, issueNumber, file, cover
                issues.add(line.split("\t"));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/get_data.php", this::answer);
        http.createContext("/files/", this::sendFile);
        http.start();
    }

    /**
     * Starts the server on stubs/data once for this JVM and points the app's BASE_URL at it.
     */
    public static synchronized String start() throws IOException {
        if (System.getProperty(BASE_URL_PROPERTY) == null) {
            System.setProperty(BASE_URL_PROPERTY, new MagazineServer(new File("stubs/data")).baseUrl());
        }
        return System.getProperty(BASE_URL_PROPERTY);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (Boolean.getBoolean(DOWN_PROPERTY)) {
            send(exchange, 503, new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String action = form.getOrDefault("action", "");
        String[] issue = null;
        for (String[] i : issues) {
            if (i[0].equals(form.get("id"))) {
                issue = i;
            }
        }
        String json;
        if (action.equals("GET LIST OF MAGAZINES")) {
            StringBuilder list = new StringBuilder();
            for (String[] i : issues) {
                list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(i[0])
                        .append(",\"google_id\":").append(quote(i[1])).append(",\"title\":").append(quote(i[2]))
                        .append(",\"added_on\":").append(quote(i[3])).append(",\"type\":").append(quote(i[4]))
                        .append(",\"issueNumber\":").append(quote(i[5])).append("}");
            }
            json = "{\"data\":[" + list + "]}";
        } else if (issue == null) {
            json = "{\"error\":\"unknown issue\"}";
        } else if (action.equals("GET PREVIEW IMG")) {
            json = "{\"data\":" + quote(baseUrl() + "files/" + issue[7]) + "}";
        } else if (action.equals("GET CONTENT URL") && !form.getOrDefault("purchaseToken", "").isEmpty()) {
            json = "{\"data\":" + quote(baseUrl() + "files/" + issue[6]) + "}";
        } else {
            json = "{\"error\":\"no purchase token\"}";
        }
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        File file = new File(data, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        // a known length is sent as Content-Length, which the download's progress needs
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
