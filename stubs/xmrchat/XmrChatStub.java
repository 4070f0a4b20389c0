// A stand-in of the XMRChat API, which this machine cannot reach: it serves GET /pages and
// GET /live-streams on 127.0.0.1 from the JSON files named on its command line, read anew on each
// request. Run: java stubs/xmrchat/XmrChatStub.java <port> <pages.json> <live-streams.json>
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class XmrChatStub {
    public static void main(String[] args) throws IOException {
        Map<String, Path> files = Map.of("/pages", Path.of(args[1]), "/live-streams", Path.of(args[2]));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = "GET".equals(exchange.getRequestMethod()) ? files.get(exchange.getRequestURI().getPath()) : null;
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("XMRChat stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
