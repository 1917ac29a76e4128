/*
 * Binds a third-party partner login to an existing account on this service, after the partner
 * account had no linked user. onStart reads the partner's credentials and names from the launching
 * intent, shows them in the layout, and wires three buttons: back, register (forwarding the
 * partner data to ThirthPartRegisterActivity), and login. Login validates the two input fields,
 * then a worker thread posts everything through loginAction and reads the filled-in
 * AccountPartnerLogin. On success it writes tokens, user and check-in data to the "SETTING_Infos"
 * preferences, starts KaiService and opens CategoryHomeActivity. Every user-facing error goes
 * through sendMessage to the Handler built in onCreate.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The screen has two paths, linking to an account that already exists or registering a new one,
 * and both carry the same five partner values.
 */
public class ThirdPartLoginBindKaiActivity extends BaseActivity {

    private LayoutInflater inflater;

    /**
     * Opened in onStart and then written from the login worker thread, so onStart must run before
     * the login button can be pressed.
     */
    private SharedPreferences settings = null;
    /**
     * Shown on the UI thread when a login starts, and dismissed either by the worker thread or by
     * the handler's default branch.
     */
    private ProgressDialog waitingDialog;
    private static final int MESSAGE_UPGRADE_FORCE = 1;

    private String foceMessage = "";
    /**
     * These are the msg.what codes the handler switches on; the code here also sends -1, which
     * matches no case label and so reaches the default branch.
     */
    private static final int MESSAGE_RESPONSE_HEADER_ERROR = 3;
    private static final int MESSAGE_LOGIN_PARTER_SUCCESS = 4;
    /**
     * Static and replaced by each loginAction call, so the worker thread reads whichever result
     * object the most recent call created.
     */
    public static AccountPartnerLogin accountPartnerLogin;

    private View back;

    /**
     * These five fields are filled from intent extras in onStart and used by the alert texts, the
     * register intent and the login post.
     */
    private String thirdpartName;
    private String loginname;
    private String loginpass;
    private String thirdpartNickName;
    private String thirdpartId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created only when none exists yet, so a second onCreate on the same
        // instance keeps the first handler.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 我们在Handler中处理消息:

                    switch (msg.what) {

                        // Shows foceMessage under the upgrade title; both buttons have empty
                        // listeners, so either one only closes the dialog.
                        case MESSAGE_UPGRADE_FORCE:
                            new AlertDialog.Builder(ThirdPartLoginBindKaiActivity.this).setTitle(R.string.upgrade_alert)
                                    .setMessage(foceMessage).setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                            break;

                        // Used for the header error code from the login response; unlike the
                        // default branch, it leaves waitingDialog alone, because the worker thread
                        // has already dismissed it.
                        case MESSAGE_RESPONSE_HEADER_ERROR:
                            new AlertDialog.Builder(ThirdPartLoginBindKaiActivity.this).setTitle(
                                    getString(R.string.notice)).setMessage((String) msg.obj).setPositiveButton(
                                    getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                            break;

                        case MESSAGE_LOGIN_PARTER_SUCCESS:


                            break;

                        // Reached by every sendMessage(-1, …) call: validation errors, login
                        // errors, the server's success message and the fixed failure text. It
                        // dismisses any progress dialog before showing msg.obj.
                        default:
                            if (waitingDialog != null) {
                                waitingDialog.dismiss();
                            }
                            new AlertDialog.Builder(ThirdPartLoginBindKaiActivity.this).setTitle(
                                    getString(R.string.notice)).setMessage((String) msg.obj).setPositiveButton(
                                    getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                            break;
                    }

                }

            };
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the stored names, tokens and
        // check-in values.
        settings = getSharedPreferences(
                "SETTING_Infos",
                0);

        settings.getString("NAME", "");
        settings.getString("PASSWORD", "");


        // The layout is set and the listeners are rewired on every onStart, so returning to this
        // screen rebuilds the views and clears what was typed in the fields.
        this.setContentView(R.layout.thirdpart_bindkai);
        inflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The launching intent must carry extras; if getExtras returned null, these reads would
        // throw before any view is wired.
        loginname = bundle.getString("com.quarivio.client.kaikai.loginname");
        loginpass = bundle.getString("com.quarivio.client.kaikai.loginpass");
        thirdpartNickName = bundle.getString("com.quarivio.client.kaikai.pnickname");
        thirdpartName = bundle.getString("com.quarivio.client.kaikai.pname");
        thirdpartId = bundle.getString("com.quarivio.client.kaikai.pid");

        ((TextView) findViewById(R.id.login_bindkai_alert)).setText(thirdpartNickName +
                getString(R.string.login_bindkai_alert_a) + thirdpartName +
                getString(R.string.login_bindkai_alert_b));

        ((TextView) findViewById(R.id.login_bindkai_alert2)).setText(
                getString(R.string.login_bindkai_alert2) + thirdpartName + ":");


