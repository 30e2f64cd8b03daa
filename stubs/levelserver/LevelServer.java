// Stands in for the game's level server (http://api.example/) and image host (http://storage.example/).
// Serves the chapters' level data as the JSON ImageLoader parses and the level images, from the data
// files next to this class (levels.txt: "chapter id" and left top right bottom of each difference;
// images/levels*/...), on 127.0.0.1. The daily chapter (3) has a level for every day, id day + 1 counted from
// registrationtime (day 0): its entries are served over and over, up to currenttime's day. Point the app at it with
// System.setProperty(image.fetch.ImageLoader.SERVER_PROPERTY, server.url()).
package levelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LevelServer {
    public final HttpServer server;
    public final File dir;

    public LevelServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server over stubs/levelserver on a free port. */
    public static LevelServer start() throws IOException {
        return new LevelServer(new File("stubs/levelserver"));
    }

    /** The base address, for both hosts: "http://127.0.0.1:port/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.startsWith("/images/")) {
            File file = new File(dir, path.substring(1));
            Matcher daily = Pattern.compile("/images/levels_3/img_3_(\\d+)_(\\d\\.\\w+)").matcher(path);
            if (!file.isFile() && daily.matches()) {
                String[] level = daily(rows(3), Integer.parseInt(daily.group(1)));
                file = new File(dir, "images/levels_3/img_3_" + (level == null ? 0 : level[1]) + "_" + daily.group(2));
            }
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else {
            body = chapter(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<String[]> rows(int chapter) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, "levels.txt").toPath())) {
            String[] v = line.trim().split("\\s+");
            if (v.length > 1 && Integer.parseInt(v[0]) == chapter) {
                rows.add(v);
            }
        }
        return rows;
    }

    /** The daily entry served as level id: the entries follow each other from the first one's id on. */
    private static String[] daily(List<String[]> rows, int id) {
        return rows.isEmpty() ? null : rows.get(Math.floorMod(id - Integer.parseInt(rows.get(0)[1]), rows.size()));
    }

    /** The levels of a chapter after StartIndex, at most count of them (daily: all up to today); endIndex is its last id. */
    private String chapter(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int chapter = Integer.parseInt(params.getOrDefault("chapter", "1"));
        int start = Integer.parseInt(params.getOrDefault("StartIndex", "0"));
        List<String[]> rows = rows(chapter);
        int count = Integer.parseInt(params.getOrDefault("count", "" + rows.size()));
        StringBuilder levels = new StringBuilder();
        int end = 0;
        if (chapter == 3) {
            DateTimeFormatter date = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            int last = params.containsKey("currenttime") ? 1 + (int) ChronoUnit.DAYS.between(
                    LocalDate.parse(params.get("registrationtime"), date), LocalDate.parse(params.get("currenttime"), date)) : start + count;
            for (int id = start + 1; id <= last && !rows.isEmpty(); id++) {
                level(levels, id, daily(rows, id));
                end = id;
            }
        } else {
            for (String[] v : rows) {
                int id = Integer.parseInt(v[1]);
                end = Math.max(end, id);
                if (id > start && count-- > 0) {
                    level(levels, id, v);
                }
            }
        }
        return "{\"chapterid\":" + chapter + ",\"endIndex\":" + end + ",\"levels\":[" + levels + "]}";
    }

    private static void level(StringBuilder levels, int id, String[] v) {
        levels.append(levels.length() > 0 ? "," : "").append("{\"id\":").append(id).append(",\"d\":[");
        for (int i = 2; i + 3 < v.length; i += 4) {
            levels.append(i > 2 ? "," : "").append("{\"c\":[{\"x\":").append(v[i]).append(",\"y\":").append(v[i + 1])
                    .append("},{\"x\":").append(v[i + 2]).append(",\"y\":").append(v[i + 3]).append("}]}");
        }
        levels.append("]}");
    }
}
