/*
 * Loads nearby statuses from the server one page at a time and shows them in a list with a
 * tappable "next page" footer. onCreate builds the handler and the views, then fetches page 1 on a
 * background thread. getData posts the request, merges the result into or replaces the shared
 * allTipsVector, and sends a message code that the handler turns into UI changes on the main
 * thread. The isLoading flag is set before next-page and refresh loads and cleared by each handler
 * branch that ends a request, which keeps loads from overlapping. showPageForAll tracks the last
 * page asked for, and when scrolling comes to rest, photo work runs for the visible rows.
 */
package com.quarivio.client.kaikai;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.StatusesNearbyBiz;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 周边点评
 *
 *
 */
public class ExploreAroundTipActivity extends BaseActivity {

	private static final int MENU_EXIT = Menu.FIRST;
	private static final int MENU_REFRESH = MENU_EXIT + 1;

	/**
	 * Message codes sent by getData and by the photo threads; each is handled by one case of the
	 * handler built in initHandler.
	 */
	public static final int MESSAGE_NEXT_ERROR = 1;
	public static final int MESSAGE_NO_NEXTPAGE = 2;
	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 3;
	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 4;
	public static final int IMAGE_FLUSH = 5;
	public static final int MESSAGE_NO_DATA = 6;
	
	private ProgressBar topProgressBar;
	private View topBack;
	private TextView txtViewAllEmpty;
	private ListView listView;
	private View nextPageBar;
	private TextView nextBarTxtView;
	private ProgressBar nextpageProgres;
	
	/**
	 * 保存地理信息
	 */
	public static String lbsLocationData = "";
	/**
	 * 信息
	 */
	private Vector<Status> allTipsVector;
	/**
	 * 列表适配器
	 */
	private StatusListAdapter tipsAdapter;
	/**
	 * 消息
	 */
	private String responseString;
	/**
	 * 范围
	 */
	private String range = "";
    /**
     * 正在加载时为真，防止重复请求
     */
    private boolean isLoading = false;
    /**
     * 标识是否是刷新操作
     */
    private boolean isRefresh = false;
    
    /**
     * Position of the first visible row, overwritten on every onScroll callback.
     */
    private int place_visitor_FirstListItem = 0;
    