        final EditText nameEdit = (EditText) findViewById(R.id.login_edittext_id);
        final EditText passEdit = (EditText) findViewById(R.id.login_edittext_password);


        // The shared top bar's second button and progress indicator are hidden; only topbar_b_1
        // stays, used as back below.
        findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
        findViewById(R.id.topbar_progress).setVisibility(View.GONE);

        Button registe_button = (Button) findViewById(R.id.registe_btn);
        registe_button
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intentToRegister = new Intent();
                        // The keys do not mirror the field names: thirdpartId goes under
                        // "partner", loginname under "thirthus", the nickname under "username",
                        // loginpass under "thirthpass" and thirdpartName under "thirthdiplayname".
                        intentToRegister.setClass(ThirdPartLoginBindKaiActivity.this, ThirthPartRegisterActivity.class);
                        intentToRegister.putExtra("com.quarivio.client.kaikai.partner", thirdpartId);
                        intentToRegister.putExtra("com.quarivio.client.kaikai.thirthus", loginname);
                        intentToRegister.putExtra("com.quarivio.client.kaikai.username", thirdpartNickName);
                        intentToRegister.putExtra("com.quarivio.client.kaikai.thirthpass", loginpass);
                        intentToRegister.putExtra("com.quarivio.client.kaikai.thirthdiplayname", thirdpartName);
                        startActivity(intentToRegister);
                    }
                });


        Button login_button = (Button) findViewById(R.id.login_btn);
        login_button
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final Editable userN = nameEdit.getText();
                        final Editable passW = passEdit.getText();

                        // Checks run in order, so an empty account field reports input_account and
                        // the password is not checked; no network call or dialog starts in either
                        // case.
                        if (userN.length() <= 0) {
                            sendMessage(-1, getString(R.string.input_account));
                        } else if (passW.length() <= 0) {
                            sendMessage(-1, getString(R.string.pswcantempty));
                        } else {
                            // Shown before the thread starts so the user cannot press login again
                            // while the request is still in flight.
                            waitingDialog = ProgressDialog.show(ThirdPartLoginBindKaiActivity.this,
                                    getString(R.string.login_login), getString(
                                    R.string.login_waitplease));


                            // The post in loginAction is blocking, so it runs on a new thread
                            // rather than the UI thread; this thread then does all the result
                            // handling below.
                            new Thread() {
                                @Override
                                public void run() {

                                    loginAction(userN.toString(), passW.toString());

                                    // The dialog is closed before the result is inspected, so any
                                    // error or success message appears without the spinner on top
                                    // of it.
                                    if (waitingDialog != null)
                                        waitingDialog.dismiss();
                                    if (accountPartnerLogin.getError() != null) {
                                        // Only this error code gets the
                                        // MESSAGE_RESPONSE_HEADER_ERROR dialog, and it keeps the
                                        // Network credentials; every other error clears them.
                                        if ("error.http.response.header".equals(accountPartnerLogin.getError().getErrorCode())) {
                                            sendMessage(MESSAGE_RESPONSE_HEADER_ERROR, accountPartnerLogin.getError().getErrorMessage());
                                        } else {
                                            sendMessage(-1, accountPartnerLogin.getError().getErrorMessage());
                                            // A failed bind leaves no stale user on the Network
                                            // class, so later requests do not reuse old
                                            // credentials.
                                            Network.setUsername(null);
                                            Network.setPassword(null);
                                        }
                                    } else {
                                        //保存ppns
                                        if (accountPartnerLogin.getPpns() != null) {
                                            // PPNS and PTS are stored whenever present, even when
                                            // getResult() is false.
                                            settings.edit().putString("PPNS", accountPartnerLogin.getPpns()).commit();
                                        }
                                        //保存pts
                                        if (accountPartnerLogin.getPts() != null) {
                                            settings.edit().putString("PTS", accountPartnerLogin.getPts()).commit();
                                        }
                                        // A false result with no error object falls to the fixed
                                        // failure text at the end.
                                        if (accountPartnerLogin.getResult()) {
                                            if (accountPartnerLogin.getLoginToken() != null) {
                                                String tempUn = accountPartnerLogin.getLoginToken().getUsername();
                                                String tempPw = accountPartnerLogin.getLoginToken().getToken();
                                                // The token is saved as "PASSWORD" and installed in
                                                // Network only when both username and token are
                                                // present; otherwise the earlier stored values
                                                // remain.
                                                if (tempUn != null && tempPw != null) {
                                                    settings.edit().putString("NAME", tempUn).putString("PASSWORD", tempPw).commit();
                                                    Network.setUsername(tempUn);
                                                    Network.setPassword(tempPw);
                                                    Network.getNetwork(ThirdPartLoginBindKaiActivity.this).setCredentials(tempUn, tempPw);
                                                }
                                            }
                                            // Without a user id, a true result stops here: no
                                            // LOGINED flag, no service and no navigation, and the
                                            // waiting dialog is already gone.
                                            if (accountPartnerLogin.getUser() != null && accountPartnerLogin.getUser().getId() != null) {


                                                settings.edit().putBoolean("LOGINED", true)
                                                        .putString("MEID", accountPartnerLogin.getUser().getId())
                                                        .commit();


                                                loginSuccess(accountPartnerLogin.getUser());

                                                // The partner name decides which prefix the partner
                                                // credentials are saved under; for any other name,
                                                // no partner-specific keys are written.
                                                if ("新浪微博".equals(thirdpartName)) {
                                                    settings
                                                            .edit()
                                                            .putString("sina_name",
                                                                    loginname).commit();

                                                    settings
                                                            .edit()
                                                            .putString("sina_pass",
                                                                    loginpass)
                                                            .commit();

                                                    settings
                                                            .edit()
                                                            .putString(
                                                                    "sinalogin", "yes")
                                                            .commit();
                                                } else if ("搜狐微博".equals(thirdpartName)) {

                                                    settings
                                                            .edit()
                                                            .putString("sohu_name", loginname)
                                                            .commit();

                                                    settings
                                                            .edit()
                                                            .putString("sohu_pass", loginpass)
                                                            .commit();

                                                    settings
                                                            .edit()
                                                            .putString("sohulogin", "yes")
                                                            .commit();
                                                }

                                                //保存自己的用户头像到sp中去
                                                if (accountPartnerLogin.getUser().getProfile_image_url() != null) {
                                                    settings.edit().putString("MY_IMAGE_URL", accountPartnerLogin.getUser().getProfile_image_url()).commit();
                                                }
                                                //登录成功提示
                                                if (accountPartnerLogin.getMessage() != null && !"".equals(accountPartnerLogin.getMessage())) {
                                                    sendMessage(-1, accountPartnerLogin.getMessage());
                                                }

                                                // Each last-place field is stored separately;
                                                // latitude and longitude are turned into text by
                                                // appending "" before storing.
                                                if (accountPartnerLogin.getUser().getLast_place() != null) {

                                                    if (accountPartnerLogin.getUser().getLast_place().getId() != null) {
                                                        settings.edit().putString("CHECKIN_ID", accountPartnerLogin.getUser().getLast_place().getId()).commit();
                                                    }
                                                    if (accountPartnerLogin.getUser().getLast_place().getName() != null) {
                                                        settings.edit().putString("CHECKIN_NAME", accountPartnerLogin.getUser().getLast_place().getName()).commit();
                                                    }
                                                    String poiLac = accountPartnerLogin.getUser().getLast_place().getLatitude() + "";
                                                    String poiLon = accountPartnerLogin.getUser().getLast_place().getLongitude() + "";
                                                    if (poiLac != null && poiLon != null) {
                                                        settings.edit().putString("LASTCHECKIN_LAC", poiLac).commit();
                                                        settings.edit().putString("LASTCHECKIN_LON", poiLon).commit();
                                                    }
                                                }


                                                // The service is started from a separate thread,
                                                // after all the preference writes above.
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(ThirdPartLoginBindKaiActivity.this, KaiService.class);
                                                        startService(intent);
                                                    }

                                                }.start();


                                                // The home screen is launched, but this activity is
                                                // not finished, so it stays on the back stack.
                                                Intent toFriendhome = new Intent(ThirdPartLoginBindKaiActivity.this, CategoryHomeActivity.class);
                                                toFriendhome.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                                startActivity(toFriendhome);

                                            }
                                        } else {
                                            // Sent when the response has no error but getResult()
                                            // is false.
                                            sendMessage(-1, "登录失败");
                                        }
                                    }


                                }
                            }.start();

                        }
                    }
                });

        // topbar_b_1 simply finishes the activity and returns to whatever screen started it.
        back = findViewById(R.id.topbar_b_1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Makes a new AccountPartnerLogin, stores it in the static field, and posts to the
     * partner-login endpoint; the caller reads the outcome from that field once this returns.
     */
    private void loginAction(String kaiUsername, String kaiPass) {

        accountPartnerLogin = new AccountPartnerLogin();

        // The port comes from INFO.HOST_PORT, and the path asks for the XML form of partner_login.
        String url = "http://api.example:" + INFO.HOST_PORT
                + "/api/account/partner_login.xml";

        // The request sends the partner id and partner credentials from the intent together with
        // the typed account name and password, with "ver" fixed at "2".
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("ver", "2"));
        nameValuePairs.add(new BasicNameValuePair("partner", thirdpartId));
        nameValuePairs.add(new BasicNameValuePair("id", loginname));
        nameValuePairs.add(new BasicNameValuePair("password", loginpass));
        nameValuePairs.add(new BasicNameValuePair("kai_username", kaiUsername));
        nameValuePairs.add(new BasicNameValuePair("kai_password", kaiPass));


        // The result object is handed to httpPostUpdate, and the calling thread reads it straight
        // after this method returns, so the call must complete before loginAction returns.
        Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
                accountPartnerLogin);
    }


}
