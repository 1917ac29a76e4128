/*
 * Shows the signed-in user's saved posts and saved places as two tabs, each with its own ListView,
 * paged loading and empty-result alert. Work is split across threads: every network fetch runs on
 * a new Thread through GetCollectionListAction. That method reports failures and empty results as
 * messages to the handler built in initHandler, and hands good results to the main thread by
 * posting Friend or POICollection. Tapping a list footer starts NextPage, which fetches the
 * following page and appends it on the main thread. A per-tab lock flag keeps more than one page
 * request from running at a time. The saved-posts tab loads in onCreate, while the places tab
 * loads on its first visit.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.UserCollections;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Status;

import java.util.Vector;

/**
 * handler is not declared here; initHandler assigns it, and both sendMessage calls and
 * handler.post calls rely on that having happened first.
 */
public class MeCollectionActivity extends BaseActivityFilter {
    private final static String TAG = "***** MeCollectionActivity";
    private final static boolean DEBUG = false;
    /**
     * These values are message codes read through msg.what in initHandler's switch, so every one
     * of them must stay distinct from the others (1, 2, 4, 5, 6, 7, 8, 9, 16, 17 and 18 as set
     * here).
     */
    private final static int ERROR_STATUS_NEXTPAGE = 6;
    private final static int ERROR_POI_NEXTPAGE = 7;
    private final static int ERROR_STATUS = 8;
    private final static int ERROR_POI = 9;
    private static final int MENU_REFRESH = Menu.FIRST;
    private static final int MESSAGE_STATUS_NODATA = 5;
    private static final int MESSAGE_TIP_NODATA = 2;
    private static final int MESSAGE_DISBLOCK_SUCCESS = 4;
    private static final int MESSAGE_FLUSHPHOTO = 1;
    private static final int MESSAGE_FLUSHPHOTO_POI = 16;
    /**
     * Tab identifiers passed as rType to GetCollectionListAction and to NextPage; the footer
     * helpers use 0 for the status tab and 1 for the POI tab instead.
     */
    private static final int TAB_STATUS = 1;
    private static final int TAB_POI = 2;
    private static final int MESSAGE_NEXTPSGESTATUS_NODATA = 17;
    private static final int MESSAGE_NEXTPSGEPOI_NODATA = 18;
    /**
     * Tells the delayed UI runnables which list is on screen, so a result for the hidden tab does
     * not make that tab's list visible.
     */
    private int tabType = TAB_STATUS; //默认显示tab_status啊
    private boolean statusBeenClick = false;
    private boolean poiBeenClick = false;
    /**
     * True means a next-page request may start; the tap handler sets it false, and every outcome
     * (append, end of pages, error) sets it back to true on the main thread.
     */
    private boolean statusNextPageLock = true;
    private boolean poiNextPageLock = true;
    /**
     * Set true once a first-page load has finished, whether it succeeded, came back empty or
     * failed; the tab clicks only show the empty alert after that point.
     */
    private boolean allowStatusRefresh = false;
    private boolean allowPoiRefresh = false;
    /**
     * Last page merged into each list; NextPage moves it forward before a request and back on
     * failure, and the first-page runnables reset it to 1.
     */
    private int statusPage = 1;
    private int poiPage = 1;
    private TextView tabNameTextView;
    private TextView poiNameTextView;
    private View loadingView1;
    private View loadingView2;
    private ListView userListView;
    private ListView poiListView;
    private ImageView statusCollectionImageView;
    private ImageView placeCollectionImageView;
    private LayoutInflater nextPagelayoutInflater;
    private View nextPageDynamic;
    private View nextPagePoi;
    private UserCollections userCollections;
    private UserCollections poiCollections;
    /**
     * statuses_collection is shared with statusListAdapter through setData, so appending to it
     * changes the rows on screen; the *_nextPage vectors hold a fetched page until the main thread
     * merges it.
     */
    private Vector<Status> statuses_collection;
    private Vector<Status> statuses_collection_nextPage;
    private Vector<PoiConcise> poi_collection;
    private Vector<PoiConcise> poi_collection_nextPage;
    private StatusListAdapter statusListAdapter;
    private AbstractListViewHelper listViewHelper;
    private PoiListAdapter poiListAdapter;
    /**
     * Position used for the distance column in PoiListAdapter; it is refreshed only when the POI
     * first page is reloaded.
     */
    private double lat;
    private double lon;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The handler must exist before the load thread started at the end of onCreate can send
        // messages or post runnables to it.
        initHandler();
        setContentView(R.layout.me_colletcion);

