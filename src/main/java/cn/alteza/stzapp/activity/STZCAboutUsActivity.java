/*
 * Shows an about screen with three arrow buttons: one opens the version-check screen, and the
 * other two open web pages for the registration agreement and the privacy policy. onCreate sets
 * the layout and title bar, then initViews binds the buttons and their clicks. Each onResume
 * recomputes the red point on the upgrade button from UpgradeRepo, but only when LoginRepo returns
 * user info. Opening the version check clears the point at once.
 */
package cn.alteza.stzapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.UpgradeRepo;
import cn.alteza.stzapp.widget.ArrowButton;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

public class STZCAboutUsActivity extends STZCBaseTitleActivity {
    private ArrowButton privacyPolicyBtn = null;
    private ArrowButton userAgreementBtn = null;
    private ArrowButton checkUpgradeBtn = null;

    /**
     * Looks up the buttons in the layout set by setContentLayout, so it must run after that call
     * in onCreate or findViewById finds nothing.
     */
    private void initViews(Context ct) {
        checkUpgradeBtn = findViewById(R.id.btn_check_upgrade);
        privacyPolicyBtn = findViewById(R.id.btn_privacy_private);
        userAgreementBtn = findViewById(R.id.btn_privacy_user);

        // The title embeds the installed versionName from UpgradeRepo, in the same format that
        // refreshUpgradeState writes later.
        checkUpgradeBtn.setTitleAndExpand("检查更新（V" + UpgradeRepo.getInstance().getPackageInfo(this).versionName + "）", false);
        userAgreementBtn.setTitleAndExpand("用户注册协议", false);
        privacyPolicyBtn.setTitleAndExpand("隐私协议", false);

        checkUpgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCheckUpgrade();
            }
        });
        userAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    STZWebviewActivity.start(STZCAboutUsActivity.this,
                            "https://www.docs-site.example/document/app/register.html", "用户注册协议");
                } catch (Exception e) {
                    Log.e("STZCAboutUsActivity", "onClick: ", e);
                }
            }
        });
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    STZWebviewActivity.start(STZCAboutUsActivity.this,
                            "https://www.docs-site.example/document/app/privacy.html", "隐私协议");
                } catch (Exception e) {
                    Log.e("STZCAboutUsActivity", "onClick: ", e);
                }
            }
        });

    }

    private void refreshUpgradeState(UserInfo userInfo) {
        // With no user info, the red point and title keep whatever initViews or an earlier resume
        // left.
        if (userInfo == null) return;
        try {
            // The red point follows needUpgrade on each call, and the title is rewritten too; any
            // exception is logged instead of ending the activity.
            if (UpgradeRepo.getInstance().needUpgrade(this)) {
                checkUpgradeBtn.setRedPoint(true);
            }else {
                checkUpgradeBtn.setRedPoint(false);
            }
            checkUpgradeBtn.setTitle("检查更新（V" + UpgradeRepo.getInstance().getPackageInfo(this).versionName + "）");
        } catch (Exception e) {
            Log.e("STZCAboutUsActivity", "refresh: ", e);
        }
    }

    private void toCheckUpgrade() {
        try {
            Intent ins = new Intent(STZCAboutUsActivity.this, STZCVersionCheckActivity.class);
            startActivity(ins);
            // Clears the red point right after the launch, so it stays off until the next onResume
            // recomputes it.
            checkUpgradeBtn.setRedPoint(false);
        } catch (Exception e) {
            Log.e("STZCAboutUsActivity", "toCheckUpgrade: ", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.stz_sdk_activity_about_us);
        setTitle("关于我们");
        setLeftBtn(STZTitleBar.STZTitleBarBtnType.BACK, null);
        initViews(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, such as coming back from the version check, so the
        // red point reflects the current upgrade state.
        refreshUpgradeState(LoginRepo.getInstance().getUserInfo());
    }
}
