package com.cydavio.library.utils;

import com.jph.takephoto.app.TakePhoto;

/**
 * 拍照 / 相册取图
 */
public class CustomHelper {

    /**
     * @param type 0 拍照，1 相册
     * @param crop 是否裁剪
     */
    public void TakePhoto(TakePhoto takePhoto, int type, boolean crop) {
        if (type == 0) {
            takePhoto.onPickFromCapture(crop);
        } else {
            takePhoto.onPickFromGallery(crop);
        }
    }
}
