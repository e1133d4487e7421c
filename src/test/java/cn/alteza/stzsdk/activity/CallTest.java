/*
 * Drives the SDK's call flow under Robolectric. Four of the five tests log in through Run, press
 * Home's call button, tap "呼叫" in the dialog and follow the activity that starts. Incoming IM
 * traffic is injected with TIMManager.receiveMessage as JSON custom elements built by custom().
 * Microphone sound is pushed with feedCapturedAudioFrame as frames built by frame(). The
 * process-wide TRTCCloud, recognizer, synthesizer and TIMManager instances carry what the screens
 * did over to the assertions, so each check reads them after the UI step that fills them.
 */
package cn.alteza.stzsdk.activity;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.TextToastShadow;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.activity.base.STZCBaseActivity;
import cn.alteza.stzsdk.entity.CallResponse;
import cn.alteza.stzsdk.entity.IMMsg;
import cn.alteza.stzsdk.tools.GsonUtils;
import cn.alteza.stzsdk.trtc.widget.STZCVideoView;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calling an interpreter from Home: the call dialog, permissions, the call screen, a refused call, the call
 * itself (video, speech out as text, text read aloud) and the rating that follows it; and the screens' loading dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class CallTest {
    /**
     * The peer id the injected interpreter messages come from. It matches the trtcAccount and
     * imAccount given in the JOIN payload, so the video view, the sent-text lookup and the rating
     * all refer to one peer.
     */
    private static final String INTERPRETER = "interpreter-1";

    @Test
    public void callAsksForCameraAndMicrophoneThenOpensTheCallScreen() {
        STZCMainActivity main = Run.login();
        main.findViewById(cn.alteza.stzapp.R.id.stz_sdk_btn_trans).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("呼叫手语翻译员\n预计需要等待10秒-30秒\n取消\n呼叫\n", Run.texts(dialog.getWindow().getDecorView()));
        // The first tap comes before any permission is granted. It only requests CAMERA then
        // RECORD_AUDIO, in that order, and the dialog stays open.
        Run.tap(dialog.getWindow().getDecorView(), "呼叫");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(dialog.isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The same tap with both permissions granted goes on to the call screen and closes the
        // dialog.
        Run.tap(dialog.getWindow().getDecorView(), "呼叫");
        STZCTransActivity call = Run.follow(STZCTransActivity.class);
        assertFalse(dialog.isShowing());
        CallResponse session = (CallResponse) call.getIntent().getSerializableExtra(STZCTransActivity.INTENT_KEY_CALL_RESPONSE);
        // The room joined on TRTC must carry the room id and account from the CallResponse passed
        // to the call screen in its intent.
        TRTCCloudDef.TRTCParams room = TRTCCloud.sharedInstance(call).getRoomParams();
        assertEquals(session.getRoomId().intValue(), room.roomId);
        assertEquals(session.getTrtcAccount(), room.userId);
        assertSame(((STZCVideoView) call.findViewById(R.id.stz_sdk_trans_video_own)).getVideoView(),
                TRTCCloud.sharedInstance(call).getLocalView());
        assertEquals("正在等待翻译员接听…", ((TextView) call.findViewById(R.id.stz_sdk_trans_tv_status)).getText().toString());
    }

    @Test
    public void aCallWithNoTimeLeftShowsTheServersRefusal() {
        // The property is read while login runs, so it is set just around Run.login(). The finally
        // block clears it even if login throws, so later tests get the default time.
        System.setProperty("stub.callSeconds", "0");
        STZCMainActivity main;
        try {
            main = Run.login();
        } finally {
            System.clearProperty("stub.callSeconds");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.findViewById(cn.alteza.stzapp.R.id.stz_sdk_btn_trans).performClick();
        Dialog callDialog = ShadowDialog.getLatestDialog();
        Run.tap(callDialog.getWindow().getDecorView(), "呼叫");
        // The latest dialog changes while the refused call is handled. The wait ends once the
        // newest dialog shows only the refusal text and its button.
        Run.until(() -> Run.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).equals("剩余通话时长不足\n确定\n"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertFalse(callDialog.isShowing());
        Run.tap(error.getWindow().getDecorView(), "确定");
        assertFalse(error.isShowing());
    }

    @Test
    public void theInterpreterJoinsGetsTheUsersSpeechAsTextAndIsReadAloudUntilHangUp() {
        STZCTransActivity call = startCall(Run.login());
        String sessionId = ((CallResponse) call.getIntent().getSerializableExtra(STZCTransActivity.INTENT_KEY_CALL_RESPONSE)).getSessionId();
        TRTCCloud trtc = TRTCCloud.sharedInstance(call);
        // The JOIN message names this call's sessionId. Its transInfo supplies the name shown on
        // screen and the voice, trtcAccount and imAccount of the interpreter.
        TIMManager.getInstance().receiveMessage(INTERPRETER, custom("{\"type\":\"JOIN\",\"data\":{\"sessionId\":\"" + sessionId
                + "\",\"status\":\"CALLING\",\"transInfo\":{\"id\":\"" + INTERPRETER + "\",\"name\":\"王老师\",\"voice\":\"xiaoyu\","
                + "\"trtcAccount\":\"" + INTERPRETER + "\",\"imAccount\":\"" + INTERPRETER + "\"}}}"));
        trtc.remoteUserEnter(INTERPRETER);
        TextView name = call.findViewById(R.id.stz_sdk_trans_tv_name);
        TextView timer = call.findViewById(R.id.stz_sdk_trans_time_count);
        // The name comes from the JOIN message and the timer from the remote user entering the
        // room. The wait needs both: the name set and the timer moved off "00:00".
        Run.until(() -> "王老师".contentEquals(name.getText()) && !"00:00".contentEquals(timer.getText()));
        assertSame(((STZCVideoView) call.findViewById(R.id.stz_sdk_trans_video_trans)).getVideoView(), trtc.getRemoteView(INTERPRETER));

        // The interpreter types: the status line says so.
        TIMManager.getInstance().receiveMessage(INTERPRETER, custom("{\"type\":\"C2C_CMD_TRANS_TYPING\"}"));
        TextView status = call.findViewById(R.id.stz_sdk_trans_tv_status);
        // The typing command only changes the status line; the call screen stays on.
        Run.until(() -> "翻译员正在输入…".contentEquals(status.getText()));

        // The user speaks for a second, then is silent: the cut-out sentence goes to the recognizer, whose
        // result goes to the interpreter as text. A murmur after a pause is too quiet for speech: it and the
        // silence around it are cut out, so 63 of the sentence's 128 pieces (640 bytes each) are sent.
        for (int i = 0; i < 50; i++) trtc.feedCapturedAudioFrame(frame((short) 3277));
        for (int i = 0; i < 30; i++) trtc.feedCapturedAudioFrame(frame((short) 0));
        for (int i = 0; i < 20; i++) trtc.feedCapturedAudioFrame(frame((short) 400));
        for (int i = 0; i < 40; i++) trtc.feedCapturedAudioFrame(frame((short) 0));
        // On each check one more silent frame is fed, so the cut-out can end while the test waits.
        // writeAudio counts bytes only while listening, and startListening resets the count, so a
        // nonzero count with listening off means a finished session with audio in it.
        Run.until(() -> trtc.feedCapturedAudioFrame(frame((short) 0)) && SpeechRecognizer.getRecognizer().getAudioBytes() > 0
                && !SpeechRecognizer.getRecognizer().isListening());
        assertEquals(63 * 640, SpeechRecognizer.getRecognizer().getAudioBytes());
        // stopListening keeps the session's listener, so this last result still reaches the
        // screen. The words of the ws/cw/w entries are joined: "我想" and "挂号" give "我想挂号".
        SpeechRecognizer.getRecognizer().deliverResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"我想\"}]},{\"cw\":[{\"w\":\"挂号\"}]}]}", true);
        Run.until(() -> "我想挂号".equals(lastTextTo(INTERPRETER)));

        // The interpreter stops typing and sends text, both in one batch: the text is read aloud.
        TIMMessage reply = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("{\"role\":\"TRANSLATOR\",\"text\":\"请问您挂哪个科？\"}");
        reply.addElement(text);
        // Both elements arrive in one receiveMessage call. The stop-typing command must not keep
        // the text element in the same batch from being read aloud.
        TIMManager.getInstance().receiveMessage(INTERPRETER, custom("{\"type\":\"C2C_CMD_STOP_TYPING\"}"), reply);
        // getLastSpokenText is set as soon as startSpeaking is called, so the wait does not depend
        // on the 150 ms per character speaking time.
        Run.until(() -> "请问您挂哪个科？".equals(SpeechSynthesizer.getSynthesizer().getLastSpokenText()));

        call.findViewById(R.id.stz_sdk_trans_btn_hangup).performClick();
        STZCRankActivity rank = Run.follow(STZCRankActivity.class);
        assertEquals(sessionId, rank.getIntent().getStringExtra("INTENT_KEY_SESSION_ID"));
        assertTrue(call.isFinishing());
        // Null room params after hanging up show that the call screen left the TRTC room before
        // finishing.
        assertNull(trtc.getRoomParams());
    }

    @Test
    public void ratingAsksForAPickAndSendsItToTheServer() {
        STZCTransActivity call = startCall(Run.login());
        String sessionId = ((CallResponse) call.getIntent().getSerializableExtra(STZCTransActivity.INTENT_KEY_CALL_RESPONSE)).getSessionId();
        // A HANGUP from the interpreter for this session ends the call from the other side. It
        // opens the rating screen, just as the user's hang-up button does.
        TIMManager.getInstance().receiveMessage(INTERPRETER, custom("{\"type\":\"HANGUP\",\"data\":{\"sessionId\":\"" + sessionId + "\"}}"));
        STZCRankActivity rank = Run.follow(STZCRankActivity.class);
        assertTrue(call.isFinishing());

        ShadowToast.reset();
        rank.onBackPressed();
        rank.findViewById(R.id.stz_sdk_rank_submit).performClick();
        // The back press and the submit without a pick each show one toast. The latest one asks
        // for a rating, and neither step finishes the screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请评价一下吧", ShadowToast.getTextOfLatestToast());
        assertFalse(rank.isFinishing());

        // Run.printed collects what is printed while the block runs, where the server's side logs
        // the rating it received. Picking "good" and submitting must record 5.0 for this session
        // from the USER role.
        String backendLog = Run.printed(() -> {
            rank.findViewById(R.id.stz_sdk_rank_good).performClick();
            rank.findViewById(R.id.stz_sdk_rank_submit).performClick();
            Run.until(rank::isFinishing);
        });
        assertTrue(backendLog.contains("session " + sessionId + " rated 5.0 by USER"));
        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
    }

    /** Two overlapping loadings show one loading dialog, which one dismiss closes. */
    @Test
    public void overlappingLoadingsNeedOneDismiss() {
        // The base screen is built on its own, with no login, to check the loading dialog's
        // counting.
        STZCBaseActivity screen = Robolectric.buildActivity(STZCBaseActivity.class).setup().get();
        screen.showLoadingDialog();
        screen.showLoadingDialog();
        // One dismiss after two shows must leave no shown dialog still showing. So the second show
        // reuses the first dialog and does not stack another.
        screen.dismissLoadingDialog();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    /** Calls from Home with the permissions granted and opens the call screen. */
    private static STZCTransActivity startCall(STZCMainActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.findViewById(cn.alteza.stzapp.R.id.stz_sdk_btn_trans).performClick();
        Run.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        return Run.follow(STZCTransActivity.class);
    }

    private static TIMMessage custom(String json) {
        TIMMessage message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The JSON goes in as UTF-8 bytes, so Chinese text in payloads such as the interpreter's
        // name reaches the screen intact.
        elem.setData(json.getBytes(StandardCharsets.UTF_8));
        message.addElement(elem);
        return message;
    }

    /** 20 ms of microphone sound (48 kHz mono 16-bit) at one level. */
    private static TRTCCloudDef.TRTCAudioFrame frame(short level) {
        TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
        // Each sample is written as two bytes, low byte first. For example, level 400 (0x0190)
        // gives the bytes 0x90, 0x01.
        frame.data = new byte[1920];
        for (int i = 0; i < frame.data.length; i += 2) {
            frame.data[i] = (byte) level;
            frame.data[i + 1] = (byte) (level >> 8);
        }
        frame.sampleRate = 48000;
        frame.channel = 1;
        return frame;
    }

    /** The text of the last IMMsg the interpreter got from this side. */
    private static String lastTextTo(String peer) {
        // Returns null when nothing was sent yet, so a wait on this value keeps going until the
        // first text arrives. Otherwise it reads the first element of the newest message as a text
        // element holding IMMsg JSON.
        List<TIMMessage> sent = TIMManager.getInstance().getSentMessages(peer);
        if (sent.isEmpty()) return null;
        TIMElem elem = sent.get(sent.size() - 1).getElement(0);
        return GsonUtils.fromJson(((TIMTextElem) elem).getText(), IMMsg.class).getText();
    }
}
