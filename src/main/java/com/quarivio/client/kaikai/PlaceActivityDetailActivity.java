/*
 * Shows one activity's details, lets the user step to the previous or next activity, and opens the
 * places where it is held. onCreate fills the views from the Intent extras, wires the listeners
 * and the handler, then starts a worker thread that calls getDataAction(int, String). That method
 * fetches the detail over HTTP, downloads its images, stores it in activityDetail and signals
 * DATE_FINISH so the handler fills the views on the UI thread. The worker threads write
 * activityDetail, id and state, and the UI thread reads them. The static potoData and sub_message
 * keep the last shown image and text for the two static getters at the end.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.ActivityDetailShow;
import com.quarivio.client.kaikai.biz.ActivityPois;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Action;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Sms;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Detail screen for one activity; the top bar, progress indicator and the handler field come from
 * BaseActivityFilter.
 */
public class PlaceActivityDetailActivity extends BaseActivityFilter{
	//===========Tag常量
	public static final String TAG_FROM_ACTIVITY = "ACTIVITYDETAIL";
	
	//============成员变量==================
	private static byte[] potoData;
	/**
	 * Written only by the handler: sub_message holds the loaded content cut to 140 characters, and
	 * potoData holds the shown image as JPEG bytes; both are static, so they outlive this
	 * instance.
	 */
	private static String sub_message;
	
	/**
	 * Starts as the "id" extra and is replaced by each loaded detail's id, so prev and next browse
	 * from the activity now shown.
	 */
	private String id;
	private String title; // title
	private String imageUrl; //图片
	private String message; //活动内容
	/**
	 * The string "true" marks a closed activity; it is sent as the closed parameter of each detail
	 * request and refreshed from each loaded detail.
	 */
	private String state; // 活动是否结束
	private ImageView imageView;
	private TextView titleView;
	private ActivityDetail activityDetail;
	private ActivityDetailShow activityDetailShow;
	private TextView messageView;
	private View tempView;
	private View back;
	private ImageView stateView;
	
	private View topPlaceActivityView;

	//=========按钮View====================
	View mPlaceActivityPoiView;
	/**
	 * The call, SMS and detail buttons start GONE and are shown by the handler only when the
	 * loaded action carries the matching data.
	 */
	View mMakeCallView;
	View mSendBySMSView;
	View mSeeDetailView;
	
	TextView mPoiNameView;
	TextView mPoiAddressView;
	
	//==========菜单====================
	private static final int PREV = 0;
	/**
	 * Menu item ids; PREV and NEXT lead to browse codes 1 and 2 in getDataAction.
	 */
	private static final int NEXT = 1;
	private static final int ALLACTIVE = 2;
	private static final int TRANS = 3;
	
	//==========handler==================
	public final byte ERROR = 0;
	/**
	 * Message codes passed to sendMessage: ERROR carries a String shown as a toast, DATE_FINISH
	 * carries no object.
	 */
	public final byte DATE_FINISH = 1;
	
