/*
 * Shows a paged list of activities near a place, using location parameters passed in by the
 * launching screen. Each page is fetched on a worker thread and passed to the UI-thread handler.
 * The handler appends the page to the shared list and decides whether the "next page" footer
 * stays. A second worker thread then loads the page's pictures and sends IMAGE_FINISH so rows are
 * redrawn with bitmaps. The footer click, the handler and the worker threads coordinate through
 * the page and nextLock fields.
 */
package com.quarivio.client.kaikai;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.ActivityShowList;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.ActivityDetail;

import java.util.Vector;

/**
 * One instance serves one place: the query string is built once in onCreate, and only the page
 * number changes between requests.
 */
public class PlaceActivityList extends BaseActivity {

	/* 请求数据的参数 */
	private String poi_id, lat, lon, lbs, accuracy, range = "5000", rawgps = "false";
	
	/**
	 * Built once by initPoiStr and reused unchanged for every page request, so it must be set
	 * before the first worker thread starts.
	 */
	private String netLbs = null;   // 网络请求活动的参数
	private int activityCount = 20; // 获取数据的条数 默认一次20条
	/**
	 * Raised on the UI thread by getNextPage before its request starts, and lowered again by
	 * getActivitiesAction if that request fails. For example, 2 becomes 3 on click and falls back
	 * to 2 on an error.
	 */
	private int page = 1;             // 获取的第一页
	
	/**
	 * Set by the footer click and cleared by the handler on ERROR or COPY_FINISH, or directly on
	 * the worker thread when the response holds no list. While it is set, further footer clicks
	 * are ignored.
	 */
	private boolean nextLock = false;    // 获取下一页数据锁
	
	private LayoutInflater layoutInflater;
	private ListView activeList;
	private View back;
	
	private View nextPageBar;
	private ProgressBar progressBar, topProgressBar;
	private TextView nextPageBarText;
	
	/* 数据源 */
	private Vector<ActivityDetail> container_Activitis = null;   // 全部活动数据
	/**
	 * Written by the worker thread and read by the handler in COPY_FINISH, so it must not be
	 * reassigned before that message is handled.
	 */
	private Vector<ActivityDetail> container_next_activitis = null;          // 最近一次获取的一页数据
	
	
	
	// 其他网络获得数据
	private ActivityShowList activityShowList = null;
	
	/* 消息常量 */
	public final byte ERROR = 0;
	/**
	 * Sent after a page's rows are ready to merge on the UI thread.
	 */
	public final byte COPY_FINISH = 1;
	/**
	 * Sent after a page's bitmaps are set. The handler reaches it through its default branch.
	 */
	public final byte IMAGE_FINISH = 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		
		// 获取上页传回的参数信息
		Bundle extras = getIntent().getExtras();
		// getString returns null for a missing key. That also replaces range's "5000" default, and
		// initPoiStr then leaves range out of the query.
		poi_id = extras.getString("com.quarivio.client.kaikai.poiID");
		lat = extras.getString("com.quarivio.client.kaikai.poiLat");
		lon = extras.getString("com.quarivio.client.kaikai.poiLon");
		lbs = extras.getString("com.quarivio.client.kaikai.lbs");
		accuracy = extras.getString("com.quarivio.client.kaikai.accuracy");
		range = extras.getString("com.quarivio.client.kaikai.range");
		rawgps = extras.getString("com.quarivio.client.kaikai.rawgps");
		
		
		
		// 数据源 
		container_Activitis = new Vector<ActivityDetail>();
		// Must follow the extras reads above, because it builds the query from those fields.
		initPoiStr();
		
