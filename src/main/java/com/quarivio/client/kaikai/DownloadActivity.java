/*
 * Runs the download of a new app package and shows its progress. On first creation it checks that
 * external storage is mounted, then starts a Network.DownloadNewVersion task with the URL, this
 * activity and a Handler; the task reports progress back through that Handler. Download state
 * lives in public static fields, so a later instance of this activity rebuilds its screen from
 * them and hands its own Handler to the running task instead of starting a second one. The cancel,
 * retry and install buttons swap visibility to match the state. Install passes the cached file to
 * the system package installer.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.client.kaikai.util.Network;

import java.io.File;

public class DownloadActivity extends Activity{
	
	/**
	 * Set to false in onPause and to true in onResume, so it is true only while this screen is in
	 * front.
	 */
	public static boolean downloadActivityInDisplay = true;//下载页面是否在显示状态
	/**
	 * Set to true whenever a task is started. It makes onCreate restore the display instead of
	 * starting another download.
	 */
	public static boolean beginDownload = false;
	/**
	 * Read here to show the install button. This file only ever clears it, in the cancel handler.
	 */
	public static boolean endDownload = false;
	/**
	 * When true, the Handler shows the failure state and ignores progress numbers. Retry resets
	 * it.
	 */
	public static boolean intoException = false;
	public static boolean reDownLoadeTrying= false; 
	public static boolean sdcarHaveEnoughSpace= true;
	/**
	 * These three copy the last Handler message, so a recreated activity can redraw the same
	 * counts and percentage.
	 */
	public static int dwCount = 0;
	public static int totalCountWhenEnd=0;
	public static int percentCount=0;
	public static String urlStr = "http://downloads.example/files/clients/Android/app_2.1.0.apk";
	
	private TextView percent;
	private TextView downCount;
	private TextView totalCount;
	private TextView downloadAlert;
	
	private ProgressBar pb;
	
	private View back;
	private View cancelDownloade;
	private View reDownloade;
	private View installButton;
	public Handler dhandler;
	/**
	 * Static so that a recreated activity can cancel the same task or reattach to it.
	 */
	public static Network.DownloadNewVersion task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.downloadbg);
		Network.getNetwork(this).cancelNotification();
		percent = (TextView) this.findViewById(R.id.textView1);
		this.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		TextView titleView = (TextView) findViewById(R.id.function_name);
		titleView.setText("下载页面");
		cancelDownloade = findViewById(R.id.dl_button_cancel);
		reDownloade = findViewById(R.id.dl_button_redown);
		installButton = findViewById(R.id.dl_button_install);
		downCount = (TextView) this.findViewById(R.id.textView2);
		totalCount = (TextView) this.findViewById(R.id.textView3);
		downloadAlert = (TextView) this.findViewById(R.id.downloade_alert);
		pb = (ProgressBar)this.findViewById(R.id.progressBar1);
		// Example: a message with what=2000, arg1=50 and arg2=1000 shows "50%", "1000" and "2000"
		// and moves the bar to 50.
		dhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//msg.what  总量
			    //arg1      百分比
				//arg2      当前数量
				reDownLoadeTrying = false;
				// Every message first clears the retry flag. Failure takes priority, so the
				// message numbers are not shown and only retry stays available.
				if ( intoException ) {
					downloadAlert.setText("下载失败！");
					cancelDownloade.setVisibility(View.GONE);
					reDownloade.setVisibility(View.VISIBLE);
				}else{
					
					// The completion check comes before the number update, so the final message
					// both switches the buttons and writes the final counts.
					if ( endDownload ) {
						downloadAlert.setText("下载完成！");
						installButton.setVisibility(View.VISIBLE);
						cancelDownloade.setVisibility(View.GONE);
					}
					percent.setText(String.valueOf(msg.arg1) + "%");
					downCount.setText("" + msg.arg2);
					totalCount.setText("" + msg.what);
					dwCount = msg.arg2;
					totalCountWhenEnd = msg.what;
					percentCount = msg.arg1;
					pb.setProgress(msg.arg1);
					
				}
				
			}
			
		};
		
		installButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until the download has completed, then requires mounted storage
				// before it touches the file.
				if ( !endDownload) return;
			     String SDStatus=Environment.getExternalStorageState();
			    if(!SDStatus.equals(Environment.MEDIA_MOUNTED)){
			    	new AlertDialog.Builder(DownloadActivity.this).setTitle( "提示").setMessage("扩展卡不可用，请检查您的扩展卡") .setPositiveButton(R.string.confirm,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
					}).show();
			    	return;
			    } else {
			    	// The package is expected at this fixed cache path; if the file is absent, a
			    	// "file not found" dialog is shown instead.
			    	File differneceFile  = new File(Environment.getExternalStorageDirectory() + "/kaikai/cache/ktemp.kpg");
					if ( differneceFile.exists() ) {
						Intent localIntent = new Intent();
						localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						localIntent.setAction(Intent.ACTION_VIEW);
						// A VIEW intent with the package-archive MIME type hands the file to the
						// system installer.
						localIntent.setDataAndType(Uri.fromFile(differneceFile), "application/vnd.android.package-archive");
						DownloadActivity.this.startActivity(localIntent);
					
					} else {
						new AlertDialog.Builder(DownloadActivity.this).setTitle( "提示").setMessage("文件不存在") .setPositiveButton(R.string.confirm,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										return;
									}
						}).show();
					}
			    }
			}
		});
		
		back = this.findViewById(R.id.normal_topbar_back);
		back.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same logic as onBackPressed. Without a forced update it calls Notifi and
				// finishes without cancelling the task. With a forced update, the user must
				// confirm leaving, and the neutral button does nothing.
				if ( !CategoryHomeActivity.forceUpdateNewVersion ) {
					Network.getNetwork(DownloadActivity.this).Notifi();
					DownloadActivity.this.finish();
				} else {
					new AlertDialog.Builder(DownloadActivity.this).setTitle(DownloadActivity.this.getString(R.string.notice)).setMessage("你确定取消下载，并退出开开点评吗？").setPositiveButton(DownloadActivity.this.getString(R.string.confirm),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DownloadActivity.this.finish();
								}
								
							}).setNeutralButton(DownloadActivity.this.getString(R.string.cancel),
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int whichButton) {
												
											}
											
										}).show();
				}
			}
		});
		
		cancelDownloade.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				reDownloade.setVisibility(View.VISIBLE);
				cancelDownloade.setVisibility(View.GONE);
				// AsyncTask.cancel returns false if the task has already finished or been
				// cancelled; in that case endDownload is left unchanged.
				boolean nn = DownloadActivity.task.cancel(true);
				DownloadActivity.task.myCancel();
				if ( nn )
				DownloadActivity.endDownload = false;
				downloadAlert.setText("下载失败！");
				// In the failure layout the total label is reused to show the percentage reached,
				// for example "37%" after cancelling at 37. The percent, separator and count views
				// are hidden.
				DownloadActivity.this.totalCount.setText(""+percentCount+"%");
				percent.setVisibility(View.GONE);
				DownloadActivity.this.findViewById(R.id.download_mid).setVisibility(View.GONE);
				downCount.setVisibility(View.GONE);
				reDownloade.setVisibility(View.VISIBLE);
				cancelDownloade.setVisibility(View.GONE);
			}
			
		});
		
		reDownloade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Retry needs mounted storage; otherwise it shows a dialog and changes nothing.
				 String SDStatus=Environment.getExternalStorageState();
				    if(!SDStatus.equals(Environment.MEDIA_MOUNTED)){
				    	 new AlertDialog.Builder(DownloadActivity.this).setTitle( "提示").setMessage("扩展卡不可用，请检查您的扩展卡") .setPositiveButton(R.string.confirm,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											return;
										}
							}).show();
				    	 return;
				    }
				reDownloade.setVisibility(View.GONE);
				cancelDownloade.setVisibility(View.VISIBLE);
				// Shared counters and the failure flag are reset before the new task starts, so
				// neither the Handler nor a recreated activity shows stale values.
				dwCount = 0;
				totalCountWhenEnd=0;
				percentCount=0;
				intoException = false;
				DownloadActivity.this.totalCount.setText("0");
				DownloadActivity.this.percent.setText("0%");
				DownloadActivity.this.downCount.setText("0");
				pb.setProgress(0);
				DownloadActivity.this.percent.setVisibility(View.VISIBLE);
				DownloadActivity.this.downCount.setVisibility(View.VISIBLE);
				DownloadActivity.this.findViewById(R.id.download_mid).setVisibility(View.VISIBLE);
				DownloadActivity.this.downloadAlert.setText("正在下载新版本");
				reDownLoadeTrying = true;
				DownloadActivity.beginDownload = true;
				// An AsyncTask can execute only once, so each retry creates a new task. Replacing
				// the static field makes cancel and reattach act on that new task.
				DownloadActivity.task = Network.getNetwork(DownloadActivity.this).new DownloadNewVersion();
				task.execute(urlStr, DownloadActivity.this,dhandler);
			}
			
		});
		
		// beginDownload chooses between a fresh start and restoring a download already in progress
		// or finished.
		if ( !DownloadActivity.beginDownload ) {
			String SDStatus=Environment.getExternalStorageState();
			// Storage is unavailable on first entry: the failure layout and a dialog are shown,
			// and beginDownload stays false, so the next creation checks again.
			if(!SDStatus.equals(Environment.MEDIA_MOUNTED)){
				downloadAlert.setText("下载失败！");
				DownloadActivity.this.totalCount.setText(""+percentCount+"%");
				percent.setVisibility(View.GONE);
				DownloadActivity.this.findViewById(R.id.download_mid).setVisibility(View.GONE);
				downCount.setVisibility(View.GONE);
				reDownloade.setVisibility(View.VISIBLE);
				cancelDownloade.setVisibility(View.GONE);
				new AlertDialog.Builder(DownloadActivity.this).setTitle( "提示").setMessage("扩展卡不可用，请检查您的扩展卡") .setPositiveButton(R.string.confirm,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								return;
							}
			}).show();
				return;
				
			}
			DownloadActivity.beginDownload = true;
			task = Network.getNetwork(this).new DownloadNewVersion();
			task.execute(urlStr, this,dhandler);
			cancelDownloade.setVisibility(View.VISIBLE);
			reDownloade.setVisibility(View.GONE);
		} else {
			// On completion both counts show the final total, with 100% on the bar.
			if ( endDownload ) {
				percent.setText("100%");
				downCount.setText(""+totalCountWhenEnd);
				totalCount.setText(""+totalCountWhenEnd);
				downloadAlert.setText("下载完成！");
				installButton.setVisibility(View.VISIBLE);
				cancelDownloade.setVisibility(View.GONE);
				pb.setProgress(100);
			} else {
				percent.setText(percentCount + "%");
				downCount.setText("" + dwCount);
				totalCount.setText("" + totalCountWhenEnd);
				pb.setProgress(percentCount);
			}
			// Only an unfinished task needs this instance's Handler to deliver further progress.
			if ( !endDownload)
			task.setHandler(dhandler);
			// A recorded failure replaces the restored progress with the failure layout.
			if ( intoException ){
				downloadAlert.setText("下载失败！");
				DownloadActivity.this.totalCount.setText(""+percentCount+"%");
				percent.setVisibility(View.GONE);
				DownloadActivity.this.findViewById(R.id.download_mid).setVisibility(View.GONE);
				downCount.setVisibility(View.GONE);
				reDownloade.setVisibility(View.VISIBLE);
				cancelDownloade.setVisibility(View.GONE);
			}
			else {
				cancelDownloade.setVisibility(View.VISIBLE);
				reDownloade.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed, so the hardware key and the top-bar back button
		// act alike; the key event is reported as handled.
		boolean falg = false;
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			DownloadActivity.this.onBackPressed();
			falg =  true;
		}
		else {
			falg =  super.onKeyDown(keyCode, event);
		}
		return falg;
	}
	@Override
	public void onBackPressed() {
		// Without a forced update the activity finishes and the download keeps running. Otherwise,
		// leaving needs confirmation.
		if ( !CategoryHomeActivity.forceUpdateNewVersion ) {
			Network.getNetwork(DownloadActivity.this).Notifi();
			DownloadActivity.this.finish();
		} else {
			new AlertDialog.Builder(DownloadActivity.this).setTitle(DownloadActivity.this.getString(R.string.notice)).setMessage("你确定取消下载，并退出开开点评吗？").setPositiveButton(DownloadActivity.this.getString(R.string.confirm),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DownloadActivity.this.finish();
						}
						
					}).setNeutralButton(DownloadActivity.this.getString(R.string.cancel),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
									}
									
								}).show();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		downloadActivityInDisplay = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		downloadActivityInDisplay = true;
	}

}
