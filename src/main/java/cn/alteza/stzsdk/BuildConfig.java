package cn.alteza.stzsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.alteza.stzsdk";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_HOST = "https://sdk-host.example";
  public static final String SDK_ENV = "RELEASE";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int TRTC_APPID = 0;
  public static final int TIM_APPID = 0;
}
