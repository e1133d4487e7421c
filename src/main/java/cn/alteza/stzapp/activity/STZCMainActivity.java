/*
 * Serves as the home screen and holds two pages, home and me, in a view pager tied to a bottom tab
 * indicator. onCreate initialises the toast, network and WeChat helpers, registers for EventBus
 * and starts the session loop. It then creates the shared client, whose listener reposts errors,
 * events and asset changes as bus events. initViews runs after initClient because it calls
 * autoAuth, which either opens login when no token is cached or authenticates the client with the
 * cached token. A logout bus event returns the pager to the first page, and back must be pressed
 * twice within 1.5 s to exit.
 */
package cn.alteza.stzapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.event.BaseEvent;
import cn.alteza.stzapp.event.STZClientAssetEvent;
import cn.alteza.stzapp.event.STZClientErrorEvent;
import cn.alteza.stzapp.event.STZClientEventEvent;
import cn.alteza.stzapp.event.STZClientLogoutEvent;
import cn.alteza.stzapp.fragment.HomeFragment;
import cn.alteza.stzapp.fragment.MeFragment;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzapp.repo.WeChatRepo;
import cn.alteza.stzapp.repo.volley.VolleyRepo;
import cn.alteza.stzapp.toast.ToastUtils2;
import cn.alteza.stzapp.widget.tabs.STZAlphaTabsIndicator;
import cn.alteza.stzsdk.activity.base.STZCBaseActivity;
import cn.alteza.stzsdk.client.STZCEvents;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.client.STZClientError;
import cn.alteza.stzsdk.client.STZClientEvent;
import cn.alteza.stzsdk.client.STZClientListener;
import cn.alteza.stzsdk.entity.AssetEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class STZCMainActivity extends STZCBaseActivity {
    private STZAlphaTabsIndicator tabsIndicator = null;
    private ViewPager             viewPager     = null;
    private MainPagerAdapter      pagerAdapter  = null;

    private STZClient client       = null;
    /**
     * Time of the last back press that showed the exit hint; zero means none yet.
     */
    private long      lastBackTime = 0;

    private void autoAuth() {
        // A null token and an empty token both count as logged out and open login instead of
        // authenticating.
        if (SpCacheRepo.getInstance(this).getToken() == null || "".equals(SpCacheRepo.getInstance(this).getToken())) {
            openLogin();
        } else {
            client.auth(SpCacheRepo.getInstance(this).getToken());
        }
    }

    private void initClient() {
        // The listener republishes each callback as an EventBus event so other screens can react
        // without holding the client.
        client = STZClient.sharedInstance().init(this).setListener(new STZClientListener() {
            @Override
            public void onError(STZClientError error) {
                new STZClientErrorEvent(error).post();
            }

            @Override
            public void onEvent(STZClientEvent event) {
                new STZClientEventEvent(event).post();
                try {
                    // A transfer-finish event also refreshes the user info, and a failure there is
                    // logged without stopping the repost above.
                    if (event.getCode() == STZCEvents.STZ_EVT_TRANS_FINISH.getCode()) {
                        LoginRepo.getInstance().fetchUserInfo();
                    }
                } catch (Exception e) {
                    Log.e("STZCMainActivity", "onEvent: ", e);
                }

            }

            @Override
            public void onUserAssetChanged(AssetEntity assetEntity) {
                new STZClientAssetEvent(assetEntity).post();
            }
        });
    }

    private void initViews() {
        tabsIndicator = findViewById(R.id.stz_sdk_bottom_tabs);
        viewPager = findViewById(R.id.stz_sdk_home_container);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter also acts as the page listener so it can retitle the screen on each page
        // change.
        viewPager.setOnPageChangeListener(pagerAdapter);
        tabsIndicator.setViewPager(viewPager);

        autoAuth();
    }

    public void openAboutUs() {
        try {
            startActivity(new Intent(this, STZCAboutUsActivity.class));
        } catch (Exception e) {
            Log.e("STZCMainActivity", "toAboutUs exception" + e.getMessage());
        }
    }

    public void openLogin() {
        try {
            startActivity(new Intent(this, STZCAuthActivity.class));
        } catch (Exception e) {
            Log.e("STZCMainActivity", "toLogin exception" + e.getMessage());
        }
    }

    public void openMyself() {
        try {
            startActivity(new Intent(this, STZCMyselfActivity.class));
        } catch (Exception e) {
            Log.e("STZCMainActivity", "toMyself exception" + e.getMessage());
        }
    }

    public void openSettings() {
        try {
            startActivity(new Intent(this, STZCSettingActivity.class));
        } catch (Exception e) {
            Log.e("STZCMainActivity", "toSettings exception" + e.getMessage());
        }
    }

    /**
     * Delivered on the main thread, so touching viewPager here is allowed; subscription lasts from
     * onCreate to onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent event) {
        try {
            if (event instanceof STZClientLogoutEvent) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }

            }

        } catch (Exception e) {
            Log.e("STZCMainActivity", "onBusEvent: ", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stz_sdk_activity_main);

        ToastUtils2.init(this);
        VolleyRepo.init(this);
        checkMainPermission();
        WeChatRepo.getInstance().register(this);

        EventBus.getDefault().register(this);

        // Login is opened by autoAuth (from initViews) when no token is cached.
        LoginRepo.getInstance().startSessionLoop();
        // Must come before initViews, because autoAuth there calls client.auth and would hit a
        // null client otherwise.
        initClient();
        initViews();

        setTitle("首页");
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate, so the bus and WeChat repo hold no
        // reference to the destroyed activity.
        WeChatRepo.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Example: a press at t=0 shows the hint and a press at t=1.2 s finishes, but a press
            // at t=2 s only shows the hint again and restarts the window. Key repeats are excluded
            // by the repeat-count check.
            if (System.currentTimeMillis() - lastBackTime > 1500) {
                lastBackTime = System.currentTimeMillis();
                ToastUtils2.show("再点击一次退出应用");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class MainPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            // Pages are built once in the constructor and returned by index, so position 0 is home
            // and position 1 is me, matching onPageSelected.
            fragments.add(new HomeFragment());
            fragments.add(new MeFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                setTitle("首页");
            } else if (position == 1) {
                setTitle("");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
