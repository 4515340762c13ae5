/*
 * Tests RestClient and ExtendRestClient against a JDK HttpServer. One verb method at a time, it
 * checks query versus body placement, form and JSON encoding, status codes, answer headers and
 * multipart uploads. The server and url are static and shared by every test, and hits counts the
 * requests that reach the echo handler.
 */
package com.prireza.runtime.common.restful;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prireza.runtime.common.enums.HttpMethod;
import com.prireza.runtime.common.enums.PostDataFormat;
import com.prireza.runtime.common.model.Result;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the clients against a JDK HttpServer on a free loopback port that answers with what it
 * received: method, query, headers and body. /missing answers 404.
 */
class RestClientTest {

    private static HttpServer server;
    private static String url;
    /**
     * Counts requests handled by the root context, which lets a test prove that a call never left
     * the client.
     */
    private static final AtomicInteger hits = new AtomicInteger();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 makes the OS pick a free port, and the backlog of 0 leaves the queue size to the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The JDK server picks the longest matching context, so "/echo" and "/missing" both land
        // here while "/empty" has its own handler.
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            JSONObject echo = new JSONObject();
            echo.put("method", exchange.getRequestMethod());
            echo.put("query", exchange.getRequestURI().getRawQuery());
            echo.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
            echo.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
            echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = echo.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Echo", "yes");
            // The length passed must match the bytes written next, or the exchange would be cut
            // short.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            // A length of -1 means no response body at all, which gives a 204 with an empty
            // message.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The actual port is read after start because it was chosen by the system.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Fails unless the call succeeded with code "200", then parses the message, which holds the
     * response body text, as the echoed JSON.
     */
    private static JSONObject echo(Result result) {
        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals("200", result.getCode());
        return JSONObject.parseObject(result.getMessage());
    }

