/*
 * Checks Send's GET helpers against an HTTP server on a free loopback port. Its handler records
 * each raw query string and answers with the request path minus its leading slash. Asking for base
 * + "1" therefore gets the body "1", which get must report as true, while "11" must give false.
 * getS must return the full URL it requested.
 */
package jp.pelravio.dragonegg2.support;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plain GET sends to a server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Boolean> responses = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The raw query keeps the percent-encoding, so the tests compare exactly what Send
            // sent.
            received.add(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestURI().getPath().substring(1).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getTellsSuccessOnlyForBodyOneAndGetSReturnsUrl() throws Exception {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // A non-ASCII word and a space check the encoding: UTF-8 percent escapes, and "+" for the
        // space.
        params.add(new BasicNameValuePair("name", "竜 egg"));

        Send.get(params, base + "1", responses::add);
        assertEquals(Boolean.TRUE, responses.poll(10, TimeUnit.SECONDS));
        assertEquals("name=%E7%AB%9C+egg", received.poll(10, TimeUnit.SECONDS));
        Send.get(params, base + "11", responses::add);
        assertEquals(Boolean.FALSE, responses.poll(10, TimeUnit.SECONDS));
        // Drains the query of the "11" request so the next poll sees the one getS sends.
        received.poll(10, TimeUnit.SECONDS);

        assertEquals(base + "0?name=%E7%AB%9C+egg", Send.getS(params, base + "0"));
        assertEquals("name=%E7%AB%9C+egg", received.poll(10, TimeUnit.SECONDS));
    }
}
