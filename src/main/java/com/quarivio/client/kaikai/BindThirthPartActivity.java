/*
 * Collects an account id and password for a third-party account, posts them to the server's bind
 * endpoint on a worker thread, then shows the server's reply. onCreate reads the binder name,
 * binder id, source screen and follow flag from the intent extras. It then wires the
 * SMS-registration, back and bind buttons and installs the handler that reports the result.
 * bindingAction runs off the UI thread and hands a code and text to sendMessage. The handler
 * closes the screen on the success code and leaves it open on any other code so the user can try
 * again.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
import com.quarivio.client.kaikai.biz.ProfileBindSns;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindThirthPartActivity extends BaseActivity {

    //绑定的第三方微博
    private String binderName;

    /**
     * Sent to the server as the "sns" parameter and also compared against a literal to decide
     * whether the SMS-registration panel appears.
     */
    private String binderId;

    /**
     * The value "register" makes the back button set the registration screen's flag; any other
     * value, including null, sets BindThirdPartyMicroBlog's flag instead.
     */
    private String fromui;

    /**
     * Only the exact string "true" shows the follow checkbox and lets bindingAction send the
     * followkai parameter.
     */
    private String followKai;

    /**
     * Success code for handleMessage; every other value, such as the -1 sent on error, falls to
     * the default branch.
     */
    private static final int MESSAGE_UPGRADE_SUCCESS = 1;

    /**
     * Shown when a bind starts and dismissed by handleMessage on both outcomes.
     */
    private ProgressDialog waitingDialog;

    private String foceMessage = "";

    private Button bind;

    private View back;

    private View goSms;
    
    private AccountPartnerLogin accountPartnerLogin;

    private CheckBox followKaiCB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindthirthpart);

        Bundle bundle = this.getIntent().getExtras();

        //从上一界面传递过来的绑定对象名称
        binderName = bundle.getString("com.quarivio.client.kaikai.binder");
        binderId = bundle.getString("com.quarivio.client.kaikai.binderID");
        fromui = bundle.getString("com.quarivio.client.kaikai.fromui");
        followKai = bundle.getString("com.quarivio.client.kaikai.follow");
        TextView tv = (TextView) findViewById(R.id.title_name);
        tv.setText("绑定" + binderName);

        findViewById(R.id.topbar_progress).setVisibility(View.GONE);

        //页面显示短信注册板块集合
        if ("sina.com".equalsIgnoreCase(binderId)) {
            findViewById(R.id.login_linearlayout03).setVisibility(View.VISIBLE);
        }

        followKaiCB = (CheckBox) findViewById(R.id.followkai_cb);
        if ("true".equals(followKai)) {
            followKaiCB.setVisibility(View.VISIBLE);
        }

        // 发送短信
        goSms = findViewById(R.id.go_sms_registe_button);
        goSms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(BindThirthPartActivity.this).setTitle("注册微博").setMessage(getString(R.string.sina_sms_message_alert))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The SMS number and body are read from the launching intent at
                                // click time; with a null or empty number the confirm button does
                                // nothing.
                                String smsno = getIntent().getStringExtra("sms_no");
                                String smsContent = getIntent().getStringExtra("sms_Content");
                                if (smsno != null && !"".equals(smsno)) {
                                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsno));
                                    it.putExtra("sms_body", smsContent);
                                    startActivity(it);
                                }
                            }
                        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        });

        //返回按钮
        back = this.findViewById(R.id.topbar_b_1);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // The flag is static, so it stays set after this activity finishes.
              if("register".equals(fromui)){
                  //注册进入时,点击返回部跳过绑定微博的步骤
                  RegisterStepThreeActivity.pushBackButton = true;
              }else{
                //用户信息界面跳转时
                  
                  BindThirdPartyMicroBlog.pushBackButton = true;
              }
               
              finish();
            }
        });

        bind = (Button) findViewById(R.id.topbar_b_2);
        bind.setBackgroundResource(R.drawable.top_b);
        bind.setTextColor(getResources().getColor(R.color.white));
        bind.setText(this.getString(R.string.profileactivity_bind));
        /** 绑定按钮 **/
        bind.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final EditText editText = (EditText) findViewById(R.id.login_edittext_id);
                final String idText = editText.getText().toString();
                final EditText editTextpassword = (EditText) findViewById(R.id.login_edittext_password);
                final String passwordText = editTextpassword.getText().toString();
                // An empty id shows its toast and stops; the password is checked only once the id
                // is non-empty.
                if ("".equals(idText) || idText == null) {
                    Toast.makeText(BindThirthPartActivity.this, getString(R.string.idcantempty), Toast.LENGTH_LONG).show();
                } else if ("".equals(passwordText) || passwordText == null) {
                    Toast.makeText(BindThirthPartActivity.this, getString(R.string.pswcantempty), Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is shown before the thread starts so it covers the whole request;
                    // only handleMessage dismisses it.
                    waitingDialog = ProgressDialog.show(BindThirthPartActivity.this, "", getString(R.string.shout_waiting));
                    //绑定微博失败返回
                    BindThirdPartyMicroBlog.pushBackButton = false;
                    // The network call runs here, off the UI thread, and always asks the server to
                    // bind ("true").
                    new Thread() {
                        public void run() {
                            bindingAction(binderId, idText, passwordText, "true");
                        }
                    }.start();
                }
            }
        });
        // The handler is created in onCreate, so it runs on the main thread. Both branches dismiss
        // the dialog and toast any non-empty text, but only the success branch calls finish.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_UPGRADE_SUCCESS:
                        if (waitingDialog != null) {
                            waitingDialog.dismiss();
                        }
                        if ((String) msg.obj != null && !"".equals((String) msg.obj)) {
                            Toast.makeText(BindThirthPartActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        }
                        finish();
                        break;
                    default:
                        if (waitingDialog != null) {
                            waitingDialog.dismiss();
                        }
                        if ((String) msg.obj != null && !"".equals((String) msg.obj)) {
                            Toast.makeText(BindThirthPartActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        }

                        break;
                }
            }
        };

    }

    /**
     * 绑定账户处理事项
     */
    private void bindingAction(String account, String id, String password, String bind) {
        // Four parameters are posted: sns, id, password and bind, plus followkai when allowed.
        String url = "http://a.k.ai:" + INFO.HOST_PORT + "/api/profile/bindsns.xml";
        ProfileBindSns sub = new ProfileBindSns();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("sns", account));
        nameValuePairs.add(new BasicNameValuePair("id", id));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("bind", bind));
        //是否要求kai关注第三方机器人
        if ("true".equals(this.followKai) && this.followKaiCB.isChecked()) {
            nameValuePairs.add(new BasicNameValuePair("followkai", "true"));
        }

        // The reply is read from sub after this call returns. An error on sub takes priority over
        // its message, so a reply that carries both is reported as a failure.
        Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, sub);//post方式
        if (sub.getError() != null) {
            sendMessage(-1, sub.getError().getErrorMessage());
        } else {
            sendMessage(MESSAGE_UPGRADE_SUCCESS, sub.getMessage());
        }
    }

}
