// Stand-in for the lyrics server that com.quavidex.btsmartaudio.network.lyrics.LyricsDownloader
// calls: a local HTTP server answering GET /download?keyword=K with the lyrics file K.lrc from a
// folder, or 404 when the folder holds none. Point the app at it with -Dlyrics.server=url().
package lyrics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class LyricsServer {
    private final HttpServer server;
    /** The track hash that the last request gave. */
    public volatile String lastHash;

    /** Serves the folder's lyrics files on 127.0.0.1:port (0 picks a free port). */
    public LyricsServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String keyword = "";
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    if (pair.startsWith("keyword=")) {
                        keyword = URLDecoder.decode(pair.substring(8), "UTF-8");
                    } else if (pair.startsWith("hash=")) {
                        lastHash = pair.substring(5);
                    }
                }
                File file = new File(folder, keyword + ".lrc");
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
