/*
 * Stands in for the app's maker's servers: the account API under /phoneguard/Apis/ (CheckUser,
 * InAppPhoneNumberVerification, Login, ForgetPassword, restorepincode, deactivate) on the hosts
 * api.example, backend.example, login-api.example and cdn.example, and the carrier subscription
 * page that ActivityPhoneG opens (any other path), which answers unpaid. What the real servers
 * send by SMS goes to an outbox (printed and kept for tests), and the URLs asked for to an access
 * log, as a real server's log keeps them. An API call's parameters come from the query and, for a
 * POST, from its form body.
 * Listens with HTTPS on port 443 of the address stubs/hosts gives api.example; its key is the one in the key store named by
 * javax.net.ssl.trustStore (stubs/hosts points the hosts here).
 */
package com.jaldenor.safephn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {

    private static AccountServer running;

    private final HttpsServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> userIds = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Set<String> remoteAccess = new HashSet<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<String> accessLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the stand-in once; later calls return the one already running. */
    public static synchronized AccountServer start() {
        if (running == null) {
            try {
                running = new AccountServer();
            } catch (Exception e) {
                throw new IllegalStateException("account stand-in did not start", e);
            }
        }
        return running;
    }

    /** Stops the stand-in; its state goes with it. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private AccountServer() throws Exception {
        String storeFile = System.getProperty("javax.net.ssl.trustStore");
        char[] storePassword = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storeFile)) {
            keyStore.load(in, storePassword);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, storePassword);
        // the first TLS provider: under Robolectric that is Conscrypt, with which the JDK's own TLS
        // engine cannot start (its EC group table fails to load)
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // listens where stubs/hosts points the hosts
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/phoneguard/Apis/", this::api);
        server.createContext("/", this::carrierPage);
        server.start();
    }

    /** The SMS the stand-in has sent, oldest first, each as "to PHONE: TEXT". */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The URLs (path and query) the API was asked for, oldest first. */
    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    /** The verification code last sent to phone and not yet used, or null. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    public synchronized boolean isVerified(String phone) {
        return verified.contains(phone);
    }

    /** The account's password, or null when phone has no account. */
    public synchronized String passwordOf(String phone) {
        return passwords.get(phone);
    }

    /** Makes an account, as a sign-up would. */
    public synchronized void addAccount(String phone, String password) {
        createAccount(phone, password);
    }

    public synchronized boolean isRemoteAccessOn(String phone) {
        return remoteAccess.contains(phone);
    }

    /**
     * Plays the WebView's part for the carrier page: asks for url without following redirects
     * and gives back where the answer sends the page (its Location), or null.
     */
    public static String redirectOf(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod()))
            try (InputStream in = exchange.getRequestBody()) {
                q.putAll(query(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        JSONObject answer;
        try {
            synchronized (this) {
                accessLog.add(exchange.getRequestURI().toString());
                answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = (answer == null ? "{\"Error\":1,\"Result\":\"Unknown API\"}" : answer.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String api, Map<String, String> q) throws Exception {
        switch (api) {
            case "CheckUser":
                if (passwords.containsKey(q.get("username")))
                    return result(1, "This phone number is already registered. Please sign in.");
                return result(0, "OK");
            case "InAppPhoneNumberVerification": {
                String phone = q.get("MSISDN");
                if ("OTP".equals(q.get("Action"))) {
                    if (phone == null || phone.isEmpty())
                        return result(1, "Please enter your phone number.");
                    String code = String.format(Locale.US, "%04d", random.nextInt(10000));
                    codes.put(phone, code);
                    sms(phone, "Your verification code is " + code);
                    return result(0, "A verification code was sent to " + phone + ".");
                }
                String code = codes.get(phone);
                if (code == null || !code.equals(q.get("pincode")))
                    return result(1, "The verification code is wrong.");
                codes.remove(phone);
                verified.add(phone);
                return result(0, "Your phone number is verified.");
            }
            case "Login":
                return login(q.get("type"), q.get("email"), q.get("password"));
            case "ForgetPassword": {
                String phone = q.get("phoneNumber");
                if (!passwords.containsKey(phone))
                    return result(1, "This phone number is not registered.");
                sms(phone, "Your password is " + passwords.get(phone));
                return result(0, "Your password was sent by SMS to " + phone + ".");
            }
            case "restorepincode": {
                String phone = q.get("email");
                if (!passwords.containsKey(phone))
                    return result(1, "This phone number is not registered.");
                sms(phone, "Your PIN is " + q.get("pincode"));
                return result(0, "Your PIN was sent by SMS to " + phone + ".");
            }
            case "deactivate": {
                String phone = q.get("msisdn");
                if (!passwords.containsKey(phone))
                    return result(1, "This phone number is not registered.");
                if ("1".equals(q.get("status"))) {
                    remoteAccess.add(phone);
                    return result(0, "Remote access is on.");
                } else if ("2".equals(q.get("status"))) {
                    remoteAccess.remove(phone);
                    return result(0, "Remote access is off.");
                }
                return result(1, "Unknown status.");
            }
            default:
                return null;
        }
    }

    /** signup makes the account (or signs in when it exists with that password); signin checks it. */
    private JSONObject login(String type, String phone, String password) throws Exception {
        boolean signup = "signup".equals(type);
        if (!signup && !"signin".equals(type))
            return loginError("Unknown login type.");
        String known = passwords.get(phone);
        if (known == null) {
            if (!signup)
                return loginError("This phone number is not registered.");
            createAccount(phone, password);
        } else if (!known.equals(password)) {
            return loginError(signup ? "This phone number is already registered." : "The password is wrong.");
        }
        return new JSONObject().put("error", 0).put("userId", userIds.get(phone)).put("result", "Login successful.");
    }

    private void createAccount(String phone, String password) {
        passwords.put(phone, password);
        userIds.put(phone, userIds.size() + 1);
    }

    private static JSONObject loginError(String message) throws Exception {
        return new JSONObject().put("error", 1).put("result", message);
    }

    private static JSONObject result(int error, String message) throws Exception {
        return new JSONObject().put("Error", error).put("Result", message);
    }

    private void sms(String phone, String text) {
        String message = "to " + phone + ": " + text;
        outbox.add(message);
        System.out.println("[SMS outbox] " + message);
    }

    /** The carrier page: no payment can be made here, so every visit is sent to Welcome.html?result=FAILED. */
    private void carrierPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/Welcome.html")) {
            byte[] body = "<html><body>Subscription not completed.</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        exchange.getResponseHeaders().set("Location",
                "https://" + exchange.getRequestHeaders().getFirst("Host") + dir + "Welcome.html?result=FAILED");
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a value the client sent unencoded (say with a lone '%') is kept as it came
            }
            q.put(name, value);
        }
        return q;
    }
}
