package cn.alteza.stzapp.repo.volley;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.activity.STZCAuthActivity;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzapp.entity.TokenResponse;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzsdk.activity.base.STZCBaseActivity;

import com.android.volley.NetworkResponse;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How the app's VolleyRepo sorts the backend's replies: code 0 to onSuccess, 951 to the login screen with the
 * trial-time dialog, 750-999 to the login screen, both dropping the token, any other code and HTTP errors to onFail.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyRepoTest {
    private static final String AUTH = "/zsz/app/stz/user/auth/";

    static {
        BackendStub.ensureStarted(); // before the first request (Run starts it too, but only when first used)
    }

    @Test
    public void expiredTokenOpensLoginAndUsedUpTrialShowsTheTrialDialog() {
        SpCacheRepo.getInstance(app()).saveToken("unknown-token");
        Robolectric.buildActivity(STZCMainActivity.class).setup();
        // The main screen starts the user-info loop (no other test here makes one), whose first refresh gets 801.
        STZCAuthActivity login = next(STZCAuthActivity.class);
        assertFalse(trialDialogShown());

        // This device's visitor is made with no trial time: visitor login gets 951.
        System.setProperty("stub.trialSeconds", "0");
        try {
            login.findViewById(R.id.btn_guide_login).performClick();
            next(STZCAuthActivity.class);
        } finally {
            System.clearProperty("stub.trialSeconds");
        }
        assertTrue(trialDialogShown());
    }

    @Test
    public void replyCodes() {
        // In the app the main screen sets it up; login screens are opened from that screen.
        VolleyRepo.init(Robolectric.buildActivity(STZCBaseActivity.class).setup().get());
        SpCacheRepo cache = SpCacheRepo.getInstance(app());

        String visitor = post(AUTH + "visitor/login", "mark", "visitor-" + System.nanoTime());
        assertTrue(visitor, visitor.matches("0 \\w{32}"));
        String token = visitor.substring(2);
        cache.saveToken(token);
        assertEquals("1002 请输入正确的手机号", post(AUTH + "getCodeByPhone", "phone", "1380000"));
        assertEquals("404 not found", post("/zsz/app/stz/no/such/path"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(token, cache.getToken());

        cache.saveToken("unknown-token");
        assertEquals("801 登录已失效，请重新登录", post("/zsz/app/stz/user/info/get"));
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(STZCAuthActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra(VolleyRepo.INTENT_KEY_GUIDE_TIMEOUT, false));
        assertEquals("", cache.getToken());

        cache.saveToken(token);
        System.setProperty("stub.trialSeconds", "0");
        try {
            assertEquals("951 试用时长已用完，请登录", post(AUTH + "visitor/login", "mark", "visitor-" + System.nanoTime()));
        } finally {
            System.clearProperty("stub.trialSeconds");
        }
        login = shadowOf(app()).getNextStartedActivity();
        assertEquals(STZCAuthActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(VolleyRepo.INTENT_KEY_GUIDE_TIMEOUT, false));
        assertEquals("", cache.getToken());

        // a reply that names no charset is read as UTF-8
        assertEquals("试用时长", new GsonRequest<>("https://api.example/", String.class, null, null)
                .parseNetworkResponse(new NetworkResponse("\"试用时长\"".getBytes(StandardCharsets.UTF_8))).result);
    }

    /** Posts the body (keys and values) with the cached token and waits: "0 token" on success, else "code message". */
    private static String post(String path, String... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
        AtomicReference<String> reply = new AtomicReference<>();
        VolleyRepo.addPostGsonRequest("https://api.example" + path, body, new TypeToken<ResponseWrapper<TokenResponse>>() {
        }, new VolleyRepo.STZResponseCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse data) {
                reply.set("0 " + data.getToken());
            }

            @Override
            public void onFail(ErrorEntity error) {
                reply.set(error.getCode() + " " + error.getMsg());
            }
        });
        Run.until(() -> reply.get() != null);
        return reply.get();
    }

    /** Waits for the app to start the screen, then opens it. */
    private static <T extends android.app.Activity> T next(Class<T> screen) {
        Run.until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return Run.follow(screen);
    }

    private static boolean trialDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Run.texts(dialog.getWindow().getDecorView()).contains("体验时间到了")) return true;
        }
        return false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
