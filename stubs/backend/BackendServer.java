/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * that serves every endpoint the app calls, computing each reply from the request and from the
 * data files in one folder (stubs/backend/data). Line lists are sent the way the app's Decryptor
 * undoes them: the JSON in Base64, encrypted with AES-GCM under the app's key, in hex.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {

    private static final byte[] KEY = "tomvpn:lines:v3!".getBytes(StandardCharsets.UTF_8);

    private final Path data;
    private final List<HttpServer> servers = new ArrayList<>();

    private BackendServer(Path data) {
        this.data = data;
    }

    /**
     * Serves the files of the data folder on each of the ports, on 127.0.0.1.
     */
    public static BackendServer start(Path data, int... ports) throws IOException {
        BackendServer backend = new BackendServer(data);
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", backend::handle);
            server.start();
            backend.servers.add(server);
        }
        return backend;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    public static String encrypt(String text) {
        try {
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : nonce) {
                hex.append(String.format("%02X", b));
            }
            for (byte b : sealed) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            switch (path) {
                case "/v3/tomDatas":
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        send(exchange, 405, "method not allowed");
                    } else if (!exchange.getRequestHeaders().containsKey("sign")) {
                        send(exchange, 200, "{\"code\":403,\"message\":\"sign required\"}");
                    } else {
                        send(exchange, 200, encryptedReply(read("lines.json")));
                    }
                    break;
                case "/v2/tomLine":
                case "/v2/tomLine/backup":
                    send(exchange, 200, encryptedReply(encryptAddresses(read("tomline.json"))));
                    break;
                case "/tom/notice/backup":
                    send(exchange, 200, "{\"code\":0,\"message\":" + quote(read("notice_backup.txt")) + "}");
                    break;
                case "/v2/tomad":
                    if (query == null || !query.startsWith("code=")) {
                        send(exchange, 200, "{\"code\":400,\"message\":\"code required\"}");
                    } else {
                        Properties adSwitch = new Properties();
                        adSwitch.load(Files.newBufferedReader(data.resolve("adswitch.properties")));
                        String state = adSwitch.getProperty(query.substring(5), adSwitch.getProperty("default"));
                        send(exchange, 200, "{\"code\":0,\"data\":\"" + state + "\"}");
                    }
                    break;
                case "/newtom/checkUpdate":
                    send(exchange, 200, "{\"code\":0,\"data\":" + read("version.json") + "}");
                    break;
                case "/tom/notice":
                    send(exchange, 200, "{\"code\":0,\"message\":" + quote(read("notice.txt")) + "}");
                    break;
                default:
                    Path file = data.resolve("www").resolve(path.substring(1)).normalize();
                    if (file.startsWith(data.resolve("www")) && Files.isRegularFile(file)) {
                        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                        send(exchange, 200, read(data.relativize(file).toString()));
                    } else {
                        send(exchange, 404, "not found");
                    }
            }
        } catch (IOException e) {
            send(exchange, 404, "not found");
        }
    }

    private String encryptedReply(String json) {
        String base64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return "{\"code\":0,\"data\":\"" + encrypt(base64) + "\"}";
    }

    /**
     * The older screen's lines carry their proxy URL encrypted too.
     */
    private static String encryptAddresses(String json) {
        Matcher address = Pattern.compile("\"vpn_addr\":\\s*\"([^\"]*)\"").matcher(json);
        StringBuilder out = new StringBuilder();
        while (address.find()) {
            address.appendReplacement(out, "\"vpn_addr\": \"" + encrypt(address.group(1)) + "\"");
        }
        return address.appendTail(out).toString();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).trim();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
