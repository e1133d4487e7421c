/*
 * Supplies quick phrases, either fetched from the server or taken from three built-in phrases.
 * sync starts an asynchronous fetch. A success replaces the stored wrapper, and a failure only
 * logs, so the previous data stays. getFastWords returns the server list when one is stored and
 * non-empty, and the built-in list otherwise.
 */
package cn.alteza.stzsdk.repo;

import android.util.Log;

import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.entity.FastWordKeyItem;
import cn.alteza.stzsdk.entity.FastWordKeyItemWrapper;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FastWordRepo {

    private final static String TAG = "FastWordRepo";

    private static FastWordRepo sInstance = null;
    private FastWordKeyItemWrapper fastWordKeyItemWrapper = null;

    /**
     * 无网络情况下使用这个数据源
     */
    private List<FastWordKeyItem> localFastWords = null;

    //Constructors

    public static FastWordRepo sharedInstance() {
        // Locking the class makes concurrent first calls create a single instance, so the built-in
        // list is built once.
        synchronized (FastWordRepo.class) {
            if (sInstance == null) {
                sInstance = new FastWordRepo();
            }
            return sInstance;
        }
    }

    /**
     * Builds the offline list once. These three phrases are what getFastWords returns until a
     * fetch succeeds with a non-empty list.
     */
    private FastWordRepo() {

        localFastWords = new ArrayList<>();

        FastWordKeyItem f0 = new FastWordKeyItem();
        f0.setContent("您可以说的慢一点，这样识别的更准确。");

        FastWordKeyItem f1 = new FastWordKeyItem();
        f1.setContent("你好，点击桔黄色按钮说话，语音可以转成文字，谢谢！");

        FastWordKeyItem f2 = new FastWordKeyItem();
        f2.setContent("你好，我的听力不太好，正在打字与你沟通，请稍等一下。");

        localFastWords.add(f0);
        localFastWords.add(f1);
        localFastWords.add(f2);
    }


    //Public Methods
    public List<FastWordKeyItem> getFastWords() {
        // Example: before sync finishes, fastWordKeyItemWrapper is null and the three local
        // phrases are returned. After a success with zero items, the size check is 0 <= 0, so the
        // local phrases are returned again. The list is returned by reference, so a caller that
        // edits it changes what later callers see.
        if (fastWordKeyItemWrapper == null || fastWordKeyItemWrapper.getContentList().size() <= 0) {
            return localFastWords;
        }
        return fastWordKeyItemWrapper.getContentList();
    }

    public void sync() {
        reqFastWord();
    }

    //Private Methods

    private void reqFastWord() {
        String url = "https://api.service.example/zsz/app/stz/voice/word/locution/list";
        HashMap<String, Object> requestMap = new HashMap<>();
        // The body map is empty, and the token is read from STZClient when the request is built.
        VolleyRepo.addPostGsonRequest(url, requestMap, STZClient.sharedInstance().getSdkToken(), new TypeToken<ResponseWrapper<FastWordKeyItemWrapper>>() {
        }, new VolleyRepo.STZResponseCallback<FastWordKeyItemWrapper>() {
            @Override
            public void onSuccess(FastWordKeyItemWrapper entities) {
                //响应请求成功
                fastWordKeyItemWrapper = entities;
            }

            @Override
            public void onFail(ErrorEntity entity) {
                // The null check keeps logging from dereferencing a missing error. Nothing else
                // happens, so the last stored wrapper stays in use.
                if (entity != null) {
                    Log.e(TAG, "onFail: " + entity.getCode() + "  -  " + entity.toString());
                }
            }
        });
    }


}
