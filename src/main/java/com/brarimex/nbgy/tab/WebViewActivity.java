/*
 * Opens the address given in the "URL" extra inside an in-app WebView with JavaScript enabled.
 * Every link and redirect stays in that same view. Back is intercepted with a confirmation dialog,
 * and only the confirm button runs ShowHomeListener.
 */
package com.brarimex.nbgy.tab;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;

public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private String Url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.web_view, "支付票款", R.color.orange);
		// Requires the starting intent to carry extras containing "URL"; getExtras() returns null
		// when there are none.
		Url = this.getIntent().getExtras().getString("URL");
		webView = (WebView) this.findViewById(R.id.webViewUrl);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient() {

			// 当网页需要重定向或者其他，最终还是要由
			// 主程序webview来显示的时候需要加这个方法。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps navigation in this WebView instead of handing
				// the link to another app.
				view.loadUrl(url);
				return true;
			}

			// 当网页加载结束的时候回调。
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// 当网页开始加载时回调。
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		webView.loadUrl(Url);
	}

	/**
	 * 通过用对话框屏蔽者back键
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back neither walks the page history nor closes
		// the screen; the negative button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("后退后订单会被取消，您确定要取消订单吗").setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new ShowHomeListener());
		AlertDialog alerDialog = builder.create();
		alerDialog.show();
	}

}