    /**
     * 初始请求的页数
     */
    private int showPageForAll = 1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_around_tip);
		// Sent unchanged as the range request parameter; getStringExtra gives null when the
		// launching intent lacks this extra.
		range = getIntent().getStringExtra("com.quarivio.client.kaikai.range");
		
		allTipsVector = new Vector<Status>();
		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		TextView title = (TextView) findViewById(R.id.function_name);
		title.setText("点评列表");
		topBack = findViewById(R.id.normal_topbar_back);
		topBack.setClickable(true);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // The handler and views must exist before loading starts, because the loading thread
        // reports back only through message codes whose handler branches touch listView, the
        // footer and the progress bars.
        initHandler();
		initUIComponent();
		// The first load is page 1 and not a refresh; isLoading stays false here.
		startLoadingData(false, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initUIComponent() {
		initListViewAll();
		initEmptyDataView();
	}
	
	/**
	 * 初始化listview
	 */
	private void initListViewAll() {
		// The footer starts hidden with its spinner invisible and becomes visible only when a full
		// page has been bound.
		nextPageBar = LayoutInflater.from(this).inflate(
				R.layout.next_page, null);
		nextBarTxtView = (TextView) nextPageBar
				.findViewById(R.id.nextpage_tv);
		nextpageProgres = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		nextpageProgres.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);
		tipsAdapter = new StatusListAdapter(this);
		
		listView = (ListView) findViewById(R.id.tip_listview);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		listView.addFooterView(nextPageBar);
		listView.setAdapter(tipsAdapter);
		// The list stays hidden until the first successful bind; an empty first page shows the
		// empty-text view instead.
		listView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItem = 0;
            int firstItem = 0;//设置第一条显示的数据
            int visbleCount = 0;
            @Override
            public void onScroll(AbsListView view,int firstVisibleItem, 
            		int visibleItemCount, int totalItemCount) {
                //设置最后一条显示的数据
                lastItem = firstVisibleItem + visibleItemCount - 2;
                // Records the visible window that the photo threads use, e.g. first 4 with 7
                // visible means rows starting at 4 and spanning 7 entries.
                firstItem = firstVisibleItem;
                //可见的条数
                visbleCount = visibleItemCount;
                place_visitor_FirstListItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Photo work runs only when scrolling has stopped, no page load is in progress,
            	// and the list holds at least one status.
            	if (!isLoading) {//防止重复请求
                        if (scrollState == SCROLL_STATE_IDLE) {
                            //只加载设定的范围
                            if(allTipsVector!=null&&allTipsVector.size()>0){
                            //用独立的线程更新图片
                            new Thread(){
                                @Override
                                public  void run() {
                                    addPhoto(allTipsVector, firstItem, visbleCount);
                                    sendMessage(IMAGE_FLUSH, null);
                                }
                            }.start();
                            //用独立的线程删除图片
                            new Thread(){
                                @Override
                                public  void run() {
                                    removePhoto(allTipsVector, firstItem, visbleCount);
                                }
                            }.start();
                        }
                      }
                 }
            }
        });
        
        listView.setOnItemClickListener(new StatusOnItemClickListener(this));
		nextPageBar.setClickable(true);
		nextPageBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps are ignored while a load runs; otherwise the footer shows its spinner and
				// waiting text before the next page is requested.
				if (isLoading)
					return;
				nextpageProgres.setVisibility(View.VISIBLE);
				nextBarTxtView.setText(R.string.nextpage_waiting);
				getNextPage();
			}
		});
	}

	/**
	 * 信息为空时的提示
	 */
	private void initEmptyDataView() {
		txtViewAllEmpty = (TextView) findViewById(R.id.empty_view);
		txtViewAllEmpty.setText("还没有点评");
	}
	

	/**
	 * 启动一个线程加载数据
	 * 
	 * @param isRefresh
	 * @param page
	 */
	private void startLoadingData(final boolean isRefresh, final int page) {
		// The network call runs off the main thread; its only path back to the UI is the message
		// codes.
		new Thread() {
			public void run() {
				getData(isRefresh, page);
			}
		}.start();
	}
	
	/**
	 * 获取数据
	 * 
	 * @param isRefresh
	 * @param page
	 */
     private void getData(final boolean isRefresh, final int page) {
	    	// Stored in the field so the handler's bind branches know whether to jump back to the
	    	// top row.
	    	this.isRefresh = isRefresh;
			// The location is re-read from ExploreHomeActivity on every request, so a refresh
			// sends the current value.
			lbsLocationData = ExploreHomeActivity.lbsLocationData;
			
			String url = "http://api.example:" + INFO.HOST_PORT + "/api/explore/statuses_nearby.xml";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("lbs_ver", "3"));
			params.add(new BasicNameValuePair("lbs", lbsLocationData));
			params.add(new BasicNameValuePair("range", range));
			params.add(new BasicNameValuePair("page", page + ""));

			StatusesNearbyBiz statusesNearby = new StatusesNearbyBiz();
			Network.getNetwork(ExploreAroundTipActivity.this).httpPostUpdate(url, params,
					statusesNearby);
			// The error text is stored before NEXT_ERROR is sent so that the toast can read it.
			// showPageForAll is stepped back so the next footer tap asks for the same page again:
			// page 2 fails, the counter goes to 1, and the next tap requests 2.
			if (statusesNearby.getError() != null) {
				responseString = statusesNearby.getError().getErrorMessage();
				sendMessage(MESSAGE_NEXT_ERROR, null);
				showPageForAll--;
			} else {
				Statuses tips = statusesNearby.getStatusesNearby();
				// A first page with no statuses shows the empty view and binds nothing.
				if (page == 1
						&& (tips == null || tips.getStatuses() == null || tips
								.getStatuses().size() <= 0)) {
					// 没有内容(初次获取到空结果)
					sendMessage(MESSAGE_NO_DATA, null);
				} else if (tips != null && tips.getStatuses() != null) {
					final Vector<Status> nextpageVector = tips.getStatuses();
					if (nextpageVector == null) {
						if (page == 1) {
							// 没有内容(初次获取到空结果)
							sendMessage(MESSAGE_NO_DATA, null);
						} else {
							// 是最后一页了
							sendMessage(MESSAGE_NO_NEXTPAGE, null);
						}
					} else {

						// Photos for the new page are prepared in a separate thread, followed by a
						// redraw; this runs alongside the merge below.
						new Thread(){
		               @Override
						public  void run() {
		            	   addPhoto(nextpageVector, 0, nextpageVector.size());
		            	   sendMessage(IMAGE_FLUSH, null);
		                }
		               }.start();
						// A refresh replaces the whole list with a copy of the new page, with null
						// entries removed.
						if (isRefresh) {
							Vector<Status> refreshedVector = new Vector<Status>(nextpageVector);
							refreshedVector.removeAll(Collections.singleton(null));
							allTipsVector = refreshedVector;
						} else {
							// When appending, null entries are skipped, and a status whose id
							// matches one already held is dropped. For example, held ids {1,2,3}
							// and a page of {3,4} add only 4.
							for (int i = 0; i < nextpageVector.size(); i++) {
								Status tempUserConcise = nextpageVector
										.get(i);
								boolean br = false;
								if (tempUserConcise != null) {
									for (int j = 0; j < allTipsVector.size(); j++) {
										if (allTipsVector.get(j).getId().equals(tempUserConcise.getId()))
											br = true;
									}
									if (!br)
										allTipsVector.add(tempUserConcise);
								}
							}
						}
						// A page of 20 or more statuses keeps the footer so more can be asked for.
						// A page of 12, or an empty later page, rebinds and removes the footer.
						if (nextpageVector.size() >= 20) {
							sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
						} else {
							sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
						}
					}
				} else {
					// This is reached when a later page comes back without a statuses list. The
					// counter is stepped back and the user is told it was the last page.
					showPageForAll--;
					if (page == 1) {
						// 没有内容(初次获取到空结果)
						sendMessage(MESSAGE_NO_DATA, null);
					} else {
						// 是最后一页了
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}
				}
			}
		}
	  
	  /**
		 * 获取下一页
		 */
		private void getNextPage() {
				// From the initial value 1, the first tap requests page 2.
				this.showPageForAll++;
				if (showPageForAll > 1) {
					isLoading = true;
					startLoadingData(false, showPageForAll);
				}
		}
		
		/**
		 * 处理消息
		 * object:显示的消息
		 * 
		 */
		private void initHandler(){
			// The Handler is created in onCreate, on the main thread, so each case below runs
			// there.
			handler = new Handler() {
				@Override 
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_NEXT_ERROR:
						// On error the footer stays attached, so the user can tap it again to
						// retry.
						nextpageProgres.setVisibility(View.GONE);
						Toast.makeText(ExploreAroundTipActivity.this,
								responseString, Toast.LENGTH_SHORT).show();
						isLoading = false;
						topProgressBar.setVisibility(View.GONE);
						break;
						
					case MESSAGE_NO_NEXTPAGE:
						// 已经是最后一页
						listView.removeFooterView(nextPageBar);
						Toast.makeText(ExploreAroundTipActivity.this, "已经是最后一页了",
								Toast.LENGTH_SHORT).show();
						isLoading = false;
						topProgressBar.setVisibility(View.GONE);
						break;
						
					case MESSAGE_BIND_DATA_WITH_FOOTER:
						// The whole list is rebound. The footer is re-added if an earlier last
						// page or refresh removed it.
						tipsAdapter.setData(allTipsVector);
						if (listView.getFooterViewsCount() == 0)
							listView.addFooterView(nextPageBar);
						if (isRefresh)
							listView.setSelection(0);
						nextPageBar.setVisibility(View.VISIBLE);
						nextpageProgres.setVisibility(View.INVISIBLE);
						nextBarTxtView.setText(R.string.nextpage);
						listView.setVisibility(View.VISIBLE);
						
						isLoading = false;
						topProgressBar.setVisibility(View.GONE);
						break;
						
					case MESSAGE_BIND_DATA_WITHOUT_FOOTER:
						tipsAdapter.setData(allTipsVector);
						// A count of 1 means the next-page bar is still attached.
						if (listView.getFooterViewsCount() == 1)
							// 设置加载界面不可见
							listView.removeFooterView(nextPageBar);
						if (isRefresh)
							listView.setSelection(0);
						listView.setVisibility(View.VISIBLE);
						
						isLoading = false;
						topProgressBar.setVisibility(View.GONE);
						break;
						
					case MESSAGE_NO_DATA:
						// Only the empty text appears; the list stays hidden.
						txtViewAllEmpty.setVisibility(View.VISIBLE);
						isLoading = false;
						topProgressBar.setVisibility(View.GONE);
						break;
						
					case IMAGE_FLUSH:
						// Redraws the rows after the photo threads finish their work.
						tipsAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			};
			
		}
		
		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Only the refresh item is added to the menu.
	        menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
	                R.drawable.refresh_menu);
	        return super.onPrepareOptionsMenu(menu);
	    }
		
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {
			case MENU_EXIT:
				NotificationManager nManager;
				// Cancels the notification posted under the id R.layout.about before exit() runs.
				nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nManager.cancel(R.layout.about);
				exit();
				break;
			case MENU_REFRESH:
				// Refresh is ignored while a load runs. Otherwise the footer is removed, page 1 is
				// reloaded as a refresh, and the counter is reset so the next footer tap asks for
				// page 2.
				if (!isLoading) {
					topProgressBar.setVisibility(View.VISIBLE);
					listView.removeFooterView(nextPageBar);
					isLoading = true;
					startLoadingData(true, 1);
					showPageForAll = 1;
				}
				break;
			default:
				break;
			}
	        return super.onOptionsItemSelected(item);
	    }
}
