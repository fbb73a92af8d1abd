/*
 * Plays the camera for CaptureActivity. The activity asks for ACTION_IMAGE_CAPTURE with an output
 * Uri, and the test writes a bitmap to that file and returns RESULT_OK. A blank picture brings a
 * toast, and the camera is asked for again. A picture of a QR code encoding a URL opens that URL
 * in UrlWebViewActivity with type 0 and finishes the capture screen. A cancelled camera finishes
 * the screen too. Native graphics mode gives the bitmaps real pixels for the app to decode.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydavio.park.ParkTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** J11 app_scan: the camera's picture of a QR code opens the code's URL in UrlWebViewActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends ParkTestBase {

    /** The camera writes its picture where the intent asks for it. */
    private static void photograph(Intent camera, Bitmap picture) throws Exception {
        // The Uri's path must begin with "/cache/". The rest is resolved in the app's cache
        // directory, so "/cache/a.jpg" becomes a.jpg there.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream file = new FileOutputStream(new File(app().getCacheDir(), out.getPath().substring("/cache/".length())));
        // PNG is lossless and ignores the quality argument, so the code's pixels reach the decoder
        // unchanged.
        picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        file.close();
    }

    @Test
    public void qrCodeOpensItsUrlAfterAPictureWithoutOne() throws Exception {
        String url = "http://east.park.example/app/visitor/sign.htm?id=7";
        // A 240 by 240 module matrix, copied pixel by pixel: set bits black, the rest white.
        BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                qr.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        CaptureActivity capture = launch(CaptureActivity.class);
        Intent camera = nextStarted(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photograph(camera, blank);
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("未识别到二维码，请重新拍摄", lastToast());
        // After the failed scan the activity starts the camera again, and this picks up that
        // second intent.
        camera = nextStarted(capture);
        photograph(camera, qr);
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        Intent page = nextStarted(capture);
        assertEquals(UrlWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("extra:url"));
        assertEquals(0, page.getIntExtra("extra:type", -1));
        assertTrue(capture.isFinishing());

        CaptureActivity cancelled = launch(CaptureActivity.class);
        shadowOf(cancelled).receiveResult(nextStarted(cancelled), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }
}
