/*
 * Receives speech-recognition results from the recognizer dialog and acts on the final one in one
 * of two modes chosen at construction. In "tabcontrol" mode the first semantic value of the first
 * result is matched against fixed command phrases and the matching screen is started, reusing it
 * if it is already on top. In any other mode the partial texts gathered across callbacks plus the
 * final text go into a search box and an optional action view is clicked. A lock flag makes each
 * instance act at most once.
 */
package com.quarivio.client.kaikai.rec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.quarivio.client.kaikai.BindThirdPartyMicroBlog;
import com.quarivio.client.kaikai.ExploreAroundFriendActivity;
import com.quarivio.client.kaikai.ExploreAroundTipActivity;
import com.quarivio.client.kaikai.FindFriend;
import com.quarivio.client.kaikai.KaiService;
import com.quarivio.client.kaikai.MyPrivateMessageListActivity;
import com.quarivio.client.kaikai.PlaceHomeActivity;
import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.StatusMentionActivity;
import com.quarivio.client.kaikai.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SoundControlRecongnizeListener implements RecognizerDialogListener{
	/**
	 * 语音识别累计回调次数
	 */
	private int callbackCount = 0;
	/**
	 * 是否关闭语音识别
	 */
	private boolean lock = false;
	/**
	 * 上下文
	 */
	private Context cont;
	/**
	 * 语音识别为哪里使用
	 */
	private String useSt;
	/**
	 * 搜索框
	 */
	private EditText searchE;
	/**
	 * 当前识别动作
	 */
	private View actionV;
	
	/**
	 * Text of the non-final callbacks, concatenated in arrival order; created lazily and reset to
	 * null when search mode consumes it.
	 */
	private StringBuffer sbuffer;
	
	/**
	 * useState selects the mode; searchEdit and actionView may be null, and context must be an
	 * Activity because the share command casts it to one for the transition.
	 */
	public SoundControlRecongnizeListener(Context context, String useState, EditText searchEdit, View actionView){
		cont = context;
		useSt = useState;
		searchE = searchEdit;
		actionV = actionView;
	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		callbackCount ++;

		// The counter is bumped before these checks, so it counts every callback, including
		// ignored ones.
		if(results == null){
			return;
		}
		if(lock){
			return;
		}
		
		// Intermediate callbacks only contribute the text of their first result; nothing is
		// dispatched until isLast is true.
		if(!isLast){
			if(sbuffer == null){
				sbuffer = new StringBuffer();
			}
			sbuffer.append(results.get(0).text);
			return;
		}
	
		if("tabcontrol".equals(useSt)){
			// 如果是在控制tab上使用
			boolean ifShare = false;
			boolean ifFujin = false;
			boolean ifHaoyou = false;
			boolean ifFindFriend = false;
			boolean ifSynSet = false;
			boolean ifMessage = false;
			boolean ifMessionMe = false;
			if(results != null && results.size() > 0){
				RecognizerResult rec = results.get(0);
				if(rec != null && rec.semanteme != null && rec.semanteme.size() > 0){
					HashMap<String, String> re = rec.semanteme.get(0);
					if(re != null && re.size() > 0){
						// Only the first value of the first semantic map is taken as the command;
						// which value comes first follows the HashMap's iteration order.
						Iterator<String> itKF = re.values().iterator();
						if(itKF.hasNext()){
							String command = itKF.next();
							if("撰写".equals(command) || "写点评".equals(command) || "签到".equals(command) || "分享".equals(command)){
								ifShare = true;
							}else if("附近点评".equals(command) || "周围点评".equals(command) || "看点评".equals(command)){
								ifFujin = true;
							}else if("附近好友".equals(command) || "周围好友".equals(command)){
								ifHaoyou = true;
							}else if("找人".equals(command) || "找好友".equals(command) || "搜索好友".equals(command)){
								ifFindFriend = true;
							}else if("绑定".equals(command) || "同步设置".equals(command) || "绑定微博".equals(command)){
								ifSynSet = true;
							}else if("私信".equals(command) || "新消息".equals(command) || "新私信".equals(command)){
								ifMessage = true;
							}else if("提到我的".equals(command) || "提到我".equals(command) || "艾特我的".equals(command)){
								ifMessionMe = true;
							}
						}
					}
				}
			}
			
			//获取最顶层activity
			String activityName = "";
			// The last entry in BaseActivity.sAllActivities is treated as the topmost screen; its
			// local class name decides whether REORDER_TO_FRONT is added, so an existing instance
			// is brought forward instead of another being stacked.
			if(BaseActivity.sAllActivities != null && BaseActivity.sAllActivities.size() > 0){
				Activity a = BaseActivity.sAllActivities.get(BaseActivity.sAllActivities.size() - 1);
				activityName = a.getLocalClassName();
			}
			
			// 撰写点评
			if(ifShare){
				// The lock is set before starting the screen so any later callback to this
				// instance returns early.
				lock = true;
				Intent to = new Intent(cont, PlaceHomeActivity.class);
				to.putExtra("com.quarivio.client.kaikai.from", "friendhome");
				to.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				if("PlaceHomeActivity".equals(activityName)){
					to.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				cont.startActivity(to);
				((Activity)cont).overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			// 附近点评
			}else if(ifFujin){
				lock = true;
				Intent i = new Intent(cont, ExploreAroundTipActivity.class);
				i.putExtra("com.quarivio.client.kaikai.range", "5000");
				if("ExploreAroundTipActivity".equals(activityName)){
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				cont.startActivity(i);
			// 周围好友
			}else if(ifHaoyou){
				lock = true;
				Intent i = new Intent(cont, ExploreAroundFriendActivity.class);
				i.putExtra("com.quarivio.client.kaikai.range", "5000");
				if("ExploreAroundFriendActivity".equals(activityName)){
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				cont.startActivity(i);
			// 找人：FindFriend
			}else if(ifFindFriend){
				lock = true;
				Intent i = new Intent(cont, FindFriend.class);
				i.putExtra("com.quarivio.client.kaikai.fromUI", "me");
				if("FindFriend".equals(activityName)){
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				cont.startActivity(i);
			// 同步设置
			}else if(ifSynSet){
				lock = true;
				Intent i = new Intent(cont, BindThirdPartyMicroBlog.class);
				if("BindThirdPartyMicroBlog".equals(activityName)){
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				cont.startActivity(i);
			// 私信
			}else if(ifMessage){
				lock = true;
				boolean boo = false;
				// A conversation counts only when its category is not 3; if none does, a toast is
				// shown instead of opening the list.
				if(KaiService.myPrivateMessage != null){
					for(int ii = 0;ii<KaiService.myPrivateMessage.size();ii++){
						if(KaiService.myPrivateMessage.get(ii).getCategory() != 3){
							boo = true;
							break;
						}
					}
				}
				if(!boo){
					Toast.makeText(cont, "你目前没有私信", Toast.LENGTH_LONG).show();
				}else{
					Intent i = new Intent(cont, MyPrivateMessageListActivity.class);
					if("MyPrivateMessageListActivity".equals(activityName)){
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					cont.startActivity(i);
				}
			// 提到我的
			}else if(ifMessionMe){
				lock = true;
				Intent i = new Intent(cont, StatusMentionActivity.class);
				if("StatusMentionActivity".equals(activityName)){
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				cont.startActivity(i);
			}
		}else{
			// Search mode always locks, even when the recognized text is empty.
			lock = true;
			String perChar = "";
			if(sbuffer != null){
				perChar = sbuffer.toString();
				sbuffer = null;
			}
			
			if(results.size() > 0){
				perChar += results.get(0).text;
			}
			
			if(searchE != null){
				String editStr= searchE.getText().toString();
				// With no action view the spoken text is appended to what is already typed; with
				// one, the box is replaced by the spoken text stripped of full-width periods (。).
				if(editStr != null && actionV == null){
					perChar = editStr + perChar;
				}else{
					perChar = perChar.replaceAll("。", "");
				}
				searchE.setText(perChar);
				// Places the caret after the last character so further typing continues the text.
				searchE.setSelection(perChar.length());
			}
			// The click runs after the text is set, so the view's handler sees the recognized
			// text.
			if(actionV != null){
				actionV.performClick();
			}
		}
	}
}
