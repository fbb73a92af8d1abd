/*
 * Short and long Toast helpers; every show overload ends in a short toast.
 */
package com.cydavio.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class ToastUtil {

    /**
     * Java picks this overload over the varargs one when only a String is passed.
     */
    public static void show(Context context, String msg) {
        showShortToast(context, msg);
    }

    /**
     * msg 为格式串，args 为空时原样显示
     */
    public static void show(Context context, String msg, Object... args) {
        // With no args the message is shown as is, so a literal % is not parsed as a format
        // specifier.
        showShortToast(context, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void show(Context context, int resId) {
        // The text is resolved through the context's resources, and an unknown id throws.
        showShortToast(context, context.getString(resId));
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
