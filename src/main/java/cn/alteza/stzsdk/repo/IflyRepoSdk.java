/*
 * Turns 48 kHz 16-bit mono PCM frames into 16 kHz pieces that each carry a volume score, feeds
 * them to one shared speech recognizer, and assembles its results into text for one subscribed
 * listener; it also drives a speech synthesizer. build must run first, as it creates the
 * recognizer and synthesizer that the other calls use. onCapturedAudioFrame starts recognition
 * when a ten-piece volume window looks like speech, and writes pieces from a 50-piece delay
 * buffer. writePcmAudio gathers an utterance until a quiet or overlong end, mutes weak stretches
 * on a pool thread, and queues the rest for sendToRecognize. isWpgs picks how results become text.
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

import org.json.JSONObject;

/**
 * 科大讯飞的SDK仓库
 */
public class IflyRepoSdk implements RecognizerListener {

    /**
     * Set by the two start methods. When true, onResult rebuilds the partial text with
     * printWpgsResult for every result; otherwise getResultStr collects segments and only the last
     * result is forwarded.
     */
    private boolean isWpgs=false;

    private static final String TAG = "IflyRepoSdk";

    /**
     * The single subscriber. The start methods do nothing while it is null, and all result, error
     * and start notices go to it.
     */
    private IflyRecogMsg mIflyRecogMsgListener=null;
    private static final int srcChanel = 1;
    /**
     * Bytes in one 16-bit output sample; also a divisor in the volume formula of resampleK48toK16.
     */
    private static final int BYTES_PER_SAMPLE = 2;
    public interface IflyRecogMsg{
        void onResult(String result,boolean isLast);
        void onError(int code,String error);
        void onStart();
    }

    /**
     * Returned by onCapturedAudioFrame. vol is the average volume of the ten-piece window and wid
     * is its maximum minus its minimum; both stay 0 until the window holds ten pieces.
     */
    public class VolumeStats{
        public double vol=0;
        public double wid=0;
        public double mvol=0;
        public double mwid=0;
    }

    //识别
    private SpeechRecognizer mIat = null;
    //合成
    private SpeechSynthesizer mTts = null;
    private String resultType = "json";
    // 语言
    private String language = "zh_cn";
    // 普通话
    private  String accent = "mandarin";
    // 前端点检测
    private  String iat_vadbos = "5000";
    // 后端点检测
    private String iat_vadeos = "1800";
    // 标点符号
    private String iat_punc = "1";
    //合成的声音类型
    private String voicer = "xiaoyu";
    // 引擎类型
    private  String mEngineType = "cloud";

    /**
     * Input format is 48000 Hz at 16 bits per sample; with srcChanel 1, a 20 ms frame is 960
     * samples or 1920 bytes.
     */
    private static final int srcRate = 48000;
    private static final int srcBit = 16;

    private static final int mdRate = 16000;

    /**
     * 48000 / 16000 = 3, so every third input sample is kept.
     */
    private static final int DOWNSAMPLE_RATIO = srcRate / mdRate;


    private static final int DST_QUALITY = 32;
    private static final int SRC_QUALITY = 96;


    // 每个48k采样点占用的字节数乘以降采样倍数，即每取一个16k采样点需要跨过的字节数
    private static final int FRAME_STRIDE = srcChanel * (srcBit / 8) * DOWNSAMPLE_RATIO;


    /**
     * Declared as HashMap but built as LinkedHashMap, so keys iterate in first-insertion order.
     * printWpgsResult relies on this to join partial texts in the order their segments arrived.
     */
    private HashMap<String,String> mIatWpgsResults = new LinkedHashMap<>();
    /**
     * Segment texts of the current non-wpgs session, keyed by their sn number; cleared when the
     * last result is joined and on error.
     */
    HashMap<Integer,String> mIatResults= new HashMap<>();

    private static IflyRepoSdk sInstance;

    /**
     * Utterance pieces waiting to be written to the recognizer; also the lock that insertCache and
     * sendToRecognize share.
     */
    private LinkedList<IflyAdjustedAudioPiece> cacheToRead = new LinkedList<>();

    /**
     * Pieces of the utterance now being collected by processCachedAudio; checkFinish copies and
     * empties it once an end is detected.
     */
    final List<IflyAdjustedAudioPiece> cacheAudioList = new ArrayList<>();

