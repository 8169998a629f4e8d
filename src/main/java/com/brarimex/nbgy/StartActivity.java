/*
 * Runs the app's start screen, chaining server calls through loaders and showing a welcome text
 * and home image kept on the shared application object `app`. In onResume it either starts the
 * full chain or uses what `app` already holds. The full chain runs in this order: URL lookup,
 * version check, server time, welcome text, home image. Each step's onLoadFinished restarts loader
 * id 0 with the next step's callbacks, so only one step runs at a time. The version check can stop
 * the chain with an update dialog, whose download listener either finishes the activity or resumes
 * at the server-time step.
 */
package com.brarimex.nbgy;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarimex.nbgy.loader.GetClientVersionLoader;
import com.brarimex.nbgy.loader.GetServerTimeLoader;
import com.brarimex.nbgy.tab.BusActivity;
import com.brarimex.nbgy.tab.HelpActivity;
import com.brarimex.nbgy.tab.MyOrderActivity;
import com.brarimex.nbgy.utils.ApkDownloadHandler;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.MyParam;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartActivity extends BaseActivity {
	private RelativeLayout helpLayout;
	private ApkDownloadHandler.ApkDownloadHandlerCallback callback ;
	private ImageButton imageButton;
	/**
	 * Read from a boolean resource in onCreate; it sets the logo button's visibility and which
	 * SoftType the URL step stores on `app`.
	 */
	private boolean isShowNbmob;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.main_tab);
		// 找到对应的组件 加单击事件
		helpLayout = (RelativeLayout) findViewById(R.id.relativeout_help);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击后跳转activity
				Intent intent = new Intent(StartActivity.this, HelpActivity.class);
				StartActivity.this.startActivity(intent);
			}
		});

		// Fills the client version and platform parameters on `app` before onResume starts any
		// loader that needs them.
		initApplication();
		
		isShowNbmob = getResources().getBoolean(R.bool.is_show_nbmob);
		imageButton = (ImageButton) findViewById(R.id.nbmobLogo);
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty cached welcome text or a due API refresh starts the full chain at the URL step;
		// otherwise only the two news steps run if that refresh is due, else the cached text is
		// shown. Every branch uses id 0, so restartLoader replaces whatever step was still
		// loading.
		if("".equals(app.newsWelcome) || app.shouldUpdateApi()){
			getSupportLoaderManager().restartLoader(0, null, new OnGetUrlLoaderCallbacks());
		}else if(app.shouldUpdateEnterGetNewsApi()){
			getSupportLoaderManager().restartLoader(0, null, new OnGetNewsCallback());
		}else{
			TextView  welcomeTv = (TextView) findViewById(R.id.welcomeId);
			welcomeTv.setText(app.newsWelcome);
		}
		
		ImageView  iv = (ImageView) findViewById(R.id.bigImage);
		// An empty cached home string shows the placeholder drawable; otherwise the view is
		// cleared first and then reloaded from the cached "image|link" string.
		if("".equals(app.newsHome)){
			iv.setImageResource(R.drawable.night);
		}else{
			iv.setImageDrawable(null);
			showImageAndShowUrl(app.newsHome);
		}
		
		imageButton.setVisibility(isShowNbmob ? View.VISIBLE : View.GONE);
		// The listener is set again on every resume, so each return to the screen installs a new
		// instance.
		imageButton.setOnClickListener(new OnNbMobLogoClickListener());
		
	}

	//初始化Application信息
	protected void initApplication(){
		// getVersionName falls back to "0.0" when the package lookup fails.
		app.ClientVersion = getVersionName();
		
		//平台参数
		if(Static.UAT_MODE){
			MyParam.TesInit(app); 
		}else{
			MyParam.Init(app);		   
		}
	}
	
	private String getVersionName(){
		PackageManager packageManager = getPackageManager();
		String version = "0.0";
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 根据url链接显示图片内容，如果有链接则加链接地址
	 */
	public void showImageAndShowUrl(String content){
		// Content has the form "image|link", split on a literal pipe. "a.jpg" gives one part
		// (image only); "a.jpg|gotoUrl=b" gives two parts (image plus tap link); three or more
		// parts display nothing new. An empty first part returns before anything changes.
		String[] links = content.split("\\|");
		if(links == null || links.length == 0 || "".equals(links[0]))
			return;
		ImageView  bigImage = (ImageView) findViewById(R.id.bigImage);
		// Clears any listener from an earlier result so an image-only result does not keep an old
		// link.
		bigImage.setOnClickListener(null);
		
		if(onlyShowImage(links)){
			updateHomeImage(links[0]);
		}else if(showImageAndTappedLink(links)){
			updateHomeImage(links[0]);
			updateGoToImage(links[1],bigImage);
		}
	}
	
	private boolean onlyShowImage(String[] links){
		return links.length == 1;
	}
	
	private boolean showImageAndTappedLink(String[] links){
		return links.length == 2;
	}
	
	
	public void updateHomeImage(String imageLink){
		FinalBitmap fb = FinalBitmap.create(this);//初始化FinalBitmap模块
		fb.configLoadfailImage(R.drawable.night);
		fb.configLoadingImage(R.drawable.night);
		
		// The placeholder shows while loading and on failure. The "showUrl=" marker is removed
		// wherever it occurs, so "showUrl=a.jpg" loads "a.jpg".
		fb.display(findViewById(R.id.bigImage), imageLink.replace("showUrl=", ""));
	}
	
	public void updateGoToImage(String url,ImageView view){
		view.setOnClickListener(new OnBigImageClickListener(url));
	}
	
	public void startBugNote(View view) {
		Intent intent = new Intent(this, BusActivity.class);
		this.startActivity(intent);
	}

	  // 打开我的订单
		public void openMyOrders(View view) {
			Intent intent = new Intent(this, MyOrderActivity.class);
			this.startActivity(intent);
		}
	
	@Override
	public void onBackPressed() {
		// Back press asks for confirmation; only the confirm button finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon_17);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StartActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", null);	
		builder.create().show();
	}		//onBackPressed

	
	/**
	 * 服务器时间返回后,加载欢迎信息
	 */
	class OnGetServerTimeLoaderCallback implements LoaderManager.LoaderCallbacks<Object>{
		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			// Third chain step: it shows the shared progress dialog and fetches the server time
			// with no parameters.
			dialog.setMessage("加载中,请稍候......");
			dialog.show();
			return new GetServerTimeLoader(StartActivity.this, app.Get_ServerTime, new ArrayList<NameValuePair>());
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			// A null or blank response counts as a network failure and ends the chain there.
			// Otherwise the time is stored in Static.ServerTime, the update time is stamped, and
			// the chain moves on to the welcome text.
			if(data==null || "".equals(data.toString().trim())){
				printDialog("网络故障", StartActivity.this);
			}else{
				Static.ServerTime= (String) data;
				app.updateLastUpdateTime();
				getSupportLoaderManager().restartLoader(0, null, new 	OnGetNewsCallback());
			}
			
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			
		}
		
	}
	/**
	 * 做版本比较，并提示用户下载 <br>
	 * 1、如果当前版本低于  新版本 则提示可选升级；<br>
	 * 2、如果当前版本低于  最小版本 则提示强制升级 ；<br>
	 * 3、若果当前版本不低于新版本 则进入下一个页面。 <br>
	 */
	class OnVersionCompareLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object>{
		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.setMessage("加载中,请稍候......");
			dialog.show();
			// The signature is the MD5 result of "getType=" plus the version type plus S_KEY. For
			// a type "x" the signed text is "getType=x" followed by the key. signType is sent as
			// an empty value.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("partnerID",app.PARTNER_ID));
			nameValuePairs.add(new BasicNameValuePair("signType",""));
			nameValuePairs.add(new BasicNameValuePair("getType",app.VesionType));
			String beSignedKey = String.format("getType=%s%s",app.VesionType,app.S_KEY);
			String signKey= new MD5Utils(beSignedKey).getSign();
			nameValuePairs.add(new BasicNameValuePair("signData",signKey));
			return new GetClientVersionLoader(StartActivity.this, app.Get_ClientVersion, nameValuePairs);
		}
		
		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			// The reply is expected as "min,new[,url]". Fewer than two fields counts as a failure.
			// A missing third field leaves app.apkDownloadUrl unchanged and downloadUrl empty.
			if(data!=null && data.toString().split(",").length > 1){
				String[] strs=((String)data).split(",");
				String minversion=strs[0];
				String newversion=strs[1];
				String downloadUrl = "";
				try {
					downloadUrl = strs[2];
					app.apkDownloadUrl = downloadUrl;
				} catch (Exception e) {
				}
				app.ClientNewVersion = newversion;
				app.ClientMinVersion = minversion;
				// If the client is below the minimum version, the update is forced and cannot be
				// dismissed. Here the negative button downloads and the positive button finishes
				// the activity. For example, client 1.2 with minimum 1.3 takes this branch.
				if(isFirstVersionLessThanSecondVersion(app.ClientVersion, minversion)){//提示强制更新
					 AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
	                    builder.setMessage("当前软件版本无法使用，必须下载升级")
	                           .setCancelable(false)
	                           .setNegativeButton("下载", new DownloadApkOnClickListener(downloadUrl,true))
	                           .setPositiveButton("取消", new DialogInterface.OnClickListener() {
	                               public void onClick(DialogInterface dialog, int id) {
	                                    StartActivity.this.finish();
	                               }
	                           });
	                    AlertDialog alert = builder.create();
	                    alert.show();
					
				}else if(isFirstVersionLessThanSecondVersion(app.ClientVersion, newversion)){
						AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
	                    builder.setMessage("发现新版本，是否需要下载升级")
	                           .setCancelable(false)
	                           .setNegativeButton("下载", new DownloadApkOnClickListener(downloadUrl))
	                           .setPositiveButton("取消", new DialogInterface.OnClickListener() {
	                               public void onClick(DialogInterface dialog, int id) {
	                                   getSupportLoaderManager().restartLoader(0, null, new OnGetServerTimeLoaderCallback());
	                               }
	                           });
	                    AlertDialog alert = builder.create();
	                    alert.show();
				}else{
					getSupportLoaderManager().restartLoader(0, null, new OnGetServerTimeLoaderCallback());
				}
	
			}else{
				printDialog("无法获取版本信息，请检查网络", StartActivity.this);
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			
		}
		
	}


	/**
	 * With isQuit true (forced update or the other-app download), both download success and cancel
	 * finish the activity. Otherwise cancel resumes the chain at the server-time step.
	 */
	class DownloadApkOnClickListener implements DialogInterface.OnClickListener {
		private String downloadUrl ;
		private boolean isQuit = false;
		public DownloadApkOnClickListener(String url){
			downloadUrl = url;
		}
		
		public DownloadApkOnClickListener(String url,boolean isQuite){
			this.isQuit = isQuite;
			downloadUrl = url;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
				// An empty URL, such as a version reply without a third field, shows a toast and
				// finishes the activity, even for an optional update.
				if(downloadUrl!=null && !"".equals(downloadUrl)){
					
					ApkDownloadHandler.ApkDownloadHandlerCallback  mCallback;
					if(isQuit){
						 mCallback = new ApkDownloadHandler.ApkDownloadHandlerCallback() {
							@Override
							public void onCancelPressed() {
								StartActivity.this.finish();
							}
							@Override
							public void onDownloadSuccess() {
								StartActivity.this.finish();
							}
						};
					}else{
						mCallback = new ApkDownloadHandler.ApkDownloadHandlerCallback() {
							@Override
							public void onCancelPressed() {
								getSupportLoaderManager().restartLoader(0, null, new OnGetServerTimeLoaderCallback());
							}
							@Override
							public void onDownloadSuccess() {
								StartActivity.this.finish();
							}
						};
					}
					ApkDownloadHandler handler = new ApkDownloadHandler(StartActivity.this, downloadUrl,mCallback);
					handler.start();
				}else{
					printToast("无法获取下载地址，请检查获取客户端版本信息接口");
					StartActivity.this.finish();
				}
			}
	}
	
	
	/**
	 * First chain step: it posts GET_URL_ID to app.GET_URL through GetServerTimeLoader and treats
	 * the reply text as the root address.
	 */
	class OnGetUrlLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object>{
		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.setMessage("加载中,请稍候......");
			dialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id",app.GET_URL_ID));
			return new GetServerTimeLoader(StartActivity.this, app.GET_URL, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			if(data==null || "".equals(data.toString().trim())){
				printDialog("无法连接到服务器，请检查网络", StartActivity.this);
			}else{
				String url = (String) data;
				// A reply "host" becomes ROOT_URL "host/". ROOT_URL and SoftType must both be set
				// before MyParam.initApi builds the API parameters from them.
				app.ROOT_URL = url + "/";
				if(isShowNbmob){
					app.SoftType = NBPingYiApplication.ESoftType.宁波移动;
				}else{
					app.SoftType = NBPingYiApplication.ESoftType.芜湖运泰;
				}
				//根据网址初始化平台参数
				MyParam.initApi(app);
				//做版本比较
				getSupportLoaderManager().restartLoader(0, null, new 	OnVersionCompareLoaderCallbacks());
			}
			
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {}
		
	}
	
	
	/**
	 * Fourth step, or the first one when only news is due: it fetches the welcome text without a
	 * progress dialog, caches it on `app`, shows it, then requests the home image.
	 */
	class OnGetNewsCallback implements LoaderManager.LoaderCallbacks<Object>{

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("getType","welcome"));
			return new GetServerTimeLoader(StartActivity.this, app.ENTER_GET_NEWS, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			String  content = (String) data;
			TextView  welcomeTv = (TextView) findViewById(R.id.welcomeId);
			app.newsWelcome = content;
			welcomeTv.setText(content);
			getSupportLoaderManager().restartLoader(0, null, new 	OnGetNewsHomeCallback());
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			Static.printLog("ss");
		}
		
	}

	/**
	 * Last step: it caches the home "image|link" string, stamps the news update time that onResume
	 * checks, and displays the result.
	 */
	class OnGetNewsHomeCallback implements LoaderManager.LoaderCallbacks<Object>{

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("getType","home"));
			return new GetServerTimeLoader(StartActivity.this, app.ENTER_GET_NEWS, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			String  content = (String) data;
			app.newsHome = content;
			app.updateLastEnterNewsUpdateTime();
			showImageAndShowUrl(content);
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			
		}
		
	}
	
	
	/**
	 * Removes the "gotoUrl=" marker, so "gotoUrl=x" opens "x" in a VIEW intent; an empty result
	 * makes taps do nothing.
	 */
	class OnBigImageClickListener implements View.OnClickListener{
		String url;
		OnBigImageClickListener(String url){
			this.url = url.replace("gotoUrl=", "");
		}
		@Override
		public void onClick(View v) {
			if(!"".equals(url)){
				Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				StartActivity.this.startActivity(browserIntent); 
			}
		}
	}


	/**
	 * If the other package is missing, the button offers to download it with a forced-quit
	 * listener. If the package is installed, it launches that app's entry activity and finishes
	 * this one.
	 */
	class OnNbMobLogoClickListener implements View.OnClickListener{
		
		private static final String className = "com.jielan.ningbowisdom.ui.SplashActivity";
		private static final String packName = "com.jielan.ningbowisdom.ui";
		private static final String downloadUrl = "http://203.0.113.7:8088/app/apk/PartnerApp.apk"; 	
		@Override
		public void onClick(View v) {
			if (!checkApkIsExist(packName,StartActivity.this)) {
				 AlertDialog.Builder builer = new AlertDialog.Builder(StartActivity.this) ;
					builer.setTitle("软件下载");
					builer.setMessage("您还没有安装，是否下载安装?");
					//监听
					DialogInterface.OnClickListener listener = new DownloadApkOnClickListener(downloadUrl ,true);         
					builer.setPositiveButton("确定", listener);         
					builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {         
					           @Override
					           public void onClick(DialogInterface dialog, int which) {
					        	   dialog.cancel();		//如果取消就关闭对话框
					           }
					});         
					AlertDialog dialog = builer.create() ;       
					dialog.show() ;
			}else{
				Intent toIntent = new Intent();
				ComponentName tComp = new ComponentName(packName, className);
				toIntent.setComponent(tComp);
				toIntent.setAction("android.intent.action.MAIN");
				toIntent.addCategory("android.intent.category.LAUNCHER");
				// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on top
				// of this activity's stack.
				toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				StartActivity.this.startActivity(toIntent);	
				StartActivity.this.finish();
			}
		}
		
		/**
		 * A package counts as installed when getPackageInfo finds it; NameNotFoundException means
		 * it is absent.
		 */
		private boolean checkApkIsExist(String packagename,Context context){
			PackageManager pm = context.getPackageManager();    
			boolean installed =false;    
			try{      
				pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);     
				installed =true;  
			}catch(PackageManager.NameNotFoundException e){    
				installed =false;  
			}    
			return installed;
		}
	}
}
