/*
 * Runs one daemon thread per accepted socket; each reads a single request, unwraps a CONNECT into
 * a TLS session on the same socket before reading the real request, routes it by path to
 * Catalogue, Envelope or Assets, writes one answer and closes, so every request needs a fresh
 * connection.
 */
package com.galvirix.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Replacement for the servers the app talks to (market pages, trade, account SDK, analytics,
 * icons, pictures and APK files), which cannot be had here. It is an HTTP proxy on 127.0.0.1:
 * the JVM's proxy properties point the app's fixed URLs at it. Plain http arrives in absolute
 * form; https arrives as CONNECT and is answered with TLS using the key store the build makes.
 * Every answer is computed from the files in its data folder and the request.
 *
 * Run on its own: java -cp ... com.galvirix.server.MarketServer [port] (see README.md).
 */
public class MarketServer {
    static final String KEY_PASSWORD = "changeit";

    private static MarketServer sTestServer;

    final Catalogue catalogue;
    final Envelope envelope;
    final Assets assets;
    /** The Range header of each APK request ("" for a whole file), oldest first. */
    public final List<String> apkRanges = Collections.synchronizedList(new ArrayList<String>());
    /** Host and path of each request that came over TLS, oldest first. */
    public final List<String> tlsRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Bodies of the analytics requests, oldest first. */
    public final List<String> analytics = Collections.synchronizedList(new ArrayList<String>());

    private final SSLContext sslContext;
    private ServerSocket serverSocket;
    private final java.util.Set<Socket> connections = Collections.synchronizedSet(new java.util.HashSet<Socket>());

