/*
 * Shows a grid of square photo thumbnails loaded page by page from one of several server
 * endpoints, chosen by the "from" extra, and opens a detail screen for a tapped photo. Worker
 * threads run getBadgesAction, which fills the shared badges vector and posts message codes to the
 * main-thread handler; the handler builds or refreshes the adapter and resets the progress views.
 * Thumbnails come from an external-storage cache, or else from getPicture2 or writePicture.
 * Bitmaps outside the visible window are dropped after scrolling. The fields networking, canChange
 * and scroopFresh are shared between the UI thread and the worker threads, and they decide when
 * loading may start or must stop.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.ExplorePhotos;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

public class PictureWallActivity extends BaseActivityFilter {

	private GridView gridview;
	private BadgeAdapter picwallAdapter;
	private PoiShow placePhotos;
	private ExplorePhotos explorePhotos;
	private UserShow userBadges;
	/**
	 * Comes from the "userId" extra and is sent as the id query parameter to both the user
	 * endpoints and the place endpoint.
	 */
	private String userID = "";
	private String family = "all";
	/**
	 * Raised before a next-page request and lowered again if getBadgesAction returns false, so a
	 * failed page is asked for again on the next click.
	 */
	private int page = 1;
	/**
	 * Message codes for the handler. Any other code (callers use -1) is handled as an error, and
	 * msg.obj is then the toast text.
	 */
	private static final int LOADING_SUCCESS = 1;// 准备就绪
	private static final int NEXTPAGE_SCROOP_PHOTO = 2;// 准备滚动加载图片
	private static final int LOADING_NEXTPAGE_SUCCESS = 3;// 准备就绪
	private static final int REFRESH_FLUSHPHOTO = 4;
	private static final int LOADING_DONE = 5;// 准备就绪
	/**
	 * Set while a request or its thumbnail loop runs. It is cleared at the end of getPicWallPhoto,
	 * when addFriendHomePhoto reaches the last item, or by the handler's error branch. Next-page
	 * and refresh do nothing while it is true.
	 */
	private boolean networking = false;
	private View bitLoadingView;
	private View nextPageView;
	private View back;
	private View pageBack;
	private View pageNext;
	/**
	 * The statuses behind the grid. A first page replaces it and later pages append to it through
	 * processNextPage. The adapter reads it on the UI thread while loader threads change it.
	 */
	private Vector<Status> badges;
	/**
	 * False while the user drags the grid. Every loader loop checks it and stops, so no bitmaps
	 * are decoded during a drag.
	 */
	private boolean canChange = true;
	/**
	 * 0 when idle, 1 after a next page was requested, 2 once the handler has jumped to the end for
	 * that page.
	 */
	private int secondPage = 0;
	/**
	 * True while the scroll-started loader runs. getPicWallPhoto stops its loop when it sees this,
	 * so the two threads do not fill the same items.
	 */
	private boolean scroopFresh = false;
	/**
	 * Set when a later page brings fewer than 20 items. The handler then reloads the thumbnails
	 * above the newly added ones.
	 */
	private boolean nextPageAddPic = false;
	/**
	 * Item count of the last later page received. addNextPageUpPhoto uses it to find where the
	 * earlier items end.
	 */
	private int nextPageBackCount = 0;
	/**
	 * Picks the endpoint in getBadgesAction: "explore", "placeDetail", "thirdpartFriend" or any
	 * other non-null value.
	 */
	private String fromUI;
	/**
	 * Sent only on the explore request.
	 */
	private String range;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picturewall);

		// The launching intent must carry extras, since both ids are read from the bundle without
		// a null check.
		Bundle bundle2 = getIntent().getExtras();
		userID = bundle2.getString("com.quarivio.client.kaikai.userId");
		fromUI = bundle2.getString("com.quarivio.client.kaikai.from");
		range = getIntent().getStringExtra("com.quarivio.client.kaikai.range");

		gridview = (GridView) findViewById(R.id.pic_wall_gv);
		bitLoadingView = findViewById(R.id.topbar_progress);
		nextPageView = findViewById(R.id.picwall_nextpage);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_name)).setText("照片墙");

		nextPageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!networking) {
					secondPage = 1;
					nextPageAddPic=false;
					nextPageBackCount=0;
					// The page is raised first and the request runs off the UI thread. On a false
					// result the page and secondPage are put back.
					page += 1;
					findViewById(R.id.nextpage_progress).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.nextpage_tv))
							.setText(R.string.nextpage_waiting);
					new Thread() {
						public void run() {
							if (!getBadgesAction(page, fromUI)) {
								page--;
								secondPage = 0;
							}
						}
					}.start();
				}
			}
		});

		// Runs on the main thread. Every view change caused by a worker thread goes through these
		// message codes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING_SUCCESS:
					picwallAdapter = new BadgeAdapter(PictureWallActivity.this);
					gridview.setAdapter(picwallAdapter);
					// The next-page button appears only when the first page holds at least 20
					// items. A shorter first page leaves it hidden.
					if (badges != null && badges.size() >= 20) {
						findViewById(R.id.nextpage_progress).setVisibility(
								View.GONE);
						nextPageView.setVisibility(View.VISIBLE);
					}
					break;
				case LOADING_NEXTPAGE_SUCCESS:
					picwallAdapter.notifyDataSetChanged();
					break;
				case REFRESH_FLUSHPHOTO:
					picwallAdapter.notifyDataSetChanged();
					break;
				case NEXTPAGE_SCROOP_PHOTO:
					if (badges != null) {
						// Drops the bitmaps of items more than four positions above the first
						// visible one, before the grid grows.
						removeNextPagePhoto(badges, gridview
								.getFirstVisiblePosition());// REMOVE
															// PICTURE

						if(nextPageAddPic){
							new Thread() {
								public void run() {
									addNextPageUpPhoto(badges);
								}
							}.start();
						}
							
					}
					picwallAdapter.notifyDataSetChanged();
					gridview.requestLayout();
					gridview.requestFocusFromTouch();
					// Jumps to the end only once per requested page, so the appended items come
					// into view. Later messages with secondPage at 2 leave the position alone.
					if (secondPage == 1) {
						gridview.setSelection(gridview.getCount());
						secondPage = 2;
					}
					gridview.clearFocus();
					break;
				// Only resets the progress views. networking is cleared by the code that posts
				// this message.
				case LOADING_DONE:
					bitLoadingView.setVisibility(View.GONE);
					findViewById(R.id.nextpage_progress).setVisibility(
							View.GONE);
					((TextView) findViewById(R.id.nextpage_tv))
							.setText(R.string.nextpage);
					break;
				// Error path. Clearing networking here is what lets another next-page or refresh
				// request start after a failure.
				default:
					networking = false;
					bitLoadingView.setVisibility(View.GONE);
					findViewById(R.id.nextpage_progress).setVisibility(
							View.GONE);
					((TextView) findViewById(R.id.nextpage_tv))
							.setText(R.string.nextpage);
					Toast
							.makeText(PictureWallActivity.this,
									(String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Items without an id are ignored on tap.
				if (badges.get(position).getId() != null
						&& !"".equals(badges.get(position).getId())) {
					String screenName = "";
					String porUrl = "";
					String userIdStr = "";
					if (badges.get(position).getUser_concise() != null) {
						screenName = badges.get(position).getUser_concise()
								.getScreen_name();
						porUrl = badges.get(position).getUser_concise()
								.getProfile_image_url();
						userIdStr = badges.get(position).getUser_concise()
								.getId();
					}

					String addressName = "";
					if (badges.get(position).getPoi_concise() != null) {
						addressName = badges.get(position).getPoi_concise()
								.getName();
					}

					String content = badges.get(position).getText();
					String displayTimeStr = badges.get(position)
							.getCreate_at();
					if (displayTimeStr != null)
						displayTimeStr = SomeUtil.getTimeOffset(displayTimeStr);
					String photo = badges.get(position).getPhoto_url();
					String isReplyStr = "false";
					if (badges.get(position).isReply()) {
						isReplyStr = "true";
					}
					Intent intentToDetail = new Intent(PictureWallActivity.this,
							TipDetailWithCommentActivity.class);
					intentToDetail.putExtra("com.quarivio.client.kaikai.statusId", badges.get(
							position).getId());
					// Each extra falls back to an empty string, so the detail screen never
					// receives a null for these keys.
					if (screenName == null)
						screenName = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.screenName", screenName);
					if (addressName == null)
						addressName = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.addressName", addressName);
					if (content == null)
						content = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.statusContent", content);
					if (porUrl == null)
						porUrl = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.protraitUrl", porUrl);
					if (displayTimeStr == null)
						displayTimeStr = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.timeStr", displayTimeStr);
					if (photo == null)
						photo = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.photoUrl", photo);
					if (isReplyStr == null)
						isReplyStr = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.haveReply", isReplyStr);
					if (userIdStr == null)
						userIdStr = "";
					intentToDetail.putExtra("com.quarivio.client.kaikai.userId", userIdStr);
					// The third-party source extras are added only when the source has a non-empty
					// id.
					if (badges.get(position).getStatusFrom() != null
							&& badges.get(position).getStatusFrom().getId() != null
							&& !"".equals(badges.get(position).getStatusFrom()
									.getId())) {
						intentToDetail.putExtra("com.quarivio.client.kaikai.third_fromId", badges
								.get(position).getStatusFrom().getId());
						intentToDetail.putExtra("com.quarivio.client.kaikai.third_fromName", badges
								.get(position).getStatusFrom().getName());
					}
					startActivity(intentToDetail);
				}
			}
		});

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The latest position from onScroll is kept here because onScrollStateChanged does not
			// receive it.
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling settles or flings, one thread loads the visible range and another
				// clears bitmaps outside it. Both use the position cached from the last onScroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					canChange = true;
					if (badges != null) {
						new Thread() {
							public void run() {
								scroopFresh = true;
								addFriendHomePhoto(badges, firstItem,
										visbleCount);
								scroopFresh = false;
							}
						}.start();
						new Thread() {
							public void run() {
								removePicwallPhoto(badges, firstItem,
										visbleCount); // REMOVE PICTURE
							}
						}.start();
					}
				}
				// Starting a drag sets canChange to false, which makes any running loader loop
				// return.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					canChange = false;
				}
			}
		});

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// First load is page 1, on a worker thread.
		new Thread() {
			public void run() {
				getBadgesAction(1, fromUI);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Recycles each thumbnail to free its pixel memory. Setting badges to null afterwards
		// makes the adapter report zero items.
		if (badges != null) {
			for (int i = 0; i < badges.size(); i++) {
				if (badges.get(i).getPhoto_square() != null
						&& !badges.get(i).getPhoto_square().isRecycled()) {
					badges.get(i).getPhoto_square().recycle();
					badges.get(i).setPhoto_square(null);
				}
			}
			badges = null;
			System.gc();
		}
	}

	// HTTP GET
	private boolean getBadgesAction(int page, String from) {
		// Runs on a worker thread and talks to the UI only through sendMessage. It returns false
		// on a server error or a missing or empty list, which the next-page click uses to roll
		// back. A null from sends no request and returns false.
		boolean success = false;
		networking = true;
		// Explore requests send range and the location data held by ExploreHomeActivity instead of
		// an id.
		if (from != null && "explore".equals(from)) {
			String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/explore/photos.xml?page="
			+ page + "&range=" + range + "&lbs_ver=3&lbs="
			+ ExploreHomeActivity.lbsLocationData;
			explorePhotos = new ExplorePhotos();
			Network.getNetwork(this).httpGetUpdate(url, explorePhotos);

			if (explorePhotos.getError() != null) {
				sendMessage(-1, explorePhotos.getError().getErrorMessage());
			} else {
				if (explorePhotos.getStatuses() != null) {
					if (page == 1) {
						Vector<Status> tempbadges = explorePhotos.getStatuses();
						// Here badges is replaced before the empty check, so an empty first page
						// still replaces the old list.
						badges = tempbadges;
						if (tempbadges.size() <= 0) {
							sendMessage(-1, "没有数据");
							return success;
						}
						// The grid is built first with empty cells, then getPicWallPhoto fills the
						// bitmaps in one by one.
						sendMessage(LOADING_SUCCESS, null);
						getPicWallPhoto(tempbadges);
					} else if (page > 1) {
						Vector<Status> tempbadges = explorePhotos
								.getStatuses();
						if (tempbadges == null || tempbadges.size() <= 0) {
							sendMessage(-1, getString(R.string.kaikai_endofpage));
							return success;
						} else {
							// These two fields must be set before processNextPage, because it
							// posts NEXTPAGE_SCROOP_PHOTO and the handler reads nextPageAddPic
							// there.
							nextPageBackCount = tempbadges.size();
							if (tempbadges.size() < 20)
								nextPageAddPic = true;
							processNextPage(tempbadges);
							sendMessage(LOADING_NEXTPAGE_SUCCESS, null);
							getPicWallPhoto(tempbadges);
						}
					}
				} else {
					sendMessage(-1, getString(R.string.kaikai_endofpage));
					return success;
				}

				success = true;
			}
		} else if (from != null && "placeDetail".equals(from)) {// PLACE_DETAIL
			// The same userID field is used as the place id here.
			String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id=" + userID
					+ "&photo=true&page=" + page;
			placePhotos = new PoiShow();
			Network.getNetwork(this).httpGetUpdate(url, placePhotos);

			if (placePhotos.getError() != null) {
				sendMessage(-1, placePhotos.getError().getErrorMessage());
			} else {
				if (placePhotos.getPhotos() != null) {
					Vector<Status> tempbadges = placePhotos.getPhotos()
							.getStatuses();
					if (page == 1) {
						if (tempbadges == null) {
							sendMessage(-1, "没有数据");
							return success;
						}
						if (tempbadges.size() <= 0) {
							sendMessage(-1, "没有数据");
							return success;
						}
						badges = tempbadges;
						sendMessage(LOADING_SUCCESS, null);
						getPicWallPhoto(tempbadges);
					} else if (page > 1) {
						if (tempbadges == null) {
							sendMessage(-1, getString(R.string.kaikai_endofpage));
							return success;
						}
						if (tempbadges == null || tempbadges.size() <= 0) {
							sendMessage(-1, getString(R.string.kaikai_endofpage));
							return success;
						}
						nextPageBackCount = tempbadges.size();
						if (tempbadges.size() < 20)
							nextPageAddPic = true;
						processNextPage(tempbadges);
						sendMessage(LOADING_NEXTPAGE_SUCCESS, null);
						getPicWallPhoto(tempbadges);
					}
					success = true;
				} else {
					sendMessage(-1, getString(R.string.kaikai_endofpage));
				}
			}
		} else if (from != null && "thirdpartFriend".equals(from)) { // THIRDPART FRIEND
			// The third-party id is sent as from_id in addition to the user id.
			String fromTPId = getIntent().getStringExtra("com.quarivio.client.kaikai.thirdpartId");
			String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/users/show.xml?id=" + userID
					+ "&photo=true&page=" + page + "&from_id=" + fromTPId;
			userBadges = new UserShow();
			Network.getNetwork(this).httpGetUpdate(url, userBadges);

			if (userBadges.getError() != null) {
				sendMessage(-1, userBadges.getError().getErrorMessage());
			} else {
				if (userBadges.getPhotos() != null) {
					Vector<Status> tempbadges = userBadges.getPhotos()
							.getStatuses();

					if (page == 1) {
						if (tempbadges == null) {
							sendMessage(-1, "没有数据");
							return success;
						}
						if (tempbadges.size() <= 0) {
							sendMessage(-1, "没有数据");
							return success;
						}
						badges = tempbadges;
						sendMessage(LOADING_SUCCESS, null);
						getPicWallPhoto(tempbadges);
					} else if (page > 1) {
						if (tempbadges == null) {
							sendMessage(-1, getString(R.string.kaikai_endofpage));
							return success;
						}
						if (tempbadges == null || tempbadges.size() <= 0) {
							sendMessage(-1, getString(R.string.kaikai_endofpage));
							return success;
						}
						nextPageBackCount = tempbadges.size();
						if (tempbadges.size() < 20)
							nextPageAddPic = true;
						processNextPage(tempbadges);
						sendMessage(LOADING_NEXTPAGE_SUCCESS, null);
						getPicWallPhoto(tempbadges);
					}

					success = true;
				} else {
					sendMessage(-1, getString(R.string.kaikai_endofpage));
				}
			}
		} else if (from != null) {
				String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/users/show.xml?id=" + userID 
						+ "&photo=true&page=" + page;
				userBadges = new UserShow();
				Network.getNetwork(this).httpGetUpdate(url, userBadges);

				if (userBadges.getError() != null) {
					sendMessage(-1, userBadges.getError().getErrorMessage());
				} else {
					if (userBadges.getPhotos() != null) {
						Vector<Status> tempbadges = userBadges.getPhotos()
								.getStatuses();
						if (page == 1) {
							if (tempbadges == null) {
								sendMessage(-1, "没有数据");
								return success;
							}
							if (tempbadges.size() <= 0) {
								sendMessage(-1, "没有数据");
								return success;
							}
							badges = tempbadges;
							sendMessage(LOADING_SUCCESS, null);
							getPicWallPhoto(tempbadges);
						} else if (page > 1) {
							if (tempbadges == null) {
								sendMessage(-1, getString(R.string.kaikai_endofpage));
								return success;
							}
							if (tempbadges == null || tempbadges.size() <= 0) {
								sendMessage(-1, getString(R.string.kaikai_endofpage));
								return success;
							}
							nextPageBackCount = tempbadges.size();
							if (tempbadges.size() < 20)
								nextPageAddPic = true;
							processNextPage(tempbadges);
							sendMessage(LOADING_NEXTPAGE_SUCCESS, null);
							getPicWallPhoto(tempbadges);
						}

						success = true;
					} else {
						sendMessage(-1, getString(R.string.kaikai_endofpage));
					}
				}
		}

		return success;
	}

	/**
	 * Runs on its own thread so getBadgesAction can return right away. If a drag or the scroll
	 * loader stops the loop early, LOADING_DONE is not sent and networking stays set here.
	 * addFriendHomePhoto then clears it when it reaches the last item.
	 */
	private void getPicWallPhoto(final Vector<Status> statusneedflash) {
		new Thread() {
			public void run() {
				for (int i = 0; i < statusneedflash.size(); i++) {
					if (!canChange || scroopFresh)
						return;
					Status eachBadge = statusneedflash.get(i);
					String iconurl = eachBadge.getPhoto_square_url();
					statusneedflash.get(i).setPhoto_square(
							getPicWallPicture(iconurl, 6, eachBadge));
					// One refresh message per item, so each thumbnail shows as soon as it is
					// decoded.
					sendMessage(REFRESH_FLUSHPHOTO, null);
					System.gc();
				}
				
				sendMessage(LOADING_DONE, null);
				networking = false;
			}
		}.start();
	}

	@Override
	public void onStart() {
		// Closes the screen when the "LOGINED" flag in the "SETTING_Infos" preferences is not set.
		super.onStart();
		// === login ================
		SharedPreferences settings = getSharedPreferences(
				"SETTING_Infos", 0);
		boolean userLog = settings.getBoolean("LOGINED", false);
		if (!userLog) {
			this.finish();
		}
	}

	/**
	 * Appends only the items that follow the current last item in the new page, skipping any
	 * overlap. Example: badges ends with id x and the new page is [a, x, b, c]. begin becomes 2,
	 * so b and c are added. With no match, begin stays 0 and all items are appended; with several
	 * matches, the last one wins.
	 */
	private void processNextPage(Vector<Status> statuses_friend_newPage) {
		int begin = 0;
		for (int i = 0; i < statuses_friend_newPage.size(); i++) {
			if (statuses_friend_newPage.get(i).getId() != null
					&& badges != null
					&& statuses_friend_newPage.get(i).getId().equals(
							badges.get(badges.size() - 1).getId())) {
				begin = i + 1;
			}
		}
		for (int j = begin; j < statuses_friend_newPage.size(); j++) {
			if (badges != null)
				badges.add(statuses_friend_newPage.get(j));
		}
		sendMessage(NEXTPAGE_SCROOP_PHOTO, null);
	}

	/**
	 * Loads the range [first, first+count), clipped to the list size. It fills only items that
	 * have no bitmap and a non-empty URL. Example: first 10, count 12, size 18 gives items 10 to
	 * 17.
	 */
	private void addFriendHomePhoto(Vector<Status> statusneedAdd, int first,
			int count) {
		if (statusneedAdd != null) {
			int begin = first;
			if (begin < 0)
				begin = 0;

			int all = statusneedAdd.size();
			int end = first + count;
			if (end > all)
				end = all;
			for (int i = begin; i < end; i++) {
				Status status = statusneedAdd.get(i);
				if (!canChange)
					return;
				if (status.getId() == null)
					continue;

				String squareUrl = status.getPhoto_square_url();
				if (squareUrl != null && squareUrl.length() > 0
						&& statusneedAdd.get(i).getPhoto_square() == null) {
					statusneedAdd.get(i).setPhoto_square(
							getPicWallPicture(squareUrl, 6, statusneedAdd
									.get(i)));
				}

				sendMessage(REFRESH_FLUSHPHOTO, null);

				// Reaching the list's last item (with more than one item) ends the load. This is
				// how a load cut short in getPicWallPhoto still resets the progress views and
				// networking.
				if (badges != null && badges.size() > 1
						&& status.getId() != null && !"".equals(status.getId())
						&& status.getId().equals(badges.get(badges.size() - 1).getId())) {
					sendMessage(LOADING_DONE, null);
					networking = false;
				}
			}
		}
	}

	/**
	 * Keeps bitmaps from first-4 up to first+count and sets the others to null without recycling
	 * them. Example: first 20, count 12, size 60 clears 0 to 15 and 32 to 59, keeping 16 to 31.
	 */
	private void removePicwallPhoto(Vector<Status> statusneedRemove,
			int first, int count) {
		int all = statusneedRemove.size();
		int removeup = first - 4;
		int end;
		if (first < 0) {
			end = count;
		} else {
			end = first + count;
		}

		if (removeup > 0) {
			// canChange is checked on each pass, so a new drag stops the clearing at once.
			for (int i = 0; i < removeup && canChange; i++) {
				statusneedRemove.get(i).setPhoto_square(null);
			}
		}
		if (all > end && end > 0) {
			for (int j = end; j < all && canChange; j++) {
				statusneedRemove.get(j).setPhoto_square(null);
			}
		}

		sendMessage(REFRESH_FLUSHPHOTO, null);
	}

	/**
	 * Clears only the items above first-4. The items below are kept because new ones were just
	 * appended there.
	 */
	private void removeNextPagePhoto(Vector<Status> statusneedRemove, int first) {
		int removeup = first - 4;
		if (removeup > 0) {
			for (int i = 0; i < removeup && canChange; i++) {
				statusneedRemove.get(i).setPhoto_square(null);
			}
		}
		sendMessage(REFRESH_FLUSHPHOTO, null);
	}
	
	/**
	 * Reloads up to 28 items that end where the newest page begins. Example: size 45 with
	 * nextPageBackCount 15 gives begin 17 and end 30, so items 17 to 29 are loaded.
	 */
	private void addNextPageUpPhoto(Vector<Status> statusneedAdd) {
		if (statusneedAdd != null) {
			int all = statusneedAdd.size();
			int begin = all - 28;
			if (begin < 0)
				begin = 0;
			int end = all - nextPageBackCount;
			// A negative end falls back to 28. The check inside the loop then stops it at the list
			// size.
			if(end<0){
				end = 28;
			}else if(end>all){
				end = all;
			}
			for (int i = begin; i < end; i++) {
				if(i>=all) return;
				Status status = statusneedAdd.get(i);
				if (!canChange)
					return;
				if (status.getId() == null)
					continue;

				String squareUrl = status.getPhoto_square_url();
				if (squareUrl != null && squareUrl.length() > 0
						&& statusneedAdd.get(i).getPhoto_square() == null) {
					statusneedAdd.get(i).setPhoto_square(
							getPicWallPicture(squareUrl, 6, statusneedAdd
									.get(i)));
				}

				sendMessage(REFRESH_FLUSHPHOTO, null);
			}
		}
	}

	// ********get picture
	private Bitmap getPicWallPicture(String portraitUrl, int type,
			StatusConcise sCon) {
		// Only a "mounted" card uses the file cache: it reads first and calls writePicture on a
		// miss. The other listed states call getPicture2 directly. A state not listed here returns
		// null.
		Bitmap picture = null;

		String sdstatus = Environment.getExternalStorageState();
		if (sdstatus.equals("unmountable") || sdstatus.equals("unmounted")) {
			picture = getPicture2(portraitUrl, type);
		} else if (sdstatus.equals("bad_removal")) {// 一般而言不会进入这里处理
			picture = getPicture2(portraitUrl, type);
		} else if (sdstatus.equals("checking")) {
			picture = getPicture2(portraitUrl, type);
		} else if (sdstatus.equals("mounted_ro")) {// 只读
			picture = getPicture2(portraitUrl, type);
		} else if (sdstatus.equals("mounted")) {
			picture = readPicFromSdcar(portraitUrl);
			if (picture == null) {
				picture = writePicture(portraitUrl, sCon);
			}
		} else if (sdstatus.equals("removed")) {
			picture = getPicture2(portraitUrl, type);
		} else if (sdstatus.equals("shared")) {
			picture = getPicture2(portraitUrl, type);
		}
		return picture;
	}

	// picture
	private Bitmap readPicFromSdcar(String portraitUrl) {

		// Returns null for a null or empty URL, a failed decode or running out of memory.
		// getPicWallPicture then falls back to writePicture.
		Bitmap result = null;

		if (portraitUrl == null || "".equals(portraitUrl))
			return result;

		// The cache file name is this trimmed URL, URL-encoded, with "k" appended, inside
		// kaikai/cache on external storage.
		String sub = portraitUrl.substring(0, portraitUrl.length() - 1);
		try {
			// encode declares UnsupportedEncodingException, which is an IOException and is caught
			// below.
			String uuri = URLEncoder.encode(sub, "UTF-8");

			String path = Environment.getExternalStorageDirectory()
					+ "/kaikai/cache/";
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the size, which sets the sample factor for the real
			// decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path + uuri + "k", opts);
			opts.inJustDecodeBounds = false;
			float realWidth = opts.outWidth;
			// The width is cut down to roughly 100 pixels. For example, 640 gives scale 6. A width
			// under 100, or a missing file, gives 0, which is raised to 1.
			int scale = (int) (realWidth / 100);

			if (scale <= 0) {
				scale = 1;
			}

			opts.inSampleSize = scale;

			result = BitmapFactory.decodeFile(path + uuri + "k", opts);
		} catch (IOException e) {
			result = null;
		} catch (OutOfMemoryError er) {
		}

		return result;
	}

	/**
	 * ****************************** Menu ***************************
	 * */

	private static final int MENU_REFRESH = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0,
				R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Refresh empties the list, updates the grid at once, and reloads page 1. It is
			// ignored while a request is running.
			if (!networking) {
				page = 1;
				bitLoadingView.setVisibility(View.VISIBLE);
				nextPageView.setVisibility(View.GONE);
				if (badges != null)
					badges.clear();
				if (picwallAdapter != null)
					picwallAdapter.notifyDataSetChanged();
				new Thread() {
					public void run() {
						getBadgesAction(1, fromUI);
					}
				}.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the activity's badges field directly, so list changes show after notifyDataSetChanged.
	 */
	public class BadgeAdapter extends BaseAdapter {
		private LayoutInflater mayorInflater;

		public BadgeAdapter(Context context) {
			mayorInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return badges != null ? badges.size() : 0;
		}

		public Status getItem(int position) {
			return badges != null ? badges.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the cell view. A null bitmap leaves the cell blank until a loader fills it and
		 * posts a refresh.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mayorInflater.inflate(
						R.layout.picturewall_gi, null);
			}
			ImageView badgeImageView = (ImageView) convertView
					.findViewById(R.id.badge_iv);
			Bitmap bmp = getItem(position).getPhoto_square();
			badgeImageView.setImageBitmap(bmp);
			return convertView;
		}

	}
}
