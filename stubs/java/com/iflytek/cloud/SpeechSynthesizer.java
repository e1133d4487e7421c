// Stand-in for the speech SDK's SpeechSynthesizer (no registry serves it): the cloud synthesizer is not rebuilt; speaking lasts a time that grows with the text.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * The process's synthesizer. It keeps its parameters and "speaks" each text for
 * {@link #MS_PER_CHAR} per character. Listener calls run on the main thread.
 */
public class SpeechSynthesizer {
    private static final long MS_PER_CHAR = 150;
    private static SpeechSynthesizer sSynthesizer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<>();
    /** Ends the current text; null when not speaking. */
    private Runnable completion;
    private String lastSpokenText;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        if (sSynthesizer == null) {
            sSynthesizer = new SpeechSynthesizer();
        }
        sSynthesizer.handler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(0);
            }
        });
        return sSynthesizer;
    }

    public static synchronized SpeechSynthesizer getSynthesizer() {
        return sSynthesizer;
    }

    /**
     * A null value removes the key; ("params", null) removes every parameter.
     */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Cuts off any text being spoken and speaks this one.
     *
     * @return 0, the text is accepted
     */
    public synchronized int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        lastSpokenText = text;
        completion = new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (completion != this) {
                        return;
                    }
                    completion = null;
                }
                listener.onCompleted(null);
            }
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        handler.postDelayed(completion, MS_PER_CHAR * text.length());
        return 0;
    }

    public synchronized boolean isSpeaking() {
        return completion != null;
    }

    /**
     * Ends the text at once; onCompleted is not called.
     */
    public synchronized void stopSpeaking() {
        if (completion != null) {
            handler.removeCallbacks(completion);
            completion = null;
        }
    }

    /**
     * @return the text spoken last, or being spoken now
     */
    public synchronized String getLastSpokenText() {
        return lastSpokenText;
    }
}
