/*
 * Collects optional profile details after sign-up (gender, birthday, description and portrait) and
 * posts them to the profile update API. The account email and real name arrive as intent extras
 * and are only displayed. Each picker or dialog stores the chosen value in a field and sends a
 * message code, and the handler built in onCreate then copies that field into its TextView.
 * Pressing update runs updateBaseDate on a new thread, and its result comes back as UPDATE_SUCCESS
 * or UPDATE_ERROR. Success and the top-bar next button both open CategoryHomeActivity, while the
 * back key is swallowed.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.ProfileUpdateBasics;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 完善个人资料
 */
public class RegisterStepTwoActivity extends BaseActivity {
	private View back, layout_headIcon, layout_gender, layout_birthday, layout_description;
	
	private Button next, update;

	private TextView tv_userName, tv_gender, tv_birthday, tv_description;
	
	/**
	 * Static, so the portrait bitmap is held at class level rather than per instance; onResume
	 * shows it whenever it is not null.
	 */
	public static Bitmap hicon; // 用户头像

	/**
	 * Message codes for the one handler switch: 6 and 7 report the upload result, and 1 to 5 ask
	 * it to refresh one field's TextView. They must stay distinct because a single switch reads
	 * them all.
	 */
	private final static int UPDATE_SUCCESS = 6; // 更改成功
	
	private final static int UPDATE_ERROR = 7; // 发生错误
	
	private static final int MODIFICATION_USERNAME = 1; //用户名修改
	
	private static final int MODIFICATION_BIRTHDAY = 2; //生日修改
	
	private static final int MODIFICATION_DISCRIPTION = 3; //描述修改
	
	private static final int MODIFICATION_GENDER_MALE = 4; //性别修改,男
	
	private static final int MODIFICATION_GENDER_FEMALE = 5;  //性别修改,女
	
	private ImageView iv_headicon;
	
	private ProfileUpdateBasics profileUpdateBasics;

	private String username = ""; // 用户名

	/**
	 * These defaults are what the server receives if the user changes nothing. They match the
	 * initial texts set in onCreate: the secret gender string and 1985-01-01.
	 */
	private String gender = "secret"; // 性别

	private String birthday = "1985-01-01"; // 生日

	private String description = ""; // 描述
	
