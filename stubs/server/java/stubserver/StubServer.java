package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend: https://www.advisor-api.example/app/ and https://www.loanportal.example/app/,
 * both on 127.0.0.1:443 with one state (see Backend).
 */
public class StubServer {

    /** A file sent in a multipart request. */
    static class Part {
        String filename, type;
        byte[] data;
    }

    private static StubServer instance;
    // Kept in the system properties so that test sandboxes, each with its own class loader, share the one running server.
    private final Map<String, Object> shared;

    @SuppressWarnings("unchecked")
    private StubServer() throws Exception {
        Properties sys = System.getProperties();
        synchronized (sys) {
            Map<String, Object> g = (Map<String, Object>) sys.get("stubserver");
            if (g == null) {
                g = launch();
                sys.put("stubserver", g);
            }
            shared = g;
        }
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public void reset() {
        ((Runnable) shared.get("reset")).run();
    }

    /**
     * Until the next reset, the endpoint ("x.php") fails as the app may meet it: "drop" closes the connection
     * unanswered, as a lost network; "page" answers an HTML error page in place of JSON.
     */
    @SuppressWarnings("unchecked")
    public void fail(String endpoint, String how) {
        synchronized (shared) {
            ((Map<String, String>) shared.get("fail")).put(endpoint, how);
        }
    }

    @SuppressWarnings("unchecked")
    public int count(String endpoint) {
        synchronized (shared) {
            Integer c = ((Map<String, Integer>) shared.get("counts")).get(endpoint);
            return c == null ? 0 : c;
        }
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> last(String endpoint) {
        synchronized (shared) {
            Map<String, String> m = ((Map<String, Map<String, String>>) shared.get("last")).get(endpoint);
            return m == null ? null : new HashMap<>(m);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on https://127.0.0.1:443/app/");
        Thread.currentThread().join();
    }

    private static Map<String, Object> launch() throws Exception {
        final Backend backend = new Backend();
        final Map<String, Object> g = new HashMap<>();
        backend.reset();
        g.put("counts", backend.counts);
        g.put("last", backend.last);
        g.put("fail", new HashMap<String, String>());
        g.put("reset", new Runnable() {
            public void run() {
                synchronized (g) {
                    backend.reset();
                    ((Map<?, ?>) g.get("fail")).clear();
                }
            }
        });
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                serve(x, backend, g);
            }
        };
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.start();
        return g;
    }

    @SuppressWarnings("unchecked")
    private static void serve(HttpExchange x, Backend backend, Map<String, Object> shared) throws IOException {
        Object[] r;
        int code = 200;
        String how;
        synchronized (shared) {
            String name = x.getRequestURI().getPath().replaceFirst("^/app/", "");
            how = ((Map<String, String>) shared.get("fail")).get(name);
            if (how != null) {
                backend.counts.put(name, backend.counts.containsKey(name) ? backend.counts.get(name) + 1 : 1);
            }
        }
        if ("drop".equals(how)) {
            x.close();
            return;
        }
        if ("page".equals(how)) {
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html");
            x.sendResponseHeaders(502, page.length);
            x.getResponseBody().write(page);
            x.close();
            return;
        }
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, Part> files = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(x.getRequestBody());
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                form(new String(body, UTF_8), p);
            }
            synchronized (shared) {
                r = backend.serve(x.getRequestURI().getPath(), p, files);
            }
            if (r == null) {
                code = 404;
                r = new Object[]{"text/plain", "Not found".getBytes(UTF_8)};
            }
        } catch (Exception e) {
            code = 500;
            r = new Object[]{"text/plain", e.toString().getBytes(UTF_8)};
        }
        byte[] out = (byte[]) r[1];
        x.getResponseHeaders().set("Content-Type", (String) r[0]);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Part> files) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            String name = header(head, "[; ]name=\"([^\"]*)\""), filename = header(head, "filename=\"([^\"]*)\"");
            if (filename == null) {
                p.put(name, new String(data, UTF_8));
            } else {
                Part f = new Part();
                f.filename = filename;
                f.type = header(head, "(?i)content-type: *(\\S+)");
                f.data = data;
                files.put(name, f);
                p.put(name, filename);
            }
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String t = text.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 16 Tf 50 780 Td (" + t + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }

    /** A 64x64 PNG of one colour, taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 64, rgb = name.hashCode() | 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
