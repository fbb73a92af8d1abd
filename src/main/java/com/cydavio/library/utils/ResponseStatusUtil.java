/*
 * Sorts a BaseResponse into three outcomes by status code and by the presence of data.
 */
package com.cydavio.library.utils;

import com.cydavio.library.retrofit.BaseResponse;

import java.util.Collection;

/**
 * 判断接口返回的状态，供RetrofitBiz.transform使用
 */
public class ResponseStatusUtil {

    /**
     * 成功
     */
    public static final int CODE_OK = 200;

    /**
     * 需要重新登录
     */
    public static final int CODE_LOGIN = 401;

    /**
     * @return 1 成功且有数据，2 数据为空或出错（带error信息），3 需要重新登录
     */
    public int isOk(BaseResponse response) {
        // Checked first, so a 401 yields 3 even when it carries data.
        if (response.code == CODE_LOGIN) {
            return 3;
        }
        // Examples: code 200 with an empty list gives 2, code 200 with a non-empty list gives 1,
        // and code 500 gives 2.
        if (response.code != CODE_OK || response.result == null
                || (response.result instanceof Collection && ((Collection) response.result).isEmpty())) {
            return 2;
        }
        return 1;
    }
}
