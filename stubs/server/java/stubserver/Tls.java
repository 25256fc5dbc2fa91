/*
 * Replacement for the app's back end and Google's Directions/Geocoding web services, for runs and
 * tests; not the real server.
 *
 * The TLS side of CONNECT host:443: makes (with keytool, once) a self-signed certificate for
 * StubServer.TLS_HOSTS, a PEM copy of it and a truststore holding it, and gives the server's
 * SSLContext.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {
    private static final String PASSWORD = "changeit";

    private Tls() {}

    /**
     * The server context for the key in keystore (made first if absent; truststore.p12 and
     * stub.crt go beside it). The default provider is used: under Robolectric that is Conscrypt,
     * and naming SunJSSE breaks there.
     */
    static SSLContext serverContext(Path keystore) throws Exception {
        makeFiles(keystore.toAbsolutePath());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Synchronized so that two servers started at once in one JVM do not both run keytool. */
    private static synchronized void makeFiles(Path keystore) throws Exception {
        Path dir = keystore.getParent();
        Path pem = dir.resolve("stub.crt");
        Path truststore = dir.resolve("truststore.p12");
        Files.createDirectories(dir);
        if (!Files.exists(keystore)) {
            Files.deleteIfExists(pem);
            Files.deleteIfExists(truststore);
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", "SAN=dns:" + String.join(",dns:", StubServer.TLS_HOSTS),
                    "-storetype", "PKCS12", "-keystore", keystore.toString(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD);
        }
        if (!Files.exists(pem)) {
            keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", keystore.toString(),
                    "-storepass", PASSWORD, "-file", pem.toString());
        }
        if (!Files.exists(truststore)) {
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", pem.toString(),
                    "-storetype", "PKCS12", "-keystore", truststore.toString(), "-storepass", PASSWORD);
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(keytoolPath());
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + output.trim());
    }

    /** keytool from PATH, else from the running Java's bin folder. */
    private static String keytoolPath() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (dir.isEmpty()) continue;
            Path p = Paths.get(dir, "keytool");
            if (Files.isExecutable(p)) return p.toString();
        }
        return Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    }
}
