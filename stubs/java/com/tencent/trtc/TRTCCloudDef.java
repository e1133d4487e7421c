// Stand-in for the video SDK's TRTCCloudDef (no registry serves it): the room parameters and the audio frame.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    /**
     * Who enters which room.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    /**
     * One captured frame: 16-bit little-endian PCM, 48 kHz mono from the microphone.
     */
    public static class TRTCAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
    }
}
