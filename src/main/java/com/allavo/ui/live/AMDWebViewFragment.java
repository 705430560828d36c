/*
 * Shows a custom-zone web page in the sidebar content area. getInstance packs a channel's label
 * and URL into the arguments, and onViewCreated reads them back, sets up the WebView and loads the
 * URL 200 ms later. A loader view stays visible until the page finishes or fails to load. The host
 * can call tryToGoBack to step back through page history before handling back itself.
 */
package com.allavo.ui.live;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allavo.R;
import com.allavo.interfaces.SidebarFragment;
import com.allavo.server.model.content.channels.AMDContentChannelRestItem;
import com.allavo.ui.widget.AMDLoaderView;

public class AMDWebViewFragment extends AMDSidebarActionBarFragment implements SidebarFragment {
    public static final String TITLE = "title";
    public static final String URL = "url";

    private String title;
    private String url;

    private AMDLoaderView loaderView;

    private WebView webView;

    public AMDWebViewFragment() {
        // Retained across configuration changes, so title and url survive while the views are
        // recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.amd_sidebar_fragment_webview, container, false);
        // setOnClickListener marks the root clickable even with a null listener, so touches on it
        // are consumed rather than reaching views underneath.
        root.setOnClickListener(null);
        loaderView = (AMDLoaderView)root.findViewById(R.id.amd_webview_loader);
        loaderView.setVisibility(View.VISIBLE);
        return root;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());

        // API 23 and above get the request-based error callback; older versions use the error-code
        // form. Both hide the loader, so a failed load does not leave it spinning.
        if (Build.VERSION.SDK_INT >= 23) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    AMDWebViewFragment.this.onPageFinished();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    AMDWebViewFragment.this.onPageFinished();
                }
            });
        }
        else{
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    AMDWebViewFragment.this.onPageFinished();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    AMDWebViewFragment.this.onPageFinished();
                }
            });
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript is on, and overview mode with a wide viewport fits the page width to the
        // screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Arguments must be set, as getInstance does; the bundle is used without a null check.
        Bundle bundle = getArguments();
        title = bundle.getString(TITLE, "Custom Zone");
        url = bundle.getString(URL, "");
        // With no URL, nothing is loaded and the loader stays visible.
        if(!"".equals(url)) {
            webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(url);
                                    }
                                }, 200
            );

        }
    }

    private void onPageFinished() {
        loaderView.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public static Fragment getInstance(AMDContentChannelRestItem item) {
        Fragment fragment = new AMDWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, item.getLabel());
        bundle.putString(URL, item.getUrl());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns true if the WebView stepped back in its history. False means there was no page to
     * return to and the caller should handle back itself.
     */
    public boolean tryToGoBack() {
        boolean retVal = false;
        if(webView.canGoBack()) {
            webView.goBack();
            retVal = true;
        }
        return retVal;
    }
}
