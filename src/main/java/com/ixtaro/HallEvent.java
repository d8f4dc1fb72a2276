/*
 * Copies a bundled APK asset to a local file on a worker thread while a non-cancellable progress
 * dialog is shown, then opens the system package installer on that file. It also launches an
 * installed package by name, optionally passing a "uname" extra, and reports whether a package is
 * installed. The worker thread closes the dialog by sending message 1 to a handler on the thread
 * that built this object.
 */
package com.ixtaro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tools.ConstVar;
import com.tools.Debugs;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class HallEvent {
	private ProgressDialog tip;
	private Handler m_handler;
	private Context m_Context;
	public HallEvent(Context context)  {
		m_Context = context;
		initHandler();
	}
	
	private void initHandler(){ 
	 	// new Handler() binds to the looper of the constructing thread, so HallEvent must be
	 	// created on a thread with a looper, such as the UI thread; only message 1 is acted on.
	 	m_handler = new Handler() {
	 		@Override
	         public void handleMessage(Message msg) {
	  			switch(msg.what) {
	  			case 1:
					closeProgressDialog();
	  				break;
	  			default:
	  				break;
	  			}
	        }
	    };
    }

	public void InstallHall() {
		loadHallFromAssets();
	}

	public void startHall(String packageName) {
		PackageManager packageManager = this.m_Context.getPackageManager();
		Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
		startApk(launchIntent,packageName);
	}
	
	public void startHallForBuy(String uname,String packageName) {
		PackageManager packageManager = this.m_Context.getPackageManager();
		Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
		// The "uname" extra is attached only when the package has a launch intent.
		if (launchIntent != null) {
			launchIntent.putExtra("uname", uname);
		}
		startApk(launchIntent,packageName);
	}
	
	private void startApk(Intent intent, String packageName) {
		try {
			// Any exception from starting the activity is caught and ignored, so a failed launch
			// returns without notice.
			m_Context.startActivity(intent);
		} catch (Exception e) {
			
		}
	}
    
	private void ShowProgressDialog(String msg,Context context) {
    	// A dialog that is still open is cancelled and dropped first, so tip holds at most one
    	// dialog.
    	if(tip!=null) {
	    	tip.cancel();
	    	tip.dismiss();
	    	tip = null;
		}
    	tip = new ProgressDialog(context);
    	// The user cannot dismiss it, so only closeProgressDialog removes it.
    	tip.setCanceledOnTouchOutside(false);
    	tip.setCancelable(false);	
    	tip.setMessage(msg);
    	tip.show();
	}
   
	private void closeProgressDialog()
	{
		if(tip!=null)
		{
			tip.cancel();
	    	tip.dismiss();
	    	tip = null;
		}   	
	}
	
	/**
	 * The asset is copied off the UI thread to ConstVar.filePath + "hall.apk". Message 1 is sent
	 * once the copy finishes. If any step throws, the error is logged and message 1 is sent too.
	 */
	private void loadHallFromAssets() {
		ShowProgressDialog("正在加载大厅,请稍候...", this.m_Context);
		new Thread() {
			public void run() {
				try {
					File apkFile = new File(ConstVar.filePath + "hall.apk");
					//从assets复制到本地文件
					InputStream in = m_Context.getAssets().open("laizi_hall.apk");
					// Mode "rwd" writes file content synchronously, and setLength(0) truncates an
					// older copy so no bytes from a longer previous file remain.
					RandomAccessFile fos = new RandomAccessFile(apkFile, "rwd");
					fos.setLength(0);
				    byte[] buffer = new byte[1024];
				    int len = 0;
				    // read returns -1 at end of stream, which ends the loop.
				    while ((len = in.read(buffer)) > 0) {
				    	fos.write(buffer, 0, len);
				    }
				    in.close();
				    fos.close();
				    // The dialog is closed before the installer starts, and installApk runs on
				    // this worker thread.
				    m_handler.sendEmptyMessage(1);
					installApk(apkFile);
				} catch (Exception e) {
					Debugs.debug("err:" + e.toString());
					m_handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	public void installApk(File file) {
		if (!file.exists())
			return;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		m_Context.startActivity(i);
	}
	
	public boolean isHallInstalled(String packageName) {
		return checkGameInstalled(m_Context, packageName);
		}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
	 * that case returns false.
	 */
	private boolean checkGameInstalled(Context context, String packageName){
		try {
			ApplicationInfo info= context.getPackageManager().getApplicationInfo(packageName,
                   PackageManager.GET_PERMISSIONS);
			if (info != null) {
				return true;
			}	
		} catch (PackageManager.NameNotFoundException e) {
			Debugs.debug( "packageName not found");
		}
		return false;
	}	
}
