// Stands in for TakePhoto (com.jph.takephoto), which no registry serves: only what
// BaseTakePhotoActivity, CustomHelper and WebViewActivity call. The pictures come from the
// device's camera and gallery apps (or the system crop screen) through activity results.
package com.jph.takephoto.app;

import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Takes a picture with the camera (ACTION_IMAGE_CAPTURE), then crops it when crop is true. */
    void onPickFromCapture(boolean crop);

    /** Picks a picture from the gallery (ACTION_PICK), then crops it when crop is true. */
    void onPickFromGallery(boolean crop);

    /** Restores a pick in progress after the activity was recreated. */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /** Turns the camera / gallery / crop result into a TakeResultListener call. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