    /**
     * Both counts are in pieces. breakCheck is the window for marking a piece as a break, and also
     * the lead-in muted before a run; finishCheck is the window used to decide that the utterance
     * has ended.
     */
    private static final int breakCheck = 25;  // 0.5s
    private static final int finishCheck = 100; // 2s

    /**
     * Cached pool for checkFinish work. Threads are named with a running count, and uncaught
     * exceptions in them are only logged, so a failing task ends its thread without reaching the
     * caller.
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
     * Creates the single instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static IflyRepoSdk sharedInstance() {
        synchronized (IflyRepoSdk.class) {
            if (sInstance == null) {
                sInstance = new IflyRepoSdk();
            }
            return sInstance;
        }
    }

    /**
     * Ifly的构造函数
     */
    private IflyRepoSdk(){

    }

    /**
     * 销毁Iflytalk
     */
    private void destroy(){
        mIat.cancel();
        mIat.destroy();
    }


    private void newThread( Runnable run){
        newThreadPool.execute(run);
    }

    /**
     * 构建IflySdk实例
     */
    public void build(Context ctx){
        // A null context skips everything, leaving mIat and mTts null. Later calls that use them
        // then throw or, where the exception is caught, return false or do nothing.
        if(ctx!=null){
            // 设置appid等参数
            SpeechUtility.createUtility(ctx.getApplicationContext(), "appid=YOUR_IFLYTEK_APPID");
            Setting.setLogLevel(Setting.LOG_LEVEL.low);

            //初始化语音合成
            initTts(ctx.getApplicationContext());
            // 初始化语音识别
            initmIat(ctx.getApplicationContext());
        }
    }

    /**
     * 识别器初始化监听
     */
    private void initmIat(Context  ctx){
        // The init callback ignores its code, so an engine init failure is not reported here.
        mIat = SpeechRecognizer.createRecognizer(ctx, new InitListener() {
            @Override
            public void onInit(int code) {

            }
        });

    }

    /**
     * 判断是否正在听写
     * @return 听写状态
     */
    public boolean isListening() {
        // Returns false while mIat is still null, because the exception from the call is caught
        // and logged.
        try{
            return mIat.isListening();
        }catch (Exception e){
            Log.e(TAG, "isListening: ",e );
        }
        return false;
    }

    /**
     * Works like isListening but for the synthesizer, and drops the exception without logging it.
     */
    public boolean isSpeaking() {
        try{
            return mTts.isSpeaking();
        }catch (Exception e){
        }
        return false;
    }


