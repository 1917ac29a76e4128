/*
 * Shows the detail screen for one coupon whose id arrives as an intent extra. onCreate inflates
 * the layout and wires the click handlers, then starts a worker thread. That thread fetches the
 * coupon XML, downloads its image and badge images, and posts DisplayCoupon so the views are
 * filled on the UI thread. Failures and redeem results are passed through sendMessage with codes
 * that the handler built in initHandler switches on, so that handler must exist before any thread
 * runs. Redeeming goes from the use button to exchangeAction(boolean), which may prompt for a
 * code, and then to exchangeAction(String) on a worker thread.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.CouponShow;
import com.quarivio.client.kaikai.biz.ProfileBindSns;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Badge;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.CouponAction;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class CouponNewDetailActivity extends BaseActivityFilter {
	private static final String TAG = "***** CouponDetailActivity";
	private static final boolean DEBUG = false;
	/**
	 * Base endpoint for the coupon detail request; getCouponDataAction appends the id query
	 * parameter to it.
	 */
	private static final String URL_POI_mCoupon = "http://api.coupons.example:" + INFO.HOST_PORT
			+ "/api/poi/coupondetail.xml";
	/**
	 * Extras read in onCreate; the coupon id is required, and the origin value controls whether
	 * tapping the place name opens the place screen.
	 */
	public static final String EXTRA_COUPON_ID = "com.quarivio.client.kaikai.couponId";
	public static final String EXTRA_FROM = "com.quarivio.client.kaikai.from";
	private String mCouponId;
	private String mFrom;
	View mTopProgressView;
	View mContectKai;
	TextView mPoiNameView;
	View mSeeDetailView;
	View mSendBySMSView;
	TextView mCouponContentView;
	ImageView mCouponImageView;
	View mMakeCallView;
	/**
	 * Message codes the handler distinguishes; callers also send -1, which falls to the handler's
	 * default branch.
	 */
	private static final int MSG_ERROR = 1;
	private static final int MSG_EXCHANGE_SUCCESS = 3;
	private ProgressDialog waitingDialog;
	private static final int MENU_BACK_TOP = 1;
	private static final int MENU_CALL = 2;
	private ProfileBindSns exchangAction;
	private ImageView topCouponView;
	/**
	 * Static so the badge list filled on the fetch thread is visible to DisplayCoupon, which reads
	 * its first element on the UI thread.
	 */
	public static Vector<Badge> allBadges;
	private View headBanner;
	private View headBannerLine;
	private TextView bannerName;
	private View exchangeButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		// Without a coupon id no layout is set and nothing is fetched, so the screen stays empty.
		if (data.hasExtra(EXTRA_COUPON_ID)) {
			mCouponId = data.getStringExtra(EXTRA_COUPON_ID);
			mFrom = data.getStringExtra(EXTRA_FROM);
			// The handler is created before the fetch thread starts because that thread posts to
			// it and reports errors through it.
			initHandler();
			setContentView(R.layout.coupon_new_detail);
			exchangeButton = findViewById(R.id.coupon_use_button);
			
			((TextView) findViewById(R.id.title_name)).setText("惊喜");
			topCouponView = (ImageView) findViewById(R.id.coupon_bage);
			initViews();
			// The network request and image downloads run off the UI thread; the results come back
			// through the handler.
			new Thread() {
				@Override
				public void run() {
					getCouponDataAction();
				}
			}.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences settings = getSharedPreferences("SETTING_Infos",
				MODE_PRIVATE);
		// Reads the login flag from the private settings file each time the screen starts, and
		// closes the screen when the flag is missing or false.
		boolean isloged = settings.getBoolean("LOGINED", false);
		if (!isloged) {
			finish();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_BACK_TOP, Menu.NONE,
				R.string.backto_first_menu).setIcon(R.drawable.backhome);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the back-to-home item; every other item is passed to the base class,
		// which decides the result.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case MENU_BACK_TOP:
			Intent intentToTop = new Intent(this, CategoryHomeActivity.class);
			// REORDER_TO_FRONT brings an existing home activity forward instead of stacking a new
			// one on top.
			intentToTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentToTop);
			removeNotMainActivityStack();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	private void initHandler() {
		// Runs on the thread that created it, so every view change requested by the worker threads
		// happens here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ERROR:
					// An error hides the title-bar spinner that has been showing since load began,
					// then shows the server's message.
					final View progressBar = findViewById(R.id.topbar_progress);
					progressBar.setVisibility(View.GONE);
					Toast.makeText(CouponNewDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				// After a successful redeem the server message is shown in a dialog, and
				// confirming it hides the use button so the same coupon cannot be redeemed again
				// from this screen.
				case MSG_EXCHANGE_SUCCESS:
					if (waitingDialog != null)
						waitingDialog.dismiss();
					new AlertDialog.Builder(CouponNewDetailActivity.this).setTitle(
							getString(R.string.notice)).setMessage((String) msg.obj)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											findViewById(R.id.coupon_use_button).setVisibility(
													View.GONE);
										}
									}).show();
					break;
				// Covers code -1, which is used for no data, an empty redeem code and redeem
				// errors; it also dismisses the waiting dialog that a redeem attempt may have
				// opened.
				default:
					if (waitingDialog != null)
						waitingDialog.dismiss();
					Toast.makeText(CouponNewDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
	}

	private void initViews() {
		View backView = findViewById(R.id.topbar_b_1);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopProgressView = findViewById(R.id.topbar_progress);

		headBanner = findViewById(R.id.head_banner);
		headBannerLine = findViewById(R.id.head_banner_backline);

		bannerName = (TextView) findViewById(R.id.coupon_banner_name);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		mPoiNameView = (TextView) findViewById(R.id.coupon_top_title);
		mPoiNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the Coupon set by DisplayCoupon; before loading finishes it is
				// null and the tap does nothing.
				Coupon coupon = (Coupon) view.getTag();
				if (coupon == null)
					return;

				final String poiId = coupon.getPoi_id();
				if (poiId != null && poiId.length() != 0) {
					// go to POI
					if (!"placedetail".equalsIgnoreCase(mFrom)) {
						{
							Intent intentToDetail = new Intent(
									CouponNewDetailActivity.this, PlaceDetailActivity.class);
							intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
							intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
							intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", coupon
									.getPoi_name());
							intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", coupon
									.getAddress());
							startActivity(intentToDetail);
						}
					}
				}
			}
		});
		mCouponContentView = (TextView) findViewById(R.id.coupon_top_content);
		mCouponImageView = (ImageView) findViewById(R.id.coupon_top_image);
		mMakeCallView = findViewById(R.id.coupon_tele_alert);
		mMakeCallView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the phone number set by DisplayCoupon; the view is only made
				// visible when that number is non-empty.
				String number = (String) view.getTag();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		mSendBySMSView = findViewById(R.id.coupon_sms_alert);
		mSendBySMSView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the whole CouponAction, so both the SMS number and the message
				// body can be read from it.
				CouponAction cpon = (CouponAction) view.getTag();
				if (cpon == null)
					return;
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
						+ cpon.getNo()));
				String msg = cpon.getContent();
				// A missing body becomes an empty string, so the SMS app opens with a blank
				// message.
				if (msg == null)
					msg = "";
				intent.putExtra("sms_body", msg);
				startActivity(intent);
			}
		});
		mSeeDetailView = findViewById(R.id.coupon_websit_alert);
		mSeeDetailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the web address set by DisplayCoupon, or null when the coupon has
				// none.
				String url = (String) view.getTag();
				if (url == null)
					return;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		mContectKai = findViewById(R.id.coupon_contect_alert);
		mContectKai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intentToFeedBack = new Intent(CouponNewDetailActivity.this,
						FeedBackActivity.class);
				startActivity(intentToFeedBack);
			}
		});
	}

	/**
	 * Runs on the worker thread. For id 42 the request URL ends in coupondetail.xml?id=42. A
	 * protocol error sends MSG_ERROR, a missing coupon sends -1 with the no-data text, and
	 * otherwise the images are downloaded here before the UI is touched.
	 */
	void getCouponDataAction() {
		CouponShow couponDetailGain = new CouponShow();
		StringBuilder sb = new StringBuilder();
		sb.append(URL_POI_mCoupon).append("?id=").append(mCouponId);
		Network.getNetwork(this).httpGetUpdate(sb.toString(), couponDetailGain);
		ProtocolError error = couponDetailGain.getError();
		if (error != null) {
			sendMessage(MSG_ERROR, error.getErrorMessage());
		} else {
			Coupon featureCoupon = couponDetailGain.getCoupon();
			if (featureCoupon == null) {
				sendMessage(-1, getString(R.string.nodata));
			} else {
				String couponUrl = featureCoupon.getImage_url();
				// The detail image is fetched only when the coupon has a non-empty image URL;
				// otherwise the bitmap stays unset and DisplayCoupon hides the image view.
				if (couponUrl != null && couponUrl.length() > 0)
					featureCoupon.setDetailBitmap(getPicture(featureCoupon
							.getImage_url(), 3, null));
				if (featureCoupon.getBadges() != null
						&& featureCoupon.getBadges().getBadges() != null
						&& featureCoupon.getBadges().getBadges().size() > 0) {
					// Set only when the coupon has at least one badge, so DisplayCoupon can take
					// element 0 under the same condition.
					allBadges = featureCoupon.getBadges().getBadges();
					getBadgesPhoto(allBadges);
				}
				if (featureCoupon != null) {
					handler.post(new DisplayCoupon(featureCoupon));
				}
			}
		}
	}

	/**
	 * Fetches each badge's icon in list order and stores it back on that badge, so the bitmaps are
	 * ready before DisplayCoupon runs.
	 */
	private void getBadgesPhoto(Vector<Badge> statusneedflash) {
		for (int i = 0; i < statusneedflash.size(); i++) {
			Badge eachBadge = statusneedflash.get(i);
			String iconurl = eachBadge.getImage_url();

			statusneedflash.get(i).setImage(
					getPicture(iconurl, 2, null));
		}
	}

	/**
	 * With nec true, the user is asked for a redeem code first. An empty entry reports a message
	 * and sends no request; a non-empty entry shows a waiting dialog and redeems on a worker
	 * thread. With nec false, redeeming starts at once with an empty code and no waiting dialog.
	 */
	private void exchangeAction(boolean nec) {
		if (nec) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View modifyBind = factory.inflate(R.layout.profile_edit, null);
			final EditText emailEditText = (EditText) modifyBind
					.findViewById(R.id.profile_dialog_id);
			new AlertDialog.Builder(this).setTitle("请输入兑换码").setView(modifyBind)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if ("".equals(emailEditText.getText().toString()))
										sendMessage(-1, getString(R.string.profileactivity_inputempty));
									else {
										// The waiting dialog is stored in a field so the handler
										// can dismiss it when the result message arrives.
										waitingDialog = ProgressDialog.show(
												CouponNewDetailActivity.this, ""
														, getString(R.string.shout_waiting));
										new Thread() {
											@Override
											public void run() {

												// The code text is read again on the worker thread;
												// the dialog view keeps its contents after the
												// dialog closes.
												exchangeAction(emailEditText.getText().toString());

											}
										}.start();
									}
								}
							}).setNeutralButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// 用户单击"取消"按钮
								}
							}).show();
		} else {
			new Thread() {
				@Override
				public void run() {
					exchangeAction("");
				}
			}.start();
		}
	}

	/**
	 * Builds the redeem URL from the coupon id and adds a code parameter only for a non-empty
	 * code. For example, id 42 with code "a b" gives redeem.xml?id=42&code=a+b. A protocol error
	 * is reported with code -1, and a success with MSG_EXCHANGE_SUCCESS carrying the server's
	 * message.
	 */
	private void exchangeAction(String codeString) {
		String url = "http://api.coupons.example:" + INFO.HOST_PORT + "/api/coupon/redeem.xml?id="
				+ mCouponId;
		if (codeString != null && !"".equals(codeString)) {
			String encodedCode = codeString;
			try {
				// URL encoding keeps spaces, ampersands and non-ASCII characters in the code from
				// breaking the query string.
				encodedCode = URLEncoder.encode(codeString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always available; keep the raw code otherwise
			}
			url = "http://api.coupons.example:" + INFO.HOST_PORT + "/api/coupon/redeem.xml?id="
					+ mCouponId + "&code=" + encodedCode;
		}
		// The parser is kept in a field and replaced on every attempt, so it always holds the
		// latest redeem result.
		exchangAction = new ProfileBindSns();
		Network.getNetwork(this).httpGetUpdate(url, exchangAction);

		if (exchangAction.getError() != null) {
			sendMessage(-1, exchangAction.getError().getErrorMessage());
		} else {
			sendMessage(MSG_EXCHANGE_SUCCESS, exchangAction.getMessage());

		}
	}

	/**
	 * Fills every view from a loaded Coupon. It is posted to the handler, so it runs on the UI
	 * thread after the worker thread has attached the bitmaps.
	 */
	private class DisplayCoupon implements Runnable {
		private Coupon mCoupon;

		public DisplayCoupon(Coupon coupon) {
			mCoupon = coupon;
		}

		public void run() {
			mTopProgressView.setVisibility(View.GONE);
			mCouponContentView.setText(mCoupon.getMessage());
			if (mCoupon.getDetailBitmap() != null) {
				mCouponImageView.setImageBitmap(mCoupon.getDetailBitmap());
				mCouponImageView.setVisibility(View.VISIBLE);
			} else
				mCouponImageView.setVisibility(View.GONE);
			mPoiNameView.setText(mCoupon.getPoi_name());
			// Tagging the place-name view with the coupon is what turns on its click handler.
			mPoiNameView.setTag(mCoupon);
			String startTime = mCoupon.getBegin();
			String endTime = mCoupon.getEnd();
			// Dates are shown only when both values are non-null. Each non-empty value fills its
			// own field, and either one makes the separator between them visible.
			if (startTime != null && endTime != null) {
				if (!"".equals(startTime)) {
					String displayStartTime = SomeUtil.getTimeOffset2(startTime);
					((TextView)findViewById(R.id.coupon_vilidaty_time)).setText(
							displayStartTime);
					findViewById(R.id.coupon_vilidaty_time_mid).setVisibility(
							View.VISIBLE);

				}
				if (!"".equals(endTime)) {
					String displayEndTime = SomeUtil.getTimeOffset2(endTime);
					((TextView)findViewById(R.id.coupon_vilidaty_endtime)).setText(
							displayEndTime);
					findViewById(R.id.coupon_vilidaty_time_mid).setVisibility(
							View.VISIBLE);

				}
			}
			String ownType = mCoupon.getOwn();
			String type = mCoupon.getType();
			// The type picks the banner label and drawable. An ownership of "0" uses the un-owned
			// drawable and leaves the banner line colour alone; any other ownership also colours
			// the line. An unknown or null type leaves the banner as inflated.
			if (type != null) {
				if ("firstv".equals(type)) {
					bannerName.setText("初来乍到");
					if ("0".equals(ownType)) {

						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_firstv));

					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_firstv));
					}
				} else if ("checkin".equals(type)) {

					bannerName.setText("签到有礼");
					// The badge view becomes visible for every check-in coupon, but it gets an
					// image and a click action only when the coupon has badges.
					topCouponView.setVisibility(View.VISIBLE);
					if (mCoupon.getBadges() != null && mCoupon.getBadges().getBadges() != null
							&& mCoupon.getBadges().getBadges().size() > 0) {
						// Reads the static list, which getCouponDataAction filled from this same
						// coupon under the same non-empty condition, so index 0 exists.
						final Badge tempB = allBadges.get(0);

						topCouponView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {

								Intent intentTomBadges = new Intent(CouponNewDetailActivity.this,
										BadgesActivity.class);
								// A badge with a non-empty creation time opens the badges screen
								// with the stored MEID as user id; otherwise the user id is empty.
								if (tempB.getCreate_at() != null && !"".equals(tempB.getCreate_at()))
									intentTomBadges
											.putExtra(
													"com.quarivio.client.kaikai.userId",
													getSharedPreferences(
															"SETTING_Infos",
															MODE_PRIVATE).getString("MEID", ""));
								else
									intentTomBadges.putExtra("com.quarivio.client.kaikai.userId", "");
								intentTomBadges.putExtra("com.quarivio.client.kaikai.from", "coupon");
								intentTomBadges.putExtra("com.quarivio.client.kaikai.badgeFamily", "");
								startActivity(intentTomBadges);
							}
						});
						topCouponView.setImageBitmap(tempB.getImage());
					}
					if ("0".equals(ownType)) {

						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_checkin));
					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_checkin));
					}
				} else if ("badge".equals(type)) {
					bannerName.setText("勋章收集");
					if ("0".equals(ownType)) {

						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_badge));
					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_badge));

					}
				} else if ("friends".equals(type)) {
					bannerName.setText("呼朋引伴");
					if ("0".equals(ownType)) {
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_friends));
					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_friends));
					}
				} else if ("fun".equals(type)) {
					bannerName.setText("爆棚时间");
					if ("0".equals(ownType)) {
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_fun));
					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_fun));
					}
				} else if ("limittm".equals(type)) {
					bannerName.setText("限时惊喜");
					if ("0".equals(ownType)) {
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_limittm));
					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_limittm));

					}
				} else if ("major".equals(type)) {
					bannerName.setText("掌门惊喜");
					if ("0".equals(ownType)) {
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_major));
					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_major));

					}
				} else if ("usu".equals(type)) {
					bannerName.setText("常客惊喜");
					if ("0".equals(ownType)) {
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_un_usu));
					} else {
						headBannerLine.setBackgroundColor(getResources().getColor(
								R.color.couponbanner));
						headBanner.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.coupon_usu));

					}
				}
			}

			// Ownership states: "0" shows the not-owned notice, "1" shows the owned notice and
			// wires the use button, "2" marks the coupon as used and hides the button, and any
			// other value hides the coupon notice area. A null value changes none of these.
			if (ownType != null) {
				if ("0".equals(ownType)) {
					findViewById(R.id.coupon_donthavecoupon_alert).setVisibility(View.VISIBLE);
				} else if ("1".equals(ownType)) {
					// 可兑换
					findViewById(R.id.coupon_havecoupon_alert).setVisibility(View.VISIBLE);
					exchangeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Only the value "1" asks for a redeem code; "0", null and any other
							// value redeem without a prompt.
							String nc = mCoupon.getNeedCode();
							boolean needCode = false;
							if (nc != null && "0".equals(nc)) {
								// 不需要验证码
								needCode = false;
							} else if (nc != null && "1".equals(nc)) {
								// 需要验证码
								needCode = true;
							}
							exchangeAction(needCode);
						}
					});
				} else if ("2".equals(ownType)) {
					findViewById(R.id.coupon_havecoupon_alert).setVisibility(View.VISIBLE);
					findViewById(R.id.coupon_use_button).setVisibility(View.GONE);
					((TextView)findViewById(R.id.have_coupon_text)).setText("你已经使用过此优惠");
				} else {
					findViewById(R.id.coupon_ifcoupon_alert).setVisibility(View.GONE);
				}
			}

			// Each contact row is shown and tagged only when its value is non-empty; otherwise its
			// tag is cleared so the click handlers never act on a stale value. When the coupon has
			// no action at all, the rows keep their inflated state.
			CouponAction couponAction = mCoupon.getCouponAction();
			if (couponAction != null) {
				String phone = couponAction.getPhone();
				if (phone != null && phone.length() > 0) {
					TextView phoneTx = (TextView) findViewById(R.id.websit_tele_text);
					phoneTx.setText(phone);
					mMakeCallView.setTag(phone);
					mMakeCallView.setVisibility(View.VISIBLE);
				} else {
					mMakeCallView.setVisibility(View.GONE);
					mMakeCallView.setTag(null);
				}
				String smsNo = couponAction.getNo();
				if (smsNo != null && smsNo.length() > 0) {
					TextView smsTx = (TextView) findViewById(R.id.sms_tele_text);
					smsTx.setText(smsNo);
					mSendBySMSView.setTag(couponAction);
					mSendBySMSView.setVisibility(View.VISIBLE);
				} else {
					mSendBySMSView.setVisibility(View.GONE);
					mSendBySMSView.setTag(null);
				}
				String url = couponAction.getUrl();
				if (url != null && url.length() > 0) {
					TextView urlTx = (TextView) findViewById(R.id.websit_coupon_text);
					urlTx.setText(url);
					mSeeDetailView.setTag(url);
					mSeeDetailView.setVisibility(View.VISIBLE);
				} else {
					mSeeDetailView.setVisibility(View.GONE);
					mSeeDetailView.setTag(null);
				}
			}
		}
	}

}
