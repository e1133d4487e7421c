/*
 * Runs the settings screen that binds or unbinds the phone and WeChat logins and handles logout.
 * onCreate builds the confirm dialogs in initDlgs and wires the buttons in bindViews. onResume and
 * user-info update events pass the user to refreshBindState, which caches it in userInfo and sets
 * each button's text and red dot. Tapping an unbound item starts binding: it opens the
 * phone-binding screen or sends a WeChat auth request. Tapping a bound item asks for confirmation
 * and then calls unbind. The WeChat auth result arrives later as an STZClientWxBindEvent carrying
 * a code, and wechatBind posts that code to the server.
 */
package cn.alteza.stzapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.event.BaseEvent;
import cn.alteza.stzapp.event.STZClientLogoutEvent;
import cn.alteza.stzapp.event.STZClientUserInfoUpdateEvent;
import cn.alteza.stzapp.event.STZClientWxBindEvent;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.WeChatRepo;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;
import cn.alteza.stzapp.toast.ToastUtils2;
import cn.alteza.stzapp.widget.ArrowButton;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.dialog.STZCBaseDialog;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class STZCSettingActivity extends STZCBaseTitleActivity {

    /**
     * All three views are assigned in bindViews.
     */
    private ArrowButton phoneButton = null;
    private ArrowButton wechatButton = null;
    private TextView logoutButton = null;
    /**
     * The three confirm dialogs are built once in initDlgs. tipDialog is rebuilt on every
     * showTipDialog call.
     */
    private STZCBaseDialog logoutDialog = null;
    private STZCBaseDialog unbindPhoneDialog = null;
    private STZCBaseDialog unbindWechatDialog = null;
    private STZCBaseDialog tipDialog = null;

    /**
     * Holds the last non-null user passed to refreshBindState. unbind does nothing while this is
     * still null.
     */
    private UserInfo userInfo = null;

    /**
     * 初始化弹出框
     */
    private void initDlgs() {
            // The whole chain sits in one try block. If building a dialog throws, that dialog and
            // any built after it stay null, which is why the click handlers check for null before
            // showing one.
            try {
                logoutDialog = new STZCBaseDialog().builder(this).setCancelable(false).setTitle("确认退出登录？")
                        .setLeftButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (logoutButton != null) {
                                    logoutDialog.hide();
                                }
                            }
                        }).setRightButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (logoutButton != null) {
                                    logoutDialog.hide();
                                }
                                logout();
                            }
                        });
                unbindPhoneDialog = new STZCBaseDialog().builder(this).setCancelable(false).setTitle("是否解除手机号的绑定")
                        .setLeftButton("不解除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (unbindPhoneDialog != null) {
                                    unbindPhoneDialog.hide();
                                }
                            }
                        }).setRightButton("解除绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (unbindPhoneDialog != null) {
                                    unbindPhoneDialog.hide();
                                }
                                // The argument 0 means phone and 1 means WeChat, matching the
                                // cases in unbind.
                                unbind(0);
                            }
                        });
                unbindWechatDialog = new STZCBaseDialog().builder(this).setCancelable(false).setTitle("是否解除微信账号的绑定")
                        .setLeftButton("不解除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (unbindWechatDialog != null) {
                                    unbindWechatDialog.hide();
                                }
                            }
                        }).setRightButton("解除绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (unbindWechatDialog != null) {
                                    unbindWechatDialog.hide();
                                }
                                unbind(1);
                            }
                        });
            } catch (Exception e) {
                Log.e("STZCSettingActivity", "initDlgs: ", e);
            }
    }


    /**
     * 绑定Views
     */
    private void bindViews(Context context) {
        phoneButton = findViewById(R.id.btn_bind_phone);
        wechatButton = findViewById(R.id.btn_bind_wx);
        logoutButton = findViewById(R.id.btn_logout);
        phoneButton.setTitleAndExpand("绑定手机号", true);
        phoneButton.setDesc("未绑定");
        wechatButton.setTitleAndExpand("绑定微信", true);
        wechatButton.setDesc("未绑定");
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Whether the phone is bound is decided from LoginRepo's current user on every
                    // tap, not from the cached userInfo field. A null user throws here, and the
                    // exception is only logged.
                    if (!LoginRepo.getInstance().getUserInfo().getBindedPhone()) {
                        STZCBindPhoneActivity.startBindPhone(STZCSettingActivity.this, false);
                        phoneButton.setRedPoint(false);
                    } else {
                        if (unbindPhoneDialog != null) {
                            unbindPhoneDialog.show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("STZCSettingActivity", "onClick: ", e);
                }
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!LoginRepo.getInstance().getUserInfo().getBindedWechat()) {
                        // The WeChat SDK returns state unchanged with the auth response. The auth
                        // code itself comes back through STZClientWxBindEvent and goes to
                        // wechatBind.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "bind";
                        if (WeChatRepo.getInstance().getWxApi() != null) {
                            WeChatRepo.getInstance().getWxApi().sendReq(req);
                        }
                        // The red dot is cleared right after the request is sent, before the bind
                        // succeeds. It is also cleared when getWxApi returns null and nothing is
                        // sent.
                        wechatButton.setRedPoint(false);
                    } else {
                        if (unbindWechatDialog != null) {
                            unbindWechatDialog.show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("STZCSettingActivity", "onClick: ", e);
                }
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutDialog != null) {
                    logoutDialog.show();
                } else {
                    logout();
                }
            }
        });
    }

    /*
    退出登陆
     */
    private void logout() {
        try {
            showLoadingDialog();
            // Both callbacks go to the login screen, so a server-side failure does not stop the
            // local logout.
            LoginRepo.getInstance().logout(new LoginRepo.LogoutCallback() {
                @Override
                public void onFail(ErrorEntity error) {
                    dismissLoadingDialog();
                    goToLoginAndFinish();
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog();
                    goToLoginAndFinish();
                }
            });
        } catch (Exception e) {
            dismissLoadingDialog();
            Log.e("STZCSettingActivity", "logout: ", e);
        }
        // These lines run as soon as the logout call returns, before either callback fires, and
        // they also run when the call throws. After that, the token and the cached user are
        // cleared no matter how the request ends.
        VolleyRepo.sharedInstance().clearToken();
        LoginRepo.getInstance().clearUserInfo();
    }

    /*
     刷新绑定状态
     */
    private void refreshBindState(UserInfo u) {
        if (u != null) {
            userInfo = u;
            try {
                // A user at level 1000 gets both bind buttons hidden and no red dot or text
                // update. A null level throws, and the exception is only logged.
                if (u.getLevel().intValue() != 1000) {
                    if (u.getBindedPhone()) {
                        phoneButton.setRedPoint(false);
                        // The masked number from getHideBindedPhoneNum is shown, not the full one.
                        phoneButton.setDesc("当前绑定 " + u.getHideBindedPhoneNum());
                    } else {
                        phoneButton.setRedPoint(true);
                        phoneButton.setDesc("未绑定");
                    }
                    if (u.getBindedWechat()) {
                        wechatButton.setRedPoint(false);
                        wechatButton.setDesc("已绑定 " + u.getWechatName());
                    } else {
                        wechatButton.setRedPoint(true);
                        wechatButton.setDesc("未绑定");
                    }
                } else {
                    wechatButton.setVisibility(View.GONE);
                    phoneButton.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
              Log.e("STZCSettingActivity", "refresh: ",ex);
            }
        }
    }

    private void showTipDialog(String content, String btnContent, View.OnClickListener listener) {
        if (tipDialog != null) {
            // The field is pointed at a newly built dialog on every call, so the hide listeners
            // always act on the newest tip.
            tipDialog = null;
        }
        tipDialog = new STZCBaseDialog().builder(this).setCancelable(false).setTitle(content)
                .setSingleButton(btnContent, listener);
        tipDialog.show();
    }

    /*
    跳转到登陆界面
     */
    private void goToLoginAndFinish() {
        try {
            Intent intent = new Intent(this, STZCAuthActivity.class);
            startActivity(intent);
            // The logout event is posted after the login screen is started and before this screen
            // finishes, so other subscribers learn of the logout.
            new STZClientLogoutEvent().post();
            finish();
        } catch (Exception e) {
            Log.e("STZCSettingActivity", "toLogin exception" + e.getMessage());
        }
    }

    /*
    解除绑定
     */
    private void unbind(int type) {
        if (userInfo != null) {
            String url = null;
            try {
                // A phone unbind sends the bound number under "phone"; a WeChat unbind sends an
                // empty body.
                HashMap<String, Object> data = new HashMap<>();
                switch (type) {
                    case 0:
                        url = "/zsz/app/stz/user/auth/phone/unbind";
                        data.put("phone", userInfo.getBindedPhoneNum());
                        break;
                    case 1:
                        url = "/zsz/app/stz/user/auth/wechat/unbind";
                        break;
                }
                showLoadingDialog();
                VolleyRepo.addPostGsonRequest("https://app-server.example" + url, data,
                        new TypeToken<ResponseWrapper<Object>>() {
                        }, new VolleyRepo.STZResponseCallback<Object>() {
                            @Override
                            public void onFail(ErrorEntity entity) {
                                dismissLoadingDialog();
                                // Only error code 2002 shows a dialog, and its text says the
                                // account has no other login method. Any other failure just
                                // dismisses the loading dialog.
                                if (entity.getCode() == 2002) {
                                    showTipDialog("由于当前帐号未设置其他登录方式，因此无法解除绑定。", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (tipDialog != null) {
                                                tipDialog.hide();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                dismissLoadingDialog();
                                showTipDialog("解除绑定成功", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (tipDialog != null) {
                                            tipDialog.hide();
                                        }
                                        // The user info is refetched only when the success tip is
                                        // dismissed, so the bind state refreshes after that tap.
                                        LoginRepo.getInstance().fetchUserInfo();
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
                dismissLoadingDialog();
                Log.e("STZCSettingActivity", "unbind phone: ", e);
            }
        }
    }

    /*
    绑定微信
     */
    private void wechatBind(String code) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The code from the WeChat auth event is sent unchanged.
            params.put("code", code);
            String url = "/zsz/app/stz/user/auth/wechat/bind";
            VolleyRepo.addPostGsonRequest("https://app-server.example" + url, params, new TypeToken<ResponseWrapper<Object>>() {
            }, new VolleyRepo.STZResponseCallback<Object>() {
                @Override
                public void onFail(ErrorEntity entity) {
                    // A null error entity falls back to the generic "登录失败" text.
                    if (entity != null) {
                        ToastUtils2.show(entity.getMsg());
                    } else {
                        ToastUtils2.show("登录失败");
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    try {
                        reloadUserInfo();
                        ToastUtils2.show("绑定成功");
                    } catch (Exception e) {
                        Log.e("STZCSettingActivity", "onSuccess: ", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("STZCSettingActivity", "wxLogin: ", e);
        }
    }

    /**
     * Clears LoginRepo's cached user and then calls resetTicks. Both calls are on LoginRepo and
     * run in that order.
     */
    public void reloadUserInfo(){
        LoginRepo.getInstance().clearUserInfo();
        LoginRepo.getInstance().resetTicks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.stz_sdk_activity_settings);
        EventBus.getDefault().register(this);
        setTitle("设置");
        setLeftBtn(STZTitleBar.STZTitleBarBtnType.BACK, null);
        initDlgs();
        bindViews(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Every dialog and the loading indicator are hidden before super.onDestroy.
        if (logoutDialog != null) {
            logoutDialog.hide();
        }
        if (unbindPhoneDialog != null) {
            unbindPhoneDialog.hide();
        }
        if (unbindWechatDialog != null) {
            unbindWechatDialog.hide();
        }
        if (tipDialog != null) {
            tipDialog.hide();
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * The two event types are checked separately, so each BaseEvent is tested against both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleBusEvent(BaseEvent event) {
        try {
            if (event instanceof STZClientUserInfoUpdateEvent) {
                STZClientUserInfoUpdateEvent updateEvent = (STZClientUserInfoUpdateEvent)event;
                if (updateEvent.userInfo != null) refreshBindState(updateEvent.userInfo);//订阅用户更新事件
            }
            if (event instanceof STZClientWxBindEvent) {
                STZClientWxBindEvent wxEvent = (STZClientWxBindEvent) event;
                String code = wxEvent.code;
                wechatBind(code);
            }
        } catch (Exception e) {
            Log.e("STZCSettingActivity", "onHandleBusEvent: ",e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the phone-binding screen redraws the bind state
        // from LoginRepo's current user.
        refreshBindState(LoginRepo.getInstance().getUserInfo());
    }
}
