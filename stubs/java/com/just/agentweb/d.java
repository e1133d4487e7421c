// Stand-in for the web view wrapper library's main class (no registry serves it): hands on to android.webkit.WebView; obfuscated names as the code calls them.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for an activity, built by {@code d.q(activity).H(parent, lp).a().a()}; the
 * resulting {@link f} puts it into the parent ({@code b()}) and loads a URL ({@code a(url)}).
 */
public class d {
    private final WebView webView;
    private final ViewGroup parent;
    private final ViewGroup.LayoutParams layoutParams;

    private d(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.webView = new WebView(activity);
        this.parent = parent;
        this.layoutParams = layoutParams;
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    /** Starts building for the activity. */
    public static AgentBuilder q(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** Sets the container the WebView goes into, with its layout params. */
        public IndicatorBuilder H(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(new d(activity, parent, layoutParams));
        }
    }

    public static class IndicatorBuilder {
        private final d agentWeb;

        IndicatorBuilder(d agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Keeps the default loading indicator, which here is none. */
        public CommonBuilder a() {
            return new CommonBuilder(agentWeb);
        }
    }

    public static class CommonBuilder {
        private final d agentWeb;

        CommonBuilder(d agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Finishes building. */
        public f a() {
            return new f(agentWeb);
        }
    }

    /** The built WebView, ready to be placed and to load. */
    public static class f {
        private final d agentWeb;

        f(d agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Adds the WebView to the container, once. */
        public f b() {
            if (agentWeb.webView.getParent() == null) {
                agentWeb.parent.addView(agentWeb.webView, agentWeb.layoutParams);
            }
            return this;
        }

        /** Loads the URL, adding the WebView first if needed. */
        public d a(String url) {
            b();
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
