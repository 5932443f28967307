// Stand-in for the game's login server, which cannot be had here: HTTPS on 127.0.0.1:443, with the
// key in stubs/server.p12 (the trust store the tests are given). stubs/hosts points the game's host
// names at it. It verifies logins, makes orders, and serves game files from a folder.
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoginServer implements HttpHandler {
    private final File gameDir;
    private final AtomicInteger orders = new AtomicInteger(10000);

    private LoginServer(File gameDir) {
        this.gameDir = gameDir;
    }

    /** Starts the server; game files are served from gameDir. */
    public static HttpsServer start(File gameDir) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new LoginServer(gameDir));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            JSONObject answer = new JSONObject().put("code", 1);
            if (path.startsWith("/login-server/login/")) {
                JSONObject request = new JSONObject(body);
                String account = request.isNull("accountid") ? "" : request.getString("accountid");
                String session = request.isNull("sessionid") ? "" : request.getString("sessionid");
                if (!account.isEmpty() && !session.isEmpty()) {
                    answer.put("code", 0).put("uid", account)
                            .put("token", Integer.toHexString((account + ":" + session).hashCode()))
                            .put("loginTime", System.currentTimeMillis() / 1000).put("needDot", 0);
                }
            } else if (path.startsWith("/login-server/order/")) {
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                if (given(form, "uid") && given(form, "token") && given(form, "productId") && given(form, "money")) {
                    answer.put("code", 0).put("orderID", orders.incrementAndGet());
                }
            } else {
                File file = new File(gameDir, path);
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                send(exchange, Files.readAllBytes(file.toPath()));
                return;
            }
            send(exchange, answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static boolean given(Map<String, String> form, String key) {
        return form.get(key) != null && !form.get(key).isEmpty();
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws Exception {
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
