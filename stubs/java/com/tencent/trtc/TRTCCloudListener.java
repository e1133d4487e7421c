// Stand-in for the video SDK's TRTCCloudListener (no registry serves it): room callbacks, empty by default, and the audio-frame listener.
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /**
     * result > 0: ms it took to enter; < 0: an error code.
     */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    /**
     * Called on the capture thread.
     */
    public interface TRTCAudioFrameListener {
        void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
    }
}
