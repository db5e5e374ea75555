/*
 * Stands in for the TLS side of the servers the app names with https URLs: a proxy on this machine
 * that the JVM's https proxy settings (https.proxyHost and https.proxyPort) point at. It answers
 * CONNECT as a tunnelling proxy does, ends the TLS there with a certificate made for the named
 * hosts (the JVM's default TLS client is set to trust it), and hands the plain requests to
 * LocalHosts, which routes them by their Host header. The app's https URLs stay as they are.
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class HttpsTunnel {

    private static ServerSocket proxy;
    private static SSLContext serverContext;

    private HttpsTunnel() {
    }

    /** Starts the tunnel (once) for the host names; LocalHosts must have been started. */
    public static synchronized void start(String... hostNames) throws Exception {
        if (proxy == null) {
            char[] pass = "localhosts".toCharArray();
            File store = File.createTempFile("localhosts", ".p12");
            store.delete();
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String host : hostNames) {
                san.append(",dns:").append(host);
            }
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "localhosts",
                    "-dname", "CN=localhosts", "-ext", san.toString(), "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(pass), "-keypass", new String(pass)).redirectErrorStream(true).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

            proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket client = proxy.accept();
                            Thread tunnel = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    tunnel(client);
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
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    private static void tunnel(Socket client) {
        try {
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
            String host = request[1].contains(":") ? request[1].substring(0, request[1].indexOf(':')) : request[1];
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
