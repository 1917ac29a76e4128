/*
 * Lists the third-party accounts a user can link during registration, marks those already linked,
 * and lets the user link or unlink each one. A worker thread fetches the partner list and icons,
 * then the profile's linked accounts, and posts VisibelDate to the main thread to rebuild the
 * rows. Worker results come back through handler: a -1 message ends a request by dismissing the
 * waiting dialog and toasting any text. Bind requests post to the server and then run the same
 * fetch again, and onResume repeats it after a return from BindThirthPartActivity.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.FindFriendAllPartners;
import com.quarivio.client.kaikai.biz.ProfileBindSns;
import com.quarivio.client.kaikai.biz.ProfileRetrieve;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Partner;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;

public class RegisterStepThreeActivity extends BaseActivity {

	private LayoutInflater inflater;
	/**
	 * With this what value, handler only shows the top-bar spinner; every other what value is
	 * treated as the end of a request.
	 */
	private static final int MESSAGE_TIP_REFRESH = 1;

	private LinearLayout canBind_content;

	private Vector<Partner> canBindAll = null;// 可绑定的第三方帐号
	
	private Vector<com.quarivio.client.kaikai.vo.Account> hadBindAll = null;// 已经绑定了的第三方帐号
	
	private Button refresh;
	
	private View back;

	/**
	 * Set just before BindThirthPartActivity starts, so that onResume knows to reload the lists
	 * when the user comes back.
	 */
	private boolean toBindUI = false;

	private ProgressDialog waitingDialog;
	
	private ProfileRetrieve profileRetrieve;
	
	private boolean canRefresh = true;
	
	/**
	 * The onResume reload runs only while this is false and toBindUI is true; the reload thread
	 * clears both flags.
	 */
	public static boolean pushBackButton = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.bind_thirdparty_microblog);

		canBind_content = (LinearLayout) findViewById(R.id.thirdparty_canbind_ly_content);
		refresh = (Button)findViewById(R.id.topbar_b_2);
		refresh.setBackgroundResource(R.drawable.top_b);
		refresh.setTextColor(getResources().getColor(R.color.white));
		refresh.setText(R.string.register_sy_text);
		// Despite its field name, this top-right button opens CategoryHomeActivity.
		// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on this activity
		// for that launch.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentToHome = new Intent(RegisterStepThreeActivity.this,
						CategoryHomeActivity.class);
				intentToHome
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intentToHome);
			}
		});
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		// The callers in this class use -1 to end a request. The default branch dismisses the
		// waiting dialog, hides the spinner and shows a toast only when obj is a non-empty string,
		// so sendMessage(-1, null) just closes the busy state.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_TIP_REFRESH:
					findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
					break;
				default:
					if (waitingDialog != null) {
						waitingDialog.dismiss();
					}
					canRefresh = true;
					findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
					if (msg.obj != null && !"".equals((String) msg.obj))
						Toast.makeText(RegisterStepThreeActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};
		
		
		// The network calls block, so they run off the main thread. handler is assigned first
		// because getPartners posts to it when it finishes.
		new Thread() {
			@Override
			public void run() {
				getPartners();
			}
		}.start();
	}
	
	/**
	 * A partner-list error is reported and ends the run: no profile fetch and no row rebuild.
	 * Otherwise the profile is fetched and VisibelDate is posted even if that fetch fails. In that
	 * case the rows are drawn with whatever hadBindAll already held.
	 */
	private void getPartners() {
		String url = "http://a.k.ai:"
				+ INFO.HOST_PORT
				+ "/api/findfriends/allpartners.xml?usage=bindsns";
		FindFriendAllPartners findBindPartners = new FindFriendAllPartners();
		Network.getNetwork(RegisterStepThreeActivity.this).httpGetUpdate(url,
				findBindPartners);
		if (findBindPartners.getError() != null)
			sendMessage(-1, findBindPartners.getError().getErrorMessage());
		else {
			if (findBindPartners.getPartners() != null) {
				// canBindAll is replaced only when the response holds a partner list; otherwise
				// the previous list stays.
				canBindAll = findBindPartners.getPartners().getPartners();
				
				if (canBindAll != null) {
					for (int i = 0; i < canBindAll.size(); i++) {
						String iconUrl = canBindAll.get(i).getImage_url();
						// Icons are fetched here on the worker thread, one per partner, so
						// VisibelDate can set each bitmap directly on the main thread.
						canBindAll.get(i).setImage(getPicture(iconUrl, 1, null));
					}
				}
			}
			getProfileAction();
			handler.post(new VisibelDate());
		}
	}
	
	/**
	 * Returns true when the request reports no error. hadBindAll is replaced only when the profile
	 * carries an SNS list. getPartners ignores the result.
	 */
	private boolean getProfileAction() {
		boolean success = false;
		String url = "http://a.k.ai:" + INFO.HOST_PORT + "/api/profile/retrieve.xml";
		profileRetrieve = new ProfileRetrieve();
		Network.getNetwork(RegisterStepThreeActivity.this).httpGetUpdate(url, profileRetrieve);
		if (profileRetrieve.getError() != null)
			sendMessage(-1, profileRetrieve.getError().getErrorMessage());
		else if (profileRetrieve != null) {
			if (profileRetrieve.getSnsList() != null)
				hadBindAll = profileRetrieve.getSnsList().getAccounts();
			success = true;
		}
		return success;
	}
	

	
	/**
	 * Runs on the main thread through handler.post, because it touches views. It reads canBindAll
	 * and hadBindAll as the worker thread left them.
	 */
	private class VisibelDate implements Runnable {

		@Override
		public void run() {
			canBind_content.removeAllViews();//就是说没有点击这个选项之前是删除前面添加的view，然后添加当前指定的
			if (canBindAll != null) {
				for (int i = 0; i < canBindAll.size(); i++) {
					final Partner tempPartner = canBindAll.get(i);
					// Only partners with type 0 get a row.
					if (tempPartner != null && tempPartner.getType() == 0) {
						View listItem = inflater.inflate(R.layout.listitem_bindthirthp, null);
						ImageView partnersIcon = (ImageView) listItem.findViewById(R.id.listitem_invitefriend_email_icon);
						partnersIcon.setImageBitmap(tempPartner.getImage());
						TextView partnersName = (TextView) listItem.findViewById(R.id.listitem_invitefriend_email_name);
						partnersName.setText(tempPartner.getName());
						final String partnerName = tempPartner.getName();
						final String curPartner = tempPartner.getDomain();
						final boolean needPass = tempPartner.isNeedPassword();
						final String notice = tempPartner.getNotice();
						final boolean followKai = tempPartner.isFollowkai();
						if (hadBindAll != null) {
							for (int j = 0; j < hadBindAll.size(); j++) {
								// Matching ignores case: a domain "abc" matches an account named
								// "ABC". A match labels the row and copies the account value into
								// the partner, which later sends a tap to bindSNSAlert.
								if (tempPartner.getDomain() != null && hadBindAll.get(j).getName() != null && tempPartner.getDomain().equalsIgnoreCase(hadBindAll.get(j).getName())) {
									((TextView) listItem.findViewById(R.id.listitem_hadbind)).setText(getString(R.string.thirth_partbind_hadbing));
									tempPartner.setHadBind(true);
									tempPartner.setHadBindCount(hadBindAll.get(j).getAccount());
								}
							}
						}

						
						// Only one action runs per tap, checked in this order. A non-empty notice
						// is just shown. Otherwise, a password partner that is already linked
						// opens bindSNSAlert, and an unlinked one opens BindThirthPartActivity.
						// Any other partner gets findSNSAlert, always with needPassword false from
						// here.
						listItem.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent toStepTwo;
								if (notice != null && !"".equals(notice)) {
									new AlertDialog.Builder(RegisterStepThreeActivity.this)
										.setIcon(android.R.drawable.ic_input_get)
										.setTitle(R.string.notice)
										.setMessage(notice)
										.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).show();
								} else if (needPass) {
									if (tempPartner.getHadBind())
										bindSNSAlert(curPartner, tempPartner.getHadBindCount());
									else {
										toBindUI = true;
										toStepTwo = new Intent(RegisterStepThreeActivity.this, BindThirthPartActivity.class);
										toStepTwo.putExtra("com.quarivio.client.kaikai.binder", partnerName);
										toStepTwo.putExtra("com.quarivio.client.kaikai.binderID", curPartner);
										toStepTwo.putExtra("com.quarivio.client.kaikai.fromui", "register");
										// The follow flag is passed as the string "true" or
										// "false", not as a boolean extra.
										if (followKai)
											toStepTwo.putExtra("com.quarivio.client.kaikai.follow", "true");
										else
											toStepTwo.putExtra("com.quarivio.client.kaikai.follow", "false");
										startActivity(toStepTwo);
									}
								} else {
									findSNSAlert(partnerName, curPartner, needPass);
								}
							}
						});
						canBind_content.addView(listItem);
					}

				}
			}
			// Ends the load: closes any waiting dialog and hides the spinner without a toast.
			sendMessage(-1, null);	
		}
	}
	
	/**
	 * Fills the dialog with the partner domain and the stored linked account. On confirm both
	 * values are read back from the views, so whatever the views hold then is what gets sent, with
	 * an empty password and bind set to "false".
	 */
	private void bindSNSAlert(String partner, String id) {
		LayoutInflater factory = LayoutInflater.from(RegisterStepThreeActivity.this);
		View modifyPassView = factory.inflate(R.layout.bind_im_sns, null);

		((TextView) modifyPassView.findViewById(R.id.register_edittext_id)).setText(partner);
		((TextView) modifyPassView.findViewById(R.id.register_edittext_password)).setText(id);
		new AlertDialog.Builder(RegisterStepThreeActivity.this)
						.setTitle(getString(R.string.profileactivity_disbind))
						.setView(modifyPassView)
						.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Kept in the field so that the handler's -1 branch
											// can dismiss it when bindSNSAction reports back.
											waitingDialog = ProgressDialog.show(RegisterStepThreeActivity.this, "", getString(R.string.shout_waiting));
											final String impartner = ((TextView) modifyPassView.findViewById(R.id.register_edittext_id)).getText().toString();
											final String imid = ((TextView) modifyPassView.findViewById(R.id.register_edittext_password)).getText().toString();
											new Thread() {
												public void run() {
													bindSNSAction(impartner, imid, "", "false");
												}
											}.start();
										}
									})
						.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
	}

	// 绑定第三方帐号时输入帐号（及密码）的对话框
	private void findSNSAlert(final String alertTitle, final String partner, final boolean needPassword) {
		// Both layouts must contain findfriend_dialog_psw, because its hint is set whichever
		// layout is chosen.
		LayoutInflater inflater = LayoutInflater.from(RegisterStepThreeActivity.this);
		View showView = inflater.inflate(R.layout.findfriend_dialog, null);
		if (!needPassword) {
			showView = inflater.inflate(R.layout.findfriend_dialog_un, null);
		}
		final View textEntryView = showView;
		((EditText)textEntryView.findViewById(R.id.findfriend_dialog_id)).setHint(getString(R.string.thirdbinding_alert1));
		((EditText)textEntryView.findViewById(R.id.findfriend_dialog_psw)).setHint(getString(R.string.thirdbinding_alert2));
		
		new AlertDialog.Builder(RegisterStepThreeActivity.this).setIcon(android.R.drawable.ic_input_get)
		.setTitle(alertTitle + getString(R.string.profileactivity_bind))
		.setView(textEntryView).setPositiveButton(
				getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The waiting dialog opens before validation. An empty-field message still
						// goes through the -1 branch, so it closes the dialog and toasts the
						// reason.
						waitingDialog = ProgressDialog.show(RegisterStepThreeActivity.this, "", getString(R.string.shout_waiting));
						
						if (needPassword) {
							EditText idEditText = ((EditText)textEntryView.findViewById(R.id.findfriend_dialog_id));
							final String idText = idEditText.getText().toString();
					    	EditText passEditText = ((EditText)textEntryView.findViewById(R.id.findfriend_dialog_psw));
					    	final String passText = passEditText.getText().toString();
					    	
					    	// The id is checked before the password, so when both are empty only
					    	// the id message appears.
					    	if ("".equals(idText) || idText == null) {
					    		sendMessage(-1, getString(R.string.idcantempty));
					    	} else if ("".equals(passText) || passText == null) {
					    		sendMessage(-1, getString(R.string.pswcantempty));
					    	} else {
								new Thread() {
									public void run() {
										bindSNSAction(partner, idText, passText, "true");
									}
								}.start();
							}
						} else {
							EditText idEditText = ((EditText)textEntryView.findViewById(R.id.findfriend_dialog_id));
					    	final String idText = idEditText.getText().toString();
					    	
					    	if ("".equals(idText) || idText == null) {
					    		sendMessage(-1, getString(R.string.idcantempty));
					    	} else {
					    		new Thread() {
									public void run() {
										bindSNSAction(partner, idText, "", "true");
									}
								}.start();
							}
						}
					}
				}).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							// Cancel clears the typed values from the dialog's fields.
							public void onClick(DialogInterface dialog, int whichButton) {
								((EditText) textEntryView.findViewById(R.id.findfriend_dialog_id)).setText("");
								if (needPassword)
									((EditText) textEntryView.findViewById(R.id.findfriend_dialog_psw)).setText("");
							}
						}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a return from BindThirthPartActivity this reloads both lists, showing the top-bar
		// spinner first.
		if (toBindUI && !pushBackButton) {
			new Thread() {
				@Override
				public void run() {
					sendMessage(MESSAGE_TIP_REFRESH, null);
					getPartners();
					// The flags are cleared only after getPartners has finished on this thread.
					toBindUI = false;
					pushBackButton = false;
				}
			}.start();
		}
	}

	/**
	 * Posts four form fields: sns, id, password and bind. On success getPartners runs fully first,
	 * then the server's message is toasted. On error only the error text is shown.
	 */
	private void bindSNSAction(final String partner, final String id, final String password, final String bindif) {
		String url = "http://a.k.ai:" + INFO.HOST_PORT + "/api/profile/bindsns.xml";
		ProfileBindSns profileBindSns = new ProfileBindSns();
		ArrayList<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("sns", partner));
		nameValuePairs.add(new BasicNameValuePair("id", id)); 
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("bind", bindif));
			
		Network.getNetwork(RegisterStepThreeActivity.this).httpPostUpdate(url, nameValuePairs, profileBindSns);
		if (profileBindSns.getError() != null)
			sendMessage(-1, profileBindSns.getError().getErrorMessage());
		else {
			getPartners();
			sendMessage(-1, profileBindSns.getMessage());
		}
	}
	
	/**
	 * Pairs a linked account with the index of its matching partner in canBindAll, so that
	 * sortHadBind can order accounts by that index.
	 */
	class HADB {
		private int count;
		
		private com.quarivio.client.kaikai.vo.Account acc;
		
		public HADB() {
		}
		
		public void setCount(int count) {
			this.count = count;
		}
		
		public int getCount() {
			return this.count;
		}
		
		public void setAcc(com.quarivio.client.kaikai.vo.Account account) {
			this.acc = account;
		}
		
		public com.quarivio.client.kaikai.vo.Account getAcc() {
			return this.acc;
		}
	};
	
	/**
	 * Reorders hadBindAll to follow the order of canBindAll. It needs both lists to be non-null
	 * and every non-null account to have a name. Null accounts and accounts that match no domain
	 * exactly (case-sensitive here) are dropped. For example, partners [x, y, z] and accounts
	 * named z and x give indices 2 and 0, so the result is x, z.
	 */
	private void sortHadBind() {
		ArrayList<HADB> hadBindAllSort = new ArrayList<HADB>();
		for (int i = 0; i < hadBindAll.size(); i++) {
			com.quarivio.client.kaikai.vo.Account tempAccount = hadBindAll.get(i);
			if (tempAccount != null) {
				String partnerName = tempAccount.getName();
				for (int j = 0; j < canBindAll.size(); j++) {
					if (partnerName.equals(canBindAll.get(j).getDomain())) {
						HADB mapp = new HADB();
						mapp.setCount(j);
						mapp.setAcc(tempAccount);
						hadBindAllSort.add(mapp);
					}
				}
			}
		}
		
		ArrayList<HADB> wifiSort = new ArrayList<HADB>();
		for (int i = 0; i < hadBindAllSort.size(); i++) {
			if (i != 0) {
				boolean hadinsert = false;
				for (int j = 0; j < wifiSort.size(); j++) {
					// Each pair is inserted before the first entry with a strictly larger index.
					// Equal indices therefore keep their arrival order.
					if (hadBindAllSort.get(i).getCount() < wifiSort.get(j).getCount()) {
						wifiSort.add(j, hadBindAllSort.get(i));
						hadinsert = true;
						break;
					}
				}
				if (!hadinsert)
					wifiSort.add(hadBindAllSort.get(i));
			} else {
				wifiSort.add(hadBindAllSort.get(i));
			}
		}
		
		Vector<com.quarivio.client.kaikai.vo.Account> newhadBindAll = new Vector<com.quarivio.client.kaikai.vo.Account>();
		for (int i = 0; i < wifiSort.size(); i++) {
			newhadBindAll.add(wifiSort.get(i).getAcc());
		}
		
		// The field is swapped for a new Vector rather than reordered in place.
		hadBindAll = newhadBindAll;
	}
}
