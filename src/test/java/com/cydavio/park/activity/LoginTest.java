/*
 * Drives the login screen under Robolectric through three cases: the first-run consent dialog and
 * its two links, sign-in for an account bound to one site and one bound to several, and a rejected
 * password followed by the double-Back exit. Each test launches LoginActivity and reads the
 * outcome from the intent started next, the last toast, and the "LOOK" and "permission" shared
 * preferences. The second test sets the consent flag before launching, so the form is reached
 * without the dialog.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** J4 privacy consent on the first run and J5 login from the Login screen. */
public class LoginTest extends ParkTestBase {

    /**
     * "LOOK" holds what the login flow reads and writes: the image paths the screen loads, and the
     * token, site id and domain stored after a successful login.
     */
    private static SharedPreferences look() {
        return app().getSharedPreferences("LOOK", 0);
    }

    /**
     * Fills both fields and presses confirm. An empty string leaves that field blank, which
     * reaches the screen's own empty-input check.
     */
    private static void login(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void privacyDialogShowsTheServersTitlesOnceAndItsLinksOpenTheTexts() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // The dialog may not be showing right after launch, so the test waits until the latest
        // dialog is a MaterialDialog before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextView service = (TextView) dialog.findViewById(R.id.tv_service_map);
        TextView privacy = (TextView) dialog.findViewById(R.id.tv_privacy_map);
        for (TextView link : new TextView[]{service, privacy}) {
            Spanned text = (Spanned) link.getText();
            // Each link must carry a colour span over exactly the last 《…》 title. For text ending
            // in "《隐私政策》", the span starts at the last 《 and ends one past the last 》. The full
            // text is the failure message.
            ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
            assertEquals(text.toString(), text.toString().lastIndexOf('《'), text.getSpanStart(red));
            assertEquals(text.toString().lastIndexOf('》') + 1, text.getSpanEnd(red));
        }
        assertTrue(service.getText().toString().contains("《隐私政策》") && privacy.getText().toString().contains("《用户授权协议》"));

        // Each link opens WBNextActivity with an HTML body in "extra:content" that begins with the
        // heading of the matching title.
        service.performClick();
        Intent next = nextStarted(login);
        assertEquals(WBNextActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("extra:content").startsWith("<h3>隐私政策</h3>"));
        privacy.performClick();
        assertTrue(nextStarted(login).getStringExtra("extra:content").startsWith("<h3>用户授权协议</h3>"));

        // Accepting writes FIRST_INIT_HABIT=false under "permission". The relaunch below must then
        // add no dialog to the shown count.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(app().getSharedPreferences("permission", 0).getBoolean("FIRST_INIT_HABIT", true));
        int shown = ShadowDialog.getShownDialogs().size();
        launch(LoginActivity.class);
        // Nothing signals that no dialog will come, so 1.5 seconds of wall-clock time are let pass
        // through waitFor before counting again.
        final long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loginWithOneSiteOrSeveralSitesOpensThePortal() throws Exception {
        app().getSharedPreferences("permission", 0).edit().putBoolean("FIRST_INIT_HABIT", false).commit();
        // A 4x4 PNG written to the files dir. Reading a width of 4 from both image views proves
        // the screen loaded this file for the background and the logo.
        File picture = new File(app().getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        look().edit().putString("loginBgFilePath", picture.getPath()).putString("loginLogoFilePath", picture.getPath()).commit();
        LoginActivity login = launch(LoginActivity.class);
        for (int id : new int[]{R.id.imgv_bg, R.id.imgv_logo}) {
            assertEquals(4, ((BitmapDrawable) ((ImageView) login.findViewById(id)).getDrawable()).getBitmap().getWidth());
        }

        EditText password = (EditText) login.findViewById(R.id.et_password);
        // The eye toggle switches the field between plain TYPE_CLASS_TEXT and
        // TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD. Two clicks bring it back to masked.
        login.findViewById(R.id.layou_see).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        login.findViewById(R.id.layou_see).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // An empty password is refused on the screen: a toast appears and the progress view stays
        // GONE.
        login(login, "13800000001", "");
        assertEquals("请输入用户名或密码！", lastToast());
        assertEquals(View.GONE, login.findViewById(R.id.base_progress_view).getVisibility());
        // Account ...0001 has one site, so login goes straight to WebViewActivity and stores the
        // token and siteID "1001".
        login(login, "13800000001", "abc123");
        assertEquals(WebViewActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertNotNull(look().getString("appToken", null));
        assertEquals("1001", look().getString("siteID", null));

        // The token is removed so that the later assertNotNull proves the several-sites path
        // writes a fresh one.
        look().edit().remove("appToken").commit();
        // Account ...0002 has several sites. Login opens SiteSelectListActivity with Type 1 and
        // three rows, and picking row 1 finishes the login and stores that site's domain.
        login(login, "13800000002", "abc456");
        Intent pick = nextStarted(login);
        assertEquals(SiteSelectListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("Type", 0));
        SiteSelectListActivity sites = launch(pick);
        ListView list = (ListView) sites.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(WebViewActivity.class.getName(), nextStarted(sites).getComponent().getClassName());
        assertNotNull(look().getString("appToken", null));
        assertEquals("west.park.example", look().getString("domainName", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndDoubleBackExits() throws Exception {
        final LoginActivity login = launch(LoginActivity.class);
        // The server's wrong-password message arrives as a toast after the response, so it is
        // waited for. No screen starts.
        login(login, "13800000001", "wrong1");
        waitFor(() -> "密码错误".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only shows the exit warning toast. The second is wrapped in expectExit
        // and leaves the activity finishing.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", lastToast());
        expectExit(() -> login.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(login.isFinishing());
    }
}
