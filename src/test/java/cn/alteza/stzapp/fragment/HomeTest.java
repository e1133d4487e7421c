/*
 * Robolectric tests of the Home tab and the screens it opens, with TextToastShadow installed for
 * toasts. Most tests start from Run.openLoggedOut or Run.login, click a view, then take the next
 * started activity with Run.follow and check it. assertPage does this for the web screen,
 * comparing the URL its WebView last loaded and the title among the screen's texts. Server answers
 * are awaited with Run.until. dropStartedScreens empties the application's queue of started
 * intents, so a later follow or scan sees only new starts.
 */
package cn.alteza.stzapp.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.TextToastShadow;
import cn.alteza.stzapp.activity.STZCAuthActivity;
import cn.alteza.stzapp.activity.STZCBindPhoneActivity;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzapp.activity.STZWebviewActivity;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home tab: web pages (agreements, help, banner), the remaining call time, who may call, and leaving the
 * main screen with the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class HomeTest {

    @Test
    public void agreementsAndHelpOpenInTheWebScreen() {
        // The logged-out main screen opens the login screen, whose two agreement links each start
        // the web screen; the help button sits on the main screen itself.
        STZCMainActivity main = Run.openLoggedOut();
        STZCAuthActivity login = Run.follow(STZCAuthActivity.class);
        login.findViewById(R.id.stz_sdk_auth_agreement_privacy).performClick();
        assertPage("https://www.docs-site.example/document/app/privacy.html", "隐私协议");
        login.findViewById(R.id.stz_sdk_auth_agreement_service).performClick();
        assertPage("https://www.docs-site.example/document/app/register.html", "用户服务协议");
        main.findViewById(R.id.stz_sdk_btn_desc).performClick();
        assertPage("https://docs.example/document/app/instruction.html", "如何使用善听者");
    }

    @Test
    public void bannerLoadsTurnsAndOpensTheTappedPage() {
        STZCMainActivity main = Run.openLoggedOut();
        // The banner's first child holds the pages; they are added only after the banner data
        // arrives, so the test waits for both.
        ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.stz_sdk_top_banner)).getChildAt(0);
        Run.until(() -> banner.getChildCount() == 2);
        // Whichever page shows now, the other must show after three seconds of main-looper time
        // and this one must be gone. Worked: if child 0 shows, shown is 0, child 1 must become
        // visible and child 0 gone.
        int shown = banner.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : 1;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, banner.getChildAt(1 - shown).getVisibility());
        assertEquals(View.GONE, banner.getChildAt(shown).getVisibility());

        // Child 1 is tapped whichever page shows; its page opens in the web screen.
        banner.getChildAt(1).performClick();
        assertPage("https://docs.example/document/app/service.html", "手语翻译服务");
    }

    @Test
    public void leftTimeShowsForTheLoggedInUserAndOpensItsDialog() {
        STZCMainActivity main = Run.login();
        TextView leftTime = main.findViewById(R.id.stz_sdk_tv_can_use_time);
        // The remaining time arrives from the server after login, so the text is awaited.
        Run.until(() -> "30分钟".contentEquals(leftTime.getText()));
        main.findViewById(R.id.stz_sdk_btn_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Run.texts joins the dialog's texts in view order, each followed by a newline.
        assertEquals("可用时间\n当前可用于呼叫手语翻译员的时间\n确定\n", Run.texts(dialog.getWindow().getDecorView()));
        Run.tap(dialog.getWindow().getDecorView(), "确定");
        assertFalse(dialog.isShowing());

        // After a logout another user logs in: Home shows that user's time.
        System.setProperty("stub.callSeconds", "600");
        // The stub.callSeconds property sets the call time of the user this login creates: 600
        // seconds show as 10分钟. It is cleared in finally so later tests get the default even if
        // the login throws.
        try {
            main = Run.login();
        } finally {
            System.clearProperty("stub.callSeconds");
        }
        // Run.login returns a main screen again, so the text view is looked up afresh.
        TextView otherLeftTime = main.findViewById(R.id.stz_sdk_tv_can_use_time);
        Run.until(() -> "10分钟".contentEquals(otherLeftTime.getText()));
    }

    @Test
    public void callAsksAVisitorToLogInAndAWeChatUserToBindAPhone() {
        STZCMainActivity main = Run.openLoggedOut();
        Run.follow(STZCAuthActivity.class).findViewById(R.id.btn_guide_login).performClick();
        // Guide login makes a visitor of level 1000, whose call is answered with the phone-login
        // dialog.
        Run.until(() -> LoginRepo.getInstance().getUserInfo() != null);
        assertEquals(1000, LoginRepo.getInstance().getUserInfo().getLevel().intValue());
        main.findViewById(R.id.stz_sdk_btn_trans).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("使用手机号码登录\n才可以使用完整功能哦\n稍后再说\n去登录\n", Run.texts(dialog.getWindow().getDecorView()));
        // Starts queued so far are dropped, so the follow below sees only the login screen that
        // "去登录" opens.
        dropStartedScreens();
        Run.tap(dialog.getWindow().getDecorView(), "去登录");
        assertFalse(dialog.isShowing());

        // "去登录" logs the visitor out and opens the login screen; a new WeChat user logs in there.
        STZCAuthActivity login = Run.follow(STZCAuthActivity.class);
        login.findViewById(R.id.btn_wx_login).performClick();
        Run.follow(WXEntryActivity.class);
        Run.until(() -> LoginRepo.getInstance().getUserInfo() != null);
        // A WeChat user without a phone has level 2000 and is asked to bind one instead.
        assertEquals(2000, LoginRepo.getInstance().getUserInfo().getLevel().intValue());
        dropStartedScreens();
        main.findViewById(R.id.stz_sdk_btn_trans).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("绑定手机号码\n才可以使用完整功能哦\n稍后再说\n绑定手机号\n", Run.texts(dialog.getWindow().getDecorView()));
        Run.tap(dialog.getWindow().getDecorView(), "绑定手机号");
        assertFalse(dialog.isShowing());
        boolean bindStarted = false;
        // Every queued start is drained. The bind screen must be among them with
        // INTENT_KEY_FROM_LOGIN false; the extra defaults to true, so a start without it does not
        // count.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // (the login screens still subscribed may start their own bind screen "from login")
            bindStarted |= STZCBindPhoneActivity.class.getName().equals(i.getComponent().getClassName())
                    && !i.getBooleanExtra("INTENT_KEY_FROM_LOGIN", true);
        }
        assertTrue(bindStarted);
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsLeavesTheMainScreen() throws InterruptedException {
        STZCMainActivity main = Run.openLoggedOut();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast.
        main.dispatchKeyEvent(back);
        assertEquals("再点击一次退出应用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600); // the screen reads the wall clock
        // Clearing the toasts lets the next assertion see only a new one.
        ShadowToast.reset();
        // After 1.6 s, past the 1.5 s window, this press counts as a first one and warns again;
        // the third press comes within the window and finishes the screen.
        main.dispatchKeyEvent(back);
        assertEquals("再点击一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    private static void dropStartedScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // taken
        }
    }

    /** The next started screen is the web screen with the page loaded and the title shown. */
    private static void assertPage(String url, String title) {
        STZWebviewActivity web = Run.follow(STZWebviewActivity.class);
        // The web screen puts its WebView as the container's first child.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.stz_sdk_web_view_container)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The title must appear as one whole text among the screen's texts.
        assertTrue(Run.texts(web.getWindow().getDecorView()).contains(title + "\n"));
    }
}
