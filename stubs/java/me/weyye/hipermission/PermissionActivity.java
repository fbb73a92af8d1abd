// Stands in for HiPermission's request screen (no registry serves that library): a transparent
// activity that explains the missing permissions in a dialog, asks the system for them and reports
// each answer to the PermissionCallback. It gets the results itself, so a host activity that
// overrides onRequestPermissionsResult does not swallow them.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PermissionActivity extends Activity {

    static final String EXTRA_ID = "hipermission:id";
    private static final int REQUEST_CODE = 0x4850;

    private HiPermission mRequest;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequest = HiPermission.take(getIntent().getIntExtra(EXTRA_ID, 0));
        if (mRequest == null) {
            finish();
            return;
        }
        final List<PermissonItem> missing = mRequest.missingItems();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding / 2, padding, 0);
        for (PermissonItem item : missing) {
            TextView name = new TextView(this);
            name.setText(item.name);
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setCompoundDrawablePadding(padding / 2);
            name.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            list.addView(name);
        }
        mDialog = new AlertDialog.Builder(this, mRequest.mStyle)
                .setTitle(mRequest.mTitle)
                .setMessage(mRequest.mMsg)
                .setView(list)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = new String[missing.size()];
                        for (int i = 0; i < permissions.length; i++) {
                            permissions[i] = missing.get(i).permission;
                        }
                        ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_CODE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        close();
                    }
                })
                .create();
        if (mRequest.mAnimStyle != 0) {
            mDialog.getWindow().setWindowAnimations(mRequest.mAnimStyle);
        }
        mDialog.show();
    }

    private void close() {
        mRequest.mCallback.onClose();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean allGranted = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            int position = 0;
            while (position < mRequest.mItems.size() && !mRequest.mItems.get(position).permission.equals(permissions[i])) {
                position++;
            }
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mRequest.mCallback.onGuarantee(permissions[i], position);
            } else {
                allGranted = false;
                mRequest.mCallback.onDeny(permissions[i], position);
            }
        }
        if (allGranted) {
            mRequest.mCallback.onFinish();
        } else {
            mRequest.mCallback.onClose();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
