/*
 * Shows the address passed in by the previous screen and lets the user type a place name. It also
 * displays a map page from the app assets, whose script can overwrite the coordinates held in lat
 * and lon. On Next, it checks the name with the server before opening PlaceAddNoMapActivityTwo.
 * onCreate wires everything together: the Next click disables the button and starts a worker
 * thread that runs checkPlaceName, and that method posts its outcome back with runOnUiThread. lat
 * and lon are shared state: onJsAlert and JSInterface write them, and the worker thread reads them
 * when the check starts. onStart closes the screen when the stored login flag is false.
 */
package com.quarivio.client.kaikai;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiCreateCheckName;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * 创建地点页面1，地图上选点
 * 
 */
public class PlaceAddNoMapActivityOne extends BaseActivity {
    
    /**
     * Holds the most recently created instance so PlaceAddNoMapActivityTwo can close this screen
     * from its back button. It is set in onCreate and cleared in onDestroy.
     */
    public static PlaceAddNoMapActivityOne placeAddNoMapActivityOne = null;
    
    /** 变采用JSInterface 与 JS 交互 */
    public static final String JS_INTERFACE_NAME = "kaikai";
    
    /**
     * This is the only message code the handler acts on. It is sent when the map page reports 100%
     * progress, and the handler then hides the top-bar progress indicator.
     */
    private static final int MESSAGE_CHANGE_VERSON = 1;
    private SharedPreferences settings = null;
    private EditText nameEdit = null;
    private View back = null;
    private Button next = null;

    /** 地图 webview */
    private WebView webView = null;

    private ProgressDialog waitingDialog;

    // 起点地址
    public double lat;
    /**
     * Start coordinates in degrees, seeded from the intent extras and then overwritten by the map
     * page through onJsAlert or JSInterface. checkPlaceName forwards the values that are current
     * when the worker thread runs.
     */
    public double lon;

    // 起点详细信息
    private String addressStr = "";
    private String cityStr = "";
    
    /**
     * A value received from the previous screen and handed unchanged to PlaceAddNoMapActivityTwo.
     */
    private String lbsData = "";
    
    /**
     * Initial text for the name field, taken from the keyworld extra.
     */
    private String editDisply = "";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placeAddNoMapActivityOne = this;
        setContentView(R.layout.place_add_nomap_one);

        // 获取传入的参数
        Bundle extras = getIntent().getExtras();

        ((TextView)findViewById(R.id.title_name)).setText("创建地点");


        // extras is dereferenced without a null check, so this screen expects an intent carrying
        // extras. A missing string extra becomes null and a missing double extra becomes 0.0.
        addressStr = extras.getString("com.quarivio.client.kaikai.address");
        cityStr = extras.getString("com.quarivio.client.kaikai.city");
        
        lat = extras.getDouble("com.quarivio.client.kaikai.onelat");
        lon = extras.getDouble("com.quarivio.client.kaikai.onelon");
        lbsData = extras.getString("com.quarivio.client.kaikai.lbsdata");
        editDisply = extras.getString("com.quarivio.client.kaikai.keyworld");
        
        // The address is shown only when supplied; a null address later becomes an empty string in
        // the step-two intent.
        if (addressStr != null) {
            TextView tv = (TextView) findViewById(R.id.place_add_location);
            tv.setText(addressStr);
        }

        nameEdit = (EditText) findViewById(R.id.placeaddone_et_name);
        nameEdit.setText(editDisply);
        
