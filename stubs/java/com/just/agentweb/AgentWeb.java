package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for AgentWeb, as far as its callers go: a plain WebView, with JavaScript on and links
 * opened in the same view, added to the given parent. Each builder step the callers chain returns
 * this same object.
 */
public class AgentWeb {
    private final WebView webView;

    private AgentWeb(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        parent.addView(webView, layoutParams);
        return this;
    }

    /**
     * There is no loading indicator here.
     */
    public AgentWeb useDefaultIndicator() {
        return this;
    }

    public AgentWeb createAgentWeb() {
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb get() {
        return this;
    }

    /**
     * @return the web view, which loads a URL with loadUrl
     */
    public WebView getUrlLoader() {
        return webView;
    }
}
