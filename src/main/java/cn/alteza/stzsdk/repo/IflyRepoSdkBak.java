/*
 * Feeds 48 kHz 16-bit mono PCM frames into the iFlytek recognizer and wraps its synthesizer, all
 * through one shared instance. Each frame given to writePcmAudio is decimated to 16 kHz with a
 * volume figure, then appended to a detection list where sustained quiet marks sentence breaks
 * and, after a long quiet run or enough pieces, a finish. The finished batch is snapshotted, its
 * quiet segments are muted on a pool thread, and it is queued. Every writePcmAudio call then
 * drains up to ten queued pieces into the recognizer, starting it first and stopping it once the
 * queue empties. Recognizer callbacks come back here and are assembled into text for the
 * subscribed listener, either as progressively corrected partials or as one final sentence. build
 * must run before the recognizer or synthesizer methods are used.
 */
package cn.alteza.stzsdk.repo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.alteza.stzsdk.entity.ifly.IflyAdjustedAudioPiece;
import cn.alteza.stzsdk.tools.IflyJsonParser;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.tencent.trtc.TRTCCloudDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RecognizerListener: startRecognize and startRecognizeDirectAndWpgs pass this to
 * startListening, so the SDK's callbacks land in onResult and onError below.
 */
public class IflyRepoSdkBak implements RecognizerListener {

    /**
     * Decimation factor from 48000 to 16000 Hz, so one sample in every three is kept and the other
     * two are dropped.
     */
    private static final int rate = 3;
    /**
     * Bytes advanced per kept sample: three 16-bit samples of two bytes each, so the input is read
     * at offsets 0, 6, 12 and so on.
     */
    private static final int step = 6;
    /**
     * Divisor applied in the volume formula of resampleK48toK16.
     */
    private static final int bitV = 2;
    private static final int mdRate = 16000;
    private static final int dstQ = 32;//16 * 2

    private static final int srcChanel = 1;
    private static final int srcBit = 16;
    private static final int srcRate = 48000;
    private static final int srcQ = 96;//1(chanel)*16(bit)*48000(rate)/1000

    /**
     * These window sizes count pieces, not milliseconds: the last 50 pieces decide a sentence
     * break and the last 150 decide a finish; the seconds noted assume 20 ms pieces, as the
     * timestamps logged by muteCacheFragment do.
     */
    private static final int breakCheck = 50;//1s
    private static final int finishCheck = 150;//3s

    private static final String TAG = "IflyRepoSdk";
    /**
     * Lazily created by sharedInstance under the class lock.
     */
    private static IflyRepoSdkBak sInstance = null;
    /**
     * Set by whichever start method ran last; onResult uses it to choose between the
     * corrected-partials path and the final-only path.
     */
    private boolean isWpgs = false;
    private IflyRecogMsg mIflyRecogMsgListener = null;

    private SpeechRecognizer mIat = null;
    private SpeechSynthesizer mTts = null;
    private String resultType = "json";
    private String language = "zh_cn";
    private String accent = "mandarin";
    private String iat_vadbos = "5000";
    private String iat_vadeos = "3000";
    private String iat_punc = "1";
    private String voicer = "xiaoyu";
    private String mEngineType = "cloud";

    /**
     * Insertion-ordered map from sn to segment text for the corrected-partials mode;
     * printWpgsResult concatenates it, and it is emptied on the last result or on any parse
     * failure.
     */
    private HashMap<String, String> mIatWpgsResults = new LinkedHashMap<String, String>();
    /**
     * Segments of the final-only mode keyed by sn; getResultStr sorts them by sn when ls arrives
     * and then clears them.
     */
    HashMap<Integer, String> mIatResults = new HashMap<>();

    /**
     * Queue of pieces ready to send to the recognizer, and also the lock shared by insertCache on
     * pool threads and sendToRecognize on the frame thread.
     */
    private LinkedList<IflyAdjustedAudioPiece> cacheToRead = new LinkedList<>();

    /**
     * Pieces since the last finish, used by processCachedAudio for break and finish detection; it
     * has no lock, and in the code here it is touched only on the thread calling writePcmAudio.
     */
    final List<IflyAdjustedAudioPiece> cacheAudioList = new ArrayList<>();

