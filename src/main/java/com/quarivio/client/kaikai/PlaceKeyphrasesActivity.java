/*
 * Shows the statuses that match one key phrase, fetched page by page from the explore statuses_key
 * endpoint either for a place (poi_id) or for an area around the stored location (range plus lbs).
 * onCreate builds the views and starts a worker thread that runs getDataAction, and results come
 * back to the UI thread through handler.post or through the message codes handled in initHandler.
 * A single hit opens its detail screen at once and closes this one; otherwise KeyWorldDynamic
 * fills the list and wires its clicks. Tapping the footer loads further pages through getNextPage,
 * guarded by nextPageLock. When scrolling stops, addFriendHomePhoto loads images in the background
 * around the visible rows.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.StatusesKeyPhrase;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class PlaceKeyphrasesActivity extends BaseActivity {

    /**
     * Message codes for the handler built in initHandler; each value must stay distinct because
     * handleMessage switches on msg.what, and any code without its own case falls to the default
     * branch, which toasts msg.obj.
     */
    private static final int MESSAGE_FLUSHPHOTO = 1;
    private static final int MESSAGE_GET_COUNT = 0x13;
    private static final int STATUS_NEXTPAGE_NODATA = 0x11;
    private static final int FRIEND_NEXTPAGE_ERROR = 5;
    private static final int MESSAGE_FRIEND_REFRESH = 3;
    private static final int MESSAGE_NETWORD_ERROR = 0x14;
    private String key;
    private int color;
    private TextView mtTabNameView;
    private TextView mtTabNameView2;
    private TextView mtTabCountView;

    private View mBackView;
    // listView
    private View mNextPageBar;
    private ProgressBar mTopProgressView;
    private ProgressBar mNextPageProgressView;
    private TextView mNextPageView;
    private ListView mTipsNearbyListView;
    private StatusListAdapter mTipsNearbyAdapter;
    private StatusListViewHelper mTipsListViewHelper;
    /**
     * True while no next-page load is running: the footer click sets it false before starting
     * getNextPage, and it returns to true on a successful merge, on error and at end of data, so a
     * second tap during a load is ignored.
     */
    private boolean nextPageLock = true;
    private boolean allowRefresh = false;
    /**
     * One-based number of the last page merged into the list; getNextPage advances it before a
     * request and moves it back if nothing was added.
     */
    private int mCurrentPage = 1;
    private String range;
    private String countTotal;
    private String fromUi;
    private String poiId;
    private View titleView;
    /**
     * First visible row, written by the scroll listener on the UI thread and read by
     * getNextPageDate on a worker thread to choose where to preload images.
     */
    private int firstListItem = 0;
    private LayoutInflater mInflater;
    /**
     * Rows shown by the list, replaced by getDataAction and grown in place by KeyworldNextPage;
     * statuses_keyworld_newPage holds only the most recent page fetched.
     */
    private Vector<Status> statuses_keyworld;
    private Vector<Status> statuses_keyworld_newPage;
    private Vector<Status> mTipsNearbyList;
    private StatusesKeyPhrase statuesKeyPhrase;
    private String mMsgText;
    private TextView nodataTv;
    /**
     * Base endpoint; getDataAction and getNextPageDate append the query parameters.
     */
    static final String URL = "http://api.explore.example:" + INFO.HOST_PORT + "/api/explore/statuses_key.xml";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyphrase extra drives both the request and the title; the from extra selects place
        // mode when it equals "place" (then poiid is sent), otherwise range is sent together with
        // the location data.
        key = getIntent().getStringExtra("com.quarivio.client.kaikai.keyphrase");
        color = getIntent().getIntExtra("com.quarivio.client.kaikai.color", 0xffd4d4d4);
        range = getIntent().getStringExtra("com.quarivio.client.kaikai.range");
        fromUi = getIntent().getStringExtra("com.quarivio.client.kaikai.from");
        poiId = getIntent().getStringExtra("com.quarivio.client.kaikai.poiid");
        if (mTipsNearbyList == null) {
            mTipsNearbyList = new Vector<Status>();
        }

        setContentView(R.layout.coupon);

        // The handler must exist before the worker thread started at the end of onCreate, because
        // getDataAction posts to it.
        initHandler();

        findViewById(R.id.topbar_b_2).setVisibility(View.GONE);

        findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
        nodataTv = (TextView) findViewById(R.id.noalert1);
        nodataTv.setVisibility(View.VISIBLE);
        nodataTv.setText("还没有与此关键字相关的信息");

        mInflater = LayoutInflater.from(this);

        mTopProgressView = (ProgressBar) findViewById(R.id.topbar_progress);
        mTipsNearbyListView = (ListView) findViewById(R.id.coupon_listview);

        titleView = (View) findViewById(R.id.temp_include);
        titleView.setVisibility(View.VISIBLE);
        mtTabNameView = (TextView) findViewById(R.id.key_phrase_txt);
        mtTabNameView.setText(key);
        mtTabNameView2 = (TextView) findViewById(R.id.key_phrase_txt2);
        mtTabCountView = (TextView) findViewById(R.id.key_phrase_count);

        // The next-page footer is added here, before KeyWorldDynamic sets the adapter, because
        // ListView on older Android versions accepts footers only before setAdapter; it starts
        // hidden, and KeyWorldDynamic later either shows it or removes it.
        mNextPageBar = mInflater.inflate(com.quarivio.client.kaikai.R.layout.next_page, null);
        mNextPageBar.setVisibility(View.GONE);
        mNextPageProgressView = (ProgressBar) mNextPageBar.findViewById(R.id.nextpage_progress);
        mNextPageProgressView.setVisibility(View.INVISIBLE);
        mNextPageView = (TextView) mNextPageBar.findViewById(R.id.nextpage_tv);
        mNextPageView.setText(com.quarivio.client.kaikai.R.string.nextpage);
        mTipsNearbyListView.addFooterView(mNextPageBar);

        // 返回按钮
        mBackView = findViewById(R.id.topbar_b_1);
        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        mTipsNearbyAdapter = new StatusListAdapter(this);
        mTipsNearbyListView.setOnScrollListener(new TipsNearbyScrollListener());
        mTipsListViewHelper = new StatusListViewHelper(mTipsNearbyListView, this);
        // The first page is fetched off the UI thread because getDataAction reads the parsed
        // response right after httpGetUpdate returns, so the call waits on the network.
        new Thread() {
            public void run() {
                getDataAction(true, 1);
            }
        }.start();
    }

    /**
     * 未登录时关闭此页面
     */
    @Override
    public void onStart() {
        super.onStart();

        // Closes the screen on every start, including a return from the background, when the
        // LOGINED flag in the SETTING_Infos preferences is missing or false.
        SharedPreferences preferences = getSharedPreferences("SETTING_Infos", 0);
        boolean logined = preferences.getBoolean("LOGINED", false);
        if (!logined) {
            finish();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // Building the context menu is delegated to the StatusListViewHelper bound to this list.
        mTipsListViewHelper.onCreateContextMenu(menu, view, info);

        super.onCreateContextMenu(menu, view, info);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Falls back to the Activity's own handling only when the helper reports that it did not
        // consume the item.
        return (mTipsListViewHelper.onContextItemSelected(item)) ? true : super.onContextItemSelected(item);
    }

    private final void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Shows the total that getDataAction stored in countTotal; the worker writes
                    // the field before sending the code, so the UI reads the new value.
                    case MESSAGE_GET_COUNT:
                        mtTabCountView.setText(countTotal);
                        mTipsNearbyAdapter.notifyDataSetChanged();
                        break;
                    // First-load failure: hides the top spinner and shows mMsgText, which
                    // getDataAction fills before sending this code.
                    case MESSAGE_NETWORD_ERROR:
                        findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
                        Toast.makeText(PlaceKeyphrasesActivity.this, mMsgText, Toast.LENGTH_SHORT).show();
                        break;
                    // End of data: reopens nextPageLock and hides the footer row and its spinner,
                    // so no more pages are requested from it.
                    case STATUS_NEXTPAGE_NODATA:
                        nextPageLock = true;
                        findViewById(R.id.nextpage_ly).setVisibility(View.GONE);
                        findViewById(R.id.nextpage_progress).setVisibility(View.GONE);
                        Toast.makeText(PlaceKeyphrasesActivity.this, getString(R.string.kaikai_endofpage), Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case MESSAGE_FRIEND_REFRESH:
                        mTopProgressView.setVisibility(View.GONE);
                        allowRefresh = true;
                        Toast.makeText(PlaceKeyphrasesActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    // Next-page failure: the footer is shown again and the lock reopened, so a tap
                    // retries the same page, since getNextPage has already stepped mCurrentPage
                    // back.
                    case FRIEND_NEXTPAGE_ERROR:
                        visibleNextPage(View.VISIBLE);
                        nextPageLock = true;
                        Toast.makeText(PlaceKeyphrasesActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    // Sent after image loads so that rows redraw with the bitmaps just stored on
                    // their statuses.
                    case MESSAGE_FLUSHPHOTO:
                        // 刷新图片「列表」
                        if (mTipsNearbyAdapter != null) {
                            mTipsNearbyAdapter.notifyDataSetChanged();

                        }
                        break;

                    default:
                        Toast.makeText(PlaceKeyphrasesActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        };
    }

    /**
     * Runs on a worker thread and does nothing for a null or empty key. Example: key "a b", page
     * 1, from "place" and poiid P give URL?key=a+b&page=1&tag_count=60&poi_id=P.
     */
    private void getDataAction(boolean isRefresh, int page) {
        if (key != null && key.length() > 0) {
            String encodedKey;
            try {
                encodedKey = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // An encoding failure leaves the screen in its initial state and shows no message.
                return;
            }

            String requestUrl;
            if (fromUi != null && "place".equals(fromUi)) {
                requestUrl = URL + "?" + "key=" + encodedKey + "&page=" + page + "&tag_count=60&poi_id=" + poiId;
            } else {
                requestUrl = URL + "?" + "key=" + encodedKey + "&page=" + page + "&tag_count=60&range=" + range
                        + "&lbs_ver=3&lbs=" + ExploreHomeActivity.lbsLocationData;
            }

            // A new parser object is created for each first load; getNextPageDate later reuses
            // this same instance for further pages.
            statuesKeyPhrase = new StatusesKeyPhrase();
            Network.getNetwork(PlaceKeyphrasesActivity.this).httpGetUpdate(requestUrl, statuesKeyPhrase);

            // An error short-circuits the rest, so neither the count nor the list is updated.
            ProtocolError error = statuesKeyPhrase.getError();
            if (error != null) {
                mMsgText = error.getErrorMessage();
                sendMessage(MESSAGE_NETWORD_ERROR, null);
            } else {
                String total = statuesKeyPhrase.getTotal();
                if (total != null) {
                    countTotal = total;
                    sendMessage(MESSAGE_GET_COUNT, null);
                }
                if (statuesKeyPhrase.getKeyPhraseList() != null) {
                    statuses_keyworld = statuesKeyPhrase.getKeyPhraseList().getStatuses();
                }
                // Exactly one match skips the list: its detail screen is opened and this Activity
                // finishes. Zero or several matches go to KeyWorldDynamic on the UI thread through
                // handler.post, and a null list leaves the screen as it is.
                if (statuses_keyworld != null) {
                    if (statuses_keyworld.size() == 1) {
                        Status statusItem = statuses_keyworld.get(0);
                        goOneDetail(statusItem);
                        // finish runs even when goOneDetail started nothing because the status had
                        // no id.
                        finish();
                    } else {
                        handler.post(new KeyWorldDynamic());
                    }
                }
            }
        }
    }

    /**
     * Builds the detail Intent from one status, defaulting missing user, place and source fields
     * to empty strings and replyPhotoUrl to null, while category 3 adds the "comment" marker. The
     * list click handler in KeyWorldDynamic builds the same extras the same way.
     */
    private void goOneDetail(Status status) {
        int category = status.getCategory();
        String statusid = status.getId();
        String screenName = "";
        String porUrl = "";
        String userIdStr = "";

        if (status.getUser_concise() != null) {
            screenName = status.getUser_concise().getScreen_name();
            porUrl = status.getUser_concise().getProfile_image_url();
            userIdStr = status.getUser_concise().getId();
        }
        String addressName = "";
        if (status.getPoi_concise() != null) {
            addressName = status.getPoi_concise().getName();
        }
        String content = status.getText();

        String timeCreate = status.getCreate_at();
        String displayTimeStr = SomeUtil.getTimeOffset(timeCreate);
        String photo = status.getPhoto_url();
        String isReplyStr;
        if (status.isReply()) {
            isReplyStr = "true";
        } else {
            isReplyStr = "false";
        }
        String replyPhotoUrl = null;
        String thirdPartId = "";
        if (status.getStatusFrom() != null) {
            thirdPartId = status.getStatusFrom().getId();
        }

        if (status.isReply()) {
            if (status.getIn_reply() != null) {
                replyPhotoUrl = status.getIn_reply().getPhoto_url();
            }
        }
        String s = "";
        if (status.getCategory() == 3) {
            s = "comment";
        }

        // Without a status id nothing is opened.
        if (statusid != null) {

            Intent intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(PlaceKeyphrasesActivity.this,
                    statusid, screenName, addressName, content, porUrl, displayTimeStr, photo, isReplyStr, userIdStr,
                    replyPhotoUrl, thirdPartId, s);
            startActivity(intent);

        }

    }

    // 列表的滚动事件
    class TipsNearbyScrollListener implements AbsListView.OnScrollListener {

        /**
         * Last scroll position seen, kept so the idle handler knows which rows are on screen.
         */
        int firstItem = 0;
        int visbleCount = 0;

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstItem = firstVisibleItem;
            visbleCount = visibleItemCount;
            firstListItem = firstVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Acts only when scrolling stops: one thread loads images for the visible window and
            // then requests a redraw, while another runs removePhoto over the same window; the two
            // run in parallel with no ordering between them.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                if (statuses_keyworld != null) {
                    new Thread() {
                        public void run() {
                            addFriendHomePhoto(statuses_keyworld, firstItem, visbleCount);
                            sendMessage(MESSAGE_FLUSHPHOTO, null);
                        }
                    }.start();

                    new Thread() {
                        public void run() {
                            removePhoto(statuses_keyworld, firstItem, visbleCount);
                        }
                    }.start();
                }

            }

        }
    }

    // 列表点击事件
    private class KeyWorldDynamic implements Runnable {

        @Override
        public void run() {
            // Runs on the UI thread. The same vector also lets the click listener below find the
            // footer position.
            mTipsNearbyAdapter.setData(statuses_keyworld);

            mTipsNearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // 开凯动态单持列表 的点击事件

                @Override
                public void onItemClick(AdapterView<?> eachAdaper, View arg1, int position, long arg3) {

                    // By operator precedence this reads (position == size && position != 0) ?
                    // !(item is Status) : false, so it is true only for the footer row. Example:
                    // with 20 statuses the footer sits at position 20 and its item is not a
                    // Status, so the tap loads the next page; position 0 always goes to the else
                    // branch.
                    if (position == statuses_keyworld.size() && position != 0?!(eachAdaper.getItemAtPosition(position) instanceof Status):false) {
                        // The lock is cleared on the UI thread before the worker starts, so
                        // repeated taps during a load start no second request.
                        if (nextPageLock) {
                            nextPageLock = false;
                            visibleNextPageWaiting(View.VISIBLE);
                            new Thread() {
                                public void run() {
                                    getNextPage();
                                }
                            }.start();
                        }

                    } else {
                        // Any other row is a Status, and its intent is built the same way as in
                        // goOneDetail.
                        Status item = (Status) eachAdaper.getItemAtPosition(position);

                        int category = item.getCategory();

                        String statusid = item.getId();
                        String screenName = "";
                        String porUrl = "";
                        String userIdStr = "";

                        if (item.getUser_concise() != null) {
                            screenName = item.getUser_concise().getScreen_name();
                            porUrl = item.getUser_concise().getProfile_image_url();
                            userIdStr = item.getUser_concise().getId();
                        }
                        String addressName = "";
                        if (item.getPoi_concise() != null) {
                            addressName = item.getPoi_concise().getName();
                        }
                        String content = item.getText();

                        String timeCreate = item.getCreate_at();
                        String displayTimeStr = SomeUtil.getTimeOffset(timeCreate);
                        String photo = item.getPhoto_url();
                        String isReplyStr;
                        if (item.isReply()) {
                            isReplyStr = "true";
                        } else {
                            isReplyStr = "false";
                        }
                        String replyPhotoUrl = null;
                        String thirdPartId = "";
                        if (item.getStatusFrom() != null) {
                            thirdPartId = item.getStatusFrom().getId();
                        }

                        if (item.isReply()) {
                            if (item.getIn_reply() != null) {
                                replyPhotoUrl = item.getIn_reply().getPhoto_url();
                            }
                        }
                        String s = "";
                        if (item.getCategory() == 3) {
                            s = "comment";
                        }

                        if (statusid != null) {

                            Intent intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(
                                    PlaceKeyphrasesActivity.this, statusid, screenName, addressName, content, porUrl,
                                    displayTimeStr, photo, isReplyStr, userIdStr, replyPhotoUrl, thirdPartId, s);
                            startActivity(intent);

                        }

                    }

                }
            });
            // Preloads images for the first ten rows; addFriendHomePhoto widens the window by
            // three on each side, so it covers rows 0 to 12 when the list is that long.
            new Thread() {
                public void run() {
                    addFriendHomePhoto(statuses_keyworld, 0, 10);
                    sendMessage(MESSAGE_FLUSHPHOTO, null);
                }
            }.start();
            // The adapter is set only after the footer was added in onCreate, which keeps the
            // footer in the list.
            mTipsNearbyListView.setAdapter(mTipsNearbyAdapter);

            mTopProgressView.setVisibility(View.GONE);
            allowRefresh = true;
            // A fresh first page resets the page counter that getNextPage advances.
            mCurrentPage = 1;
            // Twenty rows count as a full page; fewer means there is nothing more to fetch, so the
            // footer is removed.
            if (statuses_keyworld.size() >= 20) {
                visibleNextPage(View.VISIBLE);
            } else {
                mTipsNearbyListView.removeFooterView(mNextPageBar);
            }

        }
    }

    // 下一页观察者
    private class KeyworldNextPage implements Runnable {

        /**
         * Merges the fetched page on the UI thread, skipping every new row up to the one whose id
         * matches the current last row. Example: last shown id 42 and new ids 40, 41, 42, 43, 44
         * give begin 3, so 43 and 44 are added. With no match every new row is appended; if
         * several match, the last match wins.
         */
        public void run() {
            int begin = 0;

            for (int i = 0; i < statuses_keyworld_newPage.size(); i++) {
                String idi = statuses_keyworld_newPage.get(i).getId();

                if (idi != null && idi.equals(statuses_keyworld.get(statuses_keyworld.size() - 1).getId())) {
                    begin = i + 1;
                }
            }

            for (int j = begin; j < statuses_keyworld_newPage.size(); j++) {
                statuses_keyworld.add(statuses_keyworld_newPage.get(j));
            }
            // Reopens the lock and shows the footer again for the next page.
            nextPageLock = true;
            visibleNextPage(View.VISIBLE);
        }
    }

    /**
     * Runs on a worker thread. Example: with page 2 shown the request asks for page 3; if it adds
     * nothing, mCurrentPage goes back to 2, so the next tap asks for page 3 again.
     */
    private void getNextPage() {
        mCurrentPage = mCurrentPage + 1;
        if (!(getNextPageDate())) {
            mCurrentPage = mCurrentPage - 1;
        } else {
            handler.post(new KeyworldNextPage());

        }
    }

    /**
     * Fetches page mCurrentPage into the parser kept from the first load and returns true only
     * when that page has at least one status; errors and empty or missing lists are reported
     * through handler codes and return false.
     */
    private boolean getNextPageDate() {
        boolean result = false;

        String encodedKey;
        try {
            encodedKey = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return result;
        }

        String requestUrl;
        if (fromUi != null && "place".equals(fromUi)) {
            requestUrl = URL + "?" + "key=" + encodedKey + "&page=" + mCurrentPage + "&tag_count=60&poi_id=" + poiId;
        } else {
            requestUrl = URL + "?" + "key=" + encodedKey + "&page=" + mCurrentPage + "&tag_count=60&range=" + range
                    + "&lbs_ver=3&lbs=" + ExploreHomeActivity.lbsLocationData;
        }
        Network.getNetwork(PlaceKeyphrasesActivity.this).httpGetUpdate(requestUrl, statuesKeyPhrase);
        if (statuesKeyPhrase.getError() != null) {
            sendMessage(FRIEND_NEXTPAGE_ERROR, statuesKeyPhrase.getError().getErrorMessage());
        } else {
            if (statuesKeyPhrase.getKeyPhraseList() != null) {
                statuses_keyworld_newPage = statuesKeyPhrase.getKeyPhraseList().getStatuses();

                if (statuses_keyworld_newPage != null) {
                    if (statuses_keyworld_newPage.size() <= 0) {
                        sendMessage(STATUS_NEXTPAGE_NODATA, null);
                    } else {
                        result = true;
                        // Preloads images over 30 rows starting at the current first visible row,
                        // working on the rows already in statuses_keyworld, in parallel with the
                        // merge that getNextPage posts.
                        new Thread() {
                            public void run() {
                                addFriendHomePhoto(statuses_keyworld, firstListItem, 30);
                            }
                        }.start();
                    }
                } else {
                    sendMessage(STATUS_NEXTPAGE_NODATA, null);
                }
            } else {
                sendMessage(STATUS_NEXTPAGE_NODATA, null);
            }
        }
        return result;
    }

    /**
     * Loads bitmaps for rows first-3 up to, but not including, first+count+3, clamped to the list.
     * Example: first 5 and count 10 on a 12-row list give rows 2 to 11.
     */
    private void addFriendHomePhoto(Vector<Status> statusneedAdd, int first, int count) {

        if (statusneedAdd != null) {
            int begin = first - 3;
            if (begin < 0) {
                begin = 0;
            }
            int all = statusneedAdd.size();
            int end = first + count + 3;
            if (end > all) {
                end = all;
            }

            // The end index is fixed before the loop, while KeyworldNextPage may grow the same
            // vector on the UI thread meanwhile.
            for (int i = begin; i < end; i++) {
                Status status = statusneedAdd.get(i);
                // Rows with an id may carry a user_concise; the avatar is fetched only
                // once and kept on the status.
                if (status.getId() != null) {
                    if (status.getUser_concise() != null && status.getUser_concise().getProfile_image() == null) {
                        String iconurl = status.getUser_concise().getProfile_image_url();
                        status.getUser_concise().setProfile_image(getPicture(iconurl, 0, null));
                    }

                    // A thumbnail is fetched only when its URL is non-empty and no bitmap is
                    // stored on the status yet.
                    String thumbUrl = status.getPhoto_thumb_url();
                    if (thumbUrl != null && thumbUrl.length() > 0) {
                        if (statusneedAdd.get(i).getPhoto_thumb() == null) {
                            statusneedAdd.get(i).setPhoto_thumb(getPicture(thumbUrl, 0, null));
                        }
                    }
                    // For replies, the quoted status's thumbnail is fetched whenever its URL is
                    // non-empty, without checking for a bitmap already stored.
                    if (status.isReply()) {
                        StatusConcise replyStatus = status.getIn_reply();
                        if (replyStatus != null) {

                            String replyThumbUrl = replyStatus.getPhoto_thumb_url();
                            if (replyThumbUrl != null && replyThumbUrl.length() > 0) {
                                replyStatus.setPhoto_thumb(getPicture(replyThumbUrl, 0, null));
                            }
                        }
                    }
                    // A redraw is requested after each row that has an id, so images appear row by
                    // row instead of after the whole window.
                    sendMessage(MESSAGE_FLUSHPHOTO, null);
                }
            }
        }
    }
}
