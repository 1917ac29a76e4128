/*
 * Sends a private message to the user named in the launching intent's extras, then records a copy
 * of it locally. The send button checks that the text is not empty and shows a wait dialog. A
 * worker thread then calls SendPrivateMessageAction. On success, that method builds a Notification
 * with the sender taken from shared preferences and the recipient taken from the extras, and
 * stores it through KaiService.insertMessage. The OperateUI task, posted to the handler, then
 * clears the input and closes the screen. All feedback goes through sendMessage with code -1, and
 * the handler turns it into a toast.
 */
package com.quarivio.client.kaikai;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.NotificationNew;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Notification;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送悄悄话页面
 *
 */
public class SendMessage extends BaseActivity {
	private View back; // 返回按钮
	private TextView userName; // 你发送对象的名字
	
	/**
	 * Prints year, month and day, then a literal T, then hour and minute, then a literal Z;
	 * processSendTime feeds it a shifted time so the digits read as UTC.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat(
			"yyyyMMdd'T'HHmm'Z'");// 设置日期格式
	/**
	 * Set in onCreate; its "MEID" and "NAME" entries become the sender of the locally stored copy,
	 * each defaulting to an empty string.
	 */
	static SharedPreferences kaikaidatebase;
	private EditText editText; // 你发送的内容
	private Button sendButton; // 发送按钮
	private String userID; // 发送对象的ID
	private String userProfileImageUrl;
	private String userScreenName;
	private ProgressDialog waitingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message);
		((TextView)findViewById(R.id.title_name)).setText("发送私信");
		//返回信息处理
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Toast.makeText(SendMessage.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		};
		// The launching intent must carry extras; "userId" is the recipient, and the name and
		// image URL are used only for display and the local copy.
		Bundle extras = getIntent().getExtras();
		userID = extras.getString("userId");
		userScreenName = extras.getString("userScreenName");
		userProfileImageUrl = extras.getString("userProfileImageUrl");
		// A missing image URL becomes an empty string, so the stored recipient never carries a
		// null URL.
		if (userProfileImageUrl == null) {
			userProfileImageUrl = "";
		}
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendMessage.this.finish();
			}
		});
		userName = (TextView) findViewById(R.id.send_message_tv_name);
		editText = (EditText) findViewById(R.id.send_message_et_content);
		if (userScreenName != null) {
			userName.setText("To:" + userScreenName);
		}

		kaikaidatebase = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);

		sendButton = (Button) findViewById(R.id.send_message_bt);
		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The dialog appears before the emptiness check, which is why the empty branch
				// dismisses it itself.
				waitingDialog = ProgressDialog.show(SendMessage.this, "",
						getString(R.string.shout_waiting));
				final String content = editText.getText().toString();// 发送的内容
				if (content != null && !content.equals("")) {
					new Thread() {
						public void run() {
							// OperateUI is posted only after a successful send; on failure,
							// SendPrivateMessageAction has already closed the dialog and the
							// screen stays open.
							if (SendPrivateMessageAction(content)) {
								handler.post(new OperateUI());
							}
						}
					}.start();
				} else {
					sendMessage(-1, getString(R.string.cantempty));
					if (waitingDialog != null)
						waitingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 发送给你说想发送的人的私信
	 * @return
	 */
	private boolean SendPrivateMessageAction(String sendText) {
		String aa;
		final String sendStr = sendText;
		String url = "http://api.social-host.example:" + INFO.HOST_PORT
				+ "/api/notifications/new.xml";
		NotificationNew notificationNew = new NotificationNew();
		if (sendStr != null && sendStr.length() > 0) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userID));
			nameValuePairs
					.add(new BasicNameValuePair("text", sendStr));
			Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
					notificationNew);

			// On error, the dialog is closed here, because OperateUI is not posted when this
			// returns false.
			if (notificationNew.getError() != null) {
				// 错误信息
				if (waitingDialog != null)
					waitingDialog.dismiss();
				sendMessage(-1, notificationNew.getError().getErrorMessage());
			} else {
				// Success is toasted first, and then the sent text is stored as a category-0
				// notification.
				sendMessage(-1, getString(R.string.sendok));
				// 发送的消息缓存到本地
				Notification notification = new Notification();
				notification.setCategory(0);
				aa = processSendTime();
				notification.setCreate_at(aa);
				// Uses the id the server returns, or the current time in milliseconds as a string
				// when the response holds no notification.
				notification.setId(notificationNew.getNotification() == null ? "" + System.currentTimeMillis() : notificationNew.getNotification().getId());
				notification.setText(sendStr);
				//发送人的信息缓存
				UserConcise u = new UserConcise();
				u.setId(kaikaidatebase.getString("MEID", ""));
				u.setScreen_name(kaikaidatebase.getString("NAME",
						""));
				u.setProfile_image_url("");
				notification.setSender(u);
				// 接收人的信息缓存
				UserConcise u2 = new UserConcise();
				u2.setId(userID);
				u2.setScreen_name(userScreenName);
				u2.setProfile_image_url(userProfileImageUrl);
				notification.setRecipient(u2);
				// Marked as read, since this is the user's own outgoing message.
				notification.setReadIf("true");
				KaiService.insertMessage(notification);
				return true;
			}
		} else {
			if (waitingDialog != null)
				waitingDialog.dismiss();
			sendMessage(-1, getString(R.string.cantempty));
		}

		return false;

	}
	
	/**
	 * Subtracts the default zone's offset so that formatting in local time prints UTC digits; at
	 * UTC+8, the offset is 28800000 ms, so a local 20:00 is formatted as 12:00.
	 */
	private String processSendTime(){
		Date dd = new Date();
		TimeZone tz = TimeZone.getDefault();
		int nOffset = tz.getOffset(dd.getTime() );
		long localeTm = dd.getTime() - nOffset;
		Date localeDate = new Date(localeTm);
		return SendMessage.df.format(localeDate);
	}

	/**
	 * Posted only after a successful send: it clears the input, closes the dialog and finishes the
	 * screen.
	 */
	private class OperateUI implements Runnable {
		public void run() {
			editText.setText("");
			if (waitingDialog != null)
				waitingDialog.dismiss();
			SendMessage.this.finish();
		}
	}

}
