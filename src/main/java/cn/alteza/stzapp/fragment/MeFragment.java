/*
 * Shows the "me" page: nickname, avatar, call and chat counts, and four arrow buttons for about
 * us, settings, editing the profile and sharing to WeChat. Each view is found once in
 * onCreateView, after which refreshUserInfo fills the screen from LoginRepo's current UserInfo.
 * The same refresh runs again on onResume, when the page becomes visible and when an
 * STZClientUserInfoUpdateEvent arrives on the bus. Button taps ask the hosting STZCMainActivity to
 * open a screen and then clear that button's red dot, which the next refresh can set again.
 */
package cn.alteza.stzapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.event.BaseEvent;
import cn.alteza.stzapp.event.STZClientUserInfoUpdateEvent;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.UpgradeRepo;
import cn.alteza.stzapp.repo.WeChatRepo;
import cn.alteza.stzapp.widget.ArrowButton;

/**
 * 用户界面
 *
 */
public class MeFragment extends BaseFragment {
    /**
     * All view fields stay null until initViews runs inside onCreateView; refreshUserInfo and the
     * click handlers rely on them being assigned by then.
     */
    private ImageView avatarView = null;
    private TextView accountText = null;
    private TextView callTimeText = null;
    private TextView chatCountText = null;
    private ArrowButton aboutUsButton = null;
    private ArrowButton settingButton = null;
    private ArrowButton editMyselfButton = null;
    private ArrowButton recommendWechatButton = null;

