/*
 * Runs a chat-style speech-to-text screen. The bottom panel switches between a main tab, a
 * quick-phrase tab, a hold-to-talk tab and the soft keyboard, and getStatus reads the current mode
 * back from that visibility and the keyboard flag. Typed and quick-phrase text is appended as
 * local-input messages, and recognition results as speech messages. A background thread polls the
 * same list and reads typed messages aloud through TTS, tracked by the shared curTtsIndex.
 * onCreate wires the views, subscribes to recognition and, after one second, posts a greeting,
 * starts the reader and enables hold-to-talk. onDestroy unsubscribes, stops TTS and signals the
 * thread to stop.
 */
package cn.alteza.stzsdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.adapter.superadapter.ISingleView;
import cn.alteza.stzsdk.adapter.superadapter.SuperAdapter;
import cn.alteza.stzsdk.adapter.superadapter.SuperViewHolder;
import cn.alteza.stzsdk.entity.IMMsg;
import cn.alteza.stzsdk.repo.IflyRepoSdk;
import cn.alteza.stzsdk.repo.SessionRepo;
import cn.alteza.stzsdk.tools.PixelTools;
import cn.alteza.stzsdk.tools.SoftKeyBoardListener;
import cn.alteza.stzsdk.tools.ToastUtils;
import cn.alteza.stzsdk.widget.BackPassEditText;
import cn.alteza.stzsdk.widget.RecogHintView;
import cn.alteza.stzsdk.widget.fastword.FastWordTab;
import cn.alteza.stzsdk.widget.im.ImItemView;
import cn.alteza.stzsdk.widget.im.SpacesItemDecoration;
import cn.alteza.stzsdk.widget.smartkeyboardmanager.SmartKeyboardManager;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

public class STZCLocalTransActivity extends STZCBaseTitleActivity {

    /**
     * Mode labels returned by getStatus and compared with equals. They are never stored.
     */
    private final static String STATUS_HIDDEN = "STATUS_HIDDEN";
    private final static String STATUS_MAIN_TAB = "STATUS_MAIN_TAB";
    private final static String STATUS_FAST_WORD_TAB = "STATUS_FAST_WORD_TAB";
    private final static String STATUS_TALKING_TAB = "STATUS_TALKING_TAB";
    private final static String STATUS_KEYBOARD_SHOWN = "STATUS_KEYBOARD_SHOWN";

    /**
     * Order matters. onKeyboardShown also makes the main tab visible, so the keyboard flag must be
     * tested first or an open keyboard would read as STATUS_MAIN_TAB. With no tab visible and no
     * keyboard, the result is STATUS_HIDDEN.
     */
    private String getStatus() {
        if (isKeyboardShown) {
            return STATUS_KEYBOARD_SHOWN;
        }
        if (mRlSwitchTabMain.isShown()) {
            return STATUS_MAIN_TAB;
        }
        if (mRlSwitchTabFastword.isShown()) {
            return STATUS_FAST_WORD_TAB;
        }
        if (mRlSwitchTabHoldToTalk.isShown()) {
            return STATUS_TALKING_TAB;
        }
        return STATUS_HIDDEN;
    }

    private String TAG = "STZCLocalTransActivity";
    private RecyclerView mRecyclerView = null;
    private SmartKeyboardManager mSmartKeyboardManager = null;

    private RelativeLayout mRlInputTabContainer = null;
    private BackPassEditText mEditText = null;
    private TextView mTvBack = null;
    private TextView mTvSend = null;

    private RelativeLayout mRlSwitchTabMain = null;
    private RelativeLayout mRlSwitchTabFastword = null;
    private RelativeLayout mRlSwitchTabHoldToTalk = null;
    private View mHoldBgView = null;
    private LinearLayout mBtnToInput = null;
    private LinearLayout mBtnHoldToTalk = null;
    private LinearLayout mBtnFastwrod = null;

    private LinearLayoutManager linearLayoutManager = null;

    private InputMethodManager inputMethodManager = null;
    /**
     * Collapses the input panel without raising the soft keyboard, then keeps the newest message
     * in view.
     */
    private void hidenAll() {
        mSmartKeyboardManager.hideEmotionKeyboardWithoutSoftKeyboard();
        scrollToBottom();
    }
    private void onBackKeyClick() {
        onBackBtnClick();
    }

