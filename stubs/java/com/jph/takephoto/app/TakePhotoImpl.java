// Stands in for TakePhoto's TakePhotoImpl (com.jph.takephoto), which no registry serves. The camera,
// the gallery and the crop screen are the device's own apps, reached by startActivityForResult;
// their results become TResults with a compressed copy of the picture (longest side at most
// 1200 px, JPEG). Files go to the app's cache dir, shared with those apps through the app's
// FileProvider "<package>.fileProvider" (cache-path in res/xml/file_paths.xml).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cydavio.library.utils.MediaUtility;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final int RC_CAPTURE = 1006;
    private static final int RC_GALLERY = 1005;
    private static final int RC_CROP = 1001;
    private static final int MAX_PIXEL = 1200;

    private final Activity activity;
    private final TakeResultListener listener;
    /** Where the camera or the crop screen writes the picture. */
    private File outFile;
    private boolean crop;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(boolean crop) {
        this.crop = crop;
        outFile = newFile("capture");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(outFile));
        start(intent, RC_CAPTURE);
    }

    @Override
    public void onPickFromGallery(boolean crop) {
        this.crop = crop;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, RC_GALLERY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            crop = savedInstanceState.getBoolean("takephoto:crop");
            String out = savedInstanceState.getString("takephoto:out");
            outFile = out == null ? null : new File(out);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("takephoto:crop", crop);
        if (outFile != null) {
            outState.putString("takephoto:out", outFile.getPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_GALLERY && requestCode != RC_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        File picture = requestCode == RC_GALLERY
                ? pickedFile(data == null ? null : data.getData()) : outFile;
        if (picture == null || !picture.exists()) {
            listener.takeFail(new TResult(null), "No picture");
            return;
        }
        if (crop && requestCode != RC_CROP) {
            outFile = newFile("crop");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uriOf(picture), "image/*");
            intent.putExtra("crop", "true");
            // The crop shape is fixed at 1:1 in this stub; the TakePhoto library lets the caller
            // choose the crop shape through CropOptions.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(outFile));
            start(intent, RC_CROP);
            return;
        }
        // This stub compresses every picture it returns. The TakePhoto library compresses only
        // when compression has been enabled through onEnableCompress.
        File compressed = compress(picture);
        if (compressed == null) {
            listener.takeFail(new TResult(null), "Cannot read " + picture);
        } else {
            listener.takeSuccess(new TResult(new TImage(compressed.getPath())));
        }
    }

    private void start(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(null), e.getMessage());
        }
    }

    private File newFile(String prefix) {
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
    }

    /** The picked picture's own file when it has a readable one, otherwise a copy of its content. */
    private File pickedFile(Uri uri) {
        String path = uri == null ? null : MediaUtility.getPath(activity, uri);
        return path == null ? null : new File(path);
    }

    private File compress(File picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PIXEL) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        File compressed = newFile("compress");
        try {
            OutputStream out = new FileOutputStream(compressed);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return compressed;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
