/*
 * Shows a city picker with a located-city section, a hot-city section and a footer that opens the
 * full city list. The adapter puts three rows in front of the hot-city data: two section headers
 * around one GPS row. So positions 0 to 2 are fixed and hot cities start at 3. A tap writes the
 * chosen city name, code and a change flag into the SETTING_Infos preferences, marks
 * CategoryHomeActivity to rebuild its gallery, and closes the screen.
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
import com.quarivio.client.kaikai.vo.City;

import java.util.ArrayList;

public class CityListActivity extends BaseActivity{
	
	private CityListAdapter cityListAdapter;
	private View listFooterView;
	private ListView listView;
	
	private View topBack;
	private ProgressBar topProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		
		topProgressBar = (ProgressBar)findViewById(R.id.topbar_progress);
		topProgressBar.setVisibility(View.GONE);	
		
		TextView functionName = (TextView)findViewById(R.id.function_name);
		functionName.setText("城市列表");
		
		topBack = findViewById(R.id.normal_topbar_back);
		topBack.setClickable(true);
		topBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		initListView();
	}
	
	
	private void initListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listFooterView = inflater.inflate(R.layout.city_list_footer, null);
		listView = (ListView) findViewById(R.id.city_listview);

		// The footer is added before setAdapter because older Android versions throw if a footer
		// is added after an adapter is set.
		listView.addFooterView(listFooterView);
		
		ArrayList<City> cityData = CitysArrayUtil.getHotCitys();
		cityListAdapter = new CityListAdapter(this, cityData);
		
		// Only the located name is known here; the code passed is null, so the GPS row carries no
		// code.
		cityListAdapter.setGPSCity(LoginActivity.locateCityName, null);
		listView.setAdapter(cityListAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parent.getCount() includes the footer, so the last position is the footer row,
				// one past the adapter's own rows.
				if (position == parent.getCount() - 1) {// footer
					Intent toMoreCities = new Intent(CityListActivity.this, CityListMoreActivity.class);
					startActivity(toMoreCities);
				} else {
					CategoryHomeActivity.needInitGallery = true;
					// Position 1 is the GPS row: picking it keeps the located city, so only
					// change_city is reset to "no" and sele_city is left as it was.
					if (position == 1) {//gps城市			 
						cityListAdapter.setGPSCity(LoginActivity.locateCityName, null);
						getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("change_city", "no").commit();
						CityListActivity.this.finish();
					} else {				 
						String cityname = null;
						String citycode = null;
						// Header rows hold null in the adapter, so for them this is not a City and
						// both stored values stay null.
						Object cityObj = parent.getItemAtPosition(position);
						if (cityObj instanceof City) {
							City city = (City)cityObj;				 
							cityname = city.getName();
							citycode = city.getCode();							 
						}						
						getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("sele_city", cityname).commit();
						getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("sele_city_code", citycode).commit();
						// change_city is "yes" only when a code exists and differs from the
						// located city's code; picking a hot city whose code equals
						// LoginActivity.locateCityCode records "no".
						if(citycode!=null&&!citycode.equals(LoginActivity.locateCityCode))
							getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("change_city", "yes").commit();
						else
							getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("change_city", "no").commit();
						CityListActivity.this.finish();		 
					}
				}
			}
			
		});
	}
	
	private class CityListAdapter extends BaseAdapter {

		private ArrayList<City> cityData;
		private LayoutInflater layoutInflater;

		/**
		 * Changes the caller's list in place: it inserts null at 0, the GPS placeholder at 1 and
		 * null at 2, which moves every hot city up by three. The null entries stand for the two
		 * section headers that getView draws by position.
		 */
		public CityListAdapter(Context context, ArrayList<City> cityData) {
			layoutInflater = LayoutInflater.from(context);
			
			City gpsCity = new City();
			gpsCity.setName("GPS城市");
			cityData.add(0, null);//0
			cityData.add(1, gpsCity);//1
			cityData.add(2, null);//2
			this.cityData = cityData;
		}
		
		/**
		 * Reads the placeholder at position 1, so it only works after the constructor has inserted
		 * it; a null or empty name shows a fallback message instead.
		 */
		public void setGPSCity(String name, String code){
			
			City gpscity = this.getItem(1);
						
			if (name!=null&&!"".equals(name)){
				gpscity.setName(name);
			}else{
				gpscity.setName("无法获取城市信息");
			}
			gpscity.setCode(code);
			cityData.set(1, gpscity);
			notifyDataSetChanged();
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
		 * Rows 0 and 2 are drawn as section titles by position alone; every other row shows the
		 * City name, or an empty string if the item or its name is null. convertView is ignored,
		 * so each call inflates a new view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder = null;
			if (position == 0 || position == 2) {
				v = layoutInflater.inflate(R.layout.city_list_item_subtitle, null);
				
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				
				TextView titlTxtView = (TextView) v.findViewById(R.id.city_subtitle_item);
				if (position == 0) {
					titlTxtView.setText("定位城市");
				} else if (position == 2) {
					titlTxtView.setText("热门城市");
				}
			} else {
				v = layoutInflater.inflate(R.layout.city_list_more_item, null);
				holder = new ViewHolder();
				holder.cityTxtView = (TextView) v.findViewById(R.id.city_more_item);
				City city = getItem(position);
				if (city == null) {
					holder.cityTxtView.setText("");
				} else {
					holder.cityTxtView.setText(city.getName() == null ? "" : city.getName());
				}
			}
			return v;
		}

		public class ViewHolder {
			TextView cityTxtView;	
		}
	}

}
