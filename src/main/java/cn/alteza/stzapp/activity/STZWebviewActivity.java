/*
 * Shows a web page inside this app, under the common title bar. start() puts the URL and title
 * into intent extras. onCreate sets the layout and then reads those extras back in setupWebView,
 * which builds an AgentWeb view that fills the container and loads the URL.
 */
package cn.alteza.stzapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.alteza.stzapp.R;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.PreAgentWeb;

public class STZWebviewActivity extends STZCBaseTitleActivity {
    private RelativeLayout container = null;

    private void setupWebView() {
        container = (RelativeLayout) findViewById(R.id.stz_sdk_web_view_container);
        // The web view fills the whole container in both directions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        setLeftBtn(STZTitleBar.STZTitleBarBtnType.CLOSE, null);
        Intent intent = getIntent();
        // With no intent, no web view is built and the screen keeps just the title bar and the
        // empty container.
        if (intent != null) {
            String url = intent.getStringExtra("INTENT_FLAG_WEB_VIEW_URL");
            String title = intent.getStringExtra("INTENT_FLAG_WEB_VIEW_TITLE");
            PreAgentWeb creator = AgentWeb.with(this)
                    .setAgentWebParent(container, lp)
                    .useDefaultIndicator()
                    .createAgentWeb();
            creator.ready();
            creator.go(url);
            setTitle(title);
        }
    }

    /**
     * 方便打开WebView
     */
    public static void start(Context context, String url, String title) {
        // Nothing starts when the context or the URL is null. The title may be null.
        if (context != null && url != null) {
            Intent intent = new Intent(context, STZWebviewActivity.class);
            intent.putExtra("INTENT_FLAG_WEB_VIEW_URL", url);
            intent.putExtra("INTENT_FLAG_WEB_VIEW_TITLE", title);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.stz_sdk_activity_webview);
        setupWebView();
    }
}
