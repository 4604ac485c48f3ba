// Stand-in for the app's backend, which can't be had here. It answers the two addresses the app asks,
// .../android/api/getTikoID and .../android/api/getAppList, from the apps in a data file (apps.tsv beside
// this file by default), and serves the apps' placeholder icons from icons/ under /icons/.
// Start: java stubs/backend/Backend.java PORT [DATA_FILE]   (port 0 takes a free one; the address is printed)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    record App(String name, String packageName, String link, String icon, String banner, String admob,
               String facebook, String appnext, int minVersionCode) {
    }

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/backend/apps.tsv");
        Path icons = Path.of("stubs/backend/icons");
        List<App> apps = new ArrayList<>();
        for (String line : Files.readAllLines(data)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            apps.add(new App(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], Integer.parseInt(f[8])));
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/android/api/getTikoID", exchange -> {
            Map<String, String> form = form(exchange);
            App app = find(apps, form.get("package_name"));
            String answer;
            if (app == null) {
                answer = "{\"status\":\"error\",\"message\":\"unknown package\"}";
            } else if (Integer.parseInt(form.getOrDefault("version_code", "0")) < app.minVersionCode()) {
                answer = "{\"status\":\"update\",\"package_name\":" + quote(app.link()) + "}";
            } else {
                answer = "{\"status\":\"success\",\"AMBanner\":" + quote(app.banner())
                        + ",\"AMInterstitial\":" + quote(app.admob())
                        + ",\"FBInterstitial\":" + quote(app.facebook())
                        + ",\"ANInterstitial\":" + quote(app.appnext()) + "}";
            }
            send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/android/api/getAppList", exchange -> {
            String asking = form(exchange).get("package_name");
            String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
            List<String> content = new ArrayList<>();
            for (App app : apps) {
                if (!app.packageName().equals(asking)) {
                    content.add("{\"app_name\":" + quote(app.name()) + ",\"app_link\":" + quote(app.link())
                            + ",\"app_icon\":" + quote(iconBase + app.icon()) + "}");
                }
            }
            String answer = "{\"status\":\"success\",\"content\":[" + String.join(",", content) + "]}";
            send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            Path icon = icons.resolve(exchange.getRequestURI().getPath().substring("/icons/".length()));
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("Backend listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static App find(List<App> apps, String packageName) {
        for (App app : apps) {
            if (app.packageName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
