/*
 * Exercises GameApiClient against a local HttpServer whose handler answers every request with one
 * fixed status and body, and records the client's callbacks through
 * ServerMessageHandlerTest.recorder into calls. serve starts that server and then connect builds
 * the client on its port. Each test fires client calls and blocks in waitFor, which idles the main
 * looper, until the expected callback key appears. The handler thread fills hits and bodies, keyed
 * by request path, while the test thread reads them. stop closes the server after each test; the
 * closed-port test never starts one, so server stays null there.
 */
package com.alnorel.wordfindlib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GameApiClientTest {
    /**
     * Filled by the recorder; tests look keys up by callback name, with the error text appended
     * for onError, and read each value as that callback's arguments.
     */
    final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
    final PlayerAccount user = new PlayerAccount();
    HttpServer server;
    GameApiClient client;

    /** A client of a server that answers every request with the given status and body, counting them and keeping the last body per path. */
    private void serve(final int status, final String body) throws Exception {
        // Port 0 lets the system pick a free port, read back for the client's URL; a backlog of 0
        // asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // computeIfAbsent with an AtomicInteger keeps the count right even if requests for one
            // path overlap on server threads.
            hits.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
            // Only the last body per path is kept; tests read it to check the form the client
            // sent.
            bodies.put(exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // The length given is the char count, so it matches the bytes written only while
            // bodies stay ASCII, as all of these are.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes(UTF_8));
            exchange.close();
        });
        server.start();
        connect(server.getAddress().getPort());
    }

    private void connect(int port) {
        user.setEmail("ann@example.com");
        user.setUniqueId("device");
        user.setUserId("u1");
        client = new GameApiClient((GameApplication) RuntimeEnvironment.getApplication(), "", "http://127.0.0.1:" + port,
                user, ServerMessageHandlerTest.recorder(calls));
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Waits up to 20 s for the key, rechecking after each main-looper idle.
     */
    private void waitFor(final String call) throws Exception {
        GameTestBase.waitFor(call, 20, () -> calls.containsKey(call));
    }

    private int hits(String path) {
        // Gives 0 for a path never requested, so one assertion can list paths a test may not have
        // hit.
        return hits.containsKey(path) ? hits.get(path).get() : 0;
    }

    private void sendMyResults() {
        // The reply is fixed whatever is sent, so these argument values are arbitrary.
        client.sendMyResults("u1", "r1", 0, new String[0], 0, "", 1, 1, 0, new String[0], "", "key", 0, 0);
    }

    @Test
    public void garbageRepliesAreRetriedOrNotPerCallAndReported() throws Exception {
        serve(200, "<html>busy</html>");
        client.signUp(user, 1);
        // An unreadable sign-up reply is sent a second time; the test waits for the second hit,
        // with a longer limit, before the error report.
        GameTestBase.waitFor("two sign-up attempts", 40, () -> hits("/sign_up") == 2);
        waitFor("onError close game");
        // Clearing drops what sign-up reported, so the exact key set checked at the end reflects
        // only the calls that follow.
        calls.clear();
        client.fetchStats(1, user, "");
        waitFor("onError can not connect");
        client.joinGame(1);
        waitFor("onError close game");
        client.getStatsList(user, 1);
        waitFor("onError close game results");
        client.getDictionary(user, 1);
        waitFor("onError error dictionary");
        sendMyResults();
        waitFor("onError close game myresults");
        // Only sign_up and get_stats retry on an HTML reply (2 hits each); the other calls give up
        // after one.
        assertEquals(Arrays.asList(2, 2, 1, 1, 1, 1), Arrays.asList(hits("/sign_up"), hits("/get_stats"), hits("/join_game"),
                hits("/get_stats_list"), hits("/get_dictionary"), hits("/send_my_results")));
        assertEquals(new HashSet<String>(Arrays.asList("onError", "onError can not connect", "onError close game",
                "onError close game results", "onError error dictionary", "onError close game myresults")), calls.keySet());
    }

    @Test
    public void anErrorStatusWithJsonIsReadAsTheReply() throws Exception {
        // A 500 status with a JSON body is parsed like a normal reply: result false, message
        // "down".
        serve(500, "{\"result\":false,\"message\":\"down\"}");
        // The account passed to signUp is the one sent, not the client's first.
        PlayerAccount bob = new PlayerAccount();
        bob.setEmail("bob@example.com");
        client.signUp(bob, 1);
        waitFor("onLoginResponse");
        // The body is form-encoded, so the second account's address appears with @ as %40.
        assertTrue(bodies.get("/sign_up").contains("bob%40example.com"));
        // Only result and message are compared; later arguments, such as the user id at index 2,
        // vary.
        assertEquals(Arrays.asList(false, "down"), Arrays.asList(calls.get("onLoginResponse")).subList(0, 2));
        client.changeNick("ann_2", user, 1);
        waitFor("onNickChange");
        assertEquals(Arrays.asList(false, "down", ""), Arrays.asList(calls.get("onNickChange")));
        client.getStatDetailList(1, user, 1);
        waitFor("onError close game");
        // One hit each: a readable error reply is never retried, unlike the HTML reply in the
        // first test.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(hits("/sign_up"), hits("/change_nick"), hits("/get_stat_detail_list")));
    }

    @Test
    public void aClosedPortGivesEachCallsFailureMessage() throws Exception {
        // Binding port 0 and closing it yields a port that was just free, so the client's connects
        // should be refused.
        ServerSocket free = new ServerSocket(0);
        free.close();
        connect(free.getLocalPort());
        client.fetchStats(1, user, "");
        client.joinGame(1);
        client.getRoundResult(user, 1, 1, "r1");
        client.getDictionary(user, 1);
        sendMyResults();
        // Keys stay in calls once recorded, so the waits pass in any order the failures arrive.
        for (String error : new String[] {"can not connect", "close game", "close game results", "error dictionary", "close game myresults"}) {
            waitFor("onError " + error);
        }
    }
}
