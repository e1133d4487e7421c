// Stand-in for the IM SDK's TIMManager (no registry serves it): in-process; receiveMessage is the other side's entry.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login state, message listeners and the messages sent to each peer, all kept in this process.
 * Every callback runs on the main thread.
 */
public class TIMManager {
    private static final String TAG = "TIMManager";
    /** The SDK's code for a login with an empty account or signature. */
    private static final int ERR_INVALID_PARAMETERS = 6017;
    private static final TIMManager sInstance = new TIMManager();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<TIMMessage>> sentMessages = new HashMap<>();
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private volatile String loginAccount;

    public static TIMManager getInstance() {
        return sInstance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMManager addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
        return this;
    }

    /**
     * A non-empty account and signature log in; the signature is not checked further.
     */
    public void login(final String account, String userSig, final TIMCallBack callback) {
        if (account == null || account.isEmpty() || userSig == null || userSig.isEmpty()) {
            log("login refused: empty account or signature");
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERR_INVALID_PARAMETERS, "invalid parameters");
                }
            });
            return;
        }
        loginAccount = account;
        log("login: " + account);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        log("logout: " + loginAccount);
        loginAccount = null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * @return 1 when logged in, 3 when not (the SDK's status values)
     */
    public int getLoginStatus() {
        return loginAccount != null ? 1 : 3;
    }

    /**
     * @param type only {@link TIMConversationType#C2C} exists here
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }

    /**
     * The other side's entry: messages from {@code sender} reach the listeners on the main
     * thread in one batch, each stamped with the current time when it has none.
     */
    public void receiveMessage(String sender, final TIMMessage... messages) {
        for (TIMMessage message : messages) {
            if (message.time == 0) {
                message.time = System.currentTimeMillis() / 1000;
            }
        }
        log("message from " + sender);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : messageListeners) {
                    listener.onNewMessages(Arrays.asList(messages));
                }
            }
        });
    }

    /**
     * What was sent to {@code peer} so far, oldest first; this is what the other side reads.
     */
    public synchronized List<TIMMessage> getSentMessages(String peer) {
        List<TIMMessage> sent = sentMessages.get(peer);
        return sent == null ? new ArrayList<TIMMessage>() : new ArrayList<>(sent);
    }

    /** Called by TIMConversation: a message to oneself comes back, any other is recorded as sent. */
    void deliver(String peer, TIMMessage message) {
        message.time = System.currentTimeMillis() / 1000;
        if (peer.equals(loginAccount)) {
            receiveMessage(peer, message);
            return;
        }
        synchronized (this) {
            List<TIMMessage> sent = sentMessages.get(peer);
            if (sent == null) {
                sent = new ArrayList<>();
                sentMessages.put(peer, sent);
            }
            sent.add(message);
        }
    }

    void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private void log(String msg) {
        if (sdkConfig != null && sdkConfig.logListener != null) {
            sdkConfig.logListener.log(sdkConfig.logLevel, TAG, msg);
        }
    }
}
