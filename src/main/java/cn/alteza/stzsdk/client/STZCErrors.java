package cn.alteza.stzsdk.client;

/**
 * Errors the SDK reports to STZClientListener.onError. The codes are the server's: 801 for an
 * unknown or logged-out token, 951 for a visitor whose trial time is used up.
 */
public class STZCErrors {
    public static final STZClientError STZ_ERR_TOKEN_EXPIRE = new STZClientError(801, "登录已过期，请重新登录");
    public static final STZClientError STZ_ERR_TRIAL_TOKEN_EXPIRE = new STZClientError(951, "试用时间已用完，请登录");
}
