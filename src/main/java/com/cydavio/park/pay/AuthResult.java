/*
 * Takes resultStatus from an Alipay authorization map and, from its &-separated "result" string,
 * result_code and auth_code; other keys are ignored.
 */
package com.cydavio.park.pay;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus，以及 result 字符串（如 success="true"&auth_code="xxx"&result_code="200"）中的
 * result_code 与 auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets 是否去掉值两边的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // rawResult must contain "result", or split throws NullPointerException.
        for (String pair : result.split("&")) {
            // Keys are matched by prefix; a key that is absent leaves its field null, and a
            // repeated key keeps the last value.
            if (pair.startsWith("result_code=")) {
                resultCode = value(pair, removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = value(pair, removeBrackets);
            }
        }
    }

    private static String value(String pair, boolean removeBrackets) {
        // Everything after the first '=' is kept, so auth_code="a=b" yields "\"a=b\"".
        String value = pair.substring(pair.indexOf('=') + 1);
        // Example: "\"200\"" becomes "200"; a lone quote (length 1) is left as it is.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
