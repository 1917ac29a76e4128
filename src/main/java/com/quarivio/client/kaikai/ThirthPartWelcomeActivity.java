/*
 * Builds a welcome screen from the AccountPartnerLogin held in the static welcomeInfoS. onCreate
 * copies that reference and calls five init methods in turn: update notice, achievements,
 * requests, coupons and recommended statuses. A section with content is shown and clears the
 * shared isEmpty flag; if no section clears it, the activity finishes at once. Taps on the built
 * rows go through the to... helpers, which start the target activity and finish this one.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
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

public class ThirthPartWelcomeActivity extends BaseActivity {

	/**
	 * 分隔线的布局参数
	 */
	private ViewGroup.LayoutParams lineLayout;

	/**
	 * 用于动态生成列表项
	 */
	private LayoutInflater inflater;

	/**
	 * 欢迎信息
	 */
	private AccountPartnerLogin welcomeInfo;

	/**
	 * Starts true and is cleared by any init method that finds content; onCreate finishes the
	 * activity if it is still true after all of them have run.
	 */
	private boolean isEmpty = true;

	/**
	 * Static, so the data is read at onCreate rather than taken from the Intent; a null value
	 * closes the screen.
	 */
	public static AccountPartnerLogin welcomeInfoS;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only requests the close, so onCreate carries on; the later null check on
		// welcomeInfo keeps the init methods from running without data.
		if (welcomeInfoS == null) {
			finish();
		}
		setContentView(R.layout.welcome);
		// Both fields now refer to the same object; the init methods read only through
		// welcomeInfo.
		welcomeInfo = welcomeInfoS;
		/* 分隔线布局参数 */
		lineLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);

		/* 获取布局生成器 */
		inflater = getLayoutInflater();

		final Button cancelV = (Button) findViewById(R.id.cancel);
		final View.OnClickListener lsn = new View.OnClickListener() {

			public void onClick(final View view) {
				finish();
			}
		};
		cancelV.setOnClickListener(lsn);

		if (welcomeInfo == null) {
			finish();
		}
		// All five must run before the isEmpty test below, because any of them may clear the flag.
		if (welcomeInfo != null) {
			/* 初始化各个模块 */
			// 初始化欢迎的版本更新提示信息
			this.initUpdate();

			// 初始化各种应用战果
			this.initAchievement();

			// 初始化各种信息请求
			this.initRequest();

			// 初始化优惠券信息
			this.initCoupons();

			// 初始化推荐信息
			this.initRecommend();
		}

		if (isEmpty) {
			finish();
		}

	}

	/**
	 * 初始化欢迎界面的版本更新
	 */
	private void initUpdate() {
		final TextView versionTitleV = (TextView) findViewById(R.id.title_update);
		final TextView versionV = (TextView) findViewById(R.id.update);
		final Version version = welcomeInfo.getVersion();
		// An action of 0 is handled like a missing version and hides both views.
		if (version == null || version.getAction() == 0) {
			versionTitleV.setVisibility(View.GONE);
			versionV.setVisibility(View.GONE);
		} else {
			isEmpty = false;

			final String msg = version.getMessage();
			// A null message keeps the layout's text while the section is still shown.
			if (msg != null) {
				versionV.setText(msg);
			}

			versionTitleV.setVisibility(View.VISIBLE);
			versionV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化各种战果
	 */
	private void initAchievement() {
		final TextView achieveTitleV = (TextView) findViewById(R.id.title_achieve);
		final TextView achieveV = (TextView) findViewById(R.id.achieve);
		final List<String> achievements = welcomeInfo.getAchievements();
		// A null list leaves both views as the layout defines them; only an empty list hides them.
		if (achievements != null) {
			final int achievementSize = achievements.size();
			if (achievementSize > 0) {
				isEmpty = false;

				final StringBuilder achieveStr = new StringBuilder();
				String achievement;
				// For entries " a ", "" and "b" the text becomes "a" newline "b": the empty entry
				// is skipped and each kept entry is trimmed.
				for (int i = 0; i < achievementSize; i++) {
					achievement = achievements.get(i);
					if (!TextUtils.isEmpty(achievement)) {
						// The separator is added only after text has been written. A list of
						// only blank entries still clears isEmpty and shows an empty section.
						if (achieveStr.length() > 0) {
							achieveStr.append("\n");
						}
						achieveStr.append(achievement.trim());
					}
				}
				final View.OnClickListener achieveListener = new View.OnClickListener() {

					public void onClick(final View view) {
						// false: the achievements text opens MeActivity without going to the
						// message box, unlike the request rows.
						toMeActivity(false);
					}
				};
				achieveV.setOnClickListener(achieveListener);
				achieveV.setText(achieveStr.toString());

				achieveTitleV.setVisibility(View.VISIBLE);
				achieveV.setVisibility(View.VISIBLE);
			} else {
				achieveTitleV.setVisibility(View.GONE);
				achieveV.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 初始化各种信息请求
	 */
	private void initRequest() {
		final List<String> requests = welcomeInfo.getRequests();
		// A null list leaves the section as the layout defines it.
		if (requests != null) {
			final TextView requestsTitleV = (TextView) findViewById(R.id.title_requests);
			final View requestContainer = findViewById(R.id.request);
			final TextView requestFriendV = (TextView) findViewById(R.id.request_friend);
			final TextView requestLetterV = (TextView) findViewById(R.id.request_letter);
			final TextView requestKnowV = (TextView) findViewById(R.id.request_known);
			if (requests.size() > 0) {
				isEmpty = false;

				requestsTitleV.setVisibility(View.VISIBLE);
				requestContainer.setVisibility(View.VISIBLE);
				// Each prefix has a single view, so when several requests share a prefix the last
				// one's text remains; "frABC" shows "ABC" on the friend view.
				for (String request : requests) {
					if (request.startsWith("fr")) {
						final View.OnClickListener reqListener = new View.OnClickListener() {

							public void onClick(final View view) {
								toMeActivity(true);
							}
						};
						requestFriendV.setText(request.substring(2));
						requestFriendV.setOnClickListener(reqListener);
						requestFriendV.setVisibility(View.VISIBLE);
					} else if (request.startsWith("dm")) {
						final View.OnClickListener reqListener = new View.OnClickListener() {

							public void onClick(final View view) {
								toMeActivity(true);
							}
						};
						requestLetterV.setText(request.substring(2));
						requestLetterV.setOnClickListener(reqListener);
						requestLetterV.setVisibility(View.VISIBLE);
					} else {
						final View.OnClickListener reqListener = new View.OnClickListener() {

							public void onClick(final View view) {
								Toast.makeText(ThirthPartWelcomeActivity.this,
										"", Toast.LENGTH_SHORT).show();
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
	 * 初始化优惠券信息
	 */
	private void initCoupons() {
		final Coupons coupons = welcomeInfo.getCoupons();
		// A null Coupons object or a null list leaves the section untouched.
		if (coupons != null) {
			final Vector<Coupon> couponsList = coupons.getCoupons();
			if (couponsList != null) {
				final View couponsTitleV = findViewById(R.id.title_coupons);
				final LinearLayout couponsLayout = (LinearLayout) findViewById(R.id.coupons);

				final int size = couponsList.size();
				if (size > 0) {
					isEmpty = false;
					couponsTitleV.setVisibility(View.VISIBLE);
					couponsLayout.setVisibility(View.VISIBLE);
					// With entries A, null, B: A is added without a divider and the count becomes
					// 1, the null is skipped, and B gets a divider above it.
					int shownCoupons = 0;
					// Only the first three positions are read, and null coupons among them are
					// skipped, so fewer than three rows can appear.
					for (int i = 0; i < 3 && i < couponsList.size(); i++) {
						final Coupon coupon = couponsList.get(i);
						if (coupon != null) {
							final View inflaterV = inflater.inflate(
									R.layout.welcome_coupons_inflator, null);
							final TextView placeView = (TextView) inflaterV
									.findViewById(R.id.coupons_place);
							placeView.setText(coupon.getPoi_name());
							final TextView contentView = (TextView) inflaterV
									.findViewById(R.id.coupons_content);
							contentView.setText(coupon.getMessage());

							final String poiId = coupon.getPoi_id();
							final String poiName = coupon.getPoi_name();
							final View.OnClickListener couponsListener = new View.OnClickListener() {
								public void onClick(final View view) {
									// A coupon without a POI id is still shown but does nothing
									// when tapped.
									if (!TextUtils.isEmpty(poiId)) {
										toCouponsDetail(poiId, poiName, null);
									}
								}
							};
							inflaterV.setOnClickListener(couponsListener);

							// The divider is added only above coupons after the first one shown.
							if (shownCoupons++ > 0) {
								couponsLayout.addView(getLineView());
							}
							couponsLayout.addView(inflaterV);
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
	 * 初始化推荐信息
	 */
	private void initRecommend() {
		final Statuses statuses = welcomeInfo.getStatuses();
		if (statuses != null) {
			final Vector<Status> statusesList = statuses.getStatuses();
			if (statusesList != null) {
				final View recommendsTitleV = findViewById(R.id.title_reommends);
				final LinearLayout recommendsLayout = (LinearLayout) findViewById(R.id.recommends);

				Status tempStatus;
				final int size = statusesList.size();
				if (size > 0) {
					isEmpty = false;
					recommendsTitleV.setVisibility(View.VISIBLE);
					recommendsLayout.setVisibility(View.VISIBLE);
					int shownStatuses = 0;
					// Unlike coupons, every status in the list is considered, with no cap on the
					// count.
					for (int i = 0; i < size; i++) {
						tempStatus = statusesList.get(i);
						if (tempStatus != null) {
							final UserConcise tempUserConcise = tempStatus
									.getUser_concise();
							final PoiConcise tempPoiConcise = tempStatus
									.getPoi_concise();
							// A row needs both a user and a place because their ids and names feed
							// the listeners; a status missing either is skipped and does not count
							// toward the dividers.
							if (tempUserConcise == null
									|| tempPoiConcise == null) {
								continue;
							}
							final String userId = tempUserConcise.getId();
							final String poiId = tempPoiConcise.getId();
							final String poiName = tempPoiConcise.getName();
							final String poiAddress = tempPoiConcise
									.getAddress();

							final String tipId = tempStatus.getId();
							final String content = tempStatus.getText();
							final String timeCreate = tempStatus.getCreate_at();
							final String photo = tempStatus.getPhoto_url();
							final String screenName = tempUserConcise
									.getScreen_name();
							final String porUrl = tempUserConcise
									.getProfile_image_url();
							// A status without a source passes an empty third-party id to the
							// detail screen.
							String thirdPd = "";
							if (tempStatus.getStatusFrom() != null) {
								thirdPd = tempStatus.getStatusFrom().getId();
							}
							// Copied into a final local so the click listener below can capture
							// it.
							final String thirdPartId = thirdPd;

							final View inflaterV = inflater.inflate(
									R.layout.welcome_status_inflator, null);

							// Tapping the row opens the tip detail, while the place name below has
							// its own listener that opens the place detail.
							final View.OnClickListener tempLsn = new View.OnClickListener() {
								public void onClick(final View view) {
									if (!TextUtils.isEmpty(tipId)) {
										toRecommendDetail(tipId, screenName,
												poiName, content, porUrl,
												timeCreate, photo, thirdPartId);
									}
								}
							};
							inflaterV.setOnClickListener(tempLsn);

							// 状态发布者的图标
							final ImageView statusIconV = (ImageView) inflaterV
									.findViewById(R.id.status_icon);
							final UserConcise friendDetailConcise = tempUserConcise;
							final View.OnClickListener iconListener = new View.OnClickListener() {
								public void onClick(final View view) {
									if (!TextUtils.isEmpty(userId)) {
										toFriendDetail(friendDetailConcise);
									}
								}
							};
							// The bitmap returned by getPicture is stored on the UserConcise and
							// then read back for the icon.
							tempUserConcise.setProfile_image(getPicture(
									tempUserConcise.getProfile_image_url(), 0,
									null));
							statusIconV.setImageBitmap(tempUserConcise
									.getProfile_image());
							// 状态发布者的名字
							final TextView ownerV = (TextView) inflaterV
									.findViewById(R.id.status_owner);
							ownerV.setText(tempUserConcise.getScreen_name());

							final TextView addressNameV = (TextView) inflaterV
									.findViewById(R.id.status_addrress_name);
							if (tempPoiConcise != null) {
								final View.OnClickListener tempLsn1 = new View.OnClickListener() {
									public void onClick(final View view) {
										if (!TextUtils.isEmpty(poiId)) {
											toPlaceDetail(poiId, poiName,
													poiAddress);
										}
									}
								};
								final SpannableString atAddress = new SpannableString(
										"@ " + tempPoiConcise.getName());
								// Only the leading "@ " (indexes 0 to 2, end exclusive) is colored
								// black; the place name keeps the view's default color.
								atAddress.setSpan(
										new ForegroundColorSpan(Color.BLACK), 0,
										2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								addressNameV.setText(atAddress);
								addressNameV.setOnClickListener(tempLsn1);
							}

							// 状态内容
							final TextView statusContentV = (TextView) inflaterV
									.findViewById(R.id.status_content);
							statusContentV.setText(tempStatus.getText());

							// 状态发布的时间
							final TextView statusDateV = (TextView) inflaterV
									.findViewById(R.id.status_date);
							final String timeString = tempStatus.getCreate_at();
							// The same getTimeOffset conversion is applied again in
							// toRecommendDetail for the detail screen.
							statusDateV.setText(SomeUtil
									.getTimeOffset(timeString));

							// The divider is added only above rows after the first one shown.
							if (shownStatuses++ > 0) {
								recommendsLayout.addView(getLineView());
							}
							recommendsLayout.addView(inflaterV);
						}
					}
				} else {
					recommendsTitleV.setVisibility(View.GONE);
					recommendsLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Opens the place detail with the from markers set to place and welcome and an empty address
	 * extra.
	 */
	private void toCouponsDetail(final String poiId, final String poiName,
			final String poiAddress) {
		final Intent intentToDetail = new Intent(this, PlaceDetailActivity.class);
		intentToDetail.putExtra("from", "place");
		intentToDetail.putExtra("com.quarivio.client.kaikai.from", "welcome");
		intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", "");
		startActivity(intentToDetail);
		finish();
	}

	private void toRecommendDetail(final String tipId,
			final String screenName, final String adrName,
			final String content, final String porUrl,
			final String timeCreate, final String photoUrl,
			final String thirdPId) {
		// The raw creation time is converted here, so the tip detail receives display text rather
		// than the server value.
		final String displayTimeStr = SomeUtil.getTimeOffset(timeCreate);
		// Without a tip id nothing opens and this screen stays.
		if (tipId != null) {
			final Intent intentToDetail = IntentUtil
					.newToTipDetailWithCommentActivityIntent(this, tipId,
							screenName, adrName, content, porUrl,
							displayTimeStr, photoUrl, null, null, null,
							thirdPId);
			startActivity(intentToDetail);
			finish();
		}
	}

	private void toPlaceDetail(final String poiId, final String poiName,
			final String poiAddress) {
		// Unlike toCouponsDetail, this passes the real address and sets no from extras.
		final Intent intentToDetail = new Intent(this, PlaceDetailActivity.class);
		intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
		startActivity(intentToDetail);
		finish();
	}

	private void toFriendDetail(final UserConcise userConcise) {
		// IntentUtil builds the intent from the whole UserConcise rather than from separate
		// fields.
		final Intent intent = IntentUtil.toFriendDetailActivityIntent(this,
				userConcise);
		startActivity(intent);
		finish();
	}

	/**
	 * toMsgBox is sent as the go_to_message extra: true from the request rows, false from the
	 * achievements text.
	 */
	private void toMeActivity(final boolean toMsgBox) {
		final Intent intentToMe = new Intent(this, MeActivity.class);
		intentToMe.putExtra("go_to_message", toMsgBox);
		startActivity(intentToMe);
		finish();

	}

	/**
	 * Makes a 1-pixel gray divider spanning the parent's width; it uses lineLayout, which onCreate
	 * sets before any init method runs.
	 */
	public View getLineView() {
		final TextView lineV = new TextView(this);
		lineV.setLayoutParams(lineLayout);
		lineV.setBackgroundColor(Color.GRAY);

		return lineV;
	}
}
