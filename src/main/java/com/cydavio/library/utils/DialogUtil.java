/*
 * Builds dialogs without showing them: a bare dialog that wraps a custom view, and an OK/Cancel
 * alert.
 */
package com.cydavio.library.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * 对话框工具（返回的对话框未显示，由调用者 show()）
 */
public class DialogUtil {

    /**
     * 无标题、透明背景，内容为 view
     */
    public static Dialog createCustomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets the custom view's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * 提示框：确定 / 取消
     */
    public static Dialog createDialog(Context context, String message, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel) {
        // Either listener may be null, and its button then just dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .create();
    }
}
