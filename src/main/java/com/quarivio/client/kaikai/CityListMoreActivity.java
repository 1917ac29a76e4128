/*
 * Shows every main city sorted by first letter, with an A–Z header row before each letter group
 * and a side index that jumps the list to a letter. getSortedData sorts the cities and fills
 * indexArrayList with each row's letter. It then inserts header entries into both lists at
 * matching positions, so the two stay aligned row for row. The adapter draws a row as a header
 * when its name is a single capital letter, and ListIndexView receives the same list and letter
 * index together with indexTxtView. A tap stores the city in SETTING_Infos and brings
 * CategoryHomeActivity to the front.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.util.CitysArrayUtil;
import com.quarivio.client.kaikai.view.ListIndexView;
import com.quarivio.client.kaikai.vo.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CityListMoreActivity extends BaseActivity {

	private CityListAdapter cityListAdapter;
	private ListIndexView listIndexView;
	private TextView indexTxtView;//显示A-Z
	/**
	 * One letter per list row, aligned with the adapter's data; filled by getSortedData and handed
	 * to ListIndexView.
	 */
	private ArrayList<String> indexArrayList = new ArrayList<String>();
	private ListView listView;

	private View topBack;
	private ProgressBar topProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list_more);
		
		// indexTxtView has to be looked up before initListView passes it to the index view.
		initIndexTxtView();
		
		initTopBar();
		
		initListView();
	}
	
	private void initIndexTxtView() {
		indexTxtView = (TextView)findViewById(R.id.indexTxtView);
		// Starts hidden; nothing in this activity makes it visible again.
		indexTxtView.setVisibility(View.GONE);
	}
	
	private void initTopBar() {
		topProgressBar = (ProgressBar)findViewById(R.id.topbar_progress);
		topProgressBar.setVisibility(View.GONE);	
		
		TextView functionName = (TextView)findViewById(R.id.function_name);
		functionName.setText("更多城市");
		
		topBack = findViewById(R.id.normal_topbar_back);
		topBack.setClickable(true);
		topBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {		
		listView = (ListView) findViewById(R.id.city_listview);
		// getSortedData also fills indexArrayList as a side effect, so this call has to come
		// before setListContent below.
		cityListAdapter = new CityListAdapter(this, getSortedData());
		listView.setAdapter(cityListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The gallery flag is set before the preferences are written and
				// CategoryHomeActivity is started.
				CategoryHomeActivity.needInitGallery = true;
				String cityname = null;
				String citycode = null;
				Object cityObj = parent.getItemAtPosition(position);
				if (cityObj instanceof City) {
					City city = (City)cityObj;
					cityname = cutCity(city.getName());
					citycode = city.getCode();
				}
				getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("sele_city", cityname).commit();
				getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("sele_city_code", citycode).commit();
				// Same rule as the hot-city list: "yes" only for a non-null code that differs from
				// the located city's code.
				if(citycode!=null&&!citycode.equals(LoginActivity.locateCityCode))
					getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("change_city", "yes").commit();
				else
					getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("change_city", "no").commit();
				Intent intentToCategory = new Intent(CityListMoreActivity.this, CategoryHomeActivity.class);
				// REORDER_TO_FRONT brings an existing CategoryHomeActivity instance forward
				// instead of stacking a new one, and this screen then finishes so Back does not
				// return to it.
				intentToCategory.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToCategory);
	    		CityListMoreActivity.this.finish();
			}
		});		
		
		// The index view gets the list, the letter list and the popup text view; by this point
		// indexArrayList already contains the header letters.
		listIndexView = (ListIndexView) findViewById(R.id.listindexView);
		listIndexView.setPairedListView(listView);
		listIndexView.setListContent(indexArrayList);
		listIndexView.setIndexTxtView(indexTxtView);
	}

	/**
	 * Sorts first so each letter's cities sit together, then uses indexOf to find the first row of
	 * each letter. Example: sorted letters [A, B, B, C] give index [A, B, B, C]. A is found at 0
	 * and a header goes there, giving [A, A, B, B, C]. B is then found at 2, giving [A, A, B, B,
	 * B, C], and C at 5. Letters with no city are skipped.
	 */
	private ArrayList<City> getSortedData() {
		ArrayList<City> cities = CitysArrayUtil.getAllMainCitys(this);
		
		// Collections.sort is stable, so cities sharing a letter keep the order in which
		// getAllMainCitys returned them.
		Collections.sort(cities, new CityComparator());
		for (City city : cities) {
			indexArrayList.add(city.getFirstCaracter());
		}
		// Letters are handled in ascending order and each header lands before its own group, so
		// later indexOf calls still find the first row of their group.
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			String charStr = String.valueOf(ch);
			int position = indexArrayList.indexOf(charStr);
			if (position != -1) {
				City cityAsIndex = new City();
				cityAsIndex.setCode("-1");// 设置这个项为CityIndex
				// The header is a City so it fits the list type; its name is the bare letter,
				// which is what getView checks to recognise it.
				cityAsIndex.setName(charStr);
				cityAsIndex.setFirstCaracter(charStr);
				cities.add(position, cityAsIndex);
				// Inserting the same letter at the same position keeps indexArrayList aligned with
				// cities.
				indexArrayList.add(position, charStr);
			}
		}
		return cities;
	}
	
	private class CityComparator implements Comparator<City> {

		/**
		 * Compares only the first character of each letter string by char value, so 'B' sorts
		 * before 'C' and cities with the same letter compare equal. If either letter string is
		 * null, the pair counts as equal.
		 */
		public int compare(City city1, City city2) {
			int compareVal = 0;
			String cityIndexStr1 = city1.getFirstCaracter();
			String cityIndexStr2 = city2.getFirstCaracter();
			if (cityIndexStr1 != null && cityIndexStr2 != null) {
				char cityIndexChar1 = cityIndexStr1.charAt(0);
				char cityIndexChar2 = cityIndexStr2.charAt(0);
				if (cityIndexChar1 < cityIndexChar2) {
					compareVal = -1;
				} else if (cityIndexChar1 == cityIndexChar2) {
					compareVal = 0;
				} else {
					compareVal = 1;
				}
			}
			return compareVal;
		}
	}
	
	private ArrayList<City> getAllCity() {
		ArrayList<City> allCityList = new ArrayList<City>();

		City city = new City();
		city.setName("啊客苏");
		city.setFirstCaracter("A");
		
		City city1 = new City();
		city1.setName("大连");
		city1.setFirstCaracter("D");
		
		City city2 = new City();
		city2.setName("北京");
		city2.setFirstCaracter("B");
		
		City city3 = new City();
		city3.setName("包头");
		city3.setFirstCaracter("B");
		
		City city4 = new City();
		city4.setName("厦门");
		city4.setFirstCaracter("X");
		
		City city5 = new City();
		city5.setName("日照");
		city5.setFirstCaracter("R");
		
		City city6 = new City();
		city6.setName("滁州");
		city6.setFirstCaracter("C");
		
		City city7 = new City();
		city7.setName("徐州");
		city7.setFirstCaracter("X");
		
		City city8 = new City();
		city8.setName("苏州");
		city8.setFirstCaracter("S");
		
		City city9 = new City();
		city9.setName("西安");
		city9.setFirstCaracter("X");
		
		City city10 = new City();
		city10.setName("乌鲁木齐");
		city10.setFirstCaracter("W");
		
		City city11 = new City();
		city11.setName("常州");
		city11.setFirstCaracter("C");
		
		City city12 = new City();
		city12.setName("泉州");
		city12.setFirstCaracter("Q");
		
		City city13 = new City();
		city13.setName("无锡");
		city13.setFirstCaracter("W");
		
		City city14 = new City();
		city14.setName("长沙");
		city14.setFirstCaracter("C");
		
		City city15 = new City();
		city15.setName("武汉");
		city15.setFirstCaracter("W");
		
		City city16 = new City();
		city16.setName("温州");
		city16.setFirstCaracter("W");
		
		City city17 = new City();
		city17.setName("黑龙江");
		city17.setFirstCaracter("H");
		
		City city18 = new City();
		city18.setName("酒泉");
		city18.setFirstCaracter("J");
		
		City city19 = new City();
		city19.setName("合肥");
		city19.setFirstCaracter("H");
		
		City city20 = new City();
		city20.setName("拉萨");
		city20.setFirstCaracter("L");
		
		City city21 = new City();
		city21.setName("荆州");
		city21.setFirstCaracter("J");
		
		City city22 = new City();
		city22.setName("鄂尔多斯");
		city22.setFirstCaracter("E");
		
		City city23 = new City();
		city23.setName("福州");
		city23.setFirstCaracter("F");
		
		City city24 = new City();
		city24.setName("南京");
		city24.setFirstCaracter("N");
		
		City city25 = new City();
		city25.setName("扬州");
		city25.setFirstCaracter("Y");
		
		City city26 = new City();
		city26.setName("连云港");
		city26.setFirstCaracter("L");
		
		City city27 = new City();
		city27.setName("合肥1");
		city27.setFirstCaracter("H");
		
		City city28 = new City();
		city28.setName("合肥2");
		city28.setFirstCaracter("H");
		
		City city29 = new City();
		city29.setName("合肥3");
		city29.setFirstCaracter("H");
		
		City city30 = new City();
		city30.setName("合肥4");
		city30.setFirstCaracter("H");
		
		City city31 = new City();
		city31.setName("合肥5");
		city31.setFirstCaracter("H");
		
		City city32 = new City();
		city32.setName("合肥6");
		city32.setFirstCaracter("H");
		
		City city33 = new City();
		city33.setName("合肥7");
		city33.setFirstCaracter("H");
		
		City city34 = new City();
		city34.setName("合肥8");
		city34.setFirstCaracter("H");
		
		City city35 = new City();
		city35.setName("深圳");
		city35.setFirstCaracter("S");
		
		City city36 = new City();
		city36.setName("重庆");
		city36.setFirstCaracter("C");
		
		City city37 = new City();
		city37.setName("镇江");
		city37.setFirstCaracter("Z");
		
		City city38 = new City();
		city38.setName("合肥9");
		city38.setFirstCaracter("H");
		
		City city39 = new City();
		city39.setName("合肥10");
		city39.setFirstCaracter("H");
		
		City city40 = new City();
		city40.setName("合肥11");
		city40.setFirstCaracter("H");
		
		City city41 = new City();
		city41.setName("合肥12");
		city41.setFirstCaracter("H");
		
		City city42 = new City();
		city42.setName("合肥13");
		city42.setFirstCaracter("H");
		
		City city43 = new City();
		city43.setName("合肥14");
		city43.setFirstCaracter("H");
		
		City city44 = new City();
		city44.setName("合肥15");
		city44.setFirstCaracter("H");
		
		City city45 = new City();
		city45.setName("合肥16");
		city45.setFirstCaracter("H");
		
		City city46 = new City();
		city46.setName("瓜州");
		city46.setFirstCaracter("G");
		
		City city47 = new City();
		city47.setName("营口");
		city47.setFirstCaracter("Y");
		
		City city48 = new City();
		city48.setName("辽宁");
		city48.setFirstCaracter("L");
		
		City city49 = new City();
		city49.setName("西双版纳");
		city49.setFirstCaracter("X");
		
		City city50 = new City();
		city50.setName("台湾");
		city50.setFirstCaracter("T");
		
		allCityList.add(city);
		allCityList.add(city1);
		allCityList.add(city2);
		allCityList.add(city3);
		allCityList.add(city4);
		allCityList.add(city5);
		allCityList.add(city6);
		allCityList.add(city7);
		allCityList.add(city8);
		allCityList.add(city9);
		allCityList.add(city10);
		allCityList.add(city12);
		allCityList.add(city12);
		allCityList.add(city13);
		allCityList.add(city14);
		allCityList.add(city15);
		allCityList.add(city16);
		allCityList.add(city17);
		allCityList.add(city18);
		allCityList.add(city19);
		allCityList.add(city20);
		allCityList.add(city21);
		allCityList.add(city22);
		allCityList.add(city23);
		allCityList.add(city24);
		allCityList.add(city25);
		
		allCityList.add(city26);
		allCityList.add(city27);
		allCityList.add(city28);
		allCityList.add(city29);
		allCityList.add(city30);
		allCityList.add(city31);
		allCityList.add(city32);
		allCityList.add(city33);
		allCityList.add(city34);
		allCityList.add(city35);
		allCityList.add(city36);
		allCityList.add(city37);
		allCityList.add(city38);
		allCityList.add(city39);
		allCityList.add(city40);
		
		allCityList.add(city41);
		allCityList.add(city42);
		allCityList.add(city43);
		allCityList.add(city44);
		allCityList.add(city45);
		allCityList.add(city46);
		allCityList.add(city47);
		allCityList.add(city48);
		allCityList.add(city49);
		allCityList.add(city50);
		
		return allCityList;
	}

	private class CityListAdapter extends BaseAdapter {

		private ArrayList<City> cityData;
		private LayoutInflater layoutInflater;
		private ArrayList<String> alphabetArray;

		/**
		 * alphabetArray holds the 26 single-letter strings A to Z, which getView uses to spot
		 * header rows.
		 */
		public CityListAdapter(Context context, ArrayList<City> cityData) {
			alphabetArray = new ArrayList<String>();
			layoutInflater = LayoutInflater.from(context);
			this.cityData = cityData;
			for (char ch = 'A'; ch <= 'Z'; ch++) {
				String charStr = String.valueOf(ch);
				alphabetArray.add(charStr);
			}
		}
		
		public int getCount() {
			return cityData == null ? 0 : cityData.size();
		}

		public City getItem(int position) {			
			return cityData == null ? null : cityData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is treated as a header when its name is exactly one of A to Z, not by its "-1"
		 * code. Headers get the index layout and other rows the plain city layout. A new view is
		 * inflated for every non-null item; convertView is returned unchanged only when the item
		 * is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			City city = getItem(position);
			
			if (city != null) {		
				String cityname = city.getName();
				
				boolean isCityIndex = false;
				if (cityname != null) {
					isCityIndex = alphabetArray.contains(cityname);
				}
				
				if (isCityIndex) {//A-Z的标示项
					v = layoutInflater.inflate(R.layout.city_list_item_index, null);
					
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					v.setLongClickable(false);
					
					TextView indexTxtView = (TextView) v.findViewById(R.id.city_index_item);
					indexTxtView.setText(cityname);
				} else {
					v = layoutInflater.inflate(R.layout.city_list_more_item, null);		
					TextView citynameTxtView = (TextView) v.findViewById(R.id.city_more_item);
					citynameTxtView.setText(cityname);					
				}
			}
			return v;
		}
	}

}
