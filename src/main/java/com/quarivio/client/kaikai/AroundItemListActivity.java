/*
 * Shows a paged list of nearby items of one type, group-buy or weibo as the intent extra chooses,
 * fetched by POST from the around endpoint. Worker threads build the request in sendRequest, parse
 * it through AroundItemBiz and report back by Message to the handler, and only the handler touches
 * views. The flags isProcessing and isGetNextPage are shared across those threads and set the
 * progress indicators after every message. The first page replaces poiextList, while each later
 * page, requested by tapping the footer, is appended on the UI thread after dropping items already
 * shown.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.AroundItemBiz;
import com.quarivio.client.kaikai.common.AsynImageLoadAndRecycle;
import com.quarivio.client.kaikai.common.PoiextAsynImageLoadAndRecyle;
import com.quarivio.client.kaikai.common.PoiextListAdapter;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.AroundItem;
import com.quarivio.client.kaikai.vo.External;
import com.quarivio.client.kaikai.vo.Poiext;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 周边列表界面，按类型（团购或微博）分页显示身边的数据
 */
public class AroundItemListActivity extends BaseActivity {
    /**
     * Intent extra key holding the list type; "weibo" selects the weibo title, and any other value
     * or none selects the group-buy title.
     */
    public static final String EXTRA_STR_TYPE = "com.quarivio.client.kaikai.type";

    /**
     * Location ticket sent as the lbs parameter; it is fetched only for page 1 and reused for
     * later pages.
     */
    private String lbsLocationData = "";
    static final int ITEMS_PER_PAGE = 2;
    static final int MSG_DATA_LOAD_BEGIN = 1;
    static final int MSG_DATA_LOAD_FINISH = 2;
    static final int MSG_DATA_ERROR_TEXT = 3;
    static final int MSG_DATA_LAST_PAGE = 4;
    static final int MSG_DATA_NEXT_PAGE_FINISH = 5;

    String type = "tuangou";
    String around = "true";

    /**
     * Page number sent with each request; the footer click raises it before the request, and a
     * failed next-page request lowers it back.
     */
    int currentPage = 1;
    /**
     * True while any request runs; it blocks further next-page requests and keeps the top progress
     * bar visible.
     */
    boolean isProcessing;
    /**
     * True only during a next-page request; it switches the footer to its waiting text and
     * spinner.
     */
    boolean isGetNextPage;

    ListView aroundItemListV;
    TextView nextPageV;
    View nextPageProgressV;
    TextView titleBar;
    View nextPageL;
    View backV;
    View topProgressV;

    /**
     * Rows backing the adapter; a first-page load replaces the vector, and later pages are
     * appended only on the UI thread.
     */
    Vector<Poiext> poiextList;
    Vector<AroundItem> aroundList;

    AsynImageLoadAndRecycle<Poiext> asyn;
    AroundItemBiz aroundItemBiz;
    AroundItem aroundItem;
    PoiextListAdapter poiextListAdapter;//适配器
    LayoutInflater inflater;
    Handler handler;

