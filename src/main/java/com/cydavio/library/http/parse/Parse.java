package com.cydavio.library.http.parse;

import com.google.gson.reflect.TypeToken;

/**
 * 默认解析协议
 */
public class Parse {
    // 1 = Gson 解析
    public int parseType = 1;
    public TypeToken typeToken;

    public Class<?> parCls;

    public Parse() {
    }

    public Object executeParse(String data) {
        // Returns the raw data when neither a typeToken nor a parCls other than String is set, or
        // when parseType is not 1. A non-null typeToken selects list parsing over parCls.
        if (typeToken != null || (parCls != null && parCls != String.class)) {
            if (parseType == 1) {
                if (typeToken == null) {
                    return JsonParse.parse(data, parCls);
                } else {
                    return JsonParse.parseList(data, typeToken);
                }
            }
        }
        return data;
    }
}
