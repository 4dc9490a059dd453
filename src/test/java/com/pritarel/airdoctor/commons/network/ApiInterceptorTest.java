/*
 * Runs real OkHttp calls through ApiInterceptor against a local HTTP server whose reply status and
 * body each case sets, and checks what reaches the caller: either the rewritten body or the
 * retCode and errorMessage of the NetworkException. The call helper writes the status and body
 * fields before the request, and the server's handler thread reads them when it answers, so each
 * request gets the pair set just before it.
 */
package com.pritarel.airdoctor.commons.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ApiInterceptorTest {
    private HttpServer server;
    private int status;
    private String body;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port, which call reads back through getAddress, so
        // runs never depend on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is how the empty-body case
            // reaches the interceptor; a length of 0 would mean a chunked reply instead.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String call(int status, String body) throws IOException {
        this.status = status;
        this.body = body;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ApiInterceptor()).build();
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/x").build();
        try {
            // Turning the exception into its code and message lets every case below be one string
            // comparison.
            return client.newCall(request).execute().body().string();
        } catch (NetworkException e) {
            return e.retCode + " " + e.errorMessage;
        }
    }

    @Test
    public void envelopeFaultsBecomeNetworkExceptions() throws IOException {
        // A 404 with a valid envelope keeps 404 as its code, while the non-JSON 500 in the last
        // test comes back as 600.
        assertEquals("404 系统异常", call(404, "{\"retCode\":0}"));
        assertEquals("600 请求超时", call(200, ""));
        assertEquals("600 数据异常", call(200, "[{\"retCode\":0}]"));
        // A retCode given as a string is accepted, and the result text becomes the error message.
        assertEquals("1008 wrong password", call(200, "{\"retCode\":\"1008\",\"result\":\"wrong password\"}"));
        assertEquals("600 系统异常", call(200, "{}"));
        // A top-level code key is renamed to retCode and the rest passes through unchanged.
        assertEquals("{\"retCode\":0,\"result\":1}", call(200, "{\"code\":0,\"result\":1}"));
    }

    @Test
    public void onlyTheEnvelopesCodeKeyIsRenamed() throws IOException {
        assertEquals("{\"retCode\":0,\"result\":{\"zipcode\":\"100\",\"code\":\"barcode\"}}",
                call(200, "{\"code\":0,\"result\":{\"zipcode\":\"100\",\"code\":\"barcode\"}}"));
    }

    @Test
    public void anErrorPageThatIsNotJsonIsANetworkException() throws IOException {
        assertEquals("600 数据异常", call(500, "<html><body>Internal Server Error</body></html>"));
    }
}
