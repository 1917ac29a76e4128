/*
 * Lists the around items of the nearby feed as categories, each showing a title and a count line,
 * and opens a list for the item's type when a row is tapped. onCreate wires the back button, hides
 * the second top-bar button, attaches the adapter and starts the inherited RequestStatusListTask
 * on a new thread. The handler passes aroundItems to the adapter on MSG_DATA_LOAD_FINISH. On every
 * message it shows or hides the top-bar progress view according to isProcessing. Each row view
 * carries its AroundItem as its tag, and the click listener reads that tag to choose the type to
 * open.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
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

import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.vo.AroundItem;

import java.util.Vector;

public class TipAroundCategoryActivity extends TipAroundBaseActivity{

	ListView aroundItemsV;
	TipAroundCategoryAdapter aroundItemAdapter;
	
	TextView topBackV;
	View topProgressV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tip_around_category);
		initHandler();
		topBackV = (TextView)findViewById(R.id.topbar_b_1);
		
		View.OnClickListener lsn = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}				
		};
		topBackV.setOnClickListener(lsn);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);	
				
		topProgressV = findViewById(R.id.topbar_progress);
		aroundItemsV = (ListView)findViewById(R.id.around_items);
		
		aroundItemAdapter = new TipAroundCategoryAdapter(this);
		aroundItemsV.setAdapter(aroundItemAdapter);
		aroundItemsV.setOnItemClickListener(new TipAroundCategoryOnItemClickListener(this));
		// The task starts only after the handler and adapter are set up, so the finish message
		// finds an adapter to fill.
		RequestStatusListTask task = new RequestStatusListTask();
		
		new Thread(task).start();
	}
	
	void initHandler() {
		// Messages that the worker thread sends through sendMessage arrive in this inherited
		// handler field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DATA_LOAD_FINISH:
					aroundItemAdapter.setData(aroundItems);
					break;
				}
				
				// This check runs for every message code, so the begin message shows the progress
				// view and the finish message hides it.
				if(isProcessing){
					topProgressV.setVisibility(View.VISIBLE);
				} else {
					topProgressV.setVisibility(View.INVISIBLE);
				}
				
			}	
	
		};
	}
	
	/**
	 * The adapter keeps its row count in mSize, which changes only when notifyDataSetChanged runs.
	 */
	class TipAroundCategoryAdapter extends BaseAdapter {
		
		private Vector<AroundItem> mData;
		private int mSize;
		private Context mContext;
		private LayoutInflater mInflater;

		public TipAroundCategoryAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		// 插入数据
		public void setData(Vector<AroundItem> data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			// If the data is null, mSize keeps its last value, which is 0 before any list has been
			// set.
			if (mData != null) {
				mSize = mData.size();
			}
			super.notifyDataSetChanged();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns null before any data has been set.
			return (mData != null) ? (mData.get(position)) : null;
		}

		
		@Override
		public View getView(int position, View view, ViewGroup parent) {	
			
			Object localItem = getItem(position);
			// Only rows whose item is an AroundItem get filled in.
			if(localItem instanceof AroundItem){
				AroundItem localAroundItem = (AroundItem)localItem;
				
				// A recycled view is reused as it is; a new view is inflated only when none is
				// given.
				if (view == null) {
					view = mInflater.inflate(R.layout.inflater_groupon_or_coupon, null);
				}
				// The tag carries the item to the click listener, which reads it from the row view
				// instead of looking it up by position.
				view.setTag(localItem);
				
				TextView couponOrGrouponV = (TextView)view.findViewById(R.id.coupon_or_groupon);
				// 优惠券还是团购
				couponOrGrouponV.setText(localAroundItem.getTitle());
				TextView amountV = (TextView)view.findViewById(R.id.counts_nearby);
				// 附近有xx个团购
				int count = localAroundItem.getCount();
				String localType = localAroundItem.getType();
				// Only types tuangou and weibo write a count line, and other types leave that text
				// as it is. For example, type tuangou with count 3 gives 附近有3个团购.
				if("tuangou".equals(localType)){					
					amountV.setText(new StringBuilder().append("附近有").append(count).append("个团购").toString());
				} else if("weibo".equals(localType)){
					amountV.setText(new StringBuilder().append("附近有").append(count).append("个微博").toString());
				} 
			}
			return view;
		}

		@Override
		public int getCount() {
			return mSize;
		}

	}
	
	class TipAroundCategoryOnItemClickListener implements AdapterView.OnItemClickListener {
		private Context mContext;

		public TipAroundCategoryOnItemClickListener(Context context) {
			mContext = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the tag that getView set, and rows without an AroundItem tag are
			// ignored.
			Object itemValue = view.getTag();
			if (itemValue instanceof AroundItem) {
				AroundItem item = (AroundItem)itemValue;
				
				String lat = "";
				String lon = "";
				if(PlaceHomeActivity.googleLoc != null){
					lat = "" + PlaceHomeActivity.googleLoc.getLatitude();
					lon = "" + PlaceHomeActivity.googleLoc.getLongitude();
				}
				// The next screen receives only the item's type.
				Intent startIntent = IntentUtil.newToAroundItemListActivity(mContext, item.getType());
				startActivity(startIntent);
			}
		}
    }
}
