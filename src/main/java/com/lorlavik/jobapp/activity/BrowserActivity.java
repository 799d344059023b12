/*
 * Shows a web page inside the app in a WebView with its own toolbar: the current URL, a refresh
 * button that spins while a page loads, and a back button that closes the screen. onCreate reads
 * the web_url extra or falls back to a default address, configures the WebView and calls loadPage,
 * which installs new chrome and view clients before loading. The chrome client's progress stops
 * the spin and re-enables refresh. The view client writes each followed link into the URL text,
 * which refresh reloads. Device back steps through the WebView history before leaving.
 */
package com.lorlavik.jobapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.Dialogs;

public class BrowserActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout toolbarLayout;
    private String webUrl;
    private ImageView refreshButton,backButton;
    private TextView urlText;
    private Context activityContext;
    private Animation rotateAnimation;
    /**
     * Non-cancelable dialog; while it is showing, onBackPressed ignores the back key.
     */
    private ProgressDialog downloadDialog;
    /**
     * Hands the URL to whichever app handles ACTION_VIEW.
     */
    private void openInExternalBrowser(Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    /**
     * Passing true disables refresh while a page loads; false enables it again.
     */
    private void setRefreshDisabled(boolean isLoading) {
        if(isLoading)
            refreshButton.setEnabled(false);
        else
            refreshButton.setEnabled(true);
    }

    /**
     * Installs fresh clients on every call, refresh included; exceptions while setting them are
     * printed and the URL is still loaded.
     */
    protected void loadPage(final String url) {
        try {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                    // Progress above 90 already counts as loaded: the bar hides, the spin stops
                    // and refresh is enabled.
                    if (newProgress > 90 || newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        refreshButton.clearAnimation();
                        setRefreshDisabled(false);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links containing the YouTube watch address open outside the app; returning
                    // true keeps the WebView from loading them.
                    if(url.contains("https://www.youtube.com/watch?")) {
                        openInExternalBrowser(Uri.parse(url));
                        return true;
                    }
                    // Other links stay in the WebView; writing them to the URL text makes refresh
                    // reload the last followed link, not the first page.
                    urlText.setText(url);
                    refreshButton.startAnimation(rotateAnimation);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the download dialog is up, then walks the WebView history, and
        // only then closes the screen.
        if(downloadDialog != null && downloadDialog.isShowing()) {
            return;
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network, the dialog is shown and onCreate returns before the layout is set, so
        // no page is loaded.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        // The web_url extra wins; without it, a fixed default address is loaded.
        if(getIntent().hasExtra("web_url"))
            webUrl = getIntent().getStringExtra("web_url");
        else
            webUrl = "http://www.portal.example";
        setContentView(R.layout.activity_webview);
        activityContext = this;
        toolbarLayout = findViewById(R.id.rl_toolbar);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_state);
        backButton = findViewById(R.id.img_back);
        refreshButton = findViewById(R.id.img_refresh);
        urlText = findViewById(R.id.txt_url);
        // Rotates a full turn about the icon's own centre.
        rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //REPEAT INFINITE TIMES
        rotateAnimation.setRepeatCount(-1);
        //CYCLE TIME
        rotateAnimation.setDuration(1000);
        refreshButton.setAnimation(rotateAnimation);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        toolbarLayout.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads a blank page over the current one before finishing.
                webView.loadUrl("about:blank");
                finish();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the address in the URL text, which is either the last link followed or
                // the starting URL.
                loadPage(urlText.getText().toString());
                refreshButton.startAnimation(rotateAnimation);
                setRefreshDisabled(true);
            }
        });
        // The first load starts with refresh disabled and spinning until progress passes 90.
        refreshButton.startAnimation(rotateAnimation);
        setRefreshDisabled(true);
        urlText.setText(webUrl);
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Downloading...");
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        // Sends a fixed mobile browser user agent for every page.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");

        loadPage(webUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
