package com.torbedor.iReader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A minimal server for the tests on 127.0.0.1: a request for PATH (with Act=ACT in its query) gets
 * the file stubs/data/PATH (stubs/data/PATH/ACT), honouring "Range: bytes=N-"; it records every
 * request ("METHOD uri headers-of-interest") and every posted body.
 */
public final class StubServer {
    public static final File DATA = new File("stubs/data");
    public static final List<String> requests = new CopyOnWriteArrayList<String>();
    public static final List<String> posts = new CopyOnWriteArrayList<String>();
    /** Answers given instead of a data file, by file path relative to stubs/data. */
    public static final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();
    private static HttpServer server;

    /** Starts the server once and points the app's server base at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::serve);
            server.start();
        }
        requests.clear();
        posts.clear();
        replies.clear();
        PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void serve(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Matcher act = Pattern.compile("(?:^|&)Act=([^&]*)").matcher(query == null ? "" : query);
        String name = ex.getRequestURI().getPath().substring(1) + (act.find() ? "/" + act.group(1) : "");
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " Range:" + range));
        byte[] posted = ex.getRequestBody().readAllBytes();
        if (ex.getRequestMethod().equals("POST")) {
            posts.add(name + "\n" + new String(posted, "UTF-8"));
        }
        File file = new File(DATA, name);
        byte[] body = replies.containsKey(name) ? replies.get(name) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            ex.getResponseBody().write(body, from, body.length - from);
        }
        ex.close();
    }

    /** Runs the main looper until done holds (the app's requests answer on it), for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
