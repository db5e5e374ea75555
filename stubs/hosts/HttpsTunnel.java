/*
 * Stands in for the TLS side of the servers the app names with https URLs: a proxy on this machine
 * that the JVM's https proxy settings (https.proxyHost and https.proxyPort) point at. It answers
 * CONNECT as a tunnelling proxy does, ends the TLS there with a certificate made for the named
 * hosts (the JVM's default TLS client and trust store are set to trust it), and hands the plain
 * requests to LocalHosts, which routes them by their Host header. The app's https URLs stay as they
 * are. A client that takes no proxy reaches it on a port of its own (listen).
 */
package hosts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class HttpsTunnel {

    private static ServerSocket proxy;
    private static final String PASSWORD = "localhosts";
    private static SSLContext serverContext;
    private static SSLContext clientContext;
    private static String trustStore;
    private static final Set<String> NAMES = new TreeSet<>();
    private static final Map<Integer, ServerSocket> DIRECT = new HashMap<>();

    private HttpsTunnel() {
    }

    /**
     * Starts the tunnel (once) for the host names; LocalHosts must have been started. Names not yet
     * in the certificate get a new one that holds them all.
     */
    public static synchronized void start(String... hostNames) throws Exception {
        if (serverContext == null || !NAMES.containsAll(Arrays.asList(hostNames))) {
            NAMES.addAll(Arrays.asList(hostNames));
            certify();
        }
        if (proxy == null) {
            proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            accept(proxy);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    /**
     * Also ends TLS on 127.0.0.1:port itself (once per port), for a client that takes no proxy and
     * reaches the host names by resolving them to this machine (the test JVM's jdk.net.hosts.file);
     * such a client trusts the certificate through javax.net.ssl.trustStore.
     */
    public static synchronized void listen(int port) throws Exception {
        if (!DIRECT.containsKey(port)) {
            ServerSocket direct = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            DIRECT.put(port, direct);
            accept(direct);
        }
    }

    private static void certify() throws Exception {
        char[] pass = PASSWORD.toCharArray();
        File store = File.createTempFile("localhosts", ".p12");
        store.delete();
        store.deleteOnExit();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : NAMES) {
            san.append(",dns:").append(host);
        }
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "localhosts",
                "-dname", "CN=localhosts", "-ext", san.toString(), "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        trustStore = store.getPath();
    }

    private static void accept(final ServerSocket sockets) {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = sockets.accept();
                        Thread tunnel = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client, sockets == proxy);
                            }
                        }, "https-tunnel");
                        tunnel.setDaemon(true);
                        tunnel.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "https-tunnel-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void tunnel(Socket client, boolean connect) {
        try {
            String host = "localhost";
            if (connect) {
                InputStream in = client.getInputStream();
                String head = readHead(in);
                String[] request = head.split("\r\n")[0].split(" ");
                OutputStream out = client.getOutputStream();
                if (request.length < 2 || !"CONNECT".equals(request[0])) {
                    out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    client.close();
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                host = request[1].contains(":") ? request[1].substring(0, request[1].indexOf(':')) : request[1];
            }
            final SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(client, host, client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            final Socket plain = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(System.getProperty("http.proxyPort")));
            Thread back = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(plain, tls);
                }
            }, "https-tunnel-back");
            back.setDaemon(true);
            back.start();
            copy(tls, plain);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }

    private static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }
}
