/*
 * Shows a web page inside the screen, with back and forward buttons that follow the web view's
 * history. The page address comes from the starting intent's data. One shared client keeps
 * followed links inside the same view, shows a blocking spinner while a page loads and refreshes
 * both buttons when it finishes. The spinner has to be built in onCreate before any load starts,
 * because the client's page-start callback shows it.
 */
package com.melmeza.video_10_21.Activities.Support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.melmeza.video_10_21.R;
import com.melmeza.video_10_21.Utils.ViewExtensionsKt;

public class GuideActivity extends Activity {
    private ImageButton mBackButton;
    private ImageButton mForwardButton;
    private ProgressDialog mSpinner;
    private WebView mWebView;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link into this same view and returning true tells the web view the link
            // is handled, so navigation stays inside this activity.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mSpinner.hide();
            // History only changes once a page lands, so this is where back and forward are
            // re-evaluated.
            updateWebNavButtonsState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mSpinner = new ProgressDialog(this);
        mSpinner.setMessage("Loading...");
        // The spinner cannot be cancelled, so it stays up until onPageFinished hides it.
        mSpinner.setCancelable(false);

        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(webViewClient);
        ViewExtensionsKt.toggleDarkModeIfSupported(mWebView);

        mBackButton = findViewById(R.id.web_back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
            }
        });

        mForwardButton = findViewById(R.id.web_forward_button);
        mForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goForward();
            }
        });
        // Nothing has loaded yet, so both history checks are false and the two buttons start
        // dimmed and disabled.
        updateWebNavButtonsState();
        // The page to show is the address that the starting intent carries.
        if (getIntent().getData() != null) {
            mWebView.loadUrl(getIntent().getDataString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateWebNavButtonsState() {
        enableButton(mBackButton, mWebView.canGoBack());
        enableButton(mForwardButton, mWebView.canGoForward());
    }

    private void enableButton(ImageButton button, boolean isEnabled) {
        button.setEnabled(isEnabled);
        // A disabled button is drawn at 20% opacity. For example, on the first page canGoBack is
        // false, so the back arrow is faint and ignores taps.
        button.setAlpha(isEnabled ? 1f : 0.2f);
    }
}
