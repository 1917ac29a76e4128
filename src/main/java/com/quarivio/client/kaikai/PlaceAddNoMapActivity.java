/*
 * Lets the user create a place from a name, coordinates, address and city passed in the launching
 * intent, choose its category in a two-list dialog, and post it to the server. Startup loads the
 * category list on a worker thread, and the add button posts the form on another. Both workers
 * report through sendMessage, and the handler updates the UI. The allowAdd flag, shared by the
 * button and the handler, allows one request at a time. After a successful create, the place is
 * optionally checked in, stored in preferences, and the detail screen replaces this one.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.GetPoiCategories;
import com.quarivio.client.kaikai.biz.PoiCheckin;
import com.quarivio.client.kaikai.biz.PoiCreate;
import com.quarivio.client.kaikai.common.GroupLeftAdapter;
import com.quarivio.client.kaikai.common.GroupRightAdapter;
import com.quarivio.client.kaikai.util.CategoryArrayUtil;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.PoiCategory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 没图的创建地点的页面
 * 
 */
public class PlaceAddNoMapActivity extends BaseActivity {
	/**
	 * Replaced on each category fetch. The startup thread reads its error after getDataAction
	 * returns.
	 */
	private GetPoiCategories getPoiCategories;

	AlertDialog categroyAlert;
	private TextView categroyTextView;
	private View categroyViw;

	private EditText placeAddress;
	private EditText placeTelephone;
	private EditText placeCity;
	private Spinner placeCategories;
	private Button addButton;
	private View back;
	private TextView tv1;

	private CheckBox checkBox;

	/**
	 * Filled on the fetch thread and read by the handler to build the spinner's names, so it must
	 * be set before MESSAGE_OPERADATA is handled.
	 */
	private Vector<PoiCategory> poiCategory;

	private String sendUrl = "";
	/**
	 * False while a create request is in flight; the handler sets it back to true on any message.
	 */
	private boolean allowAdd = true;

	private PoiCreate poiCreate;
	private String lbsData = "";
	private String placeName = "";
	private String addstr = "";
	private String citystr = "";
	private double threelat;
	private double threelon;

	private static final int MESSAGE_OPERADATA = 1;
	private static final int MESSAGE_NODATA = 3;
	private static final int MESSAGE_NOTICE_TOAST = 6;
	private static final int MESSAGE_ERROR_TOAST = 8;

	/**
	 * Left-group id sent as "category". It is kept in step with nowWhichCategory when a dialog
	 * item is picked.
	 */
	private String nowWhichCategoryId = "1";

	/**
	 * Sub-category name sent as "classify" and highlighted in the dialog's right list. The default
	 * is the first group's own name.
	 */
	private String nowWhichCategory = "餐饮美食";

	/**
	 * Entries currently shown in the dialog's right list. Both showCategory and setRightVelue
	 * replace it, and the right-list click reads it by position.
	 */
	private String[] categroyRightItem;

