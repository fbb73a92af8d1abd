/*
 * Both methods pass straight through to JsonParse, one parsing JSON into a class and the other
 * serializing an object, with nothing added.
 */
package com.cydavio.park.utils;

import com.cydavio.library.http.parse.JsonParse;

/**
 * Gson 解析与序列化（交给 JsonParse）
 */
public class GsonUtil {

    /**
     * json 转对象，格式错误时返回 null
     */
    public static <T> T parse(String json, Class<T> classOfT) {
        return JsonParse.parse(json, classOfT);
    }

    public static String toJson(Object obj) {
        return JsonParse.toJson(obj);
    }
}
