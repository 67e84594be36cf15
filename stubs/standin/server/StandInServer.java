package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stands in for the app's servers, which cannot be had here: the {@code *.example} hosts (book
 * store, chapter lists and packs, update check, remote config "sysini", messages, side bar,
 * plug-ins, recommendations, market, feedback, uploads, font and skin lists) and the fixed address
 * in Recommend/RecommendManager. The app is pointed at it by the PreferenceStore key
 * {@code server_base} (app.UrlConfig.SERVER_BASE), e.g. {@code http://127.0.0.1:8080}; every host
 * then shares this one server and only the request path and query tell the requests apart.
 *
 * <p>Data folder layout. A request is answered with the file at its path under the data folder:
 * {@code /PackageRobot/desk1.zip} reads {@code <data>/PackageRobot/desk1.zip}. Where that path is a
 * folder, the entry in it named after one of the request's query parameters, written
 * {@code name=value} as in the URL, comes next (the first that exists, in query order), and so on
 * down: {@code /book/u/p/api.php?Act=sysini&p1=...} reads {@code <data>/book/u/p/api.php/Act=sysini},
 * {@code /r/allChapterList?vs=1.0&rid=123&bid=42} reads {@code <data>/r/allChapterList/bid=42}.
 * No such file: 404. A "Range: bytes=N-" header gets the rest of the file from byte N (206).
 * Each POST body (feedback, uploads) is recorded as {@code <data>/posted/<path>[/Act=<act>]/<n>},
 * n = 1, 2, ..., and then answered like a GET.
 *
 * <p>Billing: order and payment requests (path or Act naming "order" or "pay", e.g.
 * {@code /zybook/u/p/order.php?Act=getOrderTmpInfo}) are answered 402 Payment Required with no
 * body, which the app's Downloader reports as a failed request, so nothing is bought or started,
 * whatever the data folder holds. Only a test's own call to {@link #answerOrdersFromData} makes
 * them read the data folder like other requests.
 *
 * <p>By hand: {@code java -cp target/classes standin.server.StandInServer <data folder> [port]}.
 */
public class StandInServer implements HttpHandler {
    private static final Pattern ORDER = Pattern.compile("(?i)order|pay");

    private final File data;
    private final HttpServer server;
    private volatile boolean ordersFromData;
    /** Each request as "METHOD uri", with " Range:..." when it asks for part of a file. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** Serves the data folder on 127.0.0.1 at the port, or a free one for 0. */
    public StandInServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The value for the server_base setting. */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** For tests only: order and payment requests read the data folder (true) or stay unpaid. */
    public void answerOrdersFromData(boolean fromData) {
        ordersFromData = fromData;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range == null ? "" : " Range:" + range));
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String[] params = query == null ? new String[0] : query.split("&");
            String act = "";
            for (String param : params) {
                if (param.startsWith("Act=")) {
                    act = param.substring(4);
                }
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                File dir = new File(new File(data, "posted"), act.length() == 0 ? path : path + "/Act=" + act);
                dir.mkdirs();
                int n = 1;
                while (new File(dir, String.valueOf(n)).exists()) {
                    n++;
                }
                Files.copy(exchange.getRequestBody(), new File(dir, String.valueOf(n)).toPath());
            }
            File file = find(path, params);
            if (!ordersFromData && ORDER.matcher(path + "?" + act).find()) {
                exchange.sendResponseHeaders(402, -1);
            } else if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // "Range: bytes=N-" asks for the rest of the file from byte N (a resumed download).
                long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
                from = Math.min(from, file.length());
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length() == from ? -1 : file.length() - from);
                OutputStream out = exchange.getResponseBody();
                java.io.InputStream in = new java.io.FileInputStream(file);
                in.skip(from);
                in.transferTo(out);
                in.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** The data file for the path and query parameters (see the layout above), or null. */
    private File find(String path, String[] params) {
        File file = new File(data, path);
        List<String> left = new ArrayList<String>(Arrays.asList(params));
        while (file.isDirectory()) {
            File next = null;
            for (int i = 0; i < left.size() && next == null; i++) {
                if (new File(file, left.get(i)).exists()) {
                    next = new File(file, left.remove(i));
                }
            }
            if (next == null) {
                return null;
            }
            file = next;
        }
        return file.isFile() ? file : null;
    }

    /** Arguments: the data folder, and the port (a free one when left out). */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in server for " + args[0] + " at " + server.getBase());
    }
}
