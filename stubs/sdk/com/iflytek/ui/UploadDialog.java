// Plain stand-in for UploadDialog of the iFlytek MSC speech SDK (grammar upload to a speech service that can't be had):
// nothing leaves the device; the grammar id handed back is the keyword list itself, which RecognizerDialog matches against.
package com.iflytek.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

public class UploadDialog {
	private UploadDialogListener listener;
	private String name;
	private String keywords;

	public UploadDialog(Context context, String initParams) {
	}

	public void setListener(UploadDialogListener listener) {
		this.listener = listener;
	}

	/** data: UTF-8 的逗号分隔关键词列表 */
	public void setContent(byte[] data, String params, String name) {
		this.name = name;
		keywords = new String(data, StandardCharsets.UTF_8);
	}

	/** 在 UI 线程回调 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onDataUploaded(name, keywords);
				listener.onEnd(null);
			}
		});
	}
}
