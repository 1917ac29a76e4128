/*
 * Shows a paged list of friends for the range passed in the starting intent, each with up to three
 * places they have been. onCreate builds the message handler and the views, then a worker thread
 * requests page 1 from the server. getData parses the reply, merges it into allFriendUserVector
 * and posts a message code. The handler, on the UI thread, turns that code into list, footer and
 * progress changes. The footer bar asks for further pages and the menu refreshes from page 1,
 * while avatar and place-icon bitmaps are fetched on worker threads for rows near the visible
 * window and recycled for rows outside it once scrolling stops.
 */
package com.quarivio.client.kaikai;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.FriendsBiz;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.FriendPoi;
import com.quarivio.client.kaikai.vo.FriendPois;
import com.quarivio.client.kaikai.vo.FriendUser;
import com.quarivio.client.kaikai.vo.Friends;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.StatusFrom;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields below are read and written both on the UI thread and on the worker threads that run
 * getData and the bitmap loaders. isLoading gates refresh and the scroll-idle image work, and
 * showPageForAll holds the last page requested.
 */
public class ExploreAroundFriendActivity extends BaseActivity {

    /** 菜单-刷新 */
    private static final int MENU_REFRESH = Menu.FIRST + 1;
    /** 菜单-退出 */
    private static final int MENU_EXIT = Menu.FIRST;

    /** 加载数据是要显示出错信息 */
    private static final int MESSAGE_GET_DATA_ERROR = 1;

    /** 刷新与加载-消息  */
    private static final int MESSAGE_FLUSH_IMAGE = 3;
    /**
     * Posted after a full page of 20 or more rows, so the footer stays and offers another page.
     */
    private static final int MESSAGE_BIND_DATA_WITH_FOOTER = 4;
    /**
     * Posted after a short page; the handler drops the footer because no further rows are
     * expected.
     */
    private static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 5;
    /** 拉到0条数据 */
    private static final int MESSAGE_NO_DATA = 6;
    /**
     * Posted when a page after the first comes back with no rows.
     */
    private static final int MESSAGE_NO_NEXTPAGE = 7;

    /**
     * Location string sent as the lbs parameter; copied from ExploreHomeActivity.lbsLocationData
     * at the start of each request.
     */
    public String lbsLocationData = "";
    /**
     * Range taken from the starting intent; sent with every request and passed on to
     * ExploreAroundFriendMoreActivity.
     */
    private String range = "";

    //用于保存请求出错时的提示信息
    private String responseString = "";

    /** 所有的动态-像容器:主界面 */
    private Vector<FriendUser> allFriendUserVector = new Vector<FriendUser>();
    /** 当前加载动态-像容器 */
    private Vector<FriendUser> tempFriendUserVector;

    /** 所有的动态--加载下一页：主界面 */
    private int showPageForAll = 1;
    /**
     * Receives allFriendUserVector through addData on each bind message; until then it reports
     * zero rows.
     */
    private FriendListAdapter friendListAdapter;
    private ListView friendListView;

    /** 动态列表-当滑动Listview时,此位置记录当前第一个可见好友动态位置 */
    private int place_visitor_FirstListItem = 0;

    private View topBack;
    /**
     * Footer row holding the next-page text and spinner; the handler and the refresh menu add it
     * to and remove it from friendListView as pages fill or run out.
     */
    private View nextPageBar;
    private TextView nextBarTxtView;
    private TextView txtViewAllEmpty;

    /**
     * Spinner in the top bar, shown during a menu refresh and hidden by the bind, error and
     * last-page messages.
     */
    private ProgressBar topProgressBar;
    private ProgressBar nextpageProgres;

    /** 用于标记当前是否正在加载数据 */
    private boolean isLoading = false;
    /** 先设置当前加载数据即将填充的页是刷新还是加载下一页 */
    private boolean isRefresh = false;

