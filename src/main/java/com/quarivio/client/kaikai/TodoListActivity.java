/*
 * Shows a user's list of wanted places, loaded page by page from a remote XML endpoint. onCreate
 * wires the views and the handler, then a worker thread runs getData, which merges each page into
 * allTodosVector and reports back through message codes. The handler applies those codes to the
 * list, footer and empty view on the UI thread. The footer bar requests the next page and the menu
 * refresh restarts from page 1, and both are gated by isLoading. When scrolling stops, addPhoto
 * and removePhoto run on separate threads to fetch category images near the visible rows and drop
 * the rest, and IMAGE_FLUSH redraws the rows.
 */
package com.quarivio.client.kaikai;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.TodosBiz;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.Statuses;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TodoListActivity extends BaseActivity {
	
	
	private String userID;
	
	private TextView txtViewAllEmpty;
	
	private Vector<Status> allTodosVector;
	
	/**
	 * True while a page request is in flight; set on the UI thread when a load starts and cleared
	 * by the handler on every outcome except IMAGE_FLUSH.
	 */
	private boolean isLoading = false;
	
	/**
	 * Error text written by the loader thread before it sends MESSAGE_NEXT_ERROR, then shown as a
	 * toast by the handler.
	 */
	private String responseString;
	
	/**
	 * Codes the worker threads send to the handler created in initHandler; each one selects a
	 * single UI update.
	 */
	public static final int MESSAGE_NEXT_ERROR = 1;
	
	/**
	 * Updated from onScroll with the first visible list position.
	 */
	private int place_visitor_FirstListItem = 0;
	
	public static final int MESSAGE_NO_NEXTPAGE = 2;
	
	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 3;
	
	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 4;
	
	public static final int IMAGE_FLUSH = 5;
	
	public static final int MESSAGE_NO_DATA = 6;
	
	/**
	 * Last page number requested; getNextPage increments it before a load, and getData decrements
	 * it again when a load fails or returns no list, so the following request asks for the same
	 * page again.
	 */
	private int showPageForAll = 1;
	
	private ListView listView;
	
	private TodoListAdapter todosAdapter;
	
	private View nextPageBar;
	
	private TextView nextBarTxtView;
	
	private ProgressBar nextpageProgres;
	
	private View topBack;

	private ProgressBar topProgressBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_list);
		allTodosVector = new Vector<Status>();
		// The starting intent must carry extras; getExtras() returning null would throw here.
		userID = getIntent().getExtras().getString("com.quarivio.client.kaikai.userID");
		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		((TextView) findViewById(R.id.function_name)).setText("想去列表");
		topBack = (View) findViewById(R.id.normal_topbar_back);
		topBack.setClickable(true);
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// The handler has to exist before the first load starts, because the worker thread reports
		// every outcome through it.
		initHandler();
		initUIComponent();
		startLoadingData(true, 1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initUIComponent() {
		
		initListViewAll();
		initEmptyDataView();
	}
	
	private void initListViewAll() {
		nextPageBar = LayoutInflater.from(TodoListActivity.this).inflate(R.layout.next_page, null);
		nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpageProgres = (ProgressBar) nextPageBar.findViewById(R.id.nextpage_progress);
		nextpageProgres.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);
		todosAdapter = new TodoListAdapter(TodoListActivity.this);
		listView = (ListView) findViewById(R.id.todo_listview);
		// The footer is added before setAdapter, which older ListView versions require; it stays
		// GONE until a full page arrives.
		listView.addFooterView(nextPageBar);
		listView.setAdapter(todosAdapter);
		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			
			int firstItem = 0;
			
			int visbleCount = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && allTodosVector != null && allTodosVector.size() > 0) {
					new Thread() {
						public void run() {
							addPhoto(allTodosVector, firstItem, visbleCount);
							sendMessage(IMAGE_FLUSH, null);
						};
					}.start();
					new Thread() {
						public void run() {
							removePhoto(allTodosVector, firstItem, visbleCount);
						};
					}.start();
				}

			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer occupies position data.size(), for which getItem returns null, so
				// tapping it does nothing here; its own click listener handles paging.
				Status todo = todosAdapter.getItem(position);
				if (todo != null) {
					PoiConcise poiconcise = todo.getPoi_concise();
					if (poiconcise != null) {
						String poiID = poiconcise.getId();
						if (poiID != null) {
							Intent toPlaceDetai = new Intent(TodoListActivity.this, PlaceDetailActivity.class);
							toPlaceDetai.putExtra("com.quarivio.client.kaikai.PoiId", poiID);
							startActivity(toPlaceDetai);
						}
					}
				}
			}
			
		});
		nextPageBar.setClickable(true);
		nextPageBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while any load runs, so one page is never requested twice at once.
				if (isLoading) return;
				nextpageProgres.setVisibility(View.VISIBLE);
				nextBarTxtView.setText(R.string.nextpage_waiting);
				getNextPage();
			}

		});
	}
	
	private void initEmptyDataView() {
		txtViewAllEmpty = (TextView) findViewById(R.id.empty_view);
		txtViewAllEmpty.setText("还没有想去信息");
	}
	
	private void startLoadingData(final boolean isRefresh, final int page) {
		new Thread() {
			public void run() {
				getData(isRefresh, page);
			}
		}.start();
	}
	
	private void getData(boolean isRefresh, int page) {
		// Runs on a worker thread, so results reach the UI only through sendMessage.
		if (userID == null) {
			responseString = "userID没有数据";
			sendMessage(MESSAGE_NEXT_ERROR, null);
		} else {
			// The id and page go both in the query string and in the posted pairs.
			final String url = "http://api.example:" + INFO.HOST_PORT + "/api/users/todos.xml?id=" + userID + "&page=" + page;
			final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", userID));
			nameValuePairs.add(new BasicNameValuePair("page", page+""));
			TodosBiz todosBiz = new TodosBiz();
			Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, todosBiz);
			if (todosBiz.getError() != null) {
				responseString = todosBiz.getError().getErrorMessage();
				// Undoes the increment made by getNextPage, so the next footer tap retries the
				// same page.
				showPageForAll -= 1;
				sendMessage(MESSAGE_NEXT_ERROR, null);
			} else {
				final Statuses todos = todosBiz.getTodos();
				if (page == 1 && (todos == null || todos.getStatuses() == null || todos.getStatuses().size() <= 0)) {
					sendMessage(MESSAGE_NO_DATA, null);
				} else if (todos != null && todos.getStatuses() != null) {
					final Vector<Status> nextpageVector;
					nextpageVector = todos.getStatuses();
					if (nextpageVector == null) {
						if (page == 1) {
							sendMessage(MESSAGE_NO_DATA, null);
						} else {
							sendMessage(MESSAGE_NO_NEXTPAGE, null);
						}
					} else {
						new Thread() {
							public void run() {
								// With first 0 and count equal to the page size, addPhoto clamps
								// begin from -3 to 0 and end from size+3 to size, so every entry
								// of the new page gets its image. These are the same objects
								// merged below, so the flush shows the images in the list.
								addPhoto(nextpageVector, 0, nextpageVector.size());
								sendMessage(IMAGE_FLUSH, null);
							};
						}.start();
						// add only the todos that are not in the list yet
						for (int i = 0; i < nextpageVector.size(); i++) {
							Status tempUserConcise = nextpageVector.get(i);
							boolean br = false;
							if (tempUserConcise != null) {
								// Linear scan by id over the whole list, so a page that overlaps
								// an earlier one adds only its new entries.
								for (int j = 0; j < allTodosVector.size(); j++) {
									if (allTodosVector.get(j).getId().equals(tempUserConcise.getId())) {
										br = true;
									}
								}
								if (!br) {
									allTodosVector.add(tempUserConcise);
								}
							}
						}
						// A page of 20 or more entries keeps the footer so another page can be
						// requested; a shorter page is taken as the last one.
						if (nextpageVector.size() >= 20) {
							sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
						} else {
							sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
						}
					}
				} else {
					// Same page rollback as the error path, used when the response holds no status
					// list.
					showPageForAll -= 1;
					if (page == 1) {
						sendMessage(MESSAGE_NO_DATA, null);
					} else {
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}
				}
			}
		}
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, IMAGE_FLUSH included, hides the top progress bar that a refresh
				// shows.
				topProgressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case MESSAGE_NEXT_ERROR:
					nextpageProgres.setVisibility(View.GONE);
					Toast.makeText(TodoListActivity.this, responseString, Toast.LENGTH_SHORT).show();
					isLoading = false;
					break;
					
				case MESSAGE_NO_NEXTPAGE:
					// Once removed, the footer stays out of the list until a later bind with a
					// full page adds it back.
					listView.removeFooterView(nextPageBar);
					isLoading = false;
					Toast.makeText(TodoListActivity.this, "已经是最后一页了" , Toast.LENGTH_SHORT).show();
					break;
					
				case MESSAGE_BIND_DATA_WITH_FOOTER:
					// Re-adds the footer if an earlier short page or MESSAGE_NO_NEXTPAGE removed
					// it.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(nextPageBar);
					}
					nextPageBar.setVisibility(View.VISIBLE);
					nextpageProgres.setVisibility(View.INVISIBLE);
					nextBarTxtView.setText(R.string.nextpage);
					listView.setVisibility(View.VISIBLE);
					// The adapter keeps its own copy of allTodosVector, taken here on the UI thread.
					// A refresh hands it the cleared vector so the list empties at once.
					todosAdapter.addData(allTodosVector);
					// isLoading is cleared by every message that ends a load.
					isLoading = false;
					break;
					
				case MESSAGE_BIND_DATA_WITHOUT_FOOTER:
					listView.setVisibility(View.VISIBLE);
					listView.removeFooterView(nextPageBar);
					todosAdapter.addData(allTodosVector);
					isLoading = false;
					break;
					
				case IMAGE_FLUSH:
					// Only redraws; the rows read the category images that addPhoto stored on the
					// shared PoiConcise objects.
					todosAdapter.notifyDataSetChanged();
					break;
					
				case MESSAGE_NO_DATA:
					// The list itself is left as it is; it stays hidden from startup unless a bind
					// made it visible.
					txtViewAllEmpty.setVisibility(View.VISIBLE);
					isLoading = false;
					break;
				}
			}
		};
	}
	
	//############### menu   #############
	
	private static final int MENU_EXIT = Menu.FIRST;
	private static final int MENU_REFRESH = Menu.FIRST + 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_EXIT:
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(R.layout.about);
				exit();
				break;
			
			case MENU_REFRESH:
				// Blocks a refresh while a load started here or from the footer is still loading.
				if (!isLoading) {
					// Hides the footer so it can't be tapped during the reload; a bind message
					// shows it again.
					nextPageBar.setVisibility(View.GONE);
					allTodosVector.clear();
					// Hands the adapter the now empty vector, clearing the rows before the first
					// page arrives.
					todosAdapter.addData(allTodosVector);
					showPageForAll = 1;
					startLoadingData(true, 1);
					// Set after the thread starts, yet the worker's messages are handled on this
					// UI thread only after this method returns, so the handler's reset always
					// comes later.
					isLoading = true;
					topProgressBar.setVisibility(View.VISIBLE);
				}
				
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//############### next page   #####################
	private void getNextPage() {
		// Example: after page 1 loads the counter is 1, so the first tap makes it 2 and requests
		// page 2.
		showPageForAll += 1;
		if (showPageForAll > 1) {
			isLoading = true;
			startLoadingData(false, showPageForAll);
		}
	}
	

	//############### UITools   #############
	
	private String formatDestance(double dou) {
		StringBuffer sb = new StringBuffer();
		// Example: 1534.0 becomes "1.53" followed by the km string. Values of 1000 or less are
		// truncated instead, so 999.9 becomes "999" followed by the m string.
		if (dou > 1000) {
			dou = dou / 1000;
			String strDistance = String.format("%1$.2f", new Double(dou));
			sb.append(strDistance);
			sb.append(getString(R.string.place_home_distance_km));
		}
		else {
			int result = new Double(dou).intValue();
			sb.append(result);
			sb.append(getString(R.string.place_home_distance_m));
		}
		String distance = sb.toString();
		return distance;
	}
	
	
	//############### UITools   #############
	
	/**
	 * 
	 * outter: TodoListAdapter class
	 * function: adapter for place lists
	 * 
	 */
	public class TodoListAdapter extends BaseAdapter {

		private LayoutInflater  layoutInflater;
		
		
		/**
		 * Snapshot copied from allTodosVector on each addData call, so the loader thread's appends
		 * never change what the list shows between binds.
		 */
		private Vector<Status> data;
		
		
		public TodoListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}
		
		
		public void addData(Vector<Status> data) {
			this.data = new Vector<Status>(data);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Zero before the first addData call.
			return data == null? 0: data.size();
		}

		@Override
		public Status getItem(int position) {
			return position >= data.size() ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// once, and later calls reuse the tag instead of looking the views up again.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listitem_place, null);
				viewholder.placeIconImgView = (ImageView)
					convertView.findViewById(R.id.listplace_iv_pic);
				viewholder.couponImgView = (ImageView)
					convertView.findViewById(R.id.coupon_image);
				viewholder.placeNameTxtView = (TextView)
					convertView.findViewById(R.id.listplace_tv_placename);
				viewholder.distanceTxtView = (TextView)
					convertView.findViewById(R.id.listplace_tv_distance);
				viewholder.addressTxtView = (TextView)
					convertView.findViewById(R.id.listplace_tv_location);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder)convertView.getTag();
			}
			Status todo = getItem(position);
			if (todo !=null) {
				bindData(viewholder, todo);
			}
			return convertView;
		}
		
		private void bindData(ViewHolder viewholder, Status status) {
			PoiConcise poiconcise = status.getPoi_concise();
			if (poiconcise != null) {
				if (poiconcise.getCategory_image() != null) {
					if (!"".equals(poiconcise.getCategory_image())) {
						viewholder.placeIconImgView.setImageBitmap(poiconcise.getCategory_image());
					} else {
						viewholder.placeIconImgView.setImageResource(R.drawable.shout_poi_pic);
					}
				} else {
					viewholder.placeIconImgView.setImageResource(R.drawable.shout_poi_pic);
				}
				
				String name = poiconcise.getName();
				if (name != null && !"".equals(name)) {
					viewholder.placeNameTxtView.setText(name);
				} else {
					viewholder.placeNameTxtView.setText("");
				}
				
				// Distance is measured from PlaceHomeActivity's googleLoc when it is set,
				// otherwise from its stored lat and lon; a result of 0 or less clears the text.
				if (PlaceHomeActivity.googleLoc != null) {
					double dis = SomeUtil.getDistance(PlaceHomeActivity.googleLoc.getLatitude(), PlaceHomeActivity.googleLoc.getLongitude(), poiconcise.getLat(), poiconcise.getLon());
					viewholder.distanceTxtView.setText(dis > 0 ? formatDestance(dis) : null);
				} else {
					double dis = SomeUtil.getDistance(PlaceHomeActivity.lat, PlaceHomeActivity.lon, poiconcise.getLat(), poiconcise.getLon());
					viewholder.distanceTxtView.setText(dis > 0 ? formatDestance(dis) : null);
				}
				
				String address = poiconcise.getAddress();
				if (address != null && !"".equals(address)) {
					viewholder.addressTxtView.setText(address);
				} else {
					viewholder.addressTxtView.setText("");
				}
			}
		}
		
		
		public class ViewHolder {
			public ImageView placeIconImgView;
			public ImageView couponImgView;
			public TextView placeNameTxtView;
			public TextView distanceTxtView;
			public TextView addressTxtView;
		}
	}
	//############### UITools   #############
	@Override
	public void addPhoto(Vector<? extends StatusConcise> statusneedAdd, int first, int count) {
		// Works on a window three rows wider on each side than the visible range. Example: first
		// 10 and count 5 give indices 7 through 17; with only 15 entries the end clamps to 15.
		int begin = first - 3;
		if (begin < 0) begin = 0;
		int all = statusneedAdd.size();
		int end = first + count + 3;
		if (end > all) end = all;
		for (int i = begin; i < end; i++) {
			Status status = null;
			// Reads under the vector's lock and rechecks the size, because a refresh may clear the
			// list while this thread runs.
			synchronized (statusneedAdd) {
				if (i < statusneedAdd.size()) status = (Status) statusneedAdd.get(i);
			}
			if (status != null) {
				PoiConcise poiConcise = status.getPoi_concise();
				// Only entries without an image are fetched, so repeated scroll stops don't load
				// the same image again.
				if (poiConcise != null && poiConcise.getCategory_image() == null) {
					String imageUrl = poiConcise.getCategory_image_url();
					if (imageUrl != null) {
						// Stores what getPicture returns on the shared PoiConcise, where bindData
						// picks it up on the next redraw.
						poiConcise.setCategory_image(getPicture(imageUrl, 4, null));
					}
				}
			}
		}
		
	}
	
	/**
	 * Frees category images outside the window addPhoto loads, so only rows near the screen hold
	 * bitmaps.
	 */
	@Override
	public void removePhoto(Vector<? extends StatusConcise> statusneedRemove, int first, int count) {
		int all = statusneedRemove.size();
		int removeup = first - 3;
		int end = first + count + 3;
		// Example: first 10 and count 5 give removeup 7 and end 18, so indices 0 to 6 and from 18
		// onward are cleared, matching addPhoto's 7 to 17.
		if (removeup > 0) {
			for (int i = 0; i < removeup; i++) {
				Status status = null;
				synchronized (statusneedRemove) {
					// Same locked read and size recheck as in addPhoto, since the list may shrink
					// during the loop.
					if (i < statusneedRemove.size()) status = (Status) statusneedRemove.get(i);
				}
				if (status != null) {
					if (status.getId() != null) {
						PoiConcise poiConcise = status.getPoi_concise();
						if (poiConcise != null && poiConcise.getCategory_image() != null) {
							poiConcise.setCategory_image(null);
						}
					}
				}
			}
		}
		if (all > end) {
			for (int i = end; i < all; i++) {
				Status status = null;
				synchronized (statusneedRemove) {
					if (i < statusneedRemove.size()) status = (Status) statusneedRemove.get(i);
				}
				if (status != null) {
					if (status.getId() != null) {
						PoiConcise poiConcise = status.getPoi_concise();
						if (poiConcise != null && poiConcise.getCategory_image() != null) {
							poiConcise.setCategory_image(null);
						}
					}
				}
			}
		}
	}
}
