/*
 * Tests the picture paths of WebViewActivity and WBNextActivity: a page asking for a camera or
 * album picture through AppGetPicturesGallery, the page's own file input, the storage check of
 * TakePhotoDialog, and saving a long-pressed image. Pictures are small generated bitmaps whose
 * width is the marker checked after the round trip, so the native graphics mode is used to write
 * real encoded files that decode back. tapSheet is the shared way to pick an item from the action
 * sheet the app shows.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseUtilsTest.StateFragment;
import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.cydavio.park.common.TakePhotoDialog;
import com.lorsalin.component.webview.view.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** J10 AppGetPicturesGallery, the page's file chooser and J13 long-press image save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewPictureTest extends ParkTestBase {

    /**
     * Writes a PNG of the given width and height 30; mkdirs is needed because the target folder,
     * such as the camera's output folder, may not exist yet.
     */
    private static File picture(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Taps a button of the action sheet the activity shows. */
    private static void tapSheet(FragmentActivity activity, String title) {
        // Idling first lets the sheet's fragment transaction run so findFragmentByTag finds it;
        // idling after lets the work the click posts run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("actionSheet");
        ViewGroup panel = (ViewGroup) ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        int i = 0;
        // Buttons are matched by their text within the sheet's first content child, scanning from
        // index 0.
        while (!((TextView) panel.getChildAt(i)).getText().toString().equals(title)) {
            i++;
        }
        panel.getChildAt(i).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The camera writes the picture where the intent asks for it. */
    private static File outputOf(Intent capture) {
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI path is taken to start with /cache/, which is cut off and resolved in the
        // app's cache directory, so /cache/a/b.jpg maps to getCacheDir()/a/b.jpg.
        return new File(app().getCacheDir(), out.getPath().substring("/cache/".length()));
    }

    private static int pictureWidth(JSONObject reply) throws Exception {
        // responseData is a JSON string inside the reply; its data field is the picture in Base64,
        // decoded here only to read the width.
        JSONObject data = new JSONObject(reply.getString("responseData"));
        assertEquals("1", data.getString("success"));
        byte[] jpeg = Base64.decode(data.getString("data"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    @Test
    public void cameraOrAlbumPictureReachesThePageAsBase64() throws Exception {
        WebViewActivity web = openPortal();
        BridgeWebView view = (BridgeWebView) web.findViewById(R.id.event_wv);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The last argument is the callback id; the app's reply echoes it as responseId, which
        // tells the two calls of this test apart.
        pageCalls(view, "AppGetPicturesGallery", "{\"success\":\"1\"}", "page_1");
        tapSheet(web, "拍照");
        Intent capture = nextStarted(web);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picture is written to the requested output before the OK result, whose intent is
        // null, so the app has to read the file, not the result data.
        picture(outputOf(capture), 40);
        shadowOf(web).receiveResult(capture, Activity.RESULT_OK, null);
        JSONObject reply = lastMessage(view);
        assertEquals("page_1", reply.getString("responseId"));
        assertEquals(40, pictureWidth(reply));

        // the album needs the storage permission: the prompt asks for it first
        pageCalls(view, "AppGetPicturesGallery", "{\"success\":\"1\"}", "page_2");
        tapSheet(web, "从相册选择");
        // The album choice first starts a permission prompt activity; its dialog's positive button
        // makes it request WRITE_EXTERNAL_STORAGE, and only after the grant is reported does
        // WebViewActivity start ACTION_PICK.
        Activity prompt = launch(nextStarted(web));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = nextStarted(web);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = picture(new File(app().getFilesDir(), "album.png"), 50);
        // The album result carries the picked file as the intent's data URI.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        reply = lastMessage(view);
        assertEquals("page_2", reply.getString("responseId"));
        assertEquals(50, pictureWidth(reply));
    }

    @Test
    public void cancelledOrFailedPictureReachesTakeCancelOrTakeFail() throws Exception {
        WebViewActivity web = openPortal();
        BridgeWebView view = (BridgeWebView) web.findViewById(R.id.event_wv);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The loaded URL is recorded so the test can show that neither a cancel nor a failed
        // capture makes the web view load anything; those outcomes show up only in the log.
        String before = shadowOf((WebView) view.getView()).getLastLoadedUrl();
        pageCalls(view, "AppGetPicturesGallery", "{\"success\":\"1\"}", "page_1");
        tapSheet(web, "拍照");
        // RESULT_CANCELED leads to takeCancel in the log.
        shadowOf(web).receiveResult(nextStarted(web), Activity.RESULT_CANCELED, null);
        pageCalls(view, "AppGetPicturesGallery", "{\"success\":\"1\"}", "page_2");
        tapSheet(web, "拍照"); // the camera says OK but wrote nothing
        shadowOf(web).receiveResult(nextStarted(web), Activity.RESULT_OK, null);
        String log = ShadowLog.getLogsForTag("WebViewActivity").toString();
        // The log line has a full-width colon after takeFail and is matched as written.
        assertTrue(log, log.contains("takeCancel") && log.contains("takeFail：No picture"));
        assertEquals(before, shadowOf((WebView) view.getView()).getLastLoadedUrl());
    }

    @Test
    public void pageFileRequestGetsTheChosenFileOrNull() throws Exception {
        WebViewActivity web = openPortal();
        WebView inner = (WebView) ((BridgeWebView) web.findViewById(R.id.event_wv)).getView();
        // Every value handed to the page's callback is collected, so the count shows each request
        // got exactly one answer.
        final List<Uri[]> page = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                page.add(value);
            }
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        File chosen = picture(new File(app().getFilesDir(), "form.png"), 10);
        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, callback, params);
        IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        // The chooser starts with request code 1; the chosen file's URI reaches the callback as a
        // one-element array, and a cancel delivers null.
        assertEquals(1, picker.requestCode);
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, callback, params);
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, page.size());
        assertEquals(Uri.fromFile(chosen), page.get(0)[0]);
        assertNull(page.get(1));
    }

    @Test
    public void fragmentsPhotoDialogSaysTheCardIsFull() {
        // Storage is mounted, but the registered stats give 1000 blocks with 1 free and 1
        // available, so TakePhotoDialog reports the card full in a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // StateFragment gives the dialog a fragment host attached to a real activity.
        StateFragment fragment = new StateFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        new TakePhotoDialog(fragment).showDialog(null, false, "");
        assertEquals("存储空间不足，请清理后再试", lastToast());
    }

    /** A long press on an image of the page, then 保存图片; returns the toast. */
    private static String saveLongPressed(FragmentActivity activity, BridgeWebView view, String image) throws Exception {
        // Reset so the poll below waits for this save's toast and not an earlier one.
        ShadowToast.reset();
        WebView inner = (WebView) view.getView();
        // The hit test reports an image whose extra is the given source, a data URI or an http
        // URL, which the long-click listener reads before offering the save sheet.
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        shadowOf(inner).getOnLongClickListener().onLongClick(inner);
        tapSheet(activity, "保存图片");
        // Saving finishes after the tap returns, so the toast is polled until it is one of the 保存
        // results.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastToast() != null && lastToast().startsWith("保存");
            }
        });
        return lastToast();
    }

    @Test
    public void longPressedImageIsSavedAsJpegUnderYqb() throws Exception {
        WebViewActivity web = openPortal();
        BridgeWebView view = (BridgeWebView) web.findViewById(R.id.event_wv);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A data URI carrying a 20x30 PNG, the inline form of image source.
        String base64 = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        assertEquals("保存成功", saveLongPressed(web, view, base64));
        assertEquals("保存成功", saveLongPressed(web, view, "http://img.park.example/pic/east-logo.png"));
        // Both successful saves land as files in the yqb folder on external storage; one is
        // decoded to check it is stored as JPEG although the data URI held a PNG.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "yqb").listFiles();
        assertEquals(2, saved.length);
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        BitmapFactory.decodeFile(saved[0].getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // An image URL that doesn't resolve gives the failure toast.
        assertEquals("保存失败", saveLongPressed(web, view, "http://img.park.example/pic/none.png"));

        // WBNextActivity offers the same long-press save sheet on its own web view.
        Intent page = new Intent(app(), WBNextActivity.class).putExtra("extra:url", "http://east.park.example/app/index/index.htm");
        WBNextActivity next = launch(page);
        assertEquals("保存成功", saveLongPressed(next, (BridgeWebView) next.findViewById(R.id.event_wv), base64));
    }
}
