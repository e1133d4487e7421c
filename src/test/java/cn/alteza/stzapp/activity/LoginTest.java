package cn.alteza.stzapp.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzapp.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as the main screen opens it when logged out: phone, visitor and WeChat login, the bind-phone
 * screen a new WeChat user is sent to, the input lengths that enable the buttons, and the SMS code countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** Whether this JVM's user-info loop has made its first refresh (see {@link #loginScreen()}). */
    private static boolean loopRefreshed;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private STZCMainActivity main;

    @Before
    public void startBackend() {
        BackendStub.ensureStarted();
    }

    @Test
    public void phoneLogin() {
        STZCAuthActivity login = loginScreen();
        TextView codeButton = login.findViewById(R.id.et_auth_code_get_btn);
        EditText code = login.findViewById(R.id.et_auth_code_input);
        String phone = "13800000021";
        ((EditText) login.findViewById(R.id.et_auth_phone_input)).setText(phone);
        codeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(codeButton.isEnabled());
        assertEquals("60秒后重发", codeButton.getText().toString());
        String sms = Run.sms(phone);

        code.setText(sms.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.phone_login).performClick();
        Run.until(() -> code.length() == 0);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast()); // Robolectric's toasts have no view
        assertFalse(login.isFinishing());
        assertEquals("", token());

        code.setText(sms);
        login.findViewById(R.id.phone_login).performClick();
        Run.until(login::isFinishing);
        assertFalse(token().isEmpty());
        Run.until(() -> mainTexts().contains("用户0021"));
    }

    @Test
    public void visitorLogin() {
        STZCAuthActivity login = loginScreen();
        login.findViewById(R.id.btn_guide_login).performClick();
        Run.until(login::isFinishing);
        assertFalse(token().isEmpty());
        Run.until(() -> mainTexts().contains("游客"));
    }

    @Test
    public void wechatLoginOfNewUserGoesToBindPhone() {
        wechatLogin();
        assertFalse(token().isEmpty());
        STZCBindPhoneActivity bind = follow(STZCBindPhoneActivity.class);
        assertTrue(Run.texts(bind.getWindow().getDecorView()).contains("绑定手机号"));
        Run.tap(bind.getWindow().getDecorView(), "跳过");
        assertFalse(bind.isFinishing());
        Run.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后再说");
        assertTrue(bind.isFinishing());
        Run.until(() -> mainTexts().contains("微信用户"));
    }

    @Test
    public void loggedOutMainScreenOpensOneLoginScreen() {
        loginScreen(); // the loop's first refresh has landed
        closeScreens();
        screens.clear();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        screens.add(Robolectric.buildActivity(STZCMainActivity.class).setup());
        int logins = 0;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (STZCAuthActivity.class.getName().equals(i.getComponent().getClassName())) logins++;
        }
        assertEquals(1, logins);
    }

    @Test
    public void bindPhoneFromLogin() {
        wechatLogin();
        STZCBindPhoneActivity bind = follow(STZCBindPhoneActivity.class);
        bind.onBackPressed();
        assertFalse(bind.isFinishing());
        Run.until(() -> mainTexts().contains("微信用户")); // the login's user-info refresh is done

        String phone = "13800000022";
        ((EditText) bind.findViewById(R.id.et_auth_phone_input)).setText(phone);
        bind.findViewById(R.id.et_auth_code_get_btn).performClick();
        ((EditText) bind.findViewById(R.id.et_auth_code_input)).setText(Run.sms(phone));
        String wechatToken = token();
        bind.findViewById(R.id.phone_submit).performClick();
        Run.until(bind::isFinishing);
        assertNotEquals(wechatToken, token());
        // The user info, fetched again with the new token, has the phone.
        Run.until(() -> LoginRepo.getInstance().getUserInfo() != null);
        assertEquals(phone, LoginRepo.getInstance().getUserInfo().getBindedPhoneNum());
    }

    @Test
    public void elevenDigitPhoneAndSixDigitCodeEnableLoginAndBind() {
        STZCAuthActivity login = loginScreen();
        checkLengths(login, R.id.phone_login);
        STZCBindPhoneActivity.startBindPhone(main, false);
        checkLengths(follow(STZCBindPhoneActivity.class), R.id.phone_submit);
    }

    @Test
    public void codeButtonCountsDownSixtySeconds() {
        STZCAuthActivity login = loginScreen();
        TextView codeButton = login.findViewById(R.id.et_auth_code_get_btn);
        ((EditText) login.findViewById(R.id.et_auth_phone_input)).setText("13800000023");
        codeButton.performClick();
        ShadowLooper.idleMainLooper();
        // The labels second by second until the button is enabled again (the clock may slip a few ms past a tick).
        List<String> labels = new ArrayList<>();
        int seconds = 0;
        for (; seconds < 65 && !codeButton.isEnabled(); seconds++) {
            String label = codeButton.getText().toString();
            if (labels.isEmpty() || !label.equals(labels.get(labels.size() - 1))) labels.add(label);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        List<String> expected = new ArrayList<>();
        for (int left = 60; left > 0; left--) expected.add(left + "秒后重发");
        assertEquals(expected, labels);
        assertTrue("took " + seconds + " s", seconds == 60 || seconds == 61);
        assertEquals("获取验证码", codeButton.getText().toString());
    }

    /** Login (or bind) and the code button follow the phone's 11 and the code's 6 characters. */
    private static void checkLengths(Activity screen, int submitId) {
        EditText phone = screen.findViewById(R.id.et_auth_phone_input);
        EditText code = screen.findViewById(R.id.et_auth_code_input);
        View submit = screen.findViewById(submitId);
        View codeButton = screen.findViewById(R.id.et_auth_code_get_btn);
        phone.setText("1380000002");
        code.setText("123456");
        assertFalse(submit.isEnabled() || codeButton.isEnabled());
        phone.setText("13800000024");
        assertTrue(submit.isEnabled() && codeButton.isEnabled());
        code.setText("12345");
        assertFalse(submit.isEnabled());
        code.setText("1234567");
        assertFalse(submit.isEnabled());
        code.setText("123456");
        assertTrue(submit.isEnabled());
        phone.setText("138000000245");
        assertFalse(submit.isEnabled() || codeButton.isEnabled());
    }

    /**
     * Starts the main screen logged out (no token, no user, as a logout leaves it) and returns the login screen it
     * opens. A test that logs in waits for the user info, so no refresh of it is left running into the next test.
     */
    private STZCAuthActivity loginScreen() {
        SpCacheRepo.getInstance(app()).saveToken("");
        LoginRepo.getInstance().clearUserInfo();
        ActivityController<STZCMainActivity> controller = Robolectric.buildActivity(STZCMainActivity.class).setup();
        screens.add(controller);
        main = controller.get();
        STZCAuthActivity login = follow(STZCAuthActivity.class);
        if (!loopRefreshed) {
            // The first main screen in this JVM starts the user-info loop; its first refresh (no token: 801) opens
            // login once more and clears the token. Let it land first, as it would before a person has typed.
            Run.until(() -> shadowOf(app()).getNextStartedActivity() != null);
            loopRefreshed = true;
        }
        return login;
    }

    /** Logs in on a new login screen with WeChat (a new WeChat user in each test). */
    private void wechatLogin() {
        STZCAuthActivity login = loginScreen();
        login.findViewById(R.id.btn_wx_login).performClick();
        follow(WXEntryActivity.class);
        Run.until(login::isFinishing);
    }

    /** Like {@link Run#follow}, keeping the screen to close it after the test (its bus subscriptions end). */
    private <T extends Activity> T follow(Class<T> screen) {
        Intent intent;
        do {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app()).getNextStartedActivity();
            assertNotNull("no started " + screen.getSimpleName(), intent);
        } while (!screen.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
    }

    private String mainTexts() {
        return Run.texts(main.getWindow().getDecorView());
    }

    private static String token() {
        return SpCacheRepo.getInstance(app()).getToken();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
