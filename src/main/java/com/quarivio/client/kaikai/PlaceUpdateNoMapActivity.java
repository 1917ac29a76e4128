/*
 * Lets the user edit an existing place's name, address, phone, city and category, then posts the
 * changes to the server. onCreate fills the form from intent extras, builds a Handler that turns
 * background results into toasts and view changes, and wires the back, submit and category
 * controls. Submit packs the fields into name-value pairs and runs setDataAction on a new thread,
 * which reports back through sendMessage codes that the handler switches on. The category dialog
 * keeps nowWhichCategoryId and nowWhichCategory, which submit reads, and maps left-pane positions
 * to server ids through a fixed, non-sequential table. allowAdd blocks a second submit until the
 * handler receives any message.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.GetPoiCategories;
import com.quarivio.client.kaikai.biz.PoiUpdate;
import com.quarivio.client.kaikai.common.GroupLeftAdapter;
import com.quarivio.client.kaikai.common.GroupRightAdapter;
import com.quarivio.client.kaikai.util.CategoryArrayUtil;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.PoiCategory;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 修改地点非地图
 * 
 */
public class PlaceUpdateNoMapActivity extends BaseActivity {

	private String sendUrl = "";
	
	private GetPoiCategories getPoiCategories;
	/**
	 * Filled by getDataAction and read by the handler under MESSAGE_OPERADATA, so that message is
	 * sent only after this is assigned.
	 */
	private Vector<PoiCategory> poiCategory;

	private static final int MESSAGE_OPERADATA = 0x001;
	/**
	 * No handler case matches this code, so receiving it only re-enables submit and hides the
	 * progress indicator.
	 */
	private static final int MESSAGE_NODATA = 0x003;

	private static final int MESSAGE_NOTICE_TOAST = 0x006;
	private static final int MESSAGE_ERROR_TOAST = 0x008;

	private Spinner placeCategories;
	private EditText poiName;
	private EditText placeAddress;
	private EditText placeTelephone;
	private EditText placeCity;

	private Button addButton;
	private PoiUpdate poiUpdate;

	/**
	 * Cleared when a submit starts and set again by the handler on every message, success or
	 * error, so only one request runs at a time.
	 */
	private boolean allowAdd = true;

	/**
	 * Spinner position to preselect; stays 0 when no category name matches.
	 */
	private int categorySeq = 0;

	private String lbsData = "";

	private String placeName = "";// 过渡，中转数据
	private String addstr = "";
	private String cityStr;
	private String phoneStr;
	private String placeId = "";
	private String categroyName;
	private TextView tv1;
	private View back;

