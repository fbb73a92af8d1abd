// Stands in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (no registry serves
// that library): a local proxy on 127.0.0.1 that streams a remote file to the player while caching it
// in the app's cache dir; once a file is fully cached, getProxyUrl hands out its file:// URI. A request
// with a Range header goes to the origin as it is and is not cached.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";

    private final File mCacheDir;
    private final Map<CacheListener, String> mListeners = new ConcurrentHashMap<>();
    private ServerSocket mServerSocket;

    public HttpProxyCacheServer(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /** file:// URI of url's complete cache file, else the proxy's address for url (url itself if it cannot listen). */
    public synchronized String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            if (mServerSocket == null) {
                mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                inBackground(null);
            }
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "proxy not started, " + url + " is played directly", e);
            return url;
        }
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        // The map is keyed by listener, so registering one listener for a second url drops the
        // first; the library keeps listeners per url, and one listener may follow several.
        mListeners.put(cacheListener, url);
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        mListeners.remove(cacheListener);
    }

    /** Accepts player connections (socket null) or answers one. */
    private void inBackground(final Socket socket) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        serve(socket);
                    } else while (true) {
                        inBackground(mServerSocket.accept());
                    }
                } catch (Exception e) { // a closed or malformed player connection
                    Log.d(TAG, e.toString());
                }
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers "GET /<encoded url>" with the origin's answer, caching a whole 200 answer. */
    private void serve(Socket socket) throws IOException {
        File part = null;
        OutputStream cache = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            final String url = URLDecoder.decode(reader.readLine().split(" ")[1].substring(1), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            boolean ranged = false;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.regionMatches(true, 0, "Range:", 0, 6)) {
                    connection.setRequestProperty("Range", line.substring(6).trim());
                    ranged = true;
                }
            }
            int status = connection.getResponseCode();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + connection.getResponseMessage() + "\r\n");
            for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range"}) {
                if (connection.getHeaderField(name) != null) {
                    head.append(name).append(": ").append(connection.getHeaderField(name)).append("\r\n");
                }
            }
            OutputStream out = socket.getOutputStream();
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final File file = cacheFile(url);
            // Nothing here bounds or trims the cache dir; the library's default evicts least
            // recently used files once their total passes a size limit.
            if (status == 200 && !ranged && (mCacheDir.isDirectory() || mCacheDir.mkdirs())) {
                part = File.createTempFile(file.getName(), ".download", mCacheDir);
                cache = new FileOutputStream(part);
            }
            byte[] buffer = new byte[8192];
            for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                if (cache != null) {
                    cache.write(buffer, 0, read);
                }
            }
            long length = connection.getContentLength();
            if (cache != null && (length < 0 || part.length() == length) && part.renameTo(file)) {
                // tells url's listeners on the main thread that it is completely cached
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<CacheListener, String> entry : mListeners.entrySet()) {
                            if (url.equals(entry.getValue())) {
                                // Only the final 100 is reported, and only once; the library also
                                // reports the percentage while caching goes on.
                                entry.getKey().onCacheAvailable(file, url, 100);
                            }
                        }
                    }
                });
            }
        } finally {
            if (cache != null) {
                cache.close();
                part.delete();
            }
            socket.close();
        }
    }

    private File cacheFile(String url) {
        try {
            // The name is the MD5 in hex without leading zeros or an extension, while the
            // library's default name is zero-padded hex plus the URL's file extension.
            return new File(mCacheDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
