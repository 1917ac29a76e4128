/*
 * Activity that lists third-party services the user can bind for sync, and binds or unbinds them.
 * A worker thread runs getPartners, which fetches the partner list and each icon, then calls
 * getProfileAction for the accounts already bound, then posts VisibelDate to the main thread.
 * VisibelDate builds one row per listed partner, registers bound ones with KaiService and prunes
 * stale sync entries. A row click opens an OAuth page, a separate bind screen, or a dialog whose
 * confirm runs bindSNSAction on a worker thread, which reloads through getPartners. Every UI
 * change from worker threads goes through the handler or handler.post.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.FindFriendAllPartners;
import com.quarivio.client.kaikai.biz.ProfileBindSns;
import com.quarivio.client.kaikai.biz.ProfileRetrieve;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Account;
import com.quarivio.client.kaikai.vo.Partner;
import com.quarivio.client.kaikai.vo.SNS;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The handler field and the sendMessage, getPicture and removeNotMainActivityStack methods used
 * here are not declared in this class, so they come from BaseActivityFilter.
 */
public class BindThirdPartyMicroBlog extends BaseActivityFilter {

	/**
	 * Menu item id
	 */
	public static final int MENU_BACK_TOP = Menu.FIRST + 0;

	/**
	 * Message code that shows the progress indicator in the top bar
	 */
	public static final int MESSAGE_TIP_REFRESH = 1;

	/**
	 * the request id to be set to <code>startActivityForResult()</code> when
	 * invoking the OAuth actiivty
	 */
	public static final int REQ_OAUTH_PAGE = 1;

	/**
	 * If the synchronize process can refresh
	 */
	private boolean canRefresh = true;

	/**
	 * Public and static, so it can be set from outside any instance; when true, onResume skips the
	 * reload that normally follows a return from the bind screen, and the reload clears it again.
	 */
	public static boolean pushBackButton = false;

	/**
	 * Kept from onCreate and used by VisibelDate to inflate each partner row.
	 */
	private LayoutInflater inflater;

	/**
	 * Written by getPartners on a worker thread and read by VisibelDate on the main thread; only
	 * partners whose type is 0 become rows.
	 */
	private Vector<Partner> canBindAll;
	/**
	 * Accounts the server reports as bound; a partner counts as bound when its domain equals an
	 * account name, ignoring case.
	 */
	private Vector<Account> hadBindAll;
	/**
	 * Cleared and refilled on every VisibelDate run, so rows never pile up across reloads.
	 */
	private LinearLayout canBind_content;
	/**
	 * Replaced by a fresh object on each getProfileAction call.
	 */
	private ProfileRetrieve profileRetrieve;

	/**
	 * Also clicked from code by onActivityResult, so OAuth results go through the same canRefresh
	 * guard as a user tap.
	 */
	private View refresh;
	private View back;

	/**
	 * Shown by the dialog confirm buttons; dismissed in the handler's default branch or just
	 * before finish.
	 */
	private ProgressDialog waitingDialog;

