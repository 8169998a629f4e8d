/*
 * Shows one help entry's page in a WebView with JavaScript on, under a non-cancelable spinner that
 * stays until a page finishes. The HelpContent arrives as the "content" extra and supplies both
 * the screen title and the page location.
 */
package com.brarimex.nbgy.tab;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.HelpContent;

public class HelpDetailActivity extends BaseActivity {

	WebView webView;
	HelpContent content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content=(HelpContent)getIntent().getSerializableExtra("content");
		setCustomTitleContentView(R.layout.activity_help_detail, content.title, R.color.helpDetailTitleBg);
		webView=(WebView)findViewById(R.id.helpDetailWeb);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		dialog=new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载中,请稍候......");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Called again for later pages, so the check avoids dismissing a dialog that is
				// already closed.
				if(dialog.isShowing())
					dialog.dismiss();			
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				printToast("加载失败");
			}
		});

		// remote pages are loaded as is, everything else comes from the assets
		if(content.html.contains("http")){
			webView.loadUrl(content.html);
		}else{
			url=url+content.html;
			webView.loadUrl(url);
		}
		
	}
	String url="file:///android_asset/";
}
