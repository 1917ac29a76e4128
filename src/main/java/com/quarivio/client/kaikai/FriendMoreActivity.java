/*
 * Shows a friend's profile from values passed in the launching Intent's extras: name, last
 * check-in place, description, gender, birthday, karma and the time since the last check-in. The
 * portrait is fetched on a background thread and set on the UI thread. onStart closes the screen
 * whenever the stored LOGINED flag is false, and the options menu jumps back to the category home
 * screen.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.util.SomeUtil;

public class FriendMoreActivity extends BaseActivity{
	
	private ImageView portraitImageView;
	
	private String screenName = "";
	private String genderStr = "";
	private String lastCheckined = "";
	private String descriptStr = "";
	private String iconUrlStr = "";
	private String birthdayStr = "";
	private String lastCheckTime = "";
	private String karmaString = "";
	
	
	
	private TextView sName;
	private TextView sCheckin;
	private TextView sGender;
	private TextView sDescript;
	
	
	private View back;//左侧布局，返回按钮
	

	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_more);
		// All eight values are string extras keyed by the package name; Bundle.getString gives
		// null for a missing key, which replaces the field's empty default.
		Bundle extras = getIntent().getExtras();
		screenName = extras.getString("com.quarivio.client.kaikai.screenname");
		genderStr = extras.getString("com.quarivio.client.kaikai.gender");
		lastCheckined = extras.getString("com.quarivio.client.kaikai.lastcheck");
		descriptStr = extras.getString("com.quarivio.client.kaikai.descript");
		iconUrlStr = extras.getString("com.quarivio.client.kaikai.iconurl");
		birthdayStr = extras.getString("com.quarivio.client.kaikai.birthday");
		lastCheckTime = extras.getString("com.quarivio.client.kaikai.lasttime");
		karmaString = extras.getString("com.quarivio.client.kaikai.karma");
		
		/*******第一层*******/
		((TextView) findViewById(R.id.title_name)).setText("个人资料");
		
		View edit = findViewById(R.id.topbar_b_2);
		edit.setVisibility(View.GONE);// 按键不可见
		
		/*************第二层********************/		
		
		portraitImageView = (ImageView)findViewById(R.id.friend_top_pic);
		
		sName = (TextView)findViewById(R.id.friend_top_textname);
		sName.setText(screenName);
		
		sCheckin = (TextView)findViewById(R.id.frienddlist_tv_address);
		sCheckin.setText(lastCheckined);
		sCheckin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
			}
		});
		
		sDescript = (TextView)findViewById(R.id.friend_top_textdescript);
		sDescript.setText(descriptStr);
		
		sGender = (TextView)findViewById(R.id.frienddlist_tv_gender);
		// Only the three known gender codes map to localized text; any other value leaves the
		// view's layout text unchanged.
		if("secret".equals(genderStr)) {
			sGender.setText(getString(R.string.profileactivity_secret));
		} else if("male".equals(genderStr)) {
			sGender.setText(getString(R.string.profileactivity_male));
		} else if("female".equals(genderStr)) {
			sGender.setText(getString(R.string.profileactivity_female));
		}
		
		// Only a ten-character string is shown, as given; any other length leaves the layout
		// default.
		if(!"".equals(birthdayStr) && birthdayStr != null && birthdayStr.length() == 10) {
			((TextView)findViewById(R.id.friendmore_birth_text)).setText(birthdayStr);
		}
		
		if(!"".equals(lastCheckTime)) {
			long lo = SomeUtil.getTimeOff(lastCheckTime);
			// A result of -1 from getTimeOff is treated as no value, so the time view keeps its
			// layout text.
			if(lo != -1) {
				((TextView)findViewById(R.id.frienddlist_tv_time)).setText(processTimeoff(lo));
			}
		}
		
		if(karmaString != null) {
			((TextView)findViewById(R.id.frienddlist_karma_text)).setText(karmaString);
		}
		
		/**************第一层－左侧返回键*************************/
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				FriendMoreActivity.this.finish();
			}
		});
		/*******************第二层－图片进度框****************************/
		new Thread() {
			public void run() {
				// getPicture runs on this worker thread, and the bitmap is handed to runOnUiThread
				// because views may only be changed on the UI thread. The top-bar progress icon is
				// hidden only once the load finishes.
				final Bitmap myPortrait = getPicture(iconUrlStr,0,null);
				runOnUiThread(new Runnable(){
					public void run(){
						portraitImageView.setImageBitmap(myPortrait);
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}
	
	
	/**
	 * 计算时间偏移量
	 * @param time
	 * @return
	 */
	private String processTimeoff(long time) {
		// The offset is read as milliseconds. Each unit is computed on its own and the largest
		// non-zero one wins, with a month taken as 31 days and a year as 372 days. Example:
		// 90,000,000 ms is 25 hours and 1 day, so days wins and the text is the alert prefix plus
		// "1" plus the days suffix. Anything under a minute gives the "now" string.
		long minutes = time / (1000 * 60);
		long hours = time / (1000 * 60 * 60);
		long days = time / (1000 * 60 * 60 * 24);
		// Both divisors exceed the int range (2,678,400,000 and 32,140,800,000), so the L suffix
		// keeps the multiplication in long arithmetic.
		long months = time / (1000L * 60 * 60 * 24 * 31);
		long years = time / (1000l * 60 * 60 * 24 * 31 * 12);
		String timeoffString = "";
		if (years > 0) {
			timeoffString = getString(R.string.checkined_time_alert) + years + getString(R.string.checkined_time_years);
		} else if (months > 0) {
			timeoffString = getString(R.string.checkined_time_alert) + months + getString(R.string.checkined_time_months);
		} else if (days > 0) {
			timeoffString = getString(R.string.checkined_time_alert) + days + getString(R.string.checkined_time_days);
		} else if (hours > 0) {
			timeoffString = getString(R.string.checkined_time_alert) + hours + getString(R.string.checkined_time_hours);
		} else if (minutes > 0) {
			timeoffString = getString(R.string.checkined_time_alert) + minutes + getString(R.string.checkined_time_minutes);
		} else {
			timeoffString = getString(R.string.checkined_time_now);
		}
		return timeoffString;
	}
	
	
	/*************第一层－右侧菜单**************************/
	
	private static final int MENU_BACK_TOP = Menu.FIRST;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_BACK_TOP, 0, R.string.backto_first_menu).setIcon(R.drawable.backhome);

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BACK_TOP: {
			Intent intentToTop = new Intent(FriendMoreActivity.this, CategoryHomeActivity.class);
			// REORDER_TO_FRONT brings an existing CategoryHomeActivity instance in the task to the
			// front instead of creating a new one.
			intentToTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentToTop);
			
			removeNotMainActivityStack();
			break;
		}
		}
		// The selection is still passed to the superclass, so its result is what this method
		// returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check runs on every onStart, so coming back to this screen after a logout closes it;
		// a missing LOGINED key counts as logged out.
		SharedPreferences mSharedPreferences = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		boolean logined = mSharedPreferences.getBoolean("LOGINED", false);
		if (!logined) {
			finish();
		}
	}
	
	
	
	/**
	 * 将月份和日期转换为英文缩写格式，如 "Jan 5"
	 * @param month
	 * @param day
	 * @return
	 */
	private String processBirthType(String month, String day) {
		// Months 1 to 9 match with or without a leading zero, and 10 to 12 only as two digits; an
		// unknown month appends nothing. The day loses one leading zero, so ("09","07") gives
		// "Sept 7" and ("12","15") gives "Dec 15". A day of any length other than one or two adds
		// nothing.
		StringBuffer sb = new StringBuffer();
		if("01".equals(month) || "1".equals(month)) {
			sb.append("Jan");
		} else if("02".equals(month) || "2".equals(month)) {
			sb.append("Feb");
		} else if("03".equals(month) || "3".equals(month)) {
			sb.append("Mar");
		} else if("04".equals(month) || "4".equals(month)) {
			sb.append("Apr");
		} else if("05".equals(month) || "5".equals(month)) {
			sb.append("May");
		} else if("06".equals(month) || "6".equals(month)) {
			sb.append("Jun");
		} else if("07".equals(month) || "7".equals(month)) {
			sb.append("Jul");
		} else if("08".equals(month) || "8".equals(month)) {
			sb.append("Aug");
		} else if("09".equals(month) || "9".equals(month)) {
			sb.append("Sept");
		} else if("10".equals(month)) {
			sb.append("Oct");
		} else if("11".equals(month)) {
			sb.append("Nov");
		} else if("12".equals(month)) {
			sb.append("Dec");
		}
		
		if(day.length() == 1) {
			sb.append(" " + day);
		} else if(day.length() == 2) {
			if("0".equals(day.substring(0, 1))) {
				sb.append(" " + day.substring(1, 2));
			} else {
				sb.append(" " + day);
			}
		}
		
		return sb.toString();
	}

}
