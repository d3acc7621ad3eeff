/*
 * Shows one web page named by the "url" extra, with an optional "title" extra, and is launched
 * through startActiivty. onCreate sets up the layout, reads the extras, configures the WebView and
 * gives loadManager a listener that loads pageUrl. Any exception during that setup finishes the
 * activity. The WebViewClient hides the progress bar when a page finishes, cancels loads that hit
 * an SSL error and keeps link navigation inside the same view. The back key steps through the
 * WebView's history before leaving.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garretix.homecoke.R;

/**
 * 一个简单的web页面
 */
public class WebActivity extends BaseActivity{
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    private WebView webView;
    private String pageUrl,pageTitle;

    /**
     * 解析传入的数据
     */
    private void readIntent(){
        Intent intent = getIntent();
        pageTitle = intent.getStringExtra(KEY_TITLE);
        pageUrl = intent.getStringExtra(KEY_URL);
        // finish() does not end onCreate, so initWebView and setLoading still run after an empty
        // url.
        if(TextUtils.isEmpty(pageUrl)) {
            finish();
        }
    }

    private void initWebView(){
        if(!TextUtils.isEmpty(pageTitle)) {
            ((TextView) findViewById(R.id.title)).setText(pageTitle);
        }
        webView = findViewById(R.id.commonWebView);
        WebSettings settings = webView.getSettings();
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // With caching off, each load fetches from the network. DOM storage stays on for pages
        // that use localStorage.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

//        不支持网页缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

//        设置支持JAVASCRIPT
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
//        设置网页显示编码集
        settings.setDefaultTextEncodingName("utf-8");

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Fixes text zoom at 100 percent, and with zoom support and zoom controls off the user
        // cannot rescale the page.
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, http resources are blocked on https pages. The setting does not
            // exist on older versions, hence the check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadManager.hideProgressBar();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of going ahead.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // When a hit-test result exists, the url is loaded into this same WebView, and
                // returning true tells WebView that the navigation is already handled.
                if (view.getHitTestResult() != null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    public static void startActiivty(Context context, String title, String url){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages visited inside the WebView and closes the activity only when
        // there is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            initActivity("", 2, 0, R.layout.a_title_bar, R.layout.a_web);
            readIntent();
            initWebView();
            // The listener passed to loadManager is the only place where pageUrl is loaded into
            // the WebView.
            loadManager.setLoading(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(pageUrl);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }



}
