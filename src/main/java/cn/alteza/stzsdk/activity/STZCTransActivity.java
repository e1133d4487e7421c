package cn.alteza.stzsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.alteza.stzsdk.BuildConfig;
import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.activity.base.STZCBaseFullScreenActivity;
import cn.alteza.stzsdk.client.STZCEvents;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.entity.CallResponse;
import cn.alteza.stzsdk.entity.IMMsg;
import cn.alteza.stzsdk.entity.session.SessionInfo;
import cn.alteza.stzsdk.entity.tim.IMHangMsg;
import cn.alteza.stzsdk.entity.tim.IMSessionInfoMsg;
import cn.alteza.stzsdk.repo.IflyRepoSdk;
import cn.alteza.stzsdk.repo.SessionRepo;
import cn.alteza.stzsdk.repo.TimRepo;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;
import cn.alteza.stzsdk.tools.GsonUtils;
import cn.alteza.stzsdk.trtc.widget.STZCVideoView;
import cn.alteza.stzsdk.widget.TimeCountView;

import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.HashMap;

/**
 * The video call with an interpreter, opened by STZClient.call with the CallResponse. The user's
 * speech goes to the interpreter as text, the interpreter's text is read aloud, and the call ends
 * in the rating screen.
 */
public class STZCTransActivity extends STZCBaseFullScreenActivity {

    public static final String INTENT_KEY_CALL_RESPONSE = "INTENT_KEY_CALL_RESPONSE";
    private static final String TAG = "STZCTransActivity";

    private STZCVideoView mTransVideoView = null;
    private STZCVideoView mOwnVideoView = null;
    private TimeCountView mTimeCountView = null;
    private TextView mTvName = null;
    private TextView mTvStatus = null;

