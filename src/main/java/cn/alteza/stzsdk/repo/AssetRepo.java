/*
 * Process-wide singleton that caches the user's asset entity. reqAssetInfo posts an empty request
 * with the SDK token. On success it stores the result and passes it to the STZClient listener
 * through onUserAssetChanged. On failure it does nothing, so the previous cache stays.
 * getAssetEntity returns null until a request first succeeds.
 */
package cn.alteza.stzsdk.repo;

import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.entity.AssetEntity;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class AssetRepo {

    private final static String TAG = "AssetRepo";

    private static AssetRepo sInstance = null;

    /**
     * Locking the class makes concurrent first calls create a single instance.
     */
    public static AssetRepo sharedInstance() {
        synchronized (AssetRepo.class) {
            if (sInstance == null) {
                sInstance = new AssetRepo();
            }
            return sInstance;
        }
    }

    private AssetEntity assetEntity = null;

    private AssetRepo() {
    }


    public AssetEntity getAssetEntity() {
        return assetEntity;
    }

    public void reqAssetInfo() {
        HashMap<String, Object> requestMap = new HashMap<>();
        String url = "https://api.service.example/zsz/sdk/v1/communication/session/stzUser/sessionInfo";
        // The call returns before the response arrives, so assetEntity changes later, inside the
        // callback.
        VolleyRepo.addPostGsonRequest(url, requestMap, STZClient.sharedInstance().getSdkToken(), new TypeToken<ResponseWrapper<AssetEntity>>() {
        }, new VolleyRepo.STZResponseCallback<AssetEntity>() {
            @Override
            public void onSuccess(AssetEntity entity) {
                //请求成功，缓存到本地
                assetEntity = entity;
                // The listener is looked up when the response arrives. If it is null, notification
                // is skipped but the cache is still updated.
                if (STZClient.sharedInstance().getListener() != null) {
                    STZClient.sharedInstance().getListener().onUserAssetChanged(assetEntity);
                }
            }

            @Override
            public void onFail(ErrorEntity entity) {

            }
        });
    }
}
