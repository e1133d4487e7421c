package cn.alteza.stzsdk;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzsdk.activity.STZCLocalTransActivity;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.entity.ifly.IflyAdjustedAudioPiece;
import cn.alteza.stzsdk.repo.IflyRepoSdk;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice to text, opened from Home; and the speech rules under it: how recognition results
 * are merged before they reach the screen, and the 48 kHz to 16 kHz resampling of captured audio.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTransTest {

    @Test
    public void voiceToText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        STZCMainActivity main = Robolectric.buildActivity(STZCMainActivity.class).setup().get();
        main.findViewById(R.id.stz_sdk_btn_voice_to_text).performClick();
        STZCLocalTransActivity screen = Run.follow(STZCLocalTransActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View list = screen.findViewById(R.id.stz_sdk_local_trans_input_item_list);
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getSynthesizer();

        // Hold to talk: the talking panel while held, the recognised text in the list after release.
        View hold = screen.findViewById(R.id.stz_sdk_local_trans_hold_to_talk);
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertTrue(recognizer.isListening());
        assertTrue(screen.findViewById(R.id.stz_sdk_local_trans_switch_tab_talk).isShown());
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertFalse(recognizer.isListening());
        recognizer.deliverResult(iat(1, "apd", null, "今天"), false);
        recognizer.deliverResult(iat(2, "rpl", "[1,1]", "今天天气很好"), true);
        Run.until(() -> Run.texts(list).contains("今天天气很好"));

        // Typed text lands in the list and is read aloud.
        ((EditText) screen.findViewById(R.id.stz_sdk_local_trans_et_msg)).setText("请说慢一点");
        screen.findViewById(R.id.stz_sdk_local_trans_btn_switch_send_msg).performClick();
        Run.until(() -> Run.texts(list).contains("请说慢一点") && "请说慢一点".equals(synthesizer.getLastSpokenText()));

        // A fast word from its panel likewise.
        screen.findViewById(R.id.stz_sdk_local_trans_fast_word).performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.stz_sdk_local_trans_fast_word_tab)).getChildAt(0);
        TextView word = (TextView) rows.getChildAt(0);
        String phrase = word.getText().toString();
        word.performClick();
        Run.until(() -> Run.texts(list).contains(phrase) && phrase.equals(synthesizer.getLastSpokenText()));
        System.out.println("== voice to text ==\n" + Run.texts(list));

        // Back: from the fast-word panel to the main panel, then out of the screen.
        screen.onBackPressed();
        assertTrue(screen.findViewById(R.id.stz_sdk_local_trans_switch_tab_main).isShown());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Dynamic correction (hold to talk): every result reaches the listener as the whole text so far,
     * "rpl" results drop the sentences of their range, an error drops them all; the plain mode (calls)
     * passes on only the last result, its pieces joined in sn order without a leading punctuation mark.
     */
    @Test
    public void resultsAreMerged() {
        STZClient.sharedInstance().init(RuntimeEnvironment.getApplication());
        IflyRepoSdk sdk = IflyRepoSdk.sharedInstance();
        final List<String> got = new ArrayList<>();
        sdk.subscribeIflyRecogMsg(new IflyRepoSdk.IflyRecogMsg() {
            @Override
            public void onResult(String result, boolean isLast) {
                got.add(isLast ? "last:" + result : result);
            }

            @Override
            public void onError(int code, String error) {
                got.add("error:" + code);
            }

            @Override
            public void onStart() {
            }
        });
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();

        sdk.startRecognizeDirectAndWpgs();
        recognizer.deliverResult(iat(1, "apd", null, "今天"), false);
        // Loud captured sound asks for a plain session meanwhile: the running one goes on as it was.
        for (int i = 0; i < 10; i++) sdk.onCapturedAudioFrame(capture(i % 2 == 0 ? 3000 : 12000));
        recognizer.deliverResult(iat(2, "apd", null, "天汽"), false);
        recognizer.deliverResult(iat(3, "rpl", "[2,2]", "天气不"), false);
        recognizer.deliverResult(iat(4, "rpl", "[1,3]", "今天天气不错"), true);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("今天", "今天天汽", "今天天气不", "last:今天天气不错"), got);

        // A session ended by an error leaves no text behind for the next one.
        sdk.startRecognizeDirectAndWpgs();
        recognizer.deliverResult(iat(1, "apd", null, "你好"), false);
        recognizer.deliverResult(iat(2, "apd", null, "请问"), false);
        recognizer.deliverError(10114, "timeout");
        ShadowLooper.idleMainLooper();
        got.clear();
        sdk.startRecognizeDirectAndWpgs();
        recognizer.deliverResult(iat(1, "apd", null, "再见"), true);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("last:再见"), got);

        got.clear();
        sdk.startRecognize();
        recognizer.deliverResult("{\"sn\":2,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"天气\"}]}]}", false);
        recognizer.deliverResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"，今天\"}]}]}", false);
        recognizer.deliverResult("{\"sn\":10,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\" 好。\"}]}]}", true);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("last:今天天气好。"), got);
    }

    /**
     * Every third 16-bit sample is kept; the volume is the mean magnitude over the input bytes,
     * with -32768 counted as 32767; the capture check returns the mean and spread of the last ten.
     */
    @Test
    public void audioIsResampled() {
        byte[] frame = new byte[12];
        frame[1] = (byte) 0x80;   // sample 0: -32768
        frame[7] = (byte) 0x7F;   // sample 3: 32512
        frame[8] = (byte) 0x55;   // sample 4: dropped
        IflyAdjustedAudioPiece piece = IflyRepoSdk.resampleK48toK16(frame);
        assertArrayEquals(new byte[]{0, (byte) 0x80, 0, 0x7F}, piece.getData());
        // (32767 + 32512) / 12 = 5439 -> 5439 * 50 / 3277 = 82.99; unclamped it would be 83.
        assertEquals(82, piece.getVolume());
        assertNull(IflyRepoSdk.resampleK48toK16(new byte[0]));

        IflyRepoSdk sdk = IflyRepoSdk.sharedInstance();
        IflyRepoSdk.VolumeStats figures = null;
        for (int i = 0; i < 10; i++) {
            figures = sdk.onCapturedAudioFrame(capture(i % 2 == 0 ? 0 : 4000));
            if (i < 9) {
                assertEquals(0, figures.vol, 0);
            }
        }
        // Volumes 0 and 4000 / 6 * 50 / 3277 = 10, five each.
        assertEquals(5, figures.vol, 0);
        assertEquals(10, figures.wid, 0);
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    /** One dictation result in the service's JSON, with dynamic correction fields. */
    private static String iat(int sn, String pgs, String rg, String text) {
        return "{\"sn\":" + sn + ",\"pgs\":\"" + pgs + "\"" + (rg == null ? "" : ",\"rg\":\"" + rg + "\"")
                + ",\"ws\":[{\"cw\":[{\"w\":\"" + text + "\"}]}]}";
    }

    /** A 20 ms 48 kHz frame whose every sample is the value. */
    private static TRTCCloudDef.TRTCAudioFrame capture(int value) {
        TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
        frame.data = new byte[1920];
        for (int i = 0; i < frame.data.length; i += 2) {
            frame.data[i] = (byte) value;
            frame.data[i + 1] = (byte) (value >> 8);
        }
        return frame;
    }
}
