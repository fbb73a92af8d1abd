/*
 * Runs registration and password reset end to end against the base class's server, reading the
 * captcha and SMS codes from it so the screens can be filled in. registWithSite picks a site
 * through AllSiteActivity. sendSms waits for the captcha picture, types the server's captcha text
 * and starts the 60-second countdown. checkUser calls LoginCheckUserBiz directly to confirm a new
 * password works on the backend. Each screen hands over to the next through the intent from
 * nextStarted, which the test then launches itself.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;
import com.cydavio.park.biz.LoginCheckUserBiz;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** J6 registration and J7 password reset against the backend, with the errors their screens show. */
public class RegistAndResetTest extends ParkTestBase {

    /** Frames come only as time is run: the loading spinner must not run the clock past the countdown. */
    @Before
    public void framesFollowTheClock() {
        // Set in @Before so the pause is in place before the first screen of any test is launched.
        ShadowChoreographer.setPaused(true);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void waitForToast(final String toast) throws Exception {
        waitFor(() -> toast.equals(lastToast()));
    }

    /** What login/checkUser answers: the sites on success, else the message. */
    private static String checkUser(String account, String password) throws Exception {
        // A one-element array lets the anonymous listener hand the answer back. Both callbacks
        // fill it, so null means no answer yet.
        final String[] answer = new String[1];
        new LoginCheckUserBiz(new LoginCheckUserBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result) {
                answer[0] = result;
            }

            @Override
            public void onResponeFail(String msg, int code) {
                answer[0] = msg;
            }
        }).request(account, password, "1.0", "2");
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Regist -> 选择站点 -> AllSite (sorted by pinyin initial), picks the 东湖 site. */
    private static RegistActivity registWithSite() throws Exception {
        RegistActivity regist = launch(RegistActivity.class);
        click(regist, R.id.layou_select_site);
        AllSiteActivity all = launch(nextStarted(regist));
        final ListView list = (ListView) all.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // Rows are prefixed by the initial letter and two spaces. The order B, D, X shows the
        // sort, and makes row 1 the 东湖 site.
        assertEquals("B  滨江软件园|D  东湖科技园|X  西溪创意园", list.getAdapter().getItem(0) + "|"
                + list.getAdapter().getItem(1) + "|" + list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(1);
        // Picking a row finishes AllSiteActivity and writes the site name into the registration
        // screen.
        assertTrue(all.isFinishing());
        assertEquals("东湖科技园", text(regist, R.id.tv_site));
        return regist;
    }

    /** Types the captcha read off the picture and sends the SMS code. */
    private static void sendSms(Activity screen, int imageView, int button, String mobile) throws Exception {
        final ImageView picture = (ImageView) screen.findViewById(imageView);
        // The picture is awaited so that the captcha typed is the one the server issued for this
        // mobile.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
        type(screen, R.id.et_image_code, server.captchaText(mobile));
        click(screen, button);
        // "60秒" on the button shows the SMS was sent and the countdown started.
        waitFor(() -> "60秒".equals(text(screen, button)));
    }

    @Test
    public void registrationCreatesTheUserAndOpensThePortal() throws Exception {
        RegistActivity regist = registWithSite();
        type(regist, R.id.ed_phone, "13900000006");
        // With a site chosen and an 11-digit number, the next button is enabled; before a site is
        // chosen it stays disabled (see screensRefuseWrongInput).
        assertTrue(regist.findViewById(R.id.btn_net).isEnabled());
        click(regist, R.id.btn_net);
        RegistGetPhoneCodeActivity code = launch(nextStarted(regist));

        sendSms(code, R.id.imgv_code, R.id.btn_send_code, "13900000006");
        // Idling the looper by one second moves the label to "59秒". Another 59 seconds, 60 in all,
        // restore the send label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(code, R.id.btn_send_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("发送验证码", text(code, R.id.btn_send_code));
        click(code, R.id.tv_agree);
        Intent agreement = nextStarted(code);
        assertEquals(WBNextActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement URL carries the chosen site's id, 1001.
        assertTrue(agreement.getStringExtra("extra:url").endsWith("registerAgreement.htm?siteId=1001"));

        type(code, R.id.et_phone_code, server.smsCode("13900000006"));
        click(code, R.id.btn_regist);
        Intent set = nextStarted(code);
        // TYPE is 1 in this flow, and confirming the password here opens the portal and finishes
        // the screen.
        assertEquals(1, set.getIntExtra("TYPE", 0));
        SetPasswordActivity password = launch(set);
        type(password, R.id.pwd_et, "new123");
        type(password, R.id.confirm_pwd_et, "new123");
        click(password, R.id.confirm_btn);
        assertEquals(WebViewActivity.class.getName(), nextStarted(password).getComponent().getClassName());
        assertTrue(password.isFinishing());
        // The account, the site id 1001 and the chosen site's domain are stored together.
        // checkUser then logs in with the new password and finds the site name in the answer.
        SharedPreferences look = app().getSharedPreferences("LOOK", 0);
        assertEquals("1001|east.park.example|13900000006", look.getString("siteID", null) + "|"
                + look.getString("domainName", null) + "|" + look.getString("account", null));
        assertTrue(look.getString("appToken", "").length() > 0);
        assertTrue(checkUser("13900000006", "new123").contains("东湖科技园"));

        click(code, R.id.layout_login); // 登录 closes the code screen and the registration screen
        assertTrue(code.isFinishing() && regist.isFinishing());
    }

    @Test
    public void screensRefuseWrongInput() throws Exception {
        RegistActivity regist = launch(RegistActivity.class);
        type(regist, R.id.ed_phone, "13900000009");
        assertFalse(regist.findViewById(R.id.btn_net).isEnabled()); // no site chosen yet
        regist = registWithSite();
        // Ten digits are refused on the screen at once, so no wait is needed. The next number is
        // already registered at this site, and that message comes from the server.
        type(regist, R.id.ed_phone, "1390000000");
        click(regist, R.id.btn_net);
        assertEquals("请输入正确的手机号", lastToast());
        type(regist, R.id.ed_phone, "13800000001");
        click(regist, R.id.btn_net);
        waitForToast("该手机号已在此站点注册");
        type(regist, R.id.ed_phone, "13900000009");
        click(regist, R.id.btn_net);
        RegistGetPhoneCodeActivity code = launch(nextStarted(regist));

        waitFor(() -> server.captchaText("13900000009") != null);
        // Picks a captcha sure to differ from the real one: "1111" if the real one is "0000", else
        // "0000". The SMS code below uses the same trick with six digits.
        type(code, R.id.et_image_code, server.captchaText("13900000009").equals("0000") ? "1111" : "0000");
        click(code, R.id.btn_send_code);
        waitForToast("图形验证码错误");
        // The label is unchanged and the server holds no SMS code for the number, so a wrong
        // captcha sends nothing.
        assertEquals("发送验证码", text(code, R.id.btn_send_code));
        assertNull(server.smsCode("13900000009"));

        sendSms(code, R.id.imgv_code, R.id.btn_send_code, "13900000009");
        String sms = server.smsCode("13900000009");
        type(code, R.id.et_phone_code, sms.equals("000000") ? "111111" : "000000");
        click(code, R.id.btn_regist);
        waitForToast("短信验证码错误");
        type(code, R.id.et_phone_code, sms);
        click(code, R.id.btn_regist);
        SetPasswordActivity password = launch(nextStarted(code));
        type(password, R.id.pwd_et, "abc123");
        // Passwords that differ give a toast, and the screen stays open.
        type(password, R.id.confirm_pwd_et, "abc124");
        click(password, R.id.confirm_btn);
        assertEquals("两次输入的密码不一致", lastToast());
        assertFalse(password.isFinishing());

        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class);
        // Number ...0008 is unknown, so the reset stops at step one and step_two_layout stays
        // GONE.
        type(forget, R.id.phone_et, "13900000008");
        click(forget, R.id.next_btn);
        waitForToast("该手机号未注册");
        assertEquals(View.GONE, forget.findViewById(R.id.step_two_layout).getVisibility());
    }

    @Test
    public void forgottenPasswordIsResetForTheChosenSite() throws Exception {
        // With one site, the site field fills itself with 东湖科技园 and is disabled, leaving nothing
        // to choose.
        ForgetPasswordActivity single = launch(ForgetPasswordActivity.class);
        type(single, R.id.phone_et, "13800000001");
        click(single, R.id.next_btn);
        waitFor(() -> "东湖科技园".equals(text(single, R.id.tv_site)));
        assertFalse(single.findViewById(R.id.tv_site).isEnabled());

        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class);
        type(forget, R.id.phone_et, "13800000002");
        click(forget, R.id.next_btn);
        // With two sites, step two appears, and the site field opens SiteSelectListActivity with
        // Type 0, where login used 1.
        waitFor(() -> forget.findViewById(R.id.step_two_layout).getVisibility() == View.VISIBLE);
        click(forget, R.id.tv_site);
        Intent pick = nextStarted(forget);
        assertEquals(0, pick.getIntExtra("Type", 0));
        SiteSelectListActivity sites = launch(pick);
        shadowOf((ListView) sites.findViewById(R.id.list_view)).performItemClick(1);
        assertTrue(sites.isFinishing());
        // The picker was launched on its own, so its result code and intent are handed back to the
        // reset screen through receiveResult.
        shadowOf(forget).receiveResult(pick, shadowOf(sites).getResultCode(), shadowOf(sites).getResultIntent());
        assertEquals("西溪创意园", text(forget, R.id.tv_site));

        // The reset screen uses its own ids for the captcha picture and the send button.
        sendSms(forget, R.id.iv_image_code, R.id.verification_code_btn, "13800000002");
        type(forget, R.id.msg_code_et, server.smsCode("13800000002"));
        click(forget, R.id.next_btn);
        SetPasswordActivity password = launch(nextStarted(forget));
        assertTrue(forget.isFinishing());
        type(password, R.id.pwd_et, "xyz789");
        type(password, R.id.confirm_pwd_et, "xyz789");
        click(password, R.id.confirm_btn);
        // The password screen finishes once the server accepts. The new password then logs in and
        // the old one gets the wrong-password message.
        waitFor(password::isFinishing);
        assertTrue(checkUser("13800000002", "xyz789").contains("西溪创意园"));
        assertEquals("密码错误", checkUser("13800000002", "abc456"));
    }
}
