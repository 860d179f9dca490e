package com.dorvira.murge.ui.browser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.murge.R;

import java.net.MalformedURLException;
import java.net.URL;

public class MurgeWebBrowser extends BaseActivity {

    /**
     * Intent extra key holding the address to open; without it nothing is loaded and the title
     * keeps whatever the layout sets.
     */
    public static final String EXTRA_URL = "com.dorvira.murge.extra_supplied_url";

    /**
     * Address after normalisation in onCreate; it stays null when no extra was supplied, which
     * initUi treats as "load nothing".
     */
    private String url;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.progressBar)
    ProgressBarView progressBarView;

    @BindView(R.id.webview)
    WebView webView;

    @OnClick(R.id.btnClose)
    public void back() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.murge_web_browser);
        // Binding has to follow setContentView so the views exist; initUi uses the bound fields
        // straight away.
        ButterKnife.bind(this);

        if (getIntent() != null && getIntent().hasExtra(EXTRA_URL)) {
            url = getIntent().getStringExtra(EXTRA_URL);
            if (!url.startsWith("http"))
                url = "http://" + url;
        }

        initUi();
    }

    /**
     * Init ui elements
     */
    private void initUi() {

        // Progress runs from 0 to a maximum of 100, with the buffered part kept full so only the
        // progress part visibly grows.
        progressBarView.setProgress(0);
        progressBarView.setBuffered(100);
        progressBarView.setMax(100);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // newProgress arrives as 0 to 100; the bar hides exactly at 100 and shows for any lower
        // value.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBarView.setProgress(newProgress);
                if (newProgress == 100)
                    progressBarView.setVisibility(View.GONE);
                else
                    progressBarView.setVisibility(View.VISIBLE);
            }
        });

        // onPageStarted resets the bar to 0 and shows it, and onPageFinished forces it to 100 and
        // hides it, whatever the chrome client last reported.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBarView.setProgress(0);
                progressBarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBarView.setProgress(100);
                progressBarView.setVisibility(View.GONE);
            }

            // Returning false lets this WebView load every link that is followed, instead of
            // passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

        // if a url was supplied, attempt to follow
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            title.setText(getDomainFromUrl(url));
        }
    }

    private String getDomainFromUrl(String url) {
        String host = null;
        try {
           host = new URL(url).getHost();
            if (TextUtils.isEmpty(host))
                host = "";
        } catch (MalformedURLException e) {
            host = url;
        }

        if (!host.isEmpty())
            return host;

        return url;
    }

    @Override
    protected void onPause() {
        // The WebView is paused while the activity is not in the foreground, and onPostResume
        // resumes it only after the activity has fully resumed.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources, so the view must not be used after this
        // call.
        webView.destroy();
        super.onDestroy();
    }
}