    private void checkFinish() {
        // The snapshot is taken and the shared list cleared on the calling thread, so detection
        // restarts empty for the next frame while the pool thread works on its own copy; muting
        // must run before insertCache, because insertCache skips pieces whose data was nulled.
        final List<IflyAdjustedAudioPiece> tmpCacheAudioList = new ArrayList<>();
        tmpCacheAudioList.addAll(cacheAudioList);
        cacheAudioList.clear();
        newThread(new Runnable() {
            @Override
            public void run() {
                muteCacheFragment(tmpCacheAudioList);
                insertCache(tmpCacheAudioList);
            }
        });
    }

    private IflyRepoSdkBak() {

    }

    /**
     * Holding the class lock around the null check keeps concurrent first calls from creating two
     * instances.
     */
    public static IflyRepoSdkBak sharedInstance() {
        synchronized (IflyRepoSdkBak.class) {
            if (sInstance == null) {
                sInstance = new IflyRepoSdkBak();
            }
            return sInstance;
        }
    }

    private void setParam(boolean isMicInput, boolean isWpgs) {
        // Clearing params first resets earlier settings, so each session starts only from the
        // values set below.
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);
        mIat.setParameter("result_type", resultType);
        if ("zh_cn".equals(language)) {
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", accent);
        } else {
            mIat.setParameter("language", language);
        }
        mIat.setParameter("vad_enable", "1");

