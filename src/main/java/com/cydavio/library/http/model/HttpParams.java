/*
 * Collects a request body as a JSON object, URL-encoded form fields, file uploads, an XML
 * serializer or a raw string, and writes one of them to an output stream. getRequestType picks the
 * content type, checking files first, then JSON, form and XML. writeParams turns JSON or form data
 * into the raw string, then writes either a multipart body (form fields as text parts, then files)
 * or that raw string. Both methods may overwrite a string given to setParam, so it is kept only
 * when no JSON, form or XML data replaces it. Add and set methods return this for chaining.
 */
package com.cydavio.library.http.model;

import com.cydavio.library.utils.CollectionUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class HttpParams {
    private JSONObject mJsonParams;
    private Map<String, String> mFormParams;
    /**
     * IdentityHashMap compares keys by reference, so two file parts under the same name can both
     * be kept and sent.
     */
    private Map<String, File> mFileParams;
    private XmlSerializer mXmlParams;
    private String mStrParams;

    /**
     * Delimiter lines prepend "--", so each part starts with "----BOUNDARY--" and the body ends
     * with "----BOUNDARY----".
     */
    public static final String BOUNDARY = "--BOUNDARY--";

    public static final String REQUEST_TYPE_FORM = "application/x-www-form-urlencoded";//默认的数据请求格式
    public static final String REQUEST_TYPE_XML = "application/x-javascript text/xml";//xml请求参数
    public static final String REQUEST_TYPE_JSON = "application/x-javascript";//json请求参数
    /**
     * Carries the same BOUNDARY that writeFileParams writes, so the header and the body always
     * agree.
     */
    public static final String REQUEST_TYPE_FILE = "multipart/form-data;boundary=" + BOUNDARY;//文件请求参数

    public HttpParams() {
        mJsonParams = new JSONObject();
        mFormParams = new HashMap<>();
        mFileParams = new IdentityHashMap<>();
    }

    /**
     * This raw body is written as it is when there are no files. writeParams replaces it with
     * JSON, form or XML data, and getRequestType replaces it with JSON.
     */
    public HttpParams setParam(String postParams) {
        this.mStrParams = postParams;
        return this;
    }

    /**
     * Any JSONException from org.json is swallowed, so the key keeps its old value or stays unset,
     * and the chain continues.
     */
    public HttpParams addJsonParam(String key, boolean value) {
        try {
            mJsonParams.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams addJsonParam(String key, double value) {
        try {
            mJsonParams.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams addJsonParam(String key, int value) {
        try {
            mJsonParams.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }

    public HttpParams addJsonParam(String key, long value) {
        try {
            mJsonParams.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * A failing put is ignored just like the typed overloads, so callers get no signal that the
     * key was not stored.
     */
    public HttpParams addJsonParam(String key, Object value) {
        try {
            mJsonParams.put(key, value);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * Stores the caller's object itself, so later addJsonParam calls change that object. A null
     * argument resets to an empty object.
     */
    public HttpParams setJsonParams(JSONObject jsonParams) {
        if (jsonParams == null) {
            mJsonParams = new JSONObject();
            return this;
        }
        mJsonParams = jsonParams;
        return this;
    }

    /**
     * Follows org.json isNull, so it is true both for an absent key and for a key mapped to
     * JSONObject.NULL.
     */
    public boolean isJsonKeyNull(String key) {
        return mJsonParams.isNull(key);
    }

    public void cleanJsonParams() {
        mJsonParams = new JSONObject();
    }

    public HttpParams addFormParam(String key, int value) {
        mFormParams.put(key, String.valueOf(value));
        return this;
    }

    public HttpParams addFormParam(String key, String value) {
        mFormParams.put(key, value);
        return this;
    }

    /**
     * String.valueOf turns a null value into the text "null".
     */
    public HttpParams addFormParam(String key, Object value) {
        mFormParams.put(key, String.valueOf(value));
        return this;
    }

    /**
     * HashMap.putAll throws NullPointerException on a null map, unlike setFormParams, which treats
     * null as empty.
     */
    public HttpParams addFormParams(Map<String, String> params) {
        mFormParams.putAll(params);
        return this;
    }

    public HttpParams setFormParams(Map<String, String> params) {
        mFormParams.clear();
        if (params == null) {
            return this;
        }
        mFormParams.putAll(params);
        return this;
    }

    public void cleanFormParams() {
        mFormParams.clear();
    }

    /**
     * Is true both for an absent key and for a key stored with a null value.
     */
    public boolean isFormKeyNull(String key) {
        return mFormParams.get(key) == null;
    }

    public HttpParams setXmlParams(XmlSerializer xmlParams) {
        this.mXmlParams = xmlParams;
        return this;
    }

    /**
     * Despite the name, int and String values go into the form map. In a multipart body they
     * become text parts written before the files.
     */
    public HttpParams addFileParam(String key, int value) {
        addFormParam(key, value);
        return this;
    }

    public HttpParams addFileParam(String key, String value) {
        addFormParam(key, value);
        return this;
    }

    public HttpParams addFileParam(String key, File value) {
        // new String makes a distinct key object on each call, so adding "file" twice keeps two
        // entries instead of replacing the first.
        mFileParams.put(new String(key), value);
        return this;
    }

    /**
     * The given keys are used as they are under identity comparison, so only the very same String
     * object as an existing key replaces it.
     */
    public HttpParams addFileParams(Map<String, File> params) {
        mFileParams.putAll(params);
        return this;
    }

    public HttpParams setFileParams(Map<String, File> params) {
        mFileParams.clear();
        if (params == null) {
            return this;
        }
        mFileParams.putAll(params);
        return this;
    }

    public void cleanFileParams() {
        mFileParams.clear();
    }

    /**
     * Returns the live map, so changes made through it alter what writeParams sends.
     */
    public Map<String, String> getFormParams() {
        return mFormParams;
    }

    public Map<String, File> getFileParams() {
        return mFileParams;
    }

    /**
     * 输出参数到请求流
     *
     * @param dos     请求的流
     * @param charset 编码
     * @return 输出文件参数后的请求流
     * @throws Exception
     */
    public DataOutputStream writeParams(DataOutputStream dos, String charset) throws Exception {

        // The first non-empty source wins: with both JSON and form data set, only the JSON text
        // becomes the raw body.
        if (mJsonParams.length() > 0) {
            setParam(mJsonParams.toString());
        } else if (mFormParams.size() > 0) {
            if (!CollectionUtil.isEmpty(mFormParams)) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Map.Entry<String, String> entry : mFormParams.entrySet()) {
                    stringBuilder.append(encode(entry.getKey(), charset));
                    stringBuilder.append("=");
                    stringBuilder.append(encode(String.valueOf(entry.getValue()), charset));
                    stringBuilder.append("&");
                }
                // Drops the trailing "&": {a=1, b=2} gives "a=1&b=2", in HashMap iteration order.
                // Keys and values are URL-encoded with charset, so "a b" is sent as "a+b".
                setParam(stringBuilder.subSequence(0, stringBuilder.length() - 1).toString());
            }
        } else if (mFileParams.size() > 0) {
            //noting to do
        } else if (mXmlParams != null) {
            StringWriter writer = new StringWriter();
            try {
                mXmlParams.setOutput(writer);
                setParam(writer.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any file switches to multipart, which writes form fields and files only. A raw string
        // set above, such as the JSON text, is not written then.
        if (!CollectionUtil.isEmpty(mFileParams)) {
            dos = writeFileParams(dos, charset);
        } else if (mStrParams != null) {
            // Without files, the raw string is encoded in charset. Nothing is written when it is
            // null.
            dos.write(mStrParams.getBytes(charset));
        }
        return dos;
    }

    /**
     * http请求文件参数
     *
     * @param dos     请求的流
     * @param charset 编码
     * @return 输出文件参数后的请求流
     * @throws Exception
     */
    private DataOutputStream writeFileParams(DataOutputStream dos, String charset) throws Exception {
        //定义最后数据分割线，即--加BOUNDARY  
        String end = "--" + BOUNDARY + "--" + "\r\n";
        // getBytes() uses the platform charset, but the text is ASCII only, so the bytes match on
        // common platforms.
        byte[] end_data = end.getBytes();
        // 发送文本字段参数  
        Iterator<String> textKeyIterator = mFormParams.keySet().iterator();
        while (textKeyIterator.hasNext()) {
            String key = textKeyIterator.next();
            String string = mFormParams.get(key);
            // Each text part is a delimiter line, a disposition header, a blank line, then the
            // value as it is, in charset.
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            // DataOutputStream.writeBytes keeps only the low 8 bits of each char, so non-ASCII
            // keys are cut down. The value below is encoded with charset instead.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
            dos.writeBytes("\r\n");
            // A null form value is written as the text "null".
            dos.write((string + "\r\n").getBytes(charset));
        }
        // 发送文件参数  
        Iterator<String> keyIterator = mFileParams.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            File file = mFileParams.get(key);
            StringBuilder split = new StringBuilder();
            split.append("--").append(BOUNDARY).append("\r\n");
            split.append("Content-Disposition: form-data;" + "name=\"")
                    .append(key)
                    .append("\";filename=\"")
                    .append(encode(file.getName(), charset))
                    .append("\"\r\n");
            split.append("Content-Type:application/octet-stream\r\n\r\n");
            String filePreamble = split.toString();
            System.out.println("writeFileParams== "+filePreamble);
            // Part headers use the platform charset, not the charset argument.
            dos.write(filePreamble.getBytes());
            // A missing file makes FileInputStream throw after this part's headers were already
            // written, and the exception leaves writeParams.
            DataInputStream fis = new DataInputStream(new FileInputStream(file));
            try {
                int bytes;
                byte[] bufferOut = new byte[1024];
                // Copies the file in 1024-byte chunks, writing only the count read each time.
                while ((bytes = fis.read(bufferOut)) != -1) {
                    dos.write(bufferOut, 0, bytes);
                }
            } finally {
                // Closes the file even when a write to dos fails.
                fis.close();
            }
            // A CRLF ends each part's data before the next delimiter line.
            dos.writeBytes("\r\n");
        }
        // The closing delimiter follows the last part. This method runs only when at least one
        // file is present.
        dos.write(end_data);
        return dos;
    }

    private String encode(String value, String encode) throws Exception {
        // URLEncoder throws UnsupportedEncodingException for an unknown charset name, and it
        // propagates to the caller.
        return URLEncoder.encode(value, encode);
    }

    /**
     * Precedence differs from writeParams: files come first here. With both JSON and a file set,
     * this returns multipart, while writeParams still sets the JSON string but sends multipart.
     * The JSON branch also stores the JSON text as the raw body.
     */
    public String getRequestType() {
        String requestType = REQUEST_TYPE_FORM;
        if (mFileParams.size() > 0) {
            requestType = REQUEST_TYPE_FILE;
        } else if (mJsonParams.length() > 0) {
            setParam(mJsonParams.toString());
            requestType = REQUEST_TYPE_JSON;
        } else if (mFormParams.size() > 0) {
            requestType = REQUEST_TYPE_FORM;
        } else if (mXmlParams != null) {
            requestType = REQUEST_TYPE_XML;
        }
        return requestType;
    }

    @Override
    public String toString() {
        // Uses the same order as writeParams (JSON, form, files, XML), then the raw string, which
        // may be null.
        if (mJsonParams.length() > 0) {
            return mJsonParams.toString();
        } else if (mFormParams.size() > 0) {
            return mFormParams.toString();
        } else if (mFileParams.size() > 0) {
            return mFileParams.toString();
        } else if (mXmlParams != null) {
            return mXmlParams.toString();
        }
        return mStrParams;
    }

    public HttpParams getHttpParams() {
        return this;
    }
}
