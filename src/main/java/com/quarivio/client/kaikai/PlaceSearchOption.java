/*
 * Lets the user choose a search keyword and a distance range around a location, then opens
 * PlaceSearchResult with both. Hot words for the chosen range are fetched on a worker thread,
 * cached in PlaceSearchOptionContant for ten minutes, and shown in a list whose rows copy their
 * word into the search box. Background work reaches the UI only through the handler, which hides
 * the progress bar, replaces the search text or shows an error toast. The spinner index is kept in
 * the same static holder across visits.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.GetPoiCategories;
import com.quarivio.client.kaikai.biz.PoiHotwords;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Keyword;
import com.quarivio.client.kaikai.vo.PoiCategory;

import java.util.Vector;

public class PlaceSearchOption extends BaseActivity {
	private LayoutInflater playedWithInflate;
	private ListView hotwordListView;
	private Vector<Keyword> keywords;
	private static final int MESSAGE_PLACE_OPERADATA = 1;
	private static final int MESSAGE_PLACE_REPLACE=2;
	private View back;
	private EditText searchEditText;
	private HotAdapter hotAdapter;
	private Vector<PoiCategory> poiCategory;
	private String location = "";
	private View searchButton;
	private Spinner placeRange;
	/**
	 * Distance in meters, sent as the hot word range query and as the result extra; "5000" matches
	 * the default spinner index 3.
	 */
	private String rangeStr = "5000";
	/**
	 * While true, spinner selections start no fetch; a fetch sets it true and getHotwords sets it
	 * false, so a second selection during a fetch starts no other.
	 */
	private boolean firstTime = true;
	private String editDisply = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_search_option);
		Bundle searchInfo = this.getIntent().getExtras();
		location = searchInfo.getString("com.quarivio.client.kaikai.loca");
		((TextView)this.findViewById(R.id.place_search_location)).setText(location);
		editDisply = searchInfo.getString("com.quarivio.client.kaikai.keyworld");
		// A cached list can be shown at once, so the progress bar starts hidden.
		if(PlaceSearchOptionContant.saveVector!=null){
			this.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		}
		hotwordListView = (ListView) this.findViewById(R.id.place_search_oplist);
		playedWithInflate = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchEditText = (EditText) findViewById(R.id.place_search_et);
		searchEditText.clearFocus();
		searchEditText.setText(editDisply);
		// Runs on the main thread; the codes are the MESSAGE_PLACE_* constants, plus -1 from the
		// categories error path.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PLACE_OPERADATA:
					PlaceSearchOption.this.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					break;
				case MESSAGE_PLACE_REPLACE:
					searchEditText.setText((String)msg.obj);
					break;
				// Any other code, such as -1, treats msg.obj as an error text to show.
				default:
					PlaceSearchOption.this.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					Toast.makeText(PlaceSearchOption.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}

			}
		};
		// 返回按钮
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton = findViewById(R.id.place_search_bt);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchEditText.getText().toString();
				Intent toSearchResult = new Intent(PlaceSearchOption.this,PlaceSearchResult.class);
				toSearchResult.putExtra("com.quarivio.client.kaikai.keyword", keyword);
				toSearchResult.putExtra("com.quarivio.client.kaikai.range", rangeStr);
				toSearchResult.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(toSearchResult);
			}
		});
		// 可搜索范围
		placeRange = (Spinner) this.findViewById(R.id.option_spn_categories);
		String[] rangeDescription = { getString(R.string.open_range),getString(R.string.within_500meters),getString(R.string.within_1kilometers),getString(R.string.within_5kilometers),getString(R.string.within_10kilometers),getString(R.string.within_50kilometers),getString(R.string.within_100kilometers) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,rangeDescription);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		placeRange.setAdapter(adapter);
		// Restores the range picked on an earlier visit; the listener below maps the index back to
		// rangeStr.
		placeRange.setSelection(PlaceSearchOptionContant.selectedIndex);
		placeRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Index to meters: the default index 3 gives "5000", and index 0, the open range,
				// uses a very large distance.
				if (placeRange.getSelectedItemId() == 0) {
					rangeStr = "99999999";
				} else if (placeRange.getSelectedItemId() == 1) {
					rangeStr = "500";
				} else if (placeRange.getSelectedItemId() == 2) {
					rangeStr = "1000";
				} else if (placeRange.getSelectedItemId() == 3) {
					rangeStr = "5000";
				} else if (placeRange.getSelectedItemId() == 4) {
					rangeStr = "10000";
				} else if (placeRange.getSelectedItemId() == 5) {
					rangeStr = "50000";
				} else if (placeRange.getSelectedItemId() == 6) {
					rangeStr = "100000";
				}
				PlaceSearchOptionContant.selectedIndex = (int)position;
				// Only refetches after the first load has finished; setting firstTime to true
				// first blocks more fetches until getHotwords resets it.
				if(!firstTime){
					firstTime = true;
					findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
					new Thread() {
						@Override
						public void run() {
							if (getHotwords()) {
								handler.post(new OperaHotwords());
							}
						}
					}.start();
				}
				
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		
		if(PlaceSearchOptionContant.saveVector!=null){
			// cached hot words expire after ten minutes
			if(SystemClock.elapsedRealtime()-PlaceSearchOptionContant.startTime>=10*60*1000){
				this.startGetData();
				
			}else{
				keywords = PlaceSearchOptionContant.saveVector;
				handler.post(new OperaHotwords());
				// With data already in place, later range changes may start a fetch.
				firstTime = false;
			}
		}else{
			this.startGetData();
		}

		
	}
	/**
	 * Stamps the cache time before the request, so the ten-minute age counts from when the fetch
	 * started.
	 */
	private void startGetData(){
		PlaceSearchOptionContant.startTime = SystemClock.elapsedRealtime();
		new Thread() {
			@Override
			public void run() {
				if (getHotwords()) {
					handler.post(new OperaHotwords());
				}
			}
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Checked on every start, so coming back to this screen after a logout closes it.
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
		if (!settings.getBoolean("LOGINED", false)) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public class HotAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		public HotAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// keywords must be set before the adapter is attached; OperaHotwords is only posted
			// after that.
			return keywords.size();
		}
		public Keyword getItem(int position) {
			return keywords.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView placeNameTextView = null;
			// Reuses a recycled row and only inflates when the list gives none.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.place_search_hotword, null);
			}
			placeNameTextView = (TextView) convertView.findViewById(R.id.placevisitor_tv);
			placeNameTextView.setText(getItem(position).getKeyword());
			return convertView;
		}
	}

	/**
	 * Builds a fresh adapter over keywords and hides the progress bar; it must run on the main
	 * thread after keywords has been assigned.
	 */
	private class OperaHotwords implements Runnable {
		public void run() {
			hotAdapter = new HotAdapter(PlaceSearchOption.this);
			hotwordListView.setAdapter(hotAdapter);
			hotwordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> eachAdaper, View arg1,
						int position, long arg3) {
					// Tapping a hot word copies it into the search box through the handler; null
					// or empty words are ignored.
					if(eachAdaper.getItemAtPosition(position) instanceof Keyword){
						String keyworld = ((Keyword)eachAdaper.getItemAtPosition(position)).getKeyword();
						if(keyworld!=null&&!"".equals(keyworld)){
							sendMessage(MESSAGE_PLACE_REPLACE,keyworld);
						}
					}
				}
				
			});
			PlaceSearchOption.this.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		}
	}

	//得到周围相关的Hot Word
	private boolean getHotwords() {
		// Runs on a worker thread; the range query uses whatever rangeStr holds when the call is
		// made.
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/poi/hotwords.xml?range=" + rangeStr;
		PoiHotwords poiHotwords = new PoiHotwords();
		Network.getNetwork(this).httpGetUpdate(url, poiHotwords);
		firstTime = false;
		// On error the progress bar is hidden and the caller posts nothing.
		if(poiHotwords.getError()!=null){
			sendMessage(MESSAGE_PLACE_OPERADATA, null);
			return false;
		}
		if(poiHotwords.getKeywords()!=null){
			final Vector<Keyword> fetched = poiHotwords.getKeywords().getKeywords();
			// The cache gets a copy of the vector, so changes to the list the adapter reads do not
			// alter it.
			PlaceSearchOptionContant.saveVector = (Vector<Keyword>)fetched.clone();
			// keywords is assigned on the main thread, and this post is queued before the caller's
			// OperaHotwords, so the new adapter is built over the new list.
			handler.post(new Runnable() {
				public void run() {
					keywords = fetched;
					if (hotAdapter != null) {
						hotAdapter.notifyDataSetChanged();
					}
				}
			});
			return true;
		}
		// With no error and no data, the result depends on whether an earlier list is still in
		// place.
		return keywords!=null;
	}

	/**
	 * Loads POI categories into poiCategory; a server error goes to the handler with code -1 so
	 * its text is shown.
	 */
	private boolean getDataAction() {
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/poi/categories.xml";
		GetPoiCategories getPoiCategories = new GetPoiCategories();
		Network.getNetwork(this).httpGetUpdate(url, getPoiCategories);
		boolean isSuccess = false;
		if(getPoiCategories.getError()!=null){
			sendMessage(-1, getPoiCategories.getError().getErrorMessage());
		}else{
			if(getPoiCategories.getPoiCategories()!=null){
				poiCategory = getPoiCategories.getPoiCategories().getPoiCategories();
			}
			// poiCategory keeps any earlier value when the reply has no categories.
			if(poiCategory!=null){
				isSuccess = true;
			}
		}
		return isSuccess;
		
	}

}
