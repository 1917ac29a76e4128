/*
 * Shows, in one list, the coupons, activities and poiext entries of the place whose id arrives in
 * the intent, loading them a page at a time by POST on worker threads. getShoutsAction gathers one
 * page into a fresh Vector and posts it to the UI thread. A refresh runs PioCoupon, which replaces
 * allExtends, the adapter and the click listener; a next page is appended to allExtends. Outcomes
 * reach the UI as message codes handled in initHandler, and allowRefresh lets only one load run at
 * a time. Each poiext picture is fetched on its own thread, then the list is redrawn.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.CouponPoiExtend;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.External;
import com.quarivio.client.kaikai.vo.Poiext;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the coupons, activities and poiext entries for one place, loaded a page at a time by POST
 * and shown together in one list.
 */
public class CouponPOIExtendActivity extends
		BaseActivityFilter {
	/** 获取附近优惠url */
	static final String URL_TIPS_SPACE = "http://a.placeholder.example:"
			+ INFO.HOST_PORT + "/api/poi/extend.xml";

	private static final int MESSAGE_SHOUT_DONE = 1;
	/** 没有找到任何的动态 */
	private static final int MESSAGE_NODATA = 2;
	/** 更新图片 */
	private static final int MESSAGE_FLUSHPHOTO = 3;

	/** 下一页信息调取成功 */
	private static final int MESSAGE_NEXTPAGE_DONE = 4;
	/** 下一页信息调取失败 */
	private static final int MESSAGE_NEXTPAGE_ERROR = 5;

	/** 提到我的下一页没有数据 */
	private static final int MENTIONME_NEXTPAGE_NODATA = 6;

	/** 刷新按钮 */
	private static final int MENU_REFRESH = Menu.FIRST + 0;

	private LayoutInflater layoutInflater;

	private ListView couponListView;
	private NearbyCouponsAdapter nearbyCouponsAdapter;

	/** 返回按钮 */
	private View back;
	/** 读取动态下一页的条 */
	private View nextPageBar;
	/**
	 * Number of the last page loaded; PioCoupon resets it to 1, so the first next-page tap after a
	 * refresh asks for page 2.
	 */
	private int shoutsPage = 1;

	/**
	 * Sent to the server as "id"; an empty string is sent when the extra is absent.
	 */
	private String poiId;

	/**
	 * Filled and cleared on the UI thread, where the adapter reads it. Each page's order is coupons,
	 * then activities, then poiext entries.
	 */
	private Vector<Object> allExtends = new Vector<Object>();// 获取的所有信息类

	/** 控制刷新，防止多次按刷新 */
	private boolean allowRefresh = false;

	/**
	 * Finishes itself in onStart when the "LOGINED" preference is not true.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		Intent intent = getIntent();
		// 获取传递过来的poiId的值
		poiId = intent.getStringExtra("com.quarivio.client.kaikai.poiId");
		((TextView) CouponPOIExtendActivity.this.findViewById(R.id.title_name))
				.setText("本地惊喜");
		// Must run before the load thread starts, because getShoutsAction posts to handler;
		// initView must also run first, since PioCoupon uses couponListView and nextPageBar.
		initHandler();
		initView();
		// The first load goes to a worker thread because the POST blocks; allowRefresh stays false
		// until its result arrives, so menu refresh is ignored meanwhile.
		new Thread() {
			public void run() {
				getShoutsAction(true, 1);
			}
		}.start();
	}

	private void initView() {
		this.findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		this.findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		layoutInflater = LayoutInflater.from(this);
		couponListView = ((ListView) findViewById(R.id.coupon_listview));
		// The footer is added before any adapter is set, as ListView on older Android requires; it
		// then takes position allExtends.size(), which the item-click listener tests for.
		nextPageBar = layoutInflater.inflate(R.layout.next_page, null);
		nextPageBar.setVisibility(View.GONE);
		couponListView.addFooterView(nextPageBar);
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initHandler() {
		// Every branch except the photo redraw sets allowRefresh back to true, ending the load
		// that cleared it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_NODATA:
					allowRefresh = true;
					CouponPOIExtendActivity.this.findViewById(
							R.id.topbar_progress).setVisibility(View.GONE);
					CouponPOIExtendActivity.this.findViewById(
							R.id.nodata_alert1).setVisibility(View.VISIBLE);
					break;
				case MESSAGE_FLUSHPHOTO:
					// A picture thread can finish before PioCoupon has created the adapter, so a
					// missing adapter is skipped.
					if (nearbyCouponsAdapter != null)
						nearbyCouponsAdapter.notifyDataSetChanged();
					break;
				// 下一页的方法结束
				case MESSAGE_NEXTPAGE_DONE:
					allowRefresh = true;
					visibleNextPage(View.VISIBLE);
					break;
				case MESSAGE_NEXTPAGE_ERROR:
					allowRefresh = true;
					visibleNextPage(View.VISIBLE);
					Toast.makeText(CouponPOIExtendActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				// The next page was empty: the footer's contents are hidden and an end-of-list
				// toast is shown.
				case MENTIONME_NEXTPAGE_NODATA:
					allowRefresh = true;
					findViewById(R.id.nextpage_ly).setVisibility(View.GONE);
					findViewById(R.id.nextpage_progress)
							.setVisibility(View.GONE);
					Toast.makeText(CouponPOIExtendActivity.this,
							getString(R.string.kaikai_endofpage),
							Toast.LENGTH_SHORT).show();
					break;
				// Also reached by a failed refresh, which getShoutsAction sends as -1; msg.obj
				// then holds the error text.
				default:
					allowRefresh = true;
					findViewById(R.id.topbar_progress).setVisibility(
							View.GONE);
					Toast.makeText(CouponPOIExtendActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
	}

	/**
	 * Runs on a worker thread and returns true only when the page had at least one entry; on an
	 * error or an empty page it sends a message and returns false.
	 */
	private boolean getShoutsAction(boolean isRefresh, int page) {
		CouponPoiExtend extendSpace = new CouponPoiExtend();

		// 储存POST参数HASH表
		ArrayList<NameValuePair> localParamValues = new ArrayList<NameValuePair>();
		localParamValues.add(new BasicNameValuePair("id", poiId == null ? ""
				: poiId));
		localParamValues.add(new BasicNameValuePair("coupon", "true"));
		localParamValues.add(new BasicNameValuePair("groupon", "true"));
		localParamValues.add(new BasicNameValuePair("activity", "true"));

		// Example: page 3 is sent as "3".
		localParamValues.add(new BasicNameValuePair("page", page +""));

		// 读取XML
		Network.getNetwork(this).httpPostUpdate(
				URL_TIPS_SPACE, localParamValues, extendSpace);
		// 返回失败情况
		ProtocolError error = extendSpace.getError();
		// 错误情况
		if (error != null) {
			// A failed load keeps the entries that are already shown.
			sendMessage(isRefresh ? -1 : MESSAGE_NEXTPAGE_ERROR, error.getErrorMessage());
			return false;
		}

		// The page is gathered here and joins allExtends on the UI thread, where the list reads it.
		final Vector<Object> got = new Vector<Object>();
		// 把获取的信息加入本页
		if (extendSpace.getCoupons() != null&&extendSpace.getCoupons().getCoupons()!= null) {
			// Coupons go first, so on each page they come before activities and poiext entries.
			for (int i = 0; i < extendSpace.getCoupons()
					.getCoupons().size(); i++) {

				Coupon nowCoupons = extendSpace.getCoupons()
						.getCoupons().get(i);
				
				got.add(nowCoupons);
			}
		}
		if (extendSpace.getActivityList() != null&&extendSpace.getActivityList().getActivities() != null) {
			for (int i = 0; i < extendSpace.getActivityList()
					.getActivities().size(); i++) {

				ActivityDetail nowCoupons = extendSpace.getActivityList()
						.getActivities().get(i);
				
				got.add(nowCoupons);
			}
		}
		if (extendSpace.getPoiexts() != null&&extendSpace.getPoiexts().getPoiexts() != null) {
			for (int i = 0; i < extendSpace.getPoiexts()
					.getPoiexts().size(); i++) {

				// Each poiext gets its own thread that fills in the picture and then asks for a
				// redraw, so rows show a placeholder until their bitmap arrives.
				final Poiext nowPoiext = (Poiext) extendSpace.getPoiexts()
						.getPoiexts().get(i);
				
				got.add(nowPoiext);

				// 开启一个线程，读取图片
				new Thread() {
					public void run() {
						getPoiTypePic(nowPoiext);
						sendMessage(MESSAGE_FLUSHPHOTO, null);
					}
				}.start();
			}
		}
		
		// An empty refresh shows the no-data alert; an empty next page shows the end-of-list
		// toast; both return false, so getNextPage rolls the counter back.
		if (got.size() == 0) {
			sendMessage(isRefresh ? MESSAGE_NODATA : MENTIONME_NEXTPAGE_NODATA, null);
			return false;
		}

		// A refresh replaces the list, its adapter and click listener; a next page is appended
		// and the list told at once.
		if (isRefresh)
			handler.post(new PioCoupon(got));
		else {
			// allExtends is changed only on the UI thread, right before notifyDataSetChanged, so
			// the adapter never sees a count that differs from the list's.
			handler.post(new Runnable() {
				public void run() {
					allExtends.addAll(got);
					nearbyCouponsAdapter.notifyDataSetChanged();
				}
			});
			sendMessage(MESSAGE_NEXTPAGE_DONE, null);
		}
		return true;
	}

	/** Asks for the following page; the counter goes back when it brings nothing. */
	private void getNextPage() {
		shoutsPage++;
		// Example: shoutsPage is 1, page 2 comes back empty, and the counter returns to 1, so the
		// next tap asks for page 2 again.
		if (!getShoutsAction(false, shoutsPage))
			shoutsPage--;
	}
	private void getPoiTypePic(Poiext nowExt) {
		// 读取图片
		if (nowExt != null) {
			if (nowExt.getExternal() != null) {
				// The 5 and null are passed to getPicture as they stand; the result may be null,
				// which getView shows as a placeholder.
				nowExt.getExternal().setImageBitMap(
						getPicture(nowExt.getExternal().getImage(), 5, null));
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 刷新MENU
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);

		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * 菜单功能
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// allowRefresh is cleared before the thread starts so further taps are ignored until
			// the handler or PioCoupon sets it again.
			if (allowRefresh) {
				findViewById(R.id.topbar_progress).setVisibility(
						View.VISIBLE);
				allowRefresh = false;
				new Thread() {
					public void run() {
						// A refresh always asks for page 1 and replaces what is shown.
						getShoutsAction(true, 1);// refresh 强制取第一页
					}
				}.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);

	}
	
	/** 检查是否登陆过，未登陆则关闭页面 */
	public void onStart() {
		super.onStart();
		SharedPreferences sp = getSharedPreferences("SETTING_Infos",
				Activity.MODE_PRIVATE);
		// A missing key counts as not logged in, so the activity closes.
		boolean islogin = sp.getBoolean("LOGINED", false);
		if (!islogin)
			this.finish();
	}

	
	/**
	 * Posted to the UI thread by a successful refresh; it holds the page gathered on the worker
	 * thread.
	 */
	private class PioCoupon implements Runnable{
		private final Vector<Object> got;

		PioCoupon(Vector<Object> got) {
			this.got = got;
		}

		@Override
		public void run() {
			// Old entries are dropped only here, once the new page is known to be non-empty, so a
			// failed refresh leaves the list as it was.
			allExtends.clear();
			allExtends.addAll(got);
			shoutsPage = 1;
			// A new adapter and listener are built on each refresh; both read allExtends, not the
			// page copy.
			nearbyCouponsAdapter = new NearbyCouponsAdapter(CouponPOIExtendActivity.this);
			couponListView.setAdapter(nearbyCouponsAdapter);
			couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				//优惠、活动、微博都在这里
				public void onItemClick(AdapterView<?> eachAdaper, View arg1,
						int position, long arg3) {
					Object extendObject = eachAdaper.getItemAtPosition(position);
					// This position is the footer "next page" row; one load runs at a time.
					if (position == allExtends.size()) {
						// The footer tap starts a load only when none is running;
						// visibleNextPageWaiting shows the waiting state until the handler
						// answers.
						if (allowRefresh) {
							allowRefresh = false;
							visibleNextPageWaiting(0);
							new Thread() {
								public void run() {
									getNextPage();
								}
							}.start();
						}
					} else if (extendObject instanceof Coupon) {
						Intent intentToDetail = new Intent(CouponPOIExtendActivity.this,
								CouponNewDetailActivity.class);

						intentToDetail.putExtra("com.quarivio.client.kaikai.couponId",
								((Coupon) eachAdaper.getItemAtPosition(position)).getId());
						intentToDetail.putExtra("com.quarivio.client.kaikai.from", "");
						startActivity(intentToDetail);
					} else if (extendObject instanceof ActivityDetail) {

						ActivityDetail tempActivity = (ActivityDetail)extendObject;
						//根据这个ID去找详细页面
						Intent intent = new Intent(CouponPOIExtendActivity.this, PlaceActivityDetailActivity.class);
						// Null title, content, image url and closed state are sent as empty
						// strings.
						intent.putExtra("id", tempActivity
								.getId());
						intent.putExtra("title", (tempActivity
								.getTitle() != null) ? tempActivity
										.getTitle() : "");
						intent.putExtra("message", (tempActivity
								.getContent() != null) ? tempActivity
										.getContent() : "");
						intent.putExtra("ImageUrl", (tempActivity
								.getImage_url() != null) ? tempActivity
										.getImage_url() : "");
						intent.putExtra("state", (tempActivity
								.getClosed() != null) ? tempActivity
										.getClosed() : "");
						startActivity(intent);
					} else if (extendObject instanceof Poiext) {
						Poiext poiext = (Poiext) extendObject;
						External external = poiext.getExternal();
						
						// Entries without External data open nothing.
						if (external != null) {
							String poiextId = poiext.getId();
							String type = external.getType();
							Intent intent = IntentUtil.newToPlaceWeiboDetailActive(CouponPOIExtendActivity.this,poiextId,type);
							startActivity(intent);
						}
						
					}
					
				}
			});
			// Ends the refresh: loads are allowed again, the top progress and the no-data alert
			// are hidden.
			allowRefresh = true;
			CouponPOIExtendActivity.this.findViewById(R.id.topbar_progress).setVisibility(
					View.GONE);
			CouponPOIExtendActivity.this.findViewById(
					R.id.nodata_alert1).setVisibility(View.GONE);
			// A page of fewer than 20 is the last, so no next-page bar is shown.
			nextPageBar.setVisibility(got.size() >= 20 ? View.VISIBLE : View.GONE);
		}
		
	}
	
	/**
	 * Reads allExtends directly; the count excludes the footer row, which ListView adds itself.
	 */
	public class NearbyCouponsAdapter extends BaseAdapter {
		private LayoutInflater nearbyCouponsInflater;
		public NearbyCouponsAdapter(Context context) {
			nearbyCouponsInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allExtends.size();
		}

		@Override
		public Object getItem(int position) {
			
			return allExtends.get(position);
		}
		
		/**
		 * The id is the position, so it changes whenever the list is refreshed.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row for a known entry type; convertView is returned only
			// for any other type.
			final Object extendObject = getItem(position);
			final View view;
			if(extendObject instanceof Coupon){
				Coupon tempCoupon = (Coupon)extendObject;
			view = nearbyCouponsInflater.inflate(R.layout.listitem_preferential, null);
			TextView contentTextView = (TextView)view.findViewById(R.id.preferential_tv_content);
			contentTextView.setText(tempCoupon.getMessage());
			TextView addressTextView = (TextView)view.findViewById(R.id.preferential_tv_placename);
			addressTextView.setText(tempCoupon.getPoi_name());
			// These locals, not the activity's poiId field, are sent, so tapping the place name
			// opens the coupon's own place.
			final String poiId = tempCoupon.getPoi_id();
			final String poiName = tempCoupon.getPoi_name();
			addressTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentToDetail = new Intent(
							CouponPOIExtendActivity.this, PlaceDetailActivity.class);
					intentToDetail.putExtra("from", "place");
					intentToDetail.putExtra(
							"com.quarivio.client.kaikai.from", "other");
					intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
					intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
					intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", "");
					startActivity(intentToDetail);
				}
			});
			}else if(extendObject instanceof ActivityDetail){
				ActivityDetail tempCoupon = (ActivityDetail)extendObject;
				view = nearbyCouponsInflater.inflate(R.layout.listitem_preferential, null);
				TextView contentTextView = (TextView)view.findViewById(R.id.preferential_tv_content);
				contentTextView.setText(tempCoupon.getContent());
				TextView addressTextView = (TextView)view.findViewById(R.id.preferential_tv_placename);
				addressTextView.setText(tempCoupon.getTitle());
		        ImageView ivView = (ImageView)view.findViewById(R.id.counp_image);
				// Activity rows reuse the coupon layout with a fixed activity icon in place of a
				// picture.
				ivView.setBackgroundResource(R.drawable.cou_activity);
			}else if(extendObject instanceof Poiext){
				final Poiext tempPoiext = (Poiext) extendObject;
				view = nearbyCouponsInflater.inflate(R.layout.inflater_poiext, null);

				if (tempPoiext != null) {
					// 赋值
					((TextView) view.findViewById(R.id.poi_name))
							.setText(tempPoiext.getPoi_name());
					((TextView) view.findViewById(R.id.poiext_message))
							.setText(tempPoiext.getMessage());

					// 图片
					if (tempPoiext.getExternal() != null) {
						// The bitmap is set by a picture thread; until then, or when there is no
						// External data, the placeholder is shown.
						if (tempPoiext.getExternal().getImageBitMap() != null) {
							((ImageView) view
									.findViewById(R.id.poiext_have_image))
									.setImageBitmap(tempPoiext.getExternal()
											.getImageBitMap());
						} else {
							((ImageView) view
									.findViewById(R.id.poiext_have_image))
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.preview_placeholder));
						}

					} else {
						((ImageView) view.findViewById(R.id.poiext_have_image))
								.setImageDrawable(getResources().getDrawable(
										R.drawable.preview_placeholder));
					}

					// 类型
					if (tempPoiext.getExternal() != null) {
						((TextView) view.findViewById(R.id.poiext_source))
								.setText(tempPoiext.getExternal().getName());
					}

					// 时间
					if (tempPoiext.getCreate_at() != null
							&& tempPoiext.getCreate_at().length() > 0) {
						((TextView) view.findViewById(R.id.poiext_time))
								.setText(" | "
										+ SomeUtil.getTimeOffset(tempPoiext
												.getCreate_at()));
					}

					// 点击事件
					view.setOnClickListener(new View.OnClickListener() {

						// The row has its own click listener, so taps on a poiext row are handled
						// here with the row's own type rather than by the list's item-click listener.
						@Override
						public void onClick(View v) {
							// 跳入详细页面
							Intent intent = new Intent(
									CouponPOIExtendActivity.this,
									PlaceWeiboDetailActive.class);
							// Without External data the type sent is "tuangou".
							intent.putExtra("type", tempPoiext.getExternal() != null ? tempPoiext.getExternal().getType() : "tuangou");
							intent.putExtra("id", tempPoiext.getId());
							startActivity(intent);
						}
					});
				}
			}else{
				view = convertView;
			}
			
			return view;
		}

	}

}
