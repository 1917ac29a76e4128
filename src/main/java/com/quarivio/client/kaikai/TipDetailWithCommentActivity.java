/*
 * Turns the status detail screen into a tip detail screen: it swaps in the tip layout and title
 * and lets the user up-vote the tip with a poll request. A click on the like area starts
 * UpDownTipTask on a new thread unless isProcessing is set. The task calls operateStatus, which
 * posts the form and reports success or error through the handler. On MSG_UP_OR_DOWN_SUCCESS the
 * handler shows a toast and reloads the detail with RequestStatusDetailTask.
 */
package com.quarivio.client.kaikai;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.biz.Base;
import com.quarivio.client.kaikai.biz.PoiPollCreate;
import com.quarivio.client.kaikai.biz.StatusReport;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TipDetailWithCommentActivity extends StatusDetailWithCommentActivity {

	/**
	 * TipDetailHandler handles these codes after the parent handler has run.
	 */
	static final int MSG_UP_OR_DOWN_SUCCESS = 10;
	static final int MSG_DE_SUCCESS = 11;
	
	static final String URL_TIP_UP_OR_DOWN = "http://api.service.example:"+INFO.HOST_PORT+"/api/poi/poll/create.xml";
	
	View geiLiV;	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
			
		// Replaces the parent's handler so the two extra codes get handled; super.handleMessage
		// still covers the parent's own cases.
		handler = new TipDetailHandler();
		
		geiLiV = findViewById(R.id.status_like_count_bg);
		
		((TextView)findViewById(R.id.title_name)).setText("点评正文");

		
		View.OnClickListener lsn = new View.OnClickListener() {
			public void onClick(View view) {
				// isProcessing is set here on the UI thread, so a second tap before the thread
				// starts does not launch another request.
				if(!isProcessing){
					isProcessing = true;
					UpDownTipTask task = new UpDownTipTask();
					new Thread(task).start();
				}
			}
		};
		geiLiV.setOnClickListener(lsn);
		
		findViewById(R.id.status_updown_text).setVisibility(View.VISIBLE);
		
		
	}
	/**
	 * Supplies the tip layout for the detail body in place of the status layout.
	 */
	protected View loadStatusDetailLayout() {		
		View localInflateV = inflater.inflate(R.layout.inflater_tip_detail, null);
		return localInflateV;
	}
	
	class TipDetailHandler extends StatusDetailHandler{
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case MSG_UP_OR_DOWN_SUCCESS:					
					Toast.makeText(TipDetailWithCommentActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					RequestStatusDetailTask task = new RequestStatusDetailTask();
					new Thread(task).start();					
					break;
				case MSG_DE_SUCCESS:
					Toast.makeText(TipDetailWithCommentActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	}
	
	class UpDownTipTask implements Runnable {

		@Override
		public void run() {
			isProcessing = true;
			// -1 only refreshes the progress state
			sendMessage(-1);
			
			PoiPollCreate poiPollCreate = new PoiPollCreate();		
			
			// Type 6 with a null reason takes the vote branch of operateStatus, which posts
			// status_id, option up and from_id.
			operateStatus(poiPollCreate, URL_TIP_UP_OR_DOWN, null, 6);			
			
			sendMessage(-1);
			isProcessing = false;
		}		
	}
	
	/**
	 * Builds the form from type and reason, posts it into responseContent and turns the outcome
	 * into a handler message. Types 4, 2 and 5 send only id. Every other type sends either reason
	 * with id, or status_id with option up, and in both cases adds from_id.
	 */
	protected void operateStatus(Base responseContent,String url, String reason, int type) {
		ArrayList<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		
		boolean isReason = false;
		if(type == 4 || type == 2 || type == 5) { // delete, collect, cancel collect: the id alone
			paramPairs.add(new BasicNameValuePair("id", statusId));				
		} else {
			if(reason != null && reason.length() > 0){
				isReason = true;
				paramPairs.add(new BasicNameValuePair("reason", reason));
				paramPairs.add(new BasicNameValuePair("id", statusId));
			} else {
				paramPairs.add(new BasicNameValuePair("status_id", statusId));	
				paramPairs.add(new BasicNameValuePair("option", "up"));
			} 
						
			// from_id defaults to kai unless the loaded detail has a non-empty source id.
			String from = "kai";
			if(statusDetail != null && statusDetail.getStatusFrom() != null &&
					statusDetail.getStatusFrom().getId() != null && !"".equals(statusDetail.getStatusFrom().getId())){
				 from = statusDetail.getStatusFrom().getId();
			}
			paramPairs.add(new BasicNameValuePair("from_id", from));	
		}
		Network.getNetwork(this).httpPostUpdate(url, paramPairs, responseContent);
		
		ProtocolError error;
		// A protocol error sends its text with code 0. If a reason was sent and the reply is a
		// StatusReport, only the server's message is sent, and only when it is non-empty.
		if ((error = responseContent.getError()) != null) {
			sendTextMessage(0, error.getErrorMessage());
		} else {
			
			if(isReason && responseContent instanceof StatusReport){
				StatusReport report = (StatusReport)responseContent;
				
				String reportResponseMsg = report.getMessage();	
				if(reportResponseMsg != null && reportResponseMsg.length() > 0){
					sendTextMessage(0, reportResponseMsg);
				} 
			}else {
				// Type 4 gets MSG_DE_SUCCESS, which only shows a toast. Every other type gets
				// MSG_UP_OR_DOWN_SUCCESS, which also reloads the detail.
				if(type == 4) {
					sendTextMessage(MSG_DE_SUCCESS, getString(R.string.operaOK));
				} else {
					sendTextMessage(MSG_UP_OR_DOWN_SUCCESS, getString(R.string.operaOK));
				}
				
			}
		}
	}
}
