/*
 * Shows a paged grid of one user's badges, optionally filtered by family, and opens a detail
 * screen when a badge with a non-empty id is tapped. Opened from "album", it fetches page 1 on a
 * worker thread; opened from "coupon", it shows the list held by CouponNewDetailActivity and
 * fetches nothing. Each fetched page is cached in allPages, so moving to a page already loaded
 * redraws from the cache, and only paging forward past the cache fetches. Worker threads report
 * through sendMessage, and the handler built in onCreate redraws the grid or toasts the text,
 * clearing the networking flag and the spinner either way.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.BadgeAll;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Badge;

import java.util.ArrayList;
import java.util.Vector;

public class BadgesActivity extends BaseActivityFilter {
	/***************** private value *****************/
	private static final int BADGES_FLUSHPHOTO = 2;
	private static final int MENU_REFRESH = Menu.FIRST;
	/**
	 * Page size sent as count; a page holding at least this many badges reveals the bottom paging
	 * bar, while a shorter page leaves it hidden.
	 */
	private static final int BADGECOUNT = 16;

	private View back;
	private GridView gridview;
	private View bitLoadingView;

	private BadgeAll userBadges;
	private Vector<Badge> badges;
	/**
	 * Pages in the order they were fetched; the paging buttons read index page - 1 for page number
	 * page.
	 */
	private ArrayList<Vector> allPages = new ArrayList<Vector>();
	private String userID = "";
	private String family = "all";
	private String lable = "";
	private int page = 1;
	private String fromUI;
	private View pageBack;
	private View pageNext;
	/**
	 * Set while a fetch runs and cleared by the handler on any message, so taps on next are
	 * ignored until that fetch has reported.
	 */
	private boolean networking = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.badge);
		Bundle extras = getIntent().getExtras();
		userID = extras.getString("com.quarivio.client.kaikai.userId");
		fromUI = extras.getString("com.quarivio.client.kaikai.from");
		// Falls back to "all" below when missing or blank; any other value is sent to the server
		// unchanged.
		family = extras.getString("com.quarivio.client.kaikai.badgeFamily");
		lable = extras.getString("com.quarivio.client.kaikai.badgeLable");
		((TextView) findViewById(R.id.title_name)).setText(lable);
		if (family == null || family.trim().equals("")) {
			family = "all";
		}
		gridview = (GridView) findViewById(R.id.badge_gv);
		bitLoadingView = findViewById(R.id.topbar_progress);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		findViewById(R.id.badge_buttom_rl).setVisibility(View.GONE);
		pageBack = findViewById(R.id.badge_pageback);
		pageBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Decrement first, then undo if it drops below 1; e.g. on page 1, page becomes 0
				// and is restored to 1 with nothing redrawn.
				page--;
				if (page <= 0) {
					page++;
				} else {
					// Going back only redraws from the cache; no fetch is started.
					if (allPages.size() >= page) {
						badges = (Vector) allPages.get(page - 1);
						sendMessage(BADGES_FLUSHPHOTO, null);
					}
				}
			}
		});
		pageNext = findViewById(R.id.badge_pagenext);
		pageNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!networking) {
					page++;
					// Example: on page 2 with three cached pages, page becomes 3 and index 2 is
					// shown from the cache; with two cached pages the fetch below runs for page 3
					// instead.
					if (page > 0 && allPages.size() >= page) {
						badges = (Vector) allPages.get(page - 1);
						sendMessage(BADGES_FLUSHPHOTO, null);
					} else {
						networking = true;
						bitLoadingView.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {
								// An error, missing list or empty page returns false and rolls
								// page back, so the counter matches the page still shown.
								if (!getBadgesAction(page)) {
									page--;
								}
							}
						}.start();
					}
				}
			}
		});
		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Every message, success or error, ends the current load, which re-enables the
				// next button.
				bitLoadingView.setVisibility(View.GONE);
				networking = false;
				switch (msg.what) {
				case BADGES_FLUSHPHOTO:
					((TextView) findViewById(R.id.badge_btv)).setText("\u7b2c" + page + "\u9875");
					// A fresh adapter makes the grid read whichever badges vector was made current
					// just before the message.
					BadgeAdapter badgeAdapter = new BadgeAdapter(BadgesActivity.this);
					gridview.setAdapter(badgeAdapter);
					// An empty page swaps the grid for the no-data notice; a full page of
					// BADGECOUNT or more reveals the paging bar.
					if (badges != null && badges.size() == 0) {
						findViewById(R.id.nodata_alert1).setVisibility(View.VISIBLE);
						findViewById(R.id.badge_gv).setVisibility(View.GONE);
					} else if (badges.size() >= BADGECOUNT) {
						findViewById(R.id.badge_buttom_rl).setVisibility(View.VISIBLE);
					}
					break;
				default:
					Toast.makeText(BadgesActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Badges with a null or empty id are not opened.
				if (badges.get(position).getId() != null
						&& !"".equals(badges.get(position).getId())) {
					Intent intentToDetail = new Intent(BadgesActivity.this,
							BadgesDetailActivity.class);
					intentToDetail.putExtra("com.quarivio.client.kaikai.bedgeId", badges.get(position)
							.getId());
					intentToDetail.putExtra("com.quarivio.client.kaikai.userId", userID);
					startActivity(intentToDetail);
				}
			}
		});
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Any other or missing from value leaves the grid empty and fetches nothing.
		if (fromUI != null && "album".equals(fromUI)) {
			new Thread() {
				public void run() {
					getBadgesAction(1);
				}
			}.start();
		} else if (fromUI != null && "coupon".equals(fromUI)) {
			badges = CouponNewDetailActivity.allBadges;
			sendMessage(BADGES_FLUSHPHOTO, null);
		}
	}

	/******************* do action command **************************/
	private boolean getBadgesAction(int page) {
		// Fetches one page for userID and family on the calling thread, so callers run it on a
		// worker thread. It returns true only when the page has at least one badge; then the
		// images are loaded, the page is appended to allPages, made current and a redraw is
		// posted. A server error posts its message, a missing list posts the no-badges text, and
		// an empty or absent page posts the end-of-page text.
		boolean loaded = false;
		networking = true;
		String url = "http://api.example:" + INFO.HOST_PORT + "/api/badge/page.xml?id=" + userID + "&page="
				+ page + "&count=" + BADGECOUNT + "&family=" + family;
		userBadges = new BadgeAll();
		Network.getNetwork(BadgesActivity.this).httpGetUpdate(url, userBadges);
		if (userBadges.getError() != null) {
			sendMessage(-1, userBadges.getError().getErrorMessage());
		} else {
			if (userBadges.getBadges() != null) {
				Vector<Badge> tempbadges = userBadges.getBadges().getBadges();
				if (tempbadges == null) {
					sendMessage(-1, getString(R.string.noneBadges));
				} else {
					// An empty page marks the end of results: it is not cached, so a later tap on
					// next asks for the same page number again.
					if (tempbadges.size() > 0) {
						getBadgesPhoto(tempbadges);
						allPages.add(tempbadges);
						badges = tempbadges;
						sendMessage(BADGES_FLUSHPHOTO, null);
						loaded = true;
					} else {
						sendMessage(-1, getString(R.string.kaikai_endofpage));
					}
				}
			} else {
				sendMessage(-1, getString(R.string.kaikai_endofpage));
			}
		}
		return loaded;
	}
	


	/**
	 * Loads each badge's image one request at a time before the page is shown; the bitmap returned
	 * by getPicture is stored on the badge for the adapter to draw.
	 */
	private void getBadgesPhoto(Vector<Badge> statusneedflash) {
		for (int i = 0; i < statusneedflash.size(); i++) {
			Badge eachBadge = statusneedflash.get(i);
			String iconurl = eachBadge.getImage_url();
			statusneedflash.get(i).setImage(getPicture(iconurl, BADGES_FLUSHPHOTO, null));
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; the result of the base onPrepareOptionsMenu is returned.
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh refetches page 1 on a worker thread and shows it when it arrives.
		case MENU_REFRESH:
			bitLoadingView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					getBadgesAction(1);
				}
			}.start();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/************************** inner class ************************/
	public class BadgeAdapter extends BaseAdapter {
		private LayoutInflater mayorInflater;

		public BadgeAdapter(Context context) {
			this.mayorInflater = LayoutInflater.from(context);
		}

		/**
		 * Reads the activity's badges field on each call, so the count follows whichever page was
		 * last made current.
		 */
		public int getCount() {
			return badges.size();
		}

		public Badge getItem(int position) {
			return badges.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one; only new cells are inflated.
			if (convertView == null) {
				convertView = mayorInflater.inflate(R.layout.badge_gi, null);
			}
			TextView badgeTextView = (TextView) convertView.findViewById(R.id.badge_tv);
			String badgeName = getItem(position).getName();
			badgeTextView.setText(badgeName);
			ImageView badgeImageView = (ImageView) convertView.findViewById(R.id.badge_iv);

			// Draws the bitmap fetched earlier by getBadgesPhoto; no loading happens here.
			badgeImageView.setImageBitmap(getItem(position).getImage());

			return convertView;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Closes the screen each time it starts while the stored LOGINED flag is false or absent.
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
		boolean Logined = settings.getBoolean("LOGINED", false);
		if (!Logined) {
			this.finish();
		}
	}

}
