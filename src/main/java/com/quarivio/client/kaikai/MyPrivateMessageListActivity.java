/*
 * Groups the user's private messages into one row per contact, with the newest message and the
 * count of unread incoming ones, and opens MyPrivateMessageDetailActivity for the tapped contact.
 * loadData builds the rows from KaiService's stored messages, falling back to a copy of its
 * in-memory vector, then starts a thread that fetches each contact's picture and asks the handler
 * to redraw. Two public static flags ask for a reload, and onResume checks them.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Notification;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

/**
 * 我的私信：每个联系人一行（最新一条、未读数），点击进入对话
 */
public class MyPrivateMessageListActivity extends BaseActivity {

	/** 对话页把私信标记为已读后置为 true，返回时刷新 */
	public static boolean markReadedSuccess = false;
	/** 对话页删除私信后置为 true，返回时刷新 */
	public static boolean neendRefresh = false;

	private static final int MESSAGE_FLUSHPHOTO = 1;

	/**
	 * Replaced as a whole by loadData; the adapter reads this field on every call.
	 */
	private Vector<Conversation> conversations = new Vector<Conversation>();
	private ConversationAdapter conversationAdapter;

	/** 与一个联系人的私信 */
	private static class Conversation {
		UserConcise peer;
		Notification last;
		int unread;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_list);
		((TextView) findViewById(R.id.title_name)).setText("私信");
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		findViewById(R.id.topbar_b_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				conversationAdapter.notifyDataSetChanged();
			}
		};
		ListView listView = (ListView) findViewById(R.id.my_pmessage_listview);
		conversationAdapter = new ConversationAdapter(this);
		listView.setAdapter(conversationAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserConcise peer = conversations.get(position).peer;
				Intent intent = new Intent(MyPrivateMessageListActivity.this, MyPrivateMessageDetailActivity.class);
				intent.putExtra("com.quarivio.client.kaikai.senderID", peer.getId());
				intent.putExtra("com.quarivio.client.kaikai.senderName", peer.getScreen_name());
				intent.putExtra("com.quarivio.client.kaikai.senderImgUrl", peer.getProfile_image_url());
				startActivity(intent);
			}
		});
		// onCreate clears the flags because it loads anyway, so a flag set earlier does not cause
		// a second load in the first onResume.
		markReadedSuccess = false;
		neendRefresh = false;
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (markReadedSuccess || neendRefresh) {
			// Both flags are cleared before loading, so one change leads to exactly one reload.
			markReadedSuccess = false;
			neendRefresh = false;
			loadData();
		}
	}

	/**
	 * 从 KaiService 的消息库按联系人归并私信（好友请求除外）
	 */
	private void loadData() {
		String meID = getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("MEID", "");
		Vector<Notification> all = KaiService.getMessage();
		if (all == null) {
			Vector<Notification> inMemory = KaiService.myPrivateMessage;
			all = inMemory != null ? new Vector<Notification>(inMemory) : null;
		}
		Vector<Conversation> result = new Vector<Conversation>();
		if (all != null) {
			for (Notification notification : all) {
				// Friend requests (category 3) are shown by MyFriendRequstListActivity, and a
				// message missing either party cannot be given a contact, so both are skipped.
				if (notification.getCategory() == 3 || notification.getSender() == null || notification.getRecipient() == null) {
					continue;
				}
				// A message whose sender id equals the stored MEID was sent by the user, so its
				// recipient becomes the contact; otherwise the sender does.
				boolean mine = meID.equals(notification.getSender().getId());
				UserConcise peer = mine ? notification.getRecipient() : notification.getSender();
				Conversation conversation = null;
				// Linear search by contact id; a contact with a null id never matches, so each of
				// its messages starts a row of its own.
				for (Conversation c : result) {
					if (c.peer.getId() != null && c.peer.getId().equals(peer.getId())) {
						conversation = c;
						break;
					}
				}
				if (conversation == null) {
					conversation = new Conversation();
					conversation.peer = peer;
					result.add(conversation);
				}
				// create_at values are compared as strings, which orders them by time when they
				// share one fixed-width format; a null value becomes the text null.
				if (conversation.last == null || String.valueOf(notification.getCreate_at())
						.compareTo(String.valueOf(conversation.last.getCreate_at())) > 0) {
					conversation.last = notification;
				}
				// Only incoming messages whose read flag is exactly false count; for example three
				// messages from one contact, two of them false, give a badge of 2, and 0 hides the
				// badge.
				if (!mine && "false".equals(notification.getReadIf())) {
					conversation.unread++;
				}
			}
		}
		conversations = result;
		conversationAdapter.notifyDataSetChanged();
		findViewById(R.id.nodata_alert1).setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
		// The thread may use result directly because loadData never changes it after publishing it
		// to conversations.
		final Vector<Conversation> photoConversations = result;
		new Thread() {
			public void run() {
				for (Conversation c : photoConversations) {
					c.peer.setProfile_image(getPicture(c.peer.getProfile_image_url(), 0, null));
				}
				sendMessage(MESSAGE_FLUSHPHOTO, null);
			}
		}.start();
	}

	private class ConversationAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public ConversationAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return conversations.size();
		}

		public Conversation getItem(int position) {
			return conversations.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.my_message_list_item, null);
			}
			Conversation conversation = getItem(position);
			((ImageView) view.findViewById(R.id.portrait_imgview)).setImageBitmap(conversation.peer.getProfile_image());
			((TextView) view.findViewById(R.id.name_txtview)).setText(conversation.peer.getScreen_name());
			((TextView) view.findViewById(R.id.content_txtview)).setText(conversation.last.getText());
			((TextView) view.findViewById(R.id.time_txtview)).setText(SomeUtil.getTimeOffset(conversation.last.getCreate_at()));
			TextView countView = (TextView) view.findViewById(R.id.count_txtview);
			countView.setText(String.valueOf(conversation.unread));
			countView.setVisibility(conversation.unread > 0 ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
