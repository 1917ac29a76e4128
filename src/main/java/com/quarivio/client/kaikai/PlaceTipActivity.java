/*
 * Shows a paged list of tips for one place, fetched over HTTP on worker threads and applied to the
 * list views by a Handler. onCreate builds the list, its hidden "next page" footer and the
 * adapter, then starts a thread that loads page 1 through getDataAction. Tapping the footer starts
 * another thread that moves mCurrentPage forward and fetches the next page. getDataAction appends
 * to the shared mTipsNearbyList and posts message codes that the Handler from initHandler turns
 * into footer changes, toasts and adapter refreshes. mNotProcessing stops a second footer tap from
 * starting an overlapping load, and mCurrentPage is rolled back whenever a fetch fails or returns
 * no tips.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

public class PlaceTipActivity extends BaseActivity {
    
    /**
     * Message codes posted by getDataAction and the scroll listener; handleMessage switches on
     * them, and any other code falls to the default branch, which toasts msg.obj as a String.
     */
    private static final int MESSAGE_GET_DATE = 5;
    private static final int MESSAGE_FLUSHPHOTO = 4;
    private static final int MESSAGE_TIP_NO = 3;
    private static final int MESSAGE_TIP_TEMP = 2;
    private static final int MESSAGE_NEXT_ERROR = 1;
    /**
     * Base address of the place endpoint; getDataAction appends the id, explore, tip and page
     * query parameters to it.
     */
    static final String URL = "http://api.example:"+INFO.HOST_PORT+"/api/poi/show.xml";
    
    private TextView mNextPageView;
    private ProgressBar mTopProgressView;
    private ProgressBar mNextPageProgressView;
    
    private ListView mTipsNearbyListView;
    private StatusListViewHelper mTipsListViewHelper;
    private TextView mtTabNameView;
    /**
     * Backing list shared by the adapter and the fetch threads that append to it; Vector's methods
     * are synchronized, but the adapter is only told of changes when a message arrives.
     */
    private Vector<Status> mTipsNearbyList;
    
    private StatusListAdapter mTipsNearbyAdapter;  
    private View mNextPageBar;
    
    /**
     * True while no next-page load is running; the footer click clears it before starting a load,
     * and getDataAction sets it again once a fetch has finished.
     */
    private boolean mNotProcessing = true;
    
    private String mMsgText;
    
    /**
     * Page last requested. It starts at 1 for the first load, getNextPage increments it before
     * each fetch, and failed or empty fetches decrement it so the next tap asks for the same page
     * again.
     */
    private int mCurrentPage=1;
    private String mPoiId;
    
    private View mBackView;
    private LayoutInflater mInflater;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.mPoiId = this.getIntent().getStringExtra("com.quarivio.client.kaikai.poiID");
        // On a fresh instance the field is always null here, so the list starts empty.
        if(mTipsNearbyList == null)
            mTipsNearbyList = new Vector<Status>();
        
        setContentView(R.layout.coupon);
        initHandler();
        
        findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
        findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
        mInflater = (LayoutInflater) LayoutInflater.from(this);
        mTopProgressView = (ProgressBar)findViewById(R.id.topbar_progress);        
        mTipsNearbyListView = (ListView) findViewById(R.id.coupon_listview);
                
        // The footer is inflated without a parent and added to the list before setAdapter, because
        // older ListView versions accept footers only before an adapter is set.
        mNextPageBar = mInflater.inflate(R.layout.next_page, null);
        mNextPageProgressView = (ProgressBar)mNextPageBar.findViewById(R.id.nextpage_progress);
        mNextPageProgressView.setVisibility(View.INVISIBLE);
        mNextPageView = (TextView)mNextPageBar.findViewById(R.id.nextpage_tv);
        mNextPageView.setText(R.string.nextpage);
        
        mTipsNearbyListView.addFooterView(mNextPageBar);
        // Kept hidden until a load leaves at least 20 tips in the list.
        mNextPageBar.setVisibility(View.GONE);
       
        mBackView = findViewById(R.id.topbar_b_1);
        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTipsNearbyAdapter = new StatusListAdapter(this);
        mTipsNearbyAdapter.setData(mTipsNearbyList);
        mTipsNearbyListView.setAdapter(mTipsNearbyAdapter);

        mTipsNearbyListView.setOnScrollListener(new TipsNearbyScrollListener());
        mTipsNearbyListView.setOnItemClickListener(new TipsNearbyOnItemClickListener());
        
        mTipsNearbyAdapter.notifyDataSetChanged();
        
        mTipsListViewHelper = new StatusListViewHelper(mTipsNearbyListView, this);
        
        // The list stays invisible until MESSAGE_GET_DATE arrives after the first page.
        mTipsNearbyListView.setVisibility(View.INVISIBLE);
        
        // 执行异步操作 
        new Thread() {
            public void run() {
                // Page 1 is requested with issetD true, so the first-load branch reveals the list
                // and fetches photos for the first rows.
                getDataAction(true,1);
            }
        }.start();
    }
    
    @Override
    public void onStart() { 
        super.onStart();
         
        // 检查本地是否有设置 登陆 状态
        SharedPreferences sp = getSharedPreferences("SETTING_Infos", 0);
        // A missing or false login flag closes the activity; the check runs on every start, not
        // only the first.
        boolean logined = sp.getBoolean("LOGINED", false);
        
        if(!logined) { 
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        
        // The helper adds the tip-specific menu entries before the default handling runs.
        mTipsListViewHelper.onCreateContextMenu(menu, v, menuInfo);
        
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
        // The helper gets the first chance at the selection; only items it does not consume reach
        // the default handling.
        if(mTipsListViewHelper.onContextItemSelected(item)) {
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }
    
    private final void initHandler() {
        
        // The Handler is created on the thread running onCreate, so handleMessage runs there, and
        // it is where the results of worker threads reach the views. Every message hides the top
        // progress bar first.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) { 
                mTopProgressView.setVisibility(View.GONE);
                switch(msg.what) {
                    case MESSAGE_FLUSHPHOTO:
                        mTipsNearbyAdapter.notifyDataSetChanged();
                        break;
                    case MESSAGE_TIP_TEMP:
                         // The check uses the total list size, not the page size. For example, a
                         // first page of 12 tips removes the footer for good, while 20 or more
                         // shows it.
                         if(mTipsNearbyList.size()>=20)
                             mNextPageBar.setVisibility(View.VISIBLE);
                         else 
                             mTipsNearbyListView.removeFooterView(mNextPageBar);
                         mNextPageProgressView.setVisibility(View.INVISIBLE);
                         mNextPageView.setText(R.string.nextpage);
                         mTipsNearbyAdapter.notifyDataSetChanged();
                        break;
                    case MESSAGE_TIP_NO:
                        // Removing the footer ends paging, since clicks at the footer position are
                        // the only way to request more pages.
                        mTipsNearbyListView.removeFooterView(mNextPageBar);
                        Toast.makeText(PlaceTipActivity.this,PlaceTipActivity.this.getString(R.string.its_last_page), Toast.LENGTH_SHORT).show();
                        break;
                        
                    case MESSAGE_NEXT_ERROR: 
                        findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
                        mNextPageProgressView.setVisibility(View.INVISIBLE);
                        mNextPageView.setText(R.string.nextpage);
                        // mMsgText is written by the fetch thread before it posts this code.
                        Toast.makeText(PlaceTipActivity.this, mMsgText, Toast.LENGTH_SHORT).show();
                        break;
                        
                    case MESSAGE_GET_DATE:
                        // Arrives only after the first page, which ends the initial invisible
                        // state.
                        mTipsNearbyListView.setVisibility(View.VISIBLE);
                        mTipsNearbyAdapter.notifyDataSetChanged();
                        break;
                    default: 
                        findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
                        Toast.makeText(PlaceTipActivity.this,(String)msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
    
    private void getNextPage() {
        // After the first load mCurrentPage is 1, so the first tap asks for page 2. If a failed
        // first load left it at 0, the increment only reaches 1 and no fetch is made.
        mCurrentPage++;
        if(mCurrentPage > 1)
        getDataAction(false, mCurrentPage);
    }
    
    // 执行请求 获取地点的提示 列表,并追加到当前列表
    private void getDataAction(boolean issetD, int page) {
        // Without a place id nothing is fetched and no message is posted.
        if(mPoiId==null || mPoiId.length() <=0)
            return;
        
        String url = URL + "?id="+mPoiId+"&explore=true&tip=true&page="+page;
        
        PoiShow tipShow = new PoiShow();
        // Both callers run this method on a new thread, so the request and parsing happen off the
        // main thread.
        Network.getNetwork(this).httpGetUpdate(url, tipShow);
        ProtocolError error = tipShow.getError();

        if(error != null) {
            // On error, the message is saved for the toast, loading is re-enabled and the page
            // counter is rolled back, so the next tap retries the same page.
            mMsgText = error.getErrorMessage();
            mNotProcessing = true;
            sendMessage(MESSAGE_NEXT_ERROR, null);
            mCurrentPage --;
            return ;
        } 
        else {
            Statuses nextPageStatueses = tipShow.getTips();
            Vector<Status> nextPageStatusList = null;
            
            if(nextPageStatueses!=null && (nextPageStatusList = nextPageStatueses.getStatuses()) != null) {
               int nextPageSize = nextPageStatusList.size();
               int totalSize = mTipsNearbyList.size();
               Status tempTip = null;
               
               int begin = 0;
               String lastId = null;
               // Scans backward for the last tip in the current list that has a non-empty id;
               // lastId stays null if there is none, for example on the first load.
               for(int i=totalSize-1; i>=0; i--) {
                   tempTip = mTipsNearbyList.get(i);
                   if(tempTip!=null && (lastId = tempTip.getId())!=null && lastId.length()>0)
                       break;
               }
               
               // If that id occurs in the new page, copying starts at its index; otherwise begin
               // stays 0 and the whole page is appended. Example: the list ends with id "a" and
               // the page is [x, a, b], so begin is 1 and a, b are appended.
               for(int i=0; i<nextPageSize; i++) {
                   tempTip = nextPageStatusList.get(i);
                   if(lastId!=null && lastId.equals(tempTip.getId())) {
                       begin = i;
                       break;
                   }
               }
               
               for(int i=begin; i<nextPageSize; i++) 
                   mTipsNearbyList.add(nextPageStatusList.get(i));
               
               // On a next-page load, a page of fewer than 20 tips counts as the last page. The
               // first load always posts TIP_TEMP, which decides the footer from the list size.
               if(nextPageStatusList.size()<20 && !issetD)
                   sendMessage(MESSAGE_TIP_NO, null);
               else 
                   sendMessage(MESSAGE_TIP_TEMP, null);
               
               // The page vector is emptied after its elements have been copied into
               // mTipsNearbyList.
               nextPageStatusList.clear();
               
               if(issetD) {
                   // First load only: reveal the list, load photos for rows 0 to 9, then refresh
                   // so they appear.
                   sendMessage(MESSAGE_GET_DATE, null);
                   addPhoto(mTipsNearbyList,0,10); 
                   sendMessage(MESSAGE_FLUSHPHOTO, null);
               }
            }
            else {
                // A response with no tip list is treated like the end of the data: the counter is
                // rolled back and the last-page message is posted.
                mCurrentPage--;
                sendMessage(MESSAGE_TIP_NO, null);
            }
            
            mNotProcessing = true;
        }
    }

    /**
     * Records the visible window on every scroll, so the photos for those rows can be loaded once
     * scrolling stops.
     */
    class TipsNearbyScrollListener implements AbsListView.OnScrollListener {
        
        int lastItem = 0;
        int firstItem = 0;
        int visbleCount = 0;
        
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
            lastItem = firstVisibleItem + visibleItemCount - 1;
            firstItem = firstVisibleItem;
            visbleCount = visibleItemCount;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) { 
            // When scrolling stops, a worker thread loads photos for the visible range, posts a
            // refresh, and then calls removePhoto for the same range, in that order.
            if(scrollState == SCROLL_STATE_IDLE) { 
                if(mTipsNearbyList != null) {
                    new Thread(){
                        public void run() {    
                            addPhoto(mTipsNearbyList,firstItem,visbleCount); 
                            sendMessage(MESSAGE_FLUSHPHOTO, null);
                            removePhoto(mTipsNearbyList,firstItem,visbleCount);
                        }
                    }.start();
                }
            }
        }
    }
    
    class TipsNearbyOnItemClickListener implements AdapterView.OnItemClickListener {
        
        public void onItemClick(AdapterView<?> eachAdaper, View view, int position, long id) {
            // The footer comes after all data rows, so a position equal to the list size means the
            // footer was tapped.
            if(position == mTipsNearbyList.size()) { 
                // Only one next-page load runs at a time; taps during a load are ignored until
                // getDataAction sets the flag again.
                if(mNotProcessing) {
                    mNotProcessing = false;
                    visibleNextPageWaiting(0);
                    new Thread() {
                        public void run() {
                            getNextPage();
                        }
                    }.start();
                }
            }
            else {
                // Any other position indexes a tip. The fields below stay null when the tip or its
                // user and place parts are missing.
                Status tip = mTipsNearbyList.get(position);
                String tipId = null;
                String content = null;
                String photo = null;
                String isReplyStr = null;
                String displayTimeStr = null;
                String screenName = null;
                String porUrl = null;
                String userIdStr = null;
                String addressName = null;
                UserConcise userConcise = null;
                PoiConcise poiConcise = null;
                
                if(tip!=null) { 
                    tipId = tip.getId();
                    content = tip.getText();
                    photo = (String)tip.getPhoto_url();
                    isReplyStr = tip.isReply()?"true":"false";
                    displayTimeStr = (String)tip.getCreate_at();
                    // A non-null creation time is replaced by the offset text from
                    // SomeUtil.getTimeOffset before it is passed on.
                    if(displayTimeStr!=null)
                        displayTimeStr = SomeUtil.getTimeOffset(displayTimeStr);
                    
                    userConcise = tip.getUser_concise();
                    if(userConcise != null) { 
                        userConcise.getId(); 
                        screenName = userConcise.getScreen_name();
                        porUrl = userConcise.getProfile_image_url();
                        userIdStr = userConcise.getId();
                    }
                    
                    poiConcise = tip.getPoi_concise();
                    if(poiConcise != null) { 
                        addressName = poiConcise.getName();
                    }
                }
                
                // Only tips with a non-empty id open the detail screen; a null photo URL is sent
                // as an empty string.
                if(tipId != null && tipId.length() > 0) { 
                    Intent intentToDetail = new Intent(PlaceTipActivity.this,TipDetailWithCommentActivity.class);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.statusId", tipId);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.screenName", screenName);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.addressName", addressName);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.statusContent", content);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.protraitUrl", porUrl);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.timeStr", displayTimeStr);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.photoUrl", photo==null?"":photo);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.haveReply", isReplyStr);
                    intentToDetail.putExtra("com.quarivio.client.kaikai.userId", userIdStr);     
                    
                    // The third-party source id and name are added only when the source exists and
                    // its id is non-empty.
                    if(tip.getStatusFrom() != null && tip.getStatusFrom().getId()!=null && !"".equals(tip.getStatusFrom().getId())){
                        intentToDetail.putExtra("com.quarivio.client.kaikai.third_fromId", tip.getStatusFrom().getId());
                        intentToDetail.putExtra("com.quarivio.client.kaikai.third_fromName", tip.getStatusFrom().getName());
                    }
                    
                    PlaceTipActivity.this.startActivity(intentToDetail);
                }
            }
        }
    }
}
