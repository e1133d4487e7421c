// Stand-in for the speech SDK's SpeechRecognizer (no registry serves it): the cloud recognizer is not rebuilt; deliverResult/deliverError are the service's side.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * The process's recognizer. It keeps its parameters, whether it is listening and how much audio
 * was written in the current session; the results come from the service's side. Listener calls
 * run on the main thread.
 */
public class SpeechRecognizer {
    private static SpeechRecognizer sRecognizer;

    private final HashMap<String, String> params = new HashMap<>();
    /** Listener of the current session; it keeps receiving results after stopListening. */
    private RecognizerListener listener;
    private boolean listening;
    private long audioBytes;

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (sRecognizer == null) {
            sRecognizer = new SpeechRecognizer();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(0);
            }
        });
        return sRecognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return sRecognizer;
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

    public synchronized int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        audioBytes = 0;
        return 0;
    }

    public synchronized boolean isListening() {
        return listening;
    }

    /**
     * Audio is taken only while listening.
     */
    public synchronized int writeAudio(byte[] buffer, int offset, int length) {
        if (listening) {
            audioBytes += length;
        }
        return 0;
    }

    /**
     * @return the bytes of audio written since the session started
     */
    public synchronized long getAudioBytes() {
        return audioBytes;
    }

    /**
     * Ends the audio; the session's result may still follow.
     */
    public synchronized void stopListening() {
        if (listening) {
            listening = false;
            final RecognizerListener current = listener;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    current.onEndOfSpeech();
                }
            });
        }
    }

    /**
     * Ends the session; no result follows.
     */
    public synchronized void cancel() {
        listening = false;
        listener = null;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            sRecognizer = null;
        }
        return true;
    }

    /**
     * The service's side: one result in the service's JSON. The last one ends the session, with
     * onEndOfSpeech first when still listening.
     */
    public synchronized void deliverResult(String json, final boolean isLast) {
        final RecognizerListener current = listener;
        if (current == null) {
            return;
        }
        final boolean endOfSpeech = isLast && listening;
        if (isLast) {
            listening = false;
            listener = null;
        }
        final RecognizerResult result = new RecognizerResult(json);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (endOfSpeech) {
                    current.onEndOfSpeech();
                }
                current.onResult(result, isLast);
            }
        });
    }

    /**
     * The service's side: an error, which ends the session.
     */
    public synchronized void deliverError(int code, String description) {
        final RecognizerListener current = listener;
        if (current == null) {
            return;
        }
        listening = false;
        listener = null;
        final SpeechError error = new SpeechError(code, description);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                current.onError(error);
            }
        });
    }

    private static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
