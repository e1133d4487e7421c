/*
 * Wraps the Tencent IM SDK: it initialises the SDK, logs in with the IM account and signature that
 * MainLoop fetched, and sends one-to-one text or custom messages. It also turns incoming messages
 * into calls on a single InRoomMsg listener. initTim must come first, because it registers the
 * user config and the message listener before initialising the SDK. Incoming custom messages carry
 * JSON whose type field picks which listener method is called. A forced logout or an expired
 * signature makes MainLoop run at once; that run can fetch the account again and call loginTim.
 */
package cn.alteza.stzsdk.repo;

import android.content.Context;
import android.util.Log;

import cn.alteza.stzsdk.BuildConfig;
import cn.alteza.stzsdk.entity.IMMsg;
import cn.alteza.stzsdk.entity.SessionAccountEntity;
import cn.alteza.stzsdk.entity.session.SessionInfo;
import cn.alteza.stzsdk.entity.tim.IMHangMsg;
import cn.alteza.stzsdk.entity.tim.IMMsgWrapper;
import cn.alteza.stzsdk.entity.tim.IMSessionInfoMsg;
import cn.alteza.stzsdk.entity.tim.IMTransJoinMsg;
import cn.alteza.stzsdk.tools.GsonUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMLogListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.session.SessionWrapper;

import java.util.List;

public class TimRepo {
    private static final String TAG = "TimRepo";
    /**
     * Values of the type field in custom-message JSON. onNewMessages acts on JOIN, HANGUP,
     * SESSION_INFO and the four C2C_CMD status strings below; it matches none of the other names.
     */
    public static final String JOIN = "JOIN";
    public static final String RINGING = "RINGING";
    public static final String HANGUP = "HANGUP";
    public static final String SESSION_INFO = "SESSION_INFO";
    public static final String ONLINE_NUMBER = "ONLINE_NUMBER";
    public static final String C2C_MSG = "C2C_MSG";

    /**
     * These status strings are passed unchanged to InRoomMsg.onTransStatus when a custom message
     * has that type.
     */
    public static final String C2C_CMD_TYPING = "C2C_CMD_TRANS_TYPING";
    public static final String C2C_CMD_TALKING = "C2C_CMD_USER_TALKING";
    public static final String C2C_CMD_STOP_TYPING = "C2C_CMD_STOP_TYPING";
    public static final String C2C_CMD_STOP_TALKING = "C2C_CMD_STOP_TALKING";

    public static final String C2C_TRANS_CHECK = "C2C_TRANS_CHECK";

    public static final String C2C_KEYBOARD = "C2C_KEYBOARD";
    public static final String C2C_QUIT = "C2C_QUIT";
    private static TimRepo sInstance;

    public static final String CMD_UNBIND = "CMD_UNBIND";
    public static final String CMD_REFRESH = "CMD_REFRESH";
    public static final String CMD_SYNC_AD = "CMD_SYNC_AD";
    public static final String CMD_CATCH_LOG = "CMD_CATCH_LOG";
    public static final String CMD_LOCK_SCREEN = "CMD_LOCK_SCREEN";
    public static final String CMD_REBOOT = "CMD_REBOOT";
    public static final String CMD_UNLOCK_SCREEN = "CMD_UNLOCK_SCREEN";
    public static final String CMD_MODIFY_VOLUME = "CMD_MODIFY_VOLUME";
    public static final String CMD_CLEAR_CHACHE = "CMD_CLEAR_CHACHE";
    public static final String CMD_UPDATE = "CMD_UPDATE";


    /**
     * Single receiver of decoded messages, replaced by subscribeInRoomMsg and cleared by
     * unSubscribeInRoomMsg. While it is null, incoming messages are still parsed and logged but
     * delivered nowhere.
     */
    private InRoomMsg mInRoomMsgListener = null;

