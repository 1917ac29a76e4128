/*
 * Shows a paged list of group-buy ("tuangou") entries for one place, whose ID comes from the
 * launching intent. onCreate sets up the list, a "next page" footer and a Handler, then loads page
 * 1 on a background thread; each footer tap calls nextPage, which loads the following page.
 * nextPageAction fetches the place's XML feed into an Around object and merges new rows into
 * tuangouVector on the UI thread. A page of at least 20 rows keeps the footer, while a shorter one
 * removes it. A further thread then loads each row's image and asks the list to redraw.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.Around;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Poiext;
import com.quarivio.client.kaikai.vo.Poiexts;

import java.util.Vector;

public class PlaceTuangouActivity extends BaseActivity {

    /**
     * Item id of the single refresh entry added in onCreateOptionsMenu.
     */
    private static final int MENU_REFRESH = Menu.FIRST;
    /**
     * Message codes that the handler built in onCreate switches on; any other code falls to its
     * default case, which toasts msg.obj as a String.
     */
    private static final int MESSAGE_NEXT_ERROR = 1;
    private static final int MESSAGE_AROUND_NEXT_PAGE = 2;
    private static final int MESSAGE_AROUND_NO = 3;
    private static final int MESSAGE_AROUND_CHANGE = 4;

    private LayoutInflater layoutInflater;
    private View nextPageBar;


    /**
     * Set when a footer tap starts a load and cleared on an error or on a full page, so taps made
     * while a page is loading are ignored.
     */
    private boolean nextPageLock = false;
    private boolean isNextPage = true;

    /**
     * Number of the last page requested; it starts at 1 to match the first load. For example, if
     * page 2 fails it drops back to 1, so the next tap asks for page 2 again.
     */
    private int shoutsPage = 1;

    private TextView nextBarText;
    private ProgressBar progressBar;

    /**
     * Error text from the last failed fetch, written on the worker thread and shown by the
     * MESSAGE_NEXT_ERROR toast.
     */
    private String responseString;

    /**
     * Set true only by the handler's error and default cases; the refresh menu item does nothing
     * while it is false.
     */
    private boolean allowRefresh = false;

    private ProgressBar topProgressBar;
    private TextView tabNameTextView;
    private View back;

    private String poiID;

    private Around aroundShow;

    /**
     * Every row shown so far, gathered across pages; rows are added only on the UI thread, and the
     * adapter reads this vector directly.
     */
    private Vector tuangouVector = new Vector();


    private ListView tuangouListView;

    private NearbyTuangouAdapter nearbyTuangouAdapter;

    /**
     * Rows of the most recently fetched page, before they are merged into tuangouVector.
     */
    private Vector tuangouVectorPage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coupon);

        // The intent must carry extras with this key; with no extras at all getExtras() returns
        // null and this line throws.
        poiID = getIntent().getExtras().getString("com.quarivio.client.kaikai.poiID");

        tuangouListView = (ListView) findViewById(R.id.coupon_listview);
        findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
        findViewById(R.id.nodata_alert1).setVisibility(View.GONE);


        layoutInflater = LayoutInflater.from(this);
        nextPageBar = layoutInflater.inflate(R.layout.next_page, null);
        nextPageBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps while a page is loading; the lock is set after the thread is
                // started and is released by the handler or by the error path.
                if (!nextPageLock) {
                    progressBar.setVisibility(View.VISIBLE);
                    nextBarText.setText(R.string.nextpage);
                    nextPage();
                    nextPageLock = true;

                }
            }
        });

        // The footer is added before the adapter is set and then hidden until the first full page
        // arrives, whose message makes it visible.
        tuangouListView.addFooterView(nextPageBar);
        nextPageBar.setVisibility(View.GONE);

        progressBar = (ProgressBar) nextPageBar.findViewById(R.id.nextpage_progress);
        progressBar.setVisibility(View.INVISIBLE);
        nextBarText = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
        nextBarText.setText(R.string.nextpage);

        topProgressBar = ((ProgressBar) super.findViewById(R.id.topbar_progress));

        back = super.findViewById(R.id.topbar_b_1);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Every message ends some load, so the top progress bar is hidden first in all
                // cases.
                topProgressBar.setVisibility(View.GONE);
                switch (msg.what) {
                    case MESSAGE_NEXT_ERROR:
                        allowRefresh = true;
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(PlaceTuangouActivity.this, "" + responseString, Toast.LENGTH_SHORT).show();
                        break;
                    case MESSAGE_AROUND_NEXT_PAGE:

                        nextPageLock = false;

                        nearbyTuangouAdapter.notifyDataSetChanged();

                        nextPageBar.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        break;

                    case MESSAGE_AROUND_NO:
                        // A short page means there are no more pages, so the footer is taken off
                        // the list for good.
                        tuangouListView.removeFooterView(nextPageBar);

                        nearbyTuangouAdapter.notifyDataSetChanged();

                        break;
                    case MESSAGE_AROUND_CHANGE:

                        nearbyTuangouAdapter.notifyDataSetChanged();
                        break;
                    default:
                        allowRefresh = true;
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        Toast.makeText(PlaceTuangouActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                }

            }

        };


        nearbyTuangouAdapter = new NearbyTuangouAdapter(this);

        tuangouListView.setAdapter(nearbyTuangouAdapter);

        // Page 1 is loaded off the main thread because nextPageAction makes a blocking HTTP
        // request.
        new Thread() {
            public void run() {
                nextPageAction(1);
            }
        }.start();

    }

    public void nextPage() {
        // The page number is raised before the thread starts, so the thread fetches the new page.
        shoutsPage++;
        new Thread() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                nextPageAction(shoutsPage);
            }
        }.start();
    }

    public void nextPageAction(int page) {


        // The page number and poiID go straight into the query string, and type=tuangou selects
        // group-buy entries.
        String url = "http://api.placeservice.example:" + INFO.HOST_PORT + "/api/poi/around.xml?poi_id=" + poiID + "&type=tuangou&page=" + page;

        aroundShow = new Around();
        // The network helper fills aroundShow from the response; the checks below read its error,
        // type and rows.
        Network.getNetwork(this).httpGetUpdate(url, aroundShow);

        // 错误处理
        if (aroundShow.getError() != null) {
            responseString = aroundShow.getError().getErrorMessage();
            // Rolls the counter back so the failed page is requested again on the next tap.
            shoutsPage--;
            sendMessage(MESSAGE_NEXT_ERROR, null);
            nextPageLock = false;
            return;
        } else if (aroundShow.getType() != null && aroundShow.getType().equals("tuangou")) {
            //正常操作处理

            Poiexts poiextstemp = aroundShow.getPoiexts();

            // Only a response of type "tuangou" with a row list is used; otherwise the list is
            // unchanged and no message is sent.
            if (poiextstemp != null) {
                tuangouVectorPage = poiextstemp.getPoiexts();

                if (tuangouVectorPage != null) {
                    // The picture thread below clears tuangouVectorPage, so the UI thread adds from
                    // a copy and notifies the list at once.
                    final Vector rows = new Vector(tuangouVectorPage);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Poiext poiextTemp;
                            // Vector.contains compares rows with Poiext.equals, so a row returned
                            // again on a later page is shown only once.
                            for (int j = 0; j < rows.size(); j++) {   //去重

                                poiextTemp = (Poiext) rows.get(j);

                                if (!tuangouVector.contains(poiextTemp)) {

                                    tuangouVector.add(poiextTemp);
                                }

                            }
                            nearbyTuangouAdapter.notifyDataSetChanged();
                        }
                    });

                    // A page of 20 or more rows is taken as full, so another page may exist. For
                    // example, 20 rows show the footer, while 13 rows remove it.
                    if (tuangouVectorPage.size() >= 20) {
                        sendMessage(MESSAGE_AROUND_NEXT_PAGE, null);
                    } else {
                        sendMessage(MESSAGE_AROUND_NO, null);
                    }
                    // The image thread sets bitmaps on the same Poiext objects that the UI copy
                    // holds, so rows already shown get their pictures on the next redraw.
                    final Vector picPage = tuangouVectorPage;
                    new Thread() {
                        public void run() {
                            getTurangouPic(picPage);  //放在最后，延迟调用
                            // This is sent only after every image on the page has been attempted,
                            // so the list redraws once per page.
                            sendMessage(MESSAGE_AROUND_CHANGE, null);
                            picPage.clear();
                        }
                    }.start();
                }
            }

        }

    }

    /**
     * Loads each row's picture from its external image URL and stores the bitmap on that external
     * object. Null rows and rows without an external object are skipped, and a null or empty
     * vector does nothing.
     */
    private void getTurangouPic(Vector tempVector) {
        if (tempVector != null && tempVector.size() > 0) {
            Poiext t_w_Poiext;
            for (int i = 0; i < tempVector.size(); i++) {
                t_w_Poiext = (Poiext) tempVector.get(i);
                if (t_w_Poiext != null && t_w_Poiext.getExternal() != null) {
                    t_w_Poiext.getExternal().setImageBitMap(getPicture(t_w_Poiext.getExternal().getImage(), 5, null));
                }

            }

        }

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
                // The refresh entry acts only after a failed load, when allowRefresh is true, and
                // shows the top progress bar again.
                if (allowRefresh) {

                    findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
                    allowRefresh = false;

                    new Thread() {
                        public void run() {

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
        // Runs each time the activity becomes visible; if the "LOGINED" flag is missing it counts
        // as false and the screen closes.
        SharedPreferences shared = PlaceTuangouActivity.this.getSharedPreferences("SETTING_Infos", 0);
        boolean logined = shared.getBoolean("LOGINED", false);
        if (!logined) {
            finish();
        }

    }

    /**
     * Serves the rows of tuangouVector to the list; an inner class, so it reads the activity's
     * vector and resources directly.
     */
    public class NearbyTuangouAdapter extends BaseAdapter {

        private LayoutInflater nearbyTuanGouInflater;

        public NearbyTuangouAdapter(Context context) {
            nearbyTuanGouInflater = LayoutInflater.from(context);
        }


        public int getCount() {

            return tuangouVector != null ? tuangouVector.size() : 0;

        }

        public Poiext getItem(int position) {
            return tuangouVector != null ? (Poiext) tuangouVector.get(position) : null;
        }

        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = nearbyTuanGouInflater.inflate(R.layout.inflater_poiext, null);
            if (getItem(position) != null) {
                final Poiext tempPoiext = (Poiext) tuangouVector.get(position);
                ((TextView) view.findViewById(R.id.poiext_message)).setText(tempPoiext.getMessage());
                // Shows the placeholder until the image thread has stored a bitmap;
                // MESSAGE_AROUND_CHANGE then redraws the row with the real picture.
                if (tempPoiext.getExternal() != null && tempPoiext.getExternal().getImageBitMap() != null) {
                    ((ImageView) view.findViewById(R.id.poiext_have_image)).setImageBitmap(tempPoiext.getExternal().getImageBitMap());
                } else {
                    ((ImageView) view.findViewById(R.id.poiext_have_image)).setImageDrawable(PlaceTuangouActivity.this.getResources().getDrawable(R.drawable.preview_placeholder));
                }

                if (tempPoiext.getExternal() != null) {
                    ((TextView) view.findViewById(R.id.poiext_source)).setText(tempPoiext.getExternal().getName());
                }

                // The time part is added only when the creation time is non-empty, as a relative
                // offset from SomeUtil.getTimeOffset.
                if (tempPoiext.getCreate_at() != null && tempPoiext.getCreate_at().length() > 0) {
                    ((TextView) view.findViewById(R.id.poiext_time)).setText(" | " + SomeUtil.getTimeOffset(tempPoiext.getCreate_at()));
                }
                // Tapping a row opens PlaceWeiboDetailActive with type "tuangou" and the row's id.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(PlaceTuangouActivity.this, PlaceWeiboDetailActive.class);
                        intent.putExtra("type", "tuangou");
                        intent.putExtra("id", tempPoiext.getId());
                        startActivity(intent);
                    }
                });

            }

            return view;
        }

    }

}
