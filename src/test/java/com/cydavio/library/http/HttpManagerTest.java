/*
 * Runs HttpManager end to end against an in-process HttpServer on a free local port, with a
 * listener that stores each finished Response. Each test starts a request and then await() runs
 * the main looper until the listener has fired. Unknown paths echo back the method, path, body,
 * Content-Type and Authorization as JSON, while the list, broken, fail, none and file paths give
 * fixed answers. Together they cover request building (path placeholders, headers, form, JSON and
 * multipart bodies), parsing into a class or list, downloads with progress, and the codes failures
 * carry.
 */
package com.cydavio.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cydavio.library.http.listener.OnHttpListener;
import com.cydavio.library.http.listener.OnHttpProgressUpdateListener;
import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.model.Request;
import com.cydavio.library.http.model.Response;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** L3: HttpManager against a local server, as HttpBiz joins it (parseResponse override, listener). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {

    /**
     * Parse target; its field names match the echo's name and id keys.
     */
    public static class Site {
        String name;
        int id;
    }

    private HttpServer server;
    private String base;
    /**
     * Latest finished response; await() reads and clears it, so requests have to be awaited one at
     * a time.
     */
    private Response result;

    private final OnHttpListener listener = new OnHttpListener() {
        @Override
        public void onResponse(Request request, Response response) {
            result = response;
        }
    };

    /** The subclass a caller writes: hands the server's answer on as it is. */
    private final HttpManager manager = new HttpManager(listener) {
        @Override
        public Response parseResponse(Response response) throws org.json.JSONException {
            // Building a JSONObject throws JSONException for a non-JSON body such as the broken
            // path's HTML, which the tests then see as 90101; an array body is swapped for an
            // empty object so the list answer gets through.
            new JSONObject(response.data.startsWith("[") ? "{}" : response.data);
            return response;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream is = exchange.getRequestBody();
            byte[] b = new byte[4096];
            // Reads the whole request body in 4 KB chunks so the echo can return it.
            for (int n; (n = is.read(b)) != -1; ) in.write(b, 0, n);
            String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            int code = 200;
            String answer;
            if (path.equals("/list")) {
                answer = "[{\"name\":\"A\",\"id\":1},{\"name\":\"B\",\"id\":2}]";
            } else if (path.equals("/broken")) {
                answer = "<html>not json";
            } else if (path.equals("/fail")) {
                code = 500;
                answer = "server down";
            } else if (path.equals("/none")) {
                code = 204;
                answer = "";
            } else if (path.equals("/file.bin")) {
                // 20000 'x' characters, one byte each in UTF-8, so the downloaded file must be
                // exactly 20000 bytes.
                answer = new String(new char[20000]).replace('\0', 'x');
            } else {
                // Besides echoing the request, name Site and id 7 are added, which the parse test
                // reads back into a Site.
                JSONObject json = new JSONObject();
                try {
                    json.put("method", exchange.getRequestMethod()).put("path", path).put("body", body)
                            .put("type", exchange.getRequestHeaders().getFirst("Content-Type"))
                            .put("auth", exchange.getRequestHeaders().getFirst("Authorization"))
                            .put("name", "Site").put("id", 7);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                answer = json.toString();
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // bytes.length is the exact body size; the download test expects its last progress
            // total to equal it.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls for up to 10 s, advancing the main looper 10 ms at a time so callbacks posted there
     * run; returns null on timeout and resets result for the next request.
     */
    private Response await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        Response r = result;
        result = null;
        return r;
    }

    /**
     * Requires status 200 and parses the echoed JSON.
     */
    private JSONObject echo() throws Exception {
        Response r = await();
        assertEquals(200, r.responseCode);
        return new JSONObject(r.data);
    }

    @Test
    public void getPostJsonAndMultipartRequestsReachTheServer() throws Exception {
        // A header added to the connection config is sent with later requests and comes back in
        // the echo's auth field.
        manager.getHttpConnectionConfig().addHeader("Authorization", "Bearer t0ken");
        // Brace placeholders are filled in order from the arguments, so 42 and the name replace
        // siteId and name in the echoed path.
        manager.request(base + "/sites/{siteId}/users/{name}", 42, "ann");
        JSONObject get = echo();
        assertEquals("GET", get.getString("method"));
        assertEquals("/sites/42/users/ann", get.getString("path"));
        assertEquals("Bearer t0ken", get.getString("auth"));

        Map<String, String> form = new HashMap<>();
        form.put("mobile", "13800000000");
        // A Map body goes out form-encoded with the form content type; a space becomes a plus and
        // ampersand and equals become percent codes, as the second request shows.
        manager.request("POST", base + "/form", form);
        JSONObject post = echo();
        assertEquals("POST", post.getString("method"));
        assertEquals("mobile=13800000000", post.getString("body"));
        assertEquals(HttpParams.REQUEST_TYPE_FORM, post.getString("type"));
        form.put("mobile", "138 & 139=");
        manager.request("POST", base + "/form", form);
        assertEquals("mobile=138+%26+139%3D", echo().getString("body"));

        // A JSONObject body is sent as its string with the JSON content type.
        manager.request("POST", base + "/json", new JSONObject().put("siteId", "s1"));
        JSONObject json = echo();
        assertEquals("{\"siteId\":\"s1\"}", json.getString("body"));
        assertEquals(HttpParams.REQUEST_TYPE_JSON, json.getString("type"));

        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        // Using addFileParam makes the request multipart: a text part carries its value after a
        // blank line and before CRLF, a file part carries the file's name, and the body ends with
        // the boundary plus two dashes.
        manager.request("POST", base + "/upload", new HttpParams().addFileParam("desc", "a b").addFileParam("img", photo));
        JSONObject multi = echo();
        assertTrue(multi.getString("type").startsWith("multipart/form-data;boundary=" + HttpParams.BOUNDARY));
        String body = multi.getString("body");
        assertTrue(body.contains("name=\"desc\"\r\n\r\na b\r\n"));
        assertTrue(body.contains("name=\"img\";filename=\"" + photo.getName() + "\""));
        assertTrue(body.endsWith("PNGDATA\r\n--" + HttpParams.BOUNDARY + "--\r\n"));
    }

    @Test
    public void parsesIntoAClassAndIntoAList() throws Exception {
        // After setParseCls the echoed object comes back in targetData as a Site.
        manager.setParseCls(1, Site.class);
        manager.request(base + "/site");
        Site site = (Site) await().targetData;
        assertEquals("Site", site.name);
        assertEquals(7, site.id);

        // A TypeToken turns the JSON array into a typed list; parseResponse above lets the array
        // through.
        manager.setParseListCls(1, new TypeToken<List<Site>>() {});
        manager.request(base + "/list");
        @SuppressWarnings("unchecked")
        List<Site> sites = (List<Site>) await().targetData;
        assertEquals(2, sites.size());
        assertEquals("B", sites.get(1).name);
    }

    @Test
    public void downloadsAFileWithProgress() throws Exception {
        final List<long[]> progress = new ArrayList<>();
        File dir = Files.createTempDirectory("dl").toFile();
        // Every progress call is recorded; with false returned each time the download runs to the
        // end.
        manager.setHttpProgressUpdateListener(new OnHttpProgressUpdateListener() {
            @Override
            public boolean onProgressUpdate(Request request, long doneBytes, long totalBytes) {
                progress.add(new long[]{doneBytes, totalBytes});
                return false;
            }
        });
        // The file is named after the last path segment and saved in the given directory; the last
        // progress call reports 20000 of 20000 bytes.
        manager.downloadFile(base + "/file.bin", dir.getPath());
        Response r = await();
        assertEquals(200, r.responseCode);
        assertEquals(new File(dir, "file.bin"), r.file);
        assertEquals(20000, r.file.length());
        long[] last = progress.get(progress.size() - 1);
        assertEquals(20000, last[0]);
        assertEquals(20000, last[1]);

        // An empty 204 answer still ends with its own status code.
        manager.downloadFile(base + "/none", dir.getPath());
        assertEquals(204, await().responseCode);
        // The target directory would lie under an existing file, so it cannot be created; the test
        // expects 90003.
        manager.downloadFile(base + "/file.bin", new File(dir, "file.bin/sub").getPath());
        assertEquals(90003, await().responseCode);
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a local port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        manager.request("http://127.0.0.1:" + closedPort + "/x");
        assertEquals(90004, await().responseCode);
        // The refused request ends with 90004 both before and after setRequstConnection(1, 300),
        // and after setRequstConnection(1) a normal request still succeeds.
        manager.setRequstConnection(1, 300);
        manager.request("http://127.0.0.1:" + closedPort + "/x");
        assertEquals(90004, await().responseCode);
        manager.setRequstConnection(1);
        manager.request(base + "/site");
        assertEquals(200, await().responseCode);

        manager.request(base + "/none");
        assertEquals(204, await().responseCode);

        // A 500 answer keeps its status, carries the server's text in error and leaves targetData
        // null.
        manager.request(base + "/fail");
        Response fail = await();
        assertEquals(500, fail.responseCode);
        assertTrue(fail.error.contains("server down"));
        assertNull(fail.targetData);

        // A 200 answer that parseResponse rejects ends as 90101 with a fixed error text.
        manager.request(base + "/broken");
        Response broken = await();
        assertEquals(90101, broken.responseCode);
        assertEquals("无法解析数据", broken.error);
    }
}
