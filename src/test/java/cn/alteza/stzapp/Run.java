package cn.alteza.stzapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alteza.stzapp.activity.STZCAuthActivity;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzsdk.client.STZClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** Takes the started intents up to the next one for the given screen and opens that screen. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent;
        do {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) throw new AssertionError("no started " + screen.getSimpleName());
        } while (!screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The last SMS code the backend stub sent to the phone; waits for it while the request is on its way. */
    public static String sms(String phone) {
        String[] code = new String[1];
        until(() -> {
            try (InputStream in = new URL("https://api.example/stub/sms?phone=" + phone).openStream()) {
                code[0] = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().trim();
                return true;
            } catch (FileNotFoundException e) {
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
