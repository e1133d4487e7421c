/*
 * Login screen with three routes: phone number plus six-digit code, WeChat authorization, and a
 * visitor login sent with the device id. Each route posts without a token through VolleyRepo. On
 * success the returned token is stored in SpCacheRepo, and onLoginSuccess authenticates STZClient
 * with it, resets LoginRepo ticks and finishes. WeChat is two-step: the button sends a SendAuth
 * request, and the code later arrives as an STZClientLoginEvent on the EventBus, registered in
 * onCreate and unregistered in onDestroy. Back presses are ignored.
 */
package cn.alteza.stzapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.TokenResponse;
import cn.alteza.stzapp.event.BaseEvent;
import cn.alteza.stzapp.event.STZClientLoginEvent;
import cn.alteza.stzapp.repo.DeviceIdRepo;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzapp.repo.WeChatRepo;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;
import cn.alteza.stzapp.toast.ToastUtils2;
import cn.alteza.stzapp.widget.AuthCodeBtn;
import cn.alteza.stzsdk.activity.base.STZCBaseActivity;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.dialog.STZCBaseDialog;
import cn.alteza.stzsdk.tools.AndroidBug5497Workaround;
import cn.alteza.stzsdk.tools.PixelTools;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class STZCAuthActivity extends STZCBaseActivity {
    /**
     * Built once in initDlgs and shown only when the launching intent flags a guide timeout.
     */
    private STZCBaseDialog timeoutDialog = null;
    RelativeLayout rootLayout = null;
    private AuthCodeBtn authCodeButton = null;
    private EditText phoneInput = null;
    private EditText codeInput = null;
    private Button loginButton = null;
    /**
     * phoneValid and codeValid are each set by their own text watcher, and each watcher reads the
     * other's last value; the login button is enabled only while both are true.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    private LinearLayout wxLoginButton = null;
    private LinearLayout guideLoginButton = null;
    private TextView privacyText = null;
    private TextView serviceText = null;
    private ScrollView phoneScrollView;

    /**
     * Must run before showGuideTimeoutDialog, which shows nothing while timeoutDialog is null; the
     * dialog's single button only hides it.
     */
    private void initDlgs() {
        timeoutDialog = new STZCBaseDialog().builder(this)
                .setTitle("体验时间到了")
                .setMsg("注册后可体验更多功能")
                .setSingleButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timeoutDialog != null) {
                            timeoutDialog.hide();
                        }
                    }
                });
    }

    private void initViews() {
        DisplayMetrics dMetrics = PixelTools.getDisplayMetrics(this);
        int screenWidth = dMetrics.widthPixels;
        int screenHeight = dMetrics.heightPixels;
        // Converts a 35dp bar to pixels, rounding to the nearest value: at density 3.0, 35 * 3 +
        // 0.5 = 105.5, which truncates to 105.
        int titleBarHeight = (int) (35f * dMetrics.density + 0.5f);
        rootLayout = findViewById(R.id.auth_main_root);
        // Gives the root a fixed pixel height: screen height minus that bar and the status bar,
        // for example 1920 - 105 - 72 = 1743. It does not follow the window's later size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth,
                screenHeight - titleBarHeight - STZCBaseActivity.getStatusBarHeight(this));

        rootLayout.setLayoutParams(params);
        authCodeButton = findViewById(R.id.et_auth_code_get_btn);
        phoneInput = findViewById(R.id.et_auth_phone_input);
        codeInput = findViewById(R.id.et_auth_code_input);
        loginButton = findViewById(R.id.phone_login);
        wxLoginButton = findViewById(R.id.btn_wx_login);
        guideLoginButton = findViewById(R.id.btn_guide_login);

        privacyText = findViewById(R.id.stz_sdk_auth_agreement_privacy);
        serviceText = findViewById(R.id.stz_sdk_auth_agreement_service);
        phoneScrollView = findViewById(R.id.stz_sdk_auth_phone_scroll);

        // Both agreement links open in STZWebviewActivity, and a failed launch is only logged.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    STZWebviewActivity.start(STZCAuthActivity.this,
                            "https://www.docs-site.example/document/app/privacy.html",
                            "隐私协议");
                } catch (Exception e) {
                    Log.e("STZCAuthActivity", "onClick: ", e);
                }
            }
        });
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    STZWebviewActivity.start(STZCAuthActivity.this,
                            "https://www.docs-site.example/document/app/register.html",
                            "用户服务协议");
                } catch (Exception e) {
                    Log.e("STZCAuthActivity", "onClick: ", e);
                }
            }
        });

        // Only afterTextChanged does work; the other two callbacks are empty because TextWatcher
        // requires them.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) return;
                // Passes the current text to the code button on every edit, valid or not.
                authCodeButton.setPhoneNum(s.toString());
                phoneValid = isPhoneValid(s.toString());
                // Recomputes the login button from both flags, since an edit in either field can
                // change the pair.
                if (codeValid && phoneValid) {
                    loginButton.setBackgroundResource(R.drawable.bg_phone_login_btn);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setBackgroundResource(R.drawable.bg_phone_login_btn_disable);
                    loginButton.setEnabled(false);
                }
                // Moves focus to the code field whenever an edit leaves exactly 11 characters,
                // including later edits that keep the length at 11.
                if (phoneValid) {
                    codeInput.requestFocus();
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) return;
                // Only the length is checked: any 6 characters count, so '12345a' passes and
                // '1234567' does not.
                codeValid = s.toString().length() == 6;
                if (codeValid && phoneValid) {
                    loginButton.setBackgroundResource(R.drawable.bg_phone_login_btn);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setBackgroundResource(R.drawable.bg_phone_login_btn_disable);
                    loginButton.setEnabled(false);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });
        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SendAuth.Req req = new SendAuth.Req();
                    // Asks WeChat for the user-info scope. The reply does not return here; it
                    // comes back as an STZClientLoginEvent handled by onHandleBusEvent.
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    // If WeChatRepo has no API instance, the tap does nothing.
                    if (WeChatRepo.getInstance().getWxApi() != null) {
                        WeChatRepo.getInstance().getWxApi().sendReq(req);
                    }
                } catch (Exception e) {
                    Log.e("STZCAuthActivity", "onClick: ", e);
                }
            }
        });
        guideLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // guideLogin catches its own errors, so this catch only covers anything else
                    // thrown from the click.
                    guideLogin();
                } catch (Exception e) {
                    Log.e("STZCAuthActivity", "onClick: ", e);
                }
            }
        });
    }

    /**
     * Checks the length only: any 11 characters pass, digits or not, while null, 10 or 12
     * characters fail.
     */
    private boolean isPhoneValid(String s) {
        return s != null && s.length() == 11;
    }

    private void guideLogin() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // Sends the device id as 'mark'; this route needs no phone number or code.
            params.put("mark", DeviceIdRepo.getInstance(STZCAuthActivity.this).getDeviceId());
            VolleyRepo.addPostGsonRequestWithoutToken("https://api.backend.example/zsz/app/stz/user/auth/visitor/login",
                    params,
                    new TypeToken<ResponseWrapper<TokenResponse>>() {
                    },
                    new VolleyRepo.STZResponseCallback<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenResponse) {
                            try {
                                // The token is saved before onLoginSuccess because that method
                                // reads it back from SpCacheRepo to authenticate STZClient. In the
                                // reverse order it would read whatever token was stored before.
                                SpCacheRepo.getInstance(STZCAuthActivity.this).saveToken(tokenResponse.getToken());
                                onLoginSuccess(tokenResponse);
                                ToastUtils2.show("登录成功");
                            } catch (Exception e) {
                                Log.e("STZCAuthActivity", "onSuccess: ", e);
                            }
                        }

                        @Override
                        public void onFail(ErrorEntity errorEntity) {
                            // A null error entity falls back to the generic failure toast.
                            if (errorEntity != null) {
                                ToastUtils2.show(errorEntity.getMsg());
                            } else {
                                ToastUtils2.show("登录失败");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("STZCAuthActivity", "login: ", e);
        }
    }

    private void phoneLogin() {
        try {
            // Disables the button while the request is in flight; onSuccess, onFail and the catch
            // below each enable it again.
            loginButton.setEnabled(false);
            String phone = phoneInput.getEditableText().toString();
            String code = codeInput.getEditableText().toString();
            // An empty phone number or code ends here without sending a request.
            if (phone.length() == 0 || code.length() == 0) {
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("account", phone);
            params.put("authCode", code);
            // Posts account and authCode. The TypeToken gives the wrapped response type, while the
            // callback receives a TokenResponse.
            VolleyRepo.addPostGsonRequestWithoutToken("https://api.backend.example/zsz/app/stz/user/auth/login", params,
                    new TypeToken<ResponseWrapper<TokenResponse>>() {
                    },
                    new VolleyRepo.STZResponseCallback<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenResponse) {
                            try {
                                Log.e("STZCAuthActivity", "test01: token received");
                                loginButton.setEnabled(true);
                                SpCacheRepo.getInstance(STZCAuthActivity.this).saveToken(tokenResponse.getToken());
                                onLoginSuccess(tokenResponse);
                                ToastUtils2.show("登录成功");
                                // After a successful phone login, the code button is put into its
                                // disabled state before the activity finishes.
                                authCodeButton.setDisabledState();
                            } catch (Exception e) {
                                Log.e("STZCAuthActivity", "onSuccess: ", e);
                            }
                        }

                        @Override
                        public void onFail(ErrorEntity errorEntity) {
                            loginButton.setEnabled(true);
                            if (errorEntity != null) {
                                ToastUtils2.show(errorEntity.getMsg());
                            } else {
                                ToastUtils2.show("登录失败");
                            }
                            // Clearing the code fires the code watcher, which sets codeValid to
                            // false and disables the login button again just after onFail enabled
                            // it; the user must enter a new code.
                            codeInput.setText("");
                        }
                    });
        } catch (Exception e) {
            Log.e("STZCAuthActivity", "login: ", e);
            loginButton.setEnabled(true);
        }
    }

    /**
     * Empty override, so back presses do nothing. Within this class, the only exit is the finish()
     * in onLoginSuccess.
     */
    @Override
    public void onBackPressed() {
        // 什么都不做，拒绝回退
    }

    private void showGuideTimeoutDialog() {
        try {
            Intent ins = getIntent();
            if (ins == null) return;
            // Only an intent carrying INTENT_KEY_GUIDE_TIMEOUT as true shows the dialog; a missing
            // extra defaults to false and shows nothing.
            boolean isTimeout = ins.getBooleanExtra("INTENT_KEY_GUIDE_TIMEOUT", false);
            if (isTimeout && timeoutDialog != null) {
                timeoutDialog.show();
            }
        } catch (Exception e) {
            Log.e("STZCAuthActivity", "showHints: ", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy and lets WeChat code events
        // reach onHandleBusEvent while this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.stz_sdk_auth_new);
        // initDlgs must come before showGuideTimeoutDialog, and initViews must come after
        // setContentView because it looks up views in that layout.
        initDlgs();
        initViews();
        AndroidBug5497Workaround.assistActivity(this);
        showGuideTimeoutDialog();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further bus events from reaching this activity as it is
        // destroyed; any shown timeout dialog is hidden as well.
        EventBus.getDefault().unregister(this);
        if (timeoutDialog != null) {
            timeoutDialog.hide();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. Only STZClientLoginEvent is acted on, and its code goes to
     * wxLogin; other BaseEvent types and null are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleBusEvent(BaseEvent event) {
        try {
            if (event == null) return;
            if (event instanceof STZClientLoginEvent) {
                STZClientLoginEvent loginEvent = (STZClientLoginEvent) event;
                wxLogin(loginEvent.code);
            }
        } catch (Exception e) {
            Log.e("STZCAuthActivity", "onHandleBusEvent: ", e);
        }
    }

    private void wxLogin(String code) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // Sends the WeChat authorization code to the backend, which answers with a
            // TokenResponse.
            params.put("code", code);
            VolleyRepo.addPostGsonRequestWithoutToken("https://api.backend.example/zsz/app/stz/user/auth/wechat/login",
                    params,
                    new TypeToken<ResponseWrapper<TokenResponse>>() {
                    },
                    new VolleyRepo.STZResponseCallback<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenResponse) {
                            try {
                                // With no bound phone, the bind-phone screen is started, yet the
                                // token is still saved and this activity still finishes, so
                                // binding begins with a session already stored.
                                if (!tokenResponse.getBindedPhone()) {
                                    STZCBindPhoneActivity.startBindPhone(STZCAuthActivity.this, true);
                                }
                                SpCacheRepo.getInstance(STZCAuthActivity.this).saveToken(tokenResponse.getToken());
                                onLoginSuccess(tokenResponse);
                                ToastUtils2.show("登录成功");
                            } catch (Exception e) {
                                Log.e("STZCAuthActivity", "onSuccess: ", e);
                            }
                        }

                        @Override
                        public void onFail(ErrorEntity errorEntity) {
                            if (errorEntity != null) {
                                ToastUtils2.show(errorEntity.getMsg());
                            } else {
                                ToastUtils2.show("登录失败");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("STZCAuthActivity", "wxLogin: ", e);
        }
    }

    /**
     * A null model shows a failure toast and keeps the screen open. Otherwise STZClient is
     * authenticated with the token already saved in SpCacheRepo, so callers must save it first;
     * then the LoginRepo ticks reset and the activity closes.
     */
    public void onLoginSuccess(TokenResponse model) {
        if (model != null) {
            STZClient.sharedInstance().auth(SpCacheRepo.getInstance(this).getToken());
            LoginRepo.getInstance().resetTicks();
            finish();
        } else {
            ToastUtils2.show("登录失败");
        }
    }
}
