/*
 * Shows the page from the "ad_url" extra in a WebView, with the "ad_title" extra as its heading.
 * Links tapped inside the page open in the same view, and the back button closes the screen.
 */
package com.renrenex.android.chs.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;

/**
 * This class is for advertising.
 */
public class AdsActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    /**
     * Stays null when the matching extra is missing.
     */
    private String title;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ads);
        if (getIntent().getStringExtra("ad_title") != null)
            this.title = getIntent().getStringExtra("ad_title");
        if (getIntent().getStringExtra("ad_url") != null)
            this.url = getIntent().getStringExtra("ad_url");
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText(title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView2);
        // Starts loading before the WebViewClient below is installed.
        webHtml();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void webHtml()
    {
        // Any exception is printed and swallowed, and the screen stays open.
        try{
            webView.loadUrl(url);
            webView.getSettings().setJavaScriptEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
