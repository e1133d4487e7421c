// Stand-in for the web view wrapper library's built web view (no registry serves it): see AgentWeb.
package com.just.agentweb;

/** The built WebView, ready to be placed and to load. */
public class PreAgentWeb {
    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /** Adds the WebView to the container, once. */
    public PreAgentWeb ready() {
        if (agentWeb.webView.getParent() == null) {
            agentWeb.parent.addView(agentWeb.webView, agentWeb.layoutParams);
        }
        return this;
    }

    /** Loads the URL, adding the WebView first if needed. */
    public AgentWeb go(String url) {
        ready();
        agentWeb.webView.loadUrl(url);
        return agentWeb;
    }
}
