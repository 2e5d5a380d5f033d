/*
 * Shows one of four fixed documents in a WebView. The integer "EXTRA_DISCLAIMER" extra (300 to
 * 303) picks the page, and each page has its own title string. onCreate picks the page and title,
 * loadPage configures the web view and starts loading, and handleNetworkState fills the title bar.
 * The web view is kept in a field so onDestroy can destroy it.
 */
package com.velritix.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velritix.family.Base;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.util.Toaster;
import com.umeng.analytics.MobclickAgent;

public class AgreementActivity extends BaseActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any other value, including the default 0 when the extra is absent, matches no
			// branch, so the layout shows with no page loaded and no title set.
			int disclaimer = getIntent().getIntExtra("EXTRA_DISCLAIMER", 0);
			setContentView(R.layout.act_secure_agreement);
			if (300 == disclaimer) {
				loadPage(Base.local("http://www.vendor.example/static/user_notify.html"));
				handleNetworkState(R.string.title_secure_agreement);
			} else if (301 == disclaimer) {
				loadPage(Base.local("http://www.vendor.example/static/insurance.html"));
				handleNetworkState(R.string.title_secure_term);
			} else if (302 == disclaimer) {
				loadPage(Base.local("http://www.vendor.example/static/disposition.html"));
				handleNetworkState(R.string.title_disclaimer);
			} else if (303 == disclaimer) {
				loadPage(Base.local("http://m.product.example/lisences.htm"));
				handleNetworkState(R.string.title_user_secure);
			}
		} catch (Exception e) {
			// Failures during setup, such as a missing view, are reported to analytics instead of
			// crashing the screen.
			MobclickAgent.reportError(this, e);
		}
	}

	/**
	 * Despite its name, only sets the title text and shows a back button whose click finishes this
	 * activity.
	 */
	private void handleNetworkState(int titleResId) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleResId);
		title.setVisibility(View.VISIBLE);
		ImageView backBtn = (ImageView) findViewById(R.id.butn_left);
		backBtn.setImageResource(R.drawable.sel_butn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage(String url) {
		// With an empty or null URL nothing is configured and the webView field stays null, so
		// onDestroy skips destroying it.
		if (!TextUtils.isEmpty(url)) {
			final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
			webView = (WebView) findViewById(R.id.web_view);
			webView.setScrollbarFadingEnabled(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(false);
			webView.getSettings().setBuiltInZoomControls(true);
			// Cached copies are used before the network even if stale, so a page loaded once can
			// still show without a connection.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// Removes two JavaScript interfaces by name from the web view before any page is
			// loaded.
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// The platform's error description is shown to the user as a toast after the
					// default handling.
					Toaster.show(description);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar hides; any lower value shows it and sets its progress, so 40
					// shows the bar at 40.
					if (newProgress == 100) {
						progress.setVisibility(View.GONE);
					} else {
						progress.setVisibility(View.VISIBLE);
						progress.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			});

			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webView is only assigned when loadPage ran with a non-empty URL.
		if (webView != null) {
			webView.destroy();
		}

	}

}
