/*
 * Stand-in for the servers the SDK talks to, which cannot be had here: the policy server, the
 * collection host that the policy names, and the remote error-log service. It is not the real
 * service. It binds 127.0.0.1 only and answers from what it receives:
 *   GET  /policy        200 with the Cp-* response headers the SDK reads; Cp-Domain points back here
 *   GET  anything else  a collection hit: 200 (or the status set for tests), printed and kept
 *   POST /lnc/v2/log    an error-log body: 200, printed and kept
 * Headers are written by hand, so their names reach the SDK with their exact case.
 * Run: java stubs/StubServer.java 8080   (then start the SDK with -Dace.server=http://127.0.0.1:8080)
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {
    private final ServerSocket socket;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private final List<Map<String, String>> hitHeaders = new ArrayList<>();
    private final List<String> errorLogs = new ArrayList<>();
    private final Map<String, String> policyHeaders = new LinkedHashMap<>();
    private final AtomicInteger policyRequests = new AtomicInteger();
    private final AtomicInteger cidCounter = new AtomicInteger();
    private volatile int hitStatus = 200;
    private Thread thread;

    public StubServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stub server on " + server.baseUrl());
        server.thread.join();
    }

    public StubServer start() {
        thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    handle(client);
                } catch (IOException e) {
                    if (!socket.isClosed()) System.out.println("stub: " + e);
                }
            }
        }, "stub-server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort() { return socket.getLocalPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() throws IOException { socket.close(); }

    /** Decoded query of each collection hit, in arrival order. */
    public synchronized List<Map<String, String>> hits() { return new ArrayList<>(hits); }

    /** Request headers of each collection hit, in the same order as {@link #hits()}. */
    public synchronized List<Map<String, String>> hitHeaders() { return new ArrayList<>(hitHeaders); }

    public synchronized List<String> errorLogs() { return new ArrayList<>(errorLogs); }

    public int policyRequests() { return policyRequests.get(); }

    /** Status answered to collection hits; anything but 200 makes the SDK keep the hit. */
    public void setHitStatus(int status) { hitStatus = status; }

    /** Adds or replaces a policy response header, such as Cp-LNC-Id; a null value removes it. */
    public synchronized void setPolicyHeader(String name, String value) {
        if (value == null) policyHeaders.remove(name); else policyHeaders.put(name, value);
    }

    private void handle(Socket client) throws IOException {
        client.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        if (requestLine == null) return;
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> response = new LinkedHashMap<>();
        int status = 200;
        if ("POST".equals(method)) {
            char[] body = new char[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            int read = 0;
            while (read < body.length) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) break;
                read += n;
            }
            String text = new String(body, 0, read);
            synchronized (this) { errorLogs.add(text); }
            System.out.println("stub: error log " + text);
        } else if (path.endsWith("/policy")) {
            policyRequests.incrementAndGet();
            response.put("Cp-Allow", "*");
            response.put("Cp-Domain", "http://" + headers.getOrDefault("host", "127.0.0.1:" + getPort()) + "/track");
            response.put("Cp-Cid", System.currentTimeMillis() + String.format("%06d", cidCounter.incrementAndGet()));
            response.put("Cp-Debug", "0");
            response.put("Cp-Force-Stop", "0");
            synchronized (this) { response.putAll(policyHeaders); }
            System.out.println("stub: policy for " + headers.get("cp-request-id"));
        } else {
            Map<String, String> query = decode(q < 0 ? "" : target.substring(q + 1));
            synchronized (this) { hits.add(query); hitHeaders.add(headers); }
            String event = query.containsKey("logsource") ? query.get("logsource") : query.get("acm") + "/" + query.get("aem");
            System.out.println("stub: hit " + event + " " + query);
            status = hitStatus;
        }
        StringBuilder out = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
        for (Map.Entry<String, String> e : response.entrySet()) out.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        out.append("Content-Length: 2\r\nConnection: close\r\n\r\nok");
        OutputStream os = client.getOutputStream();
        os.write(out.toString().getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    private static Map<String, String> decode(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