        userListView = (ListView) findViewById(R.id.tempuserlist_listview1);
        ((TextView) findViewById(R.id.title_name)).setText("我的收藏");

        poiListView = (ListView) findViewById(R.id.tempuserlist_listview2);
        // The places list stays hidden until its tab is chosen; the status list is shown first.
        poiListView.setVisibility(View.GONE);
        tabNameTextView = (TextView) findViewById(R.id.twobutton_tv_1);
        tabNameTextView.setText(getString(R.string.status));
        poiNameTextView = (TextView) findViewById(R.id.twobutton_tv_2);
        poiNameTextView.setText(getString(R.string.address));
        findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
        findViewById(R.id.nodata_alert2).setVisibility(View.GONE);

        statusCollectionImageView = (ImageView) findViewById(R.id.twobutton_iv_1);
        // The image of the active tab is hidden, so only the other tab's image can be tapped to
        // switch.
        statusCollectionImageView.setVisibility(View.INVISIBLE);
        placeCollectionImageView = (ImageView) findViewById(R.id.twobutton_iv_2);

        loadingView1 = findViewById(R.id.button_two_progress1);
        loadingView2 = findViewById(R.id.button_two_progress2);
        loadingView2.setVisibility(View.GONE);
        nextPagelayoutInflater = LayoutInflater.from(this);
        // The footer is inflated without a parent and kept hidden until a first page of 20 or more
        // posts arrives.
        nextPageDynamic = nextPagelayoutInflater.inflate(R.layout.next_page, null);
        nextPageDynamic.setVisibility(View.GONE);
        nextPageDynamic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusNextPageLock) { //解锁了
                    statusNextPageLock = false;
                    // The argument 0 selects the status footer; the POI footer uses 1.
                    visibleNextPageWaiting(0);
                    // The Runnable runs on its own thread and hands the list update back to the
                    // handler.
                    new Thread(new NextPage(TAB_STATUS)).start();
                }

            }
        });
        nextPagePoi = nextPagelayoutInflater.inflate(R.layout.next_page_t, null);
        nextPagePoi.setVisibility(View.GONE);
        userListView.addFooterView(nextPageDynamic);
        poiListView.addFooterView(nextPagePoi);
        findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
        View backView = findViewById(R.id.topbar_b_1);
        backView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });
        statusCollectionImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to the status tab never refetches, because the posts were requested in
                // onCreate.
                tabType = TAB_STATUS;
                statusCollectionImageView.setVisibility(View.INVISIBLE);
                placeCollectionImageView.setVisibility(View.VISIBLE);
                userListView.setVisibility(View.VISIBLE);
                poiListView.setVisibility(View.GONE);

                if (!statusBeenClick) {
                    statusBeenClick = true;
                }
                //显示加载成功无数据
                if (allowStatusRefresh && statuses_collection != null && statuses_collection.size() == 0) {
                    findViewById(R.id.nodata_alert1).setVisibility(View.VISIBLE);
                }
                // The other tab's empty alert is hidden so that only the visible list's alert can
                // show.
                findViewById(R.id.nodata_alert2).setVisibility(View.GONE);
            }
        });

        placeCollectionImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabType = TAB_POI; 
                statusCollectionImageView.setVisibility(View.VISIBLE);
                placeCollectionImageView.setVisibility(View.INVISIBLE);
                userListView.setVisibility(View.GONE);
                poiListView.setVisibility(View.VISIBLE);

                // Places are fetched lazily on the first visit; later visits only re-show the
                // empty alert if the earlier load returned no places.
                if (!poiBeenClick) {
                    loadingView2.setVisibility(View.VISIBLE);
                    poiBeenClick = true;
                    new Thread() {
                        @Override
                        public void run() {
                            GetCollectionListAction(TAB_POI, true, 1);
                        }
                    }.start();
                } else if (allowPoiRefresh && poi_collection != null && poi_collection.size() == 0) {
                    //显示加载成功无数据
                    findViewById(R.id.nodata_alert2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
            }
        });
        // Records the visible window during scrolling and uses it only when scrolling stops, so
        // images are not handled mid-fling.
        userListView.setOnScrollListener(new OnScrollListener() {
            private int mFirstVisible;
            private int mVisibleCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.mFirstVisible = firstVisibleItem;
                this.mVisibleCount = visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // On a worker thread this calls addPhoto for the visible rows, asks the
                    // handler to redraw, then calls removePhoto with the same window.
                    new Thread(new Runnable() {
                        public void run() {
                            addPhoto(statuses_collection, mFirstVisible, mVisibleCount);
                            sendMessage(MESSAGE_FLUSHPHOTO, null);
                            removePhoto(statuses_collection, mFirstVisible, mVisibleCount);
                        }
                    }).start();
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                }

            }
        });
        statusListAdapter = new StatusListAdapter(this);
        userListView.setAdapter(statusListAdapter);
        // Row taps and the long-press menu for posts are delegated to the shared status helpers.
        userListView.setOnItemClickListener(new StatusOnItemClickListener(this));
        listViewHelper = new StatusListViewHelper(userListView, this);
        poiListView.setOnScrollListener(new OnScrollListener() {
            int mFirstVisible;
            int mVisibleCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.mFirstVisible = firstVisibleItem;
                this.mVisibleCount = visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Same idle-time sequence as the status list, using the POI image helpers and
                    // the POI redraw message.
                    new Thread(new Runnable() {
                        public void run() {
                            addPoiPhoto(poi_collection, mFirstVisible, mVisibleCount);
                            sendMessage(MESSAGE_FLUSHPHOTO_POI, null);
                            removePoiImage(poi_collection, mFirstVisible, mVisibleCount);
                        }
                    }).start();
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                }

            }
        });
        // The first status page is fetched off the main thread because the network call blocks.
        new Thread() {
            @Override
            public void run() {
                GetCollectionListAction(TAB_STATUS, true, 1);
            }
        }.start();
    } // End onCreate

    @Override
    public void onCreateContextMenu(ContextMenu ctxtMenu, View source, ContextMenuInfo menuInfo) {
        // The helper builds the menu for the long-pressed post before the framework adds its own
        // items.
        listViewHelper.onCreateContextMenu(ctxtMenu, source, menuInfo);

        super.onCreateContextMenu(ctxtMenu, source, menuInfo);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // If the helper handled the item, the event stops here; otherwise the default handling
        // runs.
        if (listViewHelper.onContextItemSelected(item)) {
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_REFRESH:

            // Refresh reloads page 1 of the visible tab through the same path as the first load,
            // which also resets that tab's page counter.
            if (tabType == TAB_STATUS) {
                loadingView1.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public void run() {
                        GetCollectionListAction(TAB_STATUS, true, 1);
                    }
                }.start();
            } else if (this.tabType == TAB_POI) {
                loadingView2.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public void run() {
                        GetCollectionListAction(TAB_POI, true, 1);
                    }
                }.start();
            }

            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity closes itself at each start when the stored LOGINED flag is false or
        // missing.
        SharedPreferences iPrefer = this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
        boolean isLogin = iPrefer.getBoolean("LOGINED", false);
        if (!isLogin)
            this.finish();
    }

    private void initHandler() {
        // Created on the main thread inside onCreate, so both its messages and its posted
        // runnables run on the UI thread and may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Shows a notice whose confirm button opens MeBlockActivity.
                case MESSAGE_DISBLOCK_SUCCESS:
                    new AlertDialog.Builder(MeCollectionActivity.this).setTitle(getString(R.string.notice)).setMessage(
                            getString(R.string.uunfreeze_complete)).setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent tofriendhome = new Intent(MeCollectionActivity.this, MeBlockActivity.class);
                                    startActivity(tofriendhome);
                                }
                            }).show();
                    break;
                case MESSAGE_FLUSHPHOTO:
                    statusListAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_FLUSHPHOTO_POI:
                    poiListAdapter.notifyDataSetChanged();
                    break;
                // A first status page with no posts hides the spinner and the list and shows the
                // empty alert.
                case MESSAGE_STATUS_NODATA:
                    loadingView1.setVisibility(View.GONE);
                    findViewById(R.id.nodata_alert1).setVisibility(View.VISIBLE);
                    allowStatusRefresh = true;
                    userListView.setVisibility(View.GONE);

                    break;
                // Places counterpart of the empty-first-page case.
                case MESSAGE_TIP_NODATA:
                    loadingView2.setVisibility(View.GONE);
                    findViewById(R.id.nodata_alert2).setVisibility(View.VISIBLE);
                    allowPoiRefresh = true;
                    poiListView.setVisibility(View.GONE);
                    break;
                // The server has no more posts: the footer is restored, the lock is released and
                // the end-of-page text is shown.
                case MESSAGE_NEXTPSGESTATUS_NODATA:
                    visibleNextPage(0);
                    statusNextPageLock = true;
                    Toast.makeText(MeCollectionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_NEXTPSGEPOI_NODATA:
                    visibleNextPage(1);
                    poiNextPageLock = true;
                    Toast.makeText(MeCollectionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                // A failed next-page request gets the same footer and lock handling as running out
                // of pages, but shows the error text instead.
                case ERROR_STATUS_NEXTPAGE:
                    visibleNextPage(0);
                    statusNextPageLock = true;
                    Toast.makeText(MeCollectionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_POI_NEXTPAGE:
                    visibleNextPage(1);
                    poiNextPageLock = true;
                    Toast.makeText(MeCollectionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // A failed first-page load only stops the spinner; whatever list was already shown
                // stays in place.
                case ERROR_STATUS:
                    loadingView1.setVisibility(View.GONE);
                    allowStatusRefresh = true;
                    Toast.makeText(MeCollectionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_POI:
                    loadingView2.setVisibility(View.GONE);
                    allowPoiRefresh = true;
                    Toast.makeText(MeCollectionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        };

    }

    /**
     * Formats metres for display. Above 1000 it shows kilometres with two decimals, so 1534.0
     * becomes "1.53" plus the km label. Otherwise it shows whole metres, so exactly 1000 stays
     * "1000" plus the m label.
     */
    private String processDestance(double distance) {
        StringBuffer distanceOut = new StringBuffer();
        String distanceStr = null;
        if (distance > 1000) {
            double distanceInKiloMeter = distance / 1000; // 公里
            String d = String.format("%1$.2f", new Double(distanceInKiloMeter));
            distanceOut.append(d);
            distanceOut.append(getString(R.string.place_home_distance_km));
        } else {
            // intValue truncates, so 999.7 metres is shown as 999.
            int i = new Double(distance).intValue();
            distanceOut.append(i);
            distanceOut.append(getString(R.string.place_home_distance_m));
        }
        distanceStr = distanceOut.toString();
        return distanceStr;
    }

    /**
     * 
     * @param rType 请求的类型：1.收藏的消息，2.收藏的位置列表
     * @param refresh 是否刷新
     * @param page 页码
     */
    private boolean GetCollectionListAction(int rType, boolean refresh, int page) {

        // Blocks on the network and must run off the main thread. It returns false only when the
        // request failed or a next page came back empty (the matching message is already sent). A
        // first page, whether empty or not, returns true after sending a message or posting a UI
        // runnable.
        boolean isContinue = false;
        boolean isReturn = false;

        if (rType == TAB_STATUS) {
            // 构造发送HTTP请求的参数

            String suffix = "/api/users/collections.xml?status=true&page=" + page;
            String url = "http://api.service.example:" + INFO.HOST_PORT + suffix;

            // 发送HTTP请求
            userCollections = new UserCollections();
            // The response, including any error, is written into userCollections, and the code
            // below then checks it.
            Network.getNetwork(this).httpGetUpdate(url, userCollections);
            if (userCollections.getError() != null) {
                if (refresh)
                    sendMessage(ERROR_STATUS, userCollections.getError().getErrorMessage());
                else
                    sendMessage(ERROR_STATUS_NEXTPAGE, userCollections.getError().getErrorMessage());
                return false;
            }
            if (refresh) {
                // If the response carries no status collection, statuses_collection keeps its
                // previous value, which decides between the empty alert and Friend.
                if (userCollections.getStatusesCollection() != null)
                    statuses_collection = userCollections.getStatusesCollection().getStatuses();

                if (statuses_collection == null || statuses_collection.size() == 0) {

                    sendMessage(MESSAGE_STATUS_NODATA, null);

                } else {
                    // Friend runs on the main thread through the handler, where it binds the new
                    // list to the adapter.
                    handler.post(new Friend());
                }
            } else {
                // A missing collection and an empty one both mean the end of pages for a next-page
                // request.
                statuses_collection_nextPage = userCollections.getStatusesCollection() == null ? null
                        : userCollections.getStatusesCollection().getStatuses();
                if (statuses_collection_nextPage == null) {
                    sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA, getString(R.string.kaikai_endofpage));
                    return false;
                } else if (statuses_collection_nextPage.size() == 0) {
                    sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA, getString(R.string.kaikai_endofpage));
                    return false;
                }

            }
        } else if (rType == TAB_POI) {
            if (refresh) {
                // The current place is read only for a first-page load; next pages reuse the
                // stored position for distances.
                Place currentPlace = getPlace();
                lat = currentPlace.getLat();
                lon = currentPlace.getLon();
            }

            poiCollections = new UserCollections();
            String suffix = "/api/users/collections.xml?poi=true&page=" + page;
            String url = "http://api.service.example:" + INFO.HOST_PORT + suffix;

            Network.getNetwork(this).httpGetUpdate(url, poiCollections);
            if (poiCollections.getError() != null) {
                if (refresh)
                    sendMessage(ERROR_POI, poiCollections.getError().getErrorMessage());
                else
                    sendMessage(ERROR_POI_NEXTPAGE, poiCollections.getError().getErrorMessage());
                return false;
            }

            if (refresh) {
                // If the response has no place collection, the earlier list is kept rather than
                // cleared.
                final Vector<PoiConcise> refreshed = poiCollections.getPoisCollection() != null
                        ? poiCollections.getPoisCollection().getPoiConcises() : poi_collection;
                // The adapter reads poi_collection, so it is replaced on the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        poi_collection = refreshed;
                        if (poiListAdapter != null && poi_collection != null)
                            poiListAdapter.notifyDataSetChanged();
                    }
                });
                // Both flags are always computed (non-short-circuit |); either a missing or an
                // empty list sends the empty-places message.
                isContinue = refreshed == null;
                if (refreshed != null && refreshed.size() == 0)
                    isReturn = true;
                if (isContinue | isReturn) {
                    sendMessage(MESSAGE_TIP_NODATA, null);
                } else {
                    // Posted after the list-replacing runnable, so when POICollection runs it sees
                    // the new poi_collection.
                    handler.post(new POICollection());
                }
            } else {
                // Same end-of-pages rule as the status branch.
                poi_collection_nextPage = poiCollections.getPoisCollection() == null ? null
                        : poiCollections.getPoisCollection().getPoiConcises();
                if (poi_collection_nextPage == null) {
                    sendMessage(MESSAGE_NEXTPSGEPOI_NODATA, getString(R.string.kaikai_endofpage));
                    return false;
                } else if (poi_collection_nextPage.size() == 0) {
                    sendMessage(MESSAGE_NEXTPSGEPOI_NODATA, getString(R.string.kaikai_endofpage));
                    return false;
                }

            } // End else
        } // End else if
        // Also reached for an rType that matches neither tab, with no request made.
        return true;

    }

    /**
     * Loads the next page for one tab. It is started only from a footer tap after that tab's lock
     * was taken, and it always leaves the lock released, either in the append runnable or through
     * a handler message.
     */
    private class NextPage implements Runnable {

        private int tabType;

        public NextPage(int i) {
            tabType = i;
        }

        @Override
        public void run() {
            if (tabType == TAB_STATUS) {
                // The counter moves forward before the request; for example, from 1 to 2 requests
                // page=2, and a failure sets it back to 1 so the next tap retries page 2.
                statusPage += 1;
                if (GetCollectionListAction(tabType, false, statusPage)) {
                    handler.post(new Runnable() {
                        public void run() {
                            // The merge runs on the main thread, the same thread the adapter reads
                            // statuses_collection from.
                            for (int i = 0; i < statuses_collection_nextPage.size(); i++)
                                statuses_collection.add(statuses_collection_nextPage.get(i));
                            statusListAdapter.notifyDataSetChanged();
                            visibleNextPage(0);
                            statusNextPageLock = true;
                        }
                    });
                } else {
                    statusPage -= 1;
                }
            } else if (tabType == TAB_POI) {
                poiPage += 1;
                if (GetCollectionListAction(tabType, false, poiPage)) {
                    handler.post(new Runnable() {
                        public void run() {
                            for (int i = 0; i < poi_collection_nextPage.size(); i++)
                                poi_collection.add(poi_collection_nextPage.get(i));
                            poiListAdapter.notifyDataSetChanged();
                            visibleNextPage(1);
                            poiNextPageLock = true;
                        }
                    });
                } else {
                    poiPage -= 1;
                }
            }
        }
    }

    /**
     * Binds a fresh first page of posts. It runs on the main thread and expects
     * statuses_collection to be non-null and non-empty, which the refresh branch checks before
     * posting it.
     */
    private class Friend implements Runnable {

        public void run() {
            statusListAdapter.setData(statuses_collection);

            new Thread() {
                public void run() {
                    // Images for the whole first page are loaded on a worker thread, then the
                    // handler redraws the list.
                    addPhoto(statuses_collection, 0, statuses_collection.size());
                    sendMessage(MESSAGE_FLUSHPHOTO, null);
                }
            }.start();

            loadingView1.setVisibility(View.GONE);
            if (tabType == TAB_STATUS) {
                userListView.setVisibility(View.VISIBLE);
                findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
            }
            // A reload starts paging again from page 1.
            statusPage = 1;
            allowStatusRefresh = true;
            // The footer is shown only when the first page has at least 20 posts; a shorter page
            // means there is nothing more to fetch.
            if (statuses_collection.size() >= 20) {
                visibleNextPage(0);
            }
        }

    }

    /**
     * Binds a fresh first page of places. It runs on the main thread and builds a new adapter each
     * time; it expects poi_collection to be non-empty, which the caller checks.
     */
    private class POICollection implements Runnable {

        @Override
        public void run() {
            poiListAdapter = new PoiListAdapter(MeCollectionActivity.this);
            poiListView.setAdapter(poiListAdapter);
            new Thread() {
                @Override
                public void run() {
                    addPoiPhoto(poi_collection, 0, poi_collection.size());
                    sendMessage(MESSAGE_FLUSHPHOTO_POI, null);
                }
            }.start();
            // The item listener is set here rather than in onCreate, so place taps work only after
            // the first successful load.
            poiListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> eachAdaper, View view, int position, long id) {
                    // The footer added in onCreate sits after the last adapter row, so a click at
                    // index size() is the next-page footer rather than a place.
                    if (position == poi_collection.size()) {
                        if (poiNextPageLock) {
                            poiNextPageLock = false;
                            visibleNextPageWaiting(1);
                            new Thread(new NextPage(TAB_POI)).start();
                        }
                    } else if (eachAdaper.getItemAtPosition(position) instanceof PoiConcise) {

                        // The item is looked up through the AdapterView, and the instanceof test
                        // keeps footer or other non-place rows out.
                        final String poiId = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getId();
                        final String poiName = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getName();
                        final String poiAddress = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getAddress();
                        // A place without an id opens nothing.
                        if (poiId == null) {

                        } else {
                            Intent intentToDetail = new Intent(MeCollectionActivity.this, PlaceDetailActivity.class);
                            intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
                            intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
                            intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
                            intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
                            startActivity(intentToDetail);
                        }
                    }

                }

            });
            loadingView2.setVisibility(View.GONE);
            if (tabType == TAB_POI) {
                poiListView.setVisibility(View.VISIBLE);
                findViewById(R.id.nodata_alert2).setVisibility(View.GONE);
            }
            poiPage = 1;
            allowPoiRefresh = true;
            // Same 20-item rule as the status footer.
            if (poi_collection.size() >= 20) {
                visibleNextPage(1);
            }
        }

    }

    /**
     * Reads poi_collection directly on every call, so the list must be non-null while the adapter
     * is attached; it is created only after a non-empty load.
     */
    public class PoiListAdapter extends BaseAdapter {

        private LayoutInflater nearbyPlaceInflater;

        public PoiListAdapter(Context context) {
            nearbyPlaceInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return poi_collection.size();
        }

        public PoiConcise getItem(int position) {
            return poi_collection.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Recycled row views are reused, so every field below is set on every call to clear
            // the previous row's values.
            if (v == null) {
                v = nearbyPlaceInflater.inflate(R.layout.listitem_place, null);
            }

            // Copied into finals so the click listener keeps this row's values even after the view
            // is reused.
            final String poiId = getItem(position).getId();
            final String poiName = getItem(position).getName();
            final String poiAddress = getItem(position).getAddress();

            TextView placeNameTextView = (TextView) v.findViewById(R.id.listplace_tv_placename);
            placeNameTextView.setText(getItem(position).getName());
            // A tap on the name opens the same detail screen, with the same extras, as a tap on
            // the row.
            placeNameTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (poiId == null) {

                    } else {
                        Intent intentToDetail = new Intent(MeCollectionActivity.this, PlaceDetailActivity.class);
                        intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
                        intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
                        intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
                        intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
                        startActivity(intentToDetail);
                    }

                }
            });
            TextView locationTextView = (TextView) v.findViewById(R.id.listplace_tv_location);
            locationTextView.setText(getItem(position).getAddress());

            // Distance is measured from the position saved at the last POI reload to this place.
            double dis = SomeUtil.getDistance(lat, lon, getItem(position).getLat(),
                    getItem(position).getLon());

            // -1 means no distance could be computed; the distance text is then cleared.
            if (dis != -1) {
                String distance = processDestance(dis);
                TextView rangeTextView = (TextView) v.findViewById(R.id.listplace_tv_distance);

                rangeTextView.setText(distance);
            } else {
                ((TextView) v.findViewById(R.id.listplace_tv_distance)).setText("");
            }

            ImageView placeImageView = (ImageView) v.findViewById(R.id.listplace_iv_pic);
            placeImageView.setImageBitmap(getItem(position).getCategory_image());
            
            ImageView couponIm = (ImageView) v.findViewById(R.id.coupon_flag_image);
            couponIm.setImageBitmap(getItem(position).getCoupon_list_image());

            //扩展图标
            ImageView couponImg = (ImageView) v.findViewById(R.id.coupon_image);
            // The extra icon is shown only when the value is exactly "true"; null, empty or any
            // other text hides it.
            PoiConcise poiconcise = getItem(position);
            if (poiconcise != null) {
                String extendIcon = poiconcise.getPoiConciseExtend_icon();
                if (extendIcon == null || "".equals(extendIcon)) {
                    couponImg.setVisibility(View.GONE);
                } else {
                    couponImg.setVisibility("true".equals(extendIcon) ? View.VISIBLE : View.GONE);
                }
            }
            return v;
        }
    }
}
