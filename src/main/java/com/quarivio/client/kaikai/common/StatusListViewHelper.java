/*
 * Builds and handles the long-press context menu for a list of Status rows. The constructor
 * registers the list with the activity. onCreateContextMenu adds a reply item for category 3
 * statuses, a comment item for other statuses without a StatusFrom, and an item labelled with the
 * place name when there is one. onContextItemSelected finds the same Status again from the menu
 * info's id plus the header count, then starts a comment, friend detail or place detail activity;
 * comment screens are started for result with request code 1. checkBindIf matches the status
 * source id against KaiService's synchronize list to decide whether a third-party status may be
 * commented.
 */
package com.quarivio.client.kaikai.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Toast;

import com.quarivio.client.kaikai.KaiService;
import com.quarivio.client.kaikai.PlaceDetailActivity;
import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.SNS;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusFrom;
import com.quarivio.client.kaikai.vo.UserConcise;

public class StatusListViewHelper extends AbstractListViewHelper {

	private Activity mContext;

	/**
	 * Item ids run consecutively from 2: comment 2, name 3, place 4, reply 5.
	 */
	private static final int CTXT_MENU_COMMENT = 2;
	private static final int CTXT_MENU_NAME = CTXT_MENU_COMMENT + 1;
	private static final int CTXT_MENU_ADDRESS_NAME = CTXT_MENU_NAME + 1;
	private static final int CTXT_MENU_REPLAY = CTXT_MENU_ADDRESS_NAME + 1;

