// Stands in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (no registry serves
// that library): a local proxy on 127.0.0.1 that streams a remote file to the player while caching it
// in the app's cache dir; once a file is fully cached, getProxyUrl hands out its file:// URI.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File mCacheDir;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** One download per url, shared by every player connection asking for it. */
    private final Map<String, Source> mSources = new HashMap<>();
    private final Map<String, List<CacheListener>> mListeners = new HashMap<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private ServerSocket mServerSocket;

    public HttpProxyCacheServer(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * file:// URI of the cached file when url is fully cached, otherwise the local proxy's address
     * for url (or url itself if the proxy cannot listen).
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://127.0.0.1:" + startServer() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "proxy not started, " + url + " is played directly", e);
            return url;
        }
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (mListeners) {
            List<CacheListener> listeners = mListeners.get(url);
            if (listeners == null) {
                listeners = new ArrayList<>();
                mListeners.put(url, listeners);
            }
            listeners.add(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (mListeners) {
            for (List<CacheListener> listeners : mListeners.values()) {
                listeners.remove(cacheListener);
            }
        }
    }

    private synchronized int startServer() throws IOException {
        if (mServerSocket == null) {
            final ServerSocket serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            mServerSocket = serverSocket;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket socket = serverSocket.accept();
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            });
                        } catch (IOException e) {
                            Log.w(TAG, "proxy stopped", e);
                            return;
                        }
                    }
                }
            });
        }
        return mServerSocket.getLocalPort();
    }

    /** Answers one player request "GET /<encoded url>", honouring "Range: bytes=N-". */
    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                Matcher matcher = RANGE.matcher(line);
                if (line.toLowerCase(Locale.US).startsWith("range:") && matcher.find()) {
                    offset = Long.parseLong(matcher.group(1));
                }
            }
            if (requestLine == null) {
                return;
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            source(url).serve(socket.getOutputStream(), offset);
        } catch (IOException e) {
            Log.d(TAG, "player connection closed: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Source source(String url) {
        synchronized (mSources) {
            Source source = mSources.get(url);
            if (source == null) {
                source = new Source(url);
                mSources.put(url, source);
            }
            return source;
        }
    }

    private File cacheFile(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return new File(mCacheDir, md5(url) + (TextUtils.isEmpty(extension) ? "" : "." + extension));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> listeners;
                synchronized (mListeners) {
                    listeners = mListeners.containsKey(url) ? new ArrayList<>(mListeners.get(url))
                            : new ArrayList<CacheListener>();
                }
                for (CacheListener listener : listeners) {
                    listener.onCacheAvailable(file, url, percents);
                }
            }
        });
    }

    /** The cache of one url: downloaded once into a part file, renamed to the cache file when complete. */
    private final class Source implements Runnable {
        private final String url;
        private final File file;
        private final File partFile;
        private boolean started;
        private boolean connected;
        private boolean done;
        private boolean failed;
        private long length = -1;
        private long available;
        private String mime;

        Source(String url) {
            this.url = url;
            file = cacheFile(url);
            partFile = new File(file.getPath() + ".download");
            if (file.exists()) {
                started = connected = done = true;
                length = available = file.length();
            }
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                mCacheDir.mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                String contentLength = connection.getHeaderField("Content-Length");
                synchronized (this) {
                    length = contentLength == null ? -1 : Long.parseLong(contentLength.trim());
                    mime = connection.getContentType();
                    connected = true;
                    notifyAll();
                }
                OutputStream out = new FileOutputStream(partFile);
                try {
                    byte[] buffer = new byte[8192];
                    int lastPercents = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        int percents;
                        synchronized (this) {
                            available += read;
                            percents = length > 0 ? (int) (available * 100 / length) : 0;
                            notifyAll();
                        }
                        if (percents != lastPercents && percents < 100) {
                            lastPercents = percents;
                            notifyListeners(partFile, url, percents);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                synchronized (this) {
                    if (!partFile.renameTo(file)) {
                        throw new IOException("cannot rename " + partFile + " to " + file);
                    }
                    length = available;
                    done = true;
                    notifyAll();
                }
                notifyListeners(file, url, 100);
            } catch (IOException | NumberFormatException e) {
                Log.w(TAG, "caching " + url + " failed", e);
                synchronized (mSources) {
                    // the next player request starts a new download
                    mSources.remove(url);
                }
                synchronized (this) {
                    failed = true;
                    notifyAll();
                }
                partFile.delete();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /** Streams the file from offset to out as it arrives in the cache. */
        void serve(OutputStream out, long offset) throws IOException {
            RandomAccessFile data;
            long total;
            String type;
            synchronized (this) {
                if (!started) {
                    started = true;
                    mExecutor.execute(this);
                }
                while (!connected && !failed) {
                    waitForData();
                }
                if (!connected) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                    return;
                }
                total = length;
                type = mime;
                data = new RandomAccessFile(done ? file : partFile, "r");
            }
            try {
                StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
                if (total >= 0) {
                    headers.append("Content-Length: ").append(total - offset).append("\r\n");
                    if (offset > 0) {
                        headers.append("Content-Range: bytes ").append(offset).append('-').append(total - 1)
                                .append('/').append(total).append("\r\n");
                    }
                }
                if (type != null) {
                    headers.append("Content-Type: ").append(type).append("\r\n");
                }
                headers.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
                out.write(headers.toString().getBytes("ISO-8859-1"));
                byte[] buffer = new byte[8192];
                long position = offset;
                while (true) {
                    long ready;
                    synchronized (this) {
                        while (available <= position && !done && !failed) {
                            waitForData();
                        }
                        if (available <= position) {
                            break;
                        }
                        ready = available;
                    }
                    data.seek(position);
                    int read = data.read(buffer, 0, (int) Math.min(buffer.length, ready - position));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    position += read;
                }
                out.flush();
            } finally {
                data.close();
            }
        }

        private void waitForData() throws InterruptedIOException {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }
}
