/*
 * Shows every activity in a paged list, with the first page and later pages fetched on worker
 * threads. Results are posted to a UI-thread handler that feeds the adapter. ActivityAdapter keeps
 * its own count of activity rows and treats positions past that count as the "next page" footer
 * from its base class. A footer click raises mCurrenPage and loads the next page, which is merged
 * into the list the adapter already holds. The screen closes on resume unless the stored login
 * flag is set.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.ActivityShowList;
import com.quarivio.client.kaikai.common.AdapterWithNextPage;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.ListMergeUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.ActivityList;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.util.Vector;

public class PlaceActivityList_All extends BaseActivity {

	/**
	 * The first load uses this URL as is; later pages append "?page=N".
	 */
	static final String URL = "http://api.service.example:" + INFO.HOST_PORT + "/api/activity/activities.xml";

	static final int MSG_DATA_LOAD_FINISH = 10;
	static final int MSG_DATA_NEXT_PAGE_FINISH = 11;
	static final int MSG_DATA_ERROR = 12;
	/**
	 * Sent when a page holds fewer than 20 activities, or none, so the footer is hidden.
	 */
	static final int MSG_DATA_NO_MORE = 13;
	
	TextView mEmptyView;
    ListView mAllActivitiesView;
	View mTopProgressView;
	View mNextPageLayout;
	View mNextPageProgressView;
	TextView mNextPageView;
	View mBackView;
    
    Vector<ActivityDetail> mActivityDetailList;
    
    ActivityAdapter mAllActivitiesAdapter;
    
    // 处理列表
    LayoutInflater mInflater;

    // 翻页模式
    boolean mIsProcessing;
    /**
     * Raised on the worker thread just before a page request, and lowered by getNextPage on error.
     * For example, 1 becomes 2, and falls back to 1 if page 2 fails.
     */
    int mCurrenPage = 1;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon);

        // 初始化消息处理Handler
        initHandler();
        
        // 初始化界面
        initViews();
        
        //修改标题
        ((TextView)findViewById(R.id.title_name)).setText("所有活动");
        // 获取活动列表（网络获取，需要在Thread中执行）
        new Thread(new Runnable() {
			public void run() {
				getDataAction();
			}
		}).start();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // 检查是否已经登陆
    	SharedPreferences setting = getSharedPreferences("SETTING_Infos", 0);
    	// A missing "LOGINED" value counts as not logged in, so the screen finishes on every
    	// resume until it is set.
    	if (!setting.getBoolean("LOGINED", false)) {
            finish();
    	}
    }
	
    private void initViews() {
        mInflater = LayoutInflater.from(this);
        mTopProgressView = findViewById(R.id.topbar_progress);
        
        // 标题
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
        mBackView = findViewById(R.id.topbar_b_1);
        mBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        // 活动列表
        mAllActivitiesView = (ListView) findViewById(R.id.coupon_listview);
        
        // View，列表数据为空的显示
        mEmptyView = (TextView)findViewById(R.id.empty);
        // The list shows mEmptyView whenever the adapter's isEmpty, based on mSize, is true.
        mAllActivitiesView.setEmptyView(mEmptyView);
        
        // 活动列表的Adapter
        mAllActivitiesAdapter = new ActivityAdapter(this);
        
        // 下一页按钮文本读取
        mNextPageLayout = mInflater.inflate(R.layout.next_page, null);
        mNextPageProgressView = mNextPageLayout.findViewById(R.id.nextpage_progress);
        mNextPageProgressView.setVisibility(View.INVISIBLE);
        mNextPageView = (TextView)mNextPageLayout.findViewById(R.id.nextpage_tv);
        mNextPageView.setText(R.string.nextpage);
        
        // The footer is handed to the adapter, which serves it as a row, instead of being added to
        // the ListView.
        mAllActivitiesAdapter.setMoreView(mNextPageLayout);
        mAllActivitiesView.setAdapter(mAllActivitiesAdapter);

        // 活动Item点击事件
        mAllActivitiesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long itemId) {
				// Activity rows return an ActivityDetail. The footer position returns null, which
				// fails instanceof and reaches the next-page branch.
				Object item = parent.getAdapter().getItem(pos);
				if (item instanceof ActivityDetail) {
			    	// 活动Item，查看活动详情
			    	ActivityDetail actDetail = (ActivityDetail)item;
			    	String id = actDetail.getId();
					if (id != null && id.length() > 0) {
			            // 传递页面参数  -->  点击活动列表，获取活动的ID。
			    		Intent intent = new Intent(PlaceActivityList_All.this, PlaceActivityDetailActivity.class);
			    		intent.putExtra("id", actDetail.getId());
			    		String title = actDetail.getTitle();
			    		if (title == null) title = "";
			    		intent.putExtra("title", title);
                        String content = actDetail.getContent();
                        if (content == null) content = "";
			    		intent.putExtra("message", content);
                        String imageUrl = actDetail.getImage_url();
                        if (imageUrl == null) imageUrl = "";
			    		intent.putExtra("ImageUrl", imageUrl);
                        String closed = actDetail.getClosed();
                        if (closed == null) closed = "";
			    		intent.putExtra("state", closed);
			    		startActivity(intent);
					}
			    } else {
					// 如果已经Loading，跳过
					if (mIsProcessing) {
						return;
					}
					
					mIsProcessing = true;
					// 下一页，显示进度条和文字
					mNextPageProgressView.setVisibility(View.VISIBLE);
					mNextPageView.setText(R.string.nextpage_waiting);
					// 从服务器加载下一页Item
					new Thread(new Runnable() {
						public void run() {
							// Increments before the request, so getNextPage receives the new
							// number and can undo it on error.
							int nextPage = ++mCurrenPage;
							getNextPage(nextPage);
						}
					}).start();
				}
			}
		});
    }

    
    
    private void initHandler() {
        handler = new Handler() {
            @Override
			public void handleMessage(Message msg) {
                // Whatever the message, the switch is followed by notifyDataSetChanged, which
                // recounts the adapter's rows.
                switch (msg.what) {
                case MSG_DATA_LOAD_FINISH:
                    mTopProgressView.setVisibility(View.INVISIBLE);
                    // The adapter keeps this same Vector, so later merges into mActivityDetailList
                    // appear after a notify.
                    mAllActivitiesAdapter.setData(mActivityDetailList);
                    
                    // Example: 20 activities show the footer, while 12 or a null list hide it.
                    if (mActivityDetailList == null
                			|| mActivityDetailList.size() < 20
                	) {
                    	// 不足一页，没有下一页
                    	mAllActivitiesAdapter.setShowMoreView(false);
                    } else {
                    	// 满一页，显示下一页
                    	mAllActivitiesAdapter.setShowMoreView(true);
                    }
                    
                    // The no-data text is set only once the first load succeeds.
                    mEmptyView.setText(R.string.nodata_couponlistctivity);
                    break;

                case MSG_DATA_NEXT_PAGE_FINISH:
                    // 下一页进度条隐藏，文字变为  下一页
                    mNextPageProgressView.setVisibility(View.INVISIBLE);
                    mNextPageView.setText(R.string.nextpage);
                    break;

                case MSG_DATA_ERROR:
                	// 列表载入Progress消失
                    mTopProgressView.setVisibility(View.GONE);
                    
                    // 下一页进度条隐藏，文字变为  下一页
                    mNextPageProgressView.setVisibility(View.INVISIBLE);
                    mNextPageView.setText(R.string.nextpage);

					Toast.makeText(PlaceActivityList_All.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_DATA_NO_MORE:
                    mAllActivitiesAdapter.setShowMoreView(false);
                    break;
                }
                
                // 刷新列表
            	mAllActivitiesAdapter.notifyDataSetChanged();
            }
        };
    }

	/**
	 * 处理下一页活动显示
	 * @param nextPage
	 */
	final void getNextPage(int nextPage) {
		// Set again here because the click handler set it on the UI thread. It is cleared on both
		// paths below.
		mIsProcessing = true;
		ActivityShowList clsctShowList = new ActivityShowList();
		
		Network.getNetwork(this).httpGetUpdate(URL+"?page="+nextPage, clsctShowList);
		
		ProtocolError error = clsctShowList.getError();
		if (error != null) {
			mIsProcessing = false;
			// Rolls back the page raised by the click handler. The error's message text is passed
			// on for display.
			mCurrenPage--;
			sendMessage(MSG_DATA_ERROR, error.getErrorMessage());
		} else {
			ActivityList newClsctList = clsctShowList.getActivityList();
			if (newClsctList != null) {
				Vector<ActivityDetail> newClsctDetailList = newClsctList.getActivities();
				
				// Example: 20 new items keep paging on, while 5 or none send MSG_DATA_NO_MORE.
				// Either way the 5 are still merged.
				if (newClsctDetailList == null
                		|| newClsctDetailList.size() < 20
                ) {
					// 不足一页，没有下一页
                	sendMessage(MSG_DATA_NO_MORE, null);
                }
				
				if (newClsctDetailList != null) {
					// Merges into the Vector the adapter holds, so the next notify's recount
					// includes any rows added here.
					ListMergeUtil.mergeActivityDetailList(newClsctDetailList, mActivityDetailList);
				}
			} else {
				// 到达最后一页
				sendMessage(MSG_DATA_NO_MORE, null);
			}

			// Sent on every successful response, even after MSG_DATA_NO_MORE, so the footer's
			// progress and text are reset.
			sendMessage(MSG_DATA_NEXT_PAGE_FINISH, null);
			mIsProcessing = false;
		}
	}
	
    /**
     * 获取数据，并新建活动列表
     */
    final void getDataAction() {
    	// 表示在Loading
        mIsProcessing = true;

    	ActivityShowList clsctShowList = new ActivityShowList();
        // Blocks until the response is parsed into clsctShowList.
        Network.getNetwork(this).httpGetUpdate(URL, clsctShowList);
        
        ProtocolError error = clsctShowList.getError();
        if (error != null) {
            sendMessage(MSG_DATA_ERROR, error.getErrorMessage());
            // 表示Loading结束
            mIsProcessing = false;
        } else {
        	ActivityList clsctList = clsctShowList.getActivityList();

        	if (clsctList != null) {
        		// If the response has no list, mActivityDetailList keeps its previous value, null
        		// on the first load, and the adapter then shows no rows.
        		mActivityDetailList = clsctList.getActivities();
            }
        	
            sendMessage(MSG_DATA_LOAD_FINISH, null);
            // 表示Loading结束
            mIsProcessing = false;
        }
    }

    
    // 显示/隐藏  载入更多
    static class ActivityAdapter extends AdapterWithNextPage  {

		/**
		 * Must differ from 0, which getItemViewType uses for the footer row.
		 */
		protected static final int VIEW_TYPE_ITEM = 1;
    	
		private LayoutInflater mInflater;
		/**
		 * mSize below is a snapshot of this Vector's size, refreshed only by setData and
		 * notifyDataSetChanged.
		 */
		private Vector<ActivityDetail> mActivityList;
		
		// 当前数据数量
		private int mSize;
		
		public ActivityAdapter(Context context) {
			super();
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * A null list counts as zero rows, so later lookups never touch the list.
		 */
		public void setData(Vector<ActivityDetail> data) {
			if (data == null) {
				mSize = 0;
			} else {
				mSize = data.size();
			}
			
			mActivityList = data;
		}
		
		/**
		 * Clears the shared Vector itself. mSize stays stale until the next notifyDataSetChanged.
		 */
		public void clearData() {
			if (mActivityList != null) {
				mActivityList.clear();
			}
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Recounting here lets rows merged into the held Vector be shown without another
			// setData call.
			if (mActivityList == null) {
				mSize = 0;
			} else {
				mSize = mActivityList.size();
			}
			super.notifyDataSetChanged();
		}
		
		/**
		 * Drives the ListView's empty view; the footer row does not count.
		 */
		public boolean isEmpty() {
			return mSize == 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// 基类的类型数，加上活动Item一种
			return super.getViewTypeCount() + 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			// 两种类型
			// 1、活动Item, if less than container's size
			// 2、0（下一页）, else.
			return (position < mSize)?VIEW_TYPE_ITEM:0;
		}
		
		public int getCount() {
			// 载入更多，多一条Item
			return mSize + super.getCount();
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			// Returns null past mSize, and the click listener relies on that to recognise the
			// footer.
			return position < mSize ? mActivityList.get(position) : null;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getViewByType(position, getItemViewType(position), convertView, parent);
		}
		
		protected View getViewByType(int position, int viewType, View convertView,
				ViewGroup parent) {
			View v;
			switch (viewType) {
			case VIEW_TYPE_ITEM:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.activity_item, null);
				}
				
				// Source and time lines are hidden on every bind, including recycled rows.
				convertView.findViewById(R.id.poiext_source).setVisibility(View.GONE);
				convertView.findViewById(R.id.poiext_time).setVisibility(View.GONE);
				TextView poiNameView = (TextView)convertView.findViewById(R.id.poi_name);
				TextView poiextMessageView = (TextView)convertView.findViewById(R.id.poiext_message);
				
				ActivityDetail activityDetail = (ActivityDetail)getItem(position);
				poiNameView.setText(activityDetail.getTitle());
				poiextMessageView.setText(activityDetail.getContent());

				v = convertView;
				break;
				
			default:
				// Footer positions are drawn by the base class.
				v = super.getView(position, convertView, parent);
				break;
			}
			
			return v;
		}
	}	
}
