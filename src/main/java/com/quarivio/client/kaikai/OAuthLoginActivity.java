/*
 * Logs in with a partner account through the partner's web authorization page. The WebView loads
 * the page named in the intent extra; when a load starts at the done address, it is stopped and
 * the partner, id and password from its query go to partner_login on a background thread.
 * loginAction then opens the bind screen if the partner account has no linked account, or saves
 * the login and opens the home screen; every path ends in sendMessage, whose handler hides the
 * spinner, toasts any non-empty text and finishes the activity.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 合作方网页授权登录。授权页最后跳到 LOGIN_DONE_URL&partner=&id=&password=，
 * 再用这组合作方账号调用 partner_login：已绑定则登录，未绑定则去绑定开开账号。
 */
public class OAuthLoginActivity extends BaseActivity {

	public static final String EXTRA_LOGIN_URL = "com.quarivio.client.kaikai.loginURL";

	private static final String LOGIN_DONE_URL = "http://k.ai/api/oauthlogin.xml?aa=output";

	private WebView mWebView;
	private View mTopProgressView;
	/**
	 * Set once the done address is caught and never cleared here; it blocks a second login, keeps
	 * the spinner up and turns off back navigation in the page.
	 */
	private boolean logining = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mTopProgressView.setVisibility(View.GONE);
				if (msg.obj != null && !"".equals(msg.obj)) {
					Toast.makeText(OAuthLoginActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				finish();
			}
		};
		setContentView(R.layout.web_external);
		mTopProgressView = findViewById(R.id.topbar_progress);
		findViewById(R.id.topbar_b_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mTopProgressView.setVisibility(View.VISIBLE);
				// The logining check lets only the first done-address load start a login thread.
				if (url != null && url.startsWith(LOGIN_DONE_URL) && !logining) {
					logining = true;
					// Stopping here keeps the WebView from requesting the done address itself; its
					// query parameters are all that is needed.
					view.stopLoading();
					final Uri uri = Uri.parse(url);
					new Thread() {
						public void run() {
							loginAction(uri.getQueryParameter("partner"), uri.getQueryParameter("id"),
									uri.getQueryParameter("password"));
						}
					}.start();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!logining) {
					mTopProgressView.setVisibility(View.GONE);
				}
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_LOGIN_URL));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history only while no login is running and history exists;
		// otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !logining && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Clearing cookies on every exit means the next authorization page opens without this
		// session's web login.
		CookieManager.getInstance().removeAllCookie();
		super.finish();
	}

	/**
	 * 用网页授权得到的合作方账号登录开开
	 */
	private void loginAction(String partner, String id, String password) {
		AccountPartnerLogin partnerLogin = new AccountPartnerLogin();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ver", "1"));
		nameValuePairs.add(new BasicNameValuePair("version", "v2.4.0(Build20121008)"));
		nameValuePairs.add(new BasicNameValuePair("partner", partner));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("secret", LoginActivity.vesopnCheckIMEI));
		nameValuePairs.add(new BasicNameValuePair("kai_partner", "AND" + INFO.PARTNERID));
		// The screen size goes as width x height in pixels, for example 480x800.
		nameValuePairs.add(new BasicNameValuePair("res", dm.widthPixels + "x" + dm.heightPixels));
		Network.getNetwork(this).httpPostUpdate(
				"http://api.service.example:" + INFO.HOST_PORT + "/api/account/partner_login.xml",
				nameValuePairs, partnerLogin);

		if (partnerLogin.getError() != null) {
			sendMessage(-1, partnerLogin.getError().getErrorMessage());
			return;
		}
		// A false result with no error means the partner account is not yet linked; id and
		// password go to the bind screen and the nickname falls back to id. sendMessage(-1, null)
		// then finishes this activity without a toast.
		if (!partnerLogin.getResult()) {
			// 合作方账号还没有绑定开开账号
			String nickname = partnerLogin.getPartnerUser() != null ? partnerLogin.getPartnerUser().getNickname() : null;
			Intent toBind = new Intent(this, ThirdPartLoginBindKaiActivity.class);
			toBind.putExtra("com.quarivio.client.kaikai.loginname", id);
			toBind.putExtra("com.quarivio.client.kaikai.loginpass", password);
			toBind.putExtra("com.quarivio.client.kaikai.pnickname", nickname != null ? nickname : id);
			toBind.putExtra("com.quarivio.client.kaikai.pname", partner);
			toBind.putExtra("com.quarivio.client.kaikai.pid", partner);
			startActivity(toBind);
			sendMessage(-1, null);
			return;
		}
		User user = partnerLogin.getUser();
		if (user == null || user.getId() == null) {
			sendMessage(-1, "登录失败");
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences("SETTING_Infos", 0).edit();
		// The login token's username and token replace the stored NAME and PASSWORD and the
		// credentials Network uses for later requests, but only when both are present.
		if (partnerLogin.getLoginToken() != null) {
			String tempUn = partnerLogin.getLoginToken().getUsername();
			String tempPw = partnerLogin.getLoginToken().getToken();
			if (tempUn != null && tempPw != null) {
				editor.putString("NAME", tempUn).putString("PASSWORD", tempPw);
				Network.setUsername(tempUn);
				Network.setPassword(tempPw);
				Network.getNetwork(this).setCredentials(tempUn, tempPw);
			}
		}
		// 与 ThirdPartLoginActivity 相同：保存合作方账号，供认证失败时自动重新登录
		editor.putBoolean("LOGINED", true).putString("MEID", user.getId()).putString("no", "yes")
				.putString("thirth_name", id).putString("thirth_pass", password).putString("thirth_id_name", partner);
		if (partnerLogin.getPpns() != null) {
			editor.putString("PPNS", partnerLogin.getPpns());
		}
		if (partnerLogin.getPts() != null) {
			editor.putString("PTS", partnerLogin.getPts());
		}
		if (user.getProfile_image_url() != null) {
			editor.putString("MY_IMAGE_URL", user.getProfile_image_url());
		}
		if (user.getLast_place() != null) {
			if (user.getLast_place().getId() != null) {
				editor.putString("CHECKIN_ID", user.getLast_place().getId());
			}
			if (user.getLast_place().getName() != null) {
				editor.putString("CHECKIN_NAME", user.getLast_place().getName());
			}
		}
		editor.commit();
		// The preferences are committed before loginSuccess runs and before KaiService and the
		// home screen start.
		loginSuccess(user);
		// CategoryHomeActivity 据此显示合作方登录的欢迎页
		ThirdPartLoginActivity.accountPartnerLogin = partnerLogin;
		startService(new Intent(this, KaiService.class));
		Intent toHome = new Intent(this, CategoryHomeActivity.class);
		toHome.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(toHome);
		// The server's message, if not null or empty, is shown as a toast as this activity
		// finishes.
		sendMessage(-1, partnerLogin.getMessage());
	}
}
