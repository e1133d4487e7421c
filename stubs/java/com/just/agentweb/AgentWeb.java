// Stand-in for the web view wrapper library's main class (no registry serves it): hands on to android.webkit.WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for an activity, built by {@code AgentWeb.with(activity).setAgentWebParent(parent, lp)
 * .useDefaultIndicator().createAgentWeb()}; the resulting {@link PreAgentWeb} puts it into the parent
 * ({@code ready()}) and loads a URL ({@code go(url)}).
 */
public class AgentWeb {
    final WebView webView;
    final ViewGroup parent;
    final ViewGroup.LayoutParams layoutParams;

    private AgentWeb(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.webView = new WebView(activity);
        this.parent = parent;
        this.layoutParams = layoutParams;
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    /** Starts building for the activity. */
    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** Sets the container the WebView goes into, with its layout params. */
        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(new AgentWeb(activity, parent, layoutParams));
        }
    }

    public static class IndicatorBuilder {
        private final AgentWeb agentWeb;

        IndicatorBuilder(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Keeps the default loading indicator, which here is none. */
        public CommonBuilder useDefaultIndicator() {
            return new CommonBuilder(agentWeb);
        }
    }

    public static class CommonBuilder {
        private final AgentWeb agentWeb;

        CommonBuilder(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Finishes building. */
        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(agentWeb);
        }
    }
}
