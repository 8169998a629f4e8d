/*
 * Downloads an APK with a progress dialog and passes it to the system installer only when its
 * signing certificates match those of the running app. The constructors build the dialog and fix
 * the save path. start() launches the download through FinalHttp, and the AjaxCallBack drives the
 * dialog, the keep-screen-on window flag and the final signature check. The cancel button uses the
 * HttpHandler that start() stores, and the dialog first appears from onStart, so cancelling is
 * only offered once a download is running.
 */
package com.brarimex.nbgy.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class ApkDownloadHandler {
	private ProgressDialog dialog;//用于显示下载进度
	private BaseActivity context;
	private String savedFile;//apk存放地址
	private String downloadUrl;//服务器端的下载地址
	private FinalHttp fh;
	private HttpHandler handler;
	public interface ApkDownloadHandlerCallback{
		public void onCancelPressed();
		public void onDownloadSuccess();
	}
	/**
	 * The callback is optional: the two-argument constructor leaves it null, and every use checks
	 * for null first.
	 */
	private ApkDownloadHandlerCallback callback;
	public ApkDownloadHandler( BaseActivity context,String fileUrl){
		this.context = context;
		dialog = new ProgressDialog(context);//初始化一个进度条对话框
		dialog.setIcon(R.drawable.icon_17);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置成进度条形式
		dialog.setTitle("系统提示");//设置标题
		dialog.setMessage("正在下载");//设置进度条的提示文字
		dialog.setIndeterminate(false);//不是无限循环，精确获取下载进度
		dialog.setCancelable(false);//禁用后退键
		dialog.setProgressNumberFormat(null);//不在进度条中显示数字进度
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {//对话框布局中添加一个取消按钮
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.stop();
				if (callback!=null) callback.onCancelPressed();
			}
		});
		downloadUrl = fileUrl;
		File file = new File(getSDPath()+"/update2/");
		// mkdir creates only the update2 level under the storage root.
		if (!file.exists()) file.mkdir();
		// Every download writes to this same path, replacing any earlier APK. Without external
		// storage there is none, and start() asks for an SD card.
		savedFile = "".equals(getSDPath()) ? "" : getSDPath()+"/update2/whyt.apk";
		fh = new FinalHttp();
	}
	public ApkDownloadHandler( BaseActivity context,String fileUrl,ApkDownloadHandlerCallback callback){
		this(context,fileUrl);
		this.callback = callback;
	}
	
	public void openFile(File file) {  
        Intent intent = new Intent();  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(android.content.Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
        context.startActivity(intent);  
    }

	/**
	 * Compares the downloaded archive's signatures with the installed app's own, element by
	 * element and in order, through Arrays.equals. It returns false when the archive cannot be
	 * parsed, carries no signatures, or the lookup of the app's own package fails.
	 */
	private boolean hasMatchingSignature(File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getSDPath(){ 
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState()   
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        // When external storage is not mounted, there is no path: the installer cannot read the
        // app's own files.
        if(sdCardExist)                               
        {                               
           sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
        }
        // An empty string, not null, marks missing storage, which is what the constructor and
        // start() test for.
        if (sdDir==null) return "";
        return sdDir.toString();  
     
    }
	
	public void start(){
		if ("".equals(savedFile)){
			context.printDialog("请插入sd卡后再升级", context);
			return;
		}
		// The false argument makes every download start over instead of resuming, so a partial
		// file from an earlier attempt is overwritten.
		handler = fh.download(downloadUrl,//这里是下载的路径
			savedFile,	false,//true:断点续传 false:重新下载
					new AjaxCallBack(){
				   @Override
				public void onStart() {
					   super.onStart();
					   dialog.show();//显示进度条对话框
					   context.getWindow().addFlags(
						       WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					    //防止锁屏  
				   }

				@Override
			    public boolean isProgress() {
			    	return super.isProgress();
			    }

				@Override
				public void onLoading(long count, long current) {
					int pro = (int) ((current*100)/count);
					Log.d(Static.LOG_NAME, String.valueOf(current));
					// Max and progress are raw byte counts, so the bar shows their ratio; for
					// count 2,000,000 and current 500,000 it stands at a quarter.
					dialog.setMax((int)count);
					dialog.setProgress((int)current);
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					context.getWindow().clearFlags(
						       WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					dialog.dismiss();
					// The callback fires before the signature check, so it runs even when the file
					// is then rejected and deleted.
					if (callback!=null) callback.onDownloadSuccess();
					File apk = new File(savedFile);
					// A package whose signatures do not match is deleted rather than offered for
					// install, and the user is asked to download again.
					if (hasMatchingSignature(apk)) {
						openFile(apk);
					} else {
						apk.delete();
						context.printDialog("安装包校验失败，请重新下载", context);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					context.getWindow().clearFlags(
						       WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// A failure whose message is exactly this string gets no error dialog; every
					// other failure reports a connection problem.
					if (!"user stop download thread".equals(strMsg))
					context.printDialog("无法连接到服务器，请检查网络", context);
					dialog.dismiss();
							
				}
				
				   
			   });
	}
}
