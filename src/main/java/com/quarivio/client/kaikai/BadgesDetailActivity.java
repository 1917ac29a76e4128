/*
 * Shows one badge's name, description and image, fetched by id on a worker thread, and lets its
 * owner redeem it. The redeem button appears only when userId matches the stored MEID and the
 * badge has an expiry or a total, and it is shown disabled if the badge is already exchanged. A
 * badge with a code asks for text input and sends it with the redeem request; one without a code
 * shows an expiry notice and sends none. Worker threads report through sendMessage, and the
 * handler hides the spinner, closes the waiting dialog after a redeem reply and updates the views.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.BadgeShow;
import com.quarivio.client.kaikai.biz.ProfileBindSns;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Badge;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BadgesDetailActivity extends BaseActivityFilter {

	/********************** value *********************/
	private static final int BADGES_EXCHANGE_SUCCESS = 1;
	private static final int BADGES_FLUSHPHOTO = 2;
	private static final int MENU_BACK_TOP = Menu.FIRST;
	private static final int MENU_REFRESH = Menu.FIRST + 1;
	private View back;
	private BadgeShow badgeShow;
	private Badge bedgeDetail;
	private String bedgeID = "";
	private ImageView picImageView;
	private TextView bedgetTextView;
	private TextView bageName;
	private Button exchang;
	private ProfileBindSns exchangAction;
	private View bitLoadingView;
	private String userId = "";
	private ProgressDialog waitingDialog;
	private TextView alertTextView;
	/**
	 * True while getBadgesAction runs, so a menu refresh is skipped until the current fetch ends.
	 */
	private boolean isLoading = false;

	/********************** start *********************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.badge_detail);
		Bundle extras = getIntent().getExtras();
		bedgeID = extras.getString("com.quarivio.client.kaikai.bedgeId");
		userId = extras.getString("com.quarivio.client.kaikai.userId");
		bitLoadingView = findViewById(R.id.topbar_progress);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		bedgetTextView = (TextView) findViewById(R.id.badge_detail_tv);
		picImageView = (ImageView) findViewById(R.id.badge_detail_iv);
		exchang = (Button) findViewById(R.id.bedge_detail_bt);
		// Hidden until the handler decides the viewer may redeem this badge.
		exchang.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_name)).setText("勋章");
		bageName = (TextView) findViewById(R.id.bade_name_str);
		alertTextView = (TextView) findViewById(R.id.badge_detail_tv2);
		alertTextView.setVisibility(View.GONE);

		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Any message ends the visible loading state.
				bitLoadingView.setVisibility(View.GONE);
				switch (msg.what) {
				case BADGES_EXCHANGE_SUCCESS:
					if(waitingDialog!=null){
						waitingDialog.dismiss();
					}
					new AlertDialog.Builder(BadgesDetailActivity.this)
							.setTitle(BadgesDetailActivity.this.getString(R.string.notice))
							.setMessage((String) msg.obj)
							.setPositiveButton(BadgesDetailActivity.this.getString(R.string.confirm),
					                new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int whichButton) {
							            	// After the success dialog is confirmed, the button is
							            	// left in its pressed look and can no longer be
							            	// tapped.
							            	exchang.setTextColor(getResources().getColor(R.color.white));
											exchang.setPressed(true);
											exchang.setClickable(false);
							            }
							        }).show();
					break;
				case BADGES_FLUSHPHOTO:
					// Sent only after a fetch that returned a badge, so bedgeDetail is set when
					// this runs.
					bedgetTextView.setText(bedgeDetail.getDescription());
					bageName.setText(bedgeDetail.getName()==null?"":bedgeDetail.getName());
					picImageView.setImageBitmap(bedgeDetail.getImage());
					// Example: userId "42" with stored MEID "42" and a non-null total shows the
					// button and note; with MEID "7", or with both expiry and total null, both
					// stay hidden.
					if (userId != null
							&& userId.equals(getSharedPreferences("SETTING_Infos",
									Context.MODE_PRIVATE).getString("MEID", ""))
							&& (bedgeDetail.getExpire_at() != null || bedgeDetail.getTotal() != null)) {
						// An already exchanged badge still shows the button, but in the pressed
						// look and not clickable.
						if (bedgeDetail.getExchanged()) {
							exchang.setTextColor(getResources().getColor(R.color.white));
							exchang.setPressed(true);
							exchang.setClickable(false);
						}
						exchang.setVisibility(View.VISIBLE);
						alertTextView.setVisibility(View.VISIBLE);
						alertTextView.setText(bedgeDetail.getNote());
					}
					break;
				default:
					// Errors also close the waiting dialog opened before a redeem.
					if(waitingDialog!=null){
						waitingDialog.dismiss();
					}
					Toast.makeText(BadgesDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		exchang.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A non-empty code means the redeem request must carry text the user types in.
				if (bedgeDetail.getCode() != null
						&& !"".equals(bedgeDetail.getCode())) {
					LayoutInflater factory = LayoutInflater.from(BadgesDetailActivity.this);
					final View modifyBind = factory.inflate(R.layout.profile_edit,
							null);
					final EditText emailEditText = (EditText) modifyBind
							.findViewById(R.id.profile_dialog_id);
					new AlertDialog.Builder(BadgesDetailActivity.this)
							.setTitle(BadgesDetailActivity.this.getString(R.string.bedge_detail_alert3)).setView(modifyBind).setPositiveButton(
									BadgesDetailActivity.this.getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Empty input goes to the handler's error path and no
											// request is sent; the dialog still closes, as
											// positive buttons do.
											if ("".equals(emailEditText.getText().toString())) {
												BadgesDetailActivity.this.sendMessage(-1,
														getString(R.string.profileactivity_inputempty));
											} else {
												// Kept in a field so the handler can dismiss it when
												// the worker reports.
												waitingDialog = ProgressDialog.show(
														BadgesDetailActivity.this, "",
														BadgesDetailActivity.this
																.getString(R.string.shout_waiting));
												new Thread() {
													public void run() {
														// The typed text becomes the code and is URL-encoded
														// in exchangeAction.
														exchangeAction(emailEditText.getText().toString());
													}
												}.start();
											}
										}
									})
							.setNeutralButton(BadgesDetailActivity.this.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
				}else{
					new AlertDialog.Builder(BadgesDetailActivity.this)
					.setTitle(BadgesDetailActivity.this.getString(R.string.notice))
					.setMessage(BadgesDetailActivity.this.getString(R.string.bedge_detail_alert1)+
							SomeUtil.getTimeOffset(bedgeDetail.getExpire_at())+
							BadgesDetailActivity.this.getString(R.string.bedge_detail_alert2))
					.setPositiveButton(BadgesDetailActivity.this.getString(R.string.confirm),
			                new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					            	waitingDialog = ProgressDialog.show(
											BadgesDetailActivity.this, "",
											BadgesDetailActivity.this
													.getString(R.string.shout_waiting));
									new Thread() {
										public void run() {
											// null means the redeem request carries no code
											// parameter.
											exchangeAction(null);
										}
									}.start();
					            }
					        })
					 .setNeutralButton(BadgesDetailActivity.this.getString(R.string.cancel),
				                new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int whichButton) {
							            }
							        }).show();
				}	
			}
			
		});
		// Started after the handler is built, since the worker reports through it.
		new Thread() {
			public void run() {
				getBadgesAction();
			}
		}.start();

	}

	/********************* do action command ****************/
	private void getBadgesAction() {
		// Fetches the badge by bedgeID on the calling thread. If the server returns one, its image
		// is loaded and a redraw is posted; an error posts its message, and a response with no
		// badge posts nothing, leaving the screen unchanged. isLoading covers the whole call.
		isLoading = true;
		String url = "http://api.example:" + INFO.HOST_PORT + "/api/badge/show.xml?id=" + bedgeID;
		badgeShow = new BadgeShow();
		Network.getNetwork(BadgesDetailActivity.this).httpGetUpdate(url, badgeShow);
		if (badgeShow.getError() != null) {
			sendMessage(-1, badgeShow.getError().getErrorMessage());
		} else {
			bedgeDetail = badgeShow.getBadge();
			if(bedgeDetail!=null){
				String pic = bedgeDetail.getImage_url();
				if (pic != null) {
					// The bitmap is loaded before the redraw message so the handler can set it
					// directly.
					bedgeDetail.setImage(getPicture(pic, BADGES_FLUSHPHOTO, null));
				}
				sendMessage(BADGES_FLUSHPHOTO, null);
			}
		}
		isLoading = false;
	}

	private void exchangeAction(String codeString) {
		// Without a code the request carries only the badge id.
		String url = "http://api.example:" + INFO.HOST_PORT + "/api/badge/redeem.xml?id=" + bedgeID;
		if(codeString!=null&&!"".equals(codeString)){
			String encodedCode = codeString;
			try {
				// Encoding keeps spaces, '&' or '=' in the code from breaking the query; e.g. "a
				// b&c" is sent as "a+b%26c".
				encodedCode = URLEncoder.encode(codeString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported; keep the raw code otherwise
			}
			url = "http://api.example:" + INFO.HOST_PORT + "/api/badge/redeem.xml?id=" + bedgeID+"&code="+encodedCode;
		}
		exchangAction = new ProfileBindSns();
		Network.getNetwork(BadgesDetailActivity.this).httpGetUpdate(url, exchangAction);
		// A server error goes to the handler's default branch, which closes the waiting dialog and
		// toasts; otherwise the server's message is shown in the success dialog.
		if (exchangAction.getError() != null) {
			sendMessage(-1, exchangAction.getError().getErrorMessage());
		} else {
			sendMessage(BADGES_EXCHANGE_SUCCESS, exchangAction.getMessage());
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_BACK_TOP, 0, R.string.backto_first_menu).setIcon(R.drawable.backhome);
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.reflash).setIcon(R.drawable.refresh_menu);
		// Both items are added before the base onPrepareOptionsMenu result is returned.
		return super.onPrepareOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BACK_TOP: {
			Intent intentToTop = new Intent(this, CategoryHomeActivity.class);
			// REORDER_TO_FRONT brings an existing home activity forward instead of creating
			// another.
			intentToTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentToTop);
			removeNotMainActivityStack();
			break;
		}
		case MENU_REFRESH:
			// A refresh while a fetch is running is ignored.
			if (!isLoading) {
				bitLoadingView.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						getBadgesAction();
					}
				}.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Same login check as the list screen: closes on start unless LOGINED is stored as true.
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
		boolean Logined = settings.getBoolean("LOGINED", false);
		if (!Logined) {
			this.finish();
		}
	}

}
