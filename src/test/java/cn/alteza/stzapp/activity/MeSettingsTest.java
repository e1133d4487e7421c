/*
 * Drives the Me tab, settings, about and upgrade screens the way a user reaches them from the main
 * screen, under Robolectric against the backend stub in this JVM. Each test builds the main
 * screen, logs in through Run's helpers where it needs a user, then clicks views and waits with
 * Run.until for the stub's replies to reach the screen. The opens, dialog and tap helpers each
 * work on what Robolectric recorded last: the next started intent, or the latest dialog. So a test
 * must drain the started intents, or make a dialog show, before it calls them.
 */
package cn.alteza.stzapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzapp.wxapi.WXEntryActivity;
import cn.alteza.stzsdk.activity.STZCTransActivity;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.client.STZClientCallListener;
import cn.alteza.stzsdk.client.STZClientError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, settings, about and the upgrade, each from the main screen as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

    /**
     * The main screen built at the start of some tests reaches the backend before any Run helper
     * is touched, so the stub is started here and not left to Run's static initializer.
     */
    @Before
    public void startBackend() {
        BackendStub.ensureStarted();
    }

    @Test
    public void meTabShowsTheUserAndOpensItsScreens() {
        // The main screen is built before logging in, because Run.loginWithPhone waits for user
        // info that the main screen's loop fetches.
        STZCMainActivity main = Robolectric.buildActivity(STZCMainActivity.class).setup().get();
        Run.loginWithPhone("13900001301");
        View me = openMeTab(main);
        TextView calls = me.findViewById(R.id.stz_sdk_me_fragment_call_time);
        // The account label ends in the phone's last four digits, as "用户0021" does for 13800000021
        // in the login test.
        assertEquals("用户1301", text(me, R.id.stz_sdk_me_fragment_account));
        assertEquals("0", calls.getText().toString());

        // one call, hung up at once: both counts go up once the main screen hears the call ended
        boolean[] calling = {false};
        // The SDK call uses the app's stored token; the one-element array lets the anonymous
        // listener report success to the polling lambda.
        STZClient.sharedInstance().call(main, SpCacheRepo.getInstance(main).getToken(), new STZClientCallListener() {
            @Override
            public void onSuccess() {
                calling[0] = true;
            }

            @Override
            public void onFail(STZClientError error) {
                throw new AssertionError(error.getMsg());
            }
        });
        Run.until(() -> calling[0]);
        // The call screen is taken from the intents the SDK started, then hung up at once.
        Run.follow(STZCTransActivity.class).findViewById(R.id.stz_sdk_trans_btn_hangup).performClick();
        // The count changes only once the main screen hears the call ended, so it is polled, not
        // read once.
        Run.until(() -> "1".equals(calls.getText().toString()));
        assertEquals("1", text(me, R.id.stz_sdk_me_fragment_chat_count));
        // the avatar: the stub's picture, cropped to the view's 64 px, in place of the 48 px placeholder
        ImageView avatar = me.findViewById(R.id.stz_sdk_me_fragment_avatar);
        // Both the placeholder and the loaded picture are cast to BitmapDrawable; the width reads
        // 48 until the stub's picture has been cropped and set.
        Run.until(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);

        // red points: settings (WeChat not bound) and about (the server offers version 2); opening clears them
        View settings = me.findViewById(R.id.me_setting);
        View about = me.findViewById(R.id.me_about_us);
        assertTrue(redPoint(settings) && redPoint(about));
        // About is opened first and settings second, and both points are checked only after both
        // screens have opened.
        assertEquals(STZCAboutUsActivity.class.getName(), opens(about));
        assertEquals(STZCSettingActivity.class.getName(), opens(settings));
        assertTrue(!redPoint(settings) && !redPoint(about));
        assertEquals(STZCMyselfActivity.class.getName(), opens(me.findViewById(R.id.me_edit_myself)));
    }

    @Test
    public void recommendSharesTheGuidePageToAWeChatChat() {
        // Run.login uses a new phone number on each call, from a counter it keeps for the whole
        // JVM.
        View recommend = openMeTab(Run.login()).findViewById(R.id.me_recommend_wechat);
        // The expected string is the whole printed output, with its trailing newline, so any other
        // println during the click makes it fail.
        assertEquals("[wechat] share to chat: 善听者 https://docs.example/document/app/instruction.html\n",
                Run.printed(recommend::performClick));
    }

    @Test
    public void settingsBindAndUnbindThenLogout() {
        STZCMainActivity main = Robolectric.buildActivity(STZCMainActivity.class).setup().get();
        Run.loginWithPhone("13900001401");
        openMeTab(main).findViewById(R.id.me_setting).performClick();
        STZCSettingActivity settings = Run.follow(STZCSettingActivity.class);
        View phone = settings.findViewById(R.id.btn_bind_phone);
        View wechat = settings.findViewById(R.id.btn_bind_wx);
        // The bound phone is shown with its middle four digits masked.
        assertTrue(Run.texts(phone).contains("当前绑定 139xxxx1401"));
        assertTrue(Run.texts(wechat).contains("未绑定"));

        // the phone is the only way to log in: unbinding it is refused (2002) and explained
        phone.performClick();
        // tap works on the latest dialog, so the phone button's click must already have shown its
        // options dialog.
        tap("解除绑定");
        // The refusal comes from the backend's reply, so the explanation dialog is awaited.
        Run.until(() -> dialog().contains("由于当前帐号未设置其他登录方式，因此无法解除绑定。"));
        tap("确定");

        // bind WeChat (the WeChat app answers at once), then the phone can go
        wechat.performClick();
        // Building the WeChat entry screen delivers the answer, which binds WeChat to the current
        // user.
        Run.follow(WXEntryActivity.class);
        Run.until(() -> Run.texts(wechat).contains("已绑定 微信用户"));
        phone.performClick();
        tap("解除绑定");
        Run.until(() -> dialog().contains("解除绑定成功"));
        tap("确定");
        Run.until(() -> Run.texts(phone).contains("未绑定"));

        // bind the phone again on the bind screen, then WeChat can go
        phone.performClick();
        // With no phone bound, the same button opens the bind screen in place of the unbind
        // dialog.
        STZCBindPhoneActivity bind = Run.follow(STZCBindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.et_auth_phone_input)).setText("13900001401");
        bind.findViewById(R.id.et_auth_code_get_btn).performClick();
        ((EditText) bind.findViewById(R.id.et_auth_code_input)).setText(Run.sms("13900001401"));
        bind.findViewById(R.id.phone_submit).performClick();
        Run.until(() -> Run.texts(phone).contains("当前绑定 139xxxx1401"));
        wechat.performClick();
        tap("解除绑定");
        Run.until(() -> dialog().contains("解除绑定成功"));
        tap("确定");
        Run.until(() -> Run.texts(wechat).contains("未绑定"));

        // logout, confirmed: the login screen opens and the main screen is back on its first tab
        ViewPager pager = main.findViewById(R.id.stz_sdk_home_container);
        // The Me tab is page 1 of the pager; logout is expected to put it back to page 0.
        assertEquals(1, pager.getCurrentItem());
        settings.findViewById(R.id.btn_logout).performClick();
        // The logout only happens after this confirmation; then the settings screen finishes.
        tap("确认");
        Run.until(settings::isFinishing);
        Run.follow(STZCAuthActivity.class);
        assertEquals(0, pager.getCurrentItem());
        assertNull(LoginRepo.getInstance().getUserInfo());
    }

    @Test
    public void aboutShowsVersionUpdatePointAndAgreements() {
        STZCMainActivity main = Robolectric.buildActivity(STZCMainActivity.class).setup().get();
        Run.loginWithPhone("13900001701");
        openMeTab(main).findViewById(R.id.me_about_us).performClick();
        STZCAboutUsActivity about = Run.follow(STZCAboutUsActivity.class);
        View check = about.findViewById(R.id.btn_check_upgrade);
        // The label carries the installed version, while the stub offers a newer one, hence the
        // red point.
        assertTrue(Run.texts(check).contains("检查更新（V1.0）"));
        assertTrue(redPoint(check));

        about.findViewById(R.id.btn_privacy_user).performClick();
        assertPage("用户注册协议", "https://www.docs-site.example/document/app/register.html");
        about.findViewById(R.id.btn_privacy_private).performClick();
        assertPage("隐私协议", "https://www.docs-site.example/document/app/privacy.html");
        // Opening the version check clears the about screen's red point.
        assertEquals(STZCVersionCheckActivity.class.getName(), opens(check));
        assertTrue(!redPoint(check));
    }

    @Test
    public void upgradeIsOfferedDownloadedAndAForeignPackageNotInstalled() throws Exception {
        // No tab is opened here: the upgrade offer is expected to show from the main screen alone.
        Robolectric.buildActivity(STZCMainActivity.class).setup().get();
        Run.until(() -> dialog().contains("善听者可以更新啦") && dialog().contains("1. 通话更稳定"));
        tap("立即更新");
        STZCVersionCheckActivity version = Run.follow(STZCVersionCheckActivity.class);
        // The title changes when the check's reply arrives, so it is polled.
        Run.until(() -> "检查到更新".equals(text(version.getWindow().getDecorView(), R.id.stz_sdk_upgrade_title)));
        assertEquals("当前版本：1.0", text(version.getWindow().getDecorView(), R.id.stz_sdk_upgrade_desc));
        String dots = text(version.getWindow().getDecorView(), R.id.stz_sdk_upgrade_title_point);
        // Three seconds of looper time pass with no change to the dots, which shows their
        // animation has stopped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the check is over: the dots stand still
        assertEquals(dots, text(version.getWindow().getDecorView(), R.id.stz_sdk_upgrade_title_point));

        // a download cancelled, then started again, goes to its end
        version.findViewById(R.id.stz_sdk_upgrade_btn).performClick();
        // The positive button of the confirm dialog starts the download, whose progress dialog is
        // then looked up among all shown dialogs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // a dialog button's click comes through the looper
        ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.stz_sdk_progress) != null)
                .findFirst().get()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The cancel is run through the looper before the second start, so the first download is
        // over before the second begins.
        ShadowLooper.idleMainLooper();
        version.findViewById(R.id.stz_sdk_upgrade_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until(() -> "下载完成".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // the last progress dialog went by, its bar at the end (99: the end-of-stream read of -1 counts as a byte)
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.stz_sdk_progress) != null).reduce((a, b) -> b).get();
        assertTrue(!progress.isShowing() && ((ProgressBar) progress.findViewById(R.id.stz_sdk_progress)).getProgress() >= 99);
        // The saved file is compared byte for byte with the stub's file, read by a path relative
        // to the working directory.
        File apk = new File(version.getExternalCacheDir(), "stz_app.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/download/stz_app.apk")), Files.readAllBytes(apk.toPath()));

        // the stub's file is no package signed like this app: the installer is not started
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The started intents were drained just above, so any installer start from this click
        // would be the next one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Taps the Me tab and returns its page. */
    private static View openMeTab(STZCMainActivity main) {
        ((ViewGroup) main.findViewById(R.id.stz_sdk_bottom_tabs)).getChildAt(1).performClick();
        // The tab click changes the pager through the looper, so the page index is polled.
        Run.until(() -> ((ViewPager) main.findViewById(R.id.stz_sdk_home_container)).getCurrentItem() == 1);
        // getRootView climbs to the window's top view, so later lookups search the whole main
        // window, not the Me page alone.
        return main.findViewById(R.id.stz_sdk_me_fragment_account).getRootView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the arrow button shows its red point (its third child). */
    private static boolean redPoint(View arrowButton) {
        // This depends on the arrow button's layout having the red point at index 2.
        return ((ViewGroup) arrowButton).getChildAt(2).getVisibility() == View.VISIBLE;
    }

    /** Taps the view and returns the class of the screen it starts. */
    private static String opens(View view) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The click must start its screen at once, without running the looper, or the next started
        // intent is null.
        view.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The texts of the dialog on top, or "" when none shows. */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed is still the latest one, so isShowing makes it count as
        // none.
        return d != null && d.isShowing() ? Run.texts(d.getWindow().getDecorView()) : "";
    }

    /** Taps the text in the dialog on top. */
    private static void tap(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The text must be in the dialog, since find returns null when no view matches.
        find(d.getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        // Unlike Run's find, this one does not check isShown, so a hidden view with the text can
        // also be the match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void assertPage(String title, String url) {
        STZWebviewActivity web = Run.follow(STZWebviewActivity.class);
        assertTrue(Run.texts(web.getWindow().getDecorView()).contains(title));
        // The page's WebView is found by its type, since the screen is searched without an id.
        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first and includes the starting view, so the first match in layout
        // order wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
