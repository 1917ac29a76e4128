/*
 * Shows the detail of one nearby item, picked by the "id" and "type" intent extras, on a single
 * Android screen. onCreate builds the layout, hides unused rows, installs the Handler and click
 * listeners, then starts a worker thread that runs getWeiboDetail. getWeiboDetail fills an
 * AroundDetail over HTTP, and a second thread fetches up to three bitmaps before posting
 * MESSAGE_SUCCESS through sendMessage. On the main thread, the Handler fills the views from the
 * Poiext according to type and reveals the action buttons. The worker threads, the Handler and the
 * listeners all read the shared aroundDetail field.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.AroundDetail;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Poiext;
import com.quarivio.client.kaikai.vo.ProtocolError;

public class PlaceWeiboDetailActive extends BaseActivity{
	
	 /**
	  * Message codes for the Handler: MESSAGE_NEXT_ERROR carries a ProtocolError in obj,
	  * MESSAGE_SUCCESS carries null, and any other code is shown as a String toast.
	  */
	 public static final int MESSAGE_NEXT_ERROR = 0;
	 public static final int MESSAGE_SUCCESS = 1;
	 /**
	  * Set in the success branch and read later by the status_detail_rl click listener, so the
	  * listener sees the Poiext that was rendered.
	  */
	 private Poiext tempPoiext;
	 private TextView messageTextView;
	 private Button urlButton,phone,transShout;
	 private View backbutton;
	 /**
	  * type picks the rendering branch: "weibo", "tuangou" or anything else, which shows a fixed
	  * source label.
	  */
	 private String id,type;
	 private AroundDetail aroundDetail;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.around_item);
		 Bundle extras = getIntent().getExtras();
		 // The launching intent must carry extras, because getString is called on them directly;
		 // an empty or absent id means no fetch happens.
		 id=extras.getString("id");
		 type=extras.getString("type");
		 // Only "tuangou" replaces the layout's title text.
		 if(type!=null&&type.equals("tuangou")){
		 	((TextView)findViewById(R.id.title_name)).setText("团购");
		 }
		 backbutton=findViewById(R.id.topbar_b_1);
		 backbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
	         
		 });
		 // Built in onCreate on the main thread, so handleMessage runs on the UI thread; it must
		 // be assigned before the worker thread starts, because sendMessage posts to it.
		 handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_SUCCESS:
						// With no detail or no Poiext, the only effect is hiding the progress
						// indicator below.
						if(aroundDetail!=null){
							tempPoiext = aroundDetail.getPoiext();
							if(tempPoiext != null){
								// Weibo shows "来自于" plus the external source name, and a relative
								// time built from create_at by SomeUtil.getTimeOffset.
								if(type!=null&&type.equals("weibo")){
									if(tempPoiext.getExternal()!=null){
										if(tempPoiext.getExternal().getName()!=null)
											((TextView)findViewById(R.id.statusdetail_tv_name)).setText("来自于  "+tempPoiext.getExternal().getName());
										if(tempPoiext.getCreate_at()!=null)
											((TextView)findViewById(R.id.statusdetail_tv_time)).setText(SomeUtil.getTimeOffset(tempPoiext.getCreate_at()));
									}
								}else if(type!=null&&type.equals("tuangou")){
									// Tuangou takes the first usable label source in this order:
									// poi name and address (only if the id is set and the name is
									// non-empty), then place city and address, then external name
									// with create_at time or label, else a bare prefix.
									if(tempPoiext.getId()!=null&&tempPoiext.getPoi_name()!=null&&!"".equals(tempPoiext.getPoi_name())){
										((TextView)findViewById(R.id.statusdetail_tv_name)).setText(tempPoiext.getPoi_name());
										((TextView)findViewById(R.id.statusdetail_tv_time)).setText(tempPoiext.getPoi_address());
									}else if(tempPoiext.getPlace()!=null&&tempPoiext.getPlace().getCity()!=null&&!"".equals(tempPoiext.getPlace().getCity())){
										((TextView)findViewById(R.id.statusdetail_tv_name)).setText(tempPoiext.getPlace().getCity());
										((TextView)findViewById(R.id.statusdetail_tv_time)).setText(tempPoiext.getPlace().getAddress());
									}else if(tempPoiext.getExternal()!=null&&tempPoiext.getExternal().getName()!=null&&!"".equals(tempPoiext.getExternal().getName())){
										((TextView)findViewById(R.id.statusdetail_tv_name)).setText("来自于  "+tempPoiext.getExternal().getName());
										if(tempPoiext.getCreate_at()!=null&&!"".equals(tempPoiext.getCreate_at()))
											((TextView)findViewById(R.id.statusdetail_tv_time)).setText(SomeUtil.getTimeOffset(tempPoiext.getCreate_at()));
										else
											((TextView)findViewById(R.id.statusdetail_tv_time)).setText(tempPoiext.getExternal().getLabel()!=null?""+tempPoiext.getExternal().getLabel():"");
									}else{
										((TextView)findViewById(R.id.statusdetail_tv_name)).setText("来自于 ");
										((TextView)findViewById(R.id.statusdetail_tv_time)).setText("");
									}
									// This listener is only installed for tuangou; a tap opens
									// PlaceDetailActivity only when poi_id is non-empty, passing
									// id, name, address and "other" as the origin.
									findViewById(R.id.status_detail_rl).setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v) {
											if(tempPoiext.getPoi_id()!=null&&!"".equals(tempPoiext.getPoi_id())){
												Intent intentToDetail = new Intent(PlaceWeiboDetailActive.this,PlaceDetailActivity.class);
												intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", tempPoiext.getPoi_id());
												intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
												intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", tempPoiext.getPoi_name());
												intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", tempPoiext.getPoi_address());
												startActivity(intentToDetail);
											}

										}
										
									});
								}else{
									((TextView)findViewById(R.id.statusdetail_tv_name)).setText("来自于  qwqwqw");
								}
								// The category bitmap wins over the external one; the view is made
								// visible even when neither was downloaded.
								ImageView title_category_image_bitmap=(ImageView) findViewById(R.id.around_item_pic);
								if(tempPoiext.getCategory_image_Map()!=null){
									title_category_image_bitmap.setImageBitmap(tempPoiext.getCategory_image_Map());
								}else if(tempPoiext.getExternal()!=null&&tempPoiext.getExternal().getImageBitMap()!=null){
									title_category_image_bitmap.setImageBitmap(tempPoiext.getExternal().getImageBitMap());
								}
								title_category_image_bitmap.setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.content_message)).setText(tempPoiext.getMessage());
								// The main picture is only replaced when the background download
								// produced a bitmap.
								if(tempPoiext.getImageBitMap()!=null){
									ImageView show_item_pic = (ImageView) findViewById(R.id.show_item_pic);
									show_item_pic.setImageBitmap(tempPoiext.getImageBitMap());
								}
								// button_panel is hidden in onCreate and only shown here; each
								// button is hidden when its target is missing, and relabelled when
								// a label is supplied.
								if(tempPoiext.getAction()!=null){
									findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
									if(tempPoiext.getAction().getPhone()!=null ){
										if(tempPoiext.getAction().getPhone_btn()!=null){
											((Button)findViewById(R.id.place_detail_phone)).setText(tempPoiext.getAction().getPhone_btn());
										}
									}else{
										findViewById(R.id.place_detail_phone).setVisibility(View.GONE);
									}
									if(tempPoiext.getAction().getUrl() !=null ){
										if(tempPoiext.getAction().getUrl_btn()!=null){
											((Button)findViewById(R.id.place_detail_inf)).setText(tempPoiext.getAction().getUrl_btn());
										}
									}else{
										findViewById(R.id.place_detail_inf).setVisibility(View.GONE);
									}
									// The SMS button needs both an Sms object and a number to stay
									// visible.
									if(tempPoiext.getAction().getSms() ==null){
										findViewById(R.id.place_detail_trance).setVisibility(View.GONE);
									}else if(tempPoiext.getAction().getSms().getNo()!=null ){
										if(tempPoiext.getAction().getSms().getSms_btn()!=null){
											((Button)findViewById(R.id.place_detail_trance)).setText(tempPoiext.getAction().getSms().getSms_btn());
										}
									}else{
										findViewById(R.id.place_detail_trance).setVisibility(View.GONE);
									}
								}
							}
						}
						// The progress indicator is hidden after success whatever data arrived.
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
						break;

					case MESSAGE_NEXT_ERROR:
						ProtocolError error = (ProtocolError) msg.obj;
						// Error path: obj must be a ProtocolError, as sent by getWeiboDetail.
						Toast.makeText(PlaceWeiboDetailActive.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
						break;
						
					default:
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
						// Fallback for any other code expects a String in obj.
						Toast.makeText(PlaceWeiboDetailActive.this,  (String)msg.obj,  Toast.LENGTH_SHORT).show();
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					}
				}
			};
			// These rows are not used on this screen; button_panel stays hidden until the success
			// branch decides.
			findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
			findViewById(R.id.line_s_time).setVisibility(View.GONE);
			findViewById(R.id.line_e_time).setVisibility(View.GONE);
			findViewById(R.id.line_inf).setVisibility(View.GONE);
			findViewById(R.id.button_panel).setVisibility(View.GONE);
			urlButton = (Button)findViewById(R.id.place_detail_inf);
			urlButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// The URL is prefixed with "" so a non-String value is turned into text before
					// Uri.parse.
					if(aroundDetail!=null && aroundDetail.getPoiext()!=null && aroundDetail.getPoiext().getAction().getUrl()!=null)
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(""+aroundDetail.getPoiext().getAction().getUrl())));
				}
				
			});
			phone =  (Button)findViewById(R.id.place_detail_phone);
			phone.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(aroundDetail.getPoiext()!=null && aroundDetail.getPoiext().getAction()!=null && aroundDetail.getPoiext().getAction().getPhone()!=null){
						// ACTION_DIAL opens the dialer with the number filled in rather than
						// placing the call.
						Intent CallIntent= new Intent(Intent.ACTION_DIAL ,Uri.parse("tel:"+aroundDetail.getPoiext().getAction().getPhone()));
						CallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(CallIntent); 
					}
				}
			});
			transShout =  (Button)findViewById(R.id.place_detail_trance);
			transShout.setOnClickListener(new View.OnClickListener(){
					
				@Override
				public void onClick(View arg0) {
					// Relies on this button being visible only when an Sms with a number exists;
					// sms_body falls back to an empty string when content is null.
					if(aroundDetail.getPoiext()!=null && aroundDetail.getPoiext()!=null){
						Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+aroundDetail.getPoiext().getAction().getSms().getNo()));
						it.putExtra("sms_body", aroundDetail.getPoiext().getAction().getSms().getContent()==null?"":aroundDetail.getPoiext().getAction().getSms().getContent());
						startActivity(it);
					}
				}
			});
			// The network request runs off the main thread; results return only through
			// sendMessage.
			new Thread() {
				public void run() {
					getWeiboDetail();
				}; 
			}.start();
	}
	 /**
	  * Runs on a worker thread; with an empty id it returns before sending any message, so the
	  * progress indicator stays as it is.
	  */
	 private void getWeiboDetail(){
		 if(id==null || id.equals(""))
			 return;
		 aroundDetail=new AroundDetail();
		 // For example, id "42" and type "weibo" give a URL ending in
		 // /api/poi/arounddetail.xml?id=42&type=weibo.
		 String url = "http://api.example:" + INFO.HOST_PORT
			+ "/api/poi/arounddetail.xml?id="+id+"&type="+type;
		 // The response is parsed into aroundDetail, whose error field is then checked.
		 Network.getNetwork(this).httpGetUpdate(url,aroundDetail);
		 if (aroundDetail.getError() != null) {
				sendMessage(MESSAGE_NEXT_ERROR, aroundDetail.getError());
				return;
			}else{
				// load the images in the background, then tell the handler to show the details
				new Thread() {
					// The three downloads run one after another, each guarded on its own, and
					// MESSAGE_SUCCESS is sent after all of them even if there is no Poiext.
					public void run() {
						if (aroundDetail.getPoiext() != null) {
							aroundDetail.getPoiext().setImageBitMap(getPicture(
												aroundDetail.getPoiext().getImage_url(),4,null));
						}
						if (aroundDetail.getPoiext() != null && aroundDetail.getPoiext().getExternal() != null) {
							aroundDetail.getPoiext().getExternal().setImageBitMap(getPicture(
												aroundDetail.getPoiext().getExternal().getImage(),4,null));
						}
						if(aroundDetail.getPoiext() != null && aroundDetail.getPoiext().getCategory_image_url()!=null){
							aroundDetail.getPoiext().setCategory_image_Map(getPicture(
									 aroundDetail.getPoiext().getCategory_image_url(),4,null));
						}
						sendMessage(MESSAGE_SUCCESS, null);
					}
				}.start();
			}
	 }
	 /**
	  * Wraps the code and payload in a Message; the Handler delivers it on the main thread, so
	  * worker threads never touch views directly.
	  */
	 private void sendMessage(int messageID, Object obj) {
			Message message = new Message();
			message.what = messageID;
			message.obj = obj;
			handler.sendMessage(message);
	}
}
