/*
 * Shows a phone-binding form: entering an 11-character phone number and a 6-character code enables
 * the submit button, which posts both fields to the bind endpoint. On success the returned token
 * is cached, the user info is cleared, the shared client is re-authenticated with that token, and
 * the screen closes. The boolean extra passed by startBindPhone decides the exit routes. When it
 * is set, back is ignored and a "skip" title button opens a dialog whose left button closes the
 * screen. Otherwise a normal back button is shown.
 */
package cn.alteza.stzapp.activity;

import android.content.Context;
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
import android.widget.RelativeLayout;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.TokenResponse;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;
import cn.alteza.stzapp.toast.ToastUtils2;
import cn.alteza.stzapp.widget.AuthCodeBtn;
import cn.alteza.stzsdk.activity.base.STZCBaseActivity;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.dialog.STZCBaseDialog;
import cn.alteza.stzsdk.tools.AndroidBug5497Workaround;
import cn.alteza.stzsdk.tools.PixelTools;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class STZCBindPhoneActivity extends STZCBaseTitleActivity {
    RelativeLayout      rootLayout	= null;
    private AuthCodeBtn authCodeBtn = null;
    private EditText    phoneInput  = null;
    private EditText    codeInput   = null;
    private Button      submitBtn   = null;

    /**
     * Both flags are written by the two text watchers, and each watcher enables submitBtn only
     * when both flags are true, so editing either field rechecks the pair.
     */
    private boolean phoneValid = false;
    private boolean codeValid  = false;

    private STZCBaseDialog dialog = null;

    /**
     * Set in onCreate from the INTENT_KEY_FROM_LOGIN extra, defaulting to false; it chooses
     * between the skip button with a blocked back key and an ordinary back button.
     */
    private boolean fromLogin = false;

    /**
     * The dialog can only be opened by the skip title button set up in onCreate; if building it
     * throws, dialog stays null, and every use of it is null-checked.
     */
    private void initDlgs() {
        try {
            dialog = new STZCBaseDialog()
                    .builder(this).setCancelable(false)
                    .setTitle("绑定手机号码\n才可以使用完整功能哦")
                    .setLeftButton("稍后再说", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.hide();
                            }
                            // The left button leaves the screen without binding; the right button
                            // only hides the dialog so the user stays on the form.
                            finish();
                        }
                    })
                    .setRightButton("绑定手机号", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.hide();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("STZCBindPhoneActivity", "initDlgs: ", e);
        }
    }

    private void initViews() {
        //动态修改输入弹框的长度
        DisplayMetrics display    = PixelTools.getDisplayMetrics(this);
        int            screen_w   = display.widthPixels;
        int            screen_h   = display.heightPixels;
        float          density    = display.density;

        rootLayout = findViewById(R.id.auth_main_root);
        // Root height is the screen height minus two fixed dp heights and the status bar, each dp
        // value rounded by +0.5f; at density 3.0, 35 dp gives 105 px and 56 dp gives 168 px.
        int rootViewHeight = screen_h - (int) (35 * density + 0.5f) - (int) (56 * density + 0.5f) - STZCBaseActivity.getStatusBarHeight(this);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(screen_w, rootViewHeight);
        rootLayout.setLayoutParams(layout);

        authCodeBtn = findViewById(R.id.et_auth_code_get_btn);
        phoneInput = findViewById(R.id.et_auth_phone_input);
        codeInput = findViewById(R.id.et_auth_code_input);
        submitBtn = findViewById(R.id.phone_submit);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    return;
                }
                // The code button receives the phone text on every change, so it always holds the
                // current number rather than the last valid one.
                authCodeBtn.setPhoneNum(editable.toString());
                phoneValid = isPhoneValid(editable.toString());
                if (codeValid && phoneValid) {
                    //激活体验按钮
                    submitBtn.setBackgroundResource(R.drawable.bg_phone_login_btn);
                    submitBtn.setEnabled(true);
                } else {
                    //禁用体验按钮
                    submitBtn.setBackgroundResource(R.drawable.bg_phone_login_btn_disable);
                    submitBtn.setEnabled(false);
                }

                // Focus moves to the code field as soon as the phone reaches 11 characters.
                if (phoneValid) {
                    codeInput.requestFocus();
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    return;
                }
                // Only an exact length of 6 counts, so 5 or 7 characters both disable submit.
                codeValid = editable.toString().length() == 6;
                if (codeValid && phoneValid) {
                    //激活体验按钮
                    submitBtn.setBackgroundResource(R.drawable.bg_phone_login_btn);
                    submitBtn.setEnabled(true);
                } else {
                    //禁用体验按钮
                    submitBtn.setBackgroundResource(R.drawable.bg_phone_login_btn_disable);
                    submitBtn.setEnabled(false);
                }

            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When opened from login, back does nothing; the screen can then only be left through the
        // dialog's left button or a successful bind.
        if (!fromLogin) {
            super.onBackPressed();
        }
    }

    private void submitBind() {
        try {
            // Submit is disabled first to block repeat taps while the request is in flight, and it
            // is re-enabled in onSuccess, onFail or the catch block.
            submitBtn.setEnabled(false);
            String authCode = codeInput.getEditableText().toString();
            String phone = phoneInput.getEditableText().toString();

            // This early return leaves the button disabled until a watcher enables it again.
            if (phone.length() == 0 || authCode.length() == 0) {
                return;
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("phone", phone);
            map.put("authCode", authCode);

            // The TypeToken tells the request to parse the body as a ResponseWrapper holding a
            // TokenResponse, which the callback then receives.
            VolleyRepo.addPostGsonRequest("https://api.example/zsz/app/stz/user/auth/phone/bind", map, new TypeToken<ResponseWrapper<TokenResponse>>() {
            }, new VolleyRepo.STZResponseCallback<TokenResponse>() {
                @Override
                public void onSuccess(TokenResponse tokenResponse) {
                    try {
                        submitBtn.setEnabled(true);
                        // The token must be saved before handleBindResult, because that method
                        // reads it back from the cache to authenticate the client.
                        SpCacheRepo.getInstance(STZCBindPhoneActivity.this).saveToken(tokenResponse.getToken());

                        handleBindResult(tokenResponse);
                        ToastUtils2.show("绑定成功");
                        authCodeBtn.setDisabledState();
                    } catch (Exception e) {
                        Log.e("STZCBindPhoneActivity", "onSuccess: ", e);
                    }

                }

                @Override
                public void onFail(ErrorEntity errorEntity) {
                    submitBtn.setEnabled(true);
                    if (errorEntity != null) {
                        ToastUtils2.show(errorEntity.getMsg());
                    } else {
                        ToastUtils2.show("绑定失败");
                    }
                    codeInput.setText("");
                }
            });

        } catch (Exception e) {
            Log.e("STZCBindPhoneActivity", "login: ", e);
            submitBtn.setEnabled(true);
        }
    }

    private boolean isPhoneValid(String phone) {
        // Only the length is tested, so any 11 characters pass.
        if (phone != null && phone.length() == 11) {
            return true;
        }
        return false;
    }

    /**
     * Nothing happens for a null context, and a failed start is only logged; the boolean travels
     * as the extra that onCreate reads into fromLogin.
     */
    public static void startBindPhone(Context context, boolean fromLogin) {
        if (context != null) {
            try {
                Intent intent = new Intent(context, STZCBindPhoneActivity.class);
                intent.putExtra("INTENT_KEY_FROM_LOGIN", fromLogin);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("STZCBindPhoneActivity", "toBindPhone exception" + e.getMessage());
            }
        }
    }

    /**
     * On a non-null response it clears the cached user info, authenticates the shared client with
     * the cached token, resets the repo ticks and closes the screen, in that order.
     */
    public void handleBindResult(TokenResponse tokenResponse) {
        if (tokenResponse != null) {
            LoginRepo.getInstance().clearUserInfo();
            STZClient.sharedInstance().auth(SpCacheRepo.getInstance(this).getToken());
            LoginRepo.getInstance().resetTicks();
            finish();
        } else {
            ToastUtils2.show("绑定失败");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            fromLogin = intent.getBooleanExtra("INTENT_KEY_FROM_LOGIN", false);
        }

        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentLayout(R.layout.stz_sdk_bind_phone);
        initViews();
        AndroidBug5497Workaround.assistActivity(this);//调用父布局自适应
        initDlgs();

        setTitle("绑定手机号");
        // Only the login flow gets the skip button; since back is also blocked there, the dialog
        // is the only way to leave without binding.
        if (fromLogin) {
            setRightBtn("跳过", new STZTitleBar.TitleRightCallback() {
                @Override
                public void onRightBtnClick() {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });
        } else {
            setLeftBtn(STZTitleBar.STZTitleBarBtnType.BACK, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
