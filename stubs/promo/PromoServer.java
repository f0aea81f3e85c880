// Stand-in for the game maker's promo server: a static file server on loopback, over TLS with a
// certificate of its own for the server's name, that answers each GET with the file under its
// folder named by the request's path, and 404 for anything else. Clients reach it through a
// proxy port (tunnel), as the name itself does not lead to this machine.
package promo;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PromoServer {
    static final String NAME = "www.appserver.example";
    static final char[] PASSWORD = "promo-stand-in".toCharArray();

    /** Serves with the certificate made at the first start, and trusts it: a client's context. */
    public static SSLContext tls;

    /** Serves folder on a free loopback port; the server's address tells which. */
    public static HttpServer start(File folder) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context()));
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** A self-signed certificate for NAME, made once with the JDK's keytool. */
    static synchronized SSLContext context() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("promo", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "promo", "-keyalg", "RSA", "-validity", "2",
                    "-dname", "CN=" + NAME, "-ext", "san=dns:" + NAME, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            tls = context;
        }
        return tls;
    }

    /**
     * A proxy on a free loopback port that answers each CONNECT by joining the client to server,
     * whatever host the request names. Its port is the one to give as https.proxyPort.
     */
    public static int tunnel(HttpServer server) throws IOException {
        ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                try {
                    InputStream in = client.getInputStream();
                    // the request ends at its first blank line
                    for (int last = 0, b = 0; last != 0x0D0A0D0A; last = last << 8 | b) {
                        if ((b = in.read()) < 0) {
                            throw new EOFException();
                        }
                    }
                    Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    daemon(() -> pump(client, target));
                    daemon(() -> pump(target, client));
                } catch (IOException e) {
                    client.close();
                }
            }
        });
        return proxy.getLocalPort();
    }

    interface Job {
        void run() throws IOException;
    }

    static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the proxy or a connection closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    static void pump(Socket from, Socket to) throws IOException {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } finally {
            from.close();
            to.close();
        }
    }
}