    public MarketServer(File dataDir, File keyStore) throws Exception {
        catalogue = new Catalogue(dataDir);
        assets = new Assets();
        envelope = new Envelope(dataDir, catalogue, assets);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keyStore);
        ks.load(in, KEY_PASSWORD.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASSWORD.toCharArray());
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
    }

    /**
     * Starts one server for the tests of this JVM and points the proxy properties at it. Each
     * Robolectric sandbox (class loader) has its own, so every call points them again.
     */
    public static synchronized MarketServer startForTests() throws Exception {
        if (sTestServer == null) {
            sTestServer = new MarketServer(new File("stubs/server/data"), new File("target/market-keys.p12"));
            sTestServer.start(0);
        }
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(sTestServer.serverSocket.getLocalPort()));
        }
        return sTestServer;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        MarketServer server = new MarketServer(new File("stubs/server/data"), new File("target/market-keys.p12"));
        System.out.println("[market-server] proxy listening on 127.0.0.1:" + server.start(port));
        Thread.currentThread().join();
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "market-server-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "market-server");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    /**
     * Cuts every open connection, as a network outage would.
     */
    public void dropConnections() throws IOException {
        synchronized (connections) {
            for (Socket socket : connections) {
                socket.close();
            }
        }
    }

    private void serve(Socket socket) {
        connections.add(socket);
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Request request = Request.read(in);
            if (request == null) {
                return;
            }
            if ("CONNECT".equals(request.method)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = request.target.substring(0, request.target.indexOf(':'));
                SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, 443, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                request = Request.read(in);
                if (request == null) {
                    return;
                }
                tlsRequests.add(host + request.path);
            }
            respond(request, out);
        } catch (Exception e) {
            System.out.println("[market-server] " + e);
        } finally {
            connections.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void respond(Request request, OutputStream out) throws Exception {
        String path = request.path;
        Map<String, String> query = request.query;
        Response response;
        if (path.startsWith("/app/page/") && path.endsWith(".appdata")) {
            String name = path.substring("/app/page/".length(), path.length() - ".appdata".length());
            String page = query.get("page");
            response = Response.json(catalogue.page(name, page == null ? 1 : Integer.parseInt(page)));
        } else if (path.equals("/app/app.jsp")) {
            String aId = String.valueOf(query.get("aId"));
            if (aId.equals("page1") && "search".equals(query.get("type"))) {
                response = Response.json(catalogue.search(query.get("param2")));
            } else if (aId.equals("appdetail")) {
                response = Response.json(catalogue.detail(query.get("param1")));
            } else if (aId.equals("mylike")) {
                response = Response.json(catalogue.mylike());
            } else {
                response = Response.notFound();
            }
        } else if (path.equals("/app/trade.htm") && request.body != null) {
            response = Response.json(envelope.trade(request.bodyText()));
        } else if (path.equals("/sdk/cnt.htm") && request.body != null) {
            response = Response.json(envelope.account(request.bodyText()));
        } else if (path.equals("/appnotify.htm")) {
            analytics.add(request.bodyText());
            response = Response.json(new JSONObject());
        } else if (path.startsWith("/app/icon/") || path.startsWith("/app/pic/")) {
            Catalogue.App app = catalogue.app(fileId(path));
            boolean icon = path.startsWith("/app/icon/");
            response = app == null ? Response.notFound()
                    : new Response(200, "image/png", assets.png(app.color, icon ? 96 : 720, icon ? 96 : 300));
        } else if (path.startsWith("/app/apk/")) {
            Catalogue.App app = catalogue.app(fileId(path));
            String range = request.headers.get("range");
            apkRanges.add(range == null ? "" : range);
            response = app == null ? Response.notFound() : Response.range(assets.apk(app), range);
        } else {
            response = Response.notFound();
        }
        response.write(out);
    }

    // "/app/icon/101.png" -> "101"
    private static String fileId(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static final class Request {
        String method;
        String target;
        String path;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        byte[] body;

        String bodyText() {
            return body == null ? "" : new String(body, StandardCharsets.UTF_8);
        }

        /**
         * Reads the head byte by byte, so nothing after it (a TLS ClientHello) is consumed.
         */
        static Request read(InputStream in) throws Exception {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Request r = new Request();
            String[] parts = line.split(" ");
            r.method = parts[0];
            r.target = parts[1];
            String header;
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                r.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            if ("CONNECT".equals(r.method)) {
                return r;
            }
            URI uri = new URI(r.target);
            r.path = uri.getRawPath();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        r.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String length = r.headers.get("content-length");
            if (length != null) {
                // The body is read only as many bytes as Content-Length gives; a chunked body is
                // left unread here, unlike a full HTTP server, which decodes it.
                r.body = new byte[Integer.parseInt(length)];
                int off = 0;
                while (off < r.body.length) {
                    int n = in.read(r.body, off, r.body.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            }
            return r;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c == -1 && line.size() == 0) {
                return null;
            }
            return line.toString("UTF-8");
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String contentRange;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(JSONObject json) {
            return json == null ? notFound()
                    : new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }

        /**
         * "bytes=N-" gives 206 with the rest of the file from N.
         */
        static Response range(byte[] file, String range) {
            if (range == null || !range.startsWith("bytes=")) {
                return new Response(200, "application/vnd.android.package-archive", file);
            }
            // Only the start of the range is read, so "bytes=100-199" on a 1000-byte file still
            // gives bytes 100 to 999, unlike a standard HTTP server, which would send only bytes
            // 100 to 199.
            int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (start >= file.length) {
                Response r = new Response(416, "text/plain", new byte[0]);
                r.contentRange = "bytes */" + file.length;
                return r;
            }
            byte[] part = new byte[file.length - start];
            System.arraycopy(file, start, part, 0, part.length);
            Response r = new Response(206, "application/vnd.android.package-archive", part);
            r.contentRange = "bytes " + start + "-" + (file.length - 1) + "/" + file.length;
            return r;
        }

        void write(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder();
            // Every status of 300 or more gets the reason phrase "Error" here, where a standard
            // server sends the phrase for that code, such as "Not Found" for 404.
            head.append("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error").append("\r\n");
            head.append("Content-Type: ").append(contentType).append("\r\n");
            head.append("Content-Length: ").append(body.length).append("\r\n");
            if (contentRange != null) {
                head.append("Content-Range: ").append(contentRange).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            // Files come at a modest rate (about 1.5 KB/s), so downloads take a moment, as they would
            // over a network.
            for (int off = 0; off < body.length; off += 64) {
                out.write(body, off, Math.min(64, body.length - off));
                out.flush();
                if (contentType.endsWith("archive")) {
                    sleep(40);
                }
            }
            out.flush();
        }
    }
}
