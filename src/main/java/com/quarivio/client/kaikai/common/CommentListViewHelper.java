/*
 * Turns a tap on a comment row into a shortcut dialog and carries out the chosen entry. The item
 * click stores the row position, the comment and the commenter in fields. It then shows "@name"
 * and write-back, plus delete when the commenter's id equals the login id read from shared
 * preferences. The dialog listener reads those fields: entry 0 opens the profile, 1 opens the
 * reply composer for a result, and 2 runs a background delete that reports to the caller's
 * Handler. A non-empty third-party id switches the profile and reply actions to the third-party
 * intents.
 */
package com.quarivio.client.kaikai.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.biz.CommentBiz;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Comment;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentListViewHelper extends AbstractListViewHelper {
	public static final int CTXT_SEND_COMMENT = 11;
	public static final int CTXT_DELETE_COMMENT = 12;
	static final String URL_DELETE_COMMENT = "http://app.example:"+INFO.HOST_PORT+"/api/statuses/delcomment.xml";
	public static final int CTXT_AT_USER_NAME = 13;
	/**
	 * Set by the latest item click and read by the dialog listener and by DeleteCommentTask, so
	 * they must be filled before the dialog shows.
	 */
	Comment comment;
	UserConcise userConcise;
	ListView mListView;
	Activity mActivity;
	Handler mHandler;
	/**
	 * Row of the last tapped comment; each DeleteCommentTask copies it when created and returns it
	 * as arg1 once the delete succeeds.
	 */
	int mPos;
	/**
	 * Points at either noDeleteItems or itemsAll. Both arrays are reused, and each click rewrites
	 * only their first entry.
	 */
	String items[];
	String[] noDeleteItems;
	String mStatusId;
	String loginUserId;
	String[] itemsAll;
	AlertDialog.Builder builder;
	DialogInterface.OnClickListener lsn;
	String thirdpartId;
	String thirdpartName;
	/**
	 * Also takes the status id passed to the reply intents, plus the third-party id and name that
	 * choose the third-party profile and reply screens.
	 */
	public CommentListViewHelper(ListView listView, final Activity activity, Handler handler, String statusId, String thirdpartId, String thirdpartName) {
		this(listView, activity, handler);
		mStatusId = statusId;
		this.thirdpartId = thirdpartId;
		this.thirdpartName = thirdpartName;
	}

	public CommentListViewHelper(ListView listView, final Activity activity, Handler handler) {
		super(listView);
		mListView = listView;
		mActivity = activity;
		mHandler  = handler;
		// Slot 0 starts null and is filled with "@" plus the screen name on each click, before the
		// dialog is shown.
		noDeleteItems = new String[]{null, mActivity.getString(R.string.writeBack)};
		// Read once here, so a login change later is not seen by this helper.
		loginUserId = activity.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE).getString("MEID", "");
		itemsAll = new String[]{"", mActivity.getString(R.string.writeBack), mActivity.getString(R.string.delete)};
		builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.shortcut_menu);
		lsn = new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes items. Both arrays share entries 0 and 1; entry 2 exists only in
				// itemsAll, so delete can be picked only on the user's own comment.
				switch (which) {
				case 0:
					if (thirdpartId !=  null && !"".equals(thirdpartId)) {
						String str_id = "";
						String portraitIcon = "";
						String screenName = "";
						if (userConcise != null) {
							str_id = userConcise.getStr_id();
							portraitIcon = userConcise.getProfile_image_url();
							screenName = userConcise.getScreen_name();
						}
						Intent intent = IntentUtil
								.newToThirdPartFriendDetailActivityIntent(
										mActivity,
										str_id == null ? "" : str_id,
										thirdpartId == null ?  "" : thirdpartId,
										portraitIcon ==  null ? "" : portraitIcon,
										screenName ==  null ? "" : screenName,
										thirdpartName == null ? "" : thirdpartName);
						mActivity.startActivity(intent);
					} else {
						// userConcise is non-null here, because the item click shows the dialog
						// only after checking it.
						Intent intent = IntentUtil.newToFriendDetailActivityIntent(mActivity, userConcise.getId(), userConcise.getScreen_name());
						mActivity.startActivity(intent);
					}
					break;
				case 1:
					if (thirdpartId !=  null && !"".equals(thirdpartId)){
						// 第三方
						Intent intent = IntentUtil.goToThirdpartStatusCommentActivityIntent(mActivity, mStatusId, userConcise.getScreen_name() , (comment == null ? "" : comment.getText()
								), thirdpartId, thirdpartName, userConcise.getScreen_name());
						// Request code 1 is what the activity sees in onActivityResult when the
						// composer returns.
						mActivity.startActivityForResult(intent, 1);
					} else {
						Intent intent = IntentUtil.goToStatusCommentActivityIntent(mActivity, mStatusId, userConcise.getScreen_name() , (comment == null ? "" : comment.getText()
								), userConcise.getScreen_name());
						mActivity.startActivityForResult(intent, 1);
						}
					break;
				case 2:
					if (comment != null)
						(new Thread(new DeleteCommentTask(comment.getId(), comment.getBid()))).start();
					break;
				}
				
			}
		};
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Object obj = view.getTag();	
				// A "more" tag marks a load-more row; performClick passes the tap to that view's
				// own click listener.
				if (obj instanceof String){
					String str = (String) obj;
					if ("more".equals(str)){
						view.performClick();    
					}
				} 
				 if (obj instanceof Comment) {
					mPos = pos;   
					comment = (Comment) obj;
					userConcise = comment.getUserConcise();
					if (userConcise != null) {
						// Only a commenter whose id matches the login id gets the three-entry list
						// with delete; everyone else gets the two-entry list.
						if (!loginUserId.equals(userConcise.getId())) {
							noDeleteItems[0] = "@"+ userConcise.getScreen_name();
							items = noDeleteItems;
						} else {
							itemsAll[0] = "@"+userConcise.getScreen_name();
							items = itemsAll;
						}
						// The shared builder gets the current items each time, and show() builds a
						// fresh dialog on every click.
						builder.setItems(items, lsn);
						builder.show();
					}
				} 	
			}
		});

	}

	/**
	 * No context menu is built; actions come from the dialog opened by an item click instead.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}
	
	class DeleteCommentTask implements Runnable{
		
		private String mId;
		private String mBid;
		/**
		 * Captured at construction, so a later tap that changes mPos does not change the row this
		 * task reports.
		 */
		private int mRowPos = mPos;
		
		public DeleteCommentTask(String id, String bid) {
			mId = id;
			mBid = bid;
		}

		/**
		 * Success is reported unless the error has a non-empty message, so a null or empty error
		 * message still sends 4 with the row in arg1.
		 */
		public void run() {
			// 1: waiting, 0: error, 4: comment deleted
			sendMessage(1, null);
			CommentBiz comment = new CommentBiz();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
	        params.add(new BasicNameValuePair("id", mId));
	        params.add(new BasicNameValuePair("bid", mBid));
			// Blocks until the post completes; the outcome is read back below through
			// comment.getError().
			Network.getNetwork(mActivity).httpPostUpdate(URL_DELETE_COMMENT, params, comment);
			ProtocolError error = comment.getError();
			if (error != null){
				String errorMsg = error.getErrorMessage();
				if (errorMsg != null && errorMsg.length() > 0){
					sendMessage(0, errorMsg);
					return;
				}
			}
			sendMessage(4, mRowPos);
		}
		
		private void sendMessage(int whatMsg, String obj){
			Message message = Message.obtain(mHandler, whatMsg, obj);
			message.sendToTarget();
		}
		
		private void sendMessage(int whatMsg, int arg1){
			// Only arg1 carries data; arg2 is set to -1.
			Message message = Message.obtain(mHandler, whatMsg, arg1, -1);
			message.sendToTarget();
		}
	}

	/**
	 * Returns false, so the menu item is not consumed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

}
