// Stand-in for the meme site that the app reads, which is served nowhere: an in-process HTTP server on
// 127.0.0.1 that the app reaches through the JVM's http.proxyHost/http.proxyPort, so its URLs stay as
// written, and the same site over HTTPS with a self-signed certificate for memesite.example (memesite.p12
// beside this folder, the trust store that pom.xml gives the test JVM), reached through https.proxyHost/
// https.proxyPort: a tunnel that answers CONNECT and passes the bytes on to the HTTPS server. Users,
// published and queued memes, votes and comments live in memory, loaded from a data file (sample.tsv
// beside this folder); its pages carry the markup that the app's parsers select.
package memesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MemeSite implements HttpHandler {
    public static final File SAMPLE = new File("stubs/memesite/sample.tsv");
    public static final File CERTIFICATE = new File("stubs/memesite/memesite.p12");
    private static final String CERTIFICATE_PASSWORD = "memesite";
    private static final int PAGE_SIZE = 5;
    private static final String[] CATEGORIES = {"", "image", "video", "gif", "vine"};

    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final File imageDir;
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Meme> published = new ArrayList<>();
    private final List<Meme> queued = new ArrayList<>();
    private final List<String> loginSchemes = new ArrayList<>();
    private int lastId;

    public static class Meme {
        public final int id;
        public final String type;
        public final String title;
        public final String url;
        private final String preview;
        private final List<String[]> comments = new ArrayList<>();
        private final Map<String, Boolean> votes = new HashMap<>();

        Meme(int id, String type, String title, String url, String preview) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.url = url;
            this.preview = preview;
        }
    }

    /**
     * Loads the data file and serves it on the given port (0: any free one).
     * Its lines, split by tabs: "user name password visibleName avatar", "published|queued type title url
     * [gifPreview]" (published newest first, queued oldest first; ids count the memes from 1) and
     * "comment memeId user text".
     */
    public MemeSite(File dataFile, int port) throws IOException {
        imageDir = new File(dataFile.getParentFile(), "img");
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] field = line.split("\t");
            if (field[0].equals("user")) {
                users.put(field[1], new String[]{field[2], field[3], field[4]});
            } else if (field[0].equals("published") || field[0].equals("queued")) {
                Meme meme = new Meme(++lastId, field[1], field[2], field[3], field.length > 4 ? field[4] : field[3]);
                (field[0].equals("published") ? published : queued).add(meme);
            } else if (field[0].equals("comment")) {
                find(Integer.parseInt(field[1])).comments.add(new String[]{field[2], field[3]});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        httpsServer.createContext("/", this);
        httpsServer.start();
        tunnel = new ServerSocket(0, 0, httpsServer.getAddress().getAddress());
        daemon(new Runnable() {
            @Override
            public void run() {
                tunnel();
            }
        });
    }

    /** Starts the sample site on the given port and points the JVM's HTTP and HTTPS proxies at it. */
    public static MemeSite startSample(int port) throws IOException {
        MemeSite site = new MemeSite(SAMPLE, port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + site.server.getAddress().getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + site.tunnel.getLocalPort());
        return site;
    }

    public void stop() throws IOException {
        server.stop(0);
        httpsServer.stop(0);
        tunnel.close();
    }

    public synchronized List<Meme> queued() {
        return new ArrayList<>(queued);
    }

    /** The scheme, http or https, of each login request so far. */
    public synchronized List<String> loginSchemes() {
        return new ArrayList<>(loginSchemes);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String user = sessions.get(cookie(exchange.getRequestHeaders().getFirst("Cookie")));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Meme page = path.startsWith("/fu/") ? find(Integer.parseInt(path.substring(4))) : null;
        File image = new File(imageDir, path.substring(path.lastIndexOf('/') + 1));

        if (path.equals("/")) {
            send(exchange, 200, "text/html", listing(user, params.get("type"), params.get("thisPage"), host));
        } else if (page != null) {
            send(exchange, 200, "text/html", memePage(page, host));
        } else if (path.equals("/moderar")) {
            send(exchange, 200, "text/html", moderation(user, host));
        } else if (path.startsWith("/img/") && image.isFile()) {
            send(exchange, 200, path.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(image.toPath()));
        } else if (path.endsWith("/cont.userForm.php")) {
            loginSchemes.add(exchange instanceof HttpsExchange ? "https" : "http");
            String[] account = users.get(params.get("usernameoremail"));
            if (account != null && account[0].equals(params.get("password"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, params.get("usernameoremail"));
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                send(exchange, 200, "application/json", json("ok", "Welcome, " + account[1]));
            } else {
                send(exchange, 200, "application/json", json("ko", "Wrong user or password"));
            }
        } else if (path.endsWith("/post-fu.php")) {
            send(exchange, 200, "application/json", post(user, params));
        } else if (path.endsWith("/cont.moderate.php")) {
            send(exchange, 200, "application/json", vote(user, params));
        } else {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        }
    }

    private String listing(String user, String type, String thisPage, String host) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (user != null) {
            String[] account = users.get(user);
            html.append("<div class=\"panel-heading user-heading\"><a href=\"#\"><img alt=\"").append(user)
                    .append("\" src=\"").append(image(account[2], host)).append("\"></a><h4>")
                    .append(escape(account[1])).append("</h4></div>");
        }
        html.append("<div class=\"panel-body fu-listing\">Latest memes</div>");
        List<Meme> memes = new ArrayList<>();
        for (Meme meme : published) {
            if (type == null || type.equals(meme.type)) {
                memes.add(meme);
            }
        }
        int page = thisPage == null ? 1 : Integer.parseInt(thisPage);
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, memes.size()); i++) {
            Meme meme = memes.get(i);
            html.append("<div class=\"col-lg-9 col-sm-10 col-xs-10\"><h3><a href=\"").append(host).append("/fu/")
                    .append(meme.id).append("\">").append(escape(meme.title)).append("</a></h3>")
                    .append(content(meme, host)).append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    private String memePage(Meme meme, String host) {
        StringBuilder html = new StringBuilder("<html><body>").append(content(meme, host))
                .append("<div id=\"comment-div\">");
        for (String[] comment : meme.comments) {
            html.append("<div><img class=\"comment-avatar\" src=\"").append(image(users.get(comment[0])[2], host))
                    .append("\"><b>").append(comment[0]).append("</b><p>").append(escape(comment[1]))
                    .append("</p><a href=\"#\">Responder</a></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    private String moderation(String user, String host) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (Meme meme : queued) {
            if (user != null && !meme.votes.containsKey(user)) {
                int positiveShare = meme.votes.isEmpty() ? 0 : positives(meme) * 100 / meme.votes.size();
                int negativeShare = meme.votes.isEmpty() ? 0 : 100 - positiveShare;
                html.append("<div class=\"progress-bar\" style=\"width: ").append(positiveShare).append("%\"></div>")
                        .append("<div class=\"progress-bar\" style=\"width: ").append(negativeShare).append("%\"></div>")
                        .append("<div class=\"panel-body fu-listing\">Moderate</div>").append(content(meme, host))
                        .append("<div class=\"btn-group bd-red\" data-fid=\"").append(meme.id).append("\"></div>");
                break;
            }
        }
        return html.append("</body></html>").toString();
    }

    /** A meme's panel: its title, then its media as the app's parsers read it. */
    private String content(Meme meme, String host) {
        String media;
        if (meme.type.equals("video")) {
            media = "<div><div><iframe src=\"" + meme.url + "\"></iframe></div></div>";
        } else if (meme.type.equals("vine")) {
            media = "<div><iframe class=\"vine-embed\" src=\"" + meme.url + "\"></iframe></div>";
        } else if (meme.type.equals("gif")) {
            media = "<div><div><a class=\"indirect-gif\" href=\"#\"><img class=\"static\" src=\""
                    + image(meme.preview, host) + "\"><img class=\"animate\" src=\"" + image(meme.url, host)
                    + "\"></a></div></div>";
        } else {
            media = "<div><img src=\"" + image(meme.url, host) + "\"></div>";
        }
        return "<div class=\"panel-body fu-listing\"><h3>" + escape(meme.title) + "</h3>" + media + "</div>";
    }

    private String post(String user, Map<String, String> params) {
        int category = Integer.parseInt(params.get("cat"));
        String url = params.get(category == 2 ? "video-url" : category == 4 ? "vine-url" : "img-url");
        if (user == null) {
            return json("ko", "Log in to send a post");
        } else if (params.get("title").trim().isEmpty()) {
            return json("ko", "The title is required");
        } else if (category < 1 || category > 4 || url.trim().isEmpty()) {
            return json("ko", "The URL of its category is required");
        }
        if (category == 2) {
            url = "//www.youtube.com/embed/" + url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('=')) + 1);
        }
        queued.add(new Meme(++lastId, CATEGORIES[category], params.get("title"), url, url));
        return json("ok", "Your post awaits moderation");
    }

    private String vote(String user, Map<String, String> params) {
        Meme meme = find(Integer.parseInt(params.get("f_id")));
        if (user == null) {
            return json("ko", "Log in to moderate");
        } else if (meme == null || !queued.contains(meme) || meme.votes.containsKey(user)) {
            return json("ko", "This meme can't be voted");
        }
        meme.votes.put(user, "positive".equals(params.get("rate")));
        if (positives(meme) * 2 > meme.votes.size()) {
            queued.remove(meme);
            published.add(0, meme);
        }
        return json("ok", "Vote counted");
    }

    private static int positives(Meme meme) {
        int positives = 0;
        for (boolean positive : meme.votes.values()) {
            positives += positive ? 1 : 0;
        }
        return positives;
    }

    private Meme find(int id) {
        for (List<Meme> memes : List.of(published, queued)) {
            for (Meme meme : memes) {
                if (meme.id == id) {
                    return meme;
                }
            }
        }
        return null;
    }

    /** A file name in img/ becomes its URL on this site; a full URL stays. */
    private static String image(String url, String host) {
        return url.contains("//") ? url : host + "/img/" + url;
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("session=")) {
                    return part.trim().substring(8);
                }
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(CERTIFICATE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, CERTIFICATE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, CERTIFICATE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Takes each CONNECT request, answers it and joins its connection to the HTTPS server's. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                Socket target = new Socket(httpsServer.getAddress().getAddress(), httpsServer.getAddress().getPort());
                InputStream in = client.getInputStream();
                for (int c = 0, newlines = 0; newlines < 2 && c != -1; ) {
                    c = in.read();
                    newlines = c == '\n' ? newlines + 1 : c == '\r' ? newlines : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, target.getOutputStream(), target);
                pipe(target.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // The tunnel was closed by stop, or a client went away before its CONNECT was answered.
            }
        }
    }

    /** Copies from one side to the other until either ends, then closes the receiving socket. */
    private static void pipe(final InputStream in, final OutputStream out, final Socket receiver) {
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    in.transferTo(out);
                } catch (IOException e) {
                    // The other side closed its socket.
                }
                try {
                    receiver.close();
                } catch (IOException e) {
                    // Already closed.
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String status, String message) {
        return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\"}";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