    /**
     * Copies and empties cacheAudioList on the calling thread, so the next pieces start a new
     * utterance at once. The copy is muted and queued on a pool thread, which keeps the audio path
     * short.
     */
    private void checkFinish(){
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


    /**
     * Joins piece data into one array sized at 640 bytes per piece, the size made from a 1920-byte
     * frame. Pieces with no data add nothing and leave zeros at the end.
     */
    private byte[] copyOfCacheFragment(List<IflyAdjustedAudioPiece> raw){
        Log.e(TAG, "copyOfCacheFragment: " + raw.size()  );
        byte [] copy = new byte[raw.size() * 640];
        int b_cnt = 0;
        for (int i = 0; i < raw.size(); i++) {
            IflyAdjustedAudioPiece tmp = raw.get(i);
            if(tmp!=null && tmp.getData()!=null && tmp.getData().length > 0){
                for (int j = 0; j < tmp.getData().length; j++) {
                    copy[b_cnt] = tmp.getData()[j];
                    b_cnt++;
                }
            }
        }

        return copy;
    }

    /**
     * Marks speech runs: a run starts at the first non-break piece after a break and is judged
     * when a break follows it. The judged range reaches back breakCheck pieces before the run
     * start. If the non-break pieces in that range average under volume 3, every piece in it loses
     * its data and is marked mute, so insertCache skips it. A run with no break after it before
     * the list ends is left as is, and pieces with null data don't change last_is_break.
     */
    private void muteCacheFragment(List<IflyAdjustedAudioPiece> raw){
        int start_point = 0;
        double vol_all = 0;
        int vol_all_cnt =0;
        boolean last_is_break = true;
        for (int i = 0; i < raw.size(); i++) {
            IflyAdjustedAudioPiece tmp = raw.get(i);
            if(tmp!=null && tmp.getData()!=null){
                if(!tmp.isBreak() && last_is_break){
                    start_point = i;
                    vol_all = 0;
                    vol_all_cnt = 0;
                }else if(tmp.isBreak() && !last_is_break){
                    // Example: a run that starts at piece 40, with its break at piece 60, is
                    // judged over pieces 15 to 59. If their non-break volumes average 2.4, all 45
                    // pieces are muted.
                    int last_start_point = Math.max(start_point - breakCheck,0);
                    if (last_start_point < i){
                        for (int j = last_start_point; j < i ; j++) {
                            IflyAdjustedAudioPiece piece = raw.get(j);
                            if(piece!=null && !piece.isBreak() && piece.getVolume() >= 0){
                                vol_all += piece.getVolume();
                                vol_all_cnt ++;
                            }
                        }
                        if(vol_all_cnt>0){
                            double avg_vol = vol_all / (double)vol_all_cnt;
                            // The from and to values are in seconds, taking each piece as 20 ms.
                            Log.e(TAG, "muteCacheFragment:" + avg_vol + " need mute: "+ (avg_vol < 3)+
                             "from: " + (0.02f * start_point )+
                             " to: " + (0.02f * i) );
                            if(avg_vol < 3){
                                //执行静音操作
                                for (int j = last_start_point; j < i ; j++) {
                                    IflyAdjustedAudioPiece piece = raw.get(j);
                                    piece.setData(null);
                                    piece.setMute(true);
                                }
                            }
                        }

                    }
                }
                last_is_break = tmp.isBreak();
            }
        }
    }

    /**
     * Resamples each frame and keeps the resulting piece in two lists: a window of the last ten
     * pieces for the speech trigger, and a delay buffer that feeds the recognizer.
     */
    public VolumeStats onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame iflyPcmData) {

        VolumeStats volumeStats = new VolumeStats();
        if(iflyPcmData!=null && iflyPcmData.data!=null && iflyPcmData.data.length>0){
            IflyAdjustedAudioPiece frontGot = resampleK48toK16(iflyPcmData.data);
            if(frontGot!=null){
                if( frontGot.getVolume()>=0 && frontGot.getData()!=null  && frontGot.getData().length>0 ){
                    frontCacheCheck.add(frontGot);
                    frontCacheFull.add(frontGot);
                    // Keeps frontCacheCheck at no more than ten pieces by dropping the oldest.
                    if(frontCacheCheck.size() > 10){
                        frontCacheCheck.removeFirst();
                    }
                }
            }
        }

        // Statistics are computed only once the window is full; before that the returned stats
        // stay 0.
        if(frontCacheCheck.size() == 10){
            double min_vol = 9999;
            double max_vol = 0;
            double  vol_all = 0;
            double  vol_all_cnt = 0;
            double avg_vol = 0;
            for (int i = 0; i < frontCacheCheck.size(); i++) {
                IflyAdjustedAudioPiece tmp = frontCacheCheck.get(i);
                if(tmp!=null && tmp.getVolume()>=0){
                    vol_all += tmp.getVolume();
                    vol_all_cnt ++;
                    if(tmp.getVolume() > max_vol){
                        max_vol = tmp.getVolume();
                    }

                    if(tmp.getVolume() < min_vol){
                        min_vol = tmp.getVolume();
                    }
                }
            }
            if(vol_all_cnt>0){
                avg_vol = vol_all / vol_all_cnt;
                baseLine = avg_vol;
            }
            volumeStats.vol = avg_vol;
            //当前能量曲线的分离度
            volumeStats.wid = (max_vol - min_vol);
            // Example with the defaults: window volumes from 5 to 20 that average 15 give wid 15 >
            // 12 and vol 15 > 14.5, so recognition starts. startRecognize itself ignores the
            // trigger while a session is running.
            if(volumeStats.wid > curWid && avg_vol > curVol){
                startRecognize();
            }
        }

        try{
            // Once 50 pieces are buffered, each call removes the oldest one, so the buffer holds
            // about 49 pieces, roughly one second. The audio written therefore lags the trigger
            // window, and speech from just before the trigger is still sent. The removed piece is
            // discarded when not listening, and exceptions, such as from a null mIat, are
            // swallowed.
            if(frontCacheFull!=null && frontCacheFull.size()>= 50){
                IflyAdjustedAudioPiece tmp = frontCacheFull.pollFirst();
                if(mIat.isListening()){
                    if(tmp!=null && tmp.getData()!=null && tmp.getData().length > 0){
                        mIat.writeAudio(tmp.getData(),0,tmp.getData().length);
                    }
                }
            }
        }catch (Exception ex){

        }
        return volumeStats;
    }