	private String email, realName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_steptwo);
		// Requires the starting intent to carry extras with the email and realName keys; getExtras
		// returns null when the intent has none.
		Bundle bundle = this.getIntent().getExtras();
		email = bundle.getString("com.quarivio.client.kaikai.email");
		realName = bundle.getString("com.quarivio.client.kaikai.realName");
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("完善个人资料");
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		layout_headIcon = (View) findViewById(R.id.myprofile_ly_headicon);
		layout_gender = (View) findViewById(R.id.myprofile_ly_gender);
		layout_birthday = (View) findViewById(R.id.myprofile_ly_birthday);
		layout_description = (View) findViewById(R.id.myprofile_ly_description);
		
		iv_headicon = (ImageView) findViewById(R.id.myprofile_headicon_volume);
		tv_userName = (TextView) findViewById(R.id.myprofile_realname_volume);
		tv_gender = (TextView) findViewById(R.id.myprofile_gender_volume);
		tv_gender.setText(R.string.profileactivity_secret);
		tv_birthday = (TextView) findViewById(R.id.myprofile_birthday_volume);
		tv_birthday.setText(birthday);
		tv_description = (TextView) findViewById(R.id.myprofile_description_volume);
		
		((TextView) findViewById(R.id.register_email)).setText(email);
		((TextView) findViewById(R.id.register_realname)).setText(realName);
		
		back = this.findViewById(R.id.topbar_b_1);
		// The top-bar back button is hidden and onKeyDown swallows the back key, so the only ways
		// forward are next or a successful update.
		back.setVisibility(View.GONE);
		next = (Button) this.findViewById(R.id.topbar_b_2);
		next.setBackgroundResource(R.drawable.top_b);
		next.setTextColor(this.getResources().getColor(R.color.white));
		next.setText(this.getString(R.string.register_steptwo_next));
		update = (Button) this.findViewById(R.id.register_button_register);
		
		// Created in onCreate on the main thread, so handleMessage runs there and may touch views.
		// The refresh cases read the activity fields, not mes.obj, so a field must hold its new
		// value by the time its code is handled. The result cases and the default case cast
		// mes.obj to a String.
		handler = new Handler() {

			@Override
			public void handleMessage(Message mes) {
				switch (mes.what) {
					case MODIFICATION_USERNAME:
						tv_userName.setText(username);
						break;
					case MODIFICATION_GENDER_MALE:
						tv_gender.setText(getString(R.string.profileactivity_male));
						break;
					case MODIFICATION_GENDER_FEMALE:
						tv_gender.setText(getString(R.string.profileactivity_female));
						break;
					case MODIFICATION_BIRTHDAY:
						tv_birthday.setText(birthday);
						break;
					case MODIFICATION_DISCRIPTION:
						tv_description.setText(description);
						break;
					// On success the progress bar is hidden, the server message is shown and the
					// category home screen opens; finish is not called here.
					case UPDATE_SUCCESS:
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
						Toast.makeText(RegisterStepTwoActivity.this, (String) mes.obj, Toast.LENGTH_LONG).show();
						Intent toStepTwo = new Intent(RegisterStepTwoActivity.this,CategoryHomeActivity.class);
						startActivity(toStepTwo);
						break;
					case UPDATE_ERROR:
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
						Toast.makeText(RegisterStepTwoActivity.this, (String) mes.obj, Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(RegisterStepTwoActivity.this, (String) mes.obj, Toast.LENGTH_LONG).show();
						break;
				}
			}
		};

		
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toStepTwo = new Intent(RegisterStepTwoActivity.this,CategoryHomeActivity.class);
				// FLAG_ACTIVITY_NO_USER_ACTION suppresses onUserLeaveHint for this activity during
				// the switch. Nothing is uploaded on this path.
				toStepTwo.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(toStepTwo);
			}
		});
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress is shown before the worker starts and is hidden again by the handler on
				// either result code.
				findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						updateBaseDate();
					}
				}).start();
			}
		});
		layout_headIcon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterStepTwoActivity.this,MyPortraitActivity.class);
				startActivity(i);
			}
			
		});
		layout_gender.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				modifyGenderAlert();
				
			}
			
		});
		layout_birthday.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The picker opens at today's date, not at the stored birthday.
				Calendar birtdayCalender = Calendar.getInstance(Locale.CHINA);
				Date myDate = new Date();
				birtdayCalender.setTime(myDate);
				int year = birtdayCalender.get(Calendar.YEAR);
				int month = birtdayCalender.get(Calendar.MONTH);
				int day = birtdayCalender.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dlg = new DatePickerDialog(RegisterStepTwoActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, hence the +1. Parts are not
								// zero-padded, so 5 March 1990 becomes 1990-3-5, while the default
								// keeps the 1985-01-01 form.
								String birth = Integer.toString(year) + "-"+Integer.toString(monthOfYear+1) + "-"+Integer.toString(dayOfMonth);
								// The handler reads the birthday field when it processes this
								// code, so the display relies on the assignment below being done
								// by then.
								sendMessage(MODIFICATION_BIRTHDAY, null);
								birthday = birth;
							}
						}, year, month, day);
				dlg.show();
			}
			
		});
		layout_description.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				modificationAlert(tv_description.getText().toString(), getString(R.string.title_selfDescription2), MODIFICATION_DISCRIPTION);
			}
			
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the user cannot leave this step that way; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume already runs on the UI thread, so the runnable executes at once. The portrait
		// is refreshed each time the screen comes back, for example after MyPortraitActivity
		// closes.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (hicon != null) {
					iv_headicon.setImageBitmap(hicon);
				}
			}
		});
	}
	
	private void modifyGenderAlert(){
		LayoutInflater layoutInflater = LayoutInflater.from(RegisterStepTwoActivity.this);
		final View modifyPassView = layoutInflater.inflate(R.layout.modifygender, null);
		new AlertDialog.Builder(RegisterStepTwoActivity.this).setTitle(
				getString(R.string.modify_gender)).setMessage(
				getString(R.string.profileactivity_genderalert)).setView(
				modifyPassView).setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only a checked radio button changes anything. With neither checked,
						// confirming leaves gender and its label as they were.
						if(((RadioButton)modifyPassView.findViewById(R.id.gender_rb_1)).isChecked() == true){
							sendMessage(MODIFICATION_GENDER_MALE, null); 
							gender = "male";
						}else if(((RadioButton)modifyPassView.findViewById(R.id.gender_rb_2)).isChecked() == true){
							sendMessage(MODIFICATION_GENDER_FEMALE,null);
							gender = "female";
						}
					}
				}).setNeutralButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					// Cancel has no action of its own; the dialog just dismisses.
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				}).show();
	}
	
	/**
	 * Opens a text dialog prefilled with originalData and titled with from plus the modify string;
	 * on confirm, fromid picks which field receives the text. Only the username and description
	 * codes are handled, so any other fromid discards the input.
	 */
	private void modificationAlert(String originalData, String from, final int fromid){
		final EditText emailEditText = new EditText(RegisterStepTwoActivity.this);
		emailEditText.setText(originalData);
		new AlertDialog.Builder(RegisterStepTwoActivity.this).setTitle(
				from + getString(R.string.modify)).setView(
				emailEditText).setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch(fromid){
						case MODIFICATION_USERNAME:
							sendMessage(MODIFICATION_USERNAME,null);
							username = emailEditText.getText().toString();
							break;
						case MODIFICATION_DISCRIPTION:
							sendMessage(MODIFICATION_DISCRIPTION,null);
							description = emailEditText.getText().toString();
							break;
						}
					}
				}).setNeutralButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				}).show();
	}
	
	/**
	 * Runs on the worker thread started by the update button and blocks on the POST. All four
	 * current field values are sent with ver=2, whether or not the user edited them.
	 */
	private void updateBaseDate() {
		String url = "http://service.example:" + INFO.HOST_PORT
				+ "/api/profile/updatebasics.xml";
		profileUpdateBasics = new ProfileUpdateBasics();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("ver", "2"));
		nameValuePairs.add(new BasicNameValuePair("description", description));
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("gender", gender));
		nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
		
		// httpPostUpdate fills profileUpdateBasics with the parsed reply. An error object takes
		// precedence over any message.
		Network.getNetwork(RegisterStepTwoActivity.this).httpPostUpdate(url, nameValuePairs,
				profileUpdateBasics);
		if (profileUpdateBasics.getError() != null) {
			sendMessage(UPDATE_ERROR, profileUpdateBasics.getError()
					.getErrorMessage());
		} else if (profileUpdateBasics.getMessage() != null
				&& !"".equals(profileUpdateBasics.getMessage())) {
			// Success is reported only with a non-empty message. With neither an error nor a
			// message, no code is sent and the progress bar stays shown.
			sendMessage(UPDATE_SUCCESS, profileUpdateBasics.getMessage());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start. If the SETTING_Infos preferences, opened with mode 0 (private), do
		// not have LOGINED set to true, the activity finishes itself.
		SharedPreferences spf = this.getSharedPreferences("SETTING_Infos", 0);
		boolean isLogin = spf.getBoolean("LOGINED", false);
		if (!isLogin) {
			this.finish();
		}
	}
	
}
