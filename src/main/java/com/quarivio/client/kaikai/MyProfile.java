/*
 * Shows the signed-in user's profile and lets the user edit single fields through dialogs.
 * onCreate starts a background fetch that fills the views and sets loadingComplete; each edit
 * handler does nothing until that flag is true. Edits reach modificationData, which shows a
 * progress dialog and posts the new value together with the other fields read back from the views
 * on a worker thread. It then fetches the profile again, so the screen shows what the server
 * returned. Results go to the handler, which closes the dialog, hides the top-bar spinner and
 * shows a toast.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.ProfileRetrieve;
import com.quarivio.client.kaikai.biz.ProfileUpdateBasics;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyProfile extends BaseActivityFilter {
	private LayoutInflater mInflater;
	/**
	 * Stays false until OperateBaseInfo has applied the first fetched profile. Until then the tap
	 * handlers that open edit dialogs do nothing, so no edit can post the blank views as field
	 * values.
	 */
	private boolean loadingComplete = false;

	/**
	 * Gender code from the last fetch: 0 means secret, 1 male, 2 female. Only 0 lets the gender
	 * row open its dialog, so a gender can be chosen once but not changed later.
	 */
	private int genderNum = 0;
	private String headUrl;
	private TextView tv_email, tv_gender, tv_birthday, tv_realName,
			tv_userName, tv_description;
	private ImageView iv_headicon;
	private View layout_headIcon, layout_email, layout_gender, layout_birthday,
			layout_realName, layout_userName, back, layout_description;
	/**
	 * Codes that select a branch in modificationData. Each branch decides which request parameter
	 * carries the new value; the other parameters are copied from the current views.
	 */
	private static final int MODIFICATION_EMAIL = 1;
	private static final int MODIFICATION_USERNAME = 2;
	private static final int MODIFICATION_REALNAME = 3;
	private static final int MODIFICATION_GENDER = 4;
	private static final int MODIFICATION_PROVINCE = 5;
	private static final int MODIFICATION_CITY = 6;
	private static final int MODIFICATION_BIRTHDAY = 7;
	private static final int MODIFICATION_DISCRIPTION = 8;
	private static final int MENU_BACK_TOP = 1;

	/**
	 * Replaced on every modificationData call. Both the worker thread and the handler dismiss
	 * whichever dialog is current.
	 */
	private ProgressDialog waitingDialog;
	private ProfileUpdateBasics profileUpdateBasics;
	/**
	 * Gender as the server word ("secret", "male" or "female"), set from a fetch. The update
	 * branches that read it send a gender parameter only when it is non-null, which means after a
	 * fetch has returned code 0, 1 or 2.
	 */
	private String genderStr;

	private TextView mCityView;
	
	private View mCityLayout;
	private Spinner mCitySelectView;
	private Spinner mProvinceView;

	/**
	 * One adapter per province, built the first time that province is selected and then reused.
	 * Its indexes match CITIES_ARRAY_ID and mCities.
	 */
	private ArrayAdapter<CharSequence>[] mCityAdapters;
	/**
	 * Built once on the first call to showCityChooseDialog. Later calls only reset its selections
	 * and show it again, so the spinners and listeners set up there are shared by every opening.
	 */
	private AlertDialog mAddressChooseDialog;

	/**
	 * City string arrays in province order. Index i must line up with item i of R.array.provinces,
	 * because the province spinner position indexes this array, mCities and mCityAdapters alike.
	 */
	public static final int[] CITIES_ARRAY_ID = { R.array.beijin,
			R.array.shanghai, R.array.tianjin, R.array.chongqing,
			R.array.hebei, R.array.shanxi, R.array.neimenggu,
			R.array.liaoning, R.array.jilin, R.array.heilongjiang,
			R.array.jiangsu, R.array.zhejiang, R.array.anhui, R.array.fujian,
			R.array.jiangxi, R.array.shandong, R.array.henan, R.array.hubei,
			R.array.hunan, R.array.guangdong, R.array.guangxi,
			R.array.hainan, R.array.sichuan, R.array.guizhou,
			R.array.yunnan, R.array.xizang, R.array.shan3xi, R.array.gansu,
			R.array.ningxia, R.array.qinhai, R.array.xinjiang,
			R.array.xianggang, R.array.aomen, R.array.taiwan };

	/**
	 * Filled lazily from CITIES_ARRAY_ID in the same order, once per activity. It is empty until
	 * the address dialog is first opened.
	 */
	private ArrayList<String[]> mCities = new ArrayList<String[]>();
	private final Comparator<String> mStrComparator = new Comparator<String>() {
		public int compare(String str1, String str2) {
			return str1.compareTo(str2);
		}

		public boolean equals(Object other) {
			return other.equals(this);
		}

	};
	private ProfileRetrieve profileRetrieve;
	static String URL_UPDATE_BASICS = "http://api.server.example:" + INFO.HOST_PORT
			+ "/api/profile/updatebasics.xml";
	/**
	 * Used only to parse the birthday text shown on screen, so the date picker can open on that
	 * date. Locale.US keeps the digit parsing independent of the device language.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);

	/**
	 * Binds the row and value views, installs the result handler, then starts the first profile
	 * fetch off the main thread. After that it attaches a tap handler to each editable row.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);

		mInflater = LayoutInflater.from(this);
		layout_headIcon = (View) findViewById(R.id.myprofile_ly_headicon);
		layout_email = (View) findViewById(R.id.myprofile_ly_email);
		layout_realName = (View) findViewById(R.id.myprofile_ly_realname);
		layout_userName = (View) findViewById(R.id.myprofile_ly_username);
		layout_gender = (View) findViewById(R.id.myprofile_ly_gender);
		layout_birthday = (View) findViewById(R.id.myprofile_ly_birthday);
		mCityLayout = findViewById(R.id.layout_address);
		mCityView = (TextView) mCityLayout.findViewById(R.id.city);
		layout_description = (View) findViewById(R.id.myprofile_ly_description);

		iv_headicon = (ImageView) findViewById(R.id.myprofile_headicon_volume);
		tv_email = (TextView) findViewById(R.id.myprofile_email_volume);
		tv_realName = (TextView) findViewById(R.id.myprofile_realname_volume);
		tv_userName = (TextView) findViewById(R.id.myprofile_username_volume);
		tv_gender = (TextView) findViewById(R.id.myprofile_gender_volume);
		tv_birthday = (TextView) findViewById(R.id.myprofile_birthday_volume);
		tv_description = (TextView) findViewById(R.id.myprofile_description_volume);
		((TextView) findViewById(R.id.title_name)).setText("个人资料设置");
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created on the main thread, so it delivers there. Every message is treated as a failed
		// or finished operation: the waiting dialog is closed, the top-bar progress is hidden and
		// msg.obj is toasted. msg.obj must therefore be a String.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final int what = msg.what;
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
				MyProfile.this.findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
				Toast.makeText(MyProfile.this, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		};

		// getProfileAction does a blocking HTTP request, so it runs here rather than on the UI
		// thread. Its result comes back through the handler.
		new Thread() {
			public void run() {
				getProfileAction();				
			}
		}.start();

		layout_headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyProfile.this, MyPortraitActivity.class);
				startActivity(i);
			}
		});

		layout_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		layout_realName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingComplete == true) {
					modificationAlert(tv_realName.getText().toString(),
							getString(R.string.title_realityName2),
							MODIFICATION_REALNAME);
				}
			}
		});
		layout_userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingComplete == true) {
					modificationAlert(tv_userName.getText().toString(),
							getString(R.string.title_userName1),
							MODIFICATION_USERNAME);
				}
			}
		});
		layout_gender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocked when genderNum is 1 or 2, so a gender that has already been set cannot
				// be opened for editing.
				if (loadingComplete == true && genderNum == 0) {
					modifyGenderAlert();
				}
			}
		});
		layout_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingComplete == true) {
					Date initDate;
					// When the shown text does not parse (for example while it is still empty),
					// the picker starts on today's date instead.
					try {
						initDate = format.parse(tv_birthday.getText()
								.toString());

					} catch (ParseException e) {
						initDate = new Date();

					}
					Calendar birtdayCalender = Calendar.getInstance(Locale.CHINA);
					birtdayCalender.setTime(initDate);
					int year = birtdayCalender.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, which is the same base DatePickerDialog
					// expects, so it is passed unchanged.
					int month = birtdayCalender.get(Calendar.MONTH);
					int day = birtdayCalender.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog birthdaySetDlg = new DatePickerDialog(
							MyProfile.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// monthOfYear is zero-based, so 1 is added. Numbers are not
									// zero-padded: year 1990, monthOfYear 0, day 5 gives
									// "1990-1-5".
									StringBuilder birthdayBuilder = new StringBuilder();
									birthdayBuilder
											.append(Integer.toString(year))
											.append("-");
									birthdayBuilder.append(Integer
											.toString(monthOfYear + 1))
											.append("-");
									birthdayBuilder.append(
											Integer.toString(dayOfMonth));
									modificationData(MODIFICATION_BIRTHDAY,
											birthdayBuilder.toString());
								}
							}, year, month, day);
					birthdaySetDlg.show();
				}
			}
		});
		mCityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (loadingComplete) {
					showCityChooseDialog();
				}
			}

		});
		layout_description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingComplete == true) {
					modificationAlert(tv_description.getText().toString(),
							getString(R.string.title_selfDescription2),
							MODIFICATION_DISCRIPTION);
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume already runs on the UI thread, so this runnable runs at once. It shows the head
		// icon URL cached in the "SETTING_Infos" preferences, for example one saved by the
		// portrait screen, before any fetch returns.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String hUrl = getSharedPreferences("SETTING_Infos",
						Context.MODE_PRIVATE).getString("MY_IMAGE_URL", "");
				// The missing-key default "" and any string of five characters or fewer are
				// treated as having no image.
				if (hUrl != null && hUrl.length() > 5) {
					Bitmap headicon = MyProfile.this.getPicture(hUrl,
							-1, null);
					if (headicon != null) {
						iv_headicon.setImageBitmap(headicon);
					}
				}
			}

		});
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_BACK_TOP, 0, R.string.backto_first_menu).setIcon(R.drawable.backhome);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case MENU_BACK_TOP:
            final Intent intentToTop = new Intent(this, CategoryHomeActivity.class);
            // REORDER_TO_FRONT brings an existing home instance forward rather than starting a
            // second one, and the remaining stack is then cleared by removeNotMainActivityStack.
            intentToTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentToTop);
            removeNotMainActivityStack();
            break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Opens a one-field text dialog prefilled with the current value; from is the field label used
	 * in the title. On confirm, fromid selects the modificationData branch that gets the typed
	 * text.
	 */
	private void modificationAlert(final String originalData,
			final String from, final int fromid) {
		LayoutInflater inflater = LayoutInflater.from(MyProfile.this);
		// 引入窗口配置文件
		View modifyBind = inflater.inflate(R.layout.profile_edit, null);
		final EditText emailEditText = (EditText) modifyBind
				.findViewById(R.id.profile_dialog_id);
		emailEditText.setText(originalData);

		new AlertDialog.Builder(MyProfile.this) // 创建对话框
				.setTitle(from + getString(R.string.modify)) // 设置标题
				.setView(modifyBind) // 设置窗口试图
				// 以下为设置窗口监听
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// An empty entry only toasts an error through sendMessage and
								// posts nothing. Cancel just closes the dialog.
								if (("").equals(emailEditText.getText()
										.toString())) {

									sendMessage(
											-1,
											getString(R.string.profileactivity_inputempty));
								} else {
									modificationData(fromid, emailEditText
											.getText().toString());
								}
							}

						}).setNeutralButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Opens the province/city picker set to the city currently shown. The first call builds the
	 * dialog, wires the spinners and loads every city array; later calls only recompute the start
	 * position.
	 */
	private void showCityChooseDialog() {
		// An array of nulls sized to the province count. Adapters are created on demand in
		// onItemSelected.
		if (mCityAdapters == null) {
			mCityAdapters = new ArrayAdapter[CITIES_ARRAY_ID.length];
		}
		if (mAddressChooseDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.city_setting);
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dlg, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Argument order matters: the city goes into updateContent[0] and the
						// province into updateContent[1], which is how the MODIFICATION_CITY
						// branch reads them.
						modificationData(MODIFICATION_CITY,(String) mCitySelectView.getSelectedItem(),(String) mProvinceView.getSelectedItem());
						break;

					default:
						break;
					}

				}
			};
			builder.setPositiveButton(R.string.positive, lsn);
			builder.setNeutralButton(R.string.cancel, lsn);
			builder.setCancelable(true);
			View addressSelectView = mInflater.inflate(
					R.layout.s_address_select, null);
			builder.setView(addressSelectView);
			mAddressChooseDialog = builder.create();
			mCitySelectView = (Spinner) addressSelectView
					.findViewById(R.id.city);
			mProvinceView = (Spinner) addressSelectView
					.findViewById(R.id.province);
			ArrayAdapter<CharSequence> provinceAdapter = ArrayAdapter
					.createFromResource(this, R.array.provinces,
							android.R.layout.simple_spinner_item);
			provinceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mProvinceView.setAdapter(provinceAdapter);
			mProvinceView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View itemView, int pos, long id) {

					// pos is the province position, and it indexes the adapter cache and mCities
					// together. When this listener fires, mCities has already been filled by the
					// code further down this method.
					if (mCityAdapters[pos] == null) {
						mCityAdapters[pos] = new ArrayAdapter<CharSequence>(
								MyProfile.this,
								android.R.layout.simple_spinner_item,
								mCities.get(pos));
						mCityAdapters[pos]
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					}
					mCitySelectView.setAdapter(mCityAdapters[pos]);
					// The tag holds the city index saved just before the dialog was shown. It is
					// applied once and then cleared, so when the user later picks another province
					// the city list starts from its first entry.
					Object obj = parent.getTag();
					if (obj != null) {
						mCitySelectView.setSelection(((Integer) obj)
								.intValue());
						parent.setTag(null);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// DO NOTHING

				}
			});
		}
		Resources res = getResources();
		String city = mCityView.getText().toString();
		int provinceIndex = 0, cityIndex = 0;
		// Runs after the dialog is built but before the spinners' listener can fire, so mCities is
		// complete when onItemSelected reads it.
		if (mCities.size() == 0) {
			for (int i = 0; i < CITIES_ARRAY_ID.length; i++) {
				String[] cityArray = res.getStringArray(CITIES_ARRAY_ID[i]);
				mCities.add(cityArray);
			}
		}
		// An empty city skips the search and leaves province 0, city 0 selected.
		if (city.length() > 0) {
			int provinceSize = mCities.size();
			// find the province and position of the current city
			search: for (provinceIndex = 0; provinceIndex < provinceSize; provinceIndex++) {
				String[] cityArray = mCities.get(provinceIndex);
				for (cityIndex = 0; cityIndex < cityArray.length; cityIndex++) {

					if (cityArray[cityIndex].equals(city)) {
						break search;
					}
				}
				// Reset after each province with no match. A search that finds nothing therefore
				// ends with cityIndex 0 and provinceIndex equal to the province count.
				cityIndex = 0;
			}

		}

		// The not-found case from the search: with 34 provinces the loop leaves 34, which is out
		// of range, so it falls back to the first province.
		if (provinceIndex == CITIES_ARRAY_ID.length) {
			provinceIndex = 0;
		}
		mProvinceView.setSelection(provinceIndex);
		// Passes the city position to onItemSelected, which applies it after the province
		// selection has swapped in that province's city adapter.
		mProvinceView.setTag(Integer.valueOf(cityIndex));
		mAddressChooseDialog.show();
	}

	/**
	 * Must be called on the UI thread because it creates the progress dialog here. The HTTP post
	 * runs on a new thread per call. updateContent[0] is the new value; the city branch also needs
	 * the province at index 1.
	 */
	private void modificationData(final int from,
			final String... updateContent) {
		waitingDialog = ProgressDialog.show(MyProfile.this,
				getString(R.string.modify), getString(R.string.wait_for_modify));
		switch (from) {
		case MODIFICATION_EMAIL:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					// The shared field is replaced by a fresh result holder. httpPostUpdate fills
					// it, and the error and message checks below read it afterward.
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs
							.add(new BasicNameValuePair("email", updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("username",
							tv_realName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nickname",
							tv_userName.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						// A null or empty server message gives no toast. Success is otherwise
						// shown only by the refreshed views.
						if (profileUpdateBasics.getMessage() != null
								&& !"".equals(profileUpdateBasics.getMessage())) {
							sendMessage(-1, profileUpdateBasics.getMessage());
						}
						// Re-fetches on this same worker thread, so the views show what the server
						// stored rather than the value that was typed.
						getProfileAction();
					}
				}
			}.start();
			break;
		case MODIFICATION_USERNAME:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair("nickname",
							updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("username",
							tv_realName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tv_email
							.getText().toString()));
					if (genderStr != null) {
						nameValuePairs.add(new BasicNameValuePair("gender",
								genderStr));
					}
					nameValuePairs.add(new BasicNameValuePair("birthday",
							tv_birthday.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("description",
							tv_description.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						if (profileUpdateBasics.getMessage() != null
								&& !"".equals(profileUpdateBasics.getMessage())) {
							sendMessage(-1, profileUpdateBasics.getMessage());
						}
						getProfileAction();
					}

				}
			}.start();
			break;
		case MODIFICATION_REALNAME:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair("username",
							updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("nickname",
							tv_userName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tv_email
							.getText().toString()));
					if (genderStr != null) {
						nameValuePairs.add(new BasicNameValuePair("gender",
								genderStr));
					}
					nameValuePairs.add(new BasicNameValuePair("birthday",
							tv_birthday.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("description",
							tv_description.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						if (profileUpdateBasics.getMessage() != null
								&& !"".equals(profileUpdateBasics.getMessage())) {
							sendMessage(-1, profileUpdateBasics.getMessage());
						}
						getProfileAction();
					}

				}
			}.start();
			break;
		case MODIFICATION_GENDER:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair("gender",
							updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("username",
							tv_realName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nickname",
							tv_userName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tv_email
							.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("birthday",
							tv_birthday.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("description",
							tv_description.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						if (profileUpdateBasics.getMessage() != null
								&& !"".equals(profileUpdateBasics.getMessage())) {
							sendMessage(-1, profileUpdateBasics.getMessage());
						}
						getProfileAction();
					}
				}
			}.start();
			break;
		case MODIFICATION_PROVINCE:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair("province",
							updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("username",
							tv_realName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nickname",
							tv_userName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tv_email
							.getText().toString()));
					if (genderStr != null) {
						nameValuePairs.add(new BasicNameValuePair("gender",
								genderStr));
					}
					nameValuePairs.add(new BasicNameValuePair("birthday",
							tv_birthday.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("description",
							tv_description.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						// Unlike most branches, the province and city branches skip the server's
						// success message and go straight to the re-fetch.
						getProfileAction();
					}
				}
			}.start();
			break;
		case MODIFICATION_CITY:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					// Both values come from the spinners' current items through
					// showCityChooseDialog's confirm handler.
					nameValuePairs.add(new BasicNameValuePair("city",
							updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("province",
							updateContent[1]));
					nameValuePairs.add(new BasicNameValuePair("username",
							tv_realName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nickname",
							tv_userName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tv_email
							.getText().toString()));
					if (genderStr != null) {
						nameValuePairs.add(new BasicNameValuePair("gender",
								genderStr));
					}
					nameValuePairs.add(new BasicNameValuePair("birthday",
							tv_birthday.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("description",
							tv_description.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						getProfileAction();
					}
				}
			}.start();
			break;
		case MODIFICATION_BIRTHDAY:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair("birthday",
							updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("username",
							tv_realName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nickname",
							tv_userName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tv_email
							.getText().toString()));
					if (genderStr != null) {
						nameValuePairs.add(new BasicNameValuePair("gender",
								genderStr));
					}
					nameValuePairs.add(new BasicNameValuePair("city",
							mCityView.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("description",
							tv_description.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						if (profileUpdateBasics.getMessage() != null
								&& !"".equals(profileUpdateBasics.getMessage())) {
							sendMessage(-1, profileUpdateBasics.getMessage());
						}
						getProfileAction();
					}
				}
			}.start();
			break;
		case MODIFICATION_DISCRIPTION:
			new Thread() {
				@Override
				public void run() {
					String url = "http://api.server.example:" + INFO.HOST_PORT
							+ "/api/profile/updatebasics.xml";
					profileUpdateBasics = new ProfileUpdateBasics();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair("description",
							updateContent[0]));
					nameValuePairs.add(new BasicNameValuePair("username",
							tv_realName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nickname",
							tv_userName.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tv_email
							.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("city", mCityView
							.getText().toString()));
					if (genderStr != null) {
						nameValuePairs.add(new BasicNameValuePair("gender",
								genderStr));
					}
					nameValuePairs.add(new BasicNameValuePair("birthday",
							tv_birthday.getText().toString()));
					Network.getNetwork(MyProfile.this).httpPostUpdate(url,
							nameValuePairs, profileUpdateBasics);
					if (profileUpdateBasics.getError() != null) {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						sendMessage(-1, profileUpdateBasics.getError()
								.getErrorMessage());
					} else {
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						if (profileUpdateBasics.getMessage() != null
								&& !"".equals(profileUpdateBasics.getMessage())) {
							sendMessage(-1, profileUpdateBasics.getMessage());
						}
						getProfileAction();
					}

				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Blocking; call it only from a worker thread. It fills a new ProfileRetrieve with a GET. An
	 * error becomes a toast through sendMessage; otherwise OperateBaseInfo is posted to the
	 * main-thread handler to apply the data.
	 */
	private void getProfileAction() {
		String url = "http://api.server.example:" + INFO.HOST_PORT
				+ "/api/profile/retrieve.xml";
		profileRetrieve = new ProfileRetrieve();
		Network.getNetwork(MyProfile.this).httpGetUpdate(url, profileRetrieve);
		if (profileRetrieve.getError() != null) {
			sendMessage(-1, profileRetrieve.getError().getErrorMessage());
		} else {
			if (profileRetrieve != null) {
				// Posting to the handler moves the view updates in OperateBaseInfo onto the main
				// thread.
				handler.post(new OperateBaseInfo());
			}
		}
	}

	/**
	 * On confirm, the first radio button sends "male" and the second sends "female". If neither is
	 * checked, nothing is posted and no progress dialog appears.
	 */
	private void modifyGenderAlert() {
		final View modifyPassView = LayoutInflater.from(MyProfile.this)
				.inflate(R.layout.modifygender, null);
		new AlertDialog.Builder(MyProfile.this) // 创建对话框
				.setTitle(getString(R.string.modify_gender))
				.setMessage(getString(R.string.profileactivity_genderalert))
				// 设置内容
				.setView(modifyPassView) // 设置窗口试图
				// 以下为设置窗口监听
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((RadioButton) modifyPassView
										.findViewById(R.id.gender_rb_1))
										.isChecked()) {
									modificationData(MODIFICATION_GENDER,
											"male");
								} else if (((RadioButton) modifyPassView
										.findViewById(R.id.gender_rb_2))
										.isChecked()) {
									modificationData(MODIFICATION_GENDER,
											"female");
								}
							}

						}).setNeutralButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Applies profileRetrieve to the views and shared fields. It runs on the main thread through
	 * the handler, and its last step unlocks editing.
	 */
	private class OperateBaseInfo implements Runnable {
		@Override
		public void run() {
			// Already on the UI thread through the handler, so runOnUiThread runs this at once.
			// The icon is therefore set before the text fields.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					headUrl = profileRetrieve.getImage_url();
					if (headUrl != null && headUrl.length() > 5) {
						Bitmap headicon = MyProfile.this.getPicture(headUrl,
								-1, null);
						if (headicon != null) {
							iv_headicon.setImageBitmap(headicon);
						}
					}

				}

			});
			String email = profileRetrieve.getEmail();
			if (email != null) {
				tv_email.setText(email);
			}
			String screenname = profileRetrieve.getUsername();
			if (screenname != null) {
				tv_realName.setText(screenname);
			}
			String username = profileRetrieve.getNickname();
			if (username != null) {
				tv_userName.setText(username);
			}
			// Codes other than 0, 1 and 2 still update genderNum but leave the label and genderStr
			// as they were.
			int gender = profileRetrieve.getGender();
			genderNum = gender;
			if (gender == 0) {
				tv_gender.setText(R.string.profileactivity_secret);
				genderStr = "secret";
			} else if (gender == 1) {
				tv_gender.setText(R.string.profileactivity_male);
				genderStr = "male";
			} else if (gender == 2) {
				tv_gender.setText(R.string.profileactivity_female);
				genderStr = "female";
			}

			String city = profileRetrieve.getCity();

			mCityView.setText(city);
			String birthday = profileRetrieve.getBirthday();
			if (birthday != null) {
				tv_birthday.setText(birthday);
			}
			String discription = profileRetrieve.getDescription();
			if (discription != null) {
				tv_description.setText(discription);
			}
			MyProfile.this.findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
			// Set last, after every view has been filled, so that an edit dialog opened from here
			// on sees the loaded values.
			loadingComplete = true;
		}
	}
}
