package cn.alteza.stzapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alteza.stzapp.activity.STZCAuthActivity;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzsdk.client.STZClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests share: the backend stub in this JVM, waiting for the app's background replies,
 * following the activities the app starts, reading the stub's "SMS" and the texts a screen shows.
 */
public final class Run {
    static {
        BackendStub.ensureStarted();
    }

    private static int phones;

    private Run() {
    }

    /** Runs the main looper (clock included) until the condition holds; fails after 15 s. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the started intents up to the next one for the given screen (waiting for it) and opens that screen. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent[] next = new Intent[1];
        until(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Opens the main screen with no one logged in (as after a logout); it starts the login screen. */
    public static STZCMainActivity openLoggedOut() {
        SpCacheRepo.getInstance(RuntimeEnvironment.getApplication()).saveToken("");
        LoginRepo.getInstance().clearUserInfo();
        return Robolectric.buildActivity(STZCMainActivity.class).setup().get();
    }

    /**
     * Opens the main screen logged out and logs in on its login screen with a fresh phone and the stub's SMS code;
     * returns the main screen once the user info and the SDK token have come.
     */
    public static STZCMainActivity login() {
        String phone = String.format("139%08d", ++phones);
        String sdkToken = STZClient.sharedInstance().getSdkToken();
        STZCMainActivity main = openLoggedOut();
        STZCAuthActivity login = follow(STZCAuthActivity.class);
        ((EditText) login.findViewById(R.id.et_auth_phone_input)).setText(phone);
        login.findViewById(R.id.et_auth_code_get_btn).performClick();
        ((EditText) login.findViewById(R.id.et_auth_code_input)).setText(sms(phone));
        login.findViewById(R.id.phone_login).performClick();
        until(() -> login.isFinishing() && LoginRepo.getInstance().getUserInfo() != null
                && !Objects.equals(sdkToken, STZClient.sharedInstance().getSdkToken()));
        return main;
    }

    /** Clicks the shown text view under the root whose text is the given one. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no shown \"" + text + "\"");
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The last SMS code the backend stub sent to the phone, once it has sent one. */
    public static String sms(String phone) {
        String[] code = new String[1];
        until(() -> {
            try (InputStream in = new URL("https://api.example/stub/sms?phone=" + phone).openStream()) {
                code[0] = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().trim();
                return true;
            } catch (FileNotFoundException notYet) {
                return false;
            }
        });
        return code[0];
    }

    /**
     * Logs a phone number in through the login screen, as after a logout, and waits for its user info (fetched by
     * the main screen's loop, so the main screen must have been created) and the SDK's new token.
     */
    public static void loginWithPhone(String phone) {
        String sdkToken = STZClient.sharedInstance().getSdkToken();
        LoginRepo.getInstance().clearSession();
        STZCAuthActivity login = Robolectric.buildActivity(STZCAuthActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_auth_phone_input)).setText(phone);
        login.findViewById(R.id.et_auth_code_get_btn).performClick();
        ((EditText) login.findViewById(R.id.et_auth_code_input)).setText(sms(phone));
        login.findViewById(R.id.phone_login).performClick();
        until(() -> LoginRepo.getInstance().getUserInfo() != null && phone.equals(LoginRepo.getInstance().getUserInfo()
                .getBindedPhoneNum()) && STZClient.sharedInstance().getSdkToken() != null
                && !STZClient.sharedInstance().getSdkToken().equals(sdkToken));
    }

    /** Runs the action and returns the lines it printed, which still reach the console. */
    public static String printed(Runnable action) {
        StringBuffer lines = new StringBuffer();
        PrintStream console = System.out;
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                lines.append(line).append('\n');
                super.println(line);
            }
        });
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return lines.toString();
    }

    /** The texts of the shown text views under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
