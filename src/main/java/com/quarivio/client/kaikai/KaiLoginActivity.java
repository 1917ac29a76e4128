/*
 * Logs a user in to the service and stores the result. onCreate records the screen resolution and
 * device model. onStart does one of two things: if the saved LOGINED flag is set, it forwards
 * straight to FriendHomeActivity; otherwise it wires up the login form, prefilled from intent
 * extras or saved values. The login button calls loginAuth, which on a worker thread runs
 * checkUpgradeAction and then loginAction, writes the outcome into the "SETTING_Infos" preferences
 * and opens CategoryHomeActivity. Failures reach the user through sendMessage and the alert
 * dialogs built in initHandler, and the static verifyCredentials carries each response from
 * loginAction to loginAuth.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.UpgradeCheck;
import com.quarivio.client.kaikai.biz.VerifyCredentials;
import com.quarivio.client.kaikai.common.DefaultUpdateCheck;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Kai login window
 */
public class KaiLoginActivity extends BaseActivity {
	private static final String TAG = "***** KaiLoginActivity";
	private static final boolean DEBUG = false;
	private static final int MESSAGE_UPGRADE_FORCE = 1;//force to upgrade
	/**
	 * Message codes read by the handler from initHandler: 3 shows a header-error notice, 4 does
	 * nothing and 5 shows a notice with confirm and cancel. Any other code, including the -1 used
	 * for validation and login failures, falls to the default notice that shows msg.obj.
	 */
	private static final int MESSAGE_RESPONSE_HEADER_ERROR = 3;
	private static final int MESSAGE_LOGIN_PARTER_SUCCESS = 4;
	private static final int MESSAGE_UPGRADE_ALERT = 5;
	/**
	 * Loaded in onStart and later written from loginAuth's worker thread, so onStart has run
	 * before any login click can reach it.
	 */
	private SharedPreferences settings = null;
	/**
	 * Both this extra and EXTRA_PASSWORD must be present for onStart to prefill the form from the
	 * intent instead of from saved values.
	 */
	public static final String EXTRA_USERNAME = "com.quarivio.client.kaikai.username";
    public static final String EXTRA_PASSWORD = "com.quarivio.client.kaikai.password";
    /**
     * Static, so it is shared by every instance; each loginAction call replaces it, and loginAuth
     * reads whichever object the latest call left.
     */
    public static VerifyCredentials verifyCredentials;
    /**
     * The query already starts with kai_partner, so loginAction appends every further parameter
     * with '&'.
     */
    public static final String URL_ACCOUNT_VERIFY_CREDENTIALS = "http://api.example:"+ INFO.HOST_PORT +"/api/account/verify_credentials.xml?kai_partner=AND"+INFO.PARTNERID;
    private View back;
    private LayoutInflater inflater;
    private ProgressDialog waitingDialog;
    private boolean checkVersion = true; //check version flag
    private UpgradeCheck upgradeCheck;
    /**
     * Text of the forced-upgrade dialog (MESSAGE_UPGRADE_FORCE).
     */
    private String foceMessage = "";
    private TelephonyManager teleManager;
    /**
     * Device model from Build.MODEL, sent as "model" in both the upgrade check and the credential
     * check.
     */
    private String mod = "";
    /**
     * Set when the user cancels the progress dialog and cleared before each attempt; loginAuth
     * checks it after a successful response and, if set, saves no login and opens nothing.
     */
    private boolean ifCancleLogin = false; 
    /**
     * Screen size as width "x" height, for example "480x800"; it is appended to the verify URL
     * unencoded because it holds only digits and 'x'.
     */
    String mRes;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built before the layout so that any message posted later has somewhere to
        // go.
        initHandler();
        setContentView(R.layout.login);
        inflater = LayoutInflater.from(this);
        ((TextView) findViewById(R.id.title_name)).setText("开开点评账号登录");
        StringBuilder resolutionBuilder = new StringBuilder();
        // 得到屏幕分辨率
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // A 480 by 800 display yields "480x800".
        resolutionBuilder.append(displayMetrics.widthPixels).append("x").append(displayMetrics.heightPixels);

