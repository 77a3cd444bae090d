// Stand-in for the Ximalaya open API server (3rd.ximalaya.com) that the fetchers in
// com.quavidex.btsmartaudio.network call: a local HTTP server answering categories, a category's
// tags, a category's hot albums by tag (paged) and an album's tracks (paged), from the catalogue
// in catalogue.json beside this file. Covers (PNG) and tracks (WAV tones, as long as the
// catalogue says) are made at start and served from the same server.
package xmly;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class XmlyServer {

    /** Error codes sent in "ret" (the reply is still HTTP 200, as the beans read ret). */
    public static final int RET_NOT_FOUND = 404, RET_BAD_PAGE = 400;

    private static final int SAMPLE_RATE = 8000;

    static class Catalogue { List<Category> categories; }
    static class Category { int id; String title; List<String> tags; List<Album> albums; }
    static class Album { int id; String title, intro, nickname; int plays, seconds; List<String> tags, tracks; }

    private final Catalogue catalogue;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private String base;

    /** Reads stubs/xmly/catalogue.json (relative to the project folder the app runs in). */
    public XmlyServer() throws IOException {
        this(new File("stubs/xmly/catalogue.json"));
    }

    public XmlyServer(File catalogueFile) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(catalogueFile.toPath()), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(in, Catalogue.class);
        }
        for (Category c : catalogue.categories) {
            files.put("/covers/category/" + c.id + ".png", png(c.id));
            for (Album a : c.albums) {
                files.put("/covers/album/" + a.id + ".png", png(a.id));
                for (int n = 1; n <= a.tracks.size(); n++) {
                    files.put("/tracks/" + a.id + "/" + n + ".wav", wav(a.seconds, 220 * Math.pow(2, (a.id + n) % 24 / 12.0)));
                }
            }
        }
    }

    /** Starts on 127.0.0.1 (port 0: a free one) and returns the base URL, e.g. http://127.0.0.1:40123. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only tag, page, per_page and is_asc are ever read from the query, and nothing here
        // checks an app key or signature, so unsigned requests succeed in this stub, unlike the
        // real open API, which checks signed requests.
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (files.containsKey(path)) {
            body = files.get(path);
            type = path.endsWith(".png") ? "image/png" : "audio/wav";
        } else if (path.equals("/categories")) {
            body = json(categories());
        } else if (parts.length == 4 && parts[1].equals("categories") && parts[3].equals("tags")) {
            body = json(tags(parts[2]));
        } else if (parts.length == 4 && parts[1].equals("categories") && parts[3].equals("hot_albums")) {
            body = json(hotAlbums(parts[2], query));
        } else if (parts.length == 4 && parts[1].equals("albums") && parts[3].equals("tracks")) {
            body = json(tracks(parts[2], query));
        } else {
            status = 404;
            body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> categories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Category c : catalogue.categories) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("title", c.title);
            m.put("cover_url", base + "/covers/category/" + c.id + ".png");
            list.add(m);
        }
        return ok("categories", list);
    }

    private Map<String, Object> tags(String categoryId) {
        Category c = category(categoryId);
        if (c == null) {
            return error(RET_NOT_FOUND, "no category " + categoryId);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String tag : c.tags) {
            // A tag's cover is that of its most played album.
            Album top = null;
            for (Album a : c.albums) {
                if (a.tags.contains(tag) && (top == null || a.plays > top.plays)) {
                    top = a;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", tag);
            m.put("cover_url_small", top == null ? null : base + "/covers/album/" + top.id + ".png");
            m.put("cover_url_large", top == null ? null : base + "/covers/album/" + top.id + ".png");
            list.add(m);
        }
        return ok("tags", list);
    }

    /** Albums of the category carrying the tag (all of them for an empty tag), most played first. */
    private Map<String, Object> hotAlbums(String categoryId, Map<String, String> query) {
        Category c = category(categoryId);
        if (c == null) {
            return error(RET_NOT_FOUND, "no category " + categoryId);
        }
        String tag = query.getOrDefault("tag", "");
        List<Album> matching = new ArrayList<>();
        for (Album a : c.albums) {
            if (tag.isEmpty() || a.tags.contains(tag)) {
                matching.add(a);
            }
        }
        matching.sort((x, y) -> Integer.compare(y.plays, x.plays));
        int[] window = window(query, matching.size());
        if (window == null) {
            return error(RET_BAD_PAGE, "page and per_page must be positive numbers");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Album a : matching.subList(window[1], window[2])) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id);
            m.put("title", a.title);
            m.put("intro", a.intro);
            m.put("nickname", a.nickname);
            m.put("cover_url_middle", base + "/covers/album/" + a.id + ".png");
            m.put("cover_url_large", base + "/covers/album/" + a.id + ".png");
            m.put("tracks_count", a.tracks.size());
            m.put("plays_count", a.plays);
            list.add(m);
        }
        Map<String, Object> reply = page(window[0], matching.size());
        reply.put("albums", list);
        return reply;
    }

    /** One page of the album's tracks, in album order when is_asc is true, else from the last. */
    private Map<String, Object> tracks(String albumId, Map<String, String> query) {
        Album album = null;
        for (Category c : catalogue.categories) {
            for (Album a : c.albums) {
                if (String.valueOf(a.id).equals(albumId)) {
                    album = a;
                }
            }
        }
        if (album == null) {
            return error(RET_NOT_FOUND, "no album " + albumId);
        }
        int total = album.tracks.size();
        int[] window = window(query, total);
        if (window == null) {
            return error(RET_BAD_PAGE, "page and per_page must be positive numbers");
        }
        boolean ascending = !"false".equals(query.get("is_asc"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = window[1]; i < window[2]; i++) {
            int n = ascending ? i + 1 : total - i;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", album.tracks.get(n - 1));
            m.put("nickname", album.nickname);
            m.put("play_url_64", base + "/tracks/" + album.id + "/" + n + ".wav");
            // Every track of an album reports the same duration, the album's one seconds value,
            // and its tone lasts exactly that long, whereas tracks on the real service each carry
            // their own length.
            m.put("duration", (double) album.seconds);
            m.put("cover_url_large", base + "/covers/album/" + album.id + ".png");
            list.add(m);
        }
        Map<String, Object> reply = page(window[0], total);
        reply.put("album", Collections.singletonMap("tracks", list));
        return reply;
    }

    /**
     * {page, first index, end index} of a page of total items from page/per_page (1 and 20 when
     * absent); null when either is not a positive number. Pages past the end are empty.
     */
    private static int[] window(Map<String, String> query, int total) {
        int page, perPage;
        try {
            page = Integer.parseInt(query.getOrDefault("page", "1"));
            perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (page < 1 || perPage < 1) {
            return null;
        }
        long first = Math.min((long) (page - 1) * perPage, total);
        return new int[]{page, (int) first, (int) Math.min(first + perPage, total)};
    }

    private Category category(String id) {
        for (Category c : catalogue.categories) {
            if (String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> page(int page, int total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 0);
        m.put("page", page);
        m.put("total_count", total);
        return m;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 0);
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> error(int ret, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("errmsg", message);
        return m;
    }

    private byte[] json(Object value) {
        return gson.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** A 64x64 cover in a colour picked from the id. */
    private static byte[] png(int id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.618f) % 1f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A mono 16-bit PCM WAV holding a sine tone. */
    private static byte[] wav(int seconds, double hertz) {
        int samples = seconds * SAMPLE_RATE;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hertz * i / SAMPLE_RATE) * 8000));
        }
        return b.array();
    }

    /** Runs the server alone: java xmly.XmlyServer [port]. */
    public static void main(String[] args) throws IOException {
        System.out.println(new XmlyServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
