package com.cydavio.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 拍照 / 相册选图，结果回到 Activity 的 onActivityResult（requestCode 即传入的值）
 */
public class FileChooseUtil {

    /** 拍照：结果的 data 中 "data" 为缩略图 Bitmap */
    public static final int REQUEST_CAMERA = 2449;
    /** 相册：结果的 data.getData() 为图片 Uri */
    public static final int REQUEST_ALBUM = 2450;

    private Activity mActivity;

    public FileChooseUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param requestCode REQUEST_CAMERA 拍照，其它值从相册选图
     */
    public void chooseFile(int requestCode) {
        Intent intent;
        if (requestCode == REQUEST_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