    static final String URL_AROUND_ITEM =
            "http://api.checkin.example:" + INFO.HOST_PORT + "/api/poi/around.xml";   //周边列表的访问URL

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_item_list);

        // The handler must exist before the image loader is built, because the loader is given it
        // to report finished images.
        initHandler();
        asyn = new PoiextAsynImageLoadAndRecyle(this, handler);

        Intent intent = getIntent();
        type = intent.getStringExtra(EXTRA_STR_TYPE);
        findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
        inflater = getLayoutInflater();
        backV = (View) findViewById(R.id.topbar_b_1);
        View.OnClickListener lsn = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        backV.setOnClickListener(lsn);
        topProgressV = findViewById(R.id.topbar_progress);
        titleBar = (TextView) findViewById(R.id.title_bar);
        if ("weibo".equals(type)) {
            titleBar.setText(R.string.weibo);
        } else {
            titleBar.setText(R.string.groupon);
        }
        aroundItemListV = (ListView) findViewById(R.id.around_item_list);
        poiextListAdapter = new PoiextListAdapter(this);
        // Footer row for loading more; it is inflated once, and the handler attaches or detaches
        // it depending on the result size.
        nextPageL = (View) inflater.inflate(R.layout.next_page, null);
        nextPageV = (TextView) nextPageL.findViewById(R.id.nextpage_tv);
        nextPageProgressV = nextPageL.findViewById(R.id.nextpage_progress);
        aroundItemListV.setAdapter(poiextListAdapter);
        aroundItemListV.setOnItemClickListener(new PoiextOnItemClickListener());
        aroundItemListV.setOnScrollListener(new PoiextScrollListener());
        // The first-page request starts only after all views and listeners are wired, since its
        // results go to handler code that uses them.
        Thread t = new Thread(new RequestAroundItemsTask());
        t.start();
    }

    /**
     * Keeps the last visible range so images are loaded and recycled only when scrolling stops,
     * not on every scroll frame.
     */
    class PoiextScrollListener implements AbsListView.OnScrollListener {
        private int mFirstVisible; // 第一行可显示行
        private int mVisibleCt; // 可显示行数

        public void onScroll(AbsListView view, int firstVisibleItem, int
                visibleItemCount, int totalItemCt) {
            mFirstVisible = firstVisibleItem;
            mVisibleCt = visibleItemCount;
        }

        public void onScrollStateChanged(AbsListView view, int state) {
            if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                asyn.loadImage(poiextList, mFirstVisible, mVisibleCt);
                asyn.recycleImage(poiextList, mFirstVisible, mVisibleCt);
            }
        }
    }

    /**
     * Opens a tapped item in the browser or on the detail page, or loads the next page when the
     * footer row is tapped.
     */
    class PoiextOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            Adapter adpater = parent.getAdapter();
            Object obj = adpater.getItem(position);
            // Only Poiext rows carry data; a Poiext without an External or without an id is
            // ignored.
            if (obj instanceof Poiext) {
                Poiext poiext = (Poiext) obj;
                External external = poiext.getExternal();
                if (null != external) {
                    String poiextId = poiext.getId();
                    if (!TextUtils.isEmpty(poiextId)) {
                        /*
                         * 有链接时用浏览器打开，否则进入详细信息页面
                         */
                        String message_url = poiext.getMessage_url();
                        if (!TextUtils.isEmpty(message_url)) {
                            Toast.makeText(getApplicationContext(), message_url, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(message_url));
                            startActivity(i);
                        } else {
                            String type = external.getType();
                            Intent intent = IntentUtil.newToPlaceWeiboDetailActive(AroundItemListActivity.this, poiextId, type);
                            startActivity(intent);
                        }

                    }
                }
            } else {
                // A non-Poiext item at the last position is the next-page footer, since footer
                // rows yield no Poiext from the list's adapter.
                if (position == adpater.getCount() - 1) {
                    // 获取下一页数据
                    if (!isProcessing) {
                        // 如果数据读取未完成，不执行下列语句。
                        currentPage++;
                        isProcessing = true;
						/*
						 * 在线程中发送请求
						 */
                        Thread t = new Thread(new RequestAroundItemsNextPage());
                        t.start();
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread and is where views change in response to worker results. After each
     * message it resyncs the top progress bar and the footer with the two shared flags, so workers
     * set those flags before sending.
     */
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_DATA_LOAD_BEGIN:
                        topProgressV.setVisibility(View.VISIBLE);
                        break;
                    // Loads images for the first five rows, then attaches the footer only when the
                    // page held at least 20 items. Removing the footer first keeps it from being
                    // added twice.
                    case MSG_DATA_LOAD_FINISH:
                        // 导入图片
                        asyn.loadImage(poiextList, 0, 5);
                        //在这里判断list的列表是否不少于20
                        if (poiextList == null || poiextList.size() < 20) {
                            aroundItemListV.removeFooterView(nextPageL);
                        } else {
                            aroundItemListV.removeFooterView(nextPageL);
                            aroundItemListV.addFooterView(nextPageL);
                        }
                        poiextListAdapter.setData(poiextList);
                        aroundItemListV.setAdapter(poiextListAdapter);
                        break;
                    case MSG_DATA_ERROR_TEXT:
                        String text = (String) msg.obj;
                        Toast.makeText(AroundItemListActivity.this, text, Toast.LENGTH_SHORT).show();
                        break;
                    // An empty next page removes the footer, so no further page can be requested.
                    case MSG_DATA_LAST_PAGE:
                        aroundItemListV.removeFooterView(nextPageL);
                        String endmsg = getString(R.string.kaikai_endofpage);
                        Toast.makeText(AroundItemListActivity.this, endmsg, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_DATA_NEXT_PAGE_FINISH:
                        poiextListAdapter.notifyDataSetChanged();
                        break;
                    case 1000:
                        // 图片加载完成的回调
                        poiextListAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                if (isProcessing) {
                    topProgressV.setVisibility(View.VISIBLE);
                } else {
                    topProgressV.setVisibility(View.GONE);
                }
                if (isGetNextPage) {
                    nextPageV.setText(R.string.nextpage_waiting);
                    nextPageProgressV.setVisibility(View.VISIBLE);
                } else {
                    nextPageV.setText(R.string.nextpage);
                    nextPageProgressV.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    @Override
    protected void sendMessage(int what, String text) {
        // Attaches the text as msg.obj, which the MSG_DATA_ERROR_TEXT case casts back to String.
        Message msg = Message.obtain(handler, what, text);
        msg.sendToTarget();
    }

    /**
     * Performs one blocking POST for currentPage and returns true only when there is no protocol
     * error and a parsed AroundItem exists, leaving it in aroundItem. On either failure it clears
     * both flags and posts the error text, so callers need not reset state. It is called only from
     * worker threads, since it blocks on the network.
     */
    boolean sendRequest() {
        aroundItemBiz = new AroundItemBiz();

        if (currentPage <= 1) {
            if (null != locationManagerProxy) {
                lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
            }
        }
        ArrayList<org.apache.http.NameValuePair> paramValue = new ArrayList<org.apache.http.NameValuePair>();

        // Raw GPS fields are added only when a fix exists. locage is the fix's age in
        // milliseconds; for example, a fix taken 3000 ms ago gives locage=3000.
        if (null != PlaceHomeActivity.googleLoc) {
            paramValue.add(new BasicNameValuePair("lat", "" + PlaceHomeActivity.googleLoc.getLatitude()));
            paramValue.add(new BasicNameValuePair("lon", "" + PlaceHomeActivity.googleLoc.getLongitude()));
            paramValue.add(new BasicNameValuePair("rawgps", "true"));
            paramValue.add(new BasicNameValuePair("accuracy", "" + PlaceHomeActivity.googleLoc.getAccuracy()));
            long locage = System.currentTimeMillis() - PlaceHomeActivity.googleLoc.getTime();
            paramValue.add(new BasicNameValuePair("locage", "" + String.valueOf(locage)));
        }

        // The lbs parameters are left out only when the ticket request returned null.
        if (null != lbsLocationData) {
            paramValue.add(new BasicNameValuePair("lbs_ver", "3"));
            paramValue.add(new BasicNameValuePair("lbs", lbsLocationData));
        }
        paramValue.add(new BasicNameValuePair("page", "" + currentPage));

        paramValue.add(new BasicNameValuePair("type", type));

        Network network = Network.getNetwork(this);
        network.httpPostUpdate(URL_AROUND_ITEM, paramValue, aroundItemBiz);
        ProtocolError error = aroundItemBiz.getError();
        if (error != null) {
            String errorText = error.getErrorMessage();
            isProcessing = false;
            isGetNextPage = false;
            sendMessage(MSG_DATA_ERROR_TEXT, errorText);
        } else {
            aroundItem = aroundItemBiz.getAroundItem();
            if (aroundItem == null) {
                isProcessing = false;
                isGetNextPage = false;
                sendMessage(MSG_DATA_ERROR_TEXT, "没有数据");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads page 1 and replaces poiextList; on failure sendRequest has already reset the flags and
     * reported the error.
     */
    class RequestAroundItemsTask implements Runnable {
        @Override
        public void run() {
            isProcessing = true;
            sendMessage(MSG_DATA_LOAD_BEGIN, null);
            if (sendRequest()) {
                poiextList = aroundItem.getPoiexts().getPoiexts();
                // isProcessing is cleared before the finish message so the handler hides the top
                // progress bar.
                isProcessing = false;
                sendMessage(MSG_DATA_LOAD_FINISH, null);
            }
        }
    }

    /**
     * Loads currentPage and appends its new items; it is started only from the footer click, which
     * has already raised currentPage and set isProcessing.
     */
    class RequestAroundItemsNextPage implements Runnable {
        @Override
        public void run() {
            isGetNextPage = true;
            isProcessing = true;
            //用户界面更新
            sendMessage(MSG_DATA_LOAD_BEGIN, null);
            if (sendRequest()) {
                final Vector<Poiext> list = aroundItem.getPoiexts().getPoiexts();
                if (null != list && list.size() > 0) {
                    final int len = list.size();
                    int start = 0;
                    //比较ID一样的消除
                    String id = poiextList.lastElement().getId();

                    // Example: if the shown list ends with id x and the new page is [a, x, b, c],
                    // start becomes 2 and only b and c are appended; with no match start stays 0
                    // and the whole page is appended. The shown list is non-empty here because the
                    // footer is attached only after a page of at least 20 items.
                    for (int j = 0; j < len; j++) {
                        String newid = list.get(j).getId();
                        // A matching id sets start just past it, so items up to and including the
                        // match are skipped.
                        if (newid.equals(id)) {
                            start = j + 1;
                            break;
                        }
                    }
                    final int from = start;
                    // The append is posted to the UI thread because the adapter reads poiextList
                    // there. It is queued ahead of MSG_DATA_NEXT_PAGE_FINISH, so the refresh sees
                    // the new items.
                    handler.post(new Runnable() {
                        public void run() {
                            for (int i = from; i < len; i++) {
                                poiextList.add(list.get(i));
                            }
                        }
                    });
                } else {
                    sendMessage(MSG_DATA_LAST_PAGE, null);
                }
                isProcessing = false;
                isGetNextPage = false;
                sendMessage(MSG_DATA_NEXT_PAGE_FINISH, null);
            } else {
                // Undoes the increment from the footer click so the same page is requested next
                // time.
                currentPage--;
            }
        }
    }

}
