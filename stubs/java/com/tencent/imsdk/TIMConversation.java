// Stand-in for the IM SDK's TIMConversation (no registry serves it): sends through the in-process TIMManager.
package com.tencent.imsdk;

/**
 * A conversation with one peer.
 */
public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    /**
     * Delivers the message (see {@link TIMManager#getSentMessages}), then reports success on the
     * main thread.
     */
    public void sendMessage(final TIMMessage message, final TIMValueCallBack<TIMMessage> callback) {
        TIMManager.getInstance().deliver(peer, message);
        TIMManager.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(message);
            }
        });
    }
}
