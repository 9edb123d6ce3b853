/*
 * Stand-in for CAPP's Spring Boot server: a small working replacement on the JDK's own HTTP server.
 * POST /drawing/ and /part/ getByMSG, insertTask and updateTask, with the JSON bodies the actions
 * send. It keeps the tasks of each path in memory and answers each call with a bare number.
 */
package capp;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CappServer {
    private final Map<String, List<JSONObject>> tasks = new HashMap<>();
    private final HttpServer server;

    public CappServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String kind : new String[]{"drawing", "part"}) {
            tasks.put(kind, new ArrayList<>());
            server.createContext("/" + kind + "/", exchange -> handle(kind, exchange));
        }
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The tasks kept for "drawing" or "part". */
    public synchronized List<JSONObject> getTasks(String kind) {
        return new ArrayList<>(tasks.get(kind));
    }

    private void handle(String kind, HttpExchange exchange) throws IOException {
        String way = exchange.getRequestURI().getPath().substring(kind.length() + 2);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Integer count;
        String answer;
        synchronized (this) {
            count = answer(tasks.get(kind), way, JSONUtil.parseObj(body));
            answer = count == null ? "no such call: " + way : count.toString();
            System.out.println("POST /" + kind + "/" + way + " " + body + " -> " + answer);
            System.out.println(kind + " tasks: " + tasks.get(kind));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(count == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Integer answer(List<JSONObject> kept, String way, JSONObject task) {
        Object msg = task.get("MSG");
        int count = 0;
        switch (way) {
            case "getByMSG":
                for (JSONObject t : kept) {
                    count += msg != null && msg.equals(t.get("MSG")) ? 1 : 0;
                }
                return count;
            case "insertTask":
                kept.add(task);
                return 1;
            case "updateTask":
                for (JSONObject t : kept) {
                    if (msg != null && msg.equals(t.get("MSG"))) {
                        t.putAll(task);
                        count++;
                    }
                }
                return count;
            default:
                return null;
        }
    }

    public static void main(String[] args) throws IOException {
        CappServer server = new CappServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CAPP server stand-in listening on 127.0.0.1:" + server.getPort());
    }
}
