/*
 * Replacement for the app's back end and Google's Directions/Geocoding web services, for runs and
 * tests; not the real server.
 *
 * Just enough HTTP/1.1: reading one request (Content-Length or chunked body), writing one answer
 * (always Content-Length and Connection: close), query strings and multipart/form-data bodies.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Parses one HTTP/1.1 request from a stream into a Request, writes one Reply with a fixed set of
 * headers, and splits multipart/form-data bodies into Parts; read must run before write on the
 * same stream, since it may already have sent the interim 100 Continue.
 */
final class Http {
    private Http() {}

    static final class Request {
        String method, target, path = "", query = "";
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.getOrDefault(name.toLowerCase(Locale.ROOT), "");
        }

        /** The decoded query parameters. */
        Map<String, String> params() {
            Map<String, String> out = new LinkedHashMap<>();
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            return out;
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, String json) {
            return new Reply(code, "application/json; charset=utf-8", json.getBytes(UTF_8));
        }
    }

    static final class Part {
        String name = "", filename, type = "";
        byte[] data;
    }

    /** Reads one request, or returns null if the peer closed before sending one. */
    static Request read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        // An empty line before the request line makes this return null as if the peer had closed,
        // whereas HTTP/1.1 servers ought to skip such leading blank lines.
        if (line == null || line.isEmpty()) return null;
        String[] first = line.split(" ");
        if (first.length < 2) throw new IOException("bad request line: " + line);
        Request r = new Request();
        r.method = first[0].toUpperCase(Locale.ROOT);
        r.target = first[1];
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            // A repeated header name keeps only its last value, unlike HTTP, where repeated fields
            // combine into one comma-separated list.
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        if (!r.method.equals("CONNECT")) splitTarget(r);
        if (r.header("expect").equalsIgnoreCase("100-continue")) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
            out.flush();
        }
        if (r.header("transfer-encoding").toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(readFully(in, size));
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { /* trailers */ }
            r.body = body.toByteArray();
        } else if (!r.header("content-length").isEmpty()) {
            r.body = readFully(in, Integer.parseInt(r.header("content-length")));
        }
        return r;
    }

    /** Absolute form ("http://host/p?q", sent to a proxy) or origin form ("/p?q"): path and query. */
    private static void splitTarget(Request r) {
        try {
            URI u = new URI(r.target);
            r.path = u.getPath() == null ? "" : u.getPath();
            r.query = u.getRawQuery() == null ? "" : u.getRawQuery();
        } catch (Exception e) {
            String t = r.target.replaceFirst("^[a-zA-Z]+://[^/]*", "");
            int q = t.indexOf('?');
            r.path = q < 0 ? t : t.substring(0, q);
            r.query = q < 0 ? "" : t.substring(q + 1);
        }
    }

    static void write(OutputStream out, Reply reply) throws IOException {
        String head = "HTTP/1.1 " + reply.code + " " + reason(reply.code) + "\r\n"
                + "Content-Type: " + reply.type + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 413: return "Payload Too Large";
            // Every code not listed above gets this phrase, so 201 and 500 both read Internal
            // Server Error, while HTTP gives each status its own phrase.
            default: return "Internal Server Error";
        }
    }

    /** The parts of a multipart/form-data body; empty when the content type has no boundary. */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int lineEnd = indexOf(body, "\r\n".getBytes(ISO_8859_1), at + delimiter.length);
            int end = indexOf(body, nextDelimiter, Math.max(lineEnd, 0));
            if (lineEnd < 0 || end < 0) break;
            int start = lineEnd + 2;
            // Headers end at the first empty line; with no headers that empty line follows at once.
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), lineEnd);
            if (headEnd < 0 || headEnd > end) headEnd = lineEnd;
            Part p = new Part();
            String head = new String(body, start, Math.max(0, headEnd - start), UTF_8);
            for (String h : head.split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    p.name = group("(?:^|;)\\s*name=\"([^\"]*)\"", h.substring(20), "");
                    p.filename = group("filename=\"([^\"]*)\"", h, null);
                } else if (lower.startsWith("content-type:")) {
                    p.type = h.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, Math.min(headEnd + 4, end), end);
            parts.add(p);
            at = end + 2;
        }
        return parts;
    }

    private static String group(String regex, String s, String fallback) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(s);
        return m.find() ? m.group(1) : fallback;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') buf.write(c);
        if (c == -1 && buf.size() == 0) return null;
        return buf.toString(ISO_8859_1).replace("\r", "");
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) throw new IOException("body cut short: " + b.length + " of " + n + " bytes");
        return b;
    }
}
