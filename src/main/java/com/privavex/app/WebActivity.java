/*
 * Shows one web page in a WebView, with the title and the address taken from the launching intent.
 * The views are filled by FinalActivity from the ViewInject annotations. The click on the home
 * view is routed to viewClick, which closes the page. Resume and pause are reported to
 * MobclickAgent.
 */
package com.privavex.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页
 * Shows the page of the "web_url" extra under the title of the "web_title" extra.
 */
public class WebActivity extends BaseActivity {
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;
	@ViewInject(id = R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Must come after setContentView, since injection looks up the annotated ids in the
		// inflated layout; before it, webView and home are still null.
		FinalActivity.initInjectedView(this);
		setPageTitle(getIntent().getStringExtra("web_title"));
		// links open in this page, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("web_url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		default:
			break;
		}
	}
}