    /**
     * Keeps the first sample of every 6-byte stride, reading it little-endian and writing it back
     * the same way, so n input bytes yield n / 6 * 2 output bytes; a 1920-byte frame gives 640
     * bytes. Null or empty input returns null, and so does any exception.
     */
    public static IflyAdjustedAudioPiece  resampleK48toK16( byte[] audioBuff){
        try{
            if(audioBuff!=null && audioBuff.length>0){

                byte[] tBuffer16 = new byte[audioBuff.length / FRAME_STRIDE * BYTES_PER_SAMPLE];

                int iz16 = 0;
                int iVolumeAll = 0;
                for (int i = 0; i < audioBuff.length; i += FRAME_STRIDE ) {
                    short sample = (short)(((short)audioBuff[i+1])<<8 | ((short)audioBuff[i])&0x00FF);
                    tBuffer16[iz16] = (byte)(sample >> 0);
                    tBuffer16[iz16 + 1] = (byte)(sample >> 8);
                    // Math.abs of a short works on an int, so -32768 gives 32768, which is then
                    // clamped to 32767.
                    int sample_abs = Math.abs(sample);
                    if(sample_abs > 0x7fff){
                        sample_abs = 0x7fff;
                    }
                    iVolumeAll += sample_abs;
                    iz16 += 2;
                }


                int byteCount = audioBuff.length;
                // The volume score is the sum of the absolute kept samples, integer-divided by the
                // input byte count, times 100, divided by 2, divided by 3277, then truncated.
                // Example: 320 samples of magnitude 3277 sum to 1048640; /1920 gives 546;
                // *100/2/3277 gives 8.33, so the score is 8.
                double avg_vol =  ( (double) (iVolumeAll / byteCount) * 100.0 ) / (double)BYTES_PER_SAMPLE / 3277.0;
                return new IflyAdjustedAudioPiece((int)avg_vol,tBuffer16);
            }
        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Second audio path. It resamples the frame into cacheAudioList through processCachedAudio,
     * then drains queued utterance pieces to the recognizer. All exceptions are swallowed, and the
     * timings of both stages are logged.
     */
    public void writePcmAudio(TRTCCloudDef.TRTCAudioFrame audioBuff){
        long start = System.currentTimeMillis();
        long mid = System.currentTimeMillis();
        try{
            if(audioBuff!=null && audioBuff.data!=null){
                //1. 重采样入队
                try{
                    IflyAdjustedAudioPiece iflyAdjustedAudioPiece = resampleK48toK16(audioBuff.data);
                    if(iflyAdjustedAudioPiece!=null){
                        processCachedAudio(iflyAdjustedAudioPiece);
                    }
                }catch (Exception ex){
                }
            }
            // mid marks the end of the resample-and-cache stage, so the log separates it from the
            // send stage.
            mid = System.currentTimeMillis();

            //2. 滑动窗口出队
            sendToRecognize();
        }catch (Exception ex){
        }
        Log.e(TAG, "writePcmAudio time total: " + (System.currentTimeMillis() - start) + " mid: " + (mid - start));
    }

    /**
     * Stores each result's text under its sn and returns an empty string until a result has ls
     * true. It then joins the stored texts in ascending sn order, trimmed and skipping empty ones,
     * clears the store, and drops one leading comma, period or question mark in half- or
     * full-width form. Example: {1: "，你好", 2: "。"} joins to "，你好。" and returns "你好。". If the JSON
     * does not parse, sn stays null and isLast stays true, so whatever is stored so far is joined.
     */
    private String getResultStr(RecognizerResult results){
        if(results!=null){
            try{
                String text = IflyJsonParser.parseIatResult(results.getResultString());
                boolean isLast = true;
                Integer sn =null;
                try{
                    JSONObject resultJson = new JSONObject((results.getResultString()));
                    // A result with no sn is stored under -1, which sorts first.
                    sn = resultJson.optInt("sn", -1 );
                    isLast = resultJson.optBoolean("ls");
                }catch (Exception ex){
                    Log.e(TAG, "getResultStr: ", ex );
                }

                if(sn!=null){
                    mIatResults.put(sn,text);
                }

                if(isLast){
                    Map<Integer,String> map = new TreeMap<Integer,String>( new Comparator<Integer>( )
                    {
                        public int
                        compare( Integer obj1 , Integer obj2 )
                        {
                            // 升序排序
                            return obj1.compareTo(obj2);
                        }
                    });

                    if(!mIatResults.isEmpty()){
                        try{
                            map.putAll(mIatResults); // 自动排序
                        }catch (Exception ex){
                            Log.e(TAG, "getResultStr: ", ex );
                        }
                    }

                    StringBuffer resultBuffer = new StringBuffer();
                    for (Integer key : map.keySet()) {
                        String tResult = map.get(key);
                            if( tResult!=null && !"".equals(tResult) ){
                                resultBuffer.append( tResult.trim() );
                            }
                    }
                    mIatResults.clear();
                    String full_result = resultBuffer.toString();
                    if(full_result!=null && full_result.length() >0 &&  ( full_result.charAt(0) == ',' || full_result.charAt(0) == '.' || full_result.charAt(0) == '?' || full_result.charAt(0) == '，' || full_result.charAt(0) == '。' || full_result.charAt(0) == '？')){
                        full_result = full_result.substring(1);
                    }
                    return full_result;
                }
            }catch (Exception ex){
                Log.e(TAG, "getResultStr: ", ex );
                return "";
            }
        }
        return "";
    }


    /**
     * Opens a file named pcmFile plus ".txt" for writing in the fixed sdcard directory, creating
     * it if absent; returns null on any failure.
     */
    private FileOutputStream openFile( String pcmFile){
        try{
            String path = "/sdcard/alteza/" + pcmFile + ".txt";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            return new FileOutputStream(file);
        }catch (Exception ex){
            Log.e(TAG, "openFile: ",ex );
        }

        return null;
    }

    /**
     * Writes the bytes and then closes the stream, so each stream takes exactly one write. A null
     * stream throws out of this method.
     */
    private void writeBytesToFile(FileOutputStream fos ,byte[] bytes ){
        try {
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Under the queue lock, it starts a session if none is running (startRecognize ignores the
     * call otherwise), writes up to 50 pieces, and stops listening once the queue is empty. Pieces
     * are removed even when their data is empty or writeAudio throws.
     */
    private void sendToRecognize(){
        synchronized (cacheToRead){
            if(cacheToRead!=null && cacheToRead.size() > 0 ){
                startRecognize();
                // n is fixed from the queue size before the loop starts.
                for (int i = 0, n = Math.min( cacheToRead.size() , 50  ); i < n; i++) {
                    IflyAdjustedAudioPiece apt = cacheToRead.peekFirst();
                    if(apt!=null){
                        if( apt.getData()!=null && apt.getData().length>0 ){
                            try{
                                mIat.writeAudio( apt.getData() , 0 , apt.getData().length );
                            }catch (Exception ex){
                            }
                        }
                        cacheToRead.removeFirst();
                    }
                }
                if(cacheToRead.size()<=0){
                    stopRecognize();
                }
            }
        }
    }

    /**
     * frontCacheCheck is the ten-piece trigger window; frontCacheFull is the delay buffer that
     * onCapturedAudioFrame writes to the recognizer.
     */
    LinkedList<IflyAdjustedAudioPiece> frontCacheCheck = new LinkedList<>();
    LinkedList<IflyAdjustedAudioPiece> frontCacheFull = new LinkedList<>();

    /**
     * Appends the piece, then looks back over the last 100 pieces (all of them if fewer),
     * resetting their tag to NORMAL and averaging their volume, and separately over the last 25.
     * With at least 25 pieces, an average under 0.1 over the last 25 marks the new piece as a
     * break; because resampleK48toK16 gives whole-number volumes, this needs a sum of at most 2.
     * With at least 100 pieces, an average under 2 over the last 100, or a list of 3000 pieces,
     * tags the piece FINISH and hands the utterance to checkFinish.
     */
    private void processCachedAudio( IflyAdjustedAudioPiece pendingCache){
        if(pendingCache!=null && pendingCache.getData()!=null && pendingCache.getData().length>0){
            cacheAudioList.add(pendingCache);
            int point_last_100f_start = cacheAudioList.size() - finishCheck;
            if(point_last_100f_start < 0){
                point_last_100f_start = 0;
            }
            int point_last_break_check_start =  (cacheAudioList.size() - breakCheck);
            if( point_last_break_check_start < 0 ){
                point_last_break_check_start = 0;
            }
            double volumeAll = 0;
            int volumeCnt = 0;
            int volumeCntOnlySmall = 0;
            double volumeAllOnlySmall = 0;

            for (int i = point_last_100f_start; i < cacheAudioList.size(); i++) {
                IflyAdjustedAudioPiece tmpread  = cacheAudioList.get(i);
                if(tmpread!=null && tmpread.getData()!=null && tmpread.getData().length>0){
                    tmpread.setvTag(IflyAdjustedAudioPiece.V_TAG.NORMAL);
                    volumeAll += tmpread.getVolume();
                    volumeCnt += 1;
                    if(i >= point_last_break_check_start){
                        volumeAllOnlySmall += tmpread.getVolume();
                        volumeCntOnlySmall ++;
                    }
                }
            }

            //计算BREAK
            if(cacheAudioList.size() >= breakCheck){
                if(volumeAllOnlySmall/(double)volumeCntOnlySmall < 0.1){
                    pendingCache.setBreak(true);
                }
            }

            //计算是否判定为结束
            if( cacheAudioList.size() >= finishCheck ){
                // Example: 100 pieces whose volumes sum to 150 average 1.5, which is below 2, so
                // the utterance ends.
                if( (volumeAll / (double) volumeCnt < 2)  //平均音量小于一个阈值
                        || cacheAudioList.size() >= 3000 ){  //总有点过长了， 60s
                    pendingCache.setvTag( IflyAdjustedAudioPiece.V_TAG.FINISH);
                    checkFinish();
                }
            }
        }
    }


    /**
     * Under the queue lock, appends in order only the pieces that still have data, so pieces muted
     * by muteCacheFragment are dropped.
     */
    private void insertCache(final List<IflyAdjustedAudioPiece> tmpCacheAudioList){
        synchronized (cacheToRead){
            if(tmpCacheAudioList!=null && tmpCacheAudioList.size() > 0){
                for (int i = 0; i < tmpCacheAudioList.size(); i++) {
                    IflyAdjustedAudioPiece tmp = tmpCacheAudioList.get(i);
                    if(tmp.getData()!=null && tmp.getData().length > 0 ){
                        cacheToRead.add(tmp);
                    }
                }
            }
        }
    }


    /**
     * 参数设置
     * @param isAudioCollectingByIflySdk 是否由ifly的SDK来进行语音的采集
     * @param isWordProgressSet 是否开启动态修正(wpgs)
     */
    private void setParam( boolean isAudioCollectingByIflySdk , boolean isWordProgressSet ){

        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", resultType);

        if("zh_cn".equals(language)){
            //设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent",accent);
        }else{
            mIat.setParameter("language", language);
        }


        // 启用语音活动检测（VAD）
        mIat.setParameter("vad_enable", "1");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        if(isWordProgressSet){
            // With wpgs on, the start timeout becomes 1000 ms and the end timeout 10000 ms, in
            // place of the iat_vadbos and iat_vadeos fields (5000 and 1800).
            mIat.setParameter("vad_bos", "1000");

        }else{
            mIat.setParameter("vad_bos", iat_vadbos);
        }

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        if(isWordProgressSet){
            mIat.setParameter("vad_eos", "10000");
        }else{
            mIat.setParameter("vad_eos", iat_vadeos);
        }

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", iat_punc);


        if(isWordProgressSet){
            mIat.setParameter("dwa","wpgs");
        }


        // 设置云端识别使用的语法id
        mIat.setParameter("cloud_grammar", null);


        // 设置听写领域
        mIat.setParameter("subject", null);


        // 设置音频编码格式
        mIat.setParameter("audio_format", "pcm");


        // "-1" is used when audio comes from the caller's writeAudio calls rather than from the
        // SDK's own capture.
        if(isAudioCollectingByIflySdk){
            mIat.setParameter("audio_source", "1");
        }else{
            mIat.setParameter("audio_source", "-1");
        }

    }


    /**
     * Creates the synthesizer and applies its fixed parameters right away; the init result is
     * ignored.
     */
    private void initTts(Context ctx){

        mTts = SpeechSynthesizer.createSynthesizer(ctx, new InitListener() {
            @Override
            public void onInit(int i) {

            }

        });
        setTtsParam();
    }

    private void setTtsParam(){
        // 清空参数
        mTts.setParameter("params", null);

        // 语音引擎类型
        if(mEngineType == "cloud"){
            // mEngineType is set only at its declaration, to "cloud", so this branch, with its
            // fixed speaker, speed, pitch and volume, is the one used.
            mTts.setParameter("engine_type","cloud");

            //启用合成音频流事件，不需要时，不用设置此参数
            mTts.setParameter("tts_data_notify", "1");

            //设置发音人
            mTts.setParameter("voice_name",voicer);

            //设置合成语速
            mTts.setParameter("speed","50");

            //设置合成音调
            mTts.setParameter("pitch","50");

            //设置合成音量
            mTts.setParameter("volume","100");
        }else {
            mTts.setParameter("engine_type", "local");

            // 设置本地合成发音人 voicer为空，默认通过语音+界面指定发音人。
            mTts.setParameter("voice_name","");
        }

        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");

        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "false");


    }


    /**
     * Sets the speaker from the voicer field before each start and returns the synthesizer's start
     * code.
     */
    public int startTts(String text,String voice, SynthesizerListener listener){
        mTts.setParameter("voice_name",voicer);
        return mTts.startSpeaking(text,listener);
    }

    public void stopTts(){
        mTts.stopSpeaking();
    }

    /**
     * baseLine takes the latest window average from onCapturedAudioFrame. curVol and curWid are
     * public thresholds that the window's average and spread must both exceed to start
     * recognition.
     */
    private double baseLine = 0 ;
    public double curVol = 14.5;
    public double curWid = 12;

    /**
     * Synchronized with the subscribe methods. Starts only when not already listening and a
     * listener is subscribed, so repeated triggers from onCapturedAudioFrame are ignored while a
     * session runs. A session it starts has isWpgs reset, so that onResult uses getResultStr.
     */
    public void startRecognize(){
        synchronized (this){
            String dialect =null;
            try{
                if(MainLoop.sharedInstance().getUserInfo()!=null){
                    dialect = MainLoop.sharedInstance().getUserInfo().getWordToVoiceDialect();
                }

                if(!mIat.isListening() && mIflyRecogMsgListener!=null){
                    isWpgs=false;
                    //开始监听
                    setParam(false,false);
                    // A non-empty dialect from the user info replaces the accent set by setParam,
                    // but only when the language is zh_cn.
                    if(null!=dialect && !"".equals(dialect)){
                        if("zh_cn".equals(language)){
                            //设置语言
                            mIat.setParameter("language", "zh_cn");
                            // 设置语言区域
                            mIat.setParameter("accent",dialect);
                        }else{
                            mIat.setParameter("language", language);
                        }
                    }
                    // This object is the recognizer listener, so results come back to onResult and
                    // onError.
                    mIat.startListening(this);
                    if(mIflyRecogMsgListener!=null){
                        mIflyRecogMsgListener.onStart();
                    }
                }
            }catch (Exception ex){
                Log.e(TAG, "startRecognize: ",ex );
            }
        }
    }


    /**
     * Works like startRecognize, except the SDK captures audio itself, wpgs partial results are on
     * with longer VAD timeouts, and isWpgs makes onResult forward every partial text.
     */
    public void startRecognizeDirectAndWpgs(){
        synchronized (this){
            String dialect =null;
            try{
                if(MainLoop.sharedInstance().getUserInfo()!=null){
                    dialect = MainLoop.sharedInstance().getUserInfo().getWordToVoiceDialect();
                }

                if(!mIat.isListening() && mIflyRecogMsgListener!=null){
                    isWpgs=true;
                    //开始监听
                    setParam(true,true);
                    if(null!=dialect && !"".equals(dialect)){
                        if("zh_cn".equals(language)){
                            //设置语言
                            mIat.setParameter("language", "zh_cn");
                            // 设置语言区域
                            mIat.setParameter("accent",dialect);
                        }else{
                            mIat.setParameter("language", language);
                        }
                    }
                    mIat.startListening(this);
                    if(mIflyRecogMsgListener!=null){
                        mIflyRecogMsgListener.onStart();
                    }
                }
            }catch (Exception ex){
                Log.e(TAG, "startRecognize: ",ex );
            }
        }
    }

    /**
     * Called by sendToRecognize when its queue is empty; throws if build never created the
     * recognizer.
     */
    public void stopRecognize(){
        mIat.stopListening();
    }

    @Override
    public void onError(SpeechError speechError) {
        Log.e(TAG, "test001 onError: "  + speechError.getErrorCode() );
        // The error ends the session, so its partial texts go as after a last result.
        mIatWpgsResults.clear();
        mIatResults.clear();
        // Forwards the SDK error code together with its plain description.
        if(mIflyRecogMsgListener!=null){
            mIflyRecogMsgListener.onError(speechError.getErrorCode(),speechError.getPlainDescription(true));
        }
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean b) {
        Log.e(TAG, "test001 onResult: isLast"+ b + "str:   " + recognizerResult.getResultString() );
        // In wpgs mode, each result's running text is forwarded with its last flag, and the store
        // is cleared after the last one so the next session starts empty.
        if(isWpgs){
            String text = printWpgsResult(recognizerResult);
            if(mIflyRecogMsgListener!=null){
                mIflyRecogMsgListener.onResult(
                        text
                        , b);
            }
            if(b){
                //结束了
                mIatWpgsResults.clear();
            }
        }
        else{
            // getResultStr returns text only once ls is true in the JSON, and the listener is
            // called only when the SDK's last flag is true.
            String text = getResultStr(recognizerResult);
            if(b){
                //结束了
                if(mIflyRecogMsgListener!=null){
                    mIflyRecogMsgListener.onResult(text, b);
                }
            }
        }
    }

    /**
     * Rebuilds the running text for wpgs results. Each result's text is stored under its sn; when
     * pgs is "rpl", the entries whose sn lies in the rg range are removed first, since the new
     * text replaces them. Example: sn 1 "今天" and sn 2 "天" are stored, then sn 3 "天气好" with rg
     * [2,2] removes "2", and the result reads "今天天气好". On any exception, including a JSON parse
     * failure that leaves pgs null, the store is cleared and an empty string is returned.
     */
    private String printWpgsResult(RecognizerResult results){
        if(results!=null){
            try{
                String text = IflyJsonParser.parseIatResult(results.getResultString());
                String sn =null;
                String pgs = null;
                String rg = null;
                try{
                    JSONObject resultJson = new JSONObject((results.getResultString()));
                    sn = resultJson.optString("sn");
                    pgs = resultJson.optString("pgs");
                    rg = resultJson.optString("rg");
                }catch (Exception ex){
                    Log.e(TAG, "printWpgsResult: ", ex );
                }

                if(pgs.equals("rpl")){
                    // "[2,3]" becomes "2" and "3", and both ends of the range are removed.
                    String[] rgs = rg.replace("[","").replace("]","").split(",");
                    int beginMk = Integer.parseInt(rgs[0]);
                    int endMk = Integer.parseInt(rgs[1]);
                    for (int i = beginMk; i <= endMk; i++) {
                        String waitTo = i+"";
                        mIatWpgsResults.remove(waitTo);
                    }
                }
                // Putting an sn that is already present keeps its original position in the
                // LinkedHashMap.
                mIatWpgsResults.put(sn,text);

                StringBuffer resultBuffer = new StringBuffer();
                for(String key : mIatWpgsResults.keySet()) {//列出key
                    resultBuffer.append(mIatWpgsResults.get(key));
                }
                return resultBuffer.toString();
            }catch (Exception ex){
                Log.e(TAG, "printWpgsResult: ", ex );
                mIatWpgsResults.clear();
                return "";
            }
        }
        return "";
    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {

    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
        Log.e(TAG, "test001 onEvent: ".concat( i + "-" + i1 + "-" + i2 ) );
    }



    /**
     * Uses the same lock as the start methods, so a start never sees the listener change partway
     * through.
     */
    public void subscribeIflyRecogMsg(IflyRecogMsg iflyRecogMsgListener){
        synchronized (this){
            mIflyRecogMsgListener = iflyRecogMsgListener;
        }
    }

    public void unSubscribeIflyRecogMsg(){
        synchronized (this){
            mIflyRecogMsgListener = null;
        }
    }

    /**
     * Writes raw audio straight to the recognizer with no resampling or queueing; exceptions,
     * including from a null recognizer, are swallowed.
     */
    public void writeAudioToIfly(byte[] audio){
        try{
            if(audio!=null){
                mIat.writeAudio(audio,0,audio.length);
            }
        }catch (Exception ex){
        }
    }




}
