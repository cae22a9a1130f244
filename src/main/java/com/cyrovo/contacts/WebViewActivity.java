/*
 * Loads the address passed in the launching intent's URL extra into a WebView, with JavaScript and
 * script-opened windows enabled. Cache and history are cleared before loading, and setup errors
 * are logged.
 */
package com.cyrovo.contacts;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Intent extra key that callers must use to pass the address to load.
     */
    public static final String ARGUMENT_URL = "URL";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_acticity);
        try {
            webView = findViewById(R.id.webview);
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            String url = getIntent().getStringExtra(ARGUMENT_URL);
            webView.loadUrl(url);
        } catch (Exception e) {
            Log.e("Error ", e.toString());
        }
    }

}