	/**
	 * Left index of the last saved category. It decides whether the right list shows a highlight.
	 */
	private int currentLeftInt = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_add);
		// The intent must carry extras, since bundle is dereferenced directly. Missing string keys
		// give null, which the address and city checks below allow for.
		Bundle bundle = this.getIntent().getExtras();
		placeName = bundle
				.getString("com.quarivio.client.kaikai.threename");
		addstr = bundle.getString("com.quarivio.client.kaikai.threeaddress");
		citystr = bundle.getString("com.quarivio.client.kaikai.threecity");
		threelat = bundle.getDouble("com.quarivio.client.kaikai.threelat");
		threelon = bundle.getDouble("com.quarivio.client.kaikai.threelon");
		lbsData = bundle.getString("com.quarivio.client.kaikai.threelbs");
		( (TextView) findViewById( R.id.title_name ) ).setText( "创建地点" );
		if("en".equals(Locale.getDefault().getLanguage().toLowerCase())){
			( (TextView) findViewById( R.id.placeadd_tv_1 ) ).setText( 
				getString(R.string.place_add_alert31)
					+placeName+getString(R.string.place_add_alert32)
			);
			
		}else{
			( (TextView) findViewById( R.id.placeadd_tv_1 ) ).setText( 
					getString(R.string.place_add_alert31)+placeName+getString(R.string.place_add_alert32) );
		}
		
		checkBox = (CheckBox) findViewById(R.id.placeadd_cb);
		checkBox.setChecked(true);
		addButton = (Button) findViewById(R.id.topbar_b_2);
		addButton.setBackgroundResource(R.drawable.top_b);
		addButton.setTextColor(getResources().getColor(R.color.white));
		addButton.setText("创建");

		placeCategories = (Spinner) findViewById(R.id.placeadd_spn_categories);

		placeAddress = (EditText) findViewById(R.id.placeadd_et_address);

		placeTelephone = (EditText) findViewById(R.id.placeadd_et_telephone);

		placeCity = (EditText) findViewById(R.id.placeadd_et_city);

		if (addstr != null)
			placeAddress.setText(addstr);

		if (citystr != null)
			placeCity.setText(citystr);

		// Runs on the UI thread. Before the switch, every message re-enables the add button and
		// hides the progress bar, so errors, MESSAGE_NODATA and success all end the pending state.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				allowAdd = true;
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				switch (msg.what) {
				case MESSAGE_OPERADATA:
					// Spinner labels are the category names in the order the server returned them.
					String[] category = new String[poiCategory.size()];
					for (int i = 0; i < poiCategory.size(); i++) {
						PoiCategory tmpPoiCate = poiCategory.elementAt(i);
						category[i] = tmpPoiCate.getName();
					}
					ArrayAdapter adapter = new ArrayAdapter(
							PlaceAddNoMapActivity.this,
							android.R.layout.simple_spinner_item, category);
					adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					placeCategories.setAdapter(adapter);
					break;

				case MESSAGE_ERROR_TOAST:
					Toast.makeText(PlaceAddNoMapActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;

				case MESSAGE_NOTICE_TOAST:
					Toast
							.makeText(PlaceAddNoMapActivity.this,
									(String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					// Passes the created place's id, name and address to the detail screen. finish
					// removes this screen from the back stack.
					Intent intentToDetail = new Intent(
							PlaceAddNoMapActivity.this,
							PlaceDetailActivity.class);
					intentToDetail
							.putExtra("com.quarivio.client.kaikai.PoiId",
									poiCreate.getPoi().getId());
					intentToDetail.putExtra("com.quarivio.client.kaikai.from",
							"add");
					intentToDetail
							.putExtra("com.quarivio.client.kaikai.poiName",
									poiCreate.getPoi().getName());
					intentToDetail.putExtra(
							"com.quarivio.client.kaikai.poiAddress", poiCreate
									.getPoi().getAddress());
					startActivity(intentToDetail);
					finish();
					break;
				}
			}
		};

		back = findViewById(R.id.topbar_b_1);
		// The back arrow also finishes the earlier step screen through its static reference when
		// that is set.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				if (PlaceAddNoMapActivityOne.placeAddNoMapActivityOne != null)
					PlaceAddNoMapActivityOne.placeAddNoMapActivityOne.finish();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores taps while a request is pending. This keeps one tap from posting two
				// creates.
				if (allowAdd) {
					allowAdd = false;
					findViewById(R.id.topbar_progress).setVisibility(
							View.VISIBLE);
					String pAddress = placeAddress.getText().toString();
					String pTelephone = placeTelephone.getText().toString();
					String pCity = placeCity.getText().toString();
					// Latitude and longitude come from the intent, not from the form. Only
					// address, phone and city are read from the edit fields.
					final String url = "http://poi-api.example:" + INFO.HOST_PORT
							+ "/api/poi/create.xml";
					final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs
							.add(new BasicNameValuePair("name", placeName));
					nameValuePairs
							.add(new BasicNameValuePair("lat", "" + threelat));
					nameValuePairs
							.add(new BasicNameValuePair("lon", "" + threelon));
					nameValuePairs.add(new BasicNameValuePair("rawgps", "false"));
					nameValuePairs.add(new BasicNameValuePair("category",
							"" + nowWhichCategoryId ));
					if(nowWhichCategory !=null)
					{
						nameValuePairs.add(new BasicNameValuePair("classify",
								nowWhichCategory ));
					}
					// Optional fields are sent only when non-empty, so a blank field is left out
					// of the request entirely.
					if (pAddress != null && !pAddress.equals(""))
						nameValuePairs
								.add(new BasicNameValuePair("address", pAddress));
					if (pTelephone != null && !pTelephone.equals(""))
						nameValuePairs
								.add(new BasicNameValuePair("phone", pTelephone));
					if (pCity != null && !pCity.equals(""))
						nameValuePairs.add(new BasicNameValuePair("city", pCity));
					( new Thread() {
						public void run() {
							setDataAction( url, nameValuePairs );
						}

					} ).start();
				}
			}
		});
		
		// Selections in this spinner are ignored. The submitted category comes from the dialog
		// fields.
		placeCategories.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
		
		categroyTextView = (TextView) findViewById( R.id.cateory_tx );
		categroyViw = findViewById( R.id.cateory_rbg );
		
		categroyViw.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showCategory();
			}});

		( new Thread() {

			public void run() {
				// Categories are requested once at startup.
				String url = "http://poi-api.example:" + INFO.HOST_PORT
						+ "/api/poi/categories.xml";
				if ( !getDataAction( url ) ) {
					// A toast is sent here only when there is no server error, because
					// getDataAction has already sent the server's error message.
					if ( getPoiCategories.getError() == null )
						sendMessage( MESSAGE_ERROR_TOAST, getString( R.string.getError ) );
				} else {
					sendMessage( MESSAGE_OPERADATA, null );
				}
			}

		} ).start();
	}

	@SuppressWarnings("unchecked")
	private boolean getDataAction(String url) {
		getPoiCategories = new GetPoiCategories();
		Network.getNetwork(this).httpGetUpdate(url, getPoiCategories);
		if (getPoiCategories.getError() != null) {
			sendMessage(MESSAGE_ERROR_TOAST, getPoiCategories.getError()
					.getErrorMessage());
			return false;
		} else {
			if (getPoiCategories.getPoiCategories()!=null)
				poiCategory = getPoiCategories.getPoiCategories().getPoiCategories();
			// A null list leads to MESSAGE_NODATA. The handler treats that only as the end of a
			// pending request.
			if (poiCategory == null) {
				sendMessage(MESSAGE_NODATA, null);
				return false;
			} else {
				sendMessage(MESSAGE_OPERADATA, null);
				return true;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean setDataAction(String url,
			ArrayList<NameValuePair> nameValuePairs) {
		poiCreate = new PoiCreate();
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, poiCreate);

		if (poiCreate.getError() != null) {
			sendMessage(MESSAGE_ERROR_TOAST, poiCreate.getError()
					.getErrorMessage());
			return false;
		} else {
			sendMessage(MESSAGE_NOTICE_TOAST, poiCreate.getMessage());
			// The check-in needs the id that the server assigned to the new place.
			if (checkBox.isChecked())
				checkinInAdd(poiCreate.getPoi().getId());
			return true;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
		boolean logined = settings.getBoolean("LOGINED", false);
		if (!logined) {
			finish();
		}
	}

	/**
	 * The hardware back key is swallowed. Only the top-bar back arrow leaves this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Performs a blocking POST that checks the user in at the new place's id and coordinates. It
	 * runs on the create worker thread.
	 */
	private void checkinInAdd(String poiID) {
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("id", poiID));
		params.add(new BasicNameValuePair("lat", "" + threelat));
		params.add(new BasicNameValuePair("lon", "" + threelon));
		params.add(new BasicNameValuePair("source", "AND"));
		params.add(new BasicNameValuePair("visibility", "all"));
		params.add(new BasicNameValuePair("lbs_ver", "3"));
		PoiCheckin poiCheckin = new PoiCheckin();
		String url = "http://poi-api.example:" + INFO.HOST_PORT
				+ "/api/poi/checkin.xml";
		Network.getNetwork(this).httpPostUpdate(url, params, poiCheckin);
		// Only a check-in without an error updates the stored last check-in name, id and
		// coordinates. Each value is committed separately.
		if (poiCheckin.getError() == null) {
			getSharedPreferences("SETTING_Infos", 0).edit().putString(
					"CHECKIN_NAME", this.placeName).commit();
			getSharedPreferences("SETTING_Infos", 0).edit().putString(
					"CHECKIN_ID", poiID).commit();
			String poiLac = ( threelat + "" );
			String poiLon = ( threelon + "" );
			if (poiLac != null && poiLon != null) {
				getSharedPreferences("SETTING_Infos", 0).edit().putString(
						"LASTCHECKIN_LAC", poiLac).commit();
				getSharedPreferences("SETTING_Infos", 0).edit().putString(
						"LASTCHECKIN_LON", poiLon).commit();
			}
		}
	}
	
	/**
	 * Builds and shows the two-list category dialog. The left list holds the groups and the right
	 * list holds the chosen group's sub-categories, with the current choice highlighted.
	 */
	private void showCategory() {
		View cateView = LayoutInflater.from( this ).inflate(
				R.layout.place_add_categroy, null );
		ListView lv_group = ( (ListView) cateView.findViewById( R.id.lvGroup ) );
		ListView rv_group = ( (ListView) cateView.findViewById( R.id.riGroup ) );

		String[] lefts = this.getResources().getStringArray(
				R.array.create_category_all );

		final GroupLeftAdapter groupAdapter = new GroupLeftAdapter( this, lefts );
		String category = nowWhichCategory;
		// Maps the stored id back to a left index. The order is not linear: for example, id 4
		// gives index 5, 运动健身, and id 5 gives index 3, 生活服务. nowWhichCategoryId must parse as an
		// integer.
		int cateInt = Integer.parseInt( nowWhichCategoryId );
		if ( cateInt == 1 ) {
			groupAdapter.setCurrentSelect( 0 );
			currentLeftInt = 0;
			category = "餐饮美食";
		} else if ( cateInt == 2 ) {
			groupAdapter.setCurrentSelect( 1 );
			currentLeftInt = 1;
			category = "休闲娱乐";
		} else if ( cateInt == 3 ) {
			groupAdapter.setCurrentSelect( 2 );
			currentLeftInt = 2;
			category = "购物消费";
		} else if ( cateInt == 4 ) {
			groupAdapter.setCurrentSelect( 5 );
			currentLeftInt = 5;
			category = "运动健身";
		} else if ( cateInt == 5 ) {
			groupAdapter.setCurrentSelect( 3 );
			currentLeftInt = 3;
			category = "生活服务";
		} else if ( cateInt == 6 ) {
			groupAdapter.setCurrentSelect( 4 );
			currentLeftInt = 4;
			category = "旅游出行";
		}
		// The right list is loaded from the group name rather than the sub-category, so the
		// current sub-category can be found in it.
		categroyRightItem = cutLastItem( CategoryArrayUtil.getCategoryArray( this,
				null, null, category ) );
		final GroupRightAdapter rightAdapter = new GroupRightAdapter( this,
				categroyRightItem );
		// If nowWhichCategory still holds the group name, as by default, findRightSideSelected
		// falls back to index 0.
		rightAdapter.setCurrentSelect( findRightSideSelected( nowWhichCategory ) );

		lv_group.setAdapter( groupAdapter );
		lv_group.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				groupAdapter.setCurrentSelect( position );
				groupAdapter.notifyDataSetChanged();
				// Changing the left group only reloads the right list. Nothing is saved until a
				// right item is clicked.
				setRightVelue( position, rightAdapter );
			}
		} );

		rv_group.setAdapter( rightAdapter );
		rv_group.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// Saves the right item's name and derives the id from the highlighted left group.
				// With an empty list, the dialog closes and nothing changes.
				if ( categroyRightItem != null && categroyRightItem.length > 0 ) {
					categroyTextView
							.setText( categroyRightItem[ position ] );
					nowWhichCategory = categroyRightItem[ position ];
					nowWhichCategoryId = findLeftSideSelectedCategroyInt( groupAdapter
							.getCurrentSelect() );
					currentLeftInt = groupAdapter.getCurrentSelect();
				}
				categroyTextView.setTextColor( getResources().getColor( R.color.black ) );
				categroyAlert.dismiss();
			}

		} );

		// The dialog is kept in a field so the right-list click can dismiss it.
		categroyAlert = new AlertDialog.Builder( PlaceAddNoMapActivity.this )
				.setView( cateView ).show();
	}

	/**
	 * Loads the sub-categories for left index count, where an unknown index falls back to the
	 * first group. The saved choice is highlighted only when count is the saved group, otherwise
	 * -1 clears the highlight.
	 */
	private void setRightVelue(int count, GroupRightAdapter riA) {
		String category = "餐饮美食";
		if ( count == 0 ) {
			category = "餐饮美食";
		}
		else if ( count == 1 ) {
			category = "休闲娱乐";
		}
		else if ( count == 2 ) {
			category = "购物消费";
		}
		else if ( count == 3 ) {
			category = "生活服务";
		}
		else if ( count == 4 ) {
			category = "旅游出行";
		}
		else if ( count == 5 ) {
			category = "运动健身";
		}
		categroyRightItem = cutLastItem( CategoryArrayUtil.getCategoryArray( this,
				null, null, category ) );
		riA.setList( categroyRightItem );
		if ( count != currentLeftInt ) {
			riA.setCurrentSelect( -1 );
		} else {
			riA.setCurrentSelect( findRightSideSelected( nowWhichCategory ) );
		}
		riA.notifyDataSetChanged();
	}

	/**
	 * Returns the index of select in the right list, or 0 when it is absent.
	 */
	private int findRightSideSelected(String select) {
		for ( int i = 0; i < categroyRightItem.length; i++ ) {
			String str = categroyRightItem[ i ];
			if ( str.equals( select ) ) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Reverse of the mapping in showCategory: left indexes 3, 4 and 5 map to ids 5, 6 and 4, and
	 * any other index maps to "1".
	 */
	private String findLeftSideSelectedCategroyInt(int select) {
		if ( select == 0 ) {
			return "1";
		}
		else if ( select == 1 ) {
			return "2";
		}
		else if ( select == 2 ) {
			return "3";
		}
		else if ( select == 3 ) {
			return "5";
		}
		else if ( select == 4 ) {
			return "6";
		}
		else if ( select == 5 ) {
			return "4";
		}
		return "1";
	}

	/**
	 * Copies the entries that do not contain 更多 into an array one shorter than the input. Null or
	 * empty input gives an empty array.
	 */
	private String[] cutLastItem(String[] input) {
		String[] ss = null;
		if ( input != null && input.length > 0 ) {
			ss = new String[input.length - 1];
			for ( int i = 0; i < input.length; i++ ) {
				String str = input[ i ];
				if ( str.indexOf( "更多" ) == -1 ) {
					ss[ i ] = str;
				}
			}
		}
		else {
			ss = new String[0];
		}

		return ss;
	}
}
