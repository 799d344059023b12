/*
 * Runs an in-memory HTTP server on the loopback address whose single "/" context sends every
 * request through dispatch. dispatch normalizes the path and parses the request: query, then form
 * or multipart fields, then top-level JSON fields are merged into params, with later sources
 * overwriting earlier ones. It then answers with an uploaded file on a GET of its stored path,
 * else with the handler registered under "METHOD path", else 405 or 404. The server is bound
 * before the config is read, so url() can put the real port in place of "${baseUrl}". Each feature
 * object gets this instance, registers its routes through route() and reaches shared state through
 * the accessors.
 */
package com.lorlavik.jobapp.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, which can't be had here. A small working HTTP server (the
 * JDK's com.sun.net.httpserver, JSON by Gson) on a loopback port, holding its state in memory:
 * job seekers and employers by mobile number, sessions (random access tokens) and one-time codes,
 * which it "sends" by writing them to its own log, as an SMS gateway would deliver them
 * ("SMS to 9876543210: code 1234"). Master data (APP_CONFIG) comes from the data file
 * stubs/server/app-config.json, where "${baseUrl}" stands for the server's own address.
 *
 * Replies are shaped as the app's network/JsonResponseHandler reads them: HTTP 200 with a JSON
 * object and no "meta" is a success, and the app then reads the body's "code" (200 = done) and
 * shows its "message" otherwise; an unknown session gets HTTP 401 with message "User not exists"
 * (the app then goes back to sign-in).
 *
 * Endpoints are a map "METHOD path" -> handler: add one with {@link #route}. Paths are those of
 * the app's network/ApiUrls, relative to {@link #url()}, which the app gets through the system
 * property jobapp.api.url.
 *
 * Run alone: java ... com.lorlavik.jobapp.stubs.ApiStandIn [port] [app-config.json]
 */
public class ApiStandIn {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final PrintStream LOG = System.out;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final JsonObject appConfig;
    private final Accounts accounts;
    private final Plans plans;
    private final Profiles profiles;
    private final Jobs jobs;
    private final Employers employers;
    private final Chats chats;
    private final Notifications notifications;
    /** Uploaded files by path below FILES ("folder/name"). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileCount = new AtomicInteger();

    /** Binds 127.0.0.1:port (0 = a free port); reads the master data from configFile. */
    public ApiStandIn(int port, Path configFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // "${baseUrl}" in the data file stands for this server's own address (file and image paths).
        String config = new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8);
        appConfig = JsonParser.parseString(config.replace("${baseUrl}", url())).getAsJsonObject();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);

        route("GET", ApiPaths.APP_CONFIG, request -> Reply.ok(appConfig.deepCopy()));
        accounts = new Accounts(this);
        notifications = new Notifications(this);
        plans = new Plans(this);
        profiles = new Profiles(this);
        jobs = new Jobs(this);
        employers = new Employers(this);
        chats = new Chats(this);
    }

    /** Master data file: system property jobapp.api.config, else stubs/server/app-config.json. */
    public ApiStandIn(int port) throws IOException {
        this(port, defaultConfigFile());
    }

    public static Path defaultConfigFile() {
        return Paths.get(System.getProperty("jobapp.api.config", "stubs/server/app-config.json"));
    }

    public ApiStandIn start() {
        server.start();
        log("listening on " + url());
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public JsonObject appConfig() {
        return appConfig;
    }

    public Accounts accounts() {
        return accounts;
    }

    public Plans plans() {
        return plans;
    }

    public Profiles profiles() {
        return profiles;
    }

    public Jobs jobs() {
        return jobs;
    }

    public Employers employers() {
        return employers;
    }

    public Chats chats() {
        return chats;
    }

    public Notifications notifications() {
        return notifications;
    }

    /** Keeps an uploaded file under folder (e.g. "profile", "chat") and returns the URL it is served at. */
    public String saveFile(String folder, Upload upload) {
        String name = fileCount.incrementAndGet() + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(folder + "/" + name, upload.bytes);
        return url() + ApiPaths.FILES + folder + "/" + name;
    }

    /** Adds an endpoint: method GET/POST/..., path as in ApiUrls (leading slash optional). */
    public void route(String method, String path, Handler handler) {
        routes.put(method.toUpperCase() + " " + normalize(path), handler);
    }

    static void log(String line) {
        LOG.println("[api] " + line);
        LOG.flush();
    }

    private static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = normalize(exchange.getRequestURI().getPath());
        Reply reply;
        try {
            Request request = Request.read(exchange, path);
            byte[] file = files.get(path.substring(1).replaceFirst("^" + ApiPaths.FILES, ""));
            Handler handler = routes.get(method + " " + path);
            if (file != null && method.equals("GET")) {
                reply = Reply.file(contentType(path), file);
            } else if (handler == null) {
                reply = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + path))
                        ? Reply.error(405, "Method " + method + " not allowed")
                        : Reply.error(404, "No such endpoint: " + path);
            } else {
                reply = handler.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace(LOG);
            reply = Reply.error(500, "Server error: " + e);
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        log(method + " " + path + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        public Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request: method, path and its parameters (query string, form body, multipart fields and JSON body merged). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Query and form parameters, and a JSON body's top-level fields as strings. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The JSON body, or an empty object. */
        public final JsonObject json;
        /** File parts of a multipart body, by field name. */
        public final Map<String, Upload> files = new LinkedHashMap<>();

        private Request(String method, String path, JsonObject json) {
            this.method = method;
            this.path = path;
            this.json = json;
        }

        static Request read(HttpExchange exchange, String path) throws IOException {
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();

            JsonObject json = new JsonObject();
            if (type.contains("json") || body.trim().startsWith("{")) {
                JsonElement parsed = JsonParser.parseString(body.isEmpty() ? "{}" : body);
                if (parsed.isJsonObject()) {
                    json = parsed.getAsJsonObject();
                }
            }
            Request request = new Request(exchange.getRequestMethod().toUpperCase(), path, json);
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            if (type.contains("application/x-www-form-urlencoded")) {
                parseForm(body, request.params);
            } else if (type.contains("multipart/form-data")) {
                String header = exchange.getRequestHeaders().getFirst("Content-Type");
                parseMultipart(raw, header.replaceFirst("(?i).*boundary=\"?([^\";]+).*", "$1"), request);
            }
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                request.params.put(e.getKey(), v.isJsonNull() ? null
                        : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            return request;
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** Splits a multipart/form-data body into fields (params) and file parts (files). */
        private static void parseMultipart(byte[] raw, String boundary, Request into) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                if (file.find()) {
                    into.files.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1).trim() : "",
                            content.getBytes(StandardCharsets.ISO_8859_1)));
                } else {
                    into.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        /** A parameter trimmed, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** HTTP status and JSON body of an answer, or the bytes of a file. */
    public static final class Reply {
        public final int status;
        public final JsonElement body;
        public final byte[] bytes;
        public final String contentType;

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
            this.bytes = null;
            this.contentType = "application/json; charset=utf-8";
        }

        private Reply(String contentType, byte[] bytes) {
            this.status = 200;
            this.body = null;
            this.bytes = bytes;
            this.contentType = contentType;
        }

        /** A file's bytes (an image, a receipt). */
        public static Reply file(String contentType, byte[] bytes) {
            return new Reply(contentType, bytes);
        }

        public static Reply ok(JsonElement body) {
            return new Reply(200, body);
        }

        /** A request the app's code reads as done: code 200, no error, a message. */
        public static Reply done(String message) {
            return ok(body(200, message));
        }

        /** Refused: HTTP 200 and a body code other than 200, whose message the app shows. */
        public static Reply refused(int code, String message) {
            return ok(body(code, message));
        }

        /** HTTP error with a message (the app shows "message" for 400/401/403/500). */
        public static Reply error(int status, String message) {
            return new Reply(status, body(status, message));
        }

        public static JsonObject body(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("error", code != 200);
            o.addProperty("message", message);
            return o;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path config = args.length > 1 ? Paths.get(args[1]) : defaultConfigFile();
        ApiStandIn api = new ApiStandIn(port, config).start();
        System.out.println(api.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
