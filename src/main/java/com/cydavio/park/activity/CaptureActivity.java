/*
 * Has the camera app take a photo into a cache file, decodes a barcode from it with ZXing, and
 * opens the decoded text in UrlWebViewActivity. takePicture and onActivityResult form a loop. A
 * photo with no readable code shows a toast and opens the camera again. A cancelled shot closes
 * the activity.
 */
package com.cydavio.park.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

/**
 * 扫一扫：用相机拍下二维码，识别后用UrlWebViewActivity打开
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to pick out the camera's result.
     */
    private static final int REQUEST_CAPTURE = 1;

    /**
     * Each shot goes to the same path and overwrites the previous photo.
     */
    private File mPicture;

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {
        mPicture = new File(getCacheDir(), "capture.jpg");
        // The camera starts only on first creation; after recreation its result still arrives
        // through onActivityResult.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    @Override
    public void findView() {
    }

    @Override
    public void initialize() {
    }

    private void takePicture() {
        // The content URI's authority is the package name plus ".fileProvider", which has to match
        // a FileProvider declared with that authority.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mPicture);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo to that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // decodeFile returns null when the file is missing or not an image, and decode turns that
        // into null text.
        String text = decode(BitmapFactory.decodeFile(mPicture.getPath()));
        if (text == null) {
            ToastUtil.show(this, "未识别到二维码，请重新拍摄");
            takePicture();
            return;
        }
        Intent intent = new Intent(this, UrlWebViewActivity.class);
        intent.putExtra("extra:url", text);
        intent.putExtra("extra:type", 0);
        startActivity(intent);
        finish();
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with stride width; RGBLuminanceSource turns them into
        // luminance.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            // Any ReaderException, such as no code found or a bad checksum, gives null, which
            // leads to a retake.
            return null;
        }
    }
}
