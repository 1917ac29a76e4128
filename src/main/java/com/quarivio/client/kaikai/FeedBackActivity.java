/*
 * Sends the text typed in the feedback box to the server and reports the outcome. The send button
 * checks the input, shows a waiting dialog and runs feedbackAction on a background thread.
 * feedbackAction posts the content and reports back through message codes, and the handler turns
 * these into toasts and dialog dismissal on the main thread. After any response without an error,
 * the activity closes itself.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.UserReport;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 反馈界面
 * 
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * 错误提示-强制更新
     */
    private static final int MESSAGE_UPGRADE_FORCE = 1;
    /**
     * 成功反馈
     */
    private static final int MESSAGE_SUCCESS = 2;
    /**
     * Receives the parsed result of a request; a new instance is made for each send.
     */
    private UserReport findPw;
    /**
     * Text shown in the dialog for MESSAGE_UPGRADE_FORCE.
     */
    private String foceMessage = "";
    private View back;
    /**
     * Set when a send starts, and dismissed by the success branch and the default branch.
     */
    private ProgressDialog waitingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);
        final EditText nameEdit = (EditText) this
                .findViewById(R.id.feedback_edittext_id);

        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("用户反馈");

        //发送按钮
        Button login_button = (Button) findViewById(R.id.topbar_b_2);
        login_button.setBackgroundResource(R.drawable.top_b);
        login_button.setTextColor(this.getResources().getColor(R.color.white));
        login_button.setText(this.getString(R.string.send));
        login_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                final Editable userN = nameEdit.getText();
                // Empty input makes no request; it sends code -1 with a prompt, which the default
                // branch shows as a toast.
                if (userN.length() <= 0) {
                    FeedBackActivity.this.sendMessage(-1, "请输入信息");
                } else {
                    // The dialog is shown before the thread starts, so it stays visible for the
                    // whole request.
                    waitingDialog = ProgressDialog.show(FeedBackActivity.this, "", getString(R.string.shout_waiting));
                    new Thread() {
                        @Override
                        public void run() {
                            feedbackAction(userN.toString());
                        }
                    }.start();
                }
            }
        });
        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
        back = this.findViewById(R.id.topbar_b_1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
        
        // A handler is built only if none exists yet, so an existing one is kept.
        if(handler == null){
	        handler = new Handler() {
	
	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                case MESSAGE_UPGRADE_FORCE:
	                    // Both buttons have empty listeners, so either one just closes the dialog.
	                    new AlertDialog.Builder(FeedBackActivity.this)
	                    .setTitle(R.string.upgrade_alert)
	                    .setMessage(foceMessage)
	                    .setPositiveButton(R.string.confirm,
	                            new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog,
	                            int whichButton) {
	                        }
	                    })
	                    .setNeutralButton(R.string.cancel,
	                            new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog,
	                                int whichButton) {
	                        }
	                    })
	                    .show();
	
	                    break;
	                case MESSAGE_SUCCESS:
	                	if(waitingDialog != null)
	                		waitingDialog.dismiss();
	                	Toast.makeText(FeedBackActivity.this, getString(R.string.operaOK), Toast.LENGTH_SHORT).show(); 
	                	
	                	break;
	                default:	  
	                	// Every code other than 1 and 2, including -1, dismisses the waiting
	                	// dialog and shows msg.obj as a long toast.
	                	if(waitingDialog != null)
	                		waitingDialog.dismiss();
	                    Toast.makeText(FeedBackActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();  
	                    break;
	                }
	            }
	        };
        }
    }

    private void feedbackAction(String content) {
        findPw = new UserReport();
        
        String url = "http://api.example:" + INFO.HOST_PORT + "/api/feedback/create.xml";
        // The list is created with capacity 2, but only the content pair is added.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
       nameValuePairs.add(new BasicNameValuePair("content", content));
        Network.getNetwork(FeedBackActivity.this).httpPostUpdate(url,
                nameValuePairs, findPw);
        // On a transport or parse error, the error text is shown and the activity stays open for
        // another try. A non-empty server message is shown as a toast and the activity finishes.
        // Otherwise the success toast is shown and the activity finishes.
        if (findPw.getError() != null) {
            sendMessage(-1, findPw.getError().getErrorMessage());
        } else if((findPw.getMessage() != null && !"".equals(findPw.getMessage()))){
        	sendMessage(-1, findPw.getMessage());
            finish();
        } else {
            sendMessage(MESSAGE_SUCCESS, null);
            finish();
        }
    }

}
