/*
 * Shows the friend requests held in KaiService's in-memory messages and lets the user agree to or
 * refuse each one. onCreate picks the requests out once and starts a thread that fetches each
 * sender's picture, then asks the handler for one refresh. Agree or refuse runs dealRequest on a
 * background thread, which posts to the server, updates KaiService's unread count, calls
 * KaiService.deleteMessage and hands the request to the handler, which removes its row. The
 * requests vector is changed only on the UI thread.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.Base;
import com.quarivio.client.kaikai.biz.FriendAgree;
import com.quarivio.client.kaikai.biz.FriendRefuse;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Notification;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我收到的好友请求：同意或拒绝。请求取自 KaiService 的消息（category 为 3）
 */
public class MyFriendRequstListActivity extends BaseActivity {

	/**
	 * These are this file's own what codes; the handler treats any other what, such as the -1 used
	 * for errors, as an error text to toast.
	 */
	private static final int MESSAGE_FLUSHPHOTO = 1;
	private static final int MESSAGE_AGREED = 2;
	private static final int MESSAGE_REFUSED = 3;

	private Vector<Notification> requests = new Vector<Notification>();
	private RequestAdapter requestAdapter;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_request);
		((TextView) findViewById(R.id.title_name)).setText("好友请求");
		loadingView = findViewById(R.id.topbar_progress);
		loadingView.setVisibility(View.GONE);
		findViewById(R.id.topbar_b_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Vector<Notification> all = KaiService.myPrivateMessage;
		if (all != null) {
			// The loop reads a copy of the shared static vector; only category 3 entries that have
			// a sender are kept, so getView and the picture thread can read the sender without a
			// null check.
			for (Notification notification : new Vector<Notification>(all)) {
				if (notification.getCategory() == 3 && notification.getSender() != null) {
					requests.add(notification);
				}
			}
		}
		findViewById(R.id.nodata_alert1).setVisibility(requests.size() == 0 ? View.VISIBLE : View.GONE);
		requestAdapter = new RequestAdapter(this);
		((ListView) findViewById(R.id.my_pmessage_listview)).setAdapter(requestAdapter);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_FLUSHPHOTO:
					requestAdapter.notifyDataSetChanged();
					break;
				case MESSAGE_AGREED:
				case MESSAGE_REFUSED:
					loadingView.setVisibility(View.GONE);
					// msg.obj is the same Notification object dealRequest received, so remove
					// finds it in requests even after other rows were removed.
					requests.remove(msg.obj);
					requestAdapter.notifyDataSetChanged();
					findViewById(R.id.nodata_alert1).setVisibility(requests.size() == 0 ? View.VISIBLE : View.GONE);
					Toast.makeText(MyFriendRequstListActivity.this,
							msg.what == MESSAGE_AGREED ? "已添加为好友" : "已拒绝好友请求", Toast.LENGTH_SHORT).show();
					break;
				default:
					loadingView.setVisibility(View.GONE);
					Toast.makeText(MyFriendRequstListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// The thread works on its own copy because the handler may remove rows from requests while
		// pictures are still loading.
		final Vector<Notification> photoRequests = new Vector<Notification>(requests);
		new Thread() {
			public void run() {
				for (Notification request : photoRequests) {
					// Pictures are set on the shared sender objects, and a single
					// MESSAGE_FLUSHPHOTO redraws all rows after the last one is fetched.
					request.getSender().setProfile_image(getPicture(request.getSender().getProfile_image_url(), 0, null));
				}
				sendMessage(MESSAGE_FLUSHPHOTO, null);
			}
		}.start();
	}

	/**
	 * 同意或拒绝一个好友请求，成功后从本地消息中删除
	 */
	private void dealRequest(final Notification request, final boolean agree) {
		loadingView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Base result = agree ? new FriendAgree() : new FriendRefuse();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The server gets the sender's id, not the notification id; the notification id is
				// used only for the local delete below.
				nameValuePairs.add(new BasicNameValuePair("id", request.getSender().getId()));
				Network.getNetwork(MyFriendRequstListActivity.this).httpPostUpdate("http://api.service.example:"
						+ INFO.HOST_PORT + "/api/friends/" + (agree ? "agree.xml" : "refuse.xml"), nameValuePairs, result);
				// On error nothing local changes: the count, the stored messages and the list all
				// keep the request, so it can be tried again.
				if (result.getError() != null) {
					sendMessage(-1, result.getError().getErrorMessage());
					return;
				}
				synchronized (KaiService.class) {
					// Only an unread request lowers the count, and never below zero; the lock on
					// KaiService.class makes the check and decrement one step for other code that
					// locks on that class.
					if ("false".equalsIgnoreCase(request.getReadIf()) && KaiService.unReadFriendRequestCount > 0) {
						KaiService.unReadFriendRequestCount--;
					}
				}
				KaiService.deleteMessage(MyFriendRequstListActivity.this, request.getId(), true);
				Message.obtain(handler, agree ? MESSAGE_AGREED : MESSAGE_REFUSED, request).sendToTarget();
			}
		}.start();
	}

	private class RequestAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public RequestAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return requests.size();
		}

		public Notification getItem(int position) {
			return requests.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.listitem_friend_request, null);
			}
			final Notification request = getItem(position);
			((ImageView) view.findViewById(R.id.notification_iv)).setImageBitmap(request.getSender().getProfile_image());
			((TextView) view.findViewById(R.id.notification_tv_sender)).setText(request.getSender().getScreen_name());
			((TextView) view.findViewById(R.id.notification_tv_text)).setText(request.getText());
			((TextView) view.findViewById(R.id.notification_tv_createat)).setText(SomeUtil.getTimeOffset(request.getCreate_at()));
			// Listeners are set on every call because a recycled convertView may still carry
			// listeners bound to another row's request.
			view.findViewById(R.id.request_action_agree).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dealRequest(request, true);
				}
			});
			view.findViewById(R.id.request_action_refuse).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dealRequest(request, false);
				}
			});
			return view;
		}
	}
}