    private void onTitleBackClick() {
        finish();
    }

    /**
     * Back steps down one level. From the keyboard it returns to the main tab. From the talking or
     * quick-phrase tab it returns to the main tab. From the main tab or hidden state it closes the
     * screen.
     */
    private void onBackBtnClick() {
        if (getStatus().equals(STATUS_KEYBOARD_SHOWN)) {
            openMainTab();
            return;
        }
        if (getStatus().equals(STATUS_TALKING_TAB) || getStatus().equals(STATUS_FAST_WORD_TAB)) {
            switchTabBackToMain();
            return;
        }
        finish();
    }

    /**
     * The field is cleared even when the text is empty. sendKeyboardMsg ignores empty text, so
     * nothing is appended in that case.
     */
    private void onSendBtnClick() {
        sendKeyboardMsg(mEditText.getText().toString());
        mEditText.getText().clear();
    }

    /**
     * Only the main tab may open the keyboard, so a press from another mode is ignored.
     */
    private void onToInputBtnClick() {
        if (getStatus().equals(STATUS_MAIN_TAB)) {
            openKeyboard();
        }
    }

    private void openMainTab() {
        mSmartKeyboardManager.showEmotionKeyboardWithoutLockContentViewHeight();
        scrollToBottom();
    }

    /**
     * The guard keeps the content-height lock from being applied again while the keyboard is
     * already up.
     */
    private void openKeyboard() {
        if (!isKeyboardShown) {
            mSmartKeyboardManager.hideEmotionKeyboardByLockContentViewHeight();
            scrollToBottom();
        }
    }

    private void onFastwordClick() {
        if (getStatus().equals(STATUS_MAIN_TAB)) {
            switchTabToFastword();
        }
    }

    /**
     * Set by the delayed task in onCreate. Until then, presses on hold-to-talk are ignored.
     */
    private boolean prepared = false;

    /**
     * A press during TTS playback cuts the playback off and starts recognition at once. A press
     * while the previous result is still in the hint view is refused with a toast. That hint is
     * cleared one second after a final result or error.
     */
    private void onHoldToTalk() {
        if (getStatus().equals(STATUS_MAIN_TAB) && prepared) {
            if (IflyRepoSdk.sharedInstance().isSpeaking()) {
                IflyRepoSdk.sharedInstance().stopTts();
                switchTabToHoldTalk();
                mRecogHintView.setText("");
                IflyRepoSdk.sharedInstance().startRecognizeDirectAndWpgs();
                return;
            }
            if (mRecogHintView.isShown()) {
                ToastUtils.show(STZCLocalTransActivity.this, "请等待当前识别完成");
                return;
            }
            switchTabToHoldTalk();
            mRecogHintView.setText("");
            IflyRepoSdk.sharedInstance().startRecognizeDirectAndWpgs();
        }
    }

    /**
     * Checks the talking tab first, so releasing after a refused or ignored press stops nothing.
     */
    private void onReleaseHoldToTalk() {
        if (getStatus().equals(STATUS_TALKING_TAB)) {
            switchTabBackToMain();
            IflyRepoSdk.sharedInstance().stopRecognize();
        }
    }

    /**
     * Each tab switch sets all three tab visibilities, so at most one is visible. getStatus
     * depends on that.
     */
    private void switchTabBackToMain() {
        mTvBack.setVisibility(View.GONE);
        mRlSwitchTabMain.setVisibility(View.VISIBLE);
        mRlSwitchTabFastword.setVisibility(View.GONE);
        mRlSwitchTabHoldToTalk.setVisibility(View.GONE);
    }

    private void switchTabToFastword() {
        mTvBack.setVisibility(View.VISIBLE);
        mRlSwitchTabMain.setVisibility(View.GONE);
        mRlSwitchTabFastword.setVisibility(View.VISIBLE);
        mRlSwitchTabHoldToTalk.setVisibility(View.GONE);
    }

    private void switchTabToHoldTalk() {
        mTvBack.setVisibility(View.GONE);
        mRlSwitchTabMain.setVisibility(View.GONE);
        mRlSwitchTabFastword.setVisibility(View.GONE);
        mRlSwitchTabHoldToTalk.setVisibility(View.VISIBLE);
        scaleHoldBg();
    }

