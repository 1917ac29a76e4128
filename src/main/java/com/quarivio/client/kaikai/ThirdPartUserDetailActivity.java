/*
 * Shows the profile of a user reached through a third-party account: a header with name and
 * source, a four-slot photo wall, and a paged list of that user's statuses. onCreate wires the
 * views and starts a worker thread running getDynamicDataAction(true,1). Worker threads fill the
 * fields dynamicUserShow, statuses_dynamic and statuses_dynamic_nextPage, then hand UI work to the
 * main thread, either as message codes for the handler's switch or as posted Runnables
 * (FriendDynamic, DynamicNextPage). Paging is gated by dynamicNextPageLock: a footer click clears
 * it, and DynamicNextPage or the ERROR_DYNAMIC_NEXTPAGE message sets it again. Thumbnails load off
 * the main thread for the visible rows and for the wall, and a flush message then refreshes the
 * adapter or rebuilds the wall.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.common.MeStatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class ThirdPartUserDetailActivity extends BaseActivityFilter {
	
	public static final int TABTYPE_DYNAMIC=0;
	public static final int TABTYPE_FRIEND=1;
	public static final int TABTYPE_MESSAGE=2;
	
	private static final int MENU_REFRESH=1;
	private static final int MENU_FRIEND_FOLLOWING=2;
	private static final int MENU_BACK_TOP=3;
	
	/**
	 * Message codes matched on msg.what in the handler built in onCreate, so they must stay
	 * distinct. A code with no case falls to the default branch, which toasts msg.obj when it is a
	 * non-empty string.
	 */
	private static final int MESSAGE_DYNAMIC_FLUSHPHOTO=20;
	private static final int MESSAGE_FRIEND_OPERADATA=4;
	private static final int MESSAGE_ENDOFPAGE=19;
	private static final int MESSAGE_SUCCESS=7;
	private static final int ERROR_DYNAMIC_REFRESH=21;
	private static final int ERROR_FRIEND_REFRESH=22;
	private static final int ERROR_DYNAMIC_NEXTPAGE=25;
	private static final int ERROR_FRIEND_NEXTPAGE=32;
	private static final int MESSAGE_FLUSHPHOTO_WALL=48;
	/**
	 * Intent extra keys read with getStringExtra in onCreate; the screen name fills the header and
	 * title, and the portrait value is passed to getPicture in getDynamicDataAction.
	 */
	public static final String EXTRA_STR_PORTAITPIC="com.quarivio.kaikai.client.portrait";
	public static final String EXTRA_STR_SCREENNAME="com.quarivio.kaikai.client.screenname";
	public static final String EXTRA_STR_FROM_ACTIVITY="com.quarivio.kaikai.client.form_actiity";
	public static final String EXTRA_STR_THIRDPARTNAME="com.quarivio.kaikai.client.thirdpartname";
	private int tabType=TABTYPE_DYNAMIC;
	private View backButton;
	private boolean  isMyfriend = false;
	/**
	 * True while no next-page load is running; the footer click handler only starts a load when
	 * this is true.
	 */
	private boolean dynamicNextPageLock =true;
	private boolean allowDynamicRefresh=false;
	/**
	 * Number of the last page merged into the list. getNextPage increments it before fetching and
	 * decrements it on failure, so with the list at page 1 a click requests page 2, and a failed
	 * request leaves it at 1 again.
	 */
	private int dynamicTabPage=1;
	private String userID="";
	private String fromThirdparId="";
	boolean mIsHomeShow;
    private String portratPic;
    private String screenName;
    private String thirdPartName;
    private String fromActivity;
	
	
	private View nextPageDynamic,nextPageFriends;
	private LayoutInflater nextPagelayoutInflater;
	
	private ListView dynamicListView; 
	
	private View dynamicProgressView; 
	
	
	private ImageView portraitImageView;
    
	private UserShow dynamicUserShow;
	/**朋友tab数据缓冲区域*/
	private Vector<UserConcise> statuses_friend;
	/**动态tab数据缓冲区域*/
	private Vector<Status> statuses_dynamic;
	/**朋友下一页数据缓冲区*/
	private Vector<UserConcise> statuses_friend_nextPage;
    /**动态下一页数据缓冲区*/
	private Vector<Status> statuses_dynamic_nextPage;
	/**消息adapter*/
	
	StatusListAdapter dynamicListAdaper; 
	
    
	private Bitmap dynamicListIcon;
	
	StatusListViewHelper dynamicListViewHelper; 
	
	private TextView badgeTextView;
	private TextView crownTextView;
	private TextView rpTextView;
	
	private String genderStr="";
	private String lastCheckined="";
	private String descriptStr="";
	private String iconUrlStr="";
	private String birthdayStr="";
	private String lastTimeStr="";
	/**
	 * Kept current by onScroll; DynamicNextPage starts its thumbnail loading from this row.
	 */
	private int dynamicFirstListItem=0;
	/**
	 * Holds four pic_wall_pic children after onCreate and after every MESSAGE_FLUSHPHOTO_WALL
	 * rebuild.
	 */
	private LinearLayout picWallLayout=null;
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.thirdpart_user_detail);
        
        // The user id and third-party id from the extras bundle are URL-encoded into every request
        // built in getDynamicDataAction.
        Bundle args = getIntent().getExtras();
    	this.userID = args.getString("com.quarivio.client.kaikai.UserId");
    	this.fromThirdparId=args.getString("com.quarivio.client.kaikai.thirdpartId");
        fromActivity=getIntent().getStringExtra(EXTRA_STR_FROM_ACTIVITY);
    	portratPic=getIntent().getStringExtra(EXTRA_STR_PORTAITPIC);
        screenName=getIntent().getStringExtra(EXTRA_STR_SCREENNAME);
        thirdPartName=getIntent().getStringExtra(EXTRA_STR_THIRDPARTNAME);
        ((TextView) findViewById(R.id.status_user_sc_name)).setText(screenName);
        ((TextView) findViewById(R.id.status_time)).setText("来自"+thirdPartName);

        dynamicListView = (ListView) findViewById(R.id.frienddetail_listview1);
        ((TextView) findViewById(R.id.title_name)).setText(screenName);

        nextPagelayoutInflater=LayoutInflater.from(this);
        
        // The footer is inflated without a parent and added to the list before setAdapter is
        // called, the order older ListView versions require for footers.
        nextPageDynamic=nextPagelayoutInflater.inflate(R.layout.next_page, null);
        OnClickListener lsn=new OnClickListener(){

			public void onClick(View v) {
				// The lock keeps repeated taps from starting parallel page loads; it is cleared
				// here and restored only once the load ends.
				if(dynamicNextPageLock){
					dynamicNextPageLock=false;
					visibleNextPageWaiting(View.VISIBLE);
					new Thread(){
						public void run() {
							getNextPage("dynamic");
						}
					}.start();	
				}
				
			}
        	
        };
        nextPageDynamic.setTag("more");
        nextPageDynamic.setOnClickListener(lsn);
        // Hidden until FriendDynamic finds at least 20 statuses on the first page.
        nextPageDynamic.setVisibility(View.GONE);
        nextPageFriends=nextPagelayoutInflater.inflate(R.layout.next_page_t, null);
        nextPageFriends.setVisibility(View.GONE);
        
        dynamicListView.addFooterView(nextPageDynamic);
        dynamicListAdaper = new MeStatusListAdapter(this);
        dynamicListView.setAdapter(dynamicListAdaper);
        dynamicListView.setOnItemClickListener(new StatusOnItemClickListener(this));
        
       dynamicListViewHelper=new StatusListViewHelper(dynamicListView,this);
        
        findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		backButton=findViewById(R.id.topbar_b_1);
		backButton.setOnClickListener(
			new OnClickListener(){
				public void onClick(View v) {
					ThirdPartUserDetailActivity.this.finish();
					}
			});
		portraitImageView=(ImageView) findViewById(R.id.status_user_portrait);
		
		picWallLayout=(LinearLayout) findViewById(R.id.visitor_panel);
		// Four empty placeholder slots give the wall its fixed layout before any photo arrives.
		for(int i=0;i<4;i++){
			View layout=nextPagelayoutInflater.inflate(R.layout.pic_wall_pic, null);
			picWallLayout.addView(layout);
		}
		
		findViewById(R.id.friend_top2).setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// The click does nothing unless the photo list exists and is non-empty; otherwise
				// it opens PictureWallActivity with the same user and third-party ids.
				if(dynamicUserShow==null||dynamicUserShow.getPhotos()==null||dynamicUserShow.getPhotos().getStatuses()==null){
					
				}else{
					if(dynamicUserShow.getPhotos().getStatuses().size()==0){}
					else{
						Intent intentToPic=new Intent(ThirdPartUserDetailActivity.this,PictureWallActivity.class);
						intentToPic.putExtra("com.quarivio.client.kaikai.userId", userID);
						intentToPic.putExtra("com.quarivio.client.kaikai.from", "thirdpartFriend");
						intentToPic.putExtra("com.quarivio.client.kaikai.thirdpartId", fromThirdparId);
						ThirdPartUserDetailActivity.this.startActivity(intentToPic);
					}
					
				}
				
			}
		});
		
		dynamicProgressView = findViewById(R.id.topbar_progress);
		
		
        // onScroll records the visible window. When scrolling stops, two independent threads use
        // it: one calls addDynamicPhoto on that window and then sends MESSAGE_DYNAMIC_FLUSHPHOTO,
        // the other calls removeDynamicPhoto on the same window. The two threads run in no fixed
        // order.
        dynamicListView.setOnScrollListener(new AbsListView.OnScrollListener(){
        	public void onScrollStateChanged(AbsListView arg0, int arg1) {
				if(arg1==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					
					if(statuses_dynamic!=null){
						new Thread(){
							public void run() {
								addDynamicPhoto(statuses_dynamic,firstItem, visbleCount);
								sendMessage(MESSAGE_DYNAMIC_FLUSHPHOTO, null);
							}
						}.start();
						
						new Thread(){
							public void run() {
								removeDynamicPhoto(statuses_dynamic,firstItem, visbleCount);
							}
						}.start();
					}
					
				}
			}
        	// The visible range from the latest onScroll call, read by the threads started in
        	// onScrollStateChanged.
        	int firstItem=0;
        	int visbleCount=0;
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem=firstVisibleItem;
				visbleCount=visibleItemCount;
				dynamicFirstListItem=firstVisibleItem;
			}
        });
        
        // Built in onCreate, so it runs on the main thread; worker threads route view changes
        // through it.
        this.handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
	    		case MESSAGE_SUCCESS: Toast.makeText(ThirdPartUserDetailActivity.this, getString(R.string.operaOK), Toast.LENGTH_SHORT)
  								.show(); break;
	    		case MESSAGE_ENDOFPAGE:
  					Toast.makeText(ThirdPartUserDetailActivity.this, getString(R.string.endofpage), Toast.LENGTH_SHORT).show(); break;
	    					
				case MESSAGE_FRIEND_OPERADATA:break;
				// A failed refresh hides the progress view, allows refreshing again and shows the
				// server's error text.
				case ERROR_DYNAMIC_REFRESH:dynamicProgressView.setVisibility(View.GONE);
				allowDynamicRefresh=true;        
				Toast.makeText(ThirdPartUserDetailActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				case MESSAGE_DYNAMIC_FLUSHPHOTO:
					dynamicListAdaper.notifyDataSetChanged();
				break;
				case ERROR_DYNAMIC_NEXTPAGE:
					// Used for next-page errors and also for end of data, which
					// getDynamicDataAction sends with the endofpage string. It shows the footer
					// again and clears the lock so the user can retry.
					visibleNextPage(View.VISIBLE);

					dynamicNextPageLock=true;
					Toast.makeText(ThirdPartUserDetailActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				case ERROR_FRIEND_REFRESH:break;
				case MESSAGE_FLUSHPHOTO_WALL:
					// Rebuilds the wall slot by slot. Slot i shows a bitmap only when the i-th
					// photo status exists and already holds its square photo, and is a blank
					// placeholder otherwise. For example, two loaded photos fill slots 0 and 1 and
					// leave slots 2 and 3 blank.
					picWallLayout.removeAllViews();
					for(int i=0;i<4;i++){
						if(dynamicUserShow!=null&&dynamicUserShow.getPhotos()!=null&&dynamicUserShow.getPhotos().getStatuses()!=null&&i<dynamicUserShow.getPhotos().getStatuses().size()){
							Status sts=dynamicUserShow.getPhotos().getStatuses().get(i);
							if(sts==null){
								View layout=nextPagelayoutInflater.inflate(R.layout.pic_wall_pic, null);
								picWallLayout.addView(layout);
							}else if(sts.getPhoto_square()==null||sts==null){
								View layout=nextPagelayoutInflater.inflate(R.layout.pic_wall_pic, null);
								picWallLayout.addView(layout);
							}else{
								View layout=nextPagelayoutInflater.inflate(R.layout.pic_wall_pic, null);
								((ImageView) layout.findViewById(R.id.placevisitor_iv)).setImageBitmap(sts.getPhoto_square());
								picWallLayout.addView(layout);
							}
							
						}else{
							View layout=nextPagelayoutInflater.inflate(R.layout.pic_wall_pic, null);
							picWallLayout.addView(layout);
						}
					}
					
					// The photo count arrives as a string; the wall entry is made visible only
					// when that string is neither empty nor "0".
					if(dynamicUserShow!=null&&dynamicUserShow.getPhotosCount()!=null&&!"".equals(dynamicUserShow.getPhotosCount())){
						((TextView) findViewById(R.id.pic_wall_count)).setText(dynamicUserShow.getPhotosCount());
						if(!"0".equals(dynamicUserShow.getPhotosCount())){
							findViewById(R.id.friend_top2).setVisibility(View.VISIBLE);
						}
					}
				break;
				default:if((msg.obj!=null)&&!"".equals(msg.obj)){
					Toast.makeText(ThirdPartUserDetailActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
			}
        };
        // The first load does network I/O, so it runs on a worker thread rather than in onCreate
        // itself.
        new Thread(){
    		public void run() {
    			getDynamicDataAction(true,1);
    		}
    	}.start();
		
        
    }

   /**
    * Context menu creation and selection are delegated to the helper that was built around the
    * same list.
    */
   @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	   dynamicListViewHelper.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return dynamicListViewHelper.onContextItemSelected(item);
	}
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE,MENU_REFRESH,Menu.NONE,R.string.reflash).setIcon(R.drawable.refresh_menu);
		menu.add(Menu.NONE,MENU_BACK_TOP,Menu.NONE,R.string.backto_first_menu).setIcon(R.drawable.backhome);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// Brings an existing CategoryHomeActivity to the front instead of stacking a new one, then
		// calls removeNotMainActivityStack.
		case MENU_BACK_TOP:
			Intent intentToTop=new Intent(this,CategoryHomeActivity.class);
			intentToTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			startActivity(intentToTop);
			/*清楚本身所有的activity*/
			this.removeNotMainActivityStack();
			break;
		
		case MENU_REFRESH: 
			// Shows the progress view, then resets the page counter to 1 and reloads on a worker
			// thread.
			if(tabType==TABTYPE_DYNAMIC){
				dynamicProgressView.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						dynamicTabPage=1;
						getDynamicDataAction(true,1);
					}
				}.start();
				
			}
			break;
		}
		
		
		
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Runs on every start, so the screen closes whenever the LOGINED flag in the SETTING_Infos
	 * preferences is missing or false.
	 */
	public void onStart() {
		super.onStart();
		
		SharedPreferences preferences=getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
		boolean logined=preferences.getBoolean("LOGINED", false);
		if(!logined){
			finish();
		}
	}
	
	/**
	 * Called only from worker threads. With ifRefresh it replaces dynamicUserShow and
	 * statuses_dynamic, fetches the wall photos, loads the portrait, posts FriendDynamic and loads
	 * thumbnails for rows 0 to 9. Without it, the result goes into a separate UserShow and
	 * statuses_dynamic_nextPage, leaving the current data in place. Returns false after sending an
	 * error message, and returns true otherwise, including a refresh that returned no statuses.
	 */
	private boolean getDynamicDataAction(boolean ifRefresh,int page){
		// photo_count of 4 matches the four wall slots filled by getPicWallPhoto and
		// MESSAGE_FLUSHPHOTO_WALL.
		String s="http://api.example:"+INFO.HOST_PORT+"/api/users/show.xml?id="+encodeParam(userID)+"&user_concise=false&status=true&page="+page+"&from_id="+encodeParam(fromThirdparId)+"&photo=true&photo_count="+4;
		
        if(ifRefresh){
        	dynamicUserShow=new UserShow();
        	Network.getNetwork(this).httpGetUpdate(s, dynamicUserShow);
        	// httpGetUpdate fills the passed UserShow; when the error object is set, the method
        	// sends it and stops.
        	if(dynamicUserShow.getError()!=null){
        		sendMessage(ERROR_DYNAMIC_REFRESH, (dynamicUserShow.getError().getErrorMessage()));
        		return false;
        	}
        	if(dynamicUserShow.getStatuses()!=null){
        		statuses_dynamic=dynamicUserShow.getStatuses().getStatuses();
        		}      	       	       	
        	if((dynamicUserShow.getPhotos()!=null)&&(dynamicUserShow.getPhotos().getStatuses()!=null)){
        		new Thread(){
        			public void run() {
        				getPicWallPhoto(dynamicUserShow.getPhotos().getStatuses(), 0, 4);
        				sendMessage(MESSAGE_FLUSHPHOTO_WALL, null);
        			}
        		}.start();
        		
        	}
        	
        	// Without statuses or user data there is nothing to bind, so only the progress view is
        	// cleared and refresh is re-enabled.
        	if(statuses_dynamic==null||dynamicUserShow.getUser()==null){
        		handler.post(new Runnable(){
        			public void run() {
        				dynamicProgressView.setVisibility(View.GONE);
        				allowDynamicRefresh=true;
        			}
        		});
        	}
        	if(statuses_dynamic!=null&&dynamicUserShow.getUser()!=null){
        	// The portrait bitmap is fetched here on the worker thread, so the posted
        	// FriendDynamic only has to set it.
        	dynamicListIcon=getPicture(portratPic,0,null);
        	handler.post(new FriendDynamic());
        	new Thread(){
        		public void run() {
        		addDynamicPhoto(statuses_dynamic,0,10);
        		sendMessage(MESSAGE_DYNAMIC_FLUSHPHOTO, null);
        		}
        	}.start();
        	
        	
        	}

        }else{       	
        	UserShow dynamicUserShowNextPage=new UserShow();   	
        	Network.getNetwork(this).httpGetUpdate(s, dynamicUserShowNextPage);
        	if(dynamicUserShowNextPage.getError()!=null){
        		sendMessage(ERROR_DYNAMIC_NEXTPAGE, (dynamicUserShowNextPage.getError().getErrorMessage()));
        		return false;
        	}
        	
        	if(dynamicUserShowNextPage.getStatuses()!=null){
        		statuses_dynamic_nextPage=dynamicUserShowNextPage.getStatuses().getStatuses();
        		}     
        	// A missing page is reported with the endofpage text through ERROR_DYNAMIC_NEXTPAGE,
        	// which also makes getNextPage roll back the page counter.
        	if(statuses_dynamic_nextPage==null){
        		sendMessage(ERROR_DYNAMIC_NEXTPAGE, getString(R.string.endofpage));
        		return false;
        	}
        }
        return true;
	}
	
	/**
	 * String.valueOf turns null into the text "null" before encoding, and "a b&c" becomes
	 * "a+b%26c". UTF-8 support is required on every Java platform, so the fallback to "" does not
	 * occur in practice.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Runs on the worker thread started by the footer click. On success, DynamicNextPage is posted
	 * to the main thread to merge the page; on failure, the counter goes back so the next click
	 * requests the same page.
	 */
	private void getNextPage(String tabType){
		if("dynamic".equals(tabType)){
			dynamicTabPage++;
			if(getDynamicDataAction(false,dynamicTabPage))
			handler.post(new DynamicNextPage());
			else {
				dynamicTabPage--;
			}
		}
	}
	
	/**
	 * Runs on the main thread. It copies profile fields into strings, sets the portrait, binds
	 * statuses_dynamic to the adapter, shows the no-data alert only for an empty list, and ends
	 * the refresh state. It is posted only after getDynamicDataAction has seen a non-null user and
	 * statuses.
	 */
	private class FriendDynamic implements Runnable{
		public void run() {
			if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null){
				genderStr=dynamicUserShow.getUser().getGender();
                if(dynamicUserShow.getUser().getLast_place()!=null){
                lastCheckined=dynamicUserShow.getUser().getLast_place().getName();
                }
                descriptStr=dynamicUserShow.getUser().getDescription();
		        iconUrlStr=dynamicUserShow.getUser().getProfile_image_url();
		        birthdayStr=dynamicUserShow.getUser().getBirthday();
		        lastTimeStr=dynamicUserShow.getUser().getLast_time();
			}
	        portraitImageView.setImageBitmap(dynamicListIcon);
	        UserConcise userConcise=dynamicUserShow.getUser();
	        isMyfriend=userConcise.isFriend();
			mIsHomeShow=userConcise.isHome_show();
			dynamicListAdaper.setData(statuses_dynamic);
			dynamicListView.setAdapter(dynamicListAdaper);
			if(statuses_dynamic!=null&&statuses_dynamic.size()==0){
				findViewById(R.id.nodata_alert1).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
			}
			dynamicProgressView.setVisibility(View.GONE);
			allowDynamicRefresh=true;

			// The footer appears only for a full first page: 20 or more statuses show it, while 19
			// leave it hidden.
			if(statuses_dynamic.size()>=20)
				visibleNextPage(View.VISIBLE);

		}
	}
	
	/**
	 * Clamps the range first to first+count to the list size and fetches square photos only for
	 * entries that have a URL but no bitmap yet. For example, first 0, count 4 and a list of size
	 * 2 visit indexes 0 and 1.
	 */
	private void getPicWallPhoto(Vector<? extends StatusConcise> statusneedAdd,int first,int count){
		int begin=first;
		if(begin<0) begin=0;
		int all=statusneedAdd.size();
		int end=first+count;
		if(end>all) end=all;
		for(int i=begin;i<end;i++){	
			
			StatusConcise statusConcise=statusneedAdd.get(i);
			if(statusConcise.getPhoto_square()==null){
				String imageUrl=statusConcise.getPhoto_square_url();
				if(imageUrl!=null){
					statusConcise.setPhoto_square(getPicture(imageUrl,0,null));
				}				
			}	
		}
	}
	
	/**
	 * Runs on the main thread and merges the fetched page into statuses_dynamic. It looks for the
	 * last entry whose id equals the id of the list's current last status and appends only the
	 * entries after it. For a page [A,B,C,D] where B matches, begin is 2 and C and D are appended;
	 * with no match, the whole page is appended.
	 */
	private class DynamicNextPage implements Runnable{
		public void run() {
			if(statuses_dynamic_nextPage!=null){
				// skip entries up to the last status already in the list
				int begin=0;
				for(int i=0;i<statuses_dynamic_nextPage.size();i++){
					String idi=statuses_dynamic_nextPage.get(i).getId();
					
					if(idi!=null&&idi.equals(statuses_dynamic.get(statuses_dynamic.size()-1).getId())){
						begin=i+1;
					}
				}
				for(int j=begin;j<statuses_dynamic_nextPage.size();j++){
					statuses_dynamic.add(statuses_dynamic_nextPage.get(j));
				}
						
				// An empty page triggers the end-of-page toast; the footer and lock are still
				// restored below.
				if(statuses_dynamic_nextPage.size()<=0){
					sendMessage(MESSAGE_ENDOFPAGE, null);
				}
				new Thread(){
					public void run() {
						// Loads thumbnails for up to 30 rows starting at the first visible row,
						// then flushes the adapter.
						addDynamicPhoto(statuses_dynamic,dynamicFirstListItem,30);
						sendMessage(MESSAGE_DYNAMIC_FLUSHPHOTO, null);
					}
				}.start();

			}
			visibleNextPage(View.VISIBLE);
			dynamicNextPageLock=true;
		}
	}
	
}
