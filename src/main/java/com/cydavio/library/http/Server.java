/*
 * Performs blocking HTTP exchanges over HttpURLConnection and packs each outcome into a Response.
 * request applies the method, content type and headers from HttpConnectionConfig, writes a body
 * for POST, PUT and DELETE, then reads the reply into data on 200 or into error otherwise,
 * gunzipping when the server reports gzip, and pulls a session cookie from the headers. loadFile
 * streams a 200 reply into a file under fileDir, reporting progress to an OnDownLoadFileListener
 * that can cancel it. Both decode text through readInStream with the config's charset, and both
 * close the stream and disconnect in finally.
 */
package com.cydavio.library.http;

import android.text.TextUtils;

import com.cydavio.library.http.config.HttpConnectionConfig;
import com.cydavio.library.http.model.RequestParams;
import com.cydavio.library.http.model.Response;
import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Description:服务
 *
 */

class Server {

    /**
     * Chunk size in bytes for each read while copying a download to disk.
     */
    private static final int BUFFER_SIZE = 8096;

    private Server() {
    }

    /**
     * IOExceptions from connecting or reading propagate to the caller; only a failure inside
     * writeParams is logged and swallowed.
     */
    public static Response request(RequestParams requestParams, HttpConnectionConfig connectionConfig) throws IOException {
        Response response = new Response();
        InputStream responseStream = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestParams.requestUrl);
            conn = (HttpURLConnection)url.openConnection();
            // Output is enabled for every method except GET, which is what allows getOutputStream
            // to be used in the body-writing switch.
            conn.setDoOutput(!"GET".equals(requestParams.httpMethod));
            conn.setDoInput(true);
            conn.setRequestMethod(requestParams.httpMethod);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("connection", "Keep-Alive");
            if (null != requestParams.httpParams){
                // All whitespace is stripped, so "application/json; charset=utf-8" is sent as
                // "application/json;charset=utf-8".
                conn.setRequestProperty("Content-Type", requestParams.httpParams.getRequestType().replaceAll("\\s",""));
            }
            Map<String, String> map = connectionConfig.getHeader();
            if (null != map && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // CR and LF are removed so a value cannot begin a new header line; values are
                    // never null because addHeader stores null as "".
                    conn.setRequestProperty(entry.getKey(), entry.getValue().replaceAll("[\\r\\n]", ""));
                }
            }
            conn.setConnectTimeout(connectionConfig.getConnectionTimeout());
            conn.setReadTimeout(connectionConfig.getSoTimeout());
            // Method, headers and timeouts must all be set before this call, since they cannot be
            // changed once the connection is open.
            conn.connect();
            // Methods other than the four listed send no body.
            switch (requestParams.httpMethod) {
                case "GET":
                    break;
                case "POST":
                case "PUT":
                case "DELETE":
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    try {
                        // writeParams returns the stream to flush and close; if it throws, the
                        // original stream is still flushed and closed, so the request goes out
                        // with whatever was written.
                        os = requestParams.httpParams.writeParams(os, connectionConfig.getCharset());
                    } catch (Exception e) {
                        LogUtil.error(Server.class, e.getMessage());
                    }
                    os.flush();
                    os.close();
                    break;
            }

            // Blocks until the status line arrives.
            response.responseCode = conn.getResponseCode();
            String encoding = conn.getContentEncoding();
            // Only 200 counts as success; other 2xx codes such as 201 or 204 go to the error
            // branches.
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                responseStream = new BufferedInputStream(conn.getInputStream());
                if ("gzip".equals(encoding)) {
                    response.data = readInStream(new GZIPInputStream(responseStream), connectionConfig.getCharset());
                } else {
                    response.data = readInStream(responseStream, connectionConfig.getCharset());
                }
            } else if (conn.getErrorStream() == null) {
                // With no error body, error is just the status message, e.g. "Not Found".
                response.error = conn.getResponseMessage();
            } else {
                responseStream = new BufferedInputStream(conn.getErrorStream());
                if ("gzip".equals(encoding)) {
                    GZIPInputStream stream = new GZIPInputStream(responseStream);
                    // Error becomes message plus body, e.g. "Bad Request: {\"msg\":\"x\"}".
                    response.error = conn.getResponseMessage() + ": " + readInStream(stream, connectionConfig.getCharset());
                } else {
                    response.error = conn.getResponseMessage() + ": " + readInStream(responseStream, connectionConfig.getCharset());
                }
            }

            List<String> cookies = conn.getHeaderFields().get("set-cookie");

            // If the list is null or empty, the single-value header lookup is tried instead.
            if (!CollectionUtil.isEmpty(cookies)) {
                for (int i = 0; i < cookies.size(); i++) {
                    // When several cookies contain JSESSIONID, the last one wins; sessionId keeps
                    // the text before the first ';', so "JSESSIONID=abc; Path=/" gives
                    // "JSESSIONID=abc". If none matches, cookie stays unset.
                    if (cookies.get(i).contains("JSESSIONID")) {
                        response.cookie = cookies.get(i);
                        response.sessionId = response.cookie.split(";")[0];
                    }
                }
            } else {
                response.cookie = conn.getHeaderField("set-cookie");
                if (!TextUtils.isEmpty(response.cookie))
                    response.sessionId = response.cookie.split(";")[0];
            }
            return response;
        } finally {
            if(responseStream != null) {
                responseStream.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载文件
     *
     * @param params           参数
     * @param connectionConfig 请求配置
     * @param listener         监听
     * @return 下载状态
     * @throws IOException
     */
    @SuppressWarnings("UnusedAssignment")
    public static Response loadFile(RequestParams params, HttpConnectionConfig connectionConfig, OnDownLoadFileListener listener) throws IOException {
        Response response = new Response();
        BufferedInputStream responseStream = null;
        // Shares the same Response with params, so code holding params sees the final status.
        params.response = response;
        File file = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            byte buf[] = new byte[BUFFER_SIZE];
            int readLen = 0;
            boolean isStop = false;
            conn = (HttpURLConnection) new URL(params.requestUrl).openConnection();
            conn.setConnectTimeout(connectionConfig.getConnectionTimeout());
            conn.setReadTimeout(connectionConfig.getSoTimeout());
            // The connection is opened before the directory check, so a failed mkdirs still
            // reaches the disconnect in finally.
            conn.connect();

            File dir = new File(params.fileDir);

            if (!dir.exists() && !dir.mkdirs()) {//不存在文件夹时创建错误
                // Local status for a directory that cannot be created; finally keeps it because it
                // is at least 90000.
                response.responseCode = 90003;
                return response;
            }

            response.responseCode = conn.getResponseCode();
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                // Name is taken from the connection's URL: "/dl/get?name=a.apk" becomes
                // "get?name=a.apk" after the last '/', then "a.apk" after the last '=';
                // "/files/b.zip" gives "b.zip".
                if (TextUtils.isEmpty(params.fileName)) {
                    String fileName = conn.getURL().getFile();
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    params.fileName = fileName.substring(fileName.lastIndexOf("=") + 1);
                }
                file = new File(params.fileDir + "/" + params.fileName);
                responseStream = null;
                // Any existing file at the target path is removed before writing.
                file.delete();
                responseStream = new BufferedInputStream(conn.getInputStream());
            } else if (conn.getErrorStream() == null) {
                response.error = conn.getResponseMessage();
                return response;
            } else {
                responseStream = new BufferedInputStream(conn.getErrorStream());
                // The error body is read as text into error, and nothing is written to disk.
                response.error = conn.getResponseMessage() + ": " + readInStream(responseStream, connectionConfig.getCharset());
                return response;
            }

            fos = new FileOutputStream(file.getPath());
            long bytesum = 0;
            // getContentLength returns -1 when the length is unknown, and listeners receive that
            // value as total.
            long total = conn.getContentLength();
            while ((readLen = responseStream.read(buf)) > 0) {
                bytesum += readLen;
                if (listener != null)
                    isStop = listener.onProgressUpdate(bytesum, total);
                // Each chunk is written before the stop flag is checked, so a cancelled download
                // leaves a partial file and response.file unset.
                fos.write(buf, 0, readLen);
                if (isStop) {
                    // Local status for cancellation by the listener.
                    response.responseCode = 90002;
                    return response;
                }
            }
            response.file = file;
            return response;
        } catch (IOException e) {
            // A partially written file is deleted before the exception is rethrown.
            if (file != null)
                file.delete();
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (responseStream != null) {
                responseStream.close();
            }
            if (conn != null) {
                try {
                    // Codes of 90000 and above are local statuses (90002, 90003) and are kept;
                    // other codes are refreshed from the connection, and an IOException from that
                    // refresh is only logged.
                    if (response.responseCode < 90000)
                        response.responseCode = conn.getResponseCode();
                    conn.disconnect();
                } catch (IOException e) {
                    LogUtil.error(Server.class, e.getMessage());
                }
            }
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks and holds everything in memory before decoding;
     * an unsupported charset name throws UnsupportedEncodingException.
     */
    private static String readInStream(InputStream inStream, String charset) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        return new String(outStream.toByteArray(), charset);
    }

    public interface OnDownLoadFileListener {
        /**
         * Return true to cancel the download; length is -1 when the server sends no content
         * length.
         */
        boolean onProgressUpdate(long currentBytesLoaded, long length);
    }

}
