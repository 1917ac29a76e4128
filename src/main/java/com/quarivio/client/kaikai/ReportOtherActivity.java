/*
 * Lets the user write a free-text report against a user, a status or a place, and posts it to the
 * matching report API. The From extra decides both which ids getIntentData reads and which report
 * method the submit button runs on a worker thread. Each report method posts its result through
 * sendLocalMessage to a handler on the main thread. That handler hides the progress bar, shows the
 * server message and closes the screen on success. A successful place report may also open
 * PlaceUpdateNoMapActivity with the place details read at start.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiReport;
import com.quarivio.client.kaikai.biz.StatusReport;
import com.quarivio.client.kaikai.biz.UserReport;
import com.quarivio.client.kaikai.common.WordsCountWatcher;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportOtherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handler codes: the error code carries a String, and the success code carries the report
     * object itself so the handler can tell the three kinds apart.
     */
    private static final int MESSAGE_GET_ERROR=1;
    private static final int MESSAGE_REPORT_SUCCESS=2;
    
    private View topBarView;
    private View btnBack;
    private View btnSubmmit;
    private TextView titleTxtVie;
    private ProgressBar progressbar;
    private EditText contentEtxt; // 举报内容输入框
    private Handler handler;
    /**
     * Holds the last error message. It is written on the worker thread and then forwarded in the
     * message.
     */
    private String responseString = "";
    
    private String userID; // 被举报用户的编号
    private String statusID; // 状态编号
    private String statusFromID; // 状态来源编号
    private String poiID;
    private String poiNameStr;
    private String poiPhone;
    private String cityString;
    private String categoryName;
    private String poiAddressStr;
    private String intentFrom;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.place_report_other);
        Intent intent = getIntent();
        getIntentData(intent);
        // initHandler runs before the views are wired, so handler exists before any submit can
        // post to it.
        initHandler();
        initUIComponents();
    }
            
    private void getIntentData(Intent intent) {
        intentFrom = intent.getStringExtra("com.quarivio.client.kaikai.From");
        // The literal is the receiver, so the extra matches when it is a trailing part of the
        // class name, for example "FriendDetailActivity" or just "DetailActivity". Branches are
        // tried in order and the first match wins. The From extra must not be null, because
        // String.endsWith throws on a null argument.
        if ("FriendDetailActivity".endsWith(
                intentFrom)) {
            userID = intent.getStringExtra("com.quarivio.client.kaikai.userID");
        } else if ("StatusDetailWithCommentActivity"
                .endsWith(intentFrom)) {
            statusID = intent.getStringExtra("com.quarivio.client.kaikai.statusID");
            statusFromID = intent.getStringExtra("com.quarivio.client.kaikai.statusfromID");
        } else if ("PlaceDetailActivity".endsWith(intentFrom)) {
            poiID = intent.getStringExtra("com.quarivio.client.kaikai.poiid");
            poiNameStr = intent.getStringExtra("com.quarivio.client.kaikai.poiname");
            poiPhone = intent.getStringExtra("com.quarivio.client.kaikai.phone");
            cityString = intent.getStringExtra("com.quarivio.client.kaikai.city");
            categoryName = intent.getStringExtra("com.quarivio.client.kaikai.categoryname");
            poiAddressStr = intent.getStringExtra("com.quarivio.client.kaikai.poiAddress");
        }
    }
    
    private void initUIComponents() {
        topBarView = findViewById(R.id.todo_topbar);
        btnBack = (View) topBarView.findViewById(R.id.share_topbar_left_btn);
        titleTxtVie = (TextView) topBarView.findViewById(R.id.share_topbar_name);
        titleTxtVie.setText("撰写");
        progressbar = (ProgressBar) topBarView.findViewById(R.id.share_topbar_progress);
        progressbar.setVisibility(View.GONE);
        btnSubmmit = (View) topBarView.findViewById(R.id.share_topbar_right_btn);
        btnSubmmit.findViewById(R.id.share_topbar_right_im)
                .setBackgroundResource(R.drawable.share_btn_submmit);
        TextView wordsCountV = (TextView) findViewById(R.id.words_ct);
        contentEtxt = (EditText) findViewById(R.id.conent_et);
        contentEtxt.addTextChangedListener(new WordsCountWatcher(wordsCountV));
        registerClickListener();
    }
    
    private void registerClickListener() {
        this.btnBack.setOnClickListener(this);
        this.btnSubmmit.setOnClickListener(this);
    }
         
    @Override
    public void onClick(View v) {
        // Views are compared by identity, because this one listener serves both buttons.
        if (v == btnBack) {
            finish();
            // Uses the same exit animation as onBackPressed.
            setActivityAnimation(R.anim.in_from_up, R.anim.out_to_down);
        } else if (v == btnSubmmit) {
            onSubmmitClick();
        }
    }
    
    private void onSubmmitClick() {
        // A visible progress bar marks a report in flight, so repeat taps are ignored until the
        // handler hides it again.
        if (progressbar.getVisibility() == View.VISIBLE) {
            return;
        }
        progressbar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // Uses the same suffix matching and order as getIntentData, so the report sent
                // matches the ids that were read. If no branch matches, nothing is sent, no
                // message arrives and the bar stays shown.
                if ("FriendDetailActivity".endsWith(
                        intentFrom)) {
                    doUserReport();
                } else if ("StatusDetailWithCommentActivity"
                        .endsWith(intentFrom)) {
                    doStatusReport();
                } else if ("PlaceDetailActivity".endsWith(
                        intentFrom)) {
                    doPoiReport();
                }
            }
        }.start();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setActivityAnimation(R.anim.in_from_up, R.anim.out_to_down);
    }
    
    // 状态举报
    private void doStatusReport() {
        String url = "http://service.example:" + INFO.HOST_PORT
                + "/api/statuses/report.xml";
        // 举报理由
        String reason = "other";
        // The reason is fixed to other, and the trimmed text goes in denouncereason.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", statusID));
        nameValuePairs.add(new BasicNameValuePair("reason", reason));
        nameValuePairs.add(new BasicNameValuePair("denouncereason",
                contentEtxt.getText().toString().trim()));
        // from_id is sent only when a non-empty source id came with the intent.
        if (statusFromID != null && !"".equals(statusFromID)) {
            nameValuePairs.add(new BasicNameValuePair("from_id", statusFromID));
        }
        StatusReport statusReport = new StatusReport();
        // Blocks on the worker thread. httpPostUpdate fills statusReport with the parsed reply,
        // and an error object decides the outcome regardless of any message.
        Network.getNetwork(ReportOtherActivity.this).httpPostUpdate(url,
                nameValuePairs, statusReport);
        if (statusReport.getError() != null) {
            responseString = statusReport.getError().getErrorMessage();
            sendLocalMessage(MESSAGE_GET_ERROR, responseString);
        } else {

            // Passing the report object rather than a string lets the handler choose its toast by
            // type.
            sendLocalMessage(MESSAGE_REPORT_SUCCESS, statusReport);
        }
    }
    
    // 人员举报
    private void doUserReport() {
        String url = "http://service.example:" + INFO.HOST_PORT
                + "/api/users/report.xml";
        String reason = "other";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", userID));
        nameValuePairs.add(new BasicNameValuePair("reason", reason));
        nameValuePairs.add(new BasicNameValuePair("denouncereason",
                contentEtxt.getText().toString().trim()));
        UserReport userReport = new UserReport();
        Network.getNetwork(ReportOtherActivity.this).httpPostUpdate(url,
                nameValuePairs, userReport);
        if (userReport.getError() != null) {
            responseString = userReport.getError().getErrorMessage();
            sendLocalMessage(MESSAGE_GET_ERROR, responseString);
        } else {
            sendLocalMessage(MESSAGE_REPORT_SUCCESS, userReport);
        }
    }
    
    // 地点举报
    private void doPoiReport() {
        String url = "http://service.example:" + INFO.HOST_PORT
                + "/api/poi/report.xml";
        String reason = "other";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", poiID));
        nameValuePairs.add(new BasicNameValuePair("reason", reason));
        // Unlike the other two reports, the place report sends the text under content and adds
        // enabled=true.
        nameValuePairs.add(new BasicNameValuePair("content",
                contentEtxt.getText().toString().trim()));
        nameValuePairs.add(new BasicNameValuePair("enabled", "true"));
        PoiReport poiReport = new PoiReport();
        Network.getNetwork(ReportOtherActivity.this).httpPostUpdate(url,
                nameValuePairs, poiReport);
        if (poiReport.getError() != null) {
            responseString = poiReport.getError().getErrorMessage();
            sendLocalMessage(MESSAGE_GET_ERROR, responseString);
        } else {
            sendLocalMessage(MESSAGE_REPORT_SUCCESS, poiReport);
        }
    }
    
    /**
     * 跳转到更新地点页面
     */
    private void toPlaceUpdateNoMapActivity(PoiReport poiReport) {
        // 允许更新时跳转到地点更新页面
        if (poiReport.getArrowUpdate() != null
                && "true".equals(poiReport.getArrowUpdate())) {
            // Reached only when getArrowUpdate is exactly "true". Phone, city and category fall
            // back to an empty string when missing, while the address is passed exactly as read,
            // possibly null.
            Intent intentTo = new Intent(ReportOtherActivity.this,
                    PlaceUpdateNoMapActivity.class);
            intentTo.putExtra("com.quarivio.client.kaikai.poiid", poiID);
            intentTo.putExtra("com.quarivio.client.kaikai.poiname", poiNameStr);
            intentTo.putExtra("com.quarivio.client.kaikai.phone",
                    poiPhone == null ? "" : poiPhone);
            intentTo.putExtra("com.quarivio.client.kaikai.city",
                    cityString == null ? "" : cityString);
            intentTo.putExtra("com.quarivio.client.kaikai.categoryname",
                    categoryName == null ? "" : categoryName);
            intentTo.putExtra("com.quarivio.client.kaikai.poiAddress",
                    poiAddressStr);
            startActivity(intentTo);
        }
    }

    /**
     * 发本地消息
     *
     * @param what
     * @param content
     */
    private void sendLocalMessage(int what, Object content) {
        // The message goes to the handler built in initHandler, which was created on the main
        // thread during onCreate. Views therefore change only on that thread, and initHandler must
        // have run before any report is sent.
        Message message = new Message();
        message.what = what;
        message.obj = content;
        handler.sendMessage(message);
    }
    
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MESSAGE_GET_ERROR:
                    // Hiding the bar lets a new submit through again. The error is shown and the
                    // screen stays open for another try.
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(ReportOtherActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_REPORT_SUCCESS:
                    progressbar.setVisibility(View.GONE);
                    // Dispatches by the runtime type of the report object; the final else, shown
                    // as a failure, covers any other object.
                    if (msg.obj instanceof PoiReport) {
                        // 地点举报成功
                        PoiReport poiReport = ((PoiReport) msg.obj);
                        Toast.makeText(ReportOtherActivity.this,
                                poiReport.getMessage(), Toast.LENGTH_SHORT).show();
                        // A place report may open the place update screen, but the finish below
                        // still closes this one.
                        toPlaceUpdateNoMapActivity(poiReport);
                    } else if (msg.obj instanceof UserReport) {
                        // 用户举报
                        UserReport userReport = ((UserReport) msg.obj);
                        Toast.makeText(ReportOtherActivity.this,
                                userReport.getMessage(), Toast.LENGTH_SHORT).show();
                    } else if (msg.obj instanceof StatusReport) {
                        // 状态举报
                        StatusReport statusReport = ((StatusReport) msg.obj);
                        Toast.makeText(ReportOtherActivity.this,
                                statusReport.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ReportOtherActivity.this,
                                "举报失败", Toast.LENGTH_SHORT).show();
                    }
                    // Every success code, whatever its object type, closes the screen with the
                    // downward exit animation.
                    ReportOtherActivity.this.finish();
                    ReportOtherActivity.this.setActivityAnimation(
                            R.anim.in_from_up, R.anim.out_to_down);
                    break;
                default:
                    break;
                }
            }
        };
    }
}