    // 初始化界面
    private void initViews(View rootView) {
        // The IDs must exist in the stz_sdk_fragment_me layout; a missing one leaves the field
        // null and the setOnClickListener calls below would throw.
        avatarView = rootView.findViewById(R.id.stz_sdk_me_fragment_avatar);
        accountText = rootView.findViewById(R.id.stz_sdk_me_fragment_account);
        callTimeText = rootView.findViewById(R.id.stz_sdk_me_fragment_call_time);
        chatCountText = rootView.findViewById(R.id.stz_sdk_me_fragment_chat_count);
        aboutUsButton = rootView.findViewById(R.id.me_about_us);
        settingButton = rootView.findViewById(R.id.me_setting);
        editMyselfButton = rootView.findViewById(R.id.me_edit_myself);
        recommendWechatButton = rootView.findViewById(R.id.me_recommend_wechat);
        // 事件
        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutUs();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        editMyselfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditMyself();
            }
        });
        recommendWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommendWechat();
            }
        });
    }

    // 更新客户端信息
    private void refreshUserInfo(UserInfo userInfo) {
        // A null UserInfo leaves every view as it was, so the last shown values persist.
        if (null != userInfo) {
            try {
                // 更新账号
                accountText.setText(userInfo.getNickName());
                // 更新头像
                if (null != userInfo.getAvatar()) {
                    // The avatar is loaded only for a non-null, non-empty string and a non-null
                    // getActivity(). Otherwise the image already shown stays.
                    if (!"".equals(userInfo.getAvatar())) {
                        if (null != getActivity()) {
                            com.bumptech.glide.Glide.with(getActivity()).load(userInfo.getAvatar()).circleCrop()
                                    .placeholder(R.drawable.stz_sdk_ic_avatar).into(avatarView);
                        }
                    }
                }
                // 刷新通话次数
                if (null != userInfo.getCallTimes()) {
                    // Appending "" turns the Long into its decimal text, e.g. 42 becomes "42".
                    callTimeText.setText(userInfo.getCallTimes()+"");
                } else {
                    callTimeText.setText("0");
                }
                // 刷新聊天次数
                if (null != userInfo.getConnectedTimes()) {
                    chatCountText.setText(userInfo.getConnectedTimes()+"");
                } else {
                    chatCountText.setText("0");
                }
                // 未同时绑定手机和微信时设置显示小红点
                if (userInfo.getBindedPhone() && userInfo.getBindedWechat()) {
                    // Dot is hidden only when both phone and WeChat are bound; unboxing a null
                    // flag throws here, and the catch skips the about-us update that follows.
                    settingButton.setRedPoint(false);
                } else {
                    settingButton.setRedPoint(true);
                }
                // 更新关于我们小红点
                FragmentActivity currentActivity = getActivity();
                // needUpgrade takes the activity, so while the fragment is detached the about-us
                // dot keeps its previous state.
                if (null != currentActivity) {
                    if (UpgradeRepo.getInstance().needUpgrade(currentActivity)) {
                        aboutUsButton.setRedPoint(true);
                    } else {
                        aboutUsButton.setRedPoint(false);
                    }
                }
            } catch (Exception e) {
                Log.e("STZCMeFragment", "refresh: ", e);
            }
        }
    }

    private void setArrowButtonTexts() {
        aboutUsButton.setTitleAndExpand("关于我们", false);
        settingButton.setTitleAndExpand("设置", false);
        editMyselfButton.setTitleAndExpand("编辑个人信息", false);
        recommendWechatButton.setTitleAndExpand("推荐给微信朋友", false);
    }

    // 关于我们
    private void openAboutUs() {
        // If the host is not an STZCMainActivity or the fragment is detached, the cast or call
        // throws before the dot is cleared, and the exception is only logged.
        try {
            // 跳转到关于我们界面
            ((STZCMainActivity) getActivity()).openAboutUs();
            // 关闭检查更新预留小红点
            aboutUsButton.setRedPoint(false);
        } catch (Exception e) {
            Log.e("STZCMeFragment", "toAboutUs: ", e);
        }
    }

    // 编辑个人资料
    private void openEditMyself() {
        try {
            // 跳转到个人信息界面
            ((STZCMainActivity) getActivity()).openMyself();
            // 关闭个人资料预留小红点
            editMyselfButton.setRedPoint(false);
        } catch (Exception e) {
            Log.e("STZCMeFragment", "toMyself: ", e);
        }
    }

    // 推荐给微信朋友
    private void openRecommendWechat() {
        // Shares the app's guide page to a WeChat chat. Without a WeChat API instance the tap does nothing.
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://docs.example/document/app/instruction.html";
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = "善听者";
            message.description = "如何使用善听者";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Appending the current time in milliseconds gives each share request its own
            // transaction string.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            // WXSceneSession sends the page to a single WeChat chat, not to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            if (WeChatRepo.getInstance().getWxApi() != null) {
                WeChatRepo.getInstance().getWxApi().sendReq(req);
            }
        } catch (Exception e) {
            Log.e("STZCMeFragment", "toRecommendWechat: ", e);
        }
    }

    // 设置
    private void openSettings() {
        // Same pattern as openAboutUs: the dot is cleared only after the host activity call
        // succeeds.
        try {
            // 跳转到设置
            ((STZCMainActivity) getActivity()).openSettings();
            settingButton.setRedPoint(false);
        } catch (Exception e) {
            Log.e("STZCMeFragment", "toSettings: ", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_ attributes are not applied;
        // the annotation silences the lint warning about it.
        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.stz_sdk_fragment_me, null, false);
        // 初始化视图
        initViews(rootView);
         // 初始化箭头文字
        setArrowButtonTexts();
        // 更新用户信息
        refreshUserInfo(LoginRepo.getInstance().getUserInfo());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView has assigned the views; the setText on a null
        // field then throws and refreshUserInfo's catch logs it.
        if (isVisibleToUser) {
            // 刷新用户信息
            refreshUserInfo(LoginRepo.getInstance().getUserInfo());
        }
    }

    @Override
    public void onHandleBusEvent(BaseEvent event) {
        super.onHandleBusEvent(event);
        try {
            if (event instanceof STZClientUserInfoUpdateEvent) {
                // Events whose userInfo is null are ignored, so only a real update redraws the
                // page.
                if (null != ((STZClientUserInfoUpdateEvent) event).userInfo) {
                    // 更新用户信息
                    refreshUserInfo(((STZClientUserInfoUpdateEvent) event).userInfo);
                }
            }
        } catch (Exception e) {
            Log.e("STZCMeFragment", "onHandleBusEvent: ", e);
        }
    }

    @Override
    public void onResume() {
        // Refreshing on every resume picks up changes made on screens opened from this page, such
        // as the profile editor or settings.
        super.onResume();
        // 刷新用户信息
        refreshUserInfo(LoginRepo.getInstance().getUserInfo());
    }
}