    private CallResponse mCallResponse = null;
    private TRTCCloud mTrtcCloud = null;
    /**
     * Set by the interpreter's JOIN. Until then recognised speech has nobody to go to.
     */
    private SessionInfo mSessionInfo = null;
    private boolean mEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stz_sdk_activity_trans);
        // 保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCallResponse = (CallResponse) getIntent().getSerializableExtra(INTENT_KEY_CALL_RESPONSE);

        mTransVideoView = findViewById(R.id.stz_sdk_trans_video_trans);
        mOwnVideoView = findViewById(R.id.stz_sdk_trans_video_own);
        mOwnVideoView.setMoveable(true);
        mTimeCountView = findViewById(R.id.stz_sdk_trans_time_count);
        mTvName = findViewById(R.id.stz_sdk_trans_tv_name);
        mTvStatus = findViewById(R.id.stz_sdk_trans_tv_status);
        mTvStatus.setText("正在等待翻译员接听…");
        findViewById(R.id.stz_sdk_trans_btn_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
            }
        });

        IflyRepoSdk.sharedInstance().subscribeIflyRecogMsg(mRecogListener);
        TimRepo.sharedInstance().subscribeInRoomMsg(mInRoomListener);
        enterRoom();
        SessionRepo.sharedInstance().loopFast();
    }

    /**
     * Enters the session's room with the user's own video account, shows the own camera in the
     * small view and hands every captured microphone frame to the recognizer.
     */
    private void enterRoom() {
        mTrtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTrtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                // A negative result is the SDK's error code.
                Log.d(TAG, "onEnterRoom: " + result);
            }
        });
        mTrtcCloud.setAudioFrameListener(new TRTCCloudListener.TRTCAudioFrameListener() {
            @Override
            public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame) {
                // Runs on the capture thread. Recognition starts by itself once a stretch of
                // speech has been cut out of the frames.
                IflyRepoSdk.sharedInstance().writePcmAudio(frame);
            }
        });
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = BuildConfig.TRTC_APPID;
        params.userId = mCallResponse.getTrtcAccount();
        params.userSig = mCallResponse.getTrtcUserSig();
        // roomId is boxed and null when the server sent none.
        params.roomId = mCallResponse.getRoomId() != null ? mCallResponse.getRoomId() : 0;
        mTrtcCloud.startLocalPreview(true, mOwnVideoView.getVideoView());
        mTrtcCloud.startLocalAudio();
        mTrtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    private IflyRepoSdk.IflyRecogMsg mRecogListener = new IflyRepoSdk.IflyRecogMsg() {
        @Override
        public void onResult(String result, boolean isLast) {
            // Without dynamic correction only the last result of a sentence arrives, whole.
            if (isLast) {
                sendSpeech(result);
            }
        }

        @Override
        public void onError(int code, String error) {
            Log.e(TAG, "recognition error: " + code + " " + error);
        }

        @Override
        public void onStart() {
            Log.d(TAG, "recognition started");
        }
    };

    /**
     * Sends one recognised sentence to the interpreter as IMMsg JSON. Empty text, or text before
     * the interpreter has joined, is dropped.
     */
    private void sendSpeech(String text) {
        if (text == null || "".equals(text) || mSessionInfo == null) {
            return;
        }
        IMMsg msg = new IMMsg();
        msg.setText(text);
        TimRepo.sharedInstance().sendMsg(mSessionInfo.getTransInfo().getImAccount(), GsonUtils.toJson(msg));
    }

    private TimRepo.InRoomMsg mInRoomListener = new TimRepo.InRoomMsg() {
        @Override
        public void onHangMsg(IMHangMsg.IMHangMsgInner inner) {
            endCall();
        }

        @Override
        public void onSessionInfoMsg(IMSessionInfoMsg.IMSessionInfoInner inner) {
            // The session comes from the JOIN and from SessionRepo's ping; nothing here reads this.
            Log.d(TAG, "onSessionInfoMsg");
        }

        @Override
        public void onImMsg(IMMsg imMsg) {
            speak(imMsg.getText());
        }

        /**
         * The interpreter has joined: show the interpreter's video and name and start the timer.
         */
        @Override
        public void onTransJoinMsg(SessionInfo info) {
            if (info == null) {
                return;
            }
            mSessionInfo = info;
            SessionRepo.sharedInstance().setSessionInfo(info);
            mTrtcCloud.startRemoteView(info.getTransInfo().getTrtcAccount(), mTransVideoView.getVideoView());
            mTvName.setText(info.getTransInfo().getName());
            mTvStatus.setText("");
            mTimeCountView.start();
        }

        @Override
        public void onTransStatus(String status) {
            if (TimRepo.C2C_CMD_TYPING.equals(status)) {
                mTvStatus.setText("翻译员正在输入…");
            } else if (TimRepo.C2C_CMD_TALKING.equals(status)) {
                mTvStatus.setText("翻译员正在说话…");
            } else {
                mTvStatus.setText("");
            }
        }
    };

    /**
     * Reads the interpreter's text aloud in the session's voice, "xiaoyu" when it has none.
     */
    private void speak(String text) {
        if (text == null || "".equals(text)) {
            return;
        }
        String voice = "xiaoyu";
        if (mSessionInfo != null && mSessionInfo.getTransInfo().getVoice() != null
                && !"".equals(mSessionInfo.getTransInfo().getVoice())) {
            voice = mSessionInfo.getTransInfo().getVoice();
        }
        IflyRepoSdk.sharedInstance().startTts(text, voice, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                Log.d(TAG, "speaking completed");
            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        endCall();
    }

    /**
     * Runs once, from the hang-up button, the back key or the interpreter's HANGUP: closes the
     * session on the server, leaves the room, stops listening, slows the session ping and opens the
     * rating screen; the host app hears of the end once the server has answered the hang-up.
     */
    private void endCall() {
        if (mEnded) {
            return;
        }
        mEnded = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("sessionId", mCallResponse.getSessionId());
        VolleyRepo.addPostGsonRequest(BuildConfig.SDK_HOST + "/zsz/sdk/v1/communication/session/stzUser/hangup",
                params,
                STZClient.sharedInstance().getSdkToken(),
                new TypeToken<ResponseWrapper<Object>>() {
                }, new VolleyRepo.STZResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.d(TAG, "hangup done");
                        notifyTransFinish();
                    }

                    @Override
                    public void onFail(ErrorEntity errorEntity) {
                        Log.e(TAG, "hangup failed: " + errorEntity.getCode());
                        notifyTransFinish();
                    }
                });
        mTrtcCloud.exitRoom();
        TimRepo.sharedInstance().unSubscribeInRoomMsg();
        IflyRepoSdk.sharedInstance().unSubscribeIflyRecogMsg();
        IflyRepoSdk.sharedInstance().stopRecognize();
        SessionRepo.sharedInstance().loopSlow();
        Intent intent = new Intent(this, STZCRankActivity.class);
        intent.putExtra("INTENT_KEY_SESSION_ID", mCallResponse.getSessionId());
        startActivity(intent);
        finish();
    }

    /** The host refreshes its user (call counts, time left) on this, so it follows the hang-up's answer. */
    private static void notifyTransFinish() {
        if (STZClient.sharedInstance().getListener() != null) {
            STZClient.sharedInstance().getListener().onEvent(STZCEvents.STZ_EVT_TRANS_FINISH);
        }
    }
}
