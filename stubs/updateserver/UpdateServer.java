// Stand-in for the update server that UpdateChecker asks, which can't be had here. It answers
// /appinfo/detail?app_code=CODE with {"info":{"curr_ver":"VERSION"}} for the codes it is given,
// and 404 for others. The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort).
// Run: java stubs/updateserver/UpdateServer.java PORT CODE=VERSION ...
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {
    public static HttpServer start(int port, String... codeVersions) throws IOException {
        final Map<String, String> versions = new HashMap<>();
        for (String codeVersion : codeVersions) {
            String[] pair = codeVersion.split("=", 2);
            versions.put("app_code=" + pair[0], pair[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/appinfo/detail", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String version = versions.get(exchange.getRequestURI().getQuery());
                byte[] body = ("{\"info\":{\"curr_ver\":\"" + version + "\"}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(version == null ? 404 : 200, version == null ? -1 : body.length);
                if (version != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Update server stand-in on 127.0.0.1:" + args[0]);
    }
}