	private Button updateButton;
	/**
	 * These defaults pair with left-pane position 0 in showCategory, which maps to id "1".
	 */
	private String nowWhichCategoryId = "1";
	private String nowWhichCategory = "餐饮美食";
	private TextView categroyTextView;
	AlertDialog categroyAlert;
	private View categroyViw;
	/**
	 * Left-pane position of the committed category; setRightVelue compares it with the clicked
	 * position to decide whether to show a right-side selection.
	 */
	private int currentLeftInt = 0;
	/**
	 * Right-pane entries for the left group now shown; replaced on each left click and read by the
	 * right-pane click listener.
	 */
	private String[] categroyRightItem;
	private String poiCategoryStrID;
	private String poiClassifyStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_update);

		Bundle bundle = getIntent().getExtras();
		this.placeId = bundle.getString("com.quarivio.client.kaikai.poiid");
		this.placeName = bundle.getString("com.quarivio.client.kaikai.poiname");
		this.addstr = bundle.getString("com.quarivio.client.kaikai.poiAddress");
		this.cityStr = bundle.getString("com.quarivio.client.kaikai.city");
		this.phoneStr = bundle.getString("com.quarivio.client.kaikai.phone");
		this.categroyName = bundle.getString("com.quarivio.client.kaikai.categoryname");
		
		poiCategoryStrID = getIntent().getStringExtra("com.quarivio.client.kaikai.categoryStr");
		// The extra replaces the default id only when it is non-empty.
		if(poiCategoryStrID != null && !"".equals(poiCategoryStrID)){
			nowWhichCategoryId = poiCategoryStrID;
		}
		
		poiClassifyStr = getIntent().getStringExtra("com.quarivio.client.kaikai.classifyStr");
		// A non-empty classify extra updates both the stored name sent on submit and the visible
		// label.
		if(poiClassifyStr != null && !"".equals(poiClassifyStr)){
			nowWhichCategory =poiClassifyStr;
			((TextView) findViewById(R.id.cateory_tx)).setText(nowWhichCategory);
		}

		((TextView) findViewById(R.id.placeadd_tv_1)).setText("");

		((TextView) findViewById(R.id.title_name)).setText("编辑地点资料");

		addButton = (Button) findViewById(R.id.topbar_b_2);
		// The top-bar button is hidden because this screen submits through submit_btn.
		addButton.setVisibility(View.GONE);

		placeCategories = (Spinner) findViewById(R.id.placeadd_spn_categories);

		poiName = (EditText) findViewById(R.id.placeadd_et_name);
		if (this.placeName != null)
			poiName.setText(this.placeName);

		placeAddress = (EditText) findViewById(R.id.placeadd_et_address);
		placeTelephone = (EditText) findViewById(R.id.placeadd_et_telephone);

		if (this.phoneStr != null)
			placeTelephone.setText(this.phoneStr);

		placeCity = (EditText) findViewById(R.id.placeadd_et_city);

		if (this.addstr != null)
			placeAddress.setText(this.addstr);
		if (this.cityStr != null)
			placeCity.setText(this.cityStr);

		findViewById(R.id.topbar_progress).setVisibility(View.GONE);

		// Created in onCreate, so messages sent from worker threads are handled on the UI thread,
		// where views may be changed.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				allowAdd = true;
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);

				switch (msg.what) {
				case MESSAGE_OPERADATA:
					String[] category = new String[poiCategory
							.size()];

					for (int i = 0; i < poiCategory.size(); i++) {
						PoiCategory tmpPoiCate = (PoiCategory) poiCategory
								.elementAt(i);
						category[i] = tmpPoiCate.getName();
						// The last category whose name equals categroyName wins; e.g. names [A,B]
						// with categroyName "B" give categorySeq 1.
						if (categroyName != null && !"".equals(categroyName)) {
							if (categroyName.equals(tmpPoiCate.getName()))
								categorySeq = i;
						}
					}

					// 适配器
					ArrayAdapter adapter = new ArrayAdapter(
							PlaceUpdateNoMapActivity.this,
							android.R.layout.simple_spinner_item, category);
					// 设置样式
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 加载适配器
					placeCategories.setAdapter(adapter);
					placeCategories.setSelection(categorySeq);

					break;
				case MESSAGE_NOTICE_TOAST:
					Toast.makeText(PlaceUpdateNoMapActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();

					// changeHashMap runs before finish so it acts while the activity is still
					// alive.
					changeHashMap();

					finish();

					break;
				case MESSAGE_ERROR_TOAST:
					Toast.makeText(PlaceUpdateNoMapActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		back = (View) findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlaceUpdateNoMapActivity.this.finish();
				// Also closes the static PlaceAddNoMapActivityOne instance when one is held, so
				// leaving here closes that screen too.
				if (PlaceAddNoMapActivityOne.placeAddNoMapActivityOne != null) {
					PlaceAddNoMapActivityOne.placeAddNoMapActivityOne.finish();
				}
			}
		});

		updateButton = (Button) findViewById(R.id.submit_btn);

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (allowAdd) {
					allowAdd = false;
					findViewById(R.id.topbar_progress).setVisibility(
							View.VISIBLE);
					String pName = poiName.getText().toString();
					String pAddress = placeAddress.getText().toString();
					String pTelephone = placeTelephone.getText().toString();
					String pCity = placeCity.getText().toString();

					// The port comes from INFO.HOST_PORT.
					final String url = "http://api.example:" + INFO.HOST_PORT + "/api/poi/update.xml";
					final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs
							.add(new BasicNameValuePair("id", placeId));
					nameValuePairs.add(new BasicNameValuePair("name", pName));
					// Id and category are always sent and classify whenever it is non-null;
					// address, phone and city are left out when blank rather than sent empty.
					nameValuePairs.add(new BasicNameValuePair("category", nowWhichCategoryId + ""));
					if(nowWhichCategory!=null)
					   nameValuePairs.add(new BasicNameValuePair("classify", nowWhichCategory));
					if (pAddress != null && !pAddress.equals(""))
						nameValuePairs.add(new BasicNameValuePair("address",
								pAddress));
					if (pTelephone != null && !pTelephone.equals(""))
						nameValuePairs.add(new BasicNameValuePair("phone",
								pTelephone));
					if (pCity != null && !pCity.equals(""))
						nameValuePairs.add(new BasicNameValuePair("city", pCity));

					// The HTTP call runs off the main thread; its outcome reaches the UI only
					// through the handler.
					new Thread() {
						public void run() {
							setDataAction(url, nameValuePairs);
						}
					}.start();

				}
			}
		});

		// Both callbacks are empty: the category sent on submit comes from nowWhichCategoryId, not
		// from this spinner.
		placeCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		categroyTextView = (TextView) findViewById(R.id.cateory_tx);
		categroyViw = (View) findViewById(R.id.cateory_rbg);
		categroyViw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCategory();
			}
		});
	}
	
	private void showCategory(){
		
		View cateView = LayoutInflater.from(this).inflate(R.layout.place_add_categroy, null);
		
		ListView lv_group = (ListView) cateView.findViewById(R.id.lvGroup);
		final ListView rv_group = (ListView) cateView.findViewById(R.id.riGroup);
		
		String[] lefts = getResources().getStringArray(R.array.create_category_all);
		
		final GroupLeftAdapter groupAdapter = new GroupLeftAdapter(this,lefts);
		String category =nowWhichCategory;
		
		// Ids map to left positions 1→0, 2→1, 3→2, 4→5, 5→3, 6→4; any other id leaves the
		// selection and currentLeftInt unchanged and looks up the right items by nowWhichCategory.
		int cateInt = Integer.parseInt(nowWhichCategoryId);
		if(cateInt==1){
			groupAdapter.setCurrentSelect(0);
			currentLeftInt = 0;
			category="餐饮美食";
		}else if(cateInt==2){
			groupAdapter.setCurrentSelect(1);
			currentLeftInt = 1;
			category="休闲娱乐";
		}else if(cateInt==3){
			groupAdapter.setCurrentSelect(2);
			currentLeftInt = 2;
			category="购物消费";
		}else if(cateInt==4){
			groupAdapter.setCurrentSelect(5);
			currentLeftInt = 5;
			category="运动健身";
		}else if(cateInt==5){
			groupAdapter.setCurrentSelect(3);
			currentLeftInt = 3;
			category="生活服务";
		}else if(cateInt==6){
			groupAdapter.setCurrentSelect(4);
			currentLeftInt = 4;
			category="旅游出行";
		}
		// Right-side items come from CategoryArrayUtil for the group name chosen above, trimmed by
		// cutLastItem.
		categroyRightItem = cutLastItem(CategoryArrayUtil
				.getCategoryArray(PlaceUpdateNoMapActivity.this, null, null,
						category));
		final GroupRightAdapter rightAdapter = new GroupRightAdapter(this,categroyRightItem);
		// Highlights the stored category in the right list, or position 0 when it is not found.
		rightAdapter.setCurrentSelect(findRightSideSelected(nowWhichCategory));
		
		lv_group.setAdapter(groupAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int count, long id) {
				groupAdapter.setCurrentSelect(count);
				groupAdapter.notifyDataSetChanged();
				// Only refreshes the right pane; nothing is committed until a right-side item is
				// clicked.
				setRightVelue(count, rightAdapter);
			}
		});
		rv_group.setAdapter(rightAdapter);
		rv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int count, long id) {
				// Commits both name and id; the id comes from the left position, e.g. left 3 with
				// item X stores X and "5".
				if (categroyRightItem != null && categroyRightItem.length > 0) {
					categroyTextView.setText(categroyRightItem[count]);
					nowWhichCategory = categroyRightItem[count];
					nowWhichCategoryId = findLeftSideSelectedCategroyInt(groupAdapter.getCurrentSelect());
					currentLeftInt = groupAdapter.getCurrentSelect();

				}
				categroyTextView.setTextColor(getResources().getColor(
						R.color.black));
				// The dialog closes even when the right list is empty and nothing was committed.
				categroyAlert.dismiss();
			}
		});

		categroyAlert = new AlertDialog.Builder(
				PlaceUpdateNoMapActivity.this)
		.setView(cateView)
		.show();
		
		
	}
	/**
	 * Maps left positions to group names in the same order as showCategory; a position outside 0–5
	 * falls back to the first group.
	 */
	private void setRightVelue(int count,GroupRightAdapter riA) {
		String category = "餐饮美食";
		if (count == 0) {
			category = "餐饮美食";
		} else if (count == 1) {
			category = "休闲娱乐";
		} else if (count == 2) {
			category = "购物消费";
		} else if (count == 3) {
			category = "生活服务";
		} else if (count == 4) {
			category = "旅游出行";
		} else if (count == 5) {
			category = "运动健身";
		}
		categroyRightItem = cutLastItem(CategoryArrayUtil
				.getCategoryArray(PlaceUpdateNoMapActivity.this, null, null,
						category));
		riA.setList(categroyRightItem);
		// Browsing a group other than the committed one clears the highlight with -1; e.g.
		// committed left 2, clicking left 0 shows no selection.
		if (count != currentLeftInt) {
			riA.setCurrentSelect(-1);
		} else {
			riA.setCurrentSelect(findRightSideSelected(nowWhichCategory));
		}
		riA.notifyDataSetChanged();
	}
	/**
	 * Linear search by exact string; returns 0 when nothing matches, so the first item is
	 * highlighted.
	 */
	private int findRightSideSelected(String select) {
		for (int i = 0; i < categroyRightItem.length; i++) {
			if (categroyRightItem[i].equals(select)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Inverse of the id table in showCategory; e.g. position 5 gives "4", and anything outside 0–5
	 * gives "1".
	 */
	private String findLeftSideSelectedCategroyInt(int select) {
		return select == 0 ? "1" : (select == 1 ? "2"
				: (select == 2 ? "3" : (select == 3 ? "5"
						: (select == 4 ? "6" : (select == 5 ? "4" : "1")))));
	}
	
	/**
	 * The result is one entry shorter than the input, so the input is expected to end with exactly
	 * one entry containing 更多 and hold it nowhere else; e.g. [A, B, 更多] gives [A, B]. Null or
	 * empty input gives an empty array.
	 */
	private String[] cutLastItem(String[] input){
		String[] str;
		if(input!=null && input.length>0){
			str = new String[input.length-1];
			for(int i =0;i<input.length;i++){
				String returnStr =input[i];
				if(returnStr.indexOf("更多")==-1){
					str[i] =returnStr;
				}
			}
			
		}else{
			str = new String[0];
		}
		return str;
	}
	
	/*
	 * 获取分类数据
	 */
	private boolean getDataAction(String url) {

		boolean result = false;

		// A fresh parser object each call, so an error from an earlier request does not carry
		// over.
		getPoiCategories = new GetPoiCategories();// 得到类

		Network.getNetwork(this).httpGetUpdate(url, getPoiCategories);// 获得网络连接和结果赋值

		if (getPoiCategories.getError() != null) {
			sendMessage(MESSAGE_ERROR_TOAST, getPoiCategories.getError()
					.getErrorMessage());
		} else {
			if (getPoiCategories.getPoiCategories() != null) {
				// If the response holds no categories, poiCategory keeps any earlier value and the
				// code below may still send MESSAGE_OPERADATA.
				poiCategory = getPoiCategories.getPoiCategories()
						.getPoiCategories();
			}
			if (poiCategory == null) {
				sendMessage(MESSAGE_NODATA, null);
			} else {
				sendMessage(MESSAGE_OPERADATA, null);
				result = true;
			}
		}

		return result;
	}

	/*
	 * 更新地点数据
	 */
	private boolean setDataAction(String url,
			ArrayList<NameValuePair> nameValuePairs) {
		boolean result = false;

		// Created anew for each update so getError and getResult reflect only this request.
		poiUpdate = new PoiUpdate();

		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, poiUpdate);

		if (poiUpdate.getError() != null) {
			sendMessage(MESSAGE_ERROR_TOAST, poiUpdate.getError()
					.getErrorMessage());
		} else {
			String updateResult = poiUpdate.getResult();
			if (updateResult == null) {
				sendMessage(MESSAGE_ERROR_TOAST, getString(R.string.operaFail));
			} else {

				try {
					// The server result must parse to a positive integer to count as success; e.g.
					// "3" succeeds, while "0" and "abc" both show the failure toast.
					int tmp = Integer.parseInt(updateResult);

					if (tmp > 0) {
						sendMessage(MESSAGE_NOTICE_TOAST,
								getString(R.string.operaOK) + ",已提交管理员审核");
						result = true;
					} else {
						sendMessage(MESSAGE_ERROR_TOAST,
								getString(R.string.operaFail));
					}
				} catch (NumberFormatException e) {
					sendMessage(MESSAGE_ERROR_TOAST,
							getString(R.string.operaFail));
				}

			}
		}

		return result;
	}

	@Override
	public void onStart() {
		// Runs on every start, so coming back to this screen while LOGINED is false in
		// SETTING_Infos closes it at once; a missing key counts as not logged in.
		super.onStart();

		/*
		 * 检测是否已经登录
		 */
		SharedPreferences settings = getSharedPreferences(
				"SETTING_Infos", 0);
		// 取得相应的值，如果没有该值，说明还未写入，用false作为默认值
		boolean logined = settings.getBoolean("LOGINED", false);

		if (!logined) {
			this.finish();
		}

	}
}
