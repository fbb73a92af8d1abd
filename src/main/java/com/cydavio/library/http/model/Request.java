/*
 * Holds a request's URL, body parameters, caller tag and numeric code. createInstance sets either
 * the given code or a default sentinel equal to RequestParams.REQUEST_CODE_DEFAULT.
 */
package com.cydavio.library.http.model;

public class Request {
    private static final int REQUEST_CODE_DEFAULT = -8802712;
    public int requestCode = REQUEST_CODE_DEFAULT;
    public String requestUrl;
    public HttpParams httpParams;

    /**用户标识,可以不填*/
    public Object tag;

    public static Request createInstance() {
        return createInstance(REQUEST_CODE_DEFAULT);
    }

    public static Request createInstance(int requestCode) {
        Request request = new Request();
        request.requestCode = requestCode;
        return request;
    }
}
