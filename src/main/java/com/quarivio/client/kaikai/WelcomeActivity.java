/*
 * Builds a post-login summary screen from the VerifyCredentials object left in the static
 * welcomeInfoS. onCreate copies it, then fills four sections in order: achievements, pending
 * requests, coupons and recommended statuses. Each section is shown only when its list is
 * non-empty, and then it clears isEmpty; if no section did, the activity finishes at once. Tapping
 * an entry opens the related activity and finishes this one. Cancel or Back clear the static login
 * results held by the login and register activities before leaving.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.VerifyCredentials;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.Version;

import java.util.List;
import java.util.Vector;

/**
 * Welcome 页面
 */
public class WelcomeActivity extends BaseActivity {

	private VerifyCredentials welcomeInfo;
	
	/**
	 * This starts true and is cleared by any section that has entries. The end of onCreate checks
	 * it to skip a screen with nothing to show.
	 */
	private boolean isEmpty = true;

	/**
	 * 格式化辅助对象
	 */
	private LayoutInflater inflater;
	/**
	 * 每条显示的分割线
	 */
	private ViewGroup.LayoutParams lineLayout;

	/**
	 * The caller must set this before starting the activity; onCreate reads it once into
	 * welcomeInfo.
	 */
	public static VerifyCredentials welcomeInfoS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() does not end onCreate. With no data the layout is still set, the section
		// builders below are skipped, and isEmpty stays true.
		if (welcomeInfoS == null) {
			finish();
		}

		setContentView(R.layout.welcome);

		welcomeInfo = welcomeInfoS;

		// Every separator from getLineView shares these params: full width and one pixel high.
		this.lineLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
		inflater = getLayoutInflater();

