// Stand-in for the video SDK's TRTCCloud (no registry serves it): no renderer or camera; it records the room, preview and remote views, answers through the listener on the main thread, and its other-side entries let a remote user enter or leave and feed microphone frames.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;
    private TRTCCloudListener.TRTCAudioFrameListener mAudioFrameListener;
    /**
     * Null while not in a room.
     */
    private TRTCCloudDef.TRTCParams mParams;
    private boolean mLocalAudio;
    private TXCloudVideoView mLocalView;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    /**
     * Users of the other side now in the room.
     */
    private final Set<String> mRemoteUsers = new LinkedHashSet<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public synchronized void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public synchronized void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        mAudioFrameListener = listener;
    }

    /**
     * Enters at once; onEnterRoom follows, then onRemoteUserEnterRoom for each user already there.
     */
    public synchronized void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = System.currentTimeMillis();
        mParams = params;
        post(l -> l.onEnterRoom(Math.max(1, System.currentTimeMillis() - start)));
        for (String userId : mRemoteUsers) {
            post(l -> l.onRemoteUserEnterRoom(userId));
        }
    }

    /**
     * Leaving stops the preview, the microphone and every remote view.
     */
    public synchronized void exitRoom() {
        mParams = null;
        mLocalAudio = false;
        mLocalView = null;
        mRemoteViews.clear();
        mRemoteUsers.clear();
        post(l -> l.onExitRoom(0));
    }

    public synchronized void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mLocalView = view;
    }

    public synchronized void startLocalAudio() {
        mLocalAudio = true;
    }

    public synchronized void startRemoteView(String userId, TXCloudVideoView view) {
        mRemoteViews.put(userId, view);
    }

    public synchronized TRTCCloudDef.TRTCParams getRoomParams() {
        return mParams;
    }

    public synchronized TXCloudVideoView getLocalView() {
        return mLocalView;
    }

    public synchronized TXCloudVideoView getRemoteView(String userId) {
        return mRemoteViews.get(userId);
    }

    /**
     * Other side: a user enters the room; heard by the listener while this side is in it.
     */
    public synchronized void remoteUserEnter(String userId) {
        mRemoteUsers.add(userId);
        if (mParams != null) {
            post(l -> l.onRemoteUserEnterRoom(userId));
        }
    }

    /**
     * Other side: a user leaves the room.
     */
    public synchronized void remoteUserLeave(String userId) {
        if (mRemoteUsers.remove(userId) && mParams != null) {
            post(l -> l.onRemoteUserLeaveRoom(userId, 0));
        }
    }

    /**
     * Microphone: hands a captured frame to the audio-frame listener on the calling thread, while in
     * a room with local audio started. Returns whether it was delivered.
     */
    public boolean feedCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame) {
        TRTCCloudListener.TRTCAudioFrameListener listener;
        synchronized (this) {
            listener = mParams != null && mLocalAudio ? mAudioFrameListener : null;
        }
        if (listener == null) {
            return false;
        }
        listener.onCapturedAudioFrame(frame);
        return true;
    }

    private interface Callback {
        void call(TRTCCloudListener listener);
    }

    private void post(final Callback callback) {
        mMainHandler.post(() -> {
            TRTCCloudListener listener;
            synchronized (TRTCCloud.this) {
                listener = mListener;
            }
            if (listener != null) {
                callback.call(listener);
            }
        });
    }
}
