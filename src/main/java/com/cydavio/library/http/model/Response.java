package com.cydavio.library.http.model;

import java.io.File;

/**
 * Result holder. The createInstance variants fill only one payload field and leave responseCode at
 * 0.
 */
public class Response {
    public int responseCode;
    public String custCode;
    public String data;
    public String error;
    public Object targetData;
    public File file;
    public String cookie;
    public String sessionId;

    @Override
    public String toString() {
        return "responseCode:" + responseCode + " custCode:" + custCode + " data:" + data + " error:" + error + " cookie:" + cookie + " sessionId:" + sessionId;
    }

    /**
     * 创建对象实例  用来存储response数据对象
     *
     * @param targetData response数据对象
     * @return response对象
     */
    public static Response createInstance(Object targetData) {
        Response response = new Response();
        response.targetData = targetData;
        return response;
    }

    /**
     * 创建文件实例 用来存储response文件数据
     *
     * @param file 对象文件
     * @return reponse 对象
     */
    public static Response createInstance(File file) {
        Response response = new Response();
        response.file = file;
        return response;
    }

    /**
     * 创建错误实例   -------> 采用默认的错误code编码
     *
     * @param error 错误消息
     * @return reponse 对象
     */
    public static Response createErrorInstance(String error) {
        // 90001 is the fixed code for errors that are created without an explicit code.
        return createErrorInstance(90001, error);
    }

    /**
     * 创建错误实例
     *
     * @param errorCode 错误码
     * @param error     错误消息
     * @return reponse 对象
     */
    public static Response createErrorInstance(int errorCode, String error) {
        Response response = new Response();
        response.responseCode = errorCode;
        response.error = error;
        return response;
    }

    public boolean isResponseOK() {
        // Only exactly 200 counts as OK. Instances from createInstance have code 0 and report
        // failure unless responseCode is set afterwards.
        return (responseCode == 200);
    }

    public boolean isResponseFail() {
        // Always the negation of isResponseOK.
        return (responseCode != 200);
    }

}
