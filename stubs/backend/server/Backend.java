/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server on 127.0.0.1
 * (a free port) that answers the endpoint names the app POSTs under /api/, keeps what it is sent
 * in memory (Store), checks the token each request carries, and serves stored files under /files/
 * over HTTP and, with a certificate made at start, over TLS. Each area's endpoints are in their
 * own *Api class; admin and employee users and employees' jobs come from seed.json.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
    /**
     * An endpoint: the JSON reply, or raw bytes (a PDF) for downloads.
     */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /**
     * Thrown to answer status:false with this message.
     */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    private static final String PASSWORD = "standin";

    public final Store db = new Store();
    final Map<String, Handler> endpoints = new HashMap<>();
    private final Path dir;
    private final HttpServer http;
    private final HttpsServer https;
    private final SSLContext ssl;
    /**
     * Base URL of the endpoints (ends in "/"), what RetrofitClient.base_url is set to.
     */
    public final String baseUrl;
    /**
     * Base URL of the stored files over TLS (ends in "/").
     */
    public final String fileUrl;
    /**
     * Base URL of the stand-in's IFSC lookup (ends in "/").
     */
    public final String ifscUrl;

    public Backend(Path dir) throws Exception {
        this.dir = dir;
        Files.createDirectories(dir.resolve("files"));
        ssl = makeCertificate(dir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/api/", this::api);
            server.createContext("/files/", this::file);
            server.setExecutor(Executors.newCachedThreadPool());
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
        fileUrl = "https://127.0.0.1:" + https.getAddress().getPort() + "/files/";
        ifscUrl = baseUrl + "ifsc/";
        AuthApi.register(this);
        ProfileApi.register(this);
        TeamApi.register(this);
        WarehouseApi.register(this);
        CustomerApi.register(this);
        InvoiceApi.register(this);
        ExpenseApi.register(this);
        AdminApi.register(this);
        reset();
    }

    public static Backend start(Path dir) throws Exception {
        Backend backend = new Backend(dir);
        backend.http.start();
        backend.https.start();
        return backend;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /**
     * Empties the store and loads the seed users and jobs again.
     */
    public void reset() throws IOException {
        db.clear();
        JsonObject seed = Json.resource("seed.json");
        for (String table : seed.keySet()) {
            seed.getAsJsonArray(table).forEach(row -> db.insert(table, row.getAsJsonObject()));
        }
    }

    public void on(String endpoint, Handler handler) {
        endpoints.put(endpoint, handler);
    }

    /**
     * Makes this JVM's HTTPS connections (Glide and Volley through HttpsURLConnection, OkHttp
     * through the default trust store) trust the stand-in's certificate.
     */
    public void trustForClients() {
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("standin.p12").toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    /**
     * Stores an uploaded file under files/folder and returns its stored name.
     */
    public String store(Req.Upload upload, String folder) throws IOException {
        String name = System.nanoTime() + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Path target = dir.resolve("files").resolve(folder);
        Files.createDirectories(target);
        Files.write(target.resolve(name), upload.bytes);
        return name;
    }

    /**
     * URL of a folder of stored files, ending in "/".
     */
    public String files(String folder) {
        return fileUrl + folder + "/";
    }

    /**
     * Records a system entry of the owner's history (get_logs): its type, message, the data the
     * app reads from it and the customer, invoice, payment or warehouse it is about.
     */
    public JsonObject log(Req req, int type, String message, JsonObject data, JsonObject links) {
        JsonObject user = req.user();
        JsonObject row = links == null ? new JsonObject() : links.deepCopy();
        row.addProperty("user_id", Json.i(user, "parent_user_id"));
        row.addProperty("log_type_id", type);
        row.addProperty("message", message);
        row.addProperty("data", data == null ? "" : data.toString());
        row.addProperty("created_by", Json.str(user, "name"));
        row.addProperty("status", 1);
        return db.insert("logs", row);
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        Object reply;
        try {
            Handler handler = endpoints.get(name);
            if (name.startsWith("ifsc/")) {
                handler = endpoints.get("ifsc");
            }
            if (handler == null) {
                throw new Refused("Unknown endpoint " + name);
            }
            Req req = new Req(this, exchange);
            synchronized (db) {
                reply = handler.handle(req);
            }
        } catch (Refused e) {
            reply = Json.fail(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Json.fail("Server error: " + e);
        }
        if (reply instanceof byte[]) {
            send(exchange, 200, "application/pdf", (byte[]) reply);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = dir.resolve("files").resolve(path).normalize().toFile();
        exchange.getRequestBody().readAllBytes();
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A self-signed certificate for 127.0.0.1, made with the JDK's keytool.
     */
    private static SSLContext makeCertificate(Path dir) throws Exception {
        File store = dir.resolve("standin.p12").toFile();
        if (!store.exists()) {
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