        // 返回键
        back = findViewById(R.id.topbar_b_1);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 下一步
        next = (Button) findViewById(R.id.topbar_b_2);
        next.setBackgroundResource(R.drawable.top_b);
        next.setTextColor(getResources().getColor(R.color.white));
        next.setText(R.string.place_add_next);
        // The button stays disabled until checkPlaceName reports an error or a rejected name, so a
        // second request cannot start while one is running. On success the screen finishes instead
        // of re-enabling it.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 开始加载等待
                next.setEnabled(false);
                findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);

                // 在线程中通知服务器
                new Thread() {
                    public void run() {
                        // lat and lon are read here, when the worker thread starts, so later map
                        // updates do not change the coordinates sent with this check.
                        checkPlaceName(
                                nameEdit.getText().toString(),
                                lat, lon, lbsData);
                    }
                }.start();
            }
        });

        // 处理消息
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // 关闭等待
                case MESSAGE_CHANGE_VERSON:
                    findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                    break;
                // 其它操作
                default:
                    break;
                }
            }
        };

        // Webview地图
        webView = (WebView) findViewById(R.id.webview);
        // 设置JS控制
        webView.addJavascriptInterface(new JSInterface(), JS_INTERFACE_NAME);
        // 是否显示垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        // 是否显示水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 是否支持JS
        webView.getSettings().setJavaScriptEnabled(true);
        // 监听JS处理
        webView.setWebChromeClient(new WebChromeClient() {
            // 进度处理
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // 加载完成
                if (newProgress == 100) {
                    // 关闭等待
                    sendMessage(MESSAGE_CHANGE_VERSON, null);
                }
            }

            private DecimalFormat mDf = new DecimalFormat("0.000000"); // 精度小数点后6位

            // JS alert 传回 "经度,纬度"
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {

                // The page passes coordinates as "lon,lat"; for example "116.4,39.9" sets lon to
                // 116.4 and lat to 39.9. Extra parts are ignored and fewer than two parts leave
                // both values unchanged. A parse failure stops at the failing value, so a bad
                // second part leaves the new lon in place.
                String[] location = message.split(",");
                try {
                    if (location.length >= 2) {
                        lon = Double.parseDouble(location[0]);
                        lat = Double.parseDouble(location[1]);
                    }
                } catch (NumberFormatException e) {
                }
                // Cancelling the result and returning true marks the alert as handled, so WebView
                // shows no dialog of its own.
                result.cancel();

                return true;
            }

        });

        // The page load is started first, then setMarker is invoked with lat before lon, the
        // reverse of the order onJsAlert parses.
        loadHtml();

        webView.loadUrl("javascript:setMarker(" + lat + "," + lon + ")");

    }

    /**
     * 加载HTML
     */
    private void loadHtml() {
        String html = "";
        InputStream is = null;
        try {
            is = getAssets().open("html/addmapv3.html");

            // Bytes are read one at a time into a buffer that grows past its initial 1024 bytes,
            // then decoded as UTF-8.
            ByteArrayBuffer baf = new ByteArrayBuffer(1024);
            int current = 0;
            while ((current = is.read()) != -1)
                baf.append(current);

            html = EncodingUtils.getString(baf.toByteArray(), "utf-8");
        } catch (IOException e) {
            // On a read failure html stays empty, and that empty page is still loaded below.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // The base URL gives the page an http localhost origin and carries the start coordinates
        // as lat and lng query parameters, e.g. ?lat=39.9&lng=116.4.
        webView.loadDataWithBaseURL(
                "http://localhost/html/addmapv3.html?lat=" + lat + "&lng=" + lon,
                html, "text/html", "utf-8", "");
    }

    /**
     * JS交互类
     */
    public class JSInterface {
        /**
         * Exposed to page script under the name kaikai. It replaces both coordinates, with
         * latitude as the first argument.
         */
        public void dosomething(double jslat, double jslon) {
            lat = jslat;
            lon = jslon;
        }
    }
    
    /**
     * 检测地点名称是否可用，可用则跳转下一页面
     */
    private void checkPlaceName(final String poiName, final double ltLat, final double ltLon, final String lbsdata) {
        // Runs on the worker thread started by Next, so the blocking request happens here. Each UI
        // change below is posted with runOnUiThread, because views may only be touched on the main
        // thread.
        PoiCreateCheckName checkName = new PoiCreateCheckName();

        try {
            String url = "http://api.example:" + INFO.HOST_PORT
                    + "/api/poi/create/check_name.xml"
                    + "?poi_name=" + URLEncoder.encode(poiName, "UTF-8");

            // checkName is passed to httpGetUpdate, and its error and name result are read
            // afterwards. If encoding fails, no request is sent and checkName is read as
            // constructed.
            Network.getNetwork(this).httpGetUpdate(url, checkName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // There are three outcomes: a request error shows its message, a rejected name shows
        // place_add_nameunpass, and an accepted name moves on. The first two re-enable Next; only
        // the third leaves this screen.
        if (checkName.getError() != null) {
            final String errorStr = checkName.getError().getErrorMessage();

            // 处理回调
            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.topbar_progress).setVisibility(
                            View.GONE);
                    next.setEnabled(true);

                    Toast.makeText(PlaceAddNoMapActivityOne.this, errorStr,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!checkName.getCheckName()) {
            // 处理回调
            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                    next.setEnabled(true);

                    Toast.makeText(PlaceAddNoMapActivityOne.this, getString(R.string.place_add_nameunpass),
                            Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // 处理回调
            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.topbar_progress).setVisibility(View.GONE);

                    // 跳转下一页面
                    Intent toStepTwo = new Intent(PlaceAddNoMapActivityOne.this, PlaceAddNoMapActivityTwo.class);
                    // The coordinates sent are the ones captured when the check started, and a
                    // null address or city becomes an empty string. This screen finishes after
                    // starting step two.
                    toStepTwo.putExtra("com.quarivio.client.kaikai.placename", poiName);
                    toStepTwo.putExtra("com.quarivio.client.kaikai.oneaddress", (addressStr == null) ? "" : addressStr);
                    toStepTwo.putExtra("com.quarivio.client.kaikai.onecity", (cityStr == null) ? "" : cityStr);
                    toStepTwo.putExtra("com.quarivio.client.kaikai.twolat", ltLat);
                    toStepTwo.putExtra("com.quarivio.client.kaikai.twolon", ltLon);
                    toStepTwo.putExtra("com.quarivio.client.kaikai.twolbs", lbsdata);

                    startActivity(toStepTwo);
                    finish();
                }
            });
        }
    }

    public void onStart() {
        super.onStart();

        // 未登录则关闭页面
        SharedPreferences pre = getSharedPreferences(
                "SETTING_Infos", MODE_PRIVATE);
        // The login flag is read from SETTING_Infos on every start, so returning to this screen
        // after logging out closes it.
        if (!pre.getBoolean("LOGINED", false))
            finish();

        // 设置对象
        settings = getSharedPreferences(
                "SETTING_Infos", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        // The reference is cleared only when it still points to this instance, so a newer
        // instance's reference survives this one being destroyed.
        if (placeAddNoMapActivityOne == this) {
            placeAddNoMapActivityOne = null;
        }
        super.onDestroy();
    }
}