    private FastWordTab mFastWordTab = null;

    private boolean isKeyboardShown = false;


    /**
     * dp values become pixels with rounding to nearest. At density 2, 10dp gives 10*2+0.5 = 20.5,
     * which becomes 20, and 145dp becomes 290.
     */
    private void initViews() {
        float scale = PixelTools.getDisplayMetrics(STZCLocalTransActivity.this).density;
        final int CHAT_ITEM_SPACE = (int) (10 * scale + 0.5f);
        final int CHAT_ITEM_SPACE_SHORT = (int) (12 * scale + 0.5f);
        int TAB_HEIGHT = (int) (145 * scale + 0.5f);
        setTitle("语音转文字");

        // region get views
        mRecyclerView = findViewById(R.id.stz_sdk_local_trans_input_item_list);

        mTvBack = findViewById(R.id.stz_sdk_local_trans_btn_switch_back);
        mTvSend = findViewById(R.id.stz_sdk_local_trans_btn_switch_send_msg);
        mEditText = findViewById(R.id.stz_sdk_local_trans_et_msg);
        mRlInputTabContainer = findViewById(R.id.stz_sdk_local_trans_switch_tab);


        mBtnToInput = findViewById(R.id.stz_sdk_local_trans_to_input);
        mBtnFastwrod = findViewById(R.id.stz_sdk_local_trans_fast_word);
        mBtnHoldToTalk = findViewById(R.id.stz_sdk_local_trans_hold_to_talk);
        mRlSwitchTabMain = findViewById(R.id.stz_sdk_local_trans_switch_tab_main);
        mRlSwitchTabFastword = findViewById(R.id.stz_sdk_local_trans_switch_tab_fastword);
        mRlSwitchTabHoldToTalk = findViewById(R.id.stz_sdk_local_trans_switch_tab_talk);
        mHoldBgView = findViewById(R.id.stz_sdk_hold_bg);
        mRecogHintView = findViewById(R.id.stz_sdk_recog_hint_view);
        // endregion

        mFastWordTab = findViewById(R.id.stz_sdk_local_trans_fast_word_tab);

        // Quick phrases join the list as local-input messages, so the reader thread speaks them
        // like typed text.
        mFastWordTab.setOnFastWordClickListener(new FastWordTab.OnFastWordClickListener() {
            @Override
            public void onClick(String str) {
                sendKeyboardMsg(str);
            }
        });
        mFastWordTab.refreshData();

        // region set smart emotion keyboard manager
        {
            // Keeps isKeyboardShown in step with the soft keyboard; getStatus and openKeyboard
            // depend on it. Each change also resets the tabs.
            SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardHide(int height) {
                    isKeyboardShown = false;
                    onKeyboardHide();
                }

                @Override
                public void keyBoardShow(int height) {
                    isKeyboardShown = true;
                    onKeyboardShown();
                }
            });

