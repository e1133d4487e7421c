/*
 * Home screen fragment that lays out a banner, two action buttons and two cards, wires their
 * clicks to dialogs or other activities, and shows the remaining call time. onCreate starts an
 * upgrade check before any view exists. onCreateView then inflates the layout and runs bindViews,
 * initDialogs, initClickListeners and loadBanner. The call dialog starts a call through the shared
 * client, and call failures go to showError, which reuses the error dialog. Asset events from the
 * bus refresh the remaining-time text through onHandleBusEvent.
 */
package cn.alteza.stzapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.activity.STZCAuthActivity;
import cn.alteza.stzapp.activity.STZCBindPhoneActivity;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzapp.activity.STZCVersionCheckActivity;
import cn.alteza.stzapp.activity.STZWebviewActivity;
import cn.alteza.stzapp.entity.BannerData;
import cn.alteza.stzapp.entity.BannerResponse;
import cn.alteza.stzapp.entity.Redirect;
import cn.alteza.stzapp.entity.UpgradeEntity;
import cn.alteza.stzapp.event.BaseEvent;
import cn.alteza.stzapp.event.STZClientAssetEvent;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzapp.repo.UpgradeRepo;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;
import cn.alteza.stzapp.widget.STZBanner;
import cn.alteza.stzsdk.activity.STZCLocalTransActivity;
import cn.alteza.stzsdk.activity.base.STZCBaseActivity;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.client.STZClientCallListener;
import cn.alteza.stzsdk.client.STZClientError;
import cn.alteza.stzsdk.dialog.STZCBaseDialog;
import cn.alteza.stzsdk.entity.AssetEntity;
import cn.alteza.stzsdk.tools.PixelTools;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class HomeFragment extends BaseFragment {
    private ImageView transButton = null;
    private ImageView voiceToTextButton = null;
    private RelativeLayout timeButton = null;
    private ImageView descButton = null;
    private LinearLayout homeCardContainer = null;
    private STZCBaseDialog callDialog = null;
    private STZCBaseDialog errorDialog = null;
    private STZCBaseDialog upgradeDialog = null;
    private STZCBaseDialog availableTimeDialog = null;
    private STZCBaseDialog bindPhoneDialog = null;
    private STZCBaseDialog loginDialog = null;
    private TextView canUseTimeText = null;
    private STZBanner topBanner = null;
    /**
     * Filled by loadPackageInfo just before the upgrade request; it stays null if the lookup
     * fails, and then the upgrade dialog is never shown.
     */
    private PackageInfo packageInfo = null;

    /**
     * Last upgrade info received, stored even when no dialog is shown.
     */
    private UpgradeEntity upgradeEntity;
    public HomeFragment() {
    }

    /**
     * Both callbacks end the same way, dismissing the loading dialog and opening the auth screen,
     * so the user reaches the login page whether or not the server request succeeds.
     */
    private void logout() {
        try {
            this.showLoading();
            LoginRepo.getInstance().logout(new LoginRepo.LogoutCallback() {
                @Override
                public void onFail(ErrorEntity entity) {
                    HomeFragment.this.dismissLoading();
                    HomeFragment.this.toLogin();
                }

                @Override
                public void onSuccess() {
                    HomeFragment.this.dismissLoading();
                    HomeFragment.this.toLogin();
                }
            });
        } catch (Exception e) {
            this.dismissLoading();
            Log.e("STZCHomeFragment", "logout: ", e);
        }

        // Runs right after the request is started, not after it completes, and also runs when
        // starting the request threw.
        VolleyRepo.sharedInstance().clearToken();
        LoginRepo.getInstance().clearUserInfo();
    }

    private void updateLeftTime(AssetEntity entity) {
        // Ignores a null entity and events that arrive before bindViews has found the text view.
        if (entity != null && this.canUseTimeText != null) {
            this.canUseTimeText.setText(entity.getLeftTimeStr());
        }

    }

    private void toCheckUpgrade() {
        try {
            // The host is cast to STZCBaseActivity, so a host of another type throws and the
            // exception is only logged.
            Activity activity = (STZCBaseActivity)this.getActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity, STZCVersionCheckActivity.class));
            }
        } catch (Exception e) {
            Log.e("STZCHomeFragment", "toCheckUpgrade: ", e);
        }

    }

    private void toLogin() {
        try {
            // A detached fragment has no activity, so nothing is started.
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity, STZCAuthActivity.class));
            }
        } catch (Exception e) {
            Log.e("STZCHomeFragment", "toLogin exception" + e.getMessage());
        }

    }

    private void checkUpgrade() {
        try {
            // Reads the installed version first so the callback can compare it with the server's
            // version.
            this.loadPackageInfo();
            UpgradeRepo.getInstance().fetchUpgradeInfo(new UpgradeRepo.UpgradeCallback() {
                @Override
                public void onUpgradeInfo(UpgradeEntity entity) {
                    try {
                        STZCMainActivity activity = (STZCMainActivity)HomeFragment.this.getActivity();
                        if (activity != null) {
                            upgradeEntity = entity;
                            // Shows the dialog only when the installed versionCode is lower, e.g.
                            // installed 12 against server 13 shows it, while 13 against 13 does
                            // not. Because checkUpgrade runs from onCreate, upgradeDialog is
                            // non-null here only if the response arrives after onCreateView has
                            // run initDialogs. An earlier response stores the entity but shows
                            // nothing.
                            if (packageInfo != null && entity != null && packageInfo.versionCode < entity.getVersion() && upgradeDialog != null) {
                                upgradeDialog.setMsg(entity.getDesc());
                                upgradeDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("STZCHomeFragment", "onSuccess: ", e);
                    }

                }

                // Errors are ignored, leaving upgradeEntity as it was.
                @Override
                public void onUpgradeError(ErrorEntity entity) {
                }
            });
        } catch (Exception e) {
            return;
        }

    }

    private void loadBanner() {
        // Posts an empty parameter map. The anonymous TypeToken keeps the generic wrapper type, so
        // the response can be parsed into a BannerResponse.
        VolleyRepo.addPostGsonRequest("https://api.example/zsz/app/stz/component/banner", new HashMap<>(), new TypeToken<ResponseWrapper<BannerResponse>>() {
        }, new VolleyRepo.STZResponseCallback<BannerResponse>() {
            @Override
            public void onSuccess(BannerResponse response) {
                // topBanner is set by bindViews, which onCreateView runs before loadBanner.
                HomeFragment.this.topBanner.setBannerData(response);
            }

            @Override
            public void onFail(ErrorEntity entity) {
                Log.e("STZCHomeFragment", "load banner data failed" + entity.getMsg());
            }
        });
    }

    private void loadPackageInfo() {
        try {
            STZCMainActivity activity = (STZCMainActivity)this.getActivity();
            if (activity != null) {
                // Flags of 0 request only the basic package fields, which include versionCode.
                this.packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds six dialogs against the current host activity each time the view is created. If there
     * is no activity, none are built and the dialog fields keep their previous values.
     */
    private void initDialogs() {
        try {
            final FragmentActivity activity = this.getActivity();
            if (activity != null) {
                this.callDialog = new STZCBaseDialog();
                this.callDialog.builder(activity).setTitle("呼叫手语翻译员").setMsg("预计需要等待10秒-30秒").setRightButton("呼叫", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The loading dialog is shown before any checks, so every branch below,
                        // including the catch, dismisses it.
                        HomeFragment.this.showLoading();

                        try {
                            STZCBaseActivity mainActivity = (STZCMainActivity)HomeFragment.this.getActivity();
                            if (mainActivity != null) {
                                // If the permission check fails, no call is made; loading is
                                // dismissed and the call dialog stays open.
                                if (mainActivity.checkVideoAndAudioPermission()) {
                                    // Uses the token cached in SpCacheRepo. Failures go to
                                    // showError, which also hides the call dialog.
                                    STZClient.sharedInstance().call(mainActivity, SpCacheRepo.getInstance(mainActivity).getToken(), new STZClientCallListener() {
                                        @Override
                                        public void onFail(STZClientError error) {
                                            Log.e("STZCHomeFragment", "test01 onFail: " + error.getCode() + "msg: " + error.getMsg());
                                            HomeFragment.this.dismissLoading();
                                            HomeFragment.this.showError(error.getMsg());
                                        }

                                        @Override
                                        public void onSuccess() {
                                            try {
                                                HomeFragment.this.dismissLoading();
                                                // A successful call only dismisses loading and hides
                                                // the call dialog here.
                                                HomeFragment.this.callDialog.hide();
                                            } catch (Exception e) {
                                                Log.e("STZCHomeFragment", "onSuccess: ", e);
                                            }

                                        }
                                    });
                                } else {
                                    HomeFragment.this.dismissLoading();
                                }
                            } else {
                                HomeFragment.this.dismissLoading();
                            }
                        } catch (Exception e) {
                            HomeFragment.this.dismissLoading();
                        }

                    }
                });
                this.errorDialog = new STZCBaseDialog();
                // The title set here is replaced by showError with each failure message.
                this.errorDialog.builder(activity).setTitle("呼叫失败").setSingleButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HomeFragment.this.errorDialog != null) {
                            HomeFragment.this.errorDialog.hide();
                        }

                    }
                });
                this.availableTimeDialog = new STZCBaseDialog();
                this.availableTimeDialog.builder(activity).setTitle("可用时间").setMsg("当前可用于呼叫手语翻译员的时间").setSingleButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HomeFragment.this.availableTimeDialog != null) {
                            HomeFragment.this.availableTimeDialog.hide();
                        }

                    }
                });
                this.upgradeDialog = new STZCBaseDialog();
                // The message starts empty; checkUpgrade fills it with the server's description
                // before showing the dialog.
                this.upgradeDialog.builder(activity).setTitle("善听者可以更新啦").setMsg("").setLeftButton("下次再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HomeFragment.this.upgradeDialog != null) {
                            HomeFragment.this.upgradeDialog.hide();
                        }

                    }
                }).setRightButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the version check screen first, then hides the dialog.
                        HomeFragment.this.toCheckUpgrade();
                        if (HomeFragment.this.upgradeDialog != null) {
                            HomeFragment.this.upgradeDialog.hide();
                        }

                    }
                });
                // setCancelable(false) is applied to this dialog and the login dialog, but not to
                // the other four.
                this.bindPhoneDialog = (new STZCBaseDialog()).builder(activity).setCancelable(false).setTitle("绑定手机号码\n才可以使用完整功能哦").setLeftButton("稍后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HomeFragment.this.bindPhoneDialog != null) {
                            HomeFragment.this.bindPhoneDialog.hide();
                        }

                    }
                }).setRightButton("绑定手机号", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HomeFragment.this.bindPhoneDialog != null) {
                            HomeFragment.this.bindPhoneDialog.hide();
                        }

                        // Uses the activity captured when the dialogs were built, not the current
                        // getActivity().
                        STZCBindPhoneActivity.startBindPhone(activity, false);
                    }
                });
                this.loginDialog = (new STZCBaseDialog()).builder(activity).setCancelable(false).setTitle("使用手机号码登录\n才可以使用完整功能哦").setLeftButton("稍后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HomeFragment.this.loginDialog != null) {
                            HomeFragment.this.loginDialog.hide();
                        }

                    }
                }).setRightButton("去登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HomeFragment.this.loginDialog != null) {
                            HomeFragment.this.loginDialog.hide();
                        }

                        // Going to login first ends the current session; logout then opens the
                        // auth screen from its callbacks.
                        HomeFragment.this.logout();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("STZCHomeFragment", "initDlg: ", e);
        }

    }

    private void initClickListeners() {
        // Each handler catches its own exceptions, so a missing dialog or activity is either
        // logged or silently dropped.
        this.transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Level 2000 asks to bind a phone, level 1000 asks to log in with a phone
                    if (LoginRepo.getInstance().getUserInfo() != null) {
                        if (LoginRepo.getInstance().getUserInfo().getLevel() == 2000) {
                            HomeFragment.this.bindPhoneDialog.show();
                        } else if (LoginRepo.getInstance().getUserInfo().getLevel() == 1000) {
                            HomeFragment.this.loginDialog.show();
                        } else {
                            HomeFragment.this.callDialog.show();
                        }
                    } else {
                        // Without cached user info the call dialog opens directly, just as for any
                        // level other than 2000 and 1000.
                        HomeFragment.this.callDialog.show();
                    }
                } catch (Exception e) {
                    Log.e("STZCHomeFragment", "onClick: ", e);
                }

            }
        });
        this.descButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    STZCBaseActivity activity = (STZCBaseActivity)HomeFragment.this.getActivity();
                    if (activity != null) {
                        STZWebviewActivity.start(activity, "https://docs.example/document/app/instruction.html", "如何使用善听者");
                    }
                } catch (Exception e) {
                }

            }
        });
        this.voiceToTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    STZCBaseActivity activity = (STZCBaseActivity)HomeFragment.this.getActivity();
                    // The local transcription screen opens only when the audio permission check
                    // passes.
                    if (activity != null && activity.checkAudioPermission()) {
                        activity.startActivity(new Intent(activity, STZCLocalTransActivity.class));
                    }
                } catch (Exception e) {
                }

            }
        });
        this.timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (HomeFragment.this.availableTimeDialog != null) {
                        HomeFragment.this.availableTimeDialog.show();
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    private void bindViews(View view) {
        // A null view leaves every view field null, and no listener or layout is applied.
        if (view != null) {
            this.transButton = view.findViewById(R.id.stz_sdk_btn_trans);
            this.voiceToTextButton = view.findViewById(R.id.stz_sdk_btn_voice_to_text);
            this.timeButton = view.findViewById(R.id.stz_sdk_btn_time);
            this.descButton = view.findViewById(R.id.stz_sdk_btn_desc);
            this.homeCardContainer = view.findViewById(R.id.stz_sdk_home_card_container);
            this.canUseTimeText = view.findViewById(R.id.stz_sdk_tv_can_use_time);
            this.topBanner = view.findViewById(R.id.stz_sdk_top_banner);
            this.topBanner.setOnPageItemClickListener(new STZBanner.OnPageItemClickListener() {
                @Override
                public void onItemClick(int position, BannerData data) {
                    if (data != null) {
                        Redirect redirect = data.getData().getRedirect();

                        try {
                            STZCBaseActivity activity = (STZCBaseActivity)HomeFragment.this.getActivity();
                            // Only redirects of type WEB_VIEW open a page; other types are
                            // ignored.
                            if (activity != null && redirect != null && redirect.getType().equals("WEB_VIEW")) {
                                STZWebviewActivity.start(activity, redirect.getUrl(), redirect.getTitle());
                            }
                        } catch (Exception e) {
                            Log.e("STZCHomeFragment", e.getMessage());
                        }

                    }
                }
            });
            // Runs after every view is found, because layoutViews sets layout params on all of
            // them.
            this.layoutViews();
        }
    }

    private void layoutViews() {
        // Sizes the views from the screen width in pixels, with dp margins converted through
        // density; heightPixels plays no part.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            DisplayMetrics displayMetrics = PixelTools.getDisplayMetrics(activity);
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 9 dp at
            // density 2.75 is 24.75 and becomes 25.
            int outerMargin = (int)(15.0F * density + 0.5F);
            int cardTopMargin = (int)(10.0F * density + 0.5F);
            int buttonGap = (int)(9.0F * density + 0.5F);
            int contentWidth = widthPixels - outerMargin * 2;
            // Worked example at 1080 px wide and density 3.0: margin 45, card top margin 30, gap
            // 27, content width 990, each button (990-27)/2 = 481 wide.
            int buttonWidth = (contentWidth - buttonGap) / 2;
            // Multiplying before dividing keeps the fixed aspect ratios with a single truncation:
            // buttons 481*136/168 = 389 high, cards 990*130/354 = 363 high, banner 1080*180/375 =
            // 518 high in the example above.
            int buttonHeight = buttonWidth * 136 / 168;
            int cardHeight = contentWidth * 130 / 354;
            int bannerHeight = widthPixels * 180 / 375;
            // The banner spans the full screen width, outside the side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, bannerHeight);
            this.topBanner.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            // The first button takes the outer margin on its left and the second only the gap. In
            // the example that is 45 + 481 + 27 + 481 = 1034, leaving 46 px on the right.
            params.leftMargin = outerMargin;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            this.transButton.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            params.leftMargin = buttonGap;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            this.voiceToTextButton.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(contentWidth, cardHeight);
            params.topMargin = cardTopMargin;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            this.timeButton.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(contentWidth, cardHeight);
            params.topMargin = cardTopMargin;
            // Only the last card gets a bottom margin.
            params.bottomMargin = outerMargin;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            this.descButton.setLayoutParams(params);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            containerParams.bottomMargin = outerMargin;
            this.homeCardContainer.setLayoutParams(containerParams);
        }
    }

    public void showError(String message) {
        try {
            // A null or empty message falls back to a fixed default text.
            String msg = message == null || "".equals(message) ? "未知错误" : message;
            // The message becomes the error dialog's title, not its body. The call dialog is then
            // hidden, so only the error stays on screen.
            this.errorDialog.setTitle(msg);
            this.errorDialog.show();
            if (this.callDialog != null) {
                this.callDialog.hide();
            }
        } catch (Exception e) {
            Log.e("STZCHomeFragment", "showError: ", e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view or dialog exists, which limits when the upgrade dialog can appear.
        this.checkUpgrade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's XML layout params are not resolved
        // against container.
        View view = inflater.inflate(R.layout.stz_sdk_fragment_home, null);
        this.bindViews(view);
        // Dialogs must exist before any button is clicked, since the click handlers show them.
        this.initDialogs();
        this.initClickListeners();
        this.loadBanner();
        return view;
    }

    @Override
    public void onDestroy() {
        // Hides the two call-related dialogs before the base class unregisters from the bus and
        // dismisses loading; the other dialogs are not touched.
        if (this.callDialog != null) {
            this.callDialog.hide();
        }

        if (this.errorDialog != null) {
            this.errorDialog.hide();
        }

        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHandleBusEvent(BaseEvent event) {
        super.onHandleBusEvent(event);

        try {
            // Only asset events are handled; the remaining-time text is refreshed from the event's
            // asset entity.
            if (event instanceof STZClientAssetEvent) {
                this.updateLeftTime(((STZClientAssetEvent)event).assetEntity);
            }
        } catch (Exception e) {
            Log.e("STZCHomeFragment", "onHandleBusEvent: ", e);
        }

    }
}