    /**
     * Order matters here: the handler must exist before the worker thread started by
     * startLoadingData posts to it, and the views must exist before the handler's cases touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_around_friend);
        // getStringExtra gives null when the intent carries no such extra.
        range = this.getIntent().getStringExtra("com.quarivio.client.kaikai.range");
        initHandler();
        initUIComponents();
        // The first load is not a refresh, so the bind keeps the scroll position and merges rows
        // into the empty starting vector.
        startLoadingData(false, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds the top bar, builds the next-page footer and wires the list's click and scroll
     * listeners; called once from onCreate.
     */
    private void initUIComponents() {
        topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
        TextView functionNameTv = (TextView) findViewById(R.id.function_name);
        functionNameTv.setText("他们去过");

        topBack = findViewById(R.id.normal_topbar_back);
        topBack.setClickable(true);
        topBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // 初始化“显示下一页”
        nextPageBar = LayoutInflater.from(this).inflate(R.layout.next_page, null);
        nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
        nextpageProgres = (ProgressBar) nextPageBar.findViewById(R.id.nextpage_progress);
        // The footer starts hidden with an idle spinner; the first full-page bind makes it
        // visible.
        nextpageProgres.setVisibility(View.INVISIBLE);
        nextPageBar.setVisibility(View.GONE);
        nextPageBar.setClickable(true);
        // A tap puts the footer in its waiting state before the request;
        // MESSAGE_BIND_DATA_WITH_FOOTER sets the idle text back and hides the spinner again.
        nextPageBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                nextpageProgres.setVisibility(View.VISIBLE);
                nextBarTxtView.setText(R.string.nextpage_waiting);
                getNextPage();// 加载下一页数据
            }
        });
        friendListAdapter = new FriendListAdapter(this);

        friendListView = (ListView) findViewById(R.id.listview);
        friendListView.setDivider(null); // 把ListView的分隔线去掉
        // Added before setAdapter so the list wraps the adapter with room for a footer; later code
        // removes and re-adds this same view.
        friendListView.addFooterView(nextPageBar); // 添加列表低端 “显示下一页”
        friendListView.setAdapter(friendListAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Tracks the visible window while scrolling and, once scrolling stops, loads bitmaps for
        // rows around it and frees the rest.
        friendListView.setOnScrollListener(new ListView.OnScrollListener(){
            /** 当前可见的最后一条 */
            int lastItem = 0;
            /** 当前可见的第一条 */
            int firstItem = 0;
            /** 当前可见数目 */
            int visbleCount = 0;
            @Override
            public void onScroll(AbsListView arg0, int fvi, int vic, int ic) {
                /** 减 2, 是不将“加载下一页”算进来的原因,顺便也不要把第一个算进来 */
                lastItem = (fvi + vic) - 2;
                // firstItem and visbleCount are the window used when the scroll goes idle; with
                // fvi 5 and vic 8 the loader later covers rows 2 to 15.
                firstItem = fvi;
                visbleCount = vic;
                place_visitor_FirstListItem = fvi;
            }
            @Override
            public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
                /** 非加载状态 && 是ListView空闲状态(paramInt == 0) &&列表有数据 */
                if (!isLoading && paramInt == 0 && allFriendUserVector != null && allFriendUserVector.size() > 0) {
                    // Fetching runs on a worker thread because addFriendUserPhoto calls getPicture
                    // for each image URL; MESSAGE_FLUSH_IMAGE then redraws the rows with the new
                    // bitmaps.
                    new Thread() {
                        @Override
                        public void run() {
                            //用于预加载可见区域及其前后三条的图片
                            addFriendUserPhoto(allFriendUserVector, firstItem, visbleCount);
                            sendMessage(MESSAGE_FLUSH_IMAGE,null);
                        }
                    }.start();
                    // Recycling runs at once on the UI thread and touches only rows outside the
                    // loader's window: those before firstItem minus 3 and those from firstItem
                    // plus visbleCount plus 3 on.
                    removeFriendUserPhoto(allFriendUserVector, firstItem, visbleCount);
                }
            }
        });
        // Shown by MESSAGE_NO_DATA when page 1 comes back with no rows.
        txtViewAllEmpty = (TextView) findViewById(R.id.empty_view);
        txtViewAllEmpty.setText("还没有信息");
    }

    /**
     * Runs getData off the UI thread, since the request inside it returns only after the server
     * answers and is then read straight away.
     */
    private void startLoadingData(final boolean isRefresh, final int page) {
        new Thread() {
            @Override
            public void run() {
                getData(isRefresh, page);
            }
        }.start();
    }

    /**
     * Requests one page, then reports through a handler message: an error, no rows, or a bind with
     * or without the footer. On any error or empty reply showPageForAll is decreased, so the next
     * footer tap asks for the same page again; for example a failed page 3 leaves the counter at 2
     * and the next tap requests 3.
     */
    private void getData(boolean isRefresh, int page) {
        // Stored in the field so the bind cases in the handler know whether to scroll back to the
        // top.
        this.isRefresh = isRefresh;
        lbsLocationData = ExploreHomeActivity.lbsLocationData;
        String requestUrl = "http://api.server.example:" + INFO.HOST_PORT + "/api/explore/friends.xml";
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("lbs_ver", "3"));
        params.add(new BasicNameValuePair("lbs", lbsLocationData));
        params.add(new BasicNameValuePair("range", range));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("pois", "true"));

        FriendsBiz friendsbiz = new FriendsBiz();
        // httpPostUpdate fills friendsbiz; afterwards it holds either an error or the parsed
        // Friends bean, checked in that order.
        Network.getNetwork(this).httpPostUpdate(requestUrl, params, friendsbiz);
        if (friendsbiz.getError() != null) {
            // responseString is set before the message is sent so that the handler's toast shows
            // this text.
            responseString = friendsbiz.getError().getErrorMessage();
            sendLocalMessage(MESSAGE_GET_DATA_ERROR);
            showPageForAll--;
            return;
        }
        Friends friends = friendsbiz.getFriends();
        if (friends == null) {
            responseString = "Friends bean is null";
            sendLocalMessage(MESSAGE_GET_DATA_ERROR);
            showPageForAll--;
            return;
        }
        tempFriendUserVector = friends.getFriends();
        // An empty reply on page 1 means there is nothing to show at all; on a later page it only
        // means the list has ended.
        if (tempFriendUserVector == null || tempFriendUserVector.size() < 1) {
            if (page == 1) // 拉到0条数据了
                sendMessage(MESSAGE_NO_DATA, null);
            else // 不是第一页
                sendMessage(MESSAGE_NO_NEXTPAGE, null);
            showPageForAll--;
            return;
        }
		// 预加载刚拉到的这一页的头像和地点图标
		new Thread() {
			@Override
            public void run() {
				// A start of 0 and a count of the page size make addFriendUserPhoto cover the
				// whole new page: begin clamps from -3 to 0 and end from size plus 3 down to size.
				addFriendUserPhoto(tempFriendUserVector, 0, tempFriendUserVector.size());
				sendMessage(MESSAGE_FLUSH_IMAGE, null);
			}
		}.start();

		// A refresh replaces the list with the new page; any other load appends to a copy of the
		// shared vector, which the adapter receives on the next bind, so new rows show then.
		if (isRefresh)// 刷新的话,就直接把总Vector指向刚加载到的临时
		{
			allFriendUserVector = tempFriendUserVector;
		} else {// 加载下一页就是添加进去
			allFriendUserVector = new Vector<FriendUser>(allFriendUserVector);
			for (int i = 0; i < tempFriendUserVector.size(); i++) {
				FriendUser tempFriendUser = tempFriendUserVector.get(i);
				if (tempFriendUser == null)
					continue;
				UserConcise tempUserConcise = tempFriendUser.getUserConcise();
				if (tempUserConcise == null)
					continue;
				// br marks a friend whose user id is already in the list; rows added earlier in
				// this same loop are checked too, so repeats inside one page are also dropped.
				boolean br = false;
				// 下面这个for循环是过滤重复数据，因为有相同的动态出现
				for (int j = 0; j < allFriendUserVector.size(); j++) {
					if (allFriendUserVector.get(j).getUserConcise() != null && allFriendUserVector.get(j).getUserConcise().getId().equals(tempUserConcise.getId())) {
						br = true;
					}
				}
				if (!br)
					allFriendUserVector.add(tempFriendUser);
			}

		}
		// Fullness is judged by the fresh page's size, not the merged size: 20 rows keep the
		// footer and 19 or fewer remove it, even when duplicates reduced what was appended.
		if (tempFriendUserVector.size() >= 20)// 满页,有下一页
		{
			sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
		} else // 不满页,没有下一页
		{
			sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
		}
	}

    /**
     * Builds the handler on the UI thread that runs onCreate, so each case may touch views; the
     * worker threads only post message codes to it.
     */
    private void initHandler(){
        handler = new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what) {
                    case MESSAGE_GET_DATA_ERROR:{
                        // The error, bind and no-data cases clear isLoading so refresh and
                        // scroll-idle image work can run again.
                        isLoading = false;
                        Toast.makeText(ExploreAroundFriendActivity.this,responseString, Toast.LENGTH_SHORT).show();
                        topProgressBar.setVisibility(View.GONE);
                    }break;
                    case MESSAGE_FLUSH_IMAGE:{
                        // Redraws rows so bindData picks up bitmaps set by the loaders; the row
                        // data itself is unchanged.
                        friendListAdapter.notifyDataSetChanged();
                    }break;
                    case MESSAGE_BIND_DATA_WITH_FOOTER:{
                        isLoading = false;
                        nextPageBar.setVisibility(View.VISIBLE); //显示下一页
                        nextpageProgres.setVisibility(View.INVISIBLE);//下一页的进度条隐
                        nextBarTxtView.setText(R.string.nextpage);
                        friendListView.setVisibility(View.VISIBLE);
                        // A refresh removes the footer before loading, so it is re-added here when
                        // the new first page is full.
                        if (friendListView.getFooterViewsCount() == 0)
                            friendListView.addFooterView(nextPageBar);
                        // Hands the adapter the current vector; after a next-page load this is the
                        // new copy built in getData.
                        friendListAdapter.addData(allFriendUserVector);
                        if (isRefresh)
                            friendListView.setSelection(0);
                        topProgressBar.setVisibility(View.GONE);
                    }break;
                    case MESSAGE_BIND_DATA_WITHOUT_FOOTER:{
                        isLoading = false;
                        friendListView.setVisibility(View.VISIBLE);
                        // A count of 1 means the footer is still attached; removing it ends paging
                        // until a later full page adds it back.
                        if (friendListView.getFooterViewsCount() == 1) // 最后一页了
                            // 隐藏“显示下一页”
                            friendListView.removeFooterView(nextPageBar);
                        friendListAdapter.addData(allFriendUserVector);
                        if (isRefresh)
                            friendListView.setSelection(0);
                        topProgressBar.setVisibility(View.GONE);
                    }break;
                    case MESSAGE_NO_DATA:{// 拉到0条数据
                        isLoading = false;
                        txtViewAllEmpty.setVisibility(View.VISIBLE);
                    }break;
                    case MESSAGE_NO_NEXTPAGE:{// 不是第一页, 则没有下一页
                        // A later page with no rows ends paging, so the footer is taken out of the
                        // list.
                        friendListView.removeFooterView(nextPageBar);
                        Toast.makeText(ExploreAroundFriendActivity.this,
                                "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        topProgressBar.setVisibility(View.GONE);
                    }break;
                }
            }
        };
    }

    /**
     * Wraps a bare code in a Message for the handler built in initHandler; getData uses it for its
     * error reports, which carry no payload.
     */
    private void sendLocalMessage(int key){
        Message msg = new Message();
        msg.what = key;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the refresh item with its icon.
        menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
                R.drawable.refresh_menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_EXIT:{
                // Cancels any notification with the id R.layout.about, then calls exit().
                NotificationManager noti = (NotificationManager) this
                        .getSystemService(NOTIFICATION_SERVICE);
                noti.cancel(R.layout.about);
                exit();
            }break;
            case MENU_REFRESH:{
                // Refresh is refused with a toast while isLoading is set.
                if (!isLoading) {
                    // The footer comes off first; the bind message adds it back only if the new
                    // page 1 is full.
                    friendListView.removeFooterView(nextPageBar);
                    startLoadingData(true,1);
                    isLoading = true;
                    // showPageForAll goes back to 1 so the next footer tap after the refresh asks
                    // for page 2.
                    showPageForAll = 1;
                    topProgressBar.setVisibility(View.VISIBLE);
                    showPageForAll = 1;
                }else {
                    Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
                }
            }break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Advances showPageForAll and loads that page on a worker thread as a non-refresh, so its rows
     * are appended. For example after page 1 the first tap requests page 2, and if that request
     * fails getData sets the counter back to 1.
     */
    private void getNextPage() {
        showPageForAll++;
        if (showPageForAll > 1) {
            new Thread() {
                @Override
                public void run() {
                    getData(false, showPageForAll);
                }
            }.start();
        }
    }

    /**
     * Fetches missing bitmaps for rows from first minus 3 up to first plus count plus 2, clamped
     * to the vector: each avatar through getPicture with 0 and each place category icon with 1.
     * Rows that already hold a bitmap are skipped, so a repeat call only fetches what
     * removeFriendUserPhoto freed. For example first 5, count 8 and 20 rows cover rows 2 to 15,
     * and first 1 starts at row 0.
     */
    public void addFriendUserPhoto(Vector<FriendUser> friendUsers, int first, int count) {
        int begin = first - 3;
        if (begin < 0)
            begin = 0;
        int all = friendUsers.size();
        int end = (first + count) + 3;
        if (end > all)
            end = all;

        for (int i = begin; (i < end && i < friendUsers.size()); i++) {
            FriendUser friendUser = friendUsers.get(i);
            if (friendUser == null)
                continue;
            UserConcise userconcise = friendUser.getUserConcise();
            if (userconcise != null && userconcise.getProfile_image() == null)
                userconcise.setProfile_image(getPicture(userconcise.getProfile_image_url(), 0, null));

            FriendPois friendPois = friendUser.getFriendPois();
            if (friendPois == null)
                continue;
            Vector<FriendPoi> friendPoiVector = friendPois.getFriendPois();
            if (friendPoiVector == null || friendPoiVector.size() < 1)
                continue;
            for (int j = 0; j < friendPoiVector.size(); j++) {
                FriendPoi friendPoi = friendPoiVector.get(j);
                if (friendPoi == null)
                    continue;
                PoiConcise poiconcise = friendPoi.getPoiConcise();
                if (poiconcise == null)
                    continue;
                // Only places without a bitmap are fetched, so icons kept from an earlier pass are
                // reused.
                if (poiconcise.getCategory_image() == null) {
                    poiconcise.setCategory_image(getPicture(poiconcise.getCategory_image_url(), 1, null));
                }
            }
        }
    }

    /**
     * Recycles avatar and category bitmaps for rows outside the window that addFriendUserPhoto
     * keeps. With firstVisible 5, visibleCount 8 and 20 rows, rows 0 to 1 and 16 to 19 are freed.
     * When firstVisible is under 3, toBegin is negative and the first loop does nothing; when
     * fromEnd reaches size, the second loop does nothing.
     */
    public void removeFriendUserPhoto(Vector<FriendUser> friendUserVector, int firstVisible, int visibleCount) {
        int toBegin = (firstVisible - 3);
        int fromEnd = (firstVisible + visibleCount) + 3;
        int size = friendUserVector.size();

        // 可见区域之前三条以外的,图片内存都要释放
        for(int i=0;i<toBegin;i++) {
            FriendUser friendUser = friendUserVector.get(i);
            if(friendUser!=null) {
                UserConcise userconcise = friendUser.getUserConcise();
                /** 头像图 */
                Bitmap bmp = userconcise == null ? null : userconcise.getProfile_image();
                if(bmp!=null) {
                    // The reference is cleared before recycle so a later bind draws the default
                    // image instead of this bitmap, and the loader fetches it again.
                    userconcise.setProfile_image(null);
                    bmp.recycle();
                }
                FriendPois friendPois = friendUser.getFriendPois();
                if(friendPois==null)
                    continue;
                Vector<FriendPoi> friendPoiVector = friendPois.getFriendPois();
                if(friendPoiVector==null||friendPoiVector.size()<1)
                    continue;
                for(int j=0;j<friendPoiVector.size();j++) {
                    FriendPoi friendPoi = friendPoiVector.get(j);
                    if(friendPoi==null)
                        continue;
                    PoiConcise poiconcise = friendPoi.getPoiConcise();
                    if(poiconcise==null)
                        continue;
                    if(poiconcise.getCategory_image()!=null) {
                        bmp = poiconcise.getCategory_image();
                        if(bmp!=null) {
                            poiconcise.setCategory_image(null);
                            bmp.recycle();
                        }
                    }
                }
            }
        }
        // 可见区域之后三条以外的,图片内存都要释放
        for(int i=fromEnd;i<size;i++){
            // Same release as the first loop, for rows past the end of the window.
            FriendUser friendUser = friendUserVector.get(i);
            if(friendUser!=null) {
                UserConcise userconcise = friendUser.getUserConcise();
                /** 头像图 */
                Bitmap bmp = userconcise == null ? null : userconcise.getProfile_image();
                if(bmp!=null) {
                    userconcise.setProfile_image(null);
                    bmp.recycle();
                }
                FriendPois friendPois = friendUser.getFriendPois();
                if(friendPois==null)
                    continue;
                Vector<FriendPoi> friendPoiVector = friendPois.getFriendPois();
                if(friendPoiVector==null||friendPoiVector.size()<1)
                    continue;
                for(int j=0;j<friendPoiVector.size();j++) {
                    FriendPoi friendPoi = friendPoiVector.get(j);
                    if(friendPoi==null)
                        continue;
                    PoiConcise poiconcise = friendPoi.getPoiConcise();
                    if(poiconcise==null)
                        continue;
                    if(poiconcise.getCategory_image()!=null) {
                        bmp = poiconcise.getCategory_image();
                        if(bmp!=null) {
                            poiconcise.setCategory_image(null);
                            bmp.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats a distance in metres: above 1000 it shows kilometres with two decimals, otherwise
     * whole metres with the fraction dropped. For example 1234.5 gives 1.23 plus the km string,
     * 999.9 gives 999 plus the m string, and exactly 1000 stays 1000 in metres.
     */
    private String formatDestance(double dou)
    {
        StringBuffer sb = new StringBuffer();
        if (dou > 1000)// 超过1000米按公里显示
        {
            double kilometer = dou / 1000;
            String strDistance = String.format("%1$.2f", new Double(kilometer));
            sb.append(strDistance);
            sb.append(getString(R.string.place_home_distance_km));
        } else {
            int result = (new Double(dou)).intValue();
            sb.append(result);
            sb.append(getString(R.string.place_home_distance_m));
        }
        java.lang.String distance = sb.toString();
        return distance;
    }

    /**
     * Adapter over the vector handed in by addData; each row shows a friend's avatar and name, up
     * to three place slots, and a fourth slot that opens the friend's full place list.
     */
    public class FriendListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /** 头像和名字点击事件 */
        private View.OnClickListener mPortraitAndNameClickListener;
        private View.OnClickListener mPlaceInfoClickListener;

        /**
         * Swapped, never edited, by the adapter: addData only replaces the reference, and getData
         * builds a new vector for appended pages.
         */
        private Vector<FriendUser> data;

        public void addData(Vector<FriendUser> vector){
            data = vector;
            notifyDataSetChanged();
        }

        /**
         * Both listeners are created once and shared by every row; each reads its FriendUser from
         * the tag that getView sets on the clicked view at every bind.
         */
        public FriendListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mPortraitAndNameClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    Object friendUserObj = v.getTag();
                    if (friendUserObj instanceof FriendUser) {
                        UserConcise userConcise = ((FriendUser) friendUserObj).getUserConcise();
                        if (userConcise == null)
                            return;
                        String userId = userConcise.getId();
                        String screenName = userConcise.getScreen_name();
                        StatusFrom sfrom = userConcise.getFrom();

                        // A null from marks a user of this service; any other value opens the
                        // third-party detail screen, with empty strings in place of missing
                        // fields.
                        if (null == sfrom) {// 本站用户
                            if (null != userId) {
                                Intent intent = IntentUtil.newToFriendDetailActivityIntent(ExploreAroundFriendActivity.this, userId, screenName);
                                startActivity(intent);
                            }
                        } else {
                            String thirthpartId = "";
                            String portraitIcon = "";
                            if (null != userConcise) {
                                thirthpartId = userConcise.getStr_id();
                                portraitIcon = userConcise.getProfile_image_url();
                            }

                            String thirthpartName = sfrom.getId();
                            String thirthpartDisplayName = sfrom.getName();
                            // Both branches need a non-null user id, so a user without one opens
                            // no screen.
                            if (null != userId) {
                                Intent intent = IntentUtil.newToThirdPartFriendDetailActivityIntent(
                                        ExploreAroundFriendActivity.this,
                                        (null == thirthpartId) ? "" : thirthpartId,
                                        (null == thirthpartName) ? "" : thirthpartName,
                                        (null == portraitIcon) ? "" : portraitIcon,
                                        (null == screenName) ? "" : screenName,
                                        (null == thirthpartDisplayName) ? "" : thirthpartDisplayName);
                                startActivity(intent);
                            }
                        }
                   }
                }
            };
            mPlaceInfoClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    FriendUser frienduser = null;
                    Object friendUserObj = v.getTag();
                    if (friendUserObj instanceof FriendUser) {
                        frienduser = (FriendUser) friendUserObj;
                    }
                    if (frienduser == null)
                        return;
                    FriendPois friendpois = frienduser.getFriendPois();
                    if (friendpois == null)
                        return;
                    Vector<FriendPoi> friendpoisVector = friendpois.getFriendPois();
                    if (friendpoisVector == null || friendpoisVector.size() < 1)
                        return;
                    String poiID = null;
                    // The keyed tag names the slot: first, second and third pick the place at
                    // index 0, 1 or 2, and forth opens the full list for this friend.
                    String vTag = v.getTag(R.string.explore_friedns_view_tag).toString();
                    if ("first".equals(vTag)) {
                        poiID = friendpoisVector.get(0).getPoiConcise().getId();
                    }else if ("second".equals(vTag)) {
                        poiID = friendpoisVector.get(1).getPoiConcise().getId();
                    }else if ("third".equals(vTag)) {
                        poiID = friendpoisVector.get(2).getPoiConcise().getId();
                    }else if ("forth".equals(vTag)) {//"他们去过那些地方"
                        UserConcise userconcise = frienduser.getUserConcise();
                        if (userconcise == null)
                            return;
                        String userId = userconcise.getId();
                        String fromId;
                        if (userconcise.getFrom() == null)
                            fromId = "";
                        else
                            fromId = userconcise.getFrom().getId();
                        if (userId != null) {
                            // Passes the user id, the source id (empty for users of this service),
                            // the screen name and this screen's range.
                            Intent intentToDetail = new Intent(ExploreAroundFriendActivity.this, ExploreAroundFriendMoreActivity.class);
                            intentToDetail.putExtra("com.quarivio.client.kaikai.userId", userId);
                            intentToDetail.putExtra("com.quarivio.client.kaikai.fromId", fromId);
                            intentToDetail.putExtra("com.quarivio.client.kaikai.name", userconcise.getScreen_name());
                            intentToDetail.putExtra("com.quarivio.client.kaikai.range", range);
                            startActivity(intentToDetail);
                        }
                    }
                    // Only the three place slots set poiID; the forth slot leaves it null, so
                    // nothing more happens here for it.
                    if (poiID != null) {
                        Intent intentToDetail = new Intent(ExploreAroundFriendActivity.this, PlaceDetailActivity.class);
                        intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiID);
                        startActivity(intentToDetail);
                    }
                }
            };
        }

        public int getCount() {
            // Zero rows until the first bind message, while data is still null.
            return data == null ? 0 : data.size();
        }

        public FriendUser getItem(int position) {
            return data.get(position);
        }

        /**
         * The row position doubles as the id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's views so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            public ImageView portraitImgView;// 用户头像
            public TextView nameTxtView;// 用户真实名字
            public LinearLayout placeInfoParentView;// 地点的父层
            public View placeInfoLayoutView1;
            public View placeInfoLayoutView2;
            public View placeInfoLayoutView3;
            public View placeInfoLayoutView4;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;

            // Listeners are attached only when a row is inflated; recycled rows keep them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_explore_around_friend, null);
                viewholder = new ViewHolder();
                // 先找出各个，以后在处理
                viewholder.portraitImgView = (ImageView) convertView.findViewById(R.id.friend_portrait_iv);
                viewholder.nameTxtView = (TextView) convertView.findViewById(R.id.friend_name_tv);
                viewholder.placeInfoParentView = (LinearLayout) convertView.findViewById(R.id.place_info_parentview);
                viewholder.placeInfoLayoutView1 = convertView.findViewById(R.id.place_info1_layout);
                viewholder.placeInfoLayoutView2 = convertView.findViewById(R.id.place_info2_layout);
                viewholder.placeInfoLayoutView3 = convertView.findViewById(R.id.place_info3_layout);
                viewholder.placeInfoLayoutView4 = convertView.findViewById(R.id.place_info4_layout);

	            viewholder.portraitImgView.setOnClickListener(mPortraitAndNameClickListener);
	            viewholder.nameTxtView.setOnClickListener(mPortraitAndNameClickListener);
	            viewholder.placeInfoLayoutView1.setOnClickListener(mPlaceInfoClickListener);
	            viewholder.placeInfoLayoutView2.setOnClickListener(mPlaceInfoClickListener);
	            viewholder.placeInfoLayoutView3.setOnClickListener(mPlaceInfoClickListener);
	            viewholder.placeInfoLayoutView4.setOnClickListener(mPlaceInfoClickListener);
	            convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            FriendUser frienduser = getItem(position);

            // Tags are set again on every call because a recycled row may still carry the previous
            // friend.
            viewholder.portraitImgView.setTag(frienduser);
            viewholder.nameTxtView.setTag(frienduser);
            viewholder.placeInfoLayoutView1.setTag(frienduser);
            viewholder.placeInfoLayoutView1.setTag(R.string.explore_friedns_view_tag,"first");
            viewholder.placeInfoLayoutView2.setTag(frienduser);
            viewholder.placeInfoLayoutView2.setTag(R.string.explore_friedns_view_tag,"second");
            viewholder.placeInfoLayoutView3.setTag(frienduser);
            viewholder.placeInfoLayoutView3.setTag(R.string.explore_friedns_view_tag,"third");
            viewholder.placeInfoLayoutView4.setTag(frienduser);
            viewholder.placeInfoLayoutView4.setTag(R.string.explore_friedns_view_tag,"forth");
            // Every slot is hidden first so a recycled row shows none of its old places; bindData
            // then reveals one slot for each place it fills.
            setPlaceInfoLayoutViewGone(viewholder);
            bindData(viewholder, frienduser);

            return convertView;
        }

        /**
         * Fills the avatar, name and place slots, with child i of placeInfoParentView holding
         * place i. A missing bitmap shows the default face image, which also stands in for missing
         * category icons. With more than three places, the loop stops after the third and shows
         * the fourth child as the more entry; otherwise that child stays hidden.
         */
        private void bindData(ViewHolder viewholder, FriendUser frienduser) {
            UserConcise userConcise = frienduser.getUserConcise();
            if (userConcise != null) {
                if (userConcise.getProfile_image() != null) {
                    viewholder.portraitImgView.setImageBitmap(userConcise.getProfile_image());
                } else {
                    viewholder.portraitImgView.setImageResource(R.drawable.default_user_face_smaller);
                }
                viewholder.nameTxtView.setText(userConcise.getScreen_name());
            } else {
            	viewholder.portraitImgView.setImageResource(R.drawable.default_user_face_smaller);
                viewholder.nameTxtView.setText(null);
            }
            FriendPois friendPois = frienduser.getFriendPois();
            if (friendPois == null)
                return;

            Vector<FriendPoi> friendPoisVector = friendPois.getFriendPois();
            if (friendPoisVector == null || friendPoisVector.size() < 1)
                return;
            for (int i = 0; i < friendPoisVector.size(); i++) {
                FriendPoi friendPoi = friendPoisVector.get(i);
                if (friendPoi == null)
                    continue;
                PoiConcise poiconcise = friendPoi.getPoiConcise();
                if (poiconcise == null)
                    continue;

                // Null entries are skipped without moving the slot index, so a null at index 1
                // leaves slot 1 hidden and the next place goes into slot 2.
                View placeSlot = viewholder.placeInfoParentView.getChildAt(i);
                if (placeSlot != null)// 取出相应的地点
                    placeSlot.setVisibility(View.VISIBLE);

                if (poiconcise.getCategory_image() != null) {
                    if (viewholder.placeInfoParentView.getChildAt(i) != null) {
                        ImageView PlaceIcon = (ImageView) viewholder.placeInfoParentView.getChildAt(i).findViewById(R.id.place_category_iv);
                        if (PlaceIcon != null)
                            PlaceIcon.setImageBitmap(poiconcise.getCategory_image());
                    }
                } else {
                    if (viewholder.placeInfoParentView.getChildAt(i) != null) {
                        ImageView PlaceIcon = (ImageView) viewholder.placeInfoParentView.getChildAt(i).findViewById(R.id.place_category_iv);
                        if (PlaceIcon != null)
                            PlaceIcon.setImageResource(R.drawable.default_user_face_smaller);
                    }
                }
                double dis;
                // Distance is measured from PlaceHomeActivity.googleLoc when it is set, else from
                // its lat and lon fields; a result of 0 or less clears the text.
                if (PlaceHomeActivity.googleLoc != null) {
                    dis = SomeUtil.getDistance(PlaceHomeActivity.googleLoc.getLatitude(),PlaceHomeActivity.googleLoc.getLongitude()
                            , poiconcise.getLat(),poiconcise.getLon());
                    if (viewholder.placeInfoParentView.getChildAt(i) != null) {
                        TextView cate = (TextView) viewholder.placeInfoParentView.getChildAt(i)
                                .findViewById(R.id.place_distance_tv);
                        if (cate != null) {
                            cate.setText((dis > 0) ? formatDestance(dis) : null);
                        }
                    }
                } else {
                    dis = SomeUtil.getDistance(PlaceHomeActivity.lat,
                            PlaceHomeActivity.lon, poiconcise.getLat(),
                            poiconcise.getLon());
                    if (viewholder.placeInfoParentView.getChildAt(i) != null) {
                        TextView cate = (TextView) viewholder.placeInfoParentView.getChildAt(i)
                                .findViewById(R.id.place_distance_tv);
                        if (cate != null) {
                            cate.setText((dis > 0) ? formatDestance(dis) : null);
                        }
                    }
                }
                if (viewholder.placeInfoParentView.getChildAt(i) != null) {
                    TextView cateName = (TextView) viewholder.placeInfoParentView
                            .getChildAt(i)
                            .findViewById(R.id.place_name_tv);
                    if (cateName != null) {
                        cateName.setText(poiconcise.getName());
                    }
                }
                // 超过三个地点时只显示前三个,并显示"更多"入口
                if (friendPoisVector.size() > 3 && i == 2) {
                    viewholder.placeInfoParentView.getChildAt(3).setVisibility(
                            View.VISIBLE);
                    // Returning here skips the remaining places; with five places only indexes 0
                    // to 2 are drawn.
                    return;
                } else {
                    viewholder.placeInfoParentView.getChildAt(3).setVisibility(
                            View.GONE);
                }
            }
        }

        /**
         * Hides the first four children of placeInfoParentView, the three place slots and the more
         * entry, before each bind.
         */
        private void setPlaceInfoLayoutViewGone(ViewHolder viewholder) {
            viewholder.placeInfoParentView.getChildAt(0).setVisibility(View.GONE);
            viewholder.placeInfoParentView.getChildAt(1).setVisibility(View.GONE);
            viewholder.placeInfoParentView.getChildAt(2).setVisibility(View.GONE);
            viewholder.placeInfoParentView.getChildAt(3).setVisibility(View.GONE);
        }
    }
}
