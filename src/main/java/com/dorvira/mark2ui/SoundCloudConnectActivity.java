/*
 * Shows the SoundCloud connect page in a WebView and turns the redirect to the app's callback into
 * a token request. The first WebView comes from the layout. Pages that open new windows get child
 * WebViews added to the same container. The back key and window closing both treat the container's
 * last child as the top view. Every WebView uses MyWebViewClient, which catches URLs that start
 * with the engine's scheme and callback, reads the code query parameter and passes it to
 * SoundCloudManager.getToken. The activity finishes with RESULT_OK when a token result arrives, or
 * with RESULT_CANCELED after reporting an error to Analytics.
 */
package com.dorvira.mark2ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.android.sharing.SoundCloudManager;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;

import io.reactivex.observers.DisposableObserver;

public class SoundCloudConnectActivity extends Activity {

    WebView webView;
    ViewGroup containerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundcloud_connect);

        containerView = findViewById(R.id.container);

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // The child reuses this same chrome client, so windows it opens are stacked the
                // same way.
                WebView childView = new WebView(SoundCloudConnectActivity.this);
                childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                WebSettings webSettings = childView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                childView.setWebChromeClient(this);
                childView.setWebViewClient(new MyWebViewClient());
                containerView.addView(childView);

                // The message carries a WebViewTransport, and sending it after setting the child
                // tells WebView to load the new window's content into that child.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // Removes and destroys the container's last child rather than the window passed
                // in, which assumes the closing window is the top one.
                WebView topView = (WebView) containerView.getChildAt(containerView.getChildCount() - 1);
                containerView.removeView(topView);
                topView.destroy();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webView.loadUrl(SoundCloudManager.getSoundCloudConnectUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int count = containerView.getChildCount();
        // Back first steps through the top view's history, then closes child windows one at a
        // time. With only the layout's WebView left and no history, the key goes to the default
        // handling.
        WebView webView = (WebView)containerView.getChildAt(count - 1);

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if (count > 1) {
                containerView.removeView(webView);
                webView.destroy();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // query is left out so the authorization code never reaches the log
            System.out.println(">>> " + Uri.parse(url).buildUpon().clearQuery().build());

            String schemeSS = DorviRaEngine.engine().getSoundCloudScheme() + "://" + DorviRaEngine.engine().getSoundCloudCallback();

            if (url.startsWith(schemeSS)) {
                // Loads a blank page in place of the callback URL before its query is read.
                webView.loadUrl("about:blank");
                Uri uri = Uri.parse(url);

                String code = uri.getQueryParameter("code");

                // A missing or empty code parameter ends the activity through finishWithError.
                if (code != null && code.length() > 0) {
                    SoundCloudManager.getToken(code).subscribe(new DisposableObserver<Boolean>() {
                        @Override
                        public void onComplete() {}

                        @Override
                        public void onNext(Boolean result) {
                            // Any emitted value, true or false, ends the activity with RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            finishWithError(e.toString());
                        }
                    });
                } else {
                    finishWithError("Error retrieving code");
                }

                // Returning true stops the WebView from loading the callback URL. Other URLs
                // return false and load normally.
                return true;
            }
            return false;
        }
    }

    /**
     * Reports the message under the "SoundCloud connect" label before closing with
     * RESULT_CANCELED.
     */
    private void finishWithError(String error) {
        Analytics.INSTANCE.sendError("SoundCloud connect", error);
        setResult(RESULT_CANCELED);
        finish();
    }
}