	//==========防止重复请求活动地点==================
	private boolean place_add_lock=true;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.place_activity_detail);
		
  		TextView content = (TextView) this.findViewById(R.id.title_name);
  		content.setText("活动信息");
  		
  		
		// 取得传来的参数。
  		Bundle extras = this.getIntent().getExtras();
		// id may be null or empty, in which case tapping the place view does nothing.
		id = extras.getString("id");
		title = extras.getString("title");
		message = extras.getString("message");
		imageUrl = extras.getString("ImageUrl");
		state = extras.getString("state");

		// 添加cancel监听器
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlaceActivityDetailActivity.this.finish();
			}

		});
		
		// 隐藏右上方第二个按钮
		tempView = this.findViewById(R.id.topbar_b_2);
		tempView.setVisibility(View.INVISIBLE);
		
		
		titleView = (TextView) findViewById(R.id.active_title);
		titleView.setText(title);
		imageView = (ImageView)findViewById(R.id.image);
		messageView = (TextView)findViewById(R.id.message);
		messageView.setText(message);
		stateView = (ImageView)findViewById(R.id.titleImage);

		
		// 加上pois相关的view
		mPoiNameView = (TextView)findViewById(R.id.place_activity_poiname);
		mPoiAddressView = (TextView)findViewById(R.id.place_activity_poiaddress);
		topPlaceActivityView = findViewById(R.id.stub_place_logo);
		
		mPlaceActivityPoiView = findViewById(R.id.activity_place);
		mMakeCallView = findViewById(R.id.phone_place);
		// Hidden here so the buttons stay out of sight until a detail with the matching action has
		// loaded.
		mMakeCallView.setVisibility(View.GONE);
		mSendBySMSView = findViewById(R.id.email_place);
		mSendBySMSView.setVisibility(View.GONE);
		mSeeDetailView = findViewById(R.id.open_url);
		mSeeDetailView.setVisibility(View.GONE);
		
		topPlaceActivityView.setVisibility(View.VISIBLE);
		mPlaceActivityPoiView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				
				// Clearing place_add_lock before the thread starts makes any further tap ignored
				// until getDataAction(String) sets it back after its HTTP call returns.
				if (null != id && !"".equals(id) && place_add_lock) {
					place_add_lock=false;
					// 进度条
					PlaceActivityDetailActivity.this.findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {
							getDataAction(id);
						}
					}.start();
				}
			}
		});
		
		// 三个button的Listener
		// 拨打电话
		mMakeCallView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps before the first detail has loaded are ignored.
				if (activityDetail == null) {
					return;
				}
				Intent CallIntent = new Intent(Intent.ACTION_DIAL, 
						Uri.parse("tel:"+activityDetail.getAction().getPhone()));
				CallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(CallIntent);
			}
		});
		
		// 发送短信
		mSendBySMSView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (activityDetail != null) {
					Action ac = activityDetail.getAction();
					if (ac != null) {
						Sms sms = ac.getSms();
						if (sms != null) {
							String smsNum = sms.getNo();
							// A missing number becomes empty, so the SMS composer opens with no
							// recipient but still gets the body.
							if (smsNum == null) {
								smsNum = "";
							}
							Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+smsNum));
							String smsBody = sms.getContent() == null? "" : sms.getContent();
							it.putExtra("sms_body", smsBody);
							startActivity(it);
						}
					}
				}
			}
		});
		
		// 查看详细
		mSeeDetailView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (activityDetail != null && null != activityDetail.getAction()) {
					if(null != activityDetail.getAction().getUrl()) {
						// The empty-string concatenation turns the url into the String that
						// Uri.parse needs.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(""+activityDetail.getAction().getUrl())));
					}
				}
			}
		});
		
		
		// handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ERROR:
					PlaceActivityDetailActivity.this.findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
					Toast.makeText(PlaceActivityDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
					.show();
					break;
				case DATE_FINISH:
					if (null != activityDetail) {
						if (titleView != null) {
							titleView.setText(((activityDetail.getTitle()).trim()));
						}
						if (messageView != null) {
							// The view shows the full trimmed content; only the static copy is
							// cut, so 200 characters on screen leave the first 140 for
							// getShoutMessage.
							sub_message = activityDetail.getContent().trim();
							messageView.setText(sub_message);
							if(sub_message.length()>140) {
								sub_message = sub_message.substring(0,140);
							}
						}
						if (imageView != null) {
							// The attachment image wins over the main image; whichever is shown is
							// also stored as JPEG at quality 100, and when there is neither, the
							// view is hidden and potoData keeps its earlier value.
							Bitmap bitmap =  activityDetail.getAttach_image();
							if(bitmap!=null){
								ByteArrayOutputStream out = new ByteArrayOutputStream();
					       		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					       		potoData = out.toByteArray();
								imageView.setImageBitmap(bitmap);
								imageView.setVisibility(View.VISIBLE);
							}else{
								bitmap = activityDetail.getImage();
								if(bitmap!=null){
									ByteArrayOutputStream out = new ByteArrayOutputStream();
						       		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						       		potoData = out.toByteArray();
									imageView.setImageBitmap(bitmap);
									imageView.setVisibility(View.VISIBLE);
								}else{
									imageView.setVisibility(View.GONE);
								}
							}
						} 
						
						// 活动状态
						state = (activityDetail.getClosed());
						if (state != null) {
							if(state.equals("true")) {
								stateView.setImageResource(R.drawable.end_activity);
							} else {
								stateView.setImageResource(R.drawable.start_activity);
							}
						}
						
						// action 
						if (activityDetail.getAction() != null) {
							// The SMS button is shown only when both number and content exist,
							// even though its click handler would accept nulls.
							if (activityDetail.getAction().getSms() != null 
									&& activityDetail.getAction().getSms().getNo() != null 
									&& activityDetail.getAction().getSms().getContent() != null) {
								mSendBySMSView.setTag(activityDetail.getAction().getSms().getSms_btn());
								mSendBySMSView.setVisibility(View.VISIBLE);
							}
							if (activityDetail.getAction().getUrl() != null) {
								mSeeDetailView.setTag(activityDetail.getAction().getUrl_btn());
								mSeeDetailView.setVisibility(View.VISIBLE);
							}
							if (activityDetail.getAction().getPhone() != null) {
								mMakeCallView.setTag(activityDetail.getAction().getPhone_btn());
								mMakeCallView.setVisibility(View.VISIBLE);
							}
						}
						
						// 参加地点
						if (null != id && !"".equals(id)) {
							mPlaceActivityPoiView.setVisibility(View.VISIBLE);
						}
					}
					
					// The progress indicator is hidden whether or not a detail was loaded.
					PlaceActivityDetailActivity.this.findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
				}
			}
		};
		
		new Thread() {
			public void run() {
				// Browse code -1 adds neither prev nor next, so the request loads the activity
				// given by id itself.
				getDataAction(-1,state);
			}
		}.start();
	}
	
	// 发出请求并解析（参加活动地点）
	private void getDataAction(String id) {
		ActivityPois tempActivityPois = new ActivityPois();
		// Asks for the first page of places for this activity, at most 3 entries.
		String url = "http://a.k.ai:" + INFO.HOST_PORT +"/api/activity/pois.xml?id="+id+"&page=1"+"&count=3";
		Network.getNetwork(PlaceActivityDetailActivity.this).httpGetUpdate(url, tempActivityPois);
		// The lock is released once the request returns, before the result is checked, so an error
		// also allows a new tap.
		place_add_lock=true;
		if (tempActivityPois.getError() != null) {
			sendMessage(ERROR, tempActivityPois.getError().getErrorMessage());
		}else {
			// 处理数据
			if (tempActivityPois.getPois() != null) {
				final Vector<PoiConcise> container_next_pois = tempActivityPois.getPois().getPoiConcises();
				if (container_next_pois != null && container_next_pois.size() > 0) {
					// 根据个数跳转
					if (container_next_pois.size() == 1) {
						// 仅有一个进入详细
						PoiConcise tempPoiConcise = container_next_pois.get(0);
						Intent intentToDetail = new Intent(PlaceActivityDetailActivity.this, PlaceDetailActivity.class);
						intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", tempPoiConcise.getId());
						intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
						intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", tempPoiConcise.getName() != null ? tempPoiConcise.getName() : "");
						intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", tempPoiConcise.getAddress() != null ? tempPoiConcise.getAddress() : "");
						intentToDetail.putExtra("com.quarivio.client.kaikai.lbs", "");
						PlaceActivityDetailActivity.this.startActivity(intentToDetail );
					} else {
						// 进入列表
						Intent intent = new Intent(PlaceActivityDetailActivity.this , PlaceActivityPoiList.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}
					
					// This runs on the worker thread, so the progress view is hidden via
					// runOnUiThread; the error paths hide it through the handler's ERROR case.
					runOnUiThread(new Runnable() {
						public void run() {
							PlaceActivityDetailActivity.this.findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
						}
					});
					return;
				}
			} 
			// Reached when the response has no poi container or an empty list.
			sendMessage(ERROR, "没有活动地点！");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are the PREV, NEXT, ALLACTIVE and TRANS constants that onOptionsItemSelected
		// switches on.
		menu.add(0, PREV, 0, "前一个").setIcon(R.drawable.prev);
        
        menu.add(0, NEXT, 0, "后一个").setIcon(R.drawable.ac_next);
        menu.add(0,ALLACTIVE, 0, "所有活动").setIcon(R.drawable.all_activity);
        menu.add(0,TRANS, 0, "转发").setIcon(R.drawable.transmit);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case PREV:
        	// getDataAction(int, String) is synchronized on this activity as well, so overlapping
        	// prev and next taps run their fetches one after another, each replacing
        	// activityDetail in turn.
        	this.findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					synchronized (PlaceActivityDetailActivity.this) { getDataAction(1,state); }
				}
			}.start();
			
            break;
        case NEXT:
        	this.findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					synchronized (PlaceActivityDetailActivity.this) { getDataAction(2,state); }
				}
			}.start();

            break;
        case ALLACTIVE:
        	Intent intent = new Intent(this, PlaceActivityList_All.class);
        	startActivity(intent);
        	break;
        case TRANS:
            //转发
        	toShoutActivity();
        break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	//==============private method=================
	// 发出请求并解析
	private synchronized void getDataAction(int browse,String closed) {
		// A fresh result object for each call keeps an earlier error or activity from being read
		// again.
		activityDetailShow = new ActivityDetailShow();
		String url = "http://a.k.ai:" + INFO.HOST_PORT +"/api/activity/show.xml?id="+id;
		String parameter = "";
		if(browse==1) {
			parameter+="&browse=prev";
		} else if(browse==2){
			parameter+="&browse=next";
		}
		
		parameter += "&closed="+closed;
		
		Network.getNetwork(PlaceActivityDetailActivity.this).httpGetUpdate(
				url+parameter, activityDetailShow);
		if (activityDetailShow.getError() != null) {
			sendMessage(ERROR, activityDetailShow.getError().getErrorMessage());
		}else {
			// 处理数据
			ActivityDetail detail = activityDetailShow.getActivity();
			if (null != detail) {
				// activityDetail is replaced only on success, so after an error the screen keeps
				// its current detail.
				activityDetail = detail;
				
				if (null != activityDetail.getId()) {
					// Keeping id and state in step with the loaded detail makes the next prev or
					// next request browse from it.
					id = activityDetail.getId();
				}
				if (null != activityDetail.getClosed()) {
					state = activityDetail.getClosed().trim();
				}
				
				if (activityDetail.getImage_url() != null) {
					// Images are downloaded here on the worker thread, before DATE_FINISH, so the
					// handler only reads bitmaps that are already loaded.
					activityDetail.setImage(getPicture(activityDetail.getImage_url(), 5,null));
				}
				if (activityDetail.getAttach_url() != null) {
					activityDetail.setAttach_image(getPicture(activityDetail.getAttach_url(), 5,null));
				}
				sendMessage(DATE_FINISH, null);
			} else {
				// A response with no activity and no error is read as the end of browsing.
				sendMessage(ERROR, "已经是最后一页了");
			}
		}
	}

	private void toShoutActivity(){
		// Passes TAG_FROM_ACTIVITY in three extras with type "shout"; the static getters below
		// expose the last loaded image and text.
		Intent intentToShout = new Intent(this, ShoutAcivity.class);
		intentToShout.putExtra("com.quarivio.client.kaikai.poiName", TAG_FROM_ACTIVITY);
		intentToShout.putExtra("com.quarivio.client.kaikai.statusID", TAG_FROM_ACTIVITY);
		intentToShout.putExtra("com.quarivio.client.kaikai.tipID", TAG_FROM_ACTIVITY);
		intentToShout.putExtra("com.quarivio.client.kaikai.type", "shout");
		startActivity(intentToShout);
		overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
	
	}
	

	
	
	// =========================setter getter
	public static byte[] getPhoneDate() {
		// Returns the JPEG bytes of the last shown image, or null while none has been shown.
		return (potoData==null)? null:potoData;
	}
	
	public static String getShoutMessage() {

		// Returns at most 140 characters of the last loaded content, or null before any detail has
		// loaded.
		return sub_message;
	}


}
