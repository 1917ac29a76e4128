/*
 * Lets the user ask for a password reset by email. The top-bar send button checks that the field
 * is not empty, shows a progress dialog and posts the address from a worker thread. The result
 * comes back as a message code, and the handler closes the dialog and shows a toast. The
 * waitingDialog field is the state shared between the click path and the handler.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.UserReport;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity{	//BaseActivity可认为是Activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {		//父类的onCreate()，构造初始模板
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pw);						//接受find_pw.xml控件	//根据ID调用对应控件		
		((TextView) findViewById(R.id.title_name)).setText("Email找回密码");
		
		final EditText nameEdit = (EditText) findViewById(R.id.login_edittext_id);	//找到Email输入框
		nameEdit.clearFocus();
		final Button login_button = (Button) findViewById(R.id.topbar_b_2);	//找到顶栏右侧的发送按钮
		login_button.setBackgroundResource(R.drawable.top_b);	//设置按钮背景资源
		login_button.setTextColor(getResources().getColor(R.color.white));
		login_button.setText(getString(R.string.send));		//按钮显示“发送”字样
		login_button.setOnClickListener(new View.OnClickListener() {	//动态添加事件监听器
			@Override
			public void onClick(View v) {
				final Editable userN = nameEdit.getText();		//检索内容文本
				// Only an empty field is rejected; text made only of spaces passes and is sent to
				// the server.
				if (userN.length() <= 0) {
					sendMessage(-1, getString(R.string.emailcantempty));
				} else {
					// The dialog is kept in a field so the handler, which runs later on the UI
					// thread, can dismiss it after the worker is done.
					waitingDialog = ProgressDialog.show(FindPasswordActivity.this, "", getString(R.string.shout_waiting));
					
					// The post blocks until the server answers, so it runs off the UI thread;
					// results go back through sendMessage rather than touching views from this
					// thread.
					new Thread() {
						public void run() {
							findPasswAction(userN.toString());	//新开线程执行找回密码请求
						}
					}.start();
				}
			}	
		});
		
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);	//隐藏进度图标
		
		back = findViewById(R.id.topbar_b_1);							//找到控件left的回退
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  finish();  }					//返回
		});
		
		// A new handler is built only when the inherited field is still null, so a handler that
		// already exists is kept.
		if (handler == null) {		//父类中handler
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
						case MESSAGE_UPGRADE_FORCE :{			//整数常量MESSAGE_UPGRADE_FORCE = 1
							new AlertDialog.Builder(FindPasswordActivity.this).setTitle(R.string.upgrade_alert).setMessage(foceMessage)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {  }
								})
								.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {  }
								}).show();	
							} break;
						case MESSAGE_SUCCESS:
							if (waitingDialog != null) waitingDialog.dismiss();
							Toast.makeText(FindPasswordActivity.this, getString(R.string.operaOK), Toast.LENGTH_SHORT).show();
							break;
						// Any code other than 1 and 2, including the -1 this class sends for
						// errors, lands here and shows msg.obj as a long toast.
						default:
							if (waitingDialog != null) waitingDialog.dismiss();
							Toast.makeText(FindPasswordActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
							break;
					}
				}
			};
		}
	}
	
	
	/**
	 * 找回密码
	 * @param email
	 */
	private void findPasswAction(String email) {
		// A new UserReport for each request, so the checks below read only this request's outcome.
		findPw = new UserReport();
		String url = "http://service.example:" + INFO.HOST_PORT + "/api/account/resetpassword.xml";
		ArrayList<NameValuePair> para = new ArrayList<NameValuePair>(2);
		para.add(new BasicNameValuePair("email", email));
		Network.getNetwork(this).httpPostUpdate(url, para, findPw);
		// Order of outcome: an error object comes first, then any non-empty server message is
		// shown as a failure text, and only a report with neither counts as success.
		if(findPw.getError() != null) {
			sendMessage(-1, findPw.getError().getErrorMessage());
		} else if(findPw.getMessage() != null && ! "".equals(findPw.getMessage())) {
			sendMessage(-1, findPw.getMessage());
		} else {
			sendMessage(MESSAGE_SUCCESS, null);
		}
	}
	
	private View back;
	
	private UserReport findPw;
	
	private ProgressDialog waitingDialog;	//进度件
	
	private String foceMessage = "";
	
	private static final int MESSAGE_UPGRADE_FORCE = 1;
	private static final int MESSAGE_SUCCESS = 2;
	
}
