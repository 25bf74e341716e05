package adverify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad show verify server (the real one can't be had here). It takes the form that
 * the app uploads to /ad/verify on this machine, recomputes the SHA-256 of
 * network:token:placeId:ecpm:bidding and answers {"code":6000} when it matches the sign, else
 * {"code":6001}.
 * Start: java -cp target/classes adverify.AdVerifyServer [port, 8765 by default]
 */
public final class AdVerifyServer {
    public static final int CODE_VERIFIED = 6000;
    public static final int CODE_SIGN_MISMATCH = 6001;

    private AdVerifyServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ad verify server on http://localhost:" + server.getAddress().getPort() + "/ad/verify");
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad/verify", AdVerifyServer::verify);
        server.start();
        return server;
    }

    private static void verify(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String signed = form.get("network") + ":" + form.get("token") + ":" + form.get("placeId") + ":"
                + form.get("ecpm") + ":" + form.get("bidding");
        int code = sha256Hex(signed).equals(form.get("sign")) ? CODE_VERIFIED : CODE_SIGN_MISMATCH;
        System.out.println("ad verify " + form + " -> " + code);
        byte[] answer = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
