/*
 * Tracks a sixty-step countdown for requesting an SMS verification code and sends the request.
 * Every countdown access locks on the singleton instance. startCountdown sets the value and queues
 * the request; if the request fails, the countdown goes back to -1 and the server message is shown
 * as a toast.
 */
package cn.alteza.stzapp.repo;

import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;
import cn.alteza.stzapp.toast.ToastUtils2;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SmsCodeRepo {

    /**
     * -1 is the value both before any request and after a failed one.
     */
    private int countdown = -1;

    private SmsCodeRepo() {

    }

    private static SmsCodeRepo instance;

    public static SmsCodeRepo getInstance() {

        synchronized (SmsCodeRepo.class) {
            if (instance == null) {
                instance = new SmsCodeRepo();
            }
            return instance;
        }
    }

    /**
     * Does not stop at zero: starting from 60, 61 calls bring the value to -1.
     */
    public void decrementCountdown() {
        synchronized (SmsCodeRepo.instance) {
            countdown--;
        }
    }

    public int getCountdown() {
        synchronized (SmsCodeRepo.instance) {
            return countdown;
        }
    }

    public void resetCountdown() {
        synchronized (SmsCodeRepo.instance) {
            countdown = -1;
        }
    }

    public void startCountdown(String phone) {
        synchronized (SmsCodeRepo.instance) {
            // Set before the request so that a failure callback, which runs later, overwrites it
            // with -1.
            countdown = 60;
            sendSmsCode(phone);
        }
    }

    /*
     * 发送获取短信验证码的求
     * */
    private void sendSmsCode(String phone) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);

        VolleyRepo.addPostGsonRequest(
                "https://api.example/zsz/app/stz/user/auth/getCodeByPhone",
                params,
                new TypeToken<ResponseWrapper<UserInfo>>() {
                },
                new VolleyRepo.STZResponseCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        ToastUtils2.show("短信验证码发送成功");
                    }

                    @Override
                    public void onFail(ErrorEntity entity) {
                        resetCountdown();
                        if (entity != null) {
                            ToastUtils2.show(entity.getMsg());
                        }
                    }
                }
        );
    }

}
