/*
 * Tests the app's update flow from the version check to the install prompt. Each case sets the
 * version codes the test server offers, launches WebViewActivity, and waits until the check stores
 * its answer. It then drives the dialogs and Robolectric's shadow DownloadManager. A download
 * moves on only when a test sets the shadow request's status, notifies the downloads content URI
 * and idles the main looper, so the app's observers and posted callbacks run in a fixed order. The
 * stored version, the stored download id and the static isDownloading flag all carry over from one
 * check or test to the next.
 */
package com.cydavio.park.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.cydavio.park.activity.WebViewActivity;
import com.cydavio.park.bean.Version;
import com.cydavio.park.db.DaoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** J12: WebViewActivity's version check -> OnlyouUpdateManager, its download, the Wi-Fi and download receivers. */
public class OnlyouUpdateManagerTest extends ParkTestBase {

    @Before
    public void setUp() {
        // commit() writes synchronously, so FIRST_INIT_HABIT is already false in the "permission"
        // preferences before any activity is launched.
        app().getSharedPreferences("permission", 0).edit().putBoolean("FIRST_INIT_HABIT", false).commit();
        OnlyouUpdateManager.isDownloading = false; // static: outlives the test that started a download
        // With storage permission granted, the confirm button enqueues the download directly;
        // closedPermissionPromptLetsTheUserTryAgain revokes it to reach the prompt instead.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** WebViewActivity checks the version the server now offers. */
    private static WebViewActivity checked(final long last, final long min) throws Exception {
        // Clearing the stored version first makes waitFor below wait for this launch's answer;
        // otherwise a version stored by an earlier check would satisfy it at once.
        server.setVersion(last, min);
        DaoSharedPreferences.getInstance().setVersion(null);
        WebViewActivity web = launch(WebViewActivity.class);
        waitFor(() -> DaoSharedPreferences.getInstance().getVersion() != null);
        return web;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DownloadManager downloads() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The update's download as the system keeps it; a test moves it on and the system tells the app. */
    private static ShadowRequest update() {
        // Looks up the request under the download id the app stored, then extracts its shadow,
        // whose status and byte counts a test can set.
        return Shadow.extract(shadowOf(downloads()).getRequest(DaoSharedPreferences.getInstance().getDownloadId()));
    }

    /**
     * Setting the status alone tells the app nothing: notifyChange on the downloads URI wakes the
     * content observers the app registered there, and idle() runs what they post.
     */
    private static void moved(ShadowRequest request, int status) {
        request.setStatus(status);
        app().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        idle();
    }

    /** Optional dialog, ignore, forced dialog, Wi-Fi: the toast and the receiver's download. */
    @Test
    public void newerVersionIsOfferedOptionalOrForced() throws Exception {
        // No dialog and no toast at 100 but a dialog at 101 below, so the installed build counts
        // as current at 100.
        checked(100, 90);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(lastToast());

        // Newest 101 is above the installed build while the minimum 90 is not, so the dialog is
        // the optional one, with a cancel button the user may use.
        checked(101, 90);
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(screenText(optional.getWindow().getDecorView()).startsWith("发现新版本 | 1. 修复登录后偶尔白屏的问题"));
        optional.findViewById(R.id.cancel_btn).performClick();
        assertFalse(optional.isShowing());
        // ignoreVersion is called on a new manager built from the stored version. The next check
        // at the same code 101 then opens no dialog, so the latest dialog is still the old one.
        new OnlyouUpdateManager<>(app(), DaoSharedPreferences.getInstance().getVersion()).ignoreVersion();
        checked(101, 90);
        assertSame(optional, ShadowDialog.getLatestDialog());

        // A minimum of 101 is above the installed build, so the dialog is forced: back does not
        // close it, and its cancel button finishes the activity.
        WebViewActivity web = checked(102, 101);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("退出应用", ((TextView) forced.findViewById(R.id.cancel_btn)).getText().toString());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.cancel_btn).performClick();
        // Lets any work posted by the click run before the activity's state is read.
        idle();
        assertTrue(web.isFinishing());

        // Makes the active network a connected Wi-Fi, which changes the check below from a dialog
        // to an immediate toast.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        checked(102, 90);
        assertEquals("正在下载新版本", lastToast());
        // The connectivity broadcast is what makes the receiver enqueue the download. The URL
        // comes from the version the server answered, not from the code set by checked.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("http://m.park.example/app/download/park-1.0.1.apk", update().getUri().toString());
    }

    /** Confirm: permission, download with progress, background, then the install prompt and the signature check. */
    @Test
    public void confirmedDownloadEndsInTheInstall() throws Exception {
        downloads().enqueue(new DownloadManager.Request(Uri.parse("http://m.park.example/doc/a.pdf"))); // an earlier download: id 0 is "none"
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        WebViewActivity web = checked(101, 90);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Permission is granted in setUp, so confirm enqueues the download and the dialog stays
        // open to show progress.
        dialog.findViewById(R.id.confirm_btn).performClick();
        ShadowRequest request = update();
        // 50 of 200 bytes gives 50 * 100 / 200 = 25, the value the bar is expected to hold once
        // the running status is delivered.
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        moved(request, DownloadManager.STATUS_RUNNING);
        View bar = dialog.findViewById(R.id.update_pb);
        // getDeclaredField looks only at the exact class of update_pb and not at its superclasses,
        // so the view's own class must declare mProgress.
        java.lang.reflect.Field progress = bar.getClass().getDeclaredField("mProgress");
        progress.setAccessible(true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(25, progress.getInt(bar));
        TextView background = (TextView) dialog.findViewById(R.id.confirm_btn);
        assertEquals("后台更新", background.getText().toString());
        // Once the download runs, the confirm button is relabelled for background updating;
        // clicking it only hides the dialog while the download continues.
        background.performClick();
        assertFalse(dialog.isShowing());

        // The status is set without a notifyChange, so the dialog's observer does not react; only
        // the completion broadcast below leads to the install prompt.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // An empty file at the request's destination gives the signature check an archive to look
        // up by that path.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        Signature ours = new Signature("0a0b0c");
        // The installed package is signed with one signature and the downloaded archive with
        // another, so this first install attempt must be refused.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{ours};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{new Signature("0d0e0f")};
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DaoSharedPreferences.getInstance().getDownloadId());
        web.sendBroadcast(complete);
        idle();
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本已下载完成，是否立即安装？", shadowOf(install).getMessage().toString());
        // The mismatch shows the update-failed toast and starts no activity.
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("更新失败，请稍后重试", lastToast()); // signed by someone else
        assertNull(shadowOf(getApplication()).getNextStartedActivity());

        // With matching signatures the install goes ahead; the notifyChange in moved lets the
        // download dialog's own manager show its install prompt, which becomes the latest dialog.
        archive.signatures = new Signature[]{ours};
        moved(request, DownloadManager.STATUS_SUCCESSFUL); // the dialog's manager sees it too
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent installing = shadowOf(getApplication()).getNextStartedActivity();
        // The installer is started by a VIEW intent that carries the APK MIME type.
        assertEquals(Intent.ACTION_VIEW, installing.getAction());
        assertEquals("application/vnd.android.package-archive", installing.getType());
    }

    /**
     * A failed status shows the failure toast and removes the request and the app's observer on
     * the downloads URI. A second confirm still enqueues exactly one new request, so the failure
     * leaves nothing that blocks a retry.
     */
    @Test
    public void failedDownloadShowsUpdateFail() throws Exception {
        checked(101, 90);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        moved(update(), DownloadManager.STATUS_FAILED);
        assertEquals("更新失败，请稍后重试", lastToast());
        // The shadow manager holds no request at all after the failure, so the count of 1 after
        // the retry is that retry alone.
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Uri.parse("content://downloads/my_downloads")).isEmpty());
        checked(101, 90); // the user tries again
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(1, shadowOf(downloads()).getRequestCount());
    }

    /**
     * With permission denied, confirm starts the prompt activity instead of downloading. Closing
     * that prompt must not stop a later confirm, with permission granted, from enqueuing one
     * download.
     */
    @Test
    public void closedPermissionPromptLetsTheUserTryAgain() throws Exception {
        shadowOf(getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity web = checked(101, 90);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Launches the activity that the confirm click started, so its prompt dialog becomes the
        // latest dialog.
        launch(nextStarted(web));
        ShadowDialog.getLatestDialog().cancel(); // the prompt closed
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checked(101, 90);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // One request in total: the first confirm, made without permission, enqueued nothing.
        assertEquals(1, shadowOf(downloads()).getRequestCount());
    }
}
