package com.cydavio.library.http.parse;

import com.cydavio.library.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据解析
 */

public class JsonParse {

    /**
     * json数据解析  ----> 实体对象  采用的是Gson进行解析
     *
     * @param json
     * @param classOfT
     * @param <T>
     * @see Gson#fromJson(String, Class)
     */
    public static final <T> T parse(String json, Class<T> classOfT) {
        // Returns null when the JSON is malformed, after logging it, and Gson also yields null for
        // null or empty input. Only JsonSyntaxException is caught.
        T t = null;
        try {
            t = new Gson().fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            LogUtil.error(classOfT, e.getMessage());
        }
        return t;
    }

    /**
     * json数据解析 ----> 实体对象集合 采用的是Gson进行解析
     *
     * @param json
     * @param typeToken
     * @param <T>
     * @see Gson#fromJson(String, java.lang.reflect.Type)
     */
    public static final <T> List<T> parseList(String json, TypeToken typeToken) {
        List<T> lt = null;
        try {
            // Unchecked: the element type comes from the token and is not verified against T.
            lt = new Gson().fromJson(json, typeToken.getType());
        } catch (JsonSyntaxException e) {
            LogUtil.error(JsonParse.class, e.getMessage());
        }
        return lt;
    }


    /**
     * json数据解析 ----> 实体对象集合 采用的是Gson进行解析
     *
     * @param json
     * @param typeToken
     * @param <T>
     * @see Gson#fromJson(String, java.lang.reflect.Type)
     */

    public static final <T> ArrayList<T> parseArrayList(String json, TypeToken typeToken) {
        ArrayList<T> arrayList = null;
        try {
            // The result is assigned to ArrayList, so the token's type must deserialize to an
            // ArrayList.
            arrayList = new Gson().fromJson(json, typeToken.getType());
        } catch (JsonSyntaxException e) {
            LogUtil.error(JsonParse.class, e.getMessage());
        }
        return arrayList;
    }

    public static String toJson(Object obj) {
        // A new Gson instance is created on every call.
        return new Gson().toJson(obj);
    }
}
