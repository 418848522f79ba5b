package com.galdevan.ihp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/** Shows one web page inside WelcomeActivity. */
public class WebLinkFragment extends Fragment {
    String url;

    /** Returns this so it can be chained onto the constructor, as DetailsFragment does. */
    public WebLinkFragment withURL(String url) {
        this.url = url;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        return webView;
    }
}
