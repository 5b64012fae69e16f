/*
 * Shows a web page in a WebView with JavaScript on, taking its address from the "URL_LINK_EXTRA"
 * intent extra. onCreate stores the address, or an empty string if the extra is missing, and
 * setupWebView then loads it; the WebViewClient keeps the navigation inside this WebView.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ActivityUrlBinding;

public final class UrlActivity extends AppCompatActivity {
    private ActivityUrlBinding binding;
    private String url = "";

    private final void setupWebView() {
        ActivityUrlBinding viewBinding = binding;
        WebSettings webSettings = viewBinding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // Включаем поддержку JavaScript
        viewBinding.webView.setWebViewClient(new WebViewClient()); // Предотвращаем открытие нового окна
        viewBinding.webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUrlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String link = getIntent().getStringExtra("URL_LINK_EXTRA");
        // url has to be set before setupWebView, which loads whatever the field holds.
        url = link == null ? "" : link;
        setupWebView();
    }
}
