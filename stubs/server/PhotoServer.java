/*
 * Stand-in for the app's server, which can't be had here: a small in-memory HTTP server on 127.0.0.1 that does the
 * work of each path the app calls. Requests are POSTs of JSON (or multipart) bodies, or GETs of stored bytes; the
 * access-token header names the user. Endpoints are added with route(path, endpoint); a path ending in '/' serves
 * every path under it. PhotoService routes the PhotoApi paths.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PhotoServer {

    /** One endpoint: returns the object sent back as JSON, or throws Refused for an error status. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** An error reply with its status. */
    public static final class Refused extends Exception {
        final int status;

        public Refused(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    /** One request: its path, the user its token names, its JSON body, or its multipart parts. */
    public static final class Call {
        public final String path;
        public final String user;
        public final JsonObject body;
        public final Map<String, byte[]> parts = new HashMap<>();

        Call(String path, String user, JsonObject body) {
            this.path = path;
            this.user = user;
            this.body = body;
        }

        public String string(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        public String part(String name) {
            byte[] value = parts.get(name);
            return value == null ? null : new String(value, StandardCharsets.UTF_8);
        }
    }

    public static final String TOKEN_HEADER = "GarveNoAccessToken";
    private static PhotoServer running;

    private final Gson gson = json.JsonMapper.GSON;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final HttpServer http;

    private PhotoServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the one server of this process, or returns it. */
    public static synchronized PhotoServer start() throws IOException {
        if (running == null) {
            running = new PhotoServer();
            PhotoService.register(running);
            SignupService.register(running);
        }
        return running;
    }

    /** The base URL the app is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Routes a path to an endpoint; returns the endpoint that served it before, or null. */
    public Endpoint route(String path, Endpoint endpoint) {
        return endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] request = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] reply;
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null && path.indexOf('/') > 0) {
                endpoint = endpoints.get(path.substring(0, path.indexOf('/') + 1));
            }
            if (endpoint == null) {
                throw new Refused(404);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            String text = new String(request, StandardCharsets.UTF_8);
            Call call = new Call(path, exchange.getRequestHeaders().getFirst(TOKEN_HEADER),
                    multipart || text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject());
            if (multipart) {
                readParts(request, type.substring(type.indexOf("boundary=") + 9), call.parts);
            }
            Object result = endpoint.handle(call);
            reply = result instanceof byte[] ? (byte[]) result : gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        } catch (Refused e) {
            status = e.status;
            reply = new byte[0];
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Splits a multipart body into its named parts. */
    private static void readParts(byte[] body, String boundary, Map<String, byte[]> parts) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split("--" + boundary)) {
            int headerEnd = section.indexOf("\r\n\r\n");
            int nameAt = section.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = section.substring(nameAt + 6, section.indexOf('"', nameAt + 6));
            String value = section.substring(headerEnd + 4, section.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
