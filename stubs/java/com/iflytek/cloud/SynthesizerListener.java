// Stand-in for the speech SDK's SynthesizerListener (no registry serves it).
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /**
     * @param error null when the text was spoken to the end
     */
    void onCompleted(SpeechError error);

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
