/*
 * Lists the places where one user holds a crown, for the user id passed in the intent extra.
 * onCreate builds the list and the handler, then starts a thread that runs getMayorsAction, which
 * fetches the crowns and posts either the list or an error text back to the handler on the UI
 * thread. The handler swaps the list into the crowns field, which the adapter reads on every call,
 * so notifyDataSetChanged shows the new rows.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.UserCrowns;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Crown;

import java.util.Vector;

/**
 * 某用户当上地主的地点列表
 */
public class MayorActivity extends BaseActivity {

	private static final int MESSAGE_DATA_OK = 1;

	/**
	 * Replaced as a whole by the handler rather than filled in place; it starts empty so the
	 * adapter shows no rows before the reply arrives.
	 */
	private Vector<Crown> crowns = new Vector<Crown>();
	private MayorAdapter mayorAdapter;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mayors);
		((TextView) findViewById(R.id.title_name)).setText("地主");
		loadingView = findViewById(R.id.topbar_progress);
		findViewById(R.id.topbar_b_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView mayorListView = (ListView) findViewById(R.id.tempuserlist_listview);
		mayorAdapter = new MayorAdapter(this);
		mayorListView.setAdapter(mayorAdapter);
		mayorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Crown crown = crowns.get(position);
				// Crowns without a place are shown but do nothing when tapped; the last argument
				// to the detail intent is an empty string.
				if (crown.getPoi_simple() != null) {
					startActivity(IntentUtil.newToPlaceDetailActivityIntent(MayorActivity.this,
							crown.getPoi_simple().getId(), crown.getPoi_simple().getName(), ""));
				}
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The top-bar spinner is hidden for both outcomes, success or error.
				loadingView.setVisibility(View.GONE);
				if (msg.what == MESSAGE_DATA_OK) {
					crowns = (Vector<Crown>) msg.obj;
					mayorAdapter.notifyDataSetChanged();
					// An empty reply shows the no-data notice and a non-empty one hides it.
					findViewById(R.id.nodata_alert1).setVisibility(crowns.size() == 0 ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(MayorActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		final String userId = getIntent().getStringExtra("com.quarivio.client.kaikai.userId");
		new Thread() {
			public void run() {
				getMayorsAction(userId);
			}
		}.start();
	}

	/**
	 * 获取用户的地主列表
	 */
	private void getMayorsAction(String userId) {
		UserCrowns userCrowns = new UserCrowns();
		Network.getNetwork(this).httpGetUpdate("http://api.service.example:" + INFO.HOST_PORT
				+ "/api/users/crowns.xml?id=" + userId, userCrowns);
		if (userCrowns.getError() != null) {
			// Errors go out with what -1; any what other than MESSAGE_DATA_OK makes the handler
			// toast msg.obj as a string.
			sendMessage(-1, userCrowns.getError().getErrorMessage());
		} else {
			// A reply without a crowns element becomes an empty vector, so the handler shows the
			// no-data notice instead of reading a null list.
			Vector<Crown> result = userCrowns.getCrowns() != null ? userCrowns.getCrowns().getCrowns() : new Vector<Crown>();
			Message.obtain(handler, MESSAGE_DATA_OK, result).sendToTarget();
		}
	}

	private class MayorAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public MayorAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return crowns.size();
		}

		public Crown getItem(int position) {
			return crowns.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Rows reuse convertView when given and inflate listitem_mayor only when it is
				// null; a crown without a place shows an empty location.
				view = layoutInflater.inflate(R.layout.listitem_mayor, null);
			}
			Crown crown = getItem(position);
			((TextView) view.findViewById(R.id.mayor_tv_location)).setText(
					crown.getPoi_simple() != null ? crown.getPoi_simple().getName() : "");
			((TextView) view.findViewById(R.id.mayor_tv_time)).setText(SomeUtil.getTimeOffset(crown.getCreate_at()));
			return view;
		}
	}
}