	public StatusListViewHelper(ListView listView, Activity context) {
		super(listView);
		mContext = context;
		// Registration makes long presses on the list open a context menu through the activity.
		context.registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		AdapterContextMenuInfo adapterInfo = (AdapterContextMenuInfo) menuInfo;

		// With StatusListAdapter the id is the adapter position, so adding the header count gives
		// the ListView position; with one header and id 4, the item is read at position 5.
		int rowId = (int) adapterInfo.id;

		int headCount = mListView.getHeaderViewsCount();
		Object itemValue = mListView.getItemAtPosition(rowId + headCount);

		if (itemValue instanceof Status) {
			Status status = (Status) itemValue;

			// Category 3 statuses get only the reply item; others get a comment item unless they
			// come from a third-party source.
			if (status.getCategory() == 3) {
				menu.add(Menu.NONE, CTXT_MENU_REPLAY, Menu.NONE, R.string.reply);
			} else {
				if (status.getStatusFrom() == null) {
					menu.add(Menu.NONE, CTXT_MENU_COMMENT, Menu.NONE,
							R.string.comment);
				}
			}

			// add poi name option
			PoiConcise poiConcise = status.getPoi_concise();
			if (poiConcise != null) {
				String addrName = poiConcise.getName();
				// The place item is labelled with the place name itself; a null or empty name adds
				// no item.
				if (!TextUtils.isEmpty(addrName)) {
					menu.add(Menu.NONE, CTXT_MENU_ADDRESS_NAME, Menu.NONE,
							addrName);
				}
			}

			// The title is set only for Status rows; for any other row the menu stays empty.
			menu.setHeaderTitle(R.string.shortcut_menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterContextMenuInfo adapterInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		int rowId = (int) adapterInfo.id;

		int headCount = mListView.getHeaderViewsCount();
		Object itemValue = mListView.getItemAtPosition(rowId + headCount);
		if (itemValue instanceof Status) {
			Status status = (Status) itemValue;

			switch (item.getItemId()) {

			case CTXT_MENU_COMMENT: {
				String strName = null;
				if (status.getUser_concise() != null) {
					strName = status.getUser_concise().getScreen_name();
				}

				if (status != null) {
					if (status.getStatusFrom() != null) {
						// Third-party statuses need their source bound in KaiService. A bound
						// status whose allow_comment is the string "false" shows a toast and still
						// reports the item as handled, and an unbound source shows a toast naming
						// the source.
						boolean beenBind = checkBindIf(status.getStatusFrom());
						if (beenBind
								&& status.getAllowComment() != null
								&& "false".equals(status.getAllowComment())) {
							Toast.makeText(this.mContext, "此消息不能评论", Toast.LENGTH_LONG).show();
							return true;
						}

						if (beenBind) {
							Intent intent = IntentUtil
									.goToThirdpartStatusCommentActivityIntent(
											this.mContext, status.getId(),
											strName == null ? "" : strName,
											status.getText() == null ? ""
													: status.getText(), status
													.getStatusFrom().getId(),
											status.getStatusFrom().getName(),
											"");
							this.mContext.startActivityForResult(intent, 1);
						} else {
							Toast.makeText(
									this.mContext,
									"你未绑定" + status.getStatusFrom().getName()
											+ "不能评论", Toast.LENGTH_LONG).show();
						}

					} else {
						Intent intent = IntentUtil
								.goToStatusCommentActivityIntent(
										this.mContext,
										status.getId(),
										strName == null ? "" : strName,
										status.getText() == null ? "" : status
												.getText(), "");
						// Passes an empty reply-to name, unlike the reply item, which passes the
						// author's screen name.
						this.mContext.startActivityForResult(intent, 1);
					}
				}

				return true;
			}

			case CTXT_MENU_NAME: {
				if (status.getStatusFrom() == null) {
					UserConcise userConcise = status.getUser_concise();

					if (userConcise != null) {
						String userId = userConcise.getId();
						String screenName = userConcise.getScreen_name();
						// An empty user id returns false, leaving the item unhandled.
						if (TextUtils.isEmpty(userId)) {
							return false;
						} else {
							Intent intent = IntentUtil
									.newToFriendDetailActivityIntent(
											this.mContext, userId, screenName);
							this.mContext.startActivity(intent);
						}
					} else {
						return false;
					}
				} else {

					String str_id = "";
					String portraitIcon = "";
					String screenName = "";
					if (status.getUser_concise() != null) {

						str_id = status.getUser_concise().getStr_id();
						portraitIcon = status.getUser_concise()
								.getProfile_image_url();
						screenName = status.getUser_concise().getScreen_name();
					}

					String thirthpartId = "";
					String thirthpartName = "";
					// Builds the third-party friend detail from the user's string id, image url
					// and screen name plus the source id and name, with every null turned into an
					// empty string.
					if (status != null && status.getStatusFrom() != null) {

						thirthpartId = status.getStatusFrom().getId();
						thirthpartName = status.getStatusFrom().getName();

					}

					Intent intent = IntentUtil
							.newToThirdPartFriendDetailActivityIntent(
									this.mContext,
									str_id == null ? "" : str_id,
									thirthpartId == null ? "" : thirthpartId,
									portraitIcon == null ? "" : portraitIcon,
									screenName == null ? "" : screenName,
									thirthpartName == null ? "" : thirthpartName);
					this.mContext.startActivity(intent);
				}

				return true;
			}
			case CTXT_MENU_ADDRESS_NAME: {
				PoiConcise concise = status.getPoi_concise();
				if (concise != null) {
					String poiId = concise.getId();
					String poiName = concise.getName();
					String poiAddress = concise.getAddress();
					// Without a poi id the item is left unhandled and false is returned.
					if (!TextUtils.isEmpty(poiId)) {

						toPlaceDetailActivity(poiId, poiName, poiAddress);
						return true;
					}
				}
				return false;
			}

			case CTXT_MENU_REPLAY: {
				UserConcise userConcise = status.getUser_concise();
				String screenName = "";
				String commentContent = status.getText();
				if (userConcise != null) {
					screenName = userConcise.getScreen_name();
				}

				// Unlike the comment item, this passes the author's screen name as the reply-to
				// argument and does not check binding or allow_comment for third-party sources.
				if (status.getStatusFrom() != null) {
					Intent intent = IntentUtil
							.goToThirdpartStatusCommentActivityIntent(
									this.mContext, status.getId(), screenName,
									commentContent == null ? ""
											: commentContent, status
											.getStatusFrom().getId(), status
											.getStatusFrom().getName(),
									screenName);
					this.mContext.startActivityForResult(intent, 1);
				} else {
					Intent intent = IntentUtil
							.goToStatusCommentActivityIntent(this.mContext,
									status.getId(), screenName, commentContent
											== null ? ""
											: commentContent, screenName);
					this.mContext.startActivityForResult(intent, 1);
				}

				return true;
			}

			}
		}
		return false;
	}

	private void toPlaceDetailActivity(String poiId, String poiName,
			String poiAddress) {
		// Builds the place intent here with string-keyed extras, marking the origin as "other";
		// the adapter's place click uses IntentUtil instead.
		Intent i = new Intent(mContext, PlaceDetailActivity.class);
		i.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
		i.putExtra("com.quarivio.client.kaikai.from", "other");
		i.putExtra("com.quarivio.client.kaikai.poiName", poiName);
		i.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
		mContext.startActivity(i);
	}

	private boolean checkBindIf(StatusFrom sfrom) {

		// Returns true only for a non-empty source id that equals the key of some SNS entry in
		// KaiService.getAllSynchronize(); a null list, an empty list or no match gives false. For
		// example, source id "x" with keys "y" and "x" matches on the second entry.
		if (sfrom == null)
			return false;
		String thirdPartId = sfrom.getId();
		if (thirdPartId == null || "".equals(thirdPartId))
			return false;

		if (KaiService.getAllSynchronize() != null) {
			int h = KaiService.getAllSynchronize().size();
			if (KaiService.getAllSynchronize() != null && h > 0) {
				for (int i = 0; i < KaiService.getAllSynchronize().size(); i++) {
					String bindName = ((SNS) KaiService.getAllSynchronize().get(i))
							.getKey();
					if (bindName != null && thirdPartId.equals(bindName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