            // The list is the content area and the tab container is the panel, sized to
            // TAB_HEIGHT. mBtnToInput is its trigger. Scroll requests from the manager are passed
            // to the list unchanged.
            final SmartKeyboardManager.Builder builder = new SmartKeyboardManager.Builder(this);
            builder.setContentView(mRecyclerView)
                    .setEmotionKeyboard(mRlInputTabContainer)
                    .setMainTabHeight(TAB_HEIGHT)
                    .setEditText(mEditText)
                    .setEmotionTrigger(mBtnToInput)
                    .addOnContentViewScrollListener(new SmartKeyboardManager.OnContentViewScrollListener() {
                        @Override
                        public void shouldScroll(int dy) {
                            mRecyclerView.scrollBy(0, dy);
                        }
                    });
            mSmartKeyboardManager = builder.create();
            // Shows the panel straight away, so the screen opens in the main-tab mode.
            mSmartKeyboardManager.showEmotionKeyboardWithoutLockContentViewHeightNow();
        }
        // endregion

        // region binding adapter
        {
            // Every row is an ImItemView made by the view factory on mAdapter, so the cast holds.
            // Binding only hands the message to the row.
            mAdapter.setItemBindListener(new SuperAdapter.IViewItemBindData<IMMsg>() {
                @Override
                public void onItemBindData(SuperViewHolder holder, int position, int viewType, final IMMsg data) {
                    ImItemView childView = (ImItemView) holder.itemView;
                    childView.bindData(data);
                }
            });

            linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.addItemDecoration(new SpacesItemDecoration(CHAT_ITEM_SPACE, CHAT_ITEM_SPACE, CHAT_ITEM_SPACE_SHORT));
            mRecyclerView.setAdapter(mAdapter);
        }
        // endregion

        // region BINGDING EVENT LISTENER
        {
            mTvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSendBtnClick();
                }
            });
            mTvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackBtnClick();
                }
            });
            mBtnToInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToInputBtnClick();
                }
            });

            mBtnHoldToTalk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only DOWN and UP (or CANCEL, when the gesture is taken away) are acted on.
                    // Returning true consumes the DOWN, which is what makes the UP reach this
                    // listener.
                    if (MotionEvent.ACTION_DOWN == event.getAction()) {
                        onHoldToTalk();
                    }
                    if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        onReleaseHoldToTalk();
                    }
                    return true;
                }
            });

            mBtnFastwrod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFastwordClick();
                }
            });
        }
    // endregion
    }

    /**
     * When the keyboard closes, the panel comes back with the main tab selected.
     */
    private void onKeyboardHide() {
        openMainTab();
        switchTabBackToMain();
    }

    /**
     * The main tab sits behind the open keyboard. The back button is shown so that pressing it
     * closes the keyboard through onBackBtnClick.
     */
    private void onKeyboardShown() {
        switchTabBackToMain();
        mTvBack.setVisibility(View.VISIBLE);
    }

    /**
     * The system back key follows the same path as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        onBackKeyClick();
    }

    /**
     * Jumps to the last item. With one item or none, it does not scroll.
     */
    private void scrollToBottom() {
        int count = mAdapter.getItemCount();
        if (count > 1) {
            linearLayoutManager.scrollToPositionWithOffset(count - 1, Integer.MIN_VALUE);
        }
    }

    private void scrollToNewest() {
    }
    
    /**
     * Built at construction with an empty list, so it already exists when initViews binds it and
     * when the reader thread reads it.
     */
    private SuperAdapter<IMMsg> mAdapter = new SuperAdapter<IMMsg>(new ArrayList<IMMsg>(), new ISingleView() {
        @Override
        public View getLayoutView(int i) {
            return new ImItemView(STZCLocalTransActivity.this);
        }
    });

    private RecogHintView mRecogHintView = null;

    /**
     * Null or empty text is dropped. Messages added here carry the LOCAL_INPUT role, the only role
     * the reader thread speaks.
     */
    private void sendKeyboardMsg(String msg) {
        try {
            if (msg == null || "".equals(msg)) {
                return;
            }
            IMMsg item = new IMMsg();
            item.setRole(IMMsg.LOCAL_INPUT);
            item.setText(msg);
            mAdapter.appendItem(item);
            scrollToBottom();
        } catch (Exception e) {
            Log.e(TAG, "sendKeyboardMsg: ", e);
        }
    }

    /**
     * After adding a speech message, the reader index moves to that message. Any typed messages
     * not yet read before it are therefore passed over. Any exception is logged, not thrown.
     */
    private void sendReocgMsg(String msg) {
        try {
            if (msg == null || "".equals(msg)) {
                return;
            }
            IMMsg item = new IMMsg();
            item.setRole(IMMsg.LOCAL_SPEECH);
            item.setText(msg);
            mAdapter.appendItem(item);
            scrollToBottom();

            if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                curTtsIndex = mAdapter.getData().size() - 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "sendReocgMsg: ", e);
        }
    }

    /**
     * Blocks a second reader thread. It is set by the thread itself once it runs.
     */
    private boolean looping = false;

    private void startReadMsg() {
        try {
            if (looping) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    looping = true;
                    try {
                        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                            // The reader starts at index 1 whenever the list is non-empty, so the
                            // first message is never read aloud.
                            curTtsIndex = 1;
                        }
                    } catch (Exception e) {

                    }
                    // Polls every 100 ms. A pass handles at most one message, and only when TTS is
                    // idle and no recognition hint is showing. For example, with [greeting, "hi"]
                    // and index 1, "hi" is spoken and the index becomes 2. Later passes wait until
                    // a new item arrives.
                    while (!exitLoop) {
                        try {
                            List<IMMsg> msgs = mAdapter.getData();
                            if ((curTtsIndex < msgs.size()) && !IflyRepoSdk.sharedInstance().isSpeaking() && !mRecogHintView.isShown()) {
                                IMMsg curMsg = msgs.get(curTtsIndex);
                                if (curMsg != null && IMMsg.LOCAL_INPUT.equals(curMsg.getRole())) {
                                    // Uses the session's voice, or "xiaoyu" when the lookup throws
                                    // or returns null or empty.
                                    String voice = "xiaoyu";
                                    try {
                                        voice = SessionRepo.sharedInstance().getSessionInfo().getTransInfo().getVoice();
                                        if (voice == null || "".equals(voice)) {
                                            voice = "xiaoyu";
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "run: ", e);
                                    }
                                    // The listener callbacks do nothing. The loop learns that
                                    // playback has ended only by polling isSpeaking.
                                    IflyRepoSdk.sharedInstance().startTts(curMsg.getText(), voice, new SynthesizerListener() {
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

                                        }

                                        @Override
                                        public void onBufferProgress(int i, int i1, int i2, String s) {

                                        }

                                        @Override
                                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                        }
                                    });
                                }
                                // The index advances for every message it reaches, spoken or not,
                                // so speech messages and null entries are passed over.
                                curTtsIndex++;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "run: ", e);
                        }

                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            Log.e(TAG, "run: ", e);
                        }
                    }
                    // Cleared once the loop has exited.
                    exitLoop = false;
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "readMsg: ", e);
        }
    }

    /**
     * Volatile because onDestroy writes it on the main thread while the reader thread reads it.
     */
    private volatile boolean exitLoop = false;
    /**
     * Index of the next message the reader thread will consider.
     */
    private int curTtsIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.stz_sdk_activity_local_trans);

        // 保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fetched here, before any view is set up.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setLeftBtn(STZTitleBar.STZTitleBarBtnType.BACK, new STZTitleBar.TitleLeftCallback() {
            @Override
            public void onLeftBtnClick() {
                onTitleBackClick();
            }
        });

        initViews();

        // Partial results replace the hint text as they arrive. Only a final result or an error
        // moves the text into the list.
        IflyRepoSdk.sharedInstance().subscribeIflyRecogMsg(new IflyRepoSdk.IflyRecogMsg() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String msg, boolean isLast) {
                Log.e(TAG, "isLast:   " + isLast + " onResult:    " + msg);
                mRecogHintView.setText(msg);
                // On the final result, the tab returns to main at once. One second later the hint
                // text is appended as a speech message and the hint is cleared. Until then,
                // hold-to-talk is refused and the reader is paused.
                if (isLast) {
                    mRecogHintView.setText(msg);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendReocgMsg(mRecogHintView.getText());
                            mRecogHintView.clear();
                        }
                    }, 1000);
                    switchTabBackToMain();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // On error, any partial text already in the hint is still appended after one
                // second, in the same way as a final result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendReocgMsg(mRecogHintView.getText());
                        mRecogHintView.clear();
                    }
                }, 1000);
                ToastUtils.show(STZCLocalTransActivity.this, "网络环境差，请重试");
            }
        });

        // One second after start, the greeting is added, the reader thread starts and hold-to-talk
        // becomes active, in that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendKeyboardMsg("你好，点击橘黄色按钮说话，语音可以转成文字，谢谢！");
                startReadMsg();
                prepared = true;
            }
        }, 1000);

    }

    /**
    *持有时候背景的缩放动画
     */

    private void scaleHoldBg() {
        // Grows the background from 1x to 20x around its centre over 300 ms, speeding up as it
        // goes. Fill-after leaves it enlarged once the animation ends.
        ScaleAnimation animation = new ScaleAnimation(1, 20, 1, 20,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        mHoldBgView.startAnimation(animation);
    }


    @Override
    protected void onDestroy() {
        // Unsubscribes before stopping TTS and then asks the reader thread to end. The thread
        // notices within about one 100 ms poll.
        IflyRepoSdk.sharedInstance().unSubscribeIflyRecogMsg();
        IflyRepoSdk.sharedInstance().stopTts();
        exitLoop = true;
        super.onDestroy();
    }
}