    /**
     * Takes keys and values in turn, so an odd count throws and each key must be a String.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    void eachMethodSendsItsParamsAndHeaders() {
        RestClient client = new RestClient();
        Map<String, Object> headers = map("X-Token", "t1");

        JSONObject get = echo(client.get(headers, map("q", "a b"), url));
        assertEquals("GET", get.getString("method"));
        // In the query string the space in "a b" becomes "+", as form encoding requires.
        assertEquals("q=a+b", get.getString("query"));
        assertEquals("t1", get.getString("token"));
        // A query already in the URI is kept first and the params are appended after it.
        assertEquals("x=1&q=a+b", echo(client.get(headers, map("q", "a b"), url + "?x=1")).getString("query"));

        JSONObject form = echo(client.post(headers, map("name", "张三"), url));
        assertEquals("POST", form.getString("method"));
        // The form body is the UTF-8 percent-encoding of the value, sent with the form content
        // type.
        assertEquals("name=%E5%BC%A0%E4%B8%89", form.getString("body"));
        assertTrue(form.getString("contentType").startsWith("application/x-www-form-urlencoded"));
        // a null map sends an empty body, not the previous request's
        assertEquals("", echo(client.post(headers, (Map<String, Object>) null, url)).getString("body"));

        JSONObject text = echo(client.post(headers, "plain body", url));
        assertEquals("plain body", text.getString("body"));

        JSONObject put = echo(client.put(headers, map("a", 1), url));
        assertEquals("PUT", put.getString("method"));
        assertEquals("a=1", put.getString("body"));

        JSONObject delete = echo(client.delete(headers, map("id", 7), url));
        assertEquals("DELETE", delete.getString("method"));
        assertEquals("id=7", delete.getString("query"));

        JSONObject patch = echo(client.patch(headers, map("a", 2), url));
        assertEquals("PATCH", patch.getString("method"));
        assertEquals("a=2", patch.getString("body"));
        assertEquals("patch body", echo(client.patch(headers, "patch body", url)).getString("body"));

        JSONObject trace = echo(client.trace(headers, map("t", 1), url));
        assertEquals("TRACE", trace.getString("method"));
        assertEquals("t=1", trace.getString("query"));

        // The data format setting stays on the client, so every later call in this test sends
        // JSON.
        client.setDataFormat(PostDataFormat.RAW);
        JSONObject raw = echo(client.post(headers, map("a", 1, "b", "x"), url));
        // The JSON body is compared as a parsed map because the key order is not fixed.
        assertEquals(map("a", 1, "b", "x"), JSONObject.parseObject(raw.getString("body")));
        assertTrue(raw.getString("contentType").startsWith("application/json"));
        // In RAW mode a null map is sent as an empty JSON object, while a String body passes
        // through unchanged.
        assertEquals("{}", echo(client.post(headers, (Map<String, Object>) null, url)).getString("body"));
        assertEquals("{\"k\":true}", echo(client.post(headers, "{\"k\":true}", url)).getString("body"));
    }

    @Test
    void requestGivesMapOrTextForEveryMethod() {
        RestClient client = new RestClient();
        // request must return the parsed echo for every method, and request4String must return the
        // raw text of the same answer.
        for (HttpMethod method : HttpMethod.values()) {
            Map<String, Object> answer = client.request(map("X-Token", "t2"), map("p", 1), url, method);
            assertEquals(method.name(), answer.get("method"));
            assertEquals("t2", answer.get("token"));
            String text = client.request4String(null, map("p", 1), url, method);
            assertEquals(method.name(), JSONObject.parseObject(text).getString("method"));
        }
        assertEquals("p=1", client.doGet(null, map("p", 1), url).get("query"));
        assertEquals("p=1", client.doPost(null, map("p", 1), url).get("body"));
        // doGet on a 404 still returns a map, with success set to false.
        Map<String, Object> failed = client.doGet(null, null, url.replace("/echo", "/missing"));
        assertEquals(false, failed.get("success"));
    }

    @Test
    void statusBecomesResult() throws Exception {
        RestClient client = new RestClient();
        Result ok = client.get(url);
        assertTrue(ok.isSuccess());
        assertEquals("GET", JSONObject.parseObject(ok.getMessage()).getString("method"));

        // A 404 is reported as a failed result carrying its status text instead of throwing.
        Result missing = client.get(null, null, url.replace("/echo", "/missing"));
        assertFalse(missing.isSuccess());
        assertEquals("404", missing.getCode());

        int closedPort;
        // The socket is closed when the block ends, so the port is known to be free with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Nothing listens there, so the connection fails and takes the I/O error path, which gives
        // code "500".
        Result refused = client.get("http://127.0.0.1:" + closedPort + "/echo");
        assertFalse(refused.isSuccess());
        assertEquals("500", refused.getCode());
    }

    @Test
    void withHeadersGivesAnswerHeadersAndBody() {
        ExtendRestClient client = new ExtendRestClient();
        for (Result result : new Result[]{client.getWithHeaders(null, map("q", 1), url), client.postWithHeaders(null, map("q", 1), url)}) {
            JSONObject data = echo(result);
            JSONArray headers = JSONArray.parseArray(data.getString("headers"));
            // The JDK Headers class rewrites name case, so the echoed header name is compared
            // ignoring case.
            assertTrue(headers.stream().anyMatch(h -> "X-Echo".equalsIgnoreCase(((JSONObject) h).getString("name"))
                    && "yes".equals(((JSONObject) h).getString("value"))), data.getString("headers"));
            assertTrue(JSONObject.parseObject(data.getString("body")).getString("method").matches("GET|POST"));
        }
        // The 204 answer has no body, so the JSON message must hold an empty body string next to
        // the code.
        Result empty = client.getWithHeaders(null, null, url.replace("/echo", "/empty"));
        assertEquals("204", empty.getCode());
        assertEquals("", JSONObject.parseObject(empty.getMessage()).getString("body"));
    }

    @Test
    void uploadSendsMultipartByPostOrPut(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("report.txt"), "file content").toFile();
        ExtendRestClient client = new ExtendRestClient();
        Map<String, String> fields = new HashMap<>();
        fields.put("owner", "me");
        for (HttpMethod method : new HttpMethod[]{HttpMethod.POST, HttpMethod.PUT}) {
            JSONObject sent = echo(client.upload(map("X-Token", "up"), fields, file, url, method));
            assertEquals(method.name(), sent.getString("method"));
            assertTrue(sent.getString("contentType").startsWith("multipart/form-data"));
            String body = sent.getString("body");
            assertTrue(body.contains("filename=\"report.txt\"") && body.contains("file content"), body);
            assertTrue(body.contains("name=\"owner\"") && body.contains("me"), body);
        }
        int before = hits.get();
        // GET cannot carry an upload, so the result must be "405" while hits stays unchanged,
        // meaning no request was sent.
        Result refused = client.upload(null, fields, file, url, HttpMethod.GET);
        assertEquals("405", refused.getCode());
        assertEquals(before, hits.get());
        // A missing file gives code "404" before any upload is made.
        assertEquals("404", client.putUpload(null, null, new File(dir.toFile(), "none.txt"), url).getCode());
    }

    @Test
    void sameParamPostRepeatsOneKey() {
        ExtendRestClient client = new ExtendRestClient();
        List<ParamEntry> params = Arrays.asList(new ParamEntry("id", 1), new ParamEntry("id", 2), new ParamEntry("x", "y"));
        // Each entry becomes its own pair in order, so the repeated key "id" appears twice in the
        // body.
        assertEquals("id=1&id=2&x=y", echo(client.sameParamPost(map("X-Token", "s"), params, url)).getString("body"));
    }
}
