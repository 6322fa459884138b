// Stand-in for the app-info server that R.string.Tmb2vsjisg62rpgh points at (the maker's server
// can't be had here). Run from the project's root: java stubs/AppInfoServer.java
// It listens on loopback at the port that URL names and answers GET /?i=<app id> with the lines
// that stubs/appinfo.txt holds for that app id; an id it does not hold gets 404.

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfoServer {

    public static void main(String[] args) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher url = Pattern.compile("name=\"Tmb2vsjisg62rpgh\">http://[^:]+:(\\d+)/").matcher(strings);
        url.find();
        int port = Integer.parseInt(url.group(1));

        // A block a line "[app id]", then its answer lines.
        Map<String, StringBuilder> answers = new HashMap<>();
        StringBuilder answer = null;
        for (String line : Files.readAllLines(Paths.get("stubs/appinfo.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                answer = new StringBuilder();
                answers.put(line.substring(1, line.length() - 1), answer);
            } else if (answer != null) {
                answer.append(line).append('\n');
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            StringBuilder lines = answers.get(query.replaceFirst("^i=", ""));
            System.out.println("AppInfoServer: GET " + exchange.getRequestURI() + (lines == null ? " -> 404" : " -> 200"));
            if (lines == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = lines.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("AppInfoServer: listening on 127.0.0.1:" + port);
    }
}