		Button cancelV = (Button) this.findViewById(R.id.cancel);
		View.OnClickListener lsn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears the static login results that the login and register screens
				// handed over, the same as the Back key.
				KaiLoginActivity.verifyCredentials = null;
				ThirdPartLoginActivity.accountPartnerLogin=null;
				ThirthPartRegisterActivity.sAccountPartnerLogin=null;
				RegisterActivity.verifyCredentials=null;
				finish();
			}
		};
		cancelV.setOnClickListener(lsn);

		// Each builder leaves its views at their layout defaults when its data is null.
		if (welcomeInfo != null) {
			initAchievement();
			initRequest();
			initCoupons();
			initRecommend();
		}
		
		// 如果没有任何要显示的
		if (isEmpty) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back clears the same static login results as Cancel, then passes the key on unchanged.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			KaiLoginActivity.verifyCredentials = null;
			ThirdPartLoginActivity.accountPartnerLogin=null;
			ThirthPartRegisterActivity.sAccountPartnerLogin=null;
			RegisterActivity.verifyCredentials=null;
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 更新部分
	 */
	private void initUpdate() {
		// Shows the version message when the version's action code is non-zero; the title stays
		// visible even if the message is null. A zero action or a missing version hides both
		// views.
		TextView versionTitleV = (TextView) this.findViewById(R.id.title_update);
		TextView versionV = (TextView) this.findViewById(R.id.update);

		if (welcomeInfo != null) {
			Version version = welcomeInfo.getVersion();
			if (version != null && version.getAction() != 0) {
				isEmpty = false;
				String msg = version.getMessage();
				if (msg != null) {
					versionV.setText(msg);
				}

				versionTitleV.setVisibility(View.VISIBLE);
				versionV.setVisibility(View.VISIBLE);

			} else {
				versionTitleV.setVisibility(View.GONE);
				versionV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 成就部分
	 */
	private void initAchievement() {

		TextView achieveTitleV = (TextView) this.findViewById(R.id.title_achieve);
		TextView achieveV = (TextView) this.findViewById(R.id.achieve);

		// Non-empty entries are trimmed and joined with newlines; for example [" a ", "", "b"]
		// gives "a\nb". A non-empty list clears isEmpty even if every entry is empty.
		List<String> acheivements = welcomeInfo.getAchievements();
		if (acheivements != null) {
			int len = acheivements.size();
			if (len > 0) {
				
				isEmpty = false;
				
				StringBuilder acheiveStr = new StringBuilder();
				for (int i = 0; i < len; i++) {
					String achieve = acheivements.get(i);
					if (!TextUtils.isEmpty(achieve)) {
						// The newline goes before every appended entry except the first, so the
						// text never ends with a separator.
						if (acheiveStr.length() > 0) {
							acheiveStr.append("\n");
						}
						acheiveStr.append(achieve.trim());
					}

				}

				// 设置点击事件

				View.OnClickListener achieveListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toMeActivity(false);
					}
				};
				// Tapping the achievements opens MeActivity and closes this screen.
				achieveV.setOnClickListener(achieveListener);

				achieveV.setText(acheiveStr.toString());
				achieveTitleV.setVisibility(View.VISIBLE);
				achieveV.setVisibility(View.VISIBLE);
			} else {
				achieveTitleV.setVisibility(View.GONE);
				achieveV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * friend request 部分
	 */
	private void initRequest() {

		List<String> requests = welcomeInfo.getRequests();

		String menMeC = welcomeInfo.getMentionmes();
		if (menMeC != null && !"".equals(menMeC))
		{
			Integer.parseInt(menMeC);
		}

		// A null request list leaves all request views at their layout defaults.
		if (requests != null) {

			TextView requestsTitleV = (TextView) this.findViewById(R.id.title_requests);
			View requestContainer = this.findViewById(R.id.request);
			TextView requestFriendV = (TextView) this.findViewById(R.id.request_friend);
			TextView requestLetterV = (TextView) this.findViewById(R.id.request_letter);
			TextView requestKnowV = (TextView) this.findViewById(R.id.request_known);

			if (requests.size() > 0) {

				isEmpty = false;

				requestsTitleV.setVisibility(View.VISIBLE);
				requestContainer.setVisibility(View.VISIBLE);

				// Entries are sorted by prefix. "fr" goes to the friend view and "dm" to the
				// letter view, with the two-letter prefix stripped, so "frabc" shows "abc";
				// anything else goes whole to the third view. Each view holds only the last entry
				// of its kind, since each match overwrites the text.
				for (String request : requests) {

					// 以fr开头的为交友请求
					if (request.startsWith("fr")) {

						// 设置单击事件

						View.OnClickListener reqListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toMeActivity(true);
							}
						};
						String xingqiu = request.substring(2);
						requestFriendV.setText(xingqiu);
						requestFriendV.setOnClickListener(reqListener);
						requestFriendV.setVisibility(View.VISIBLE);
					}

					else if (request.startsWith("dm"))
					// 以dm开头的为私信
					{

						View.OnClickListener reqListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toMeActivity(true);
							}
						};
						String sxing = request.substring(2);
						requestLetterV.setText(sxing);
						requestLetterV.setOnClickListener(reqListener);
						requestLetterV.setVisibility(View.VISIBLE);
					}

					else {

						// Entries without a known prefix respond with a toast instead of
						// navigating.
						View.OnClickListener reqListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(WelcomeActivity.this, "", Toast.LENGTH_SHORT).show();
							}
						};

						requestKnowV.setText(request);
						requestKnowV.setOnClickListener(reqListener);
						requestKnowV.setVisibility(View.VISIBLE);
					}

				}
			} else {
				requestsTitleV.setVisibility(View.GONE);
				requestContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 优惠部分
	 */
	private void initCoupons() {

		Coupons coupons = welcomeInfo.getCoupons();
		if (coupons != null) {

			// 显示优惠券

			Vector<Coupon> couponsList = coupons.getCoupons();
			// A null list leaves the coupon views at their defaults, and an empty one hides them.
			if (couponsList != null) {

				View couponsTitleV = this.findViewById(R.id.title_coupons);
				LinearLayout couponsLayout = (LinearLayout) this.findViewById(R.id.coupons);
				int size = couponsList.size();
				if (size > 0) {
					
					isEmpty = false;
					
					couponsTitleV.setVisibility(View.VISIBLE);
					couponsLayout.setVisibility(View.VISIBLE);

					// 显示前三条优惠券
					boolean hasCoupon = false;
					// Only the first three slots are used. A null coupon uses up a slot without
					// adding a row, so fewer than three rows may appear.
					for (int i = 0; i < 3 && i < couponsList.size(); i++) {
						Coupon coupon = couponsList.get(i);
						if (coupon != null) {
							View inflaterV = inflater.inflate(R.layout.welcome_coupons_inflator, null);

							TextView placeView = (TextView) inflaterV.findViewById(R.id.coupons_place);
							placeView.setText(coupon.getPoi_name());

							TextView contentView = (TextView) inflaterV.findViewById(R.id.coupons_content);
							contentView.setText(coupon.getMessage());

							// 设置点击事件
							final String poiId = coupon.getPoi_id();
							final String poiName = coupon.getPoi_name();
							View.OnClickListener couponsListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A coupon without a POI id stays tappable but does nothing.
									if (!TextUtils.isEmpty(poiId)) {
										toCouponsDetail(poiId, poiName, null);
									}
								}
							};

							inflaterV.setOnClickListener(couponsListener);

							// A separator is added before every row except the first, so lines
							// appear only between rows.
							if (hasCoupon) {
								couponsLayout.addView(getLineView());
							}
							couponsLayout.addView(inflaterV);
							hasCoupon = true;
						}
					}

				} else {
					couponsTitleV.setVisibility(View.GONE);
					couponsLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 推荐
	 */
	private void initRecommend() {

		Statuses statuses = welcomeInfo.getStatuses();
		if (statuses != null) {

			// 显示推荐
			Vector<Status> statusesList = statuses.getStatuses();
			if (statusesList != null) {

				View recommendsTitleV = this.findViewById(R.id.title_reommends);
				LinearLayout recommendsLayout = (LinearLayout) this.findViewById(R.id.recommends);
				int size = statusesList.size();
				if (size > 0) {
					
					isEmpty = false;
					
					recommendsTitleV.setVisibility(View.VISIBLE);
					recommendsLayout.setVisibility(View.VISIBLE);

					boolean hasStatus = false;
					// Unlike coupons, every status is considered, not just the first three.
					for (int i = 0; i < size; i++) {
						Status tempStatus = statusesList.get(i);
						if (tempStatus != null) {
							UserConcise tempUserConcise = tempStatus.getUser_concise();
							PoiConcise tempPoiConcise = tempStatus.getPoi_concise();
							// Statuses missing a user or POI summary are skipped, yet a non-empty
							// list has already cleared isEmpty.
							if (tempUserConcise != null && tempPoiConcise != null) {
								final String userId = tempUserConcise.getId();
								final String poiId = tempPoiConcise.getId();
								final String poiName = tempPoiConcise.getName();
								final String poiAddress = tempPoiConcise.getAddress();
								final String tipId = tempStatus.getId();
								final String content = tempStatus.getText();
								final String timeCreate = tempStatus.getCreate_at();
								final String photo = tempStatus.getPhoto_url();
								final String screenName = tempUserConcise.getScreen_name();
								final String porUrl = tempUserConcise.getProfile_image_url();
								// The source id defaults to an empty string when the status has no
								// source.
								String thirdPd = "";
								if (tempStatus.getStatusFrom() != null) {
									thirdPd = tempStatus.getStatusFrom().getId();
								}
								final String thirdPartId = thirdPd;

								View inflaterV = inflater.inflate(R.layout.welcome_status_inflator, null);

								View.OnClickListener tempLsn = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping the row opens the tip detail only when the
										// status has an id.
										if (!TextUtils.isEmpty(tipId)) {
											toRecommendDetail(tipId, screenName, poiName, content, porUrl, timeCreate,
													photo, thirdPartId);

										}
									}
								};
								inflaterV.setOnClickListener(tempLsn);

								// id
								ImageView statusIconV = (ImageView) inflaterV.findViewById(R.id.status_icon);
								final UserConcise friendDetailConcise = tempUserConcise;
								View.OnClickListener detailListener = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping the avatar opens the friend detail only when the
										// user has an id.
										if (!TextUtils.isEmpty(userId)) {
											toFriendDetail(friendDetailConcise);
										}
									}
								};

								// Whatever getPicture returns is stored on the UserConcise before
								// it is shown, so toFriendDetail later receives the same object
								// with that image set.
								tempUserConcise.setProfile_image(getPicture(tempUserConcise.getProfile_image_url(), 0,
										null));
								statusIconV.setImageBitmap(tempUserConcise.getProfile_image());

								// statusOwner
								TextView ownerV = (TextView) inflaterV.findViewById(R.id.status_owner);
								ownerV.setText(tempUserConcise.getScreen_name());

								// 设置address_name
								TextView addressNameV = (TextView) inflaterV.findViewById(R.id.status_addrress_name);
								if (tempPoiConcise != null) {

									View.OnClickListener tempLsn1 = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!TextUtils.isEmpty(poiId)) {
												toPlaceDetail(poiId, poiName, poiAddress);
											}
										}
									};

									// The "@ " prefix, characters 0 to 2, is coloured black, while
									// the POI name keeps the view's own colour.
									SpannableString atAddress = new SpannableString("@ " + tempPoiConcise.getName());
									atAddress.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									addressNameV.setText(atAddress);
									
									

									addressNameV.setOnClickListener(tempLsn1);
								}

								// status_content
								TextView statusContentV = (TextView) inflaterV.findViewById(R.id.status_content);
								statusContentV.setText(tempStatus.getText());

								// status_date
								TextView statusDateV = (TextView) inflaterV.findViewById(R.id.status_date);
								String timeString = tempStatus.getCreate_at();
								// The raw creation time is formatted by SomeUtil.getTimeOffset,
								// the same formatting toRecommendDetail passes on.
								statusDateV.setText(SomeUtil.getTimeOffset(timeString));

								if (hasStatus) {
									recommendsLayout.addView(getLineView());
								}
								recommendsLayout.addView(inflaterV);
								hasStatus = true;

							}
						}
					}

				} else {
					recommendsTitleV.setVisibility(View.GONE);
					recommendsLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void toCouponsDetail(String poiId, String poiName, String poiAddress) {
		
		// Opens the place page with extras marking the welcome screen as its origin and an empty
		// address extra.
		Intent intentToDetail = new Intent(this, PlaceDetailActivity.class);
		intentToDetail.putExtra("from", "place");
		intentToDetail.putExtra("com.quarivio.client.kaikai.from", "welcome");
		intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", "");
		startActivity(intentToDetail);
		finish();
	}
	
	private void toRecommendDetail(String tipId, String screenName, String adrName, String content, String porUrl,
			String timeCreate, String photoUrl, String thirdPId) {
		// The time is formatted here before being passed on. A null tipId opens nothing and keeps
		// this screen.
		String displayTimeStr = SomeUtil.getTimeOffset(timeCreate);

		if (tipId != null) {
			Intent intentToDetail = IntentUtil.newToTipDetailWithCommentActivityIntent(this, tipId, screenName, adrName, content,
					porUrl, displayTimeStr, photoUrl, null, null, null, thirdPId);
			startActivity(intentToDetail);
			finish();
		}
	}

	private void toPlaceDetail(String poiId, String poiName, String poiAddress) {
		// Unlike toCouponsDetail, this sends the given address and no origin extras.
		Intent intentToDetail = new Intent(this, PlaceDetailActivity.class);
		intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
		startActivity(intentToDetail);
		finish();
	}

	private void toFriendDetail(UserConcise userConcise) {
		Intent intent = IntentUtil.toFriendDetailActivityIntent(this, userConcise);
		startActivity(intent);
		finish();
	}

	private void toMeActivity(boolean toMsgBox) {
		// Like every navigation helper here, this finishes the activity after starting the next
		// one, so Back from there skips the welcome screen.
		Intent intentToMe = new Intent(this, MeActivity.class);
		startActivity(intentToMe);
		this.finish();
	}

	/**
	 * 分割线
	 * 
	 * @return View
	 */
	public View getLineView() {
		// The separator is a grey TextView sized by lineLayout, so it depends on onCreate having
		// set that field first.
		TextView lineV = new TextView(this);
		lineV.setLayoutParams(lineLayout);
		lineV.setBackgroundColor(Color.GRAY);
		return lineV;
	}

}
