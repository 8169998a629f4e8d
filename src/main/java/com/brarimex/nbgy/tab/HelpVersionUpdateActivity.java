/*
 * Asks the server for the latest client version as soon as the screen opens, then tells the user
 * whether to upgrade. The request is signed with an MD5, and the comma-separated reply gives the
 * new version and, optionally, a download URL. A download button appears only when the local
 * version is older and a URL came back. Pressing it starts ApkDownloadHandler with
 * NBPingYiApplication.apkDownloadUrl, not with the parsed URL.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetClientVersionLoader;
import com.brarimex.nbgy.models.HelpContent;
import com.brarimex.nbgy.utils.ApkDownloadHandler;
import com.brarimex.nbgy.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HelpVersionUpdateActivity extends BaseActivity 
{

	HelpContent content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content=(HelpContent)getIntent().getSerializableExtra("content");
		setCustomTitleContentView(R.layout.activity_help_version_update, content.title, R.color.helpDetailTitleBg);
		// The separate callbacks object, not the activity, receives the loader results.
		getSupportLoaderManager().initLoader(0, null, new OnVersionCompareLoaderCallbacks());
	}
	
	public void downloadApk(View view) {
		String apkDownloadUrl = NBPingYiApplication.apkDownloadUrl;
		ApkDownloadHandler apkDownloadHandler = new ApkDownloadHandler(this, apkDownloadUrl);
		apkDownloadHandler.start();
	}

	class OnVersionCompareLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object>{

		@Override
		public Loader<Object> onCreateLoader(int arg0, Bundle arg1) {
			dialog.setMessage("加载中,请稍候......");
			dialog.show();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("partnerID", NBPingYiApplication.PARTNER_ID));
			nameValuePairs.add(new BasicNameValuePair("signType", ""));
			nameValuePairs.add(new BasicNameValuePair("getType", NBPingYiApplication.VesionType));
			// The signed text is "getType=" plus the type, followed directly by S_KEY with no
			// separator; signData carries its MD5, while signType is sent empty.
			String beSignedKey = String.format("getType=%s%s", NBPingYiApplication.VesionType, NBPingYiApplication.S_KEY);
			String signKey = new MD5Utils(beSignedKey).getSign();
			nameValuePairs.add(new BasicNameValuePair("signData", signKey));
			return new GetClientVersionLoader(HelpVersionUpdateActivity.this, NBPingYiApplication.Get_ClientVersion, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			// A null or blank reply is handled as a network failure and shows the dialog below.
			if(data != null && !"".equals(data.toString().trim())){
				String[] strs = ((String)data).split(",");
				// Field 1 is the new version and field 2 the download URL; a reply such as "a,2.1"
				// has no field 2, so the catch leaves downloadUrl empty and no button appears.
				String clientNewVersion = strs[1];
				String downloadUrl = "";
				try {
					downloadUrl = strs[2];
				} catch (Exception e) {
					// downloadUrl没有解析成功 
				}
				
				TextView helpVersionContent = (TextView)findViewById(R.id.helpVersionContent);
				
				String clientVersion = NBPingYiApplication.ClientVersion;
				// 判断是否需要升级
				String versionMessage = "已经是最新版本，不需要更新。";
				// If the local version is not older, the default message saying no update is
				// needed stays in place.
				if(isFirstVersionLessThanSecondVersion(clientVersion, clientNewVersion)){
					versionMessage = String.format("您当前版本是%s, 最新版本是%s, 请手工下载升级",clientVersion, clientNewVersion);
					if(!"".equals(downloadUrl)){
						findViewById(R.id.apkDownloadId).setVisibility(View.VISIBLE);
					}
				}
				helpVersionContent.setText(versionMessage);
			}else{
				printDialog("无法获取版本信息，请检查网络", HelpVersionUpdateActivity.this);
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> arg0) {
			
		}
		
	}
}
