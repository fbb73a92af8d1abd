// Stands in for HiPermission's me.weyye.hipermission.HiPermission (no registry serves that library):
// checks a list of runtime permissions; granted ones pass straight to onFinish, missing ones are
// explained in a dialog and requested from the user by PermissionActivity.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    /** Requests waiting for PermissionActivity, by the id in its intent. */
    private static final SparseArray<HiPermission> sPending = new SparseArray<>();
    private static int sNextId;

    private final Context mContext;
    String mTitle;
    String mMsg;
    int mAnimStyle;
    int mStyle;
    List<PermissonItem> mItems = new ArrayList<>();
    PermissionCallback mCallback;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        mTitle = title;
        return this;
    }

    public HiPermission permissions(List<PermissonItem> permissionItems) {
        mItems = permissionItems;
        return this;
    }

    public HiPermission msg(String msg) {
        mMsg = msg;
        return this;
    }

    /** Window animation style of the dialog. */
    public HiPermission animStyle(int animStyle) {
        mAnimStyle = animStyle;
        return this;
    }

    /** Theme of the dialog. */
    public HiPermission style(int style) {
        mStyle = style;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        mCallback = callback;
        if (missingItems().isEmpty()) {
            callback.onFinish();
            return;
        }
        int id;
        synchronized (sPending) {
            id = ++sNextId;
            sPending.put(id, this);
        }
        Intent intent = new Intent(mContext, PermissionActivity.class).putExtra(PermissionActivity.EXTRA_ID, id);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    List<PermissonItem> missingItems() {
        List<PermissonItem> missing = new ArrayList<>();
        for (PermissonItem item : mItems) {
            if (ContextCompat.checkSelfPermission(mContext, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item);
            }
        }
        return missing;
    }

    static HiPermission take(int id) {
        synchronized (sPending) {
            HiPermission request = sPending.get(id);
            sPending.remove(id);
            return request;
        }
    }
}