		// 设置和handler处理事件
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A Handler created without a Looper is bound to the creating thread, here the UI
				// thread, so every branch may touch views and the adapter.
				switch(msg.what) {
				case ERROR:
					Toast.makeText(PlaceActivityList.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					topProgressBar.setVisibility(View.GONE);
					progressBar.setVisibility(View.INVISIBLE);
					nextPageBarText.setText(R.string.nextpage);
					nextLock = false;
					break;
				case COPY_FINISH: // 获取或下一页处理结束
					// The merge happens here rather than on the worker thread, so the adapter's
					// list only changes on the UI thread.
					copyDate(container_next_activitis, container_Activitis);
					nextLock = false;
					// A full page keeps the footer. For example, 20 rows leave "next page"
					// visible, while 7 rows remove the footer for good, since it is never added
					// back.
					if(container_next_activitis.size() >= 20){
						nextPageBar.setVisibility(View.VISIBLE);
						nextPageBarText.setText(R.string.nextpage);
						progressBar.setVisibility(View.INVISIBLE);
					}
					else{
						activeList.removeFooterView(nextPageBar);
					}
					if(activeAdapter != null){
						activeAdapter.notifyDataSetChanged();
					}
					topProgressBar.setVisibility(View.GONE);
					break;
				default:
					// This covers IMAGE_FINISH. getPic sets bitmaps on the same objects the
					// adapter reads, so a redraw is enough to show them.
					if(activeAdapter != null){
						activeAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
		
		// 根据数据结果，更新UI界面	
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);       // 隐藏保存按钮
		findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		this.layoutInflater = LayoutInflater.from(this);                           // 装载器
		activeList = (ListView) findViewById(R.id.coupon_listview);       // 取出ListView
																												
		topProgressBar = (ProgressBar)findViewById(R.id.topbar_progress); // 菊花
		// 更多活动菜单设置
		nextPageBar = this.layoutInflater.inflate(R.layout.next_page, null);
		progressBar = (ProgressBar)nextPageBar.findViewById(R.id.nextpage_progress);
		progressBar.setVisibility(View.INVISIBLE);
		nextPageBarText = (TextView)nextPageBar.findViewById(R.id.nextpage_tv);
		nextPageBarText.setText(R.string.nextpage);
		nextPageBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only one page request runs at a time. The lock is set here, before the thread
				// starts, so a quick second tap is dropped.
				if (!nextLock) {
					nextLock = true;
					progressBar.setVisibility(View.VISIBLE);
					nextPageBarText.setText(R.string.nextpage_waiting);
					getNextPage();
				}
			}
		});
		
		// 设置点击事件处理
		activeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				
				// pos indexes container_Activitis directly; this works because the list has no
				// header rows.
				ActivityDetail tempActivityDetail = container_Activitis.get(pos);
				
				// Rows without an id open nothing. Null text fields are sent as "" so the detail
				// screen never receives null extras.
				if(tempActivityDetail.getId() != null && !"".equals(tempActivityDetail.getId())){
					// 传递页面参数  -->  点击活动列表，获取活动的ID。
					Intent intent = new Intent(PlaceActivityList.this, PlaceActivityDetailActivity.class);
					intent.putExtra("id", tempActivityDetail.getId());
					intent.putExtra("title", tempActivityDetail.getTitle()!=null?tempActivityDetail.getTitle():"");
					intent.putExtra("message", tempActivityDetail.getContent()!=null?tempActivityDetail.getContent():"");
					intent.putExtra("ImageUrl",tempActivityDetail.getImage_url()!=null?tempActivityDetail.getImage_url():"");
					intent.putExtra("state", tempActivityDetail.getClosed()!=null?tempActivityDetail.getClosed():"");
					startActivity(intent);
				}
			}
		});
		
		// 返回监听事件
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		activeList.addFooterView(nextPageBar);
		// It stays hidden until COPY_FINISH reports a full first page.
		nextPageBar.setVisibility(View.INVISIBLE);
		activeAdapter = new ActiveAdapter();
		activeList.setAdapter(this.activeAdapter);
		
		// The first load runs off the UI thread, because the network call blocks.
		new Thread(){
			@Override
			public void run() {
				// 获取数据，Item获取图片
				getActivitiesAction(true, 1);
			}
		}.start();
	}
	
	private void initPoiStr(){
		// Example: poi_id "12" and range "5000" with other fields empty give
		// "?poi_id=12&range=5000". getActivitiesAction then appends "&page=…&count=…".
		StringBuffer bf = new StringBuffer("?");
		if(poi_id != null && !"".equals(poi_id)){
			bf.append("poi_id=").append(poi_id);
		}
		if (lat != null && !"".equals(lat)) {
			bf.append("&lat=").append(lat);
		}
		if (lon != null && !"".equals(lon)) {
			bf.append("&lon=").append(lon);
		}
		if (lbs != null && !"".equals(lbs)) {
			bf.append("&lbs=").append(lbs);
		}
		if (accuracy != null && !"".equals(accuracy)) {
			bf.append("&accuracy=").append(accuracy);
		}
		if (range != null && !"".equals(range)) {
			bf.append("&range=").append(range);
		}
		netLbs = bf.toString();
	}
	
	/**
	 * 获得具体下页数据
	 */
	private void getNextPage(){
		// The field is raised here on the UI thread, and the new thread reads it when it runs.
		page++;
		new Thread(){

			@Override
			public void run() {
				getActivitiesAction(true, page);
			}
		}.start();
	}
	
	/**
	 * 获取活动信息
	 * @param isFlush      是否刷新
	 * @param page		       获取的页码
	 */
	private void getActivitiesAction(boolean isFlush, int page) {
		
		// Example: with netLbs "?poi_id=12&range=5000", page 2 and activityCount 20, the path ends
		// "list.xml?poi_id=12&range=5000&page=2&count=20".
		String url = "http://api.service.example:"
			+ INFO.HOST_PORT + "/api/activity/list.xml"
			+ netLbs + "&page=" + page + "&count=" + activityCount;
		
		activityShowList = new ActivityShowList();
		// Blocks until the response is parsed into activityShowList. Either getError or
		// getActivityList is then inspected.
		Network.getNetwork(this).httpGetUpdate(url, activityShowList);
		// The lock is released whether or not the request failed, once the UI thread has handled
		// the result, so the footer can be clicked again after an error.
		
		if(activityShowList.getError() != null){
			// 发消息
			if(page > 1){
				// The parameter shadows the field, so this.page is the counter getNextPage raised.
				// The first page is never lowered.
				this.page--;
			}
			sendMessage(ERROR, activityShowList.getError().getErrorMessage());
		}
		else{
			
			if (activityShowList.getActivityList() != null) {
				container_next_activitis = activityShowList.getActivityList()
						.getActivities();
				if (container_next_activitis != null) {
					
					// Text rows are merged on the UI thread (COPY_FINISH) and shown first. Images
					// load on a separate thread and arrive later with IMAGE_FINISH.
					final Vector<ActivityDetail> pageList = container_next_activitis;
					// Text is posted before the image thread starts, so rows appear without
					// waiting for pictures.
					sendMessage(COPY_FINISH, null);
					
					new Thread() {
						@Override
						public void run() {
							getPic(pageList);
						}
					}.start();
				}
				else{
					// No message is sent on this path, so the top progress bar is left as it is
					// and only the lock is cleared.
					nextLock = false;
				}
			}
			else{
				nextLock = false;
			}
		}
	}
	
	/**
	 * copy收纳盒完成
	 * @param to_Container
	 */
	private void copyDate(Vector<ActivityDetail> from_Container, Vector<ActivityDetail> to_Container){
		// Appends entries that are non-null and not already present by equals, keeping server
		// order. Runs on the UI thread, before the list is notified.
		ActivityDetail tempActivityDetail;
		// contains uses ActivityDetail.equals and scans the whole target each time, so merging
		// grows with the total list size.
		for(int i = 0; i < from_Container.size(); i++){
			tempActivityDetail = from_Container.get(i);
			if(tempActivityDetail != null && !to_Container.contains(tempActivityDetail)){
				to_Container.add(tempActivityDetail);
			}
		}
	}
	
	
	/**
	 * 获取图片信息
	 * @param tempVec
	 */
	private void getPic(Vector<ActivityDetail> tempVec){
		ActivityDetail tempActivityDetail;
		
		for(int i = 0; i < tempVec.size(); i++){
			
			tempActivityDetail = tempVec.get(i);
			
			if(tempActivityDetail != null && tempActivityDetail.getImage_url() != null){
				// The bitmap is set from this worker thread on an object also held by
				// container_Activitis. It shows only after IMAGE_FINISH causes a redraw.
				tempActivityDetail.setImage(this.getPicture(tempActivityDetail.getImage_url(), 5, null));
			}
		}
		// One message per page after all its images, not one per image.
		sendMessage(IMAGE_FINISH, null);
	}
	
	
	/**
	 *  自定义ListView的adapter
	 */
	private ActiveAdapter activeAdapter = null;
	
	/**
	 * Reads container_Activitis directly, so merged rows and newly set images appear only after
	 * notifyDataSetChanged.
	 */
	private class ActiveAdapter extends BaseAdapter {
		
		public ActiveAdapter(){
			super();
		}
		
		@Override
		public int getCount() {
			return PlaceActivityList.this.container_Activitis.size();
		}

		@Override
		public ActivityDetail getItem(int position) {
			return PlaceActivityList.this.container_Activitis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused, so every field below is reset for each position.
			if(convertView == null){
				convertView = PlaceActivityList.this.layoutInflater.inflate(R.layout.activity_item, null);
			}
			ActivityDetail tempActivityDetail = getItem(position);
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.place_image); // 图片
			if (tempActivityDetail.getImage() != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(tempActivityDetail.getImage());
			} else {
				// INVISIBLE keeps the image's space and hides any bitmap left from a recycled row.
				imageView.setVisibility(View.INVISIBLE);
			}
			
			((TextView) convertView.findViewById(R.id.poi_name)).setText(tempActivityDetail.getTitle());
			((TextView) convertView.findViewById(R.id.poiext_message)).setText(tempActivityDetail.getContent());

			// 取得活动时间
			String startTime = SomeUtil.getTimeOffset(tempActivityDetail.getStart_time()).trim();
			String endTime = SomeUtil.getTimeOffset(tempActivityDetail.getEnd_time()).trim();
			
			((TextView) convertView.findViewById(R.id.poiext_source)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.poiext_time)).setVisibility(View.GONE);//去掉活动的开始结束的时间

			return convertView;
		}
	}
}
