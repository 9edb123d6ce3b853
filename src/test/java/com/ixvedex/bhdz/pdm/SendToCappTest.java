/*
 * Runs the rich client's part end to end for the drawing and part commands against an in-memory
 * CAPP server and checks the message each command prints. It also checks the tasks the server
 * keeps. The console is redirected into a buffer for the whole class. send reads the result from
 * that buffer, and one test swaps in a server on the same port that fails on chosen calls.
 */
package com.ixvedex.bhdz.pdm;

import capp.CappServer;
import client.RichClientExample;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Sends through the handlers, as the rich client's part joins them, to the CAPP server stand-in. */
class SendToCappTest {
    /**
     * Collects everything printed during the class, including the message box lines and the
     * server's own log lines.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static final PrintStream console = System.out;
    private static CappServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reads back.
        server = new CappServer(0);
        System.setProperty("spring.address", "127.0.0.1:" + server.getPort());
        // Autoflush is on, so each println reaches the buffer at once for send to find.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterAll
    static void restoreOut() {
        System.setOut(console);
        // Replays the captured output on the real console after all tests.
        console.print(out.toString(StandardCharsets.UTF_8));
    }

    /** Runs the client's part and waits for the message that ends the command. */
    private static String send(String... args) throws Exception {
        // Clearing the buffer first means only this command's message can match.
        out.reset();
        RichClientExample.main(args);
        // Polls every 20 ms for up to 30 seconds until a whole message line is there. For example,
        // "[MessageBox] 提示: 下发成功" followed by a newline gives "下发成功".
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            String printed = out.toString(StandardCharsets.UTF_8);
            String prefix = "[MessageBox] 提示: ";
            int start = printed.indexOf(prefix);
            int lineEnd = start < 0 ? -1 : printed.indexOf('\n', start);
            if (lineEnd > 0) {
                return printed.substring(start + prefix.length(), lineEnd).trim();
            }
        }
        // fail always throws, and its generic return type lets it stand as the String result.
        return fail("no message");
    }

    private static void assertSentOnce(String kind, String msg) {
        // Exactly one task with this MSG shows that a repeat send updated the task rather than
        // adding a second one.
        List<JSONObject> tasks = server.getTasks(kind).stream().filter(t -> msg.equals(t.getStr("MSG"))).toList();
        assertEquals(1, tasks.size());
        JSONObject task = tasks.get(0);
        assertEquals("手动下发", task.getStr("TASKSOURCE"));
        assertEquals(System.getProperty("user.name"), task.getStr("USERNAME"));
        assertEquals(System.getProperty("user.name"), task.getStr("USERID"));
        assertEquals("未开始", task.getStr("STATUS"));
        // The time must use dashes between hour, minute and second, shaped like dddd-dd-dd
        // dd-dd-dd.
        assertTrue(task.getStr("STARTTIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"));
    }

    /** A first send inserts the task, a second one of the same object updates it. */
    private static void assertInsertedThenUpdated(String kind, String object, String msg) throws Exception {
        // The second pass checks that the count is still one after the same object is sent again.
        for (int i = 0; i < 2; i++) {
            assertEquals("下发成功", send(kind, object));
            assertSentOnce(kind, msg);
        }
    }

    @Test
    void drawingSendsItsLastReleasedRevisionThenUpdatesIt() throws Exception {
        // A and B are released and C is not, so the task's MSG takes B, the last released
        // revision.
        assertInsertedThenUpdated("drawing", "H8_drawing/A100/A*,B*,C", "A100-B");
    }

    @Test
    void partSendsTheSelectedReleasedRevisionThenUpdatesIt() throws Exception {
        // The trailing /A selects released revision A itself rather than the item.
        assertInsertedThenUpdated("part", "H8_wuliao/P1/A*,B/A", "P1-A");
    }

    @Test
    void nothingIsSentForOtherTypesOrUnreleasedRevisions() throws Exception {
        // A selection that mixes a drawing with a part is refused before anything is sent.
        assertEquals("请选择图纸对象", send("drawing", "H8_drawing/D1/A*", "H8_wuliao/D2/A*"));
        assertEquals("请选择物料对象", send("part", "H8_drawing/D3/A*/A"));
        // H8_Component with no released revision gives the message about there being no released
        // revision.
        assertEquals("当前选中对象不存在已发布版本！无法下发···", send("drawing", "H8_Component/D4/A,B"));
        assertEquals("当前版本未发布！无法下发···", send("part", "H8_wuliao/D5/A*,B/B"));
        assertEquals("当前版本未发布！无法下发···", send("drawing", "H8_drawing/D6/A*,B/B"));
        for (String kind : new String[]{"drawing", "part"}) {
            // All the rejected objects' IDs begin with D and the accepted ones do not, so no
            // stored MSG starting with D means nothing was sent for them.
            assertTrue(server.getTasks(kind).stream().noneMatch(t -> t.getStr("MSG").startsWith("D")));
        }
    }

    /** A server on the same port where an item named after a call fails at that call. */
    @Test
    void aFailedLookupUpdateOrInsertEndsInFailure() throws Exception {
        int port = server.getPort();
        server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        failing.createContext("/", exchange -> {
            // The last path segment names the call, for example getByMSG, updateTask or
            // insertTask.
            String way = exchange.getRequestURI().getPath().replaceAll(".*/", "");
            String msg = JSONUtil.parseObj(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getStr("MSG");
            boolean fails = msg.startsWith(way + "-");
            // The item ID names the call that should fail. MSG "updateTask-A" fails at updateTask
            // with 500 and gets "1" from getByMSG, which leads to the update. "insertTask-A" gets
            // "0" from getByMSG, so it reaches insertTask and fails there. "getByMSG-A" fails at
            // the lookup.
            String answer = fails ? "error" : way.equals("getByMSG") && !msg.startsWith("updateTask-") ? "0" : "1";
            exchange.sendResponseHeaders(fails ? 500 : 200, answer.length());
            exchange.getResponseBody().write(answer.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        failing.start();
        try {
            for (String way : new String[]{"getByMSG", "updateTask", "insertTask"}) {
                assertEquals("下发失败", send("drawing", "H8_drawing/" + way + "/A*"));
                assertEquals("下发失败", send("part", "H8_wuliao/" + way + "/A*"));
            }
        } finally {
            failing.stop(0);
            // A new server on the same port keeps spring.address valid for the other tests, but it
            // starts with no tasks.
            server = new CappServer(port);
        }
    }
}
