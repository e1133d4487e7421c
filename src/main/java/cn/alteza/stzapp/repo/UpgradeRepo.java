/*
 * Decides whether an app upgrade is available by comparing the installed version code with the
 * version reported by the server. fetchUpgradeInfo must succeed first, because it stores the
 * server entity that needUpgrade reads; until then needUpgrade returns false. Package info is
 * looked up once and cached for later calls.
 */
package cn.alteza.stzapp.repo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.alteza.stzapp.entity.UpgradeEntity;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/*
 * App升级
 * */
public class UpgradeRepo {
    private static UpgradeRepo instance;

    public interface UpgradeCallback {
        public void onUpgradeInfo(UpgradeEntity entity);
        public void onUpgradeError(ErrorEntity error);
    }

    /**
     * Replaced on each successful fetch and left unchanged on failure.
     */
    private UpgradeEntity upgradeInfo = null;
    private PackageInfo packageInfo = null;

    private UpgradeRepo() {

    }

    public static UpgradeRepo getInstance() {
        synchronized (SpCacheRepo.class) {
            if (instance == null) {
                instance = new UpgradeRepo();
            }
            return instance;
        }
    }

    /*
     * 获取安装包信息
     * */
    public PackageInfo getPackageInfo(Context context) {
        PackageInfo ret = null;
        if (context != null) {
            try {
                // The lookup is cached only after it succeeds, so a missing package returns null
                // and is tried again on the next call; a null context also returns null.
                if (packageInfo == null) {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                }
                ret = packageInfo;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /*
     * 是否需要升级
     * */
    public boolean needUpgrade(Context context) {
        try {
            PackageInfo info = getPackageInfo(context);
            // Example: installed version code 5 and server version 6 give true; an equal or lower
            // server version gives false, as does any exception.
            if (info != null && upgradeInfo != null &&
                    getPackageInfo(context).versionCode < upgradeInfo.getVersion()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("UpgradeRepo", "needUpgrade: ", e);
        }
        return false;
    }

    public void fetchUpgradeInfo(UpgradeCallback callback) {

        VolleyRepo.addPostGsonRequest(
                "https://api.example/zsz/app/android/stz/version/upgradeInfo",
                new HashMap<String, Object>(),
                new TypeToken<ResponseWrapper<UpgradeEntity>>(){},
                new VolleyRepo.STZResponseCallback<UpgradeEntity>() {
                    @Override
                    public void onSuccess(UpgradeEntity entity) {
                        // Stored before the callback runs, so needUpgrade already sees the new
                        // version inside onUpgradeInfo.
                        upgradeInfo = entity;
                        if (callback != null) {
                            callback.onUpgradeInfo(entity);
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        if (callback != null) {
                            callback.onUpgradeError(error);
                        }
                    }
                }
        );
    }
}