        // Corrected-partials mode uses a 1000 ms front-silence limit and a 10000 ms end-silence
        // limit instead of the 5000 and 3000 held in the fields.
        if (isWpgs) {
            mIat.setParameter("vad_bos", "1000");
            mIat.setParameter("vad_eos", "10000");
        } else {
            mIat.setParameter("vad_bos", iat_vadbos);
            mIat.setParameter("vad_eos", iat_vadeos);
        }
        mIat.setParameter("asr_ptt", iat_punc);
        if (isWpgs) {
            mIat.setParameter("dwa", "wpgs");//动态修正
        }
        mIat.setParameter("cloud_grammar", null);
        mIat.setParameter("subject", null);
        mIat.setParameter("audio_format", "pcm");
        // Source 1 records from the microphone; -1 expects audio pushed through writeAudio, which
        // is how sendToRecognize and writeAudioToIfly feed it.
        if (isMicInput) {
            mIat.setParameter("audio_source", "1");
        } else {
            mIat.setParameter("audio_source", "-1");
        }
    }

    /**
     * Sets voice_name from the voicer field, then starts synthesis and returns the SDK's result
     * code; requires build to have created mTts.
     */
    public int startTts(String text, String voice, SynthesizerListener listener) {
        mTts.setParameter("voice_name", voicer);
        return mTts.startSpeaking(text, listener);
    }

    public void stopTts() {
        mTts.stopSpeaking();
    }

    /**
     * Any exception, such as a call made before build, is reported as not speaking.
     */
    public boolean isSpeaking() {
        try {
            return mTts.isSpeaking();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * A null context does nothing and leaves the engines null; the utility is set up before the
     * synthesizer and recognizer are created, and the application context keeps the engines from
     * being tied to an activity.
     */
    public void build(Context context) {
        if (context != null) {
            SpeechUtility.createUtility(context.getApplicationContext(), "appid=YOUR_IFLYTEK_APPID");
            Setting.setLogLevel(Setting.LOG_LEVEL.low);
            initTts(context.getApplicationContext());
            initmIat(context.getApplicationContext());
        }
    }

    private void initmIat(Context context) {
        mIat = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int i) {
            }
        });
    }

    /**
     * Parameters are applied right after creation, so the first startTts already speaks with them.
     */
    private void initTts(Context context) {
        mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int i) {
            }
        });
        setTtsParam();
    }


    /**
     * An exception, for instance before build, is logged and treated as not listening.
     */
    public boolean isListening() {
        try {
            return mIat.isListening();
        } catch (Exception e) {
            Log.e(TAG, "isListening: ", e);
        }
        return false;
    }

    private void newThread(Runnable runnable) {
        newThreadPool.execute(runnable);
    }

    /**
     * Cached pool that reuses idle threads and creates new ones on demand; its threads are named
     * with a running counter, and their uncaught exceptions are logged by the handler set below.
     */
    ExecutorService newThreadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        int count = 0;

        @Override
        public Thread newThread(Runnable r) {
            Log.i(TAG, "新开的线程: newThreadPool_" + count);
            Thread thread = new Thread(r, "newThreadPool_" + count++);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.i(TAG, "uncaughtException: " + t.getName() + "  e: " + e.getMessage());
                }
            });
            return thread;
        }
    });

    /**
     * Only non-empty pieces take part; others are dropped and leave the list unchanged.
     */
    private void processCachedAudio(IflyAdjustedAudioPiece adjustedAudioPiece) {
        if (adjustedAudioPiece != null && adjustedAudioPiece.getData() != null && adjustedAudioPiece.getData().length > 0) {
            cacheAudioList.add(adjustedAudioPiece);
            // Start indexes of the last 150 and last 50 pieces, clamped to 0 while the list is
            // still shorter; with 120 pieces they are 0 and 70.
            int index = cacheAudioList.size() - finishCheck;
            if (index < 0) {
                index = 0;
            }
            int index2 = cacheAudioList.size() - breakCheck;
            if (index2 < 0) {
                index2 = 0;
            }
            double sum = 0;
            double sum2 = 0;
            int cnt = 0;
            int cnt2 = 0;
            for (int i = index; i < cacheAudioList.size(); i++) {
                IflyAdjustedAudioPiece piece = cacheAudioList.get(i);
                if (piece != null && piece.getData() != null && piece.getData().length > 0) {
                    // Every piece in the window is reset to NORMAL on each pass, so only the
                    // newest piece can carry FINISH after this call.
                    piece.setvTag(IflyAdjustedAudioPiece.V_TAG.NORMAL);
                    //求音量平均值
                    sum += piece.getVolume();
                    cnt++;
                    if (i >= index2) {
                        //求音量平均值
                        sum2 += piece.getVolume();
                        cnt2++;
                    }
                }
            }
            // A break needs at least 50 pieces and a mean volume below 0.1 over the last 50, and
            // it is set on the newest piece only.
            if (cacheAudioList.size() >= breakCheck) {
                if (sum2 / (double) cnt2 < 0.1) {
                    adjustedAudioPiece.setBreak(true);//一句话结束
                }
            }
            // A finish needs 150 pieces with a quiet last 150; failing that, a list of 3000 pieces
            // (about 60 s at 20 ms each) is finished anyway, so the list is cut at 3000.
            if (cacheAudioList.size() >= finishCheck) {
                if (sum / (double) cnt < 0.1) {
                    adjustedAudioPiece.setvTag(IflyAdjustedAudioPiece.V_TAG.FINISH);//录音结束可以识别了
                    checkFinish();
                } else if (cacheAudioList.size() >= 3000) {
                    adjustedAudioPiece.setvTag(IflyAdjustedAudioPiece.V_TAG.FINISH);//强制结束录音
                    checkFinish();
                }
            }
        }
    }

    /**
     * Walks the snapshot as runs of non-break pieces closed by a break piece; lastBreak starts
     * true, so a leading non-break piece opens the first run.
     */
    private void muteCacheFragment(List<IflyAdjustedAudioPiece> cacheAudioList) {
        int start = 0;
        boolean lastBreak = true;
        double moyVolume;
        double vSum = 0.0F;
        int cn = 0;
        for (int i = 0; i < cacheAudioList.size(); i++) {
            IflyAdjustedAudioPiece piece = cacheAudioList.get(i);
            if (piece == null) {
                continue;
            }
            if (piece.getData() == null) {
                continue;
            }
            if (!piece.isBreak() && lastBreak) {//寻找开始
                start = i;
            } else if (piece.isBreak() && !lastBreak && start < i) {//遇到结束
                // The run's mean counts only pieces with positive volume, so silent pieces do not
                // pull it down; a run with no positive volume is left as is.
                vSum = 0.0F;
                cn = 0;
                for (int j = start; j < i; j++) {
                    IflyAdjustedAudioPiece p = cacheAudioList.get(j);
                    if (p == null) {
                        continue;
                    }
                    if (p.isBreak()) {
                        continue;
                    }
                    if (p.getVolume() > 0) {
                        vSum += p.getVolume();
                        cn++;
                    }
                }
                if (cn > 0) {
                    moyVolume = vSum / cn;
                    Log.e(TAG, "muteCacheFragment:" + moyVolume + " need mute: " + (moyVolume < 3) + ("from: " + start * 0.02f + " to: " + i * 0.02f));
                    // Runs whose mean is below 6 have their data nulled and are flagged mute, so
                    // insertCache later skips them; for example, volumes 4, 5 and 0 give a mean of
                    // 4.5 and the run is muted. A run that no break piece closes is never checked.
                    if (moyVolume < 6) {
                        for (int l = start; l < i; l++) {
                            IflyAdjustedAudioPiece p = cacheAudioList.get(l);
                            p.setData(null);
                            p.setMute(true);
                        }
                    }
                }
            }
            // Updated only for pieces that have data, since null pieces continue above.
            lastBreak = piece.isBreak();
        }
    }

    /**
     * 从48000 16位单声道 转成16000 16位单声道，并计算音量
     */
    public static IflyAdjustedAudioPiece resampleK48toK16(byte[] src) {
        try {
            if (src != null && src.length > 0) {
                // The output holds one 2-byte sample per 6 input bytes; a 1920-byte frame (20 ms
                // at 48 kHz) yields 640 bytes, the per-piece size that copyOfCacheFragment
                // allocates for.
                byte[] resample = new byte[(src.length / (rate * 2)) * 2];
                int s = 0;
                int sum = 0;
                for (int l = 0; l < src.length; l += step) {
                    // Rebuilds each kept sample from little-endian bytes, with the low byte masked
                    // so its sign does not spread, and writes it back little-endian at the output
                    // position, which advances by 2 each time.
                    short a = (short) ((src[l + 1] << 8) | (src[l] & 0xff));
                    resample[s] = (byte) (a >> 0);
                    resample[s + 1] = (byte) (a >> 8);
                    s += rate - 1;
                    int v = Math.abs(a);
                    // Math.abs of -32768 stays 32768 as an int, so it is clamped to 32767.
                    if (v > 32767) {
                        v = 32767;
                    }
                    sum += v;

                }

                // Volume is the kept-sample magnitude sum divided by the input byte count, then
                // scaled by 100, halved and divided by 3277 in integer steps; 320 kept samples of
                // 3277 in a 1920-byte frame give 546, then 54600, then 27300, and a volume of 8.
                // Any exception yields null, which writePcmAudio ignores.
                return new IflyAdjustedAudioPiece(((sum / src.length) * 100 / bitV) / 3277, resample);
            }
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * Guarded by this, the same lock the start methods hold, so the listener cannot be swapped
     * midway through a start.
     */
    public void subscribeIflyRecogMsg(IflyRecogMsg iflyRecogMsg) {
        synchronized (this) {
            this.mIflyRecogMsgListener = iflyRecogMsg;
        }
    }

    public void unSubscribeIflyRecogMsg() {
        synchronized (this) {
            this.mIflyRecogMsgListener = null;
        }
    }

    /**
     * Starts a microphone session in corrected-partials mode; it does nothing if the recognizer is
     * already listening or no listener is subscribed, and exceptions are only logged.
     */
    public void startRecognizeDirectAndWpgs() {
        synchronized (this) {
            isWpgs = true;
            String dialect = null;
            try {
                if (MainLoop.sharedInstance().getUserInfo() != null) {
                    dialect = MainLoop.sharedInstance().getUserInfo().getWordToVoiceDialect();
                }
                if (!mIat.isListening() && mIflyRecogMsgListener != null) {
                    setParam(true, true);

                    // A non-empty dialect from the user info replaces the accent for Mandarin;
                    // other languages keep the language already set by setParam.
                    if (dialect != null && !"".equals(dialect)) {
                        if ("zh_cn".equals(language)) {
                            mIat.setParameter("language", "zh_cn");
                            mIat.setParameter("accent", dialect);
                        } else {
                            mIat.setParameter("language", language);
                        }
                    }
                    mIat.startListening(this);
                    if (mIflyRecogMsgListener != null) {
                        mIflyRecogMsgListener.onStart();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "startRecognize: ", e);
            }
        }
    }

    /**
     * Final-only mode fed through writeAudio; sendToRecognize calls it on every drain, and the
     * isListening check turns repeated calls during a session into no-ops for the recognizer.
     */
    public void startRecognize() {
        synchronized (this) {
            isWpgs = false;
            String dialect = null;
            try {
                if (MainLoop.sharedInstance().getUserInfo() != null) {
                    dialect = MainLoop.sharedInstance().getUserInfo().getWordToVoiceDialect();
                }
                if (!mIat.isListening() && mIflyRecogMsgListener != null) {
                    setParam(false, false);

                    if (dialect != null && !"".equals(dialect)) {
                        if ("zh_cn".equals(language)) {
                            mIat.setParameter("language", "zh_cn");
                            mIat.setParameter("accent", dialect);
                        } else {
                            mIat.setParameter("language", language);
                        }
                    }
                    mIat.startListening(this);
                    if (mIflyRecogMsgListener != null) {
                        mIflyRecogMsgListener.onStart();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "startRecognize: ", e);
            }
        }
    }

    /**
     * Ends audio input so the recognizer can deliver its last result; sendToRecognize calls it
     * when the queue empties.
     */
    public void stopRecognize() {
        mIat.stopListening();
    }

    /**
     * Cancels any running session before releasing the recognizer.
     */
    private void destroy() {
        mIat.cancel();
        mIat.destroy();
    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        Log.e(TAG, "onResult: " + recognizerResult.getResultString());
        // Corrected-partials mode forwards every partial text with its isLast flag; final-only
        // mode forwards only when isLast is true, after getResultStr has joined the stored
        // segments.
        if (isWpgs) {
            String result = printWpgsResult(recognizerResult);
            if (mIflyRecogMsgListener != null) {
                mIflyRecogMsgListener.onResult(result, isLast);
            }
            if (isLast) {
                // Clearing on the last result starts the next session with no leftover segments.
                mIatWpgsResults.clear();
            }
        } else {
            String result = getResultStr(recognizerResult);
            if (isLast && mIflyRecogMsgListener != null) {
                mIflyRecogMsgListener.onResult(result, isLast);
            }
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        Log.e(TAG, "onError: " + speechError.getErrorCode());
        if (mIflyRecogMsgListener != null) {
            // Passes the SDK error code and its plain description to the listener, if one is
            // subscribed.
            mIflyRecogMsgListener.onError(speechError.getErrorCode(), speechError.getPlainDescription(true));
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
        Log.e(TAG, "onEvent: " + i + "-" + i1 + "-" + i2);
    }

    /**
     * With pgs set to rpl, the rg range names earlier sn entries that this result replaces; for
     * example, sn 3 with rg [1,2] removes entries 1 and 2 before adding 3, so the concatenation
     * shows only the corrected text.
     */
    private String printWpgsResult(RecognizerResult results) {
        if (results == null) {
            return "";
        }
        try {
            String text = IflyJsonParser.parseIatResult(results.getResultString());
            String sn = null;
            String pgs = null;
            String rg = null;
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                sn = resultJson.optString("sn");
                pgs = resultJson.optString("pgs");
                rg = resultJson.optString("rg");
            } catch (JSONException e) {
                Log.e(TAG, "printWpgsResult: ", e);
            }
            if (pgs.equals("rpl")) {
                String[] rgs = rg.replace("[", "").replace("]", "").split(",");
                int begin = Integer.parseInt(rgs[0]);
                int end = Integer.parseInt(rgs[1]);
                for (int i = begin; i <= end; i++) {
                    mIatWpgsResults.remove("" + i);
                }
            }
            mIatWpgsResults.put(sn, text);
            StringBuffer resultBuffer = new StringBuffer();
            // Keys come out in the LinkedHashMap's insertion order, which is the order in which
            // each sn arrived.
            for (String key : mIatWpgsResults.keySet()) {
                resultBuffer.append(mIatWpgsResults.get(key));
            }
            return resultBuffer.toString();
        } catch (Exception e) {
            Log.e(TAG, "printWpgsResult: ", e);
            // Any failure drops all accumulated segments and returns an empty string.
            mIatWpgsResults.clear();
        }
        return "";
    }

    /**
     * Called for every incoming frame, so the queue drains at up to ten pieces per frame; a failed
     * write is ignored and the piece is still removed.
     */
    private void sendToRecognize() {
        synchronized (cacheToRead) {
            if(cacheToRead!=null&&cacheToRead.size()>0){
                startRecognize();//如果没有收到过写入事件，应该开启一下
                for (int i = 0; i < Math.min(cacheToRead.size(), 10); i++) {
                    IflyAdjustedAudioPiece audioPiece = cacheToRead.peekFirst();
                    if (audioPiece != null) {
                        if (audioPiece.getData() != null && audioPiece.getData().length > 0) {
                            try {
                                mIat.writeAudio(audioPiece.getData(), 0, audioPiece.getData().length);
                            } catch (Exception e) {
                            }
                        }
                        cacheToRead.removeFirst();
                    }
                }
                // Stopping once the queue is empty lets the recognizer finish the utterance; the
                // next batch from insertCache then starts a new session through startRecognize.
                if (cacheToRead.size() <= 0) {
                    stopRecognize();
                }
            }
        }
    }

    /**
     * Runs on a pool thread after muting, so pieces with nulled data are left out and only audio
     * with content reaches the queue.
     */
    private void insertCache(List<IflyAdjustedAudioPiece> audioDataList) {
        synchronized (cacheToRead) {
            if (audioDataList != null && audioDataList.size() > 0) {
                for (int i = 0; i < audioDataList.size(); i++) {
                    if (audioDataList.get(i).getData() != null && audioDataList.get(i).getData().length > 0) {
                        cacheToRead.add(audioDataList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Concatenates piece data into a buffer sized at 640 bytes per piece, skipping empty pieces,
     * so the bytes after the last copied one stay zero; three pieces with one muted give 1280
     * copied bytes in a 1920-byte array.
     */
    private byte[] copyOfCacheFragment(List<IflyAdjustedAudioPiece> cacheAudioList) {
        Log.e(TAG, "copyOfCacheFragment: " + cacheAudioList.size());
        byte[] mdata = new byte[cacheAudioList.size() * 640];
        int q = 0;
        for (int i = 0; i < cacheAudioList.size(); i++) {
            IflyAdjustedAudioPiece piece = cacheAudioList.get(i);
            if (piece == null || piece.getData() == null || piece.getData().length <= 0) {
                continue;
            }
            for (int j = 0; j < cacheAudioList.get(i).getData().length; j++) {
                mdata[q] = cacheAudioList.get(i).getData()[j];
                q++;
            }
        }
        return mdata;
    }

    /**
     * 重采样后缓存并检测断句，再把缓存的音频送去识别
     */
    public void writePcmAudio(TRTCCloudDef.TRTCAudioFrame audioFrame) {
        // Any exception is swallowed, and sendToRecognize runs even when the frame is null or
        // resampling fails, so queued audio keeps draining.
        try {
            if (audioFrame != null && audioFrame.data != null) {
                try {
                    IflyAdjustedAudioPiece piece = resampleK48toK16(audioFrame.data);
                    if (piece != null) {
                        processCachedAudio(piece);
                    }
                } catch (Exception e) {
                }
            }
            sendToRecognize();
        } catch (Exception e) {
        }
    }

    /**
     * Writes straight to the recognizer, bypassing the cache and break detection; it does not
     * start a session itself.
     */
    public void writeAudioToIfly(byte[] data) {
        if (data != null) {
            try {
                mIat.writeAudio(data, 0, data.length);
            } catch (Exception e) {
            }
        }
    }

    private String getResultStr(RecognizerResult recognizerResult) {
        if (recognizerResult == null) {
            return "";
        }
        try {
            String text = IflyJsonParser.parseIatResult(recognizerResult.getResultString());

            Integer sn = null;
            // ls starts true, so a result whose JSON cannot be parsed still closes the sentence,
            // while valid JSON with no ls reads as false.
            Boolean ls = true;
            try {
                JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
                sn = resultJson.optInt("sn", -1);
                ls = resultJson.optBoolean("ls");
            } catch (Exception e) {
                Log.e(TAG, "getResultStr: ", e);
            }
            // sn stays null only when parsing throws; otherwise a missing sn is stored under -1.
            if (sn != null) {
                mIatResults.put(sn, text);
            }
            if (ls) {
                // Sorting by sn restores segment order; segments are trimmed, empty ones are
                // skipped, and the store is cleared for the next sentence.
                Map<Integer, String> map = new TreeMap<>(new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1.compareTo(o2);
                    }
                });
                if (!mIatResults.isEmpty()) {
                    try {
                        map.putAll(mIatResults);
                    } catch (Exception e) {
                        Log.e(TAG, "getResultStr: ", e);
                    }
                }
                StringBuffer resultBuffer = new StringBuffer();
                for (Integer key : map.keySet()) {
                    String tmp = map.get(key);
                    if (tmp == null || "".equals(tmp)) {
                        continue;
                    }
                    tmp = tmp.trim();
                    resultBuffer.append(tmp);
                }
                mIatResults.clear();
                String resultString = resultBuffer.toString();
                // One leading ASCII or full-width comma, period or question mark is dropped; for
                // example, segments 1 '，你好' and 2 '世界' give '你好世界'.
                if (resultString != null && resultString.length() > 0 && (resultString.charAt(0) == ',' || resultString.charAt(0) == '.' || resultString.charAt(0) == '?' || resultString.charAt(0) == '，' || resultString.charAt(0) == '。' || resultString.charAt(0) == '？')) {
                    return resultString.substring(1);
                } else {
                    return resultString;
                }
            } else {
                // Results that are not final only accumulate and return empty text, which onResult
                // does not forward.
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "getResultStr: ", e);
        }
        return "";
    }


    /**
     * The cloud engine gets the configured voice, speed and pitch of 50 and full volume; the local
     * engine gets an empty voice name.
     */
    private void setTtsParam() {
        //合成参数设置，详见《科大讯飞MSC API手册(Android)》SpeechSynthesizer 类
        mTts.setParameter("params", null);
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("tts_data_notify", "1");
            mTts.setParameter("voice_name", voicer);
            mTts.setParameter("speed", "50");
            mTts.setParameter("pitch", "50");
            mTts.setParameter("volume", "100");
        } else {
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("voice_name", "");

        }
        // Stream type 3 is Android's music stream.
        mTts.setParameter("stream_type", "3");

        //audiofocus 音频焦点
        mTts.setParameter("request_audio_focus", "false");
    }


    /**
     * Opens a .txt file under a fixed external storage folder, creating it if absent; the stream
     * truncates an existing file, and null is returned on failure, including when the folder does
     * not exist.
     */
    private FileOutputStream openFile(String fileName) {
        try {
            String filePath = "/sdcard/sdkdemo/" + fileName + ".txt";
            File file = new File(filePath);

            if (!file.exists()) {
                //创建文件
                file.createNewFile();
            }
            return new FileOutputStream(file);
        } catch (Exception e) {
            Log.e(TAG, "openFile: ", e);
        }
        return null;
    }

    /**
     * The stream is closed after the single write, so each opened stream serves one call.
     */
    private void writeBytesToFile(FileOutputStream fileOutputStream, byte[] data) {
        try {
            fileOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listener contract: onStart after a session starts, onResult with text and a final flag, and
     * onError with the SDK code and description.
     */
    public interface IflyRecogMsg {

        void onError(int errorCode, String errStr);

        void onStart();

        /**
         * @param words String
         * @param end   boolean 是否最终结果
         */
        void onResult(String words, boolean end);

    }

}
