/*
 * Builds a device identifier by hashing the Android ID together with a hardware serial string
 * through MD5Utils. The application context is stored statically by the first getInstance call,
 * and getDeviceId reads it on each call.
 */
package cn.alteza.stzapp.repo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.alteza.stzsdk.tools.MD5Utils;

import java.lang.reflect.Method;

public class DeviceIdRepo {
    private DeviceIdRepo(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private static DeviceIdRepo instance;
    private static Context appContext;

    public static DeviceIdRepo getInstance(Context context) {

        synchronized (DeviceIdRepo.class) {
            if (instance == null) {
                instance = new DeviceIdRepo(context);
            }
            return instance;
        }
    }

    /*
     * 获取硬件串号
     * */
    private String getSerialNumber() {
        String serialNumber;

        // Below API 9 the serial is empty, from 9 to 25 it is the brand followed by Build.SERIAL,
        // and from 26 Build.getSerial is called by reflection; any failure there yields an empty
        // string.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 9) {
            serialNumber = "";
        } else if (sdkVersion < 26) {
            serialNumber = android.os.Build.BRAND + android.os.Build.SERIAL;
        } else {
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method get = c.getMethod("getSerial");
                serialNumber = (String) get.invoke(c);
            } catch (Throwable ignored) {
                serialNumber = "";
            }
        }
        return serialNumber;
    }

    /**
     * 唯一识别码，根据安卓设备的ANDROID_ID + 硬件串号，再经过md5生成
     */
    public String getDeviceId() {
        try {
            // Any exception, such as a missing context, falls back to hashing an empty string.
            return MD5Utils.getMD5(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID) + getSerialNumber());
        } catch (Exception e) {
            return MD5Utils.getMD5("");
        }
    }

}
