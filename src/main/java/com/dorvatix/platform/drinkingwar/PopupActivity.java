/*
 * Shows the server's event popup page in a WebView with JavaScript on, after calling
 * CommonUtil.sendTracker with this screen's name.
 */
package com.dorvatix.platform.drinkingwar;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvatix.platform.drinkingwar.base.BaseActivity;
import com.dorvatix.platform.drinkingwar.controller.DrinkingWar;
import com.dorvatix.platform.drinkingwar.util.CommonUtil;

public class PopupActivity extends BaseActivity {

	WebView popup_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_popup_layout);

		CommonUtil.sendTracker(this, "PopupActivity");

		popup_webview = (WebView) findViewById(R.id.popup_webview);
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to a browser.
		popup_webview.setWebViewClient(new WebViewClient());

		// 웹뷰는 기본적으로 javascript실행을 막는다. 자바스크립트 실행을 풀어주려면 이 작업이 필요하다.
		WebSettings set = popup_webview.getSettings();
		set.setJavaScriptEnabled(true);

		popup_webview.loadUrl(DrinkingWar.SERVER + "/api/main/popup/1");
	}
}