    /**
     * Sends content as the raw bytes of a custom element in a one-to-one conversation;
     * onNewMessages on the receiving side decodes such bytes as UTF-8 JSON. If addElement returns
     * anything but 0, the message is dropped without sending, and send errors are ignored.
     */
    private void sendCMD(String account, String content) {
        TIMMessage message = new TIMMessage();
        //添加自定义内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        if (0 != message.addElement(elem)) {
            return;
        }
        TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, account)
                .sendMessage(
                        message,
                        new TIMValueCallBack<TIMMessage>() {
                            //发送消息回调
                            @Override
                            public void onError(int code, String desc) {
                                //错误码code含义请参见错误码表
                            }

                            @Override
                            public void onSuccess(TIMMessage msg) {
                            }
                        });
    }

    /**
     * Builds the per-user config and registers the global message listener; initTim calls this
     * before TIMManager.init.
     */
    private void setUserConfig() {
        TIMUserConfig userConfig =
                new TIMUserConfig()
                        .setUserStatusListener(new TIMUserStatusListener() {
                            // Both status events only reset MainLoop's countdown. MainLoop then
                            // runs on its next tick and, if the IM login is not up, fetches the
                            // account again, which leads to loginTim.
                            @Override
                            public void onForceOffline() {
                                //被其他终端踢下线
                                MainLoop.sharedInstance().executeNow();
                            }

                            @Override
                            public void onUserSigExpired() {
                                //用户签名过期了，需要刷新userSig重新登录IM SDK
                                MainLoop.sharedInstance().executeNow();
                            }
                        })
                        .setConnectionListener(new TIMConnListener() {
                            @Override
                            public void onConnected() {

                            }

                            @Override
                            public void onDisconnected(int code, String desc) {

                            }

                            @Override
                            public void onWifiNeedAuth(String name) {

                            }
                        })
                        .setGroupEventListener(new TIMGroupEventListener() {
                            @Override
                            public void onGroupTipsEvent(TIMGroupTipsElem elem) {

                            }
                        })
                        .setRefreshListener(new TIMRefreshListener() {
                            @Override
                            public void onRefresh() {

                            }

                            @Override
                            public void onRefreshConversation(List<TIMConversation> conversations) {

                            }
                        });
        // Receives each batch of new messages. The whole batch sits inside one try, so an
        // exception in one message, such as a null wrapper, skips the rest of that batch.
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                try {
                    synchronized (lastMsgTime) {
                        for (int m = 0; list != null && m < list.size(); m++) {
                            // Every message of the batch is handled, but only its first element.
                            // Its other elements are ignored.
                            TIMMessage msg = list.get(m);
                            // Read before the element checks, but stored in lastMsgTime only for
                            // messages whose first element is not null.
                            long msgTime = msg.timestamp();
                            if (msg.getElementCount() <= 0) continue;
                            if (msg.getElement(0) != null) {
                                TIMElem element = msg.getElement(0);
                                // Text elements are parsed as IMMsg JSON. A null parse result, or
                                // no listener, means the message is only logged.
                                if (element.getType() == TIMElemType.Text) {
                                    TIMTextElem elemText = (TIMTextElem) element;
                                    Log.e(TAG, "tim repo msg text: " + elemText.getText());
                                    IMMsg imMsg = GsonUtils.fromJson(elemText.getText(), IMMsg.class);
                                    if (imMsg != null && mInRoomMsgListener != null) {
                                        mInRoomMsgListener.onImMsg(imMsg);
                                    }
                                }
                                if (element.getType() == TIMElemType.Custom) {
                                    TIMCustomElem elemCustom = (TIMCustomElem) element;
                                    // The custom payload is decoded as UTF-8 and parsed twice:
                                    // first as IMMsgWrapper to read type, then as the concrete
                                    // class that type names.
                                    String elemData = new String(elemCustom.getData(), "UTF-8");
                                    IMMsgWrapper wrapper = GsonUtils.fromJson(elemData, IMMsgWrapper.class);
                                    Log.e(TAG, "tim repo msg custom: " + elemData);
                                    // A null wrapper throws here and ends the batch through the
                                    // outer catch.
                                    String type = wrapper.getType();
                                    // The branches below are separate ifs, but type can equal at
                                    // most one constant, so at most one callback fires per
                                    // message.
                                    if (HANGUP.equals(type)
                                            && mInRoomMsgListener != null) {
                                        IMHangMsg imHangMsg = GsonUtils.fromJson(elemData, IMHangMsg.class);
                                        IMHangMsg.IMHangMsgInner hangMsgInner = null;
                                        // When parsing gives null, the listener is still called,
                                        // with null data; the SESSION_INFO and JOIN branches below
                                        // do the same.
                                        if (imHangMsg != null) {
                                            hangMsgInner = imHangMsg.getData();
                                        }
                                        mInRoomMsgListener.onHangMsg(hangMsgInner);
                                    }
                                    if (SESSION_INFO.equals(type) && mInRoomMsgListener != null) {
                                        IMSessionInfoMsg sessionInfoMsg = GsonUtils.fromJson(elemData, IMSessionInfoMsg.class);
                                        IMSessionInfoMsg.IMSessionInfoInner imSessionInfoInner = null;
                                        if (sessionInfoMsg != null) {
                                            imSessionInfoInner = sessionInfoMsg.getData();
                                        }
                                        mInRoomMsgListener.onSessionInfoMsg(imSessionInfoInner);
                                    }
                                    if (JOIN.equals(type) && mInRoomMsgListener != null) {
                                        IMTransJoinMsg transJoinMsg = GsonUtils.fromJson(elemData, IMTransJoinMsg.class);
                                        SessionInfo sessionInfo = null;
                                        if (transJoinMsg != null) {
                                            sessionInfo = transJoinMsg.getData();
                                        }
                                        mInRoomMsgListener.onTransJoinMsg(sessionInfo);
                                    }

                                    // Status messages carry no data of their own; the listener
                                    // receives the matching constant.
                                    if (C2C_CMD_TALKING.equals(type) && mInRoomMsgListener != null) {
                                        mInRoomMsgListener.onTransStatus(C2C_CMD_TALKING);
                                    }
                                    if (C2C_CMD_TYPING.equals(type) && mInRoomMsgListener != null) {
                                        mInRoomMsgListener.onTransStatus(C2C_CMD_TYPING);
                                    }
                                    if (C2C_CMD_STOP_TALKING.equals(type) && mInRoomMsgListener != null) {
                                        mInRoomMsgListener.onTransStatus(C2C_CMD_STOP_TALKING);
                                    }
                                    if (C2C_CMD_STOP_TYPING.equals(type) && mInRoomMsgListener != null) {
                                        mInRoomMsgListener.onTransStatus(C2C_CMD_STOP_TYPING);
                                    }
                                }
                                // Set for text, custom and any other element type, as long as the
                                // first element exists.
                                lastMsgTime = msgTime;
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onNewMessages exception:" + e.getMessage());
                }
                return true;
            }
        });
        // Local message storage is turned off and read receipts turned on before the config is
        // handed to TIMManager.
        userConfig.disableStorage();
        userConfig.enableReadReceipt(true);
        TIMManager.getInstance().setUserConfig(userConfig);
    }

    public static TimRepo sharedInstance() {
        synchronized (TimRepo.class) {
            if (sInstance == null) {
                sInstance = new TimRepo();
            }
            return sInstance;
        }
    }

    /**
     * Timestamp of the latest message whose first element was present, written by onNewMessages.
     */
    Long lastMsgTime = 0L;

    public void initTim(Context context) {
        // SDKAppID of the IM application
        TIMSdkConfig config = new TIMSdkConfig(BuildConfig.TIM_APPID);
        // Every log line from the IM SDK is forwarded to Logcat at error level under this class's
        // tag.
        config.setLogListener(new TIMLogListener() {
            @Override
            public void log(int level, String tag, String msg) {
                Log.e(TAG, "log: " + msg);
            }
        });
        config.setLogLevel(6);
        // Listeners and user config are set before init. init itself runs only in the app's main
        // process, so in other processes the SDK is not initialised.
        setUserConfig();
        if (SessionWrapper.isMainProcess(context)) {
            TIMManager.getInstance().init(context, config);
        }
    }

    /**
     * MainLoop uses this to decide whether to fetch the account; its account reply handler uses it
     * to decide whether to call loginTim.
     */
    public boolean isLoginOk() {
        return TIMManager.getInstance().getLoginStatus() == 1;
    }

    /**
     * Uses the account cached by MainLoop and is called from MainLoop's account reply after
     * userInfo is stored. If no account is cached, the null dereference is caught and logged, and
     * no login is attempted.
     */
    public void loginTim() {
        try {
            SessionAccountEntity userModel = MainLoop.sharedInstance().getUserInfo();
            final String timAccount = userModel.getImAccount();
            String timSig = userModel.getImUserSig();
            // 登录IM SDK，回调中记录登录结果
            TIMManager.getInstance().login(timAccount, timSig, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "loginTim:   " + timAccount + "   :failed code:" + i + "   msg:" + s);
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "loginTim: success:    " + timAccount);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "loginTim: ", e);
        }
    }

    /**
     * The callbacks are empty, so neither success nor failure of the logout is reported.
     * MainLoop.quit calls this after clearing the account.
     */
    public void logoutTim() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Text counterpart of sendCMD. A receiver running this class's listener parses the text as
     * IMMsg JSON. If addElement fails, the message is dropped without sending.
     */
    public void sendMsg(String account, String content) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elemText = new TIMTextElem();
        elemText.setText(content);
        if (0 != message.addElement(elemText)) {
            return;
        }
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, account).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
            }
        });
    }


    /**
     * Only one listener is held; a new subscription replaces the previous one under the instance
     * lock.
     */
    public void subscribeInRoomMsg(InRoomMsg listener) {
        synchronized (this) {
            mInRoomMsgListener = listener;
        }
    }

    public void unSubscribeInRoomMsg() {
        synchronized (this) {
            mInRoomMsgListener = null;
        }
    }


    /**
     * Called from the SDK message listener. onHangMsg, onSessionInfoMsg and onTransJoinMsg may
     * receive null when the payload did not parse.
     */
    public interface InRoomMsg {
        void onHangMsg(IMHangMsg.IMHangMsgInner inner);

        void onSessionInfoMsg(IMSessionInfoMsg.IMSessionInfoInner inner);

        void onImMsg(IMMsg imMsg);

        void onTransJoinMsg(SessionInfo info);

        void onTransStatus(String status);
    }
}
