/*
 * Replacement for the app's back end and Google's Directions/Geocoding web services, for runs and
 * tests; not the real server.
 *
 * An HTTP proxy endpoint on 127.0.0.1 that answers everything itself and forwards nothing:
 *  - "CONNECT api.example:443" (and the app's other API hosts, and maps.googleapis.com): TLS is
 *    ended here with a self-signed certificate and the request inside the tunnel is answered,
 *    routed by path whatever the host;
 *  - absolute-form plain-HTTP requests ("GET http://203.0.113.10/~account/app/c1_image_1.png"):
 *    the images whose http URLs the server hands out; the API itself answers only over TLS;
 *  - origin-form requests, such as the admin calls to http://127.0.0.1:PORT/admin/... .
 * One daemon thread per connection, one request per connection.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Set;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StubServer implements AutoCloseable {
    /** The hosts whose TLS is ended here (Tls puts them all in the certificate). */
    static final Set<String> TLS_HOSTS =
            Set.of("api.example", "carhire.example", "rentals.example", "parcel-api.example", "maps.googleapis.com");

    private final Backend backend;
    private final SSLContext tls;
    private final ServerSocket server;

    /**
     * Seeds the state from the data file (system property stub.data, default
     * stubs/server/data.json), makes the TLS files if absent (system property test.proxy.keystore,
     * default target/tls/proxy.p12), binds 127.0.0.1:port (0 picks a free port) and serves.
     */
    public StubServer(int port) throws Exception {
        backend = new Backend(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
        tls = Tls.serverContext(Paths.get(System.getProperty("test.proxy.keystore", "target/tls/proxy.p12")));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::acceptLoop, "stub-server-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /** The port it listens on. */
    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server listening on 127.0.0.1:" + s.port()
                + " (use it as HTTP and HTTPS proxy; admin at http://127.0.0.1:" + s.port() + "/admin/...)");
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> handle(s), "stub-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(15_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Http.Request req = Http.read(in, out);
            if (req == null) return;
            if (req.method.equals("CONNECT")) {
                tunnel(socket, out, req.target);
            } else if (req.path.startsWith(Backend.API)) {
                Http.write(out, Http.Reply.json(403, "{\"status\":\"0\",\"msg\":\"HTTPS required\"}"));
            } else {
                Http.write(out, answer(req));
            }
        } catch (SocketTimeoutException | SocketException e) {
            // the client went away
        } catch (Exception e) {
            System.err.println("stub server: " + e);
        }
    }

    /** Ends TLS for one of TLS_HOSTS on port 443 here and answers the one request inside. */
    private void tunnel(Socket socket, OutputStream out, String target) throws IOException {
        String host = target.split(":")[0].toLowerCase(Locale.ROOT);
        if (!TLS_HOSTS.contains(host)) {
            Http.write(out, Http.Reply.json(403, "{\"status\":\"0\",\"msg\":\"" + host + " is not served over TLS\"}"));
            return;
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, false)) {
            ssl.setUseClientMode(false);
            OutputStream sout = ssl.getOutputStream();
            Http.Request inner = Http.read(new BufferedInputStream(ssl.getInputStream()), sout);
            if (inner != null) Http.write(sout, answer(inner));
        }
    }

    private Http.Reply answer(Http.Request req) {
        try {
            return backend.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            return Http.Reply.json(500, "{\"status\":\"0\",\"msg\":\"Server error\"}");
        }
    }
}
