/*
 * Stand-in for the app's backend (prices.example, history-server.example and server.example),
 * which can't be had here. It answers by path, so the app's own URLs reach it through the JVM's
 * http.proxyHost and http.proxyPort; the device registration, which the app sends over https, is
 * answered only there, through a CONNECT tunnel named by https.proxyHost and https.proxyPort, with
 * a certificate for server.example that keytool makes for each run and that a client must trust
 * (trust). Its answers come from weeks.txt beside it: a table of weekly prices and two settings,
 * the predicted change and the ad plan.
 *
 * Run on its own: java stubs/server/backend/PriceServer.java [port] [data file]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PriceServer {
    public static final Path DATA = Paths.get("stubs", "server", "backend", "weeks.txt");

    /** device_id to gcm_regid, as registered */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** what a client trusts to reach the https side: the certificate made for this run */
    public final SSLContext trust;
    private static final String PASSWORD = "stand-in";
    private final Path data;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;

    public PriceServer(int port, Path data) throws IOException, GeneralSecurityException {
        this.data = data;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/fuel/show_2016.php", exchange -> answer(exchange, prices()));
        server.createContext("/gasprice/showHistory_old.php", exchange -> answer(exchange, history()));
        server.start();

        KeyStore keys = keys(), trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext serving = SSLContext.getInstance("TLS");
        serving.init(keyManagers.getKeyManagers(), null, null);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        trust = SSLContext.getInstance("TLS");
        trust.init(null, trustManagers.getTrustManagers(), null);

        secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(serving));
        secure.createContext("/app/register.php", exchange -> answer(exchange, register(exchange)));
        secure.start();
        tunnel = new ServerSocket(0, 0, loopback);
        new Thread(this::tunnel, "https tunnel").start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** A key and a self-signed certificate for server.example, made by the JDK's keytool. */
    private static KeyStore keys() throws IOException, GeneralSecurityException {
        Path file = Files.createTempDirectory("backend").resolve("keys.p12");
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", "server", "-keyalg", "RSA", "-dname", "CN=server.example", "-ext", "SAN=dns:server.example")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            return keys;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
            Files.delete(file.getParent());
        }
    }

    /** The JVM's https proxy: answers each CONNECT and joins the caller to the https side. */
    private void tunnel() {
        while (true) {
            try {
                Socket caller = tunnel.accept();
                new Thread(() -> join(caller)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void join(Socket caller) {
        try (caller; Socket https = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
            InputStream in = caller.getInputStream();
            // the CONNECT request ends with an empty line
            for (int ended = 0; ended < 4; ) {
                int b = in.read();
                if (b < 0)
                    return;
                ended = b == "\r\n\r\n".charAt(ended) ? ended + 1 : b == '\r' ? 1 : 0;
            }
            caller.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(https.getOutputStream());
                    https.shutdownOutput();
                } catch (IOException e) {
                    // either side hung up
                }
            });
            up.start();
            https.getInputStream().transferTo(caller.getOutputStream());
            up.join();
        } catch (IOException | InterruptedException e) {
            // either side hung up
        }
    }

    /** this week, last week, the prediction and the ad plan */
    private String prices() throws IOException {
        List<String> lines = lines();
        List<String[]> weeks = weeks(lines);
        Map<String, String> settings = settings(lines);
        return "[" + week(weeks.get(weeks.size() - 1)) + "," + week(weeks.get(weeks.size() - 2))
                + ",{\"predict\":\"" + settings.get("predict") + "\"},{\"adChoose\":" + settings.get("adChoose") + "}]";
    }

    /** the last ten weeks, oldest first */
    private String history() throws IOException {
        List<String[]> weeks = weeks(lines());
        List<String> last = new ArrayList<>();
        for (String[] week : weeks.subList(Math.max(0, weeks.size() - 10), weeks.size()))
            last.add(week(week));
        return "[" + String.join(",", last) + "]";
    }

    private String register(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        String deviceId = form.get("device_id"), token = form.get("gcm_regid");
        if (deviceId == null || deviceId.isEmpty() || token == null || token.isEmpty())
            return "fail";
        registrations.put(deviceId, token);
        return "success";
    }

    private static String week(String[] week) {
        return String.format("{\"date\":\"%s\",\"gas92\":\"%s\",\"gas95\":\"%s\",\"gas98\":\"%s\",\"gassuper\":\"%s\"}",
                (Object[]) week);
    }

    private List<String> lines() throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                lines.add(line.trim());
        return lines;
    }

    private static List<String[]> weeks(List<String> lines) {
        List<String[]> weeks = new ArrayList<>();
        for (String line : lines)
            if (!line.contains("="))
                weeks.add(line.split(","));
        return weeks;
    }

    private static Map<String, String> settings(List<String> lines) {
        Map<String, String> settings = new HashMap<>();
        for (String line : lines)
            if (line.contains("="))
                settings.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        return settings;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        PriceServer server = new PriceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("stand-in backend on port " + server.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.tunnelPort());
    }
}