        mRes = resolutionBuilder.toString();
        mod = Build.MODEL;
    }

    @Override
    public void onStart() {
    	
    	super.onStart();
        // Reloaded on every start, so values saved by a previous login are seen here.
        settings = this.getSharedPreferences("SETTING_Infos",0);
        String name =settings.getString("NAME", "");
        String password = settings.getString("PASSWORD", "");
        // Set to true only by loginAuth, after a response that carries a user with an id.
        final boolean logined = getSharedPreferences("SETTING_Infos",0).getBoolean("LOGINED", false);

        if(logined){
            // A returning user skips the form; the saved NAME and PASSWORD are handed back to
            // Network.
            Network.setUsername(name);
            Network.setPassword(password);
            // KaiService is started from a separate short-lived thread, and FriendHomeActivity
            // opens without waiting for it.
            new Thread(){
                @Override
                public void run(){
                    Intent intent = new Intent(KaiLoginActivity.this,KaiService.class);
                    startService(intent);
                }
            }.start();
            Intent intent = new Intent();
            // Brings an existing FriendHomeActivity to the front instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Passed as the string "false", not a boolean.
            intent.putExtra("com.quarivio.client.kaikai.opendfindfriend","false");
            intent.setClass(KaiLoginActivity.this, FriendHomeActivity.class);
            KaiLoginActivity.this.startActivity(intent);
        }else{
            
            final EditText nameEdit=((EditText)findViewById(R.id.login_edittext_id));
            final EditText passEdit=((EditText)findViewById(R.id.login_edittext_password));
            nameEdit.clearFocus();
            passEdit.clearFocus();
            
            Intent intent=getIntent();
            // Intent values win; saved kaikai_name and kaikai_pass are used only when the "login"
            // flag reads "yes", which loginAuth writes after a successful login.
            if(intent.hasExtra(EXTRA_USERNAME) && intent.hasExtra(EXTRA_PASSWORD)){
                nameEdit.setText(intent.getStringExtra(EXTRA_USERNAME));
                passEdit.setText(intent.getStringExtra(EXTRA_PASSWORD));
            }else{
            	if("yes".equals(settings.getString("login", ""))){
                    nameEdit.setText(settings.getString("kaikai_name", ""));
                    passEdit.setText(settings.getString("kaikai_pass", ""));
                }
            }
            // The right-hand top bar button is reused as the find-password link.
            Button hideBtn=(Button)findViewById(R.id.topbar_b_2);
            hideBtn.setBackgroundResource(R.drawable.top_b);
            hideBtn.setText(KaiLoginActivity.this.getString(R.string.login_find_password));
            hideBtn.setTextColor(getResources().getColor(R.color.white));
            hideBtn.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                	Intent toFindp=new Intent(KaiLoginActivity.this, FindPasswordActivity.class);
                	startActivity(toFindp);
                }
            });
            View goThird= (View)findViewById(R.id.go_third_login);
            goThird.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent toTh=new Intent(KaiLoginActivity.this, ThirthPartStaticLoginListActivity.class);
					startActivity(toTh);
				}
            });
            Button login_button=(Button)findViewById(R.id.login_btn);
            login_button.setText(KaiLoginActivity.this.getString(R.string.login_login));
            login_button.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    Editable userN=nameEdit.getText();
                    Editable passW=passEdit.getText();
                    // User name is checked before password, so with both fields empty only the
                    // user-name alert appears; each alert goes out with code -1.
                    if(userN.length()<=0){
                        sendMessage(-1, getString(R.string.login_email_alert));
                    }else if(passW.length()<=0){
                        sendMessage(-1, getString(R.string.pswcantempty));
                    }else{
                        // The flag is reset first so that a cancel from an earlier attempt does
                        // not suppress this one.
                        ifCancleLogin = false;
                        // Indeterminate and cancelable; cancelling only raises ifCancleLogin and
                        // does not stop the worker thread.
                        waitingDialog=ProgressDialog.show(KaiLoginActivity.this, getString(R.string.login_login),getString(R.string.login_waitplease),true,true,new DialogInterface.OnCancelListener(){
                            public void onCancel(DialogInterface dialog) {
                            	ifCancleLogin=true;
                            }
                        });
                        // Returns at once; all network work happens on the thread started inside
                        // loginAuth.
                        loginAuth(userN.toString(),passW.toString());
                    }
                }
            });
            
            findViewById(R.id.topbar_progress).setVisibility(View.GONE);
            back = findViewById(R.id.topbar_b_1);
            back.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                	// Hides the soft keyboard before finishing so it does not stay open over the
                	// previous screen.
                	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
                    imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.login_edittext_id)).getWindowToken(), 0);
                	KaiLoginActivity.this.finish();
                }
            });
        }
    }
    
	 /**
	     * Initialize the handler
	     */
	    private void initHandler() {
	        // Created with no looper argument during onCreate, so it binds to the main thread's
	        // looper and every dialog below is built on the UI thread.
	        handler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                	case MESSAGE_UPGRADE_FORCE:
		                 	// Unlike the other cases, this one leaves waitingDialog open; both
		                 	// buttons only close the alert.
		                 	AlertDialog dlg = new AlertDialog.Builder(KaiLoginActivity.this)
		                 	 .setTitle(R.string.upgrade_alert)
		                 		 .setMessage(foceMessage)
		                 		 .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		                             public void onClick(DialogInterface dialog, int whichButton) {
		                             }
		                         })
		                         .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                             public void onClick(DialogInterface dialog, int whichButton) {
		                             }
		                         }).show();
	                     break;
	                    case MESSAGE_UPGRADE_ALERT:
	                    	// The spinner is dismissed first so it does not sit on top of the
	                    	// notice.
	                    	if(waitingDialog!=null)waitingDialog.dismiss();
	                    	new AlertDialog.Builder(KaiLoginActivity.this).setTitle(
	                                KaiLoginActivity.this.getString(R.string.notice))
	                                .setMessage((String) msg.obj).setPositiveButton(
	                                        KaiLoginActivity.this.getString(R.string.confirm),
	                                        new DialogInterface.OnClickListener() {
	                                            public void onClick(DialogInterface dialog,
	                                                    int whichButton) {
	                                            }
	                                        }).setNeutralButton(
	                                        KaiLoginActivity.this.getString(R.string.cancel),
	                                        new DialogInterface.OnClickListener() {
	                                            public void onClick(DialogInterface dialog, int whichButton) {
	                                            }
	                                        }).show();
	                    break;
	                    case MESSAGE_RESPONSE_HEADER_ERROR:
	                    	if(waitingDialog!=null)waitingDialog.dismiss();
	                    	new AlertDialog.Builder(KaiLoginActivity.this).setTitle(
	                                KaiLoginActivity.this.getString(R.string.notice))
	                                .setMessage((String) msg.obj).setPositiveButton(
	                                        KaiLoginActivity.this.getString(R.string.confirm),
	                                        new DialogInterface.OnClickListener() {
	                                            public void onClick(DialogInterface dialog,
	                                                    int whichButton) {
	                                            }
	                                        }).show();
	                     break;
	                    // Received without any visible effect.
	                    case MESSAGE_LOGIN_PARTER_SUCCESS:
	                    break;
	                    default:
	                    	// any other message is shown as a plain notice
	                    	if(waitingDialog!=null)waitingDialog.dismiss();
	                    	new AlertDialog.Builder(KaiLoginActivity.this).setTitle(
	                                KaiLoginActivity.this.getString(R.string.notice))
	                                .setMessage((String) msg.obj).setPositiveButton(
	                                        KaiLoginActivity.this.getString(R.string.confirm),
	                                        new DialogInterface.OnClickListener() {
	                                            public void onClick(DialogInterface dialog,
	                                                    int whichButton) {
	                                            }
	                                        }).show();
	                    break;
	                }
	            }
	        };
	    }
	    
	    
	   
	    /**
	     * Runs the whole login on a worker thread: upgrade check, credential check with one retry
	     * on a header error, then error reporting or saving of the session and navigation.
	     */
	    private void loginAuth(final String username,final String password){
	        // Set before either request so that both use the typed credentials; a non-header
	        // failure clears them again.
	        Network.setUsername(username);
	        Network.setPassword(password);
	        
	        new Thread(){
	        	@Override
	            public void run(){
	        		// Runs first and stores any version info in DefaultUpdateCheck.versionAction
	        		// before the credentials are checked.
	        		checkUpgradeAction();
	        		loginAction();
	        		// A header error gets exactly one retry; the second loginAction replaces
	        		// verifyCredentials, so the checks below see only the retry's result.
	        		if((verifyCredentials.getError()!=null && 
	        				"error.http.response.header".equals(verifyCredentials.getError().getErrorCode()))){
	        			loginAction();
	        		}
	        		if(verifyCredentials.getError()!=null){
	        			// After the retry, a header error keeps the Network credentials and shows
	        			// a notice; any other error posts code -1 and clears them.
	        			if ("error.http.response.header".equals(verifyCredentials.getError().getErrorCode())) {
                            sendMessage(MESSAGE_RESPONSE_HEADER_ERROR, verifyCredentials.getError().getErrorMessage());
                        } else {
                            if(!"error.http.response.header".equals(verifyCredentials.getError().getErrorCode())){
                                sendMessage(-1, verifyCredentials.getError().getErrorMessage());
                            }
	        			    Network.setUsername(null);
	        	            Network.setPassword(null);
                        }
	        		}else{
	        			// The PPNS and PTS tokens are saved even if the user has cancelled,
	        			// because the cancel check comes after them.
	        			if(verifyCredentials.getPpns()!=null){
	        				settings.edit().putString("PPNS", verifyCredentials.getPpns()).commit();
	        			}
	        			if(verifyCredentials.getPts()!=null){
	        				settings.edit().putString("PTS", verifyCredentials.getPts()).commit();
	        			}
	        			// On cancel, the method stops here: no NAME or PASSWORD is saved, LOGINED
	        			// stays unset and nothing is opened.
	        			if(!ifCancleLogin){
	        				Editor editor = settings.edit();
	        		        // Saves the same value that loginAction sends as "secret".
	        		        editor.putString("imei", LoginActivity.vesopnCheckIMEI);
	        		        editor.putString("NAME",username);
	        		        editor.putString("PASSWORD", password);
	        		        editor.putString("login", "yes");
	        		        editor.putString("no", "no");
	        		        editor.putString("kaikai_name", username);
	        		        editor.putString("kaikai_pass", password);
	        		        editor.commit();
	        			}else{
	        				return;
	        			}
	        			// Success needs a user with an id; a response without one shows the
	        			// generic login_fail notice.
	        			if(verifyCredentials.getUser()!=null && verifyCredentials.getUser().getId()!=null) {
	        				loginSuccess(verifyCredentials.getUser());
	        				// With LOGINED set, the next onStart skips the form and goes to
	        				// FriendHomeActivity; MEID holds the user id.
	        				settings.edit().putBoolean("LOGINED", true).putString("MEID",verifyCredentials.getUser().getId()).commit();
	        				if(verifyCredentials.getUser().getProfile_image_url()!=null) {
	        					settings.edit().putString("MY_IMAGE_URL", verifyCredentials.getUser().getProfile_image_url()).commit();
	        				}
	        				if(verifyCredentials.getUser().getLast_place()!=null){
	        					if(verifyCredentials.getUser().getLast_place().getId()!=null) //last checkin infos
	        						settings.edit().putString("CHECKIN_ID",verifyCredentials.getUser().getLast_place().getId()).commit();
	        					// The braceless if governs only the next line, so the coordinate
	        					// lines below run whenever last_place is non-null, whatever its
	        					// name.
	        					if(verifyCredentials.getUser().getLast_place().getName()!=null)
	        						settings.edit().putString("CHECKIN_NAME",verifyCredentials.getUser().getLast_place().getName()).commit();
	        						// Coordinates are turned into strings by concatenation, so a
	        						// latitude of 31.2 is saved as "31.2".
	        						String poiLac =""+verifyCredentials.getUser().getLast_place().getLatitude();
	        						String poiLon =""+verifyCredentials.getUser().getLast_place().getLongitude();
	        						if(poiLac != null && poiLon != null){
	        							settings.edit().putString("LASTCHECKIN_LAC",poiLac).commit();
	        							settings.edit().putString("LASTCHECKIN_LON",poiLon).commit();
	        						}
	        				}
	        				// KaiService is started on its own thread after the session values
	        				// have been committed.
	        				new Thread(){
	        	                @Override
	        	                public void run(){
	        	                    Intent intent = new Intent(KaiLoginActivity.this,KaiService.class);
	        	                    startService(intent);
	        	                }
	        	            }.start();
	        				if(waitingDialog!=null)waitingDialog.dismiss();
	        				Intent toAddFriend=new Intent(KaiLoginActivity.this, CategoryHomeActivity.class);
	        			    // PREVIOUS_IS_TOP keeps this activity from counting as the top one
	        			    // when Android decides whether to start CategoryHomeActivity or
	        			    // deliver the intent to an existing one.
	        			    toAddFriend.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
	        				startActivity(toAddFriend);
	        			}else{
	        				sendMessage(-1, getString(R.string.login_fail));
	        			}
	        		}
	            }
	        }.start();
	    }
	    /**
	     * Verify the account credentials
	     */
	    private void loginAction() {
	        try {
	            // A fresh object on every call, so an error from a previous attempt cannot carry
	            // over into the retry.
	            verifyCredentials = new VerifyCredentials();
	            StringBuilder builder = new StringBuilder();
	            builder.append(URL_ACCOUNT_VERIFY_CREDENTIALS);
	            // Query values are URL-encoded as UTF-8; secret comes from
	            // LoginActivity.vesopnCheckIMEI and platform 10 matches the upgrade check.
	            builder.append("&secret=").append(URLEncoder.encode(LoginActivity.vesopnCheckIMEI, "UTF-8"));
	            builder.append("&platform=10&version=").append(URLEncoder.encode("v2.4.0(Build20121008)", "UTF-8"));
	            builder.append("&model=").append(URLEncoder.encode(mod, "UTF-8"));
	            builder.append("&res=").append(mRes);
	            // verifyCredentials is passed to Network.httpGetUpdate, and loginAuth then reads
	            // its error, token and user fields.
	            Network.getNetwork(KaiLoginActivity.this).httpGetUpdate(builder.toString(),verifyCredentials);
	        } catch (UnsupportedEncodingException e) {
	        }
	    }
	    
	  //check upgrade action. 
	    private boolean checkUpgradeAction(){
	    	// The result starts true and stays true when the request returns an error or no
	    	// version; only action -1 makes it false. For example, action 2 gives true, and action
	    	// 7 hits default and stays true.
	    	boolean haveUpgrade = true;
	    	upgradeCheck = new UpgradeCheck();
	    	String UPGRADECHECK = "http://api.example:"+ INFO.HOST_PORT +"/api/system/upgrade/check.xml";
			//construct the POST parameters
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("platform", "10"));
			nameValuePairs.add(new BasicNameValuePair("model", mod));
			// The locale's language code, lowercased, for example "en".
			nameValuePairs.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage().toLowerCase()));
	        nameValuePairs.add(new BasicNameValuePair("ver", "v2.4.0(Build20121008)"));
	        // Sent as a POST with the parameters above, unlike the credential check, which is a
	        // GET with a query string.
	        Network.getNetwork(KaiLoginActivity.this).httpPostUpdate(UPGRADECHECK,nameValuePairs,upgradeCheck);
	        if(upgradeCheck.getError()==null && upgradeCheck.getVersion()!=null){
				haveUpgrade = true;
				// The version object is kept in a static field of DefaultUpdateCheck, where other
				// code can reach it after this activity.
				DefaultUpdateCheck.versionAction = upgradeCheck.getVersion();
				switch (upgradeCheck.getVersion().getAction()) {
	        	    case -1:
	        	    	haveUpgrade = false;
	        	    	break;
	        	    case 0:
	        	    	haveUpgrade = true;
	        	    	break;
	        	    case 1:
	        	    case 2:
	        	    	haveUpgrade = true;
	        	    	break;
	        	    default: 
	        	    	break;
			   }}
	    	return haveUpgrade;
	 }
}
