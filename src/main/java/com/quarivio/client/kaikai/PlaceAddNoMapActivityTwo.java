/*
 * Searches the server for existing places whose names resemble the one entered on the previous
 * screen and, when any exist, lists them with their distance before the user continues. onCreate
 * stores the extras, hides the result area and starts a worker thread running getSearchDataAction,
 * which reports through sendMessage. MESSAGE_OPERADATA fills the list, MESSAGE_SEARCH_NODATA skips
 * straight to PlaceAddNoMapActivity, and an error code reaches the default branch as a toast. The
 * worker writes poi_concises_alldate before sending its message, and the handler and PlaceAdapter
 * read it on the main thread. The Next button and the no-results path pass the same extras to the
 * following screen and finish this one.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiSearch;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.PoiConcise;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Vector;

/**
 * 新增位置2，展示相似地点列表
 */
public class PlaceAddNoMapActivityTwo extends BaseActivity {
    /**
     * Message codes handled by the handler in onCreate. getSearchDataAction sends -1 for server
     * errors; that falls to the default branch, which shows msg.obj as a toast.
     */
    private static final int MESSAGE_OPERADATA = 1;
    private static final int MESSAGE_SEARCH_NODATA = 2;
    
    private String palceName = "";
    private String addstr = "";
    private String citystr = "";
    private double lat;
    private double lon;
    private String lbsData = "";
    private ListView searchListView;
    private View back;
    private Button next;
    private PlaceAdapter searchPlaceAdapter;
    /**
     * Search results shared between the worker thread and the UI. The list starts empty and is
     * replaced, not appended to, on a refresh; PlaceAdapter reads it directly.
     */
    private Vector<PoiConcise> poi_concises_alldate = new Vector<PoiConcise>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_add_two);
        
        Bundle extras = getIntent().getExtras();
        // Values forwarded from PlaceAddNoMapActivityOne. They are passed on unchanged to the next
        // screen, except that a null address or city becomes an empty string there.
        palceName = extras.getString("com.quarivio.client.kaikai.placename");
        addstr = extras.getString("com.quarivio.client.kaikai.oneaddress");
        citystr = extras.getString("com.quarivio.client.kaikai.onecity");
        
        lat = extras.getDouble("com.quarivio.client.kaikai.twolat");
        lon = extras.getDouble("com.quarivio.client.kaikai.twolon");
        lbsData = extras.getString("com.quarivio.client.kaikai.twolbs");
        
        searchListView = (ListView) findViewById(R.id.place_add_lv);
        
        ((TextView)findViewById(R.id.title_name)).setText("相似地点");
        
        back = findViewById(R.id.topbar_b_1);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this screen and, if it is still alive, the name screen held in
                // PlaceAddNoMapActivityOne's static field, so going back leaves both steps.
                finish();
                if(PlaceAddNoMapActivityOne.placeAddNoMapActivityOne != null){
                	PlaceAddNoMapActivityOne.placeAddNoMapActivityOne.finish();
                }else{
                	Toast.makeText(PlaceAddNoMapActivityTwo.this, "被执行！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The top-bar right button is not used here, and the result area stays hidden until search
        // results arrive.
        findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
        findViewById(R.id.placeaddtwo_ll_all).setVisibility(View.GONE);
        
        next = (Button) findViewById(R.id.placeaddtwo_bt);
        next.setOnClickListener(new View.OnClickListener() {
			
            public void onClick(View v) {
            	// Continues to the next creation step even when similar places exist, with the
            	// same extras as the no-results path.
            	Intent toStepthree = new Intent(PlaceAddNoMapActivityTwo.this, PlaceAddNoMapActivity.class);
            	toStepthree.putExtra("com.quarivio.client.kaikai.threename", palceName);
            	toStepthree.putExtra("com.quarivio.client.kaikai.threeaddress", (addstr == null) ? "" : addstr);
            	toStepthree.putExtra("com.quarivio.client.kaikai.threecity", (citystr == null) ? "" : citystr);
            	toStepthree.putExtra("com.quarivio.client.kaikai.threelat", lat);
            	toStepthree.putExtra("com.quarivio.client.kaikai.threelon", lon);
            	toStepthree.putExtra("com.quarivio.client.kaikai.threelbs", lbsData);
            	
            	startActivity(toStepthree);
             	finish();
			}
		});
        
        // 处理消息
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // 操作数据
                case MESSAGE_OPERADATA:
                    // 关闭加载
                    findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                    // The summary joins place_add_alert21, the number of results,
                    // place_add_alert22, the entered name and place_add_alert23. With 3 results,
                    // the count 3 and the name appear between those strings.
                    if ("en".equals(Locale.getDefault().getLanguage().toLowerCase())) {
                        ((TextView) findViewById(R.id.placeaddtwo_tv_1)).setText(getString(R.string.place_add_alert21) + poi_concises_alldate.size() + getString(R.string.place_add_alert22) + palceName + getString(R.string.place_add_alert23));
                    } else {
                        ((TextView) findViewById(R.id.placeaddtwo_tv_1)).setText(getString(R.string.place_add_alert21) + poi_concises_alldate.size() + getString(R.string.place_add_alert22) + palceName + getString(R.string.place_add_alert23));
                    }
                    findViewById(R.id.placeaddtwo_ll_all).setVisibility(View.VISIBLE);
                    
                    // 设置列表适配器
                    searchPlaceAdapter = new PlaceAdapter(PlaceAddNoMapActivityTwo.this);
                    // A new adapter is built on each MESSAGE_OPERADATA, so the list shows the
                    // vector as it stands when the message is handled.
                    searchListView.setAdapter(searchPlaceAdapter);
                    
                    // 监听处理
                    searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> eachAdaper,
                                View arg1, int position, long arg3) {
                            // Only PoiConcise rows with a non-null id open the detail screen,
                            // tagged from=other. This screen stays open underneath it.
                            if (eachAdaper.getItemAtPosition(position) instanceof PoiConcise) {
                                String poiId = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getId();
                                String poiName = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getName();
                                String poiAddress = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getAddress();
                                
                                if (poiId != null) {

                                	Intent intentToDetail = new Intent(PlaceAddNoMapActivityTwo.this, PlaceDetailActivity.class);
                                	intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
                                	intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
                                	intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
                                	intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
                                	
                                	startActivity(intentToDetail);
                                }
                            }
                        }
                    });
                    
                    break;
                case MESSAGE_SEARCH_NODATA:
                    // With no similar places, the list is skipped and the flow moves straight on,
                    // finishing this screen; msg.obj is not used in this branch.
                    findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                    
                    // 跳转下一页面
                    Intent tothree = new Intent(PlaceAddNoMapActivityTwo.this, PlaceAddNoMapActivity.class);
                    tothree.putExtra("com.quarivio.client.kaikai.threename", palceName);
                    tothree.putExtra("com.quarivio.client.kaikai.threeaddress", (addstr == null) ? "" : addstr);
                    tothree.putExtra("com.quarivio.client.kaikai.threecity", (citystr == null) ? "" : citystr);
                    tothree.putExtra("com.quarivio.client.kaikai.threelat", lat);
                    tothree.putExtra("com.quarivio.client.kaikai.threelon", lon);
                    tothree.putExtra("com.quarivio.client.kaikai.threelbs", lbsData);

                    startActivity(tothree);
                    finish();
                    break;
                    
                    default:
                    	// Reached for -1 from getSearchDataAction, where the toast text is the
                    	// server error message.
                    	findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                    	Toast.makeText(PlaceAddNoMapActivityTwo.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    	break;
                }
            }
        };
        
        // The search runs off the main thread. Its result arrives only through the handler, and
        // its return value is not used here.
        new Thread() {
            public void run() {
                // 发出网络请求
            	getSearchDataAction(true, 1);
            }
        }.start();
    }
    
    /**
     * 搜索与当前名称相似的附近地点
     */
    private boolean getSearchDataAction(boolean isRefresh, int page) {
        // The method returns true only when the request succeeds and, for a refresh, at least one
        // place comes back. Errors, empty results and encoding failures return false.
        boolean b = false;

        try {
            PoiSearch poiSearch = new PoiSearch();

            // Requests page number page of places matching the name within range=5000 of lat and
            // lon. For example, a name of "Cafe A" is sent as query=Cafe+A.
            String url = "http://api.example:" + INFO.HOST_PORT
                    + "/api/poi/search.xml"
                    + "?ver=2&lbs_ver=3"
                    + "&query=" + URLEncoder.encode(palceName, "UTF-8")
                    + "&lat=" + lat + "&lon=" + lon + "&rawgps=true&range=5000&certified=false&page=" + page;

            Network.getNetwork(this).httpGetUpdate(url, poiSearch);

            if (poiSearch.getError() != null) {
                sendMessage(-1, poiSearch.getError().getErrorMessage());
            } else {
                if (isRefresh) {
                	// If the response has no pois object, the list keeps its previous value,
                	// initially empty, and so falls into the no-results path below.
                	if (poiSearch.getPois() != null)
                		poi_concises_alldate = poiSearch.getPois().getPoiConcises();

                    // 无相似地点，直接进入下一步
                    if (poi_concises_alldate == null || poi_concises_alldate.size() <= 0) {
                        // A null or empty list sends MESSAGE_SEARCH_NODATA and returns before
                        // MESSAGE_OPERADATA, so a successful refresh sends exactly one of the two
                        // messages.
                        sendMessage(MESSAGE_SEARCH_NODATA, getString(R.string.searcherr));

                        return b;
                    }

                    // 关闭加载
                    sendMessage(MESSAGE_OPERADATA, null);
                }

                // A non-refresh call without an error leaves the list untouched and still returns
                // true.
                b = true;
            }
        } catch (UnsupportedEncodingException e) {
        }

        return b;
    }
    
    /**
     * 距离处理
     * 
     * @param dou
     */
    private String processDestance(double dou) {

        StringBuffer sb = new StringBuffer();
        // Distances over 1000 m are shown in kilometres with two decimals in the default locale,
        // e.g. 1534.7 gives "1.53" plus place_home_distance_km. Distances up to and including 1000
        // m are truncated to whole metres, e.g. 999.9 gives 999 and 1000.0 gives 1000, plus
        // place_home_distance_m.
        if (dou > 1000.0) {
            double kilometer = dou / 1000;
            String strDistance = String.format("%1$.2f", kilometer);

            sb.append(strDistance);
            sb.append(getString(R.string.place_home_distance_km));
        } else {
            int result = new Double(dou).intValue();

            sb.append(result);
            sb.append(getString(R.string.place_home_distance_m));
        }

        return sb.toString();
    }
    

    public void onStart() {
        super.onStart();
        
        SharedPreferences pre = getSharedPreferences(
                "SETTING_Infos", MODE_PRIVATE);
        // Finishes on every start when the LOGINED flag in SETTING_Infos is false or absent.
        if (!pre.getBoolean("LOGINED", false))
            finish();
    }
    
    
    /**
	 * 附近地点列表适配器
	 */
	private class PlaceAdapter extends BaseAdapter {
		private LayoutInflater searchPlaceInflater;

		public PlaceAdapter(Context context) {
		    searchPlaceInflater = LayoutInflater.from(context);
		}

		public int getCount() {
		    // Count and items come straight from the shared vector, so a position indexes
		    // poi_concises_alldate and the item id is the position itself.
		    return poi_concises_alldate.size();
		}

		public PoiConcise getItem(int position) {
		    return poi_concises_alldate.get(position);
		}

		public long getItemId(int position) {
		    return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		    // Row views are reused when offered, so both text fields below are set on every call
		    // to avoid showing a previous row's values.
		    if (convertView == null)
		        convertView = searchPlaceInflater.inflate(R.layout.listitem_place_add, null);

		    // 地点名
		    TextView placeNameTextView = ((TextView) convertView.findViewById(R.id.listplace_tv_placename));
		    placeNameTextView.setText(getItem(position).getName());

		    // 距离
		    double dis = SomeUtil.getDistance(lat, lon, getItem(position).getLat(), getItem(position).getLon());
		    // When getDistance returns -1 the distance text is cleared.
		    TextView rangeTextView = ((TextView) convertView.findViewById(R.id.listplace_tv_distance));
		    // Distance is measured from the coordinates this screen received to each place's own
		    // lat and lon.
		    if (dis != -1) {
		        String distance = processDestance(dis);
		        rangeTextView.setText(distance);
		    } else {
		        rangeTextView.setText("");
		    }

		    return convertView;
		}
	}
}
