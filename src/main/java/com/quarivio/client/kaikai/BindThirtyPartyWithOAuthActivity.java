/*
 * Shows a third-party authorization page in a WebView and reports through the activity result
 * whether binding succeeded. onCreate loads the page named by EXTRA_AUTH_PAGE, and the
 * WebViewClient checks each page URL against BIND_SUCCESS_URL to keep mAuthSuccess current. When
 * that page finishes loading, it sets RESULT_OK and finishes after DELAY_TIME. The back key and
 * the top-bar back button read mAuthSuccess to choose RESULT_OK or RESULT_CANCELED. finish clears
 * cookies and form data on every exit, and onStart closes the screen when the LOGINED preference
 * is false.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;

public class BindThirtyPartyWithOAuthActivity extends BaseActivity {

    /**
     * 参数 : String 跳转到授权登录页面的参数 url
     */
    public static final String EXTRA_AUTH_PAGE = "com.quarivio.client.kaikai.authPage";

    /**
     * Compared with equals, so a URL with other parameters or a different parameter order does not
     * count as success.
     */
    private static final String BIND_SUCCESS_URL = "http://k.ai/api/bindoauthsns.xml?aa=output&binded=true";

    /**
     * Milliseconds the success page stays on screen before the activity finishes.
     */
    private static final long DELAY_TIME = 1000;

    /**
     * Recomputed on every page start, so leaving the success page resets it to false.
     */
    private boolean mAuthSuccess;

    private WebView mWebView;

    private View mTopProgressView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Used only to post the delayed finish after a successful bind.
        this.handler = new Handler();

        Intent intent = getIntent();

        // Without this extra no layout is set and no page is loaded.
        if (intent.hasExtra(EXTRA_AUTH_PAGE)) {
            setContentView(R.layout.bind_third_party_with_oauth);
            // The title is replaced only when the partner name extra is non-empty.
            String strName = intent.getStringExtra("com.quarivio.kaikai.partner");
            if (strName != null && !"".equals(strName)) {
                TextView tvTitle = (TextView) findViewById(R.id.title_name);
                tvTitle.setText("绑定" + strName);
            }
            initViews();
            initWebView();
            mWebView.loadUrl(intent.getStringExtra(EXTRA_AUTH_PAGE));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // After success, back returns RESULT_OK. Otherwise it steps back through the WebView
        // history and cancels only once no earlier page remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAuthSuccess) {
                setResult(RESULT_OK);
                BindThirtyPartyWithOAuthActivity.this.finish();
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    setResult(RESULT_CANCELED);
                    BindThirtyPartyWithOAuthActivity.this.finish();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, evt);
    }

    public void onStart() {
        super.onStart();
        // Mode 0 is MODE_PRIVATE. This runs on every return to the screen, so logging out
        // elsewhere closes it.
        SharedPreferences spf = getSharedPreferences("SETTING_Infos", 0);
        if (!spf.getBoolean("LOGINED", false)) {
            finish();
        }
    }

    @Override
    public void finish() {
        // CookieManager is process-wide, so this clears cookies for every WebView in the app, not
        // only this one.
        CookieManager cookieMgr = CookieManager.getInstance();
        cookieMgr.removeAllCookie();
        mWebView.clearFormData();
        super.finish();
    }

    private void initViews() {
        View backView = findViewById(R.id.topbar_b_1);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuthSuccess) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                BindThirtyPartyWithOAuthActivity.this.finish();
            }
        });
        // The second top-bar button has no use here and is hidden.
        View view = findViewById(R.id.topbar_b_2);
        view.setVisibility(View.GONE);

        mTopProgressView = findViewById(R.id.topbar_progress);
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.auth_page);
        WebSettings settings = mWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load every URL itself, so redirects stay in
                // this view and reach the page callbacks below.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Market links are handed to another app, then loading stops and the view goes
                // back so the auth page stays shown.
                if (url != null && url.indexOf("market://") != -1) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    BindThirtyPartyWithOAuthActivity.this.startActivity(it);
                    mWebView.stopLoading();
                    mWebView.goBack();
                }
                // Setting the flag at page start means a back press while the success page is
                // still loading already reports RESULT_OK.
                if (BIND_SUCCESS_URL.equals(url)) {
                    mAuthSuccess = true;
                } else {
                    mAuthSuccess = false;
                }
                mTopProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // On success the progress indicator stays visible until the delayed finish; on
                // every other page it is hidden.
                if (BIND_SUCCESS_URL.equals(url)) {
                    mAuthSuccess = true;
                    setResult(RESULT_OK);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, DELAY_TIME);
                } else {
                    mTopProgressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only these network-level errors show a toast and close the screen; every other
                // error code leaves the page as it is.
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    case WebViewClient.ERROR_IO:
                    case WebViewClient.ERROR_BAD_URL:
                        Toast.makeText(BindThirtyPartyWithOAuthActivity.this, getString(R.string.webview_error), Toast.LENGTH_LONG).show();
                        finish();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                jsResult.cancel();
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                jsResult.cancel();
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                jsPromptResult.cancel();
                return false;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // Requests for a custom full-screen view are ended at once.
                customViewCallback.onCustomViewHidden();
            }

            @Override
            public boolean onJsTimeout() {
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
                jsResult.cancel();
                return false;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // A request to open a window is answered by putting this view in the message and
                // sending it back, and returning true marks the request as handled.
                resultMsg.obj = mWebView;
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

}
