package cn.alteza.stzapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alteza.stzapp.activity.STZCAuthActivity;
import cn.alteza.stzapp.activity.STZCLauncherActivity;
import cn.alteza.stzapp.activity.STZCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the splash, after 2 s the main screen with its two tabs, the login screen on top (no token is
 * cached), a phone login with the stub's SMS code, then the main screen's texts and a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        STZCLauncherActivity splash = Robolectric.buildActivity(STZCLauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        STZCMainActivity main = Run.follow(STZCMainActivity.class);
        STZCAuthActivity login = Run.follow(STZCAuthActivity.class);

        ((EditText) login.findViewById(R.id.et_auth_phone_input)).setText("13800000001");
        login.findViewById(R.id.et_auth_code_get_btn).performClick();
        Run.until(() -> !login.findViewById(R.id.et_auth_code_get_btn).isEnabled());
        ((EditText) login.findViewById(R.id.et_auth_code_input)).setText(Run.sms("13800000001"));
        login.findViewById(R.id.phone_login).performClick();
        Run.until(login::isFinishing);

        TextView leftTime = main.findViewById(R.id.stz_sdk_tv_can_use_time);
        Run.until(() -> leftTime.getText().length() > 0);
        View screen = main.getWindow().getDecorView();
        String texts = Run.texts(screen);
        System.out.println("== main screen ==\n" + texts);
        assertTrue(texts.contains("首页") && texts.contains("我的"));
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.stz_sdk_home_container)).getAdapter().getCount());

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