	/**
	 * Set true just before BindThirthPartActivity is started without a result; onResume uses it to
	 * reload once when this screen shows again.
	 */
	private boolean toBindUI;
	// when bind start new activity, if click 'back key'
	// the old activity will be used, and the 'onCreate'
	// will not be invoked.
	private String fromActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.bind_thirdparty_microblog);
		canBind_content = (LinearLayout) findViewById(R.id.thirdparty_canbind_ly_content);
		((TextView) findViewById(R.id.title_name)).setText("同步设置");

		// The value "thirty_part_bind" makes a successful bind close this screen instead of
		// refreshing the list.
		fromActivity = getIntent().getStringExtra("kai.form");
		refresh = findViewById(R.id.topbar_b_2);
		refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Blocks overlapping loads; canRefresh turns true again only in the handler's
				// default branch, which both the error messages and the end of VisibelDate reach.
				if (canRefresh) {
					canRefresh = false;
					findViewById(R.id.topbar_progress).setVisibility(
							View.VISIBLE);
					// Network calls run off the main thread; getPartners touches views only
					// through the handler.
					new Thread() {
						@Override
						public void run() {
							getPartners();
						}
					}.start();
				}
			}

		});
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});

		// MESSAGE_TIP_REFRESH only shows the spinner. Any other code, such as the -1 used
		// throughout, ends a load: it dismisses the waiting dialog, re-enables refresh, hides the
		// spinner and toasts the text. For example, sendMessage(-1, null) only hides the spinner,
		// while sendMessage(-1, "Bound") also shows the toast.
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
					findViewById(R.id.topbar_progress).setVisibility(
							View.INVISIBLE);
					// A null or empty text ends the load without a toast.
					if ((String) msg.obj != null) {
						if (!"".equals((String) msg.obj)) {
							Toast toast = Toast.makeText(
									BindThirdPartyMicroBlog.this,
									(String) msg.obj, Toast.LENGTH_LONG);
							toast.show();
						}
					}
					break;
				}
			}
		};

		// First load when the screen is created.
		new Thread() {
			@Override
			public void run() {
				getPartners();
			}
		}.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item that returns to the home screen.
		menu.add(Menu.NONE, MENU_BACK_TOP, Menu.NONE, R.string.backto_first_menu).setIcon(R.drawable.backhome);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BACK_TOP:
			Intent intentToTop = new Intent(this, CategoryHomeActivity.class);
			// REORDER_TO_FRONT brings an existing home activity forward instead of stacking a new
			// one on top.
			intentToTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentToTop);
			removeNotMainActivityStack();

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads the partners after coming back from the bind screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after a trip to BindThirthPartActivity; both flags are cleared on the
		// worker thread once getPartners returns.
		if (toBindUI && !pushBackButton) {
			new Thread() {
				@Override
				public void run() {
					// The spinner is shown through the handler because this code runs off the main
					// thread.
					sendMessage(MESSAGE_TIP_REFRESH, null);
					getPartners();
					toBindUI = false;
					pushBackButton = false;
				}
			}.start();
		}
	}

	/*
	 * Closes this page or refreshes the list after the OAuth page returned
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		switch (reqCode) {
		case REQ_OAUTH_PAGE:
			if (resultCode == RESULT_OK) {
					// When opened from "thirty_part_bind", a successful OAuth bind closes this
					// screen and sets a static flag on StatusDetailWithCommentActivity to ask it
					// to refresh; otherwise the list reloads, and the reload is skipped if one is
					// already running.
					if ("thirty_part_bind".equals(fromActivity)) {
						finish();
						StatusDetailWithCommentActivity.beenToBindNeedRefreash = true;
					} else {
						refresh.performClick();
					}
			}
			break;
		default:
			super.onActivityResult(reqCode, resultCode, data);
			break;
		}
	}

	/**
	 * Unbind dialog for a partner that is already bound. It shows the partner domain and the bound
	 * account, reads both back from the views when the user confirms, and sends them with bind
	 * "false" and an empty password.
	 */
	private void bindSNSAlert(final String name, final String partner, final String id) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View modifyPassView = inflater
				.inflate(R.layout.bind_im_sns, null);

		((TextView) modifyPassView.findViewById(R.id.register_edittext_id)).setText(partner);
		((TextView) modifyPassView.findViewById(R.id.register_edittext_password)).setText(id);

		new AlertDialog.Builder(BindThirdPartyMicroBlog.this).setTitle(
				BindThirdPartyMicroBlog.this
				.getString(R.string.profileactivity_disbind))
				.setView(modifyPassView).setPositiveButton(
						BindThirdPartyMicroBlog.this
						.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The waiting dialog stays up until bindSNSAction ends in a
								// handler message or a finish.
								waitingDialog = ProgressDialog
								.show(
										BindThirdPartyMicroBlog.this,
										"",
										BindThirdPartyMicroBlog.this
										.getString(R.string.shout_waiting));
								final String impartner = ((TextView) modifyPassView
														.findViewById(R.id.register_edittext_id))
														.getText().toString();
								final String imid = ((TextView) modifyPassView
										.findViewById(R.id.register_edittext_password))
										.getText().toString();
								new Thread() {
									@Override
									public void run() {
										// Runs on a worker thread because bindSNSAction blocks on
										// the network.
										bindSNSAction(name, impartner, imid, "", "false");
									}
								}.start();
							}
						}).setNeutralButton(BindThirdPartyMicroBlog.this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();

	}

	/**
	 * Shows the dialog to enter the account (and password) for a partner
	 * @param alertTitle
	 * @param partner
	 * @param needPassword
	 */
	private void findSNSAlert(final String alertTitle,
			final String partner,
			final boolean needPassword ) {

		// Inflates the layout with a password field first and swaps in findfriend_dialog_un when
		// no password is needed.
		LayoutInflater inflater =LayoutInflater.from(this);
		View showView = inflater.inflate(
				R.layout.findfriend_dialog, null);
		if(!needPassword)
			showView = inflater.inflate(
					R.layout.findfriend_dialog_un, null);

		final View textEntryView =showView;
		((EditText) textEntryView.findViewById(R.id.findfriend_dialog_id)).setHint(getString(R.string.thirdbinding_alert1));

		((EditText) textEntryView.findViewById(R.id.findfriend_dialog_psw)).setHint(getString(R.string.thirdbinding_alert2));

		new AlertDialog.Builder(BindThirdPartyMicroBlog.this).setIcon(
				android.R.drawable.ic_input_get).setTitle(alertTitle+getString(R.string.profileactivity_bind)).setView(
						textEntryView).
						setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The waiting dialog opens before validation; a validation failure
								// is a -1 message, so the handler dismisses it and toasts the
								// reason.
								waitingDialog = ProgressDialog
								.show(
										BindThirdPartyMicroBlog.this,
										"",
										BindThirdPartyMicroBlog.this
										.getString(R.string.shout_waiting));

								if (needPassword) {
									EditText idEditText = (EditText) textEntryView
									.findViewById(R.id.findfriend_dialog_id);
									final String idText = idEditText
									.getText().toString();
									EditText passEditText = (EditText) textEntryView
									.findViewById(R.id.findfriend_dialog_psw);
									final String passText = passEditText
									.getText().toString();

									// An empty id gives idcantempty; with an id but an empty
									// password the toast is pswcantempty. The bind request is sent
									// only when every required field has text.
									if (!"".equals(idText) && idText != null) {
										if (!"".equals(passText)
												&& passText != null) {
											new Thread() {
												@Override
												public void run() {
													bindSNSAction(alertTitle,partner,idText,passText,"true");
												}
											}.start();
										} else {
											sendMessage(
													-1,
													getString(R.string.pswcantempty));
										}
									} else {
										sendMessage(-1,
												getString(R.string.idcantempty));
									}

								} else {
									EditText idEditText = (EditText) textEntryView
									.findViewById(R.id.findfriend_dialog_id);
									final String idText = idEditText
									.getText().toString();
									if (!"".equals(idText) && idText != null) {
										new Thread() {
											@Override
											public void run() {
												// Id-only bind: the password sent is an empty string
												// and bind is "true".
												bindSNSAction(alertTitle,partner,idText,"","true");
											}
										}.start();
									} else {
										sendMessage(-1,
												getString(R.string.idcantempty));
									}
								}

							}

						})
						.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										((EditText) textEntryView
												.findViewById(R.id.findfriend_dialog_id)).setText("");
										// The password field is cleared only when it was in use.
										if(needPassword)
											((EditText) textEntryView
													.findViewById(R.id.findfriend_dialog_psw)).setText("");

									}
								}).show();

	}

	/**
	 * Posts sns, id, password and bind to bindsns.xml and blocks until the reply is parsed into
	 * profileBindSns. On error it only toasts. On success, "true" registers an SNS with KaiService
	 * (the display name, the partner domain as key, selected for sync), and "false" deletes the
	 * entry with that key. Then it toasts the server message and reloads. Example: unbinding
	 * "sina.com" deletes the sync item keyed "sina.com" and then calls getPartners.
	 */
	private void bindSNSAction(final String name,final String partner, String id, String password, String bindif) {
		String urlString = "http://api.service.example:" + INFO.HOST_PORT
		+ "/api/profile/bindsns.xml";
		ProfileBindSns profileBindSns = new ProfileBindSns();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("sns", partner));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("bind", bindif));

		// The outcome is read back from profileBindSns after this call returns.
		Network.getNetwork(BindThirdPartyMicroBlog.this).httpPostUpdate(
				urlString, nameValuePairs, profileBindSns);
		if (profileBindSns.getError() != null) {
			sendMessage(-1, profileBindSns.getError().getErrorMessage());
		} else {
			if ("true".equals(bindif)) {
				SNS deSNS = new SNS();
				deSNS.setName(name);
				deSNS.setKey(partner);
				deSNS.setSelectToSyn(true);
				KaiService.addSynchroItem(deSNS);
				if ("thirty_part_bind".equals(fromActivity)) {
					// Dismiss and finish must run on the main thread; the return skips the toast
					// and the reload because the screen is closing.
					handler.post(new Runnable() {
						public void run() {
							if (waitingDialog != null) {
								waitingDialog.dismiss();
							}
							finish();
						}
					});
					return;
				}
			} else {
				SNS needtodeleteSNS = new SNS();
				needtodeleteSNS.setKey(partner);
				KaiService.deleteSynchroItem(needtodeleteSNS);
			}
			sendMessage(-1, profileBindSns.getMessage());
			getPartners();
		}
	}

	/**
	 * get the partners that can be bound, with their icons, and the bound accounts
	 */
	private void getPartners() {
		// Calls allpartners.xml with usage=bindsns; on error it only toasts, and the rows and
		// partner data from the last load stay as they were.
		String urlString = "http://api.service.example:"
			+ INFO.HOST_PORT
			+ "/api/findfriends/allpartners.xml?usage=bindsns";
		FindFriendAllPartners findBindPartners = new FindFriendAllPartners();

		Network.getNetwork(BindThirdPartyMicroBlog.this).httpGetUpdate(
				urlString, findBindPartners);
		if (findBindPartners.getError() != null) {
			sendMessage(-1, findBindPartners.getError().getErrorMessage());
		} else {
			//partners
			if(findBindPartners.getPartners()!=null)
			{
				//add all partners
				canBindAll = findBindPartners.getPartners().getPartners();
				// Each icon is fetched one after another on this worker thread, so load time grows
				// with the number of partners.
				if (canBindAll!=null) {
					//Get partner images
					for (int i = 0; i < canBindAll.size(); i++) {
						String iconUrl = canBindAll.get(i).getImage_url();
						canBindAll.get(i).setImage(
								getPicture(iconUrl, 1, null));
					}
				}
			}
			// Runs even when the partner list is missing, and VisibelDate is posted whatever this
			// call returns.
			getProfileAction();

			// VisibelDate builds views, so it must run on the main thread.
			handler.post(new VisibelDate());
		}

	}

	/**
	 * Returns true when the profile call reports no error. If the reply has no SNS list,
	 * hadBindAll keeps whatever the previous load stored.
	 */
	private boolean getProfileAction() {
		boolean result = false;
		String urlString = "http://api.service.example:" + INFO.HOST_PORT
		+ "/api/profile/retrieve.xml";
		profileRetrieve = new ProfileRetrieve();
		Network.getNetwork(BindThirdPartyMicroBlog.this).httpGetUpdate(
				urlString, profileRetrieve);
		if (profileRetrieve.getError() != null) {
			sendMessage(-1, profileRetrieve.getError().getErrorMessage());

		} else {
			if (profileRetrieve != null) {


				if (profileRetrieve.getSnsList() != null) {

					hadBindAll = profileRetrieve.getSnsList().getAccounts();

				}

				result = true;
			}
		}

		return result;

	}
	private static class HADB {
		private int count;
		private Account acc;

		public void setCount(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public void setAcc(Account acc) {
			this.acc = acc;
		}

		public Account getAcc() {
			return acc;
		}

	}

	/**
	 * Runs on the main thread in two phases: it builds the partner rows, then reconciles
	 * KaiService's stored sync entries with the bound accounts, and it ends the load with a -1
	 * message.
	 */
	private class VisibelDate implements Runnable {
		public void run() {
			// 1. 绑定可选第三方服务LinearLayout进来
			canBind_content.removeAllViews();

			if (canBindAll != null) {

				int m = canBindAll.size();
				for (int i = 0; i < m; i++) {
					final Partner partner = canBindAll.get(i);

					if (partner != null) {

						// Partners of any other type are skipped and get no row.
						if (partner.getType() == 0) {//only partners of type 0 are listed

							View listItem = inflater.inflate(R.layout.listitem_bindthirthp,
									null);

							ImageView partnersIcon = (ImageView) listItem
							.findViewById(R.id.listitem_invitefriend_email_icon);
							partnersIcon.setImageBitmap(partner.getImage());

							TextView partnersName = (TextView) listItem
							.findViewById(R.id.listitem_invitefriend_email_name);
							partnersName.setText(partner.getName());


							if (hadBindAll != null) {
								int n = hadBindAll.size();

								for (int j = 0; j < n; j++) {
									final Account account = hadBindAll.get(j);
									// Compares the partner domain with the account name, ignoring
									// case, so "sina.com" matches an account named "SINA.com". The
									// row is then labelled as bound, the account is stored on the
									// partner for the unbind dialog, and the service is registered
									// for sync.
									if (partner.getDomain() != null && account.getName() != null && partner.getDomain().equalsIgnoreCase(account.getName())) {
										((TextView)listItem.findViewById(R.id.listitem_hadbind)).setText(getString(R.string.thirth_partbind_hadbing));
										partner.setHadBind(true);
										partner.setHadBindCount(account.getAccount());

										SNS deSNS = new SNS();
										deSNS.setName(partner.getName());
										deSNS.setKey(partner.getDomain());
										deSNS.setSelectToSyn(true);
										KaiService.addSynchroItem(deSNS);
									}
								}
							}




							listItem.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									final String partnerName = partner.getName();
									final String partnerDomain = partner.getDomain();
									String notice = partner.getNotice();
									boolean needPass = partner.isNeedPassword();
									boolean haveBind = partner.getHadBind();
									boolean followKai = partner.isFollowkai();

									// If the partner has a notice and is not yet bound, the user
									// sees only the notice dialog when no auth URL is set;
									// otherwise the OAuth page opens.
									if(notice!=null&&notice.length()>0&&!haveBind){
										//需要提示：有OAuth则打开OAuth页面，否则显示提示
										String authUrl = partner.getAuthUrl();
										if (authUrl == null || authUrl.length() == 0) {
											new AlertDialog.Builder(
													BindThirdPartyMicroBlog.this).setIcon(
															android.R.drawable.ic_input_get).setTitle(
																	R.string.notice).setMessage(
																			notice).
																			setPositiveButton(getString(R.string.confirm),
																					new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,
																		int whichButton) {
														}

															})
																			.show();
										} else {
											Intent intent = new Intent(BindThirdPartyMicroBlog.this,
													BindThirtyPartyWithOAuthActivity.class);
											intent.putExtra("com.quarivio.client.kaikai.authPage", authUrl);
											intent.putExtra("com.quarivio.kaikai.partner", partnerName == null ? "" : partnerName);
											startActivityForResult(intent, REQ_OAUTH_PAGE);
										}
									}else if (needPass) {
										//登录密码，绑定过；侦测有没有配OAuth
										String authUrl = partner.getAuthUrl();
										// A bound partner gets the unbind dialog. An unbound one
										// opens the OAuth page if an auth URL is set, or otherwise
										// the separate bind screen. Partners that need no password
										// fall through to the id-only findSNSAlert dialog instead.
										if (haveBind) {
											bindSNSAlert(partnerName,partnerDomain, partner
													.getHadBindCount());
										} else if (authUrl != null && authUrl.length() > 0) {
											Intent intent = new Intent(BindThirdPartyMicroBlog.this,
													BindThirtyPartyWithOAuthActivity.class);
											intent.putExtra("com.quarivio.client.kaikai.authPage", authUrl);
											intent.putExtra("com.quarivio.kaikai.partner", partnerName == null ? "" : partnerName);
											startActivityForResult(intent, REQ_OAUTH_PAGE);
										} else {
											//NO OAuth config
											toBindUI = true;
											// Passes the partner name, its domain, the "setting"
											// origin and the follow flag as the string "true" or
											// "false".
											Intent toStepTwo = new Intent(
													BindThirdPartyMicroBlog.this,
													BindThirthPartActivity.class);
											toStepTwo.putExtra(
													"com.quarivio.client.kaikai.binder",
													partnerName);
											toStepTwo
											.putExtra(
													"com.quarivio.client.kaikai.binderID",
													partnerDomain);
											toStepTwo
											.putExtra(
													"com.quarivio.client.kaikai.fromui",
													"setting");
											if (followKai) {
												toStepTwo.putExtra(
														"com.quarivio.client.kaikai.follow",
														"true");
											} else {
												toStepTwo.putExtra(
														"com.quarivio.client.kaikai.follow",
														"false");
											}

											// The SMS number and content are passed only for the
											// "sina.com" domain, and only when the partner has
											// them.
											if (partner.getSms_no() != null && "sina.com".equalsIgnoreCase(partnerDomain)) {
												toStepTwo.putExtra("sms_no", partner.getSms_no());
											}

											if (partner.getSms_content() != null && "sina.com".equalsIgnoreCase(partnerDomain)) {
												toStepTwo.putExtra("sms_Content", partner.getSms_content());
											}

											// Not started for a result; the return is handled in
											// onResume through toBindUI.
											startActivity(toStepTwo);
										}
									} else {
										//不需要密码； 不用检查OAuth
										findSNSAlert(partnerName, partnerDomain, needPass);
									}
								}

							});

							canBind_content.addView(listItem);
						}
					}

				}
			}
			// 2. 同步过的
			Vector<SNS> fromDB = KaiService.getAllSynchronize();
			// When bound accounts exist, each stored entry whose key is not exactly equal to any
			// account name is deleted. For example, stored keys "a.com" and "b.com" with one
			// account "a.com" delete only "b.com". When no account list exists, every stored entry
			// is deleted. A list that exists but is empty deletes nothing.
			if (fromDB != null) {
				if (hadBindAll != null && hadBindAll.size() > 0) {
					for (int i = 0; i < fromDB.size(); i++) {
						SNS iSNS = fromDB.get(i);
						boolean beenFind = false;
						for (int j = 0; j < hadBindAll.size(); j++) {
							if (hadBindAll.get(j).getName().equals(iSNS.getKey())) {
								beenFind = true;
								break;
							}
						}
						if (!beenFind) {
							KaiService.deleteSynchroItem(iSNS);
						}
					}
				}
				else if (hadBindAll == null && fromDB.size() > 0) {
					KaiService.deleteAllSynchronize();
				}
			}

			// Null text, so the handler ends the load without a toast.
			sendMessage(-1, null);
		}
	}
}
