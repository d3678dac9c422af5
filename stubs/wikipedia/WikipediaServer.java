// Stand-in for Wikipedia's API server, which no machine here reaches: a small working replacement
// of the one call the app makes (action=query&prop=extracts), over HTTPS on 127.0.0.1:443. Its
// intros come from extracts.txt beside it; the JVM maps the wikipedia.org host names to this
// machine (jdk.net.hosts.file) and trusts the certificate the build makes (javax.net.ssl.trustStore),
// which also serves as this server's key.
package wikipedia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WikipediaServer {

    /** "language#title" to the article's intro. */
    private final Map<String, String> extracts = new HashMap<>();
    private final HttpsServer server;

    /** Lines of the data file: language#title#intro; lines starting with // are comments. */
    public WikipediaServer(String dataFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("#", 3);
            if (fields.length == 3 && !line.startsWith("//")) {
                extracts.put(fields[0] + "#" + fields[1].replace('_', ' '), fields[2]);
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/w/api.php", this::answer);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        // the request line is read as ISO-8859-1: its bytes are the UTF-8 the client sent
        String rawQuery = exchange.getRequestURI().getRawQuery();
        rawQuery = rawQuery == null ? null : new String(rawQuery.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        int status = 200;
        String body;
        // Any other action or prop gets HTTP 400 here, whereas the real API serves other modules
        // and reports bad parameters with status 200 and an error body.
        if (!"query".equals(query.get("action")) || !"extracts".equals(query.get("prop"))) {
            status = 400;
            body = "<api><error code=\"badvalue\" info=\"Only prop=extracts is served here.\"/></api>";
        } else {
            String title = query.getOrDefault("titles", "").replace('_', ' ');
            String language = exchange.getRequestHeaders().getFirst("Host").split("\\.")[0];
            String extract = extracts.get(language + "#" + title);
            // Every reply is XML whatever the format parameter asks for, and titles is looked up
            // as one title as given, without the real API's splitting on | or its first-letter
            // normalizing.
            body = "<api batchcomplete=\"\"><query><pages><page ns=\"0\" title=\"" + escape(title) + "\""
                    + (extract == null ? " missing=\"\" />"
                    : "><extract xml:space=\"preserve\">" + escape(extract) + "</extract></page>")
                    + "</pages></query></api>";
        }
        byte[] bytes = ("<?xml version=\"1.0\"?>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
