/*
 * Lets the user pick friends to @-mention and hands the result back to the activity that opened
 * this screen. Two friend lists, one for network "kai" and one for "sina.com", are read from a
 * cache file or POSTed for on worker threads. paiXu sorts each list by pinyin initial, inserts
 * letter header rows, and posts an AtFriendCache to the UI handler, which binds the list to its
 * adapter and index bar. Searching fills a separate result vector shown in a second list view per
 * tab. Checked rows appear as icons in a bottom bar, and submit joins every adapter's "@name "
 * strings into the static field chosen by the "from" extra.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.UploadDialog;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.UserAll;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.rec.SoundControlUpdateListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.PinYinHelper;
import com.quarivio.client.kaikai.view.ListIndexView;
import com.quarivio.client.kaikai.vo.UserSimaple;
import com.quarivio.client.kaikai.vo.UserSimaples;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shared boolean flags coordinate the UI thread and the loader threads. isLoading and
 * isLoadingMerge block refresh and search while a tab is fetching, isSearchingKai and
 * isSearchingSina block a second search, and isSearch marks that the search overlay is open.
 */
public class CheckinAtFriendActivity extends BaseActivity {
	String fromActivity;
	/**
	 * Replaced only by a non-empty "kai.ifsina" extra; only the exact string "false" stops the
	 * second list from loading, so the default value lets it load.
	 */
	String isSinaFriend = "isSinaFriend";
	private TextView titleTxtVie;
	private EditText searchEdt;
	private String query;
	private ImageView btnSearch;
	private ImageView SoundControl;
	/**
	 * Set when the search box is touched. While it is true, back clears the search instead of
	 * leaving, and the tab buttons do not reload their lists.
	 */
	private boolean isSearch = false;
	private String lbsLocationData = "";
	private ProgressBar progressbar;
	private ProgressBar progressbar1;
	private ProgressBar progressbar2;
	private ImageView btnRefreshImag;
	private View btnCancel;
	private View progress1;
	private View progress2;
	private View btnRefresh;
	private View btnKaikai;
	private View btnSina;
	private View View1;
	private View View2;
	private View View3;
	private View View4;
	private TextView indexTxtView1;
	private TextView indexTxtView2;
	private ListIndexView listIndexView1;
	private ListIndexView listIndexView2;
	private ListView listView1;
	private ListView listView2;
	private ListView listView3;
	private ListView listView4;
	private FriendListAdapter friendListAdapter1;
	private FriendListAdapter friendListAdapter2;
	private FriendListAdapter searchfriendListAdapter1;
	private FriendListAdapter searchfriendListAdapter2;
	/**
	 * Either "kaikai" or "sina"; it selects which tab the refresh, search and text-watcher paths
	 * act on.
	 */
	private String searchType = "kaikai";
	/**
	 * Starts true because onCreate begins loading the first list at once; it is cleared by
	 * AtFriendCache or by an error path in getKaiData.
	 */
	private boolean isLoading = true;
	private View middleview1;
	private View middleview2;
	/**
	 * File names passed to getCache and saveCache, one per tab, so the two friend lists are cached
	 * separately.
	 */
	private static String CHECK_IN_AT_FILE_NAME_KAI = "atcachekai";
	private static String CHECK_IN_AT_FILE_NAME_SINA = "atcachekaisina";
	/**
	 * Becomes true once the first list has been bound; after that, startLoadingKaiKaiData only
	 * reveals the existing list instead of reading the cache again.
	 */
	private boolean kaikaiallhas = false;
	/**
	 * Rows of the first tab, including blank header rows; indexArrayListKai runs parallel to it,
	 * index for index, holding each friend's full-name pinyin or "" for a header, and the search
	 * methods rely on that alignment.
	 */
	private Vector<UserSimaple> friendsVector1 = new Vector<UserSimaple>();
	private ArrayList<String> indexArrayListKai = new ArrayList<String>();
	private boolean isLoadingMerge = false;
	private boolean sinaallhas = false;
	private Vector<UserSimaple> friendsVector2 = new Vector<UserSimaple>();
	private ArrayList<String> indexArrayListSina = new ArrayList<String>();
	private View closeSearchOption;
	private HorizontalScrollView hScrollView;
	private LinearLayout linearLayout;
	/**
	 * Message codes handled by the handler built in onCreate: the two error codes hide a tab's
	 * spinners and toast the text, and the four flush codes refresh one adapter after its photos
	 * load.
	 */
	private static final int MESSAGE_LOADING_ERROR1 = 1;
	private static final int MESSAGE_LOADING_ERROR2 = 2;
	private static final int MESSAGE_FLUSH_IMAGE1 = 3;
	private static final int MESSAGE_FLUSH_IMAGE2 = 4;
	private static final int MESSAGE_FLUSH_IMAGE3 = 5;
	private static final int MESSAGE_FLUSH_IMAGE4 = 6;
	private Handler handler;
	private View bottomView;
	private Button btnSubmmit;
	private TextView bottom;
	/**
	 * Set by the long-click handler, because a long click that returns false is followed by a
	 * normal click, which would otherwise also open the recognizer; onResume resets it.
	 */
	private boolean ifBeenLongClick = false;
	private boolean isSearchingKai = false;
	/**
	 * Search results for the first tab, shown through listView2; the vector is cleared and
	 * refilled in place by each search.
	 */
	private Vector<UserSimaple> tempNameUser1 = new Vector<UserSimaple>();
	private boolean isSearchingSina = false;
	private Vector<UserSimaple> tempNameUser2 = new Vector<UserSimaple>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_friend);
		Bundle bundle = this.getIntent().getExtras();
		// getExtras() must be non-null and carry "from", otherwise this line or the submit handler
		// throws.
		fromActivity = bundle.getString("from");
		if (bundle.getString("kai.ifsina") != null
				&& !"".equals(bundle.getString("kai.ifsina"))) {
			isSinaFriend = bundle.getString("kai.ifsina");
		}
		// Created on the main thread in onCreate, so handleMessage and every Runnable posted here
		// run on the UI thread; worker threads reach it through sendMessage and handler.post.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_LOADING_ERROR1:// 联网获取开开数据错误
					progressbar.setVisibility(View.GONE);
					progressbar1.setVisibility(View.GONE);
					Toast.makeText(CheckinAtFriendActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_LOADING_ERROR2:// 获取新浪数据错误
					progressbar.setVisibility(View.GONE);
					progressbar2.setVisibility(View.GONE);
					Toast.makeText(CheckinAtFriendActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_FLUSH_IMAGE1:
					if (friendListAdapter1 != null) {
						friendListAdapter1.notifyDataSetChanged();
					}
					break;
				case MESSAGE_FLUSH_IMAGE2:
					if (friendListAdapter2 != null) {
						friendListAdapter2.notifyDataSetChanged();
					}
					break;
				case MESSAGE_FLUSH_IMAGE3:
					if (searchfriendListAdapter1 != null) {
						searchfriendListAdapter1.notifyDataSetChanged();
					}
					break;
				case MESSAGE_FLUSH_IMAGE4:
					if (searchfriendListAdapter2 != null) {
						searchfriendListAdapter2.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		};
		// Clears any earlier selection in all three static fields, so leaving without pressing
		// submit hands back null.
		CheckinActivity.selectAtUser = null;
		ShoutAcivity.at = null;
		StatusCommentActivity.selectAtUser = null;
		initUIComponents();
		// Spinners are shown before loading starts; AtFriendCache or an error message hides them
		// again.
		progressbar.setVisibility(View.VISIBLE);
		progress1.setVisibility(View.VISIBLE);
		progressbar1.setVisibility(View.VISIBLE);
		startLoadingKaiKaiData();
	}

	private void initUIComponents() {
		btnRefresh = findViewById(R.id.share_topbar_left_btn);
		btnRefreshImag = (ImageView) this
				.findViewById(R.id.share_topbar_left_btn_image);
		btnRefreshImag.setBackgroundResource(R.drawable.refresh);
		// Refresh acts only on the visible tab and only when that tab is idle; it calls the
		// network loaders directly, skipping the cache.
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchType.equals("kaikai")) {
					if (!isLoading) {
						progressbar.setVisibility(View.VISIBLE);
						progress1.setVisibility(View.VISIBLE);
						progressbar1.setVisibility(View.VISIBLE);
						startReadKaiData();
					}
				} else if (searchType.equals("sina")) {
					if (!isLoadingMerge) {
						progressbar.setVisibility(View.VISIBLE);
						progress2.setVisibility(View.VISIBLE);
						progressbar2.setVisibility(View.VISIBLE);
						startReadSinaData();
					}
				}
			}

		});
		titleTxtVie = (TextView) findViewById(R.id.share_topbar_name);
		titleTxtVie.setText(getString(R.string.fivebutton_text3));
		progressbar = (ProgressBar) this
				.findViewById(R.id.share_topbar_progress);
		progressbar.setVisibility(View.GONE);
		progress1 = this.findViewById(R.id.listviewprogress1);
		progressbar1 = (ProgressBar) this.findViewById(R.id.listviewpro1);
		progress1.setVisibility(View.GONE);
		progressbar1.setVisibility(View.GONE);
		progress2 = this.findViewById(R.id.listviewprogress2);
		progressbar2 = (ProgressBar) this.findViewById(R.id.listviewpro2);
		progress2.setVisibility(View.GONE);
		progressbar2.setVisibility(View.GONE);
		btnCancel = findViewById(R.id.share_topbar_right_btn);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckinAtFriendActivity.this.onBackPressed();
			}
		});
		btnSearch = (ImageView) findViewById(R.id.search_bt);
		searchEdt = (EditText) findViewById(R.id.search_et);
		SoundControl = (ImageView) findViewById(R.id.search_yuyin);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap does nothing while any load or search is still running, so two searches
				// never rebuild the same result vector at once.
				if (!isLoading&&!isLoadingMerge&&!isSearchingKai&&!isSearchingSina) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0); 
					
					query = searchEdt.getText().toString();
					// An empty query leaves search mode and shows a hint instead of searching.
					if (query != null && !query.equals("")) {

						if (searchType.equals("kaikai")) {
							isSearchingKai = true;
							getSearchFriendActionKai(query);

						} else if (searchType.equals("sina")) {
							isSearchingSina = true;
							getSearchFriendActionSina(query);
						}

					} else {
						closeSearchOption.setVisibility(View.GONE);
						isSearchingKai = false;
						isSearchingSina = false;
						Toast.makeText(CheckinAtFriendActivity.this,
								getString(R.string.please_enter_search_key),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		// Touching the box opens the search overlay; returning false lets the EditText still take
		// focus and place the cursor.
		searchEdt.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {
				closeSearchOption.setVisibility(View.VISIBLE);
				isSearch = true;
				return false;
			}

		});
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// actionId 0 is EditorInfo.IME_NULL, which Enter on a hardware keyboard sends; it
				// reuses the search button's path.
				if (actionId == 0) {
					btnSearch.performClick();
				}
				return false;
			}

		});
		searchEdt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Searches live as the text changes, but only when the current tab has finished
			// loading and has both its friends and pinyin lists. Clearing the text instead returns
			// to the full list, scrolls it to the top, and loads photos for the first 10 rows on a
			// worker thread before a flush message refreshes the adapter.
			public void afterTextChanged(Editable s) {
				if (!isSearchingKai && !isSearchingSina) {
					if (s.toString() != null && !s.toString().equals("")) {
						if (searchType.equals("kaikai") && !isLoading
								&& friendsVector1.size() != 0
								&& indexArrayListKai.size() != 0) {
							isSearchingKai = true;
							getSearchFriendActionKai(s.toString());

						} else if (searchType.equals("sina") && !isLoadingMerge
								&& friendsVector2.size() != 0
								&& indexArrayListSina.size() != 0) {
							isSearchingSina = true;
							getSearchFriendActionSina(s.toString());
						}
					} else {
						isSearchingKai = false;
						isSearchingSina = false;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchEdt.getWindowToken(), 0);
						if (searchType.equals("kaikai")) {
							View1.setVisibility(View.VISIBLE);
							View2.setVisibility(View.INVISIBLE);
							if (listView1 != null) {
								listView1.setSelection(0);
								new Thread() {
									public void run() {
										addUserSimaplePhoto(friendsVector1, 0,
												10);
										sendMessage(MESSAGE_FLUSH_IMAGE1, null);
									}
								}.start();
							}
						} else {
							View3.setVisibility(View.VISIBLE);
							View4.setVisibility(View.INVISIBLE);
							if (listView3 != null) {
								listView3.setSelection(0);
								new Thread() {
									public void run() {
										addUserSimaplePhoto(friendsVector2, 0,
												10);
										sendMessage(MESSAGE_FLUSH_IMAGE2, null);
									}
								}.start();
							}
						}
					}
				}

			}

		});
		closeSearchOption = findViewById(R.id.search_display_bg);
		// Tapping the overlay clears the text, which also runs the watcher's empty-text branch to
		// restore the full list. It then leaves search mode and hides the keyboard.
		closeSearchOption.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {
				searchEdt.setText("");
				closeSearchOption.setVisibility(View.GONE);
				isSearch = false;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
				return false;
			}

		});
		SoundControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipped when a long press has just happened, since that press already opened its
				// own dialog.
				if (!ifBeenLongClick) {
					RecognizerDialog iatDialog = new RecognizerDialog(
							CheckinAtFriendActivity.this, "appid=YOUR_IFLYTEK_APP_ID");
					iatDialog.setListener(new SoundControlRecongnizeListener(
							CheckinAtFriendActivity.this, "searchcontrol",
							searchEdt, btnSearch));
					iatDialog.setEngine("sms", null, null);
					iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
					iatDialog.show();
				}
			}

		});
		// On the first long press (FSOUNDREC defaults to true) a notice is shown, and confirming
		// clears the flag and uploads the keyword list. Afterwards, a stored "sound_p" value other
		// than empty or the literal "sound_p" opens the recognizer in "tabcontrol" mode with that
		// value as the engine parameter. Otherwise the keyword list is uploaded again.
		SoundControl.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				ifBeenLongClick = true;

				if (getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
						.getBoolean("FSOUNDREC", true)) {
					new AlertDialog.Builder(CheckinAtFriendActivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage(
									getString(R.string.sound_first_alert))
							.setPositiveButton(
									getString(R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											getSharedPreferences(
													"SETTING_Infos",
													MODE_PRIVATE).edit()
													.putBoolean("FSOUNDREC",
															false).commit();

											// 设置内容
											String content = new String(
													"撰写,写点评,签到,分享,附近点评,周围点评,看点评,附近好友,周围好友,找人,找好友,搜索好友,绑定,同步设置,绑定微博,私信,新消息,新私信,提到我的,提到我,艾特我的");
											try {
												UploadDialog uploadListenerDialog = new UploadDialog(
														CheckinAtFriendActivity.this,
														"appid=YOUR_IFLYTEK_APP_ID");
												uploadListenerDialog
														.setListener(new SoundControlUpdateListener(
																CheckinAtFriendActivity.this));
												// The keyword list is sent as UTF-8 bytes with
												// "dtt=keylist". Every Java platform supports UTF-8,
												// so the empty catch only satisfies the checked
												// exception.
												uploadListenerDialog
														.setContent(
																content.getBytes("utf-8"),
																"dtt=keylist",
																"kaikai");
												uploadListenerDialog.show();
											} catch (UnsupportedEncodingException e) {
											}
										}
									}).show();
				} else {
					String pare = getSharedPreferences(
							"SETTING_Infos",
							Context.MODE_PRIVATE).getString("sound_p", "");
					if (pare != null && !"".equals(pare)
							&& !"sound_p".equals(pare)) {
						RecognizerDialog isrDialog = new RecognizerDialog(
								CheckinAtFriendActivity.this, "appid=YOUR_IFLYTEK_APP_ID");
						isrDialog
								.setListener(new SoundControlRecongnizeListener(
										CheckinAtFriendActivity.this,
										"tabcontrol", null, null));
						isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
						isrDialog.setEngine(null, null, pare);
						isrDialog.show();

					} else {
						// 设置内容
						String content = new String(
								"撰写,写点评,签到,分享,附近点评,周围点评,看点评,附近好友,周围好友,找人,找好友,搜索好友,绑定,同步设置,绑定微博,私信,新消息,新私信,提到我的,提到我,艾特我的");
						try {
							UploadDialog uploadListenerDialog = new UploadDialog(
									CheckinAtFriendActivity.this,
									"appid=YOUR_IFLYTEK_APP_ID");
							uploadListenerDialog
									.setListener(new SoundControlUpdateListener(
											CheckinAtFriendActivity.this));
							uploadListenerDialog.setContent(
									content.getBytes("utf-8"),
									"dtt=keylist", "kaikai");
							uploadListenerDialog.show();
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
				// Returning false leaves the long click unconsumed, so a click event follows it;
				// ifBeenLongClick suppresses that click.
				return false;
			}

		});
		middleview1 = (View) findViewById(R.id.middleview1);
		middleview2 = (View) findViewById(R.id.middleview2);
		btnKaikai = (View) findViewById(R.id.search_kaikai);
		btnSina = (View) findViewById(R.id.search_sina);
		btnKaikai.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchType = "kaikai";
				findViewById(R.id.search_kaikai_on).setVisibility(View.VISIBLE);
				findViewById(R.id.search_kaikai_un).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.search_sina_on).setVisibility(View.INVISIBLE);
				findViewById(R.id.search_sina_un).setVisibility(View.VISIBLE);
				middleview1.setVisibility(View.VISIBLE);
				middleview2.setVisibility(View.GONE);
				// If the tab is still loading, only its spinner is shown. Otherwise, outside
				// search mode, startLoadingKaiKaiData either reads the cache or, once kaikaiallhas
				// is set, just reveals the bound list.
				if (isLoading) {
					progress1.setVisibility(View.VISIBLE);
					progressbar1.setVisibility(View.VISIBLE);
				} else {
					if (!isSearch) {
						progressbar.setVisibility(View.VISIBLE);
						progress1.setVisibility(View.VISIBLE);
						progressbar1.setVisibility(View.VISIBLE);
						startLoadingKaiKaiData();
					}
				}
			}
		});
		btnSina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchType = "sina";
				middleview1.setVisibility(View.GONE);
				middleview2.setVisibility(View.VISIBLE);
				findViewById(R.id.search_kaikai_on).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.search_kaikai_un).setVisibility(View.VISIBLE);
				findViewById(R.id.search_sina_on).setVisibility(View.VISIBLE);
				findViewById(R.id.search_sina_un).setVisibility(
						View.INVISIBLE);
				// Same rule for the second tab, using isLoadingMerge and startLoadingSinaData.
				if (isLoadingMerge) {
					progress2.setVisibility(View.VISIBLE);
					progressbar2.setVisibility(View.VISIBLE);
				} else {
					if (!isSearch) {
						progressbar.setVisibility(View.VISIBLE);
						progress2.setVisibility(View.VISIBLE);
						progressbar2.setVisibility(View.VISIBLE);
						startLoadingSinaData();
					}
				}
			}

		});
		View1 = findViewById(R.id.view1);
		listView1 = (ListView) findViewById(R.id.listview1);
		View2 = findViewById(R.id.view2);
		listView2 = (ListView) findViewById(R.id.listview2);
		View3 = findViewById(R.id.view3);
		listView3 = (ListView) findViewById(R.id.listview3);
		View4 = findViewById(R.id.view4);
		listView4 = (ListView) findViewById(R.id.listview4);
		// Adapter-to-list mapping: friendListAdapter1 to listView1 and friendListAdapter2 to
		// listView3 for the full lists, and the search adapters to listView2 and listView4.
		// View1/View2 toggle full versus search for the first tab, and View3/View4 for the second.
		friendListAdapter1 = new FriendListAdapter(this);
		listView1.setAdapter(friendListAdapter1);
		friendListAdapter2 = new FriendListAdapter(this);
		listView3.setAdapter(friendListAdapter2);
		searchfriendListAdapter1 = new FriendListAdapter(this);
		listView2.setAdapter(searchfriendListAdapter1);
		searchfriendListAdapter2 = new FriendListAdapter(this);
		listView4.setAdapter(searchfriendListAdapter2);

		indexTxtView1 = (TextView) findViewById(R.id.indexTxtView1);
		indexTxtView1.setVisibility(View.GONE);

		// Each index bar is paired with its tab's full list only, not with the search results.
		listIndexView1 = (ListIndexView) findViewById(R.id.listindexView1);
		listIndexView1.setPairedListView(listView1);
		listIndexView1.setIndexTxtView(indexTxtView1);
		indexTxtView2 = (TextView) findViewById(R.id.indexTxtView2);
		indexTxtView2.setVisibility(View.GONE);

		listIndexView2 = (ListIndexView) findViewById(R.id.listindexView2);
		listIndexView2.setPairedListView(listView3);
		listIndexView2.setIndexTxtView(indexTxtView2);
		// onScroll keeps the latest visible range. When scrolling stops, one thread loads photos
		// for that range and then posts a flush, and another calls removeUserSimaplePhoto with the
		// same range. The three listeners below repeat this with their own vector and flush code.
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (friendsVector1 != null) {
						new Thread() {
							public void run() {
								addUserSimaplePhoto(friendsVector1, firstItem,
										visbleCount);
								sendMessage(MESSAGE_FLUSH_IMAGE1, null);
							}
						}.start();
						new Thread() {
							public void run() {
								removeUserSimaplePhoto(friendsVector1,
										firstItem, visbleCount);
							}
						}.start();
					}
				}
			}
		});
		// Same scroll handling for the first tab's search results, refreshed by
		// MESSAGE_FLUSH_IMAGE3.
		listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (tempNameUser1 != null) {
						new Thread() {
							public void run() {
								addUserSimaplePhoto(tempNameUser1, firstItem,
										visbleCount);
								sendMessage(MESSAGE_FLUSH_IMAGE3, null);
							}
						}.start();
						new Thread() {
							public void run() {
								removeUserSimaplePhoto(tempNameUser1,
										firstItem, visbleCount);
							}
						}.start();
					}
				}
			}
		});
		// Same scroll handling for the second tab's full list, refreshed by MESSAGE_FLUSH_IMAGE2.
		listView3.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (friendsVector2 != null) {
						new Thread() {
							public void run() {
								addUserSimaplePhoto(friendsVector2, firstItem,
										visbleCount);
								sendMessage(MESSAGE_FLUSH_IMAGE2, null);
							}
						}.start();
						new Thread() {
							public void run() {
								removeUserSimaplePhoto(friendsVector2,
										firstItem, visbleCount);
							}
						}.start();
					}
				}
			}
		});
		// Same scroll handling for the second tab's search results, refreshed by
		// MESSAGE_FLUSH_IMAGE4.
		listView4.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (tempNameUser2 != null) {
						new Thread() {
							public void run() {
								addUserSimaplePhoto(tempNameUser2, firstItem,
										visbleCount);
								sendMessage(MESSAGE_FLUSH_IMAGE4, null);
							}
						}.start();
						new Thread() {
							public void run() {
								removeUserSimaplePhoto(tempNameUser2,
										firstItem, visbleCount);
							}
						}.start();
					}
				}
			}
		});

		bottom = (TextView) findViewById(R.id.at_friend_bottom);
		bottomView = findViewById(R.id.at_friend_bottom_bar);
		hScrollView = (HorizontalScrollView) bottomView
				.findViewById(R.id.hscroll_view);
		linearLayout = (LinearLayout) hScrollView
				.findViewById(R.id.hscroll_view_icon_bar);
		btnSubmmit = (Button) findViewById(R.id.btnSubmmit);
		// All four adapters are joined because a friend may be checked in either a full list or a
		// search list. For example, "ann" checked in listView1 and "bob" in listView4 give "@ann
		// @bob ".
		btnSubmmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fromActivity.equals("checkin")) {
					CheckinActivity.selectAtUser = friendListAdapter1
							.getAtNames()
							+ friendListAdapter2.getAtNames()
							+ searchfriendListAdapter1.getAtNames()
							+ searchfriendListAdapter2.getAtNames();
				} else if (fromActivity.equals("shout")) {
					ShoutAcivity.at = friendListAdapter1.getAtNames()
							+ friendListAdapter2.getAtNames()
							+ searchfriendListAdapter1.getAtNames()
							+ searchfriendListAdapter2.getAtNames();
				} else if (fromActivity.equals("comment")) {
					StatusCommentActivity.selectAtUser = friendListAdapter1
							.getAtNames()
							+ friendListAdapter2.getAtNames()
							+ searchfriendListAdapter1.getAtNames()
							+ searchfriendListAdapter2.getAtNames();
				}
				CheckinAtFriendActivity.this.onBackPressed();

			}
		});

		// The adapters were just created, so these calls start every selection map empty.
		friendListAdapter1.clearCheckedRecord();
		friendListAdapter2.clearCheckedRecord();
		searchfriendListAdapter1.clearCheckedRecord();
		searchfriendListAdapter2.clearCheckedRecord();
	}

	/**
	 * The search text is cleared first so a reloaded list is not shown filtered. Until the list
	 * has been bound once, the cache is read on a worker thread: a hit with rows goes to paiXu,
	 * and a miss falls back to the network read.
	 */
	private void startLoadingKaiKaiData() {
		searchEdt.setText("");
		if (!kaikaiallhas) {
			Toast.makeText(this,
					this.getResources().getString(R.string.searching_kaikai),
					Toast.LENGTH_SHORT).show();
			new Thread() {
				public void run() {
					// Set inside the thread, after the toast has already been shown on the UI
					// thread.
					isLoading = true;
					UserAll friendUserShow = new UserAll();
					boolean result = getCache(friendUserShow,
							CHECK_IN_AT_FILE_NAME_KAI);
					if (result) {
						if (friendUserShow.getUsers() != null) {
							friendsVector1 = friendUserShow.getUsers()
									.getUserSimaples();
						}
						if (friendsVector1 != null && friendsVector1.size() > 0) {
							paiXu(friendsVector1, "kaikai");
						}
					} else {
						startReadKaiData();
					}
				}
			}.start();
		} else {
			View1.setVisibility(View.VISIBLE);
			View2.setVisibility(View.INVISIBLE);
			isLoading = false;
			progress1.setVisibility(View.GONE);
			progressbar1.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
		}
	}

	private void startLoadingSinaData() {
		// Only the literal "false" counts as not bound; the toast is shown and the spinners are
		// hidden.
		if (isSinaFriend.equals("false")) {
			Toast.makeText(CheckinAtFriendActivity.this, "还没有绑定新浪哦~",
					Toast.LENGTH_LONG).show();
			progressbar2.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
		} else {
			searchEdt.setText("");
			if (!sinaallhas) {
				Toast.makeText(
						this,
						this.getResources().getString(R.string.searching_sina),
						Toast.LENGTH_SHORT).show();
				new Thread() {
					public void run() {
						isLoadingMerge = true;
						UserAll friendUserShow = new UserAll();
						boolean result = getCache(friendUserShow,
								CHECK_IN_AT_FILE_NAME_SINA);
						if (result) {
							if (friendUserShow.getUsers() != null) {
								friendsVector2 = friendUserShow.getUsers()
										.getUserSimaples();
							}
							if (friendsVector2 != null
									&& friendsVector2.size() > 0) {
								paiXu(friendsVector2, "sina");
							}
						} else {
							startReadSinaData();
						}
					}
				}.start();

			} else {
				View3.setVisibility(View.VISIBLE);
				View4.setVisibility(View.INVISIBLE);
				isLoadingMerge = false;
				progressbar.setVisibility(View.GONE);
				progress2.setVisibility(View.GONE);
				progressbar2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The flag is set before the thread starts, so the refresh and search guards see it at once.
	 */
	private void startReadKaiData() {
		isLoading = true;
		new Thread() {
			public void run() {
				getKaiData();
			}
		}.start();
	}

	/**
	 * Rejects an unbound second network before starting any thread.
	 */
	private void startReadSinaData() {
		if (isSinaFriend.equals("false")) {
			progressbar2.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.hasno_bindsina),
					Toast.LENGTH_LONG).show();
		} else {
			isLoadingMerge = true;
			new Thread() {
				public void run() {
					getSinaData();
				}
			}.start();
		}
	}

	/**
	 * Runs on a worker thread and reports failures through MESSAGE_LOADING_ERROR1. Every failure
	 * path clears isLoading so refresh works again.
	 */
	private void getKaiData() {
		if (locationManagerProxy != null) {
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		}
		String userID = getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
				.getString("MEID", "");
		// Without a stored MEID there is no user id to send, so the request is never made.
		if (userID == null || "".equals(userID)) {
			isLoading = false;
			sendMessage(MESSAGE_LOADING_ERROR1, this.getResources()
					.getString(R.string.findfriend_result_alertdialog_message));
			return;
		}
		String url = "http://api.service.example:" + INFO.HOST_PORT
				+ "/api/users/allfriend.xml";
		UserAll friendUserShow = null;
		friendUserShow = new UserAll();
		// POSTs id and network "kai". httpPostUpdate parses the reply into friendUserShow and
		// returns the raw bytes, which are cached only when the parsed list has rows.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("id", userID));
		nameValuePairs.add(new BasicNameValuePair("network", "kai"));
		final byte[] cache = Network.getNetwork(this).httpPostUpdate(url,
				nameValuePairs, friendUserShow);
		if (friendUserShow.getError() != null) {
			isLoading = false;
			sendMessage(MESSAGE_LOADING_ERROR1, friendUserShow.getError()
					.getErrorMessage());
		} else {
			UserSimaples userSimaples = friendUserShow.getUsers();
			if (userSimaples == null) {
				isLoading = false;
				sendMessage(MESSAGE_LOADING_ERROR1, this.getResources()
						.getString(R.string.findfriend_result_alertdialog_message));
			} else {
				// The old vector may still be shown by the adapter, so it is cleared on the UI
				// thread through the handler. The field points at the new vector right after, so
				// the new list is unaffected.
				if (friendsVector1 != null && friendsVector1.size() > 0) {
					final Vector<UserSimaple> oldVector = friendsVector1;
					handler.post(new Runnable() {
						public void run() {
							oldVector.clear();
							friendListAdapter1.notifyDataSetChanged();
						}
					});
				}
				friendsVector1 = userSimaples.getUserSimaples();
				// An empty reply is reported like a failed request; only a non-empty list is
				// sorted and cached.
				if (friendsVector1 != null && friendsVector1.size() > 0) {
					paiXu(friendsVector1, "kaikai");
					if (cache != null) {
						new Thread() {
							public void run() {
								saveCache(cache, CHECK_IN_AT_FILE_NAME_KAI);
							}
						}.start();
					}
				} else {
					sendMessage(MESSAGE_LOADING_ERROR1, this.getResources()
							.getString(R.string.findfriend_result_alertdialog_message));
					isLoading = false;
				}
			}
		}
	}

	/**
	 * Same flow as getKaiData for network "sina.com", using error code 2, isLoadingMerge,
	 * friendsVector2 and its own cache file.
	 */
	private void getSinaData() {
		if (locationManagerProxy != null) {
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		}
		String userID = getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
				.getString("MEID", "");
		if (userID == null || "".equals(userID)) {
			isLoadingMerge = false;
			sendMessage(MESSAGE_LOADING_ERROR2, this.getResources()
					.getString(R.string.findfriend_result_alertdialog_message));
			return;
		}
		String url = "http://api.service.example:" + INFO.HOST_PORT
				+ "/api/users/allfriend.xml";
		UserAll friendUserShow = null;
		friendUserShow = new UserAll();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("id", userID));
		nameValuePairs.add(new BasicNameValuePair("network", "sina.com"));
		final byte[] cache = Network.getNetwork(this).httpPostUpdate(url,
				nameValuePairs, friendUserShow);
		if (friendUserShow.getError() != null) {
			isLoadingMerge = false;
			sendMessage(MESSAGE_LOADING_ERROR2, friendUserShow.getError()
					.getErrorMessage());
		} else {
			UserSimaples userSimaples = friendUserShow.getUsers();
			if (userSimaples == null) {
				isLoadingMerge = false;
				sendMessage(MESSAGE_LOADING_ERROR2, this.getResources()
						.getString(R.string.findfriend_result_alertdialog_message));
			} else {
				if (friendsVector2 != null && friendsVector2.size() > 0) {
					final Vector<UserSimaple> oldVector = friendsVector2;
					handler.post(new Runnable() {
						public void run() {
							oldVector.clear();
							friendListAdapter2.notifyDataSetChanged();
						}
					});
				}
				friendsVector2 = userSimaples.getUserSimaples();
				if (friendsVector2 != null && friendsVector2.size() > 0) {
					paiXu(friendsVector2, "sina");
					if (cache != null) {
						new Thread() {
							public void run() {
								saveCache(cache, CHECK_IN_AT_FILE_NAME_SINA);
							}
						}.start();
					}
				} else {
					sendMessage(MESSAGE_LOADING_ERROR2, this.getResources()
							.getString(R.string.findfriend_result_alertdialog_message));
					isLoadingMerge = false;
				}
			}
		}
	}

	/**
	 * Compares only the uppercase pinyin initial of each name's first character, so names with the
	 * same initial compare equal. Collections.sort is stable, so those names keep their input
	 * order; a null initial also compares equal.
	 */
	private class CityComparator implements Comparator<UserSimaple> {
		public int compare(UserSimaple name1, UserSimaple name2) {
			String cityIndexStr1 = null;
			String cityIndexStr2 = null;

			cityIndexStr1 = PinYinHelper.changeCharBig(PinYinHelper
					.converterToIndex(name1.getScreen_name().substring(0, 1)));
			cityIndexStr2 = PinYinHelper.changeCharBig(PinYinHelper
					.converterToIndex(name2.getScreen_name().substring(0, 1)));

			if (cityIndexStr1 == null || cityIndexStr2 == null)
				return 0;

			// 拼音从"A"到"Z", 从小到大
			char cityIndexChar1 = cityIndexStr1.charAt(0);
			char cityIndexChar2 = cityIndexStr2.charAt(0);

			int ret = 0;

			if (cityIndexChar1 < cityIndexChar2) {
				ret = -1;
			} else if (cityIndexChar1 == cityIndexChar2) {
				ret = 0;
			} else {
				ret = 1;
			}

			return ret;
		}
	}

	/**
	 * Posted to the handler by paiXu, so it binds on the UI thread. It hands the sorted rows and
	 * header labels to the tab's adapter and index bar, marks the tab loaded, hides its spinners,
	 * and starts photo loading for the first 10 rows.
	 */
	private class AtFriendCache implements Runnable {
		Vector<UserSimaple> friendsVector;
		ArrayList<String> indexArrayList;
		String from;

		public AtFriendCache(Vector<UserSimaple> friendsVector,
				ArrayList<String> indexArrayList, String from) {
			this.friendsVector = friendsVector;
			this.indexArrayList = indexArrayList;
			this.from = from;
		}

		public void run() {

			if (from.equals("kaikai")) {
				new Thread() {
					public void run() {
						addUserSimaplePhoto(friendsVector, 0, 10);
						sendMessage(MESSAGE_FLUSH_IMAGE1, null);
					}
				}.start();
				isLoading = false;
				kaikaiallhas = true;
				listIndexView1.setListContent(indexArrayList);
				friendListAdapter1.setData(friendsVector);
				friendListAdapter1.setData2(indexArrayList);
				View1.setVisibility(View.VISIBLE);
				View2.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.GONE);
				progress1.setVisibility(View.GONE);
				progressbar1.setVisibility(View.GONE);
			} else {
				new Thread() {
					public void run() {
						addUserSimaplePhoto(friendsVector, 0, 10);
						sendMessage(MESSAGE_FLUSH_IMAGE2, null);
					}
				}.start();
				isLoadingMerge = false;
				sinaallhas = true;
				listIndexView2.setListContent(indexArrayList);
				friendListAdapter2.setData(friendsVector);
				friendListAdapter2.setData2(indexArrayList);
				View3.setVisibility(View.VISIBLE);
				View4.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.GONE);
				progress2.setVisibility(View.GONE);
				progressbar2.setVisibility(View.GONE);
			}
			// Text typed while the list was loading is applied now, but only for the visible tab
			// and only when its data are present.
			query = searchEdt.getText().toString();
			if (query != null && !query.equals("")) {

				if (searchType.equals("kaikai")
						&& friendsVector1.size() != 0
						&& indexArrayListKai.size() != 0) {
					isSearchingKai = true;
					getSearchFriendActionKai(query);

				} else if (searchType.equals("sina")
						&& friendsVector2.size() != 0
						&& indexArrayListSina.size() != 0) {
					isSearchingSina = true;
					getSearchFriendActionSina(query);
				}
			}
		}
	}

	/**
	 * Runs on the loader thread. Names are split by initial into digits, A–Z and everything else,
	 * each group is sorted, and the vector is refilled in the order digits, others, letters. A
	 * blank header row is then inserted before each letter group, plus one at the top when the
	 * first row is not a letter. Example with initials B, 7, A: rows become [7x, ann, bob], then
	 * [H, 7x, ann, bob], then [H, 7x, HA, ann, bob], then [H, 7x, HA, ann, HB, bob].
	 */
	private void paiXu(Vector<UserSimaple> friendsVector, String from) {
		ArrayList<UserSimaple> names1 = new ArrayList<UserSimaple>();
		ArrayList<UserSimaple> names2 = new ArrayList<UserSimaple>();
		ArrayList<UserSimaple> names3 = new ArrayList<UserSimaple>();
		for (int i = 0; i < friendsVector.size(); i++) {

			// A blank name is replaced because getView treats an empty or null screen name as a
			// header row.
			if (friendsVector.get(i).getScreen_name() == null
					|| "".equals(friendsVector.get(i).getScreen_name())) {
				friendsVector.get(i).setScreen_name("undefined");
			}

			char firstChar = (char) PinYinHelper
					.changeCharBig(
							PinYinHelper.converterToIndex(friendsVector.get(i)
									.getScreen_name().substring(0, 1)))
					.charAt(0);

			if (firstChar >= '0' && firstChar <= '9') {
				names1.add(friendsVector.get(i));

			} else if (firstChar >= 'A' && firstChar <= 'Z') {
				names3.add(friendsVector.get(i));
			} else {

				names2.add(friendsVector.get(i));
			}
		}
		Collections.sort(names1, new CityComparator());
		Collections.sort(names2, new CityComparator());
		Collections.sort(names3, new CityComparator());

		// The vector is emptied in place rather than replaced, because the caller's field still
		// refers to this object.
		if (friendsVector != null && friendsVector.size() > 0) {
			friendsVector.removeAllElements();
			friendsVector.clear();
		}

		// indexArrayList holds each row's uppercase initial and later the header labels; the tab's
		// pinyin list holds full-name pinyin for search. Both are filled in the same order as the
		// vector.
		ArrayList<String> indexArrayList = new ArrayList<String>();
		for (int i = 0; i < names1.size(); i++) {
			friendsVector.add(names1.get(i));
		}
		for (int i = 0; i < names2.size(); i++) {
			friendsVector.add(names2.get(i));
		}
		for (int i = 0; i < names3.size(); i++) {
			friendsVector.add(names3.get(i));
		}

		// rebuild the pinyin list so it stays aligned with the reloaded friends
		if (from.equals("kaikai")) {
			indexArrayListKai.clear();
		} else {
			indexArrayListSina.clear();
		}
		for (int i = 0; i < friendsVector.size(); i++) {
			indexArrayList.add(PinYinHelper.changeCharBig(PinYinHelper
					.converterToIndex(friendsVector.get(i).getScreen_name()
							.substring(0, 1))));
			if (from.equals("kaikai")) {
				indexArrayListKai.add(PinYinHelper.converterToIndex(friendsVector.get(i).getScreen_name()));
			} else {
				indexArrayListSina.add(PinYinHelper.converterToIndex(friendsVector.get(i).getScreen_name()));
			}
		}

		// Callers pass only non-empty vectors, so index 0 exists here.
		char fir = indexArrayList.get(0).charAt(0);
		if (fir > 'Z' || fir < 'A') {
			friendsVector.add(0, new UserSimaple());
			indexArrayList.add(0, "其他");
			if (from.equals("kaikai")) {
				indexArrayListKai.add(0, "");
			} else {
				indexArrayListSina.add(0, "");
			}
		}
		// indexOf finds the first row with each initial, and a header is inserted there in all
		// three lists so they stay aligned. Each letter is visited once, so its own new header is
		// never matched again.
		for (char index = 'A'; index <= 'Z'; index++) {
			String charStr = String.valueOf(index);
			int position = indexArrayList.indexOf(charStr);
			if (position != -1) {
				friendsVector.add(position, new UserSimaple());
				indexArrayList.add(position, charStr);
				if (from.equals("kaikai")) {
					indexArrayListKai.add(position, "");
				} else {
					indexArrayListSina.add(position, "");
				}
			}
		}
		// The binding must happen on the UI thread, and this method runs on a worker thread.
		handler.post((Runnable) new AtFriendCache(friendsVector, indexArrayList,
				from));
	}

	/**
	 * Runs on the UI thread, from a listener or from AtFriendCache. The first pass collects
	 * case-insensitive prefix matches on the screen name or on the aligned pinyin. The second pass
	 * appends names that contain the query without starting with it. Header rows are skipped
	 * because their screen names are empty.
	 */
	private void getSearchFriendActionKai(String name) {
		ArrayList<String> indexArrayList3 = new ArrayList<String>();
		if (tempNameUser1 != null && tempNameUser1.size() > 0) {
			tempNameUser1.removeAllElements();
			tempNameUser1.clear();
		}
		int length = name.length();

		ArrayList<UserSimaple> names = new ArrayList<UserSimaple>();
		for (int j = 0; j < friendsVector1.size(); j++) {

			String screenName = friendsVector1.get(j).getScreen_name();
			if (screenName != null && !screenName.equals("")) {
				// A query longer than the name cannot match, and this check also keeps
				// substring(0, length) in range.
				if (length <= screenName.length()) {
					if (screenName.substring(0, length).toUpperCase()
							.equals(name.toUpperCase())) {
						tempNameUser1.add(friendsVector1.get(j));
						names.add(friendsVector1.get(j));
					} else if (indexArrayListKai.get(j) != null
							&& !indexArrayListKai.get(j).equals("")) {
						if (length <= indexArrayListKai.get(j).length()) {
							if (indexArrayListKai.get(j).substring(0, length)
									.toUpperCase().equals(name.toUpperCase())) {
								tempNameUser1.add(friendsVector1.get(j));
								names.add(friendsVector1.get(j));
							}
						}
					}
				}
			}
		}
		for (int j = 0; j < friendsVector1.size(); j++) {

			String screenName = friendsVector1.get(j).getScreen_name();
			if (screenName != null && !screenName.equals("")) {
				if (length <= screenName.length()) {
					if (screenName.toUpperCase().contains(
							name.toUpperCase())&&!screenName.substring(0, length).toUpperCase()
							.equals(name.toUpperCase())) {
						tempNameUser1.add(friendsVector1.get(j));
					} else if (indexArrayListKai.get(j) != null
							&& !indexArrayListKai.get(j).equals("")) {
						if (length <= indexArrayListKai.get(j).length()) {
							if (indexArrayListKai.get(j).toUpperCase()
									.contains(name.toUpperCase())&&!indexArrayListKai.get(j).substring(0, length).toUpperCase()
									.equals(name.toUpperCase())) {
								tempNameUser1.add(friendsVector1.get(j));
							}
						}
					}

				}
			}
		}

		// Every row gets an empty label, then one separator row labeled search_fast goes after the
		// prefix matches. Query "li" over "Lily" and "Ali" gives [Lily, separator, Ali].
		if (tempNameUser1 != null && tempNameUser1.size() > 0) {
			for (int a = 0; a < tempNameUser1.size(); a++) {
				indexArrayList3.add("");
			}
			tempNameUser1.add(names.size(), new UserSimaple());
			indexArrayList3.add(names.size(), getString(R.string.search_fast));
			new Thread() {
				public void run() {
					addUserSimaplePhoto(tempNameUser1, 0, 10);
					sendMessage(MESSAGE_FLUSH_IMAGE3, null);
				}
			}.start();
			searchfriendListAdapter1.setData(tempNameUser1);
			searchfriendListAdapter1.setData2(indexArrayList3);
		} else {
			// The adapter either shows no data yet or holds this same tempNameUser1 vector, which
			// was just emptied, so the list shows as empty.
			searchfriendListAdapter1.notifyDataSetChanged();
			Toast.makeText(this, getString(R.string.findfriend_result_alertdialog_message),
					Toast.LENGTH_SHORT).show();
		}
		progress1.setVisibility(View.GONE);
		progressbar1.setVisibility(View.GONE);
		// The result view replaces the full list even when nothing matched, and search mode ends.
		View1.setVisibility(View.INVISIBLE);
		View2.setVisibility(View.VISIBLE);
		closeSearchOption.setVisibility(View.GONE);
		isSearch = false;
		isSearchingKai = false;

	}

	/**
	 * Same two-pass prefix-then-contains search as for the first tab, over friendsVector2 and
	 * indexArrayListSina, filling tempNameUser2 and showing View4.
	 */
	private void getSearchFriendActionSina(String name) {

		ArrayList<String> indexArrayList4 = new ArrayList<String>();
		if (tempNameUser2 != null && tempNameUser2.size() > 0) {
			tempNameUser2.removeAllElements();
			tempNameUser2.clear();
		}

		int length = name.length();

		ArrayList<UserSimaple> names = new ArrayList<UserSimaple>();
		for (int j = 0; j < friendsVector2.size(); j++) {

			String screenName = friendsVector2.get(j).getScreen_name();
			if (screenName != null && !screenName.equals("")) {
				if (length <= screenName.length()) {
					if (screenName.substring(0, length).toUpperCase()
							.equals(name.toUpperCase())) {
						tempNameUser2.add(friendsVector2.get(j));
						names.add(friendsVector2.get(j));
					} else if (indexArrayListSina.get(j) != null
							&& !indexArrayListSina.get(j).equals("")) {
						if (length <= indexArrayListSina.get(j).length()) {
							if (indexArrayListSina.get(j).substring(0, length)
									.toUpperCase().equals(name.toUpperCase())) {
								tempNameUser2.add(friendsVector2.get(j));
								names.add(friendsVector2.get(j));
							}
						}
					}
				}
			}
		}

		for (int j = 0; j < friendsVector2.size(); j++) {

			String screenName = friendsVector2.get(j).getScreen_name();
			if (screenName != null && !screenName.equals("")) {
				if (screenName.toUpperCase()
						.contains(name.toUpperCase())&&!screenName.substring(0, length).toUpperCase()
						.equals(name.toUpperCase())) {
					tempNameUser2.add(friendsVector2.get(j));
				} else if (indexArrayListSina.get(j) != null
						&& !indexArrayListSina.get(j).equals("")) {
					if (length <= indexArrayListSina.get(j).length()) {
						if (indexArrayListSina.get(j).toUpperCase()
								.contains(name.toUpperCase())&&!indexArrayListSina.get(j).substring(0, length).toUpperCase()
								.equals(name.toUpperCase())) {
							tempNameUser2.add(friendsVector2.get(j));
						}
					}
				}
			}
		}
		if (tempNameUser2 != null && tempNameUser2.size() > 0) {
			for (int a = 0; a < tempNameUser2.size(); a++) {
				indexArrayList4.add("");
			}
			// The separator is placed right after the prefix matches, as in the first tab's
			// search.
			tempNameUser2.add(names.size(), new UserSimaple());
			indexArrayList4.add(names.size(), getString(R.string.search_fast));
			new Thread() {
				public void run() {
					addUserSimaplePhoto(tempNameUser2, 0, 10);
					sendMessage(MESSAGE_FLUSH_IMAGE4, null);
				}
			}.start();
			searchfriendListAdapter2.setData(tempNameUser2);
			searchfriendListAdapter2.setData2(indexArrayList4);
			View3.setVisibility(View.INVISIBLE);
			View4.setVisibility(View.VISIBLE);
		} else {
			searchfriendListAdapter2.notifyDataSetChanged();
			View3.setVisibility(View.INVISIBLE);
			View4.setVisibility(View.VISIBLE);
			Toast.makeText(this, getString(R.string.findfriend_result_alertdialog_message),
					Toast.LENGTH_SHORT).show();
		}

		progress2.setVisibility(View.GONE);
		progressbar2.setVisibility(View.GONE);

		closeSearchOption.setVisibility(View.GONE);
		isSearch = false;
		isSearchingSina = false;
	}

	/**
	 * Selections are kept per adapter and keyed by row position. checkedViewMap maps a position to
	 * its icon in the bottom bar, and checkedViewMaps maps it to the list row view, so either side
	 * can uncheck the other.
	 */
	private class FriendListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private HashMap<Integer, View> checkedViewMap = new HashMap<Integer, View>();
		private HashMap<Integer, View> checkedViewMaps = new HashMap<Integer, View>();
		private View.OnClickListener mClickLsn;
		private Vector<UserSimaple> friends;
		ArrayList<String> list;
		CheckBox checkbox;

		public FriendListAdapter(Context ctx) {
			layoutInflater = LayoutInflater.from(ctx);
			if (friends != null && friends.size() > 0) {
				friends.removeAllElements();
				friends.clear();
			}
			// A row click toggles that row. A checked row has its icon removed and its box
			// cleared, and the bar hides when empty. Otherwise an icon is built from the row's
			// photo and name, tagged with the position, added to the bar, and the box is checked.
			mClickLsn = new View.OnClickListener() {
				public void onClick(View v) {
					int position = -1;
					Object positionObj = v.getTag(R.string.position_tag);
					if (positionObj instanceof Integer) {
						position = (Integer) positionObj;
					}

					if (checkedViewMap.containsKey(position)) {
						View itemView = checkedViewMap.get(position);
						removeViewFromBottomBar(itemView);
						checkedViewMap.remove(position);
						checkedViewMaps.remove(position);
						((CheckBox) (v.findViewById(R.id.friend_select)))
								.setChecked(false);
						if (linearLayout.getChildCount() <= 0) {
							setBottomBarVisibility(View.GONE);
						}
					} else {
						FriendProfileView fpView = new FriendProfileView();
						fpView.setImage(getFriendIcon(position));
						fpView.setText(getFriendName(position));
						View itemView = fpView.getInstance();
						itemView.setTag(R.string.position_tag, position);
						// Tapping an icon in the bar deselects its row: the stored row's checkbox
						// is cleared, the icon is removed, and the list is redrawn.
						itemView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View itemView) {
								int position = (Integer) itemView
										.getTag(R.string.position_tag);
								((CheckBox) (checkedViewMaps.get(position)
										.findViewById(R.id.friend_select)))
										.setChecked(false);
								View view = checkedViewMap.get(position);
								removeViewFromBottomBar(view);
								checkedViewMap.remove(position);
								checkedViewMaps.remove(position);
								if (linearLayout.getChildCount() <= 0) {
									setBottomBarVisibility(View.GONE);
								}
								FriendListAdapter.this.notifyDataSetChanged();
							}
						});
						addViewToBottomBar0(itemView);
						checkedViewMap.put(position, itemView);
						checkedViewMaps.put(position, v);
						((CheckBox) (v.findViewById(R.id.friend_select)))
								.setChecked(true);
						if (linearLayout.getChildCount() > 0) {
							setBottomBarVisibility(View.VISIBLE);
						}
					}
				}
			};
		}

		public String getAtNames() {
			StringBuffer sbuf = new StringBuffer();
			Iterator<Integer> itor = checkedViewMap.keySet().iterator();
			while (itor.hasNext()) {
				int position = itor.next();
				String name = ((TextView) checkedViewMap.get(position)
						.findViewById(R.id.friend_name_bottom)).getText().toString();
				sbuf.append(name == null ? null : ("@" + name + " "));
			}
			return sbuf.toString();
		}

		public void clearCheckedRecord() {
			this.checkedViewMap.clear();
			this.checkedViewMaps.clear();
		}

		public void setData(Vector<UserSimaple> friends) {
			this.friends = friends;
			this.notifyDataSetChanged();
		}

		public void setData2(ArrayList<String> List) {
			this.list = List;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return friends == null ? 0 : friends.size();
		}

		public String getFriendName(int position) {
			UserSimaple friend = getItem(position);
			return friend == null ? null : friend.getScreen_name();
		}

		public Bitmap getFriendIcon(int position) {
			UserSimaple friend = getItem(position);
			return friend == null ? null : friend.getProfile_image();
		}

		public UserSimaple getItem(int position) {
			return friends == null ? null : friends.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new view is inflated on every call, so the checkbox state is restored from
		 * checkedViewMaps each time. Rows with a null or empty screen name are drawn as gray
		 * headers labeled by list.get(position).
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			UserSimaple friend = getItem(position);
			if (friend.getScreen_name() == null
					|| friend.getScreen_name().equals("")) {
				view = layoutInflater.inflate(R.layout.city_list_item_index,
						null);
				view.setBackgroundColor(getResources().getColor(R.color.gray));
				((TextView) view.findViewById(R.id.city_index_item)).setText(list
						.get(position));
			} else {
				view = layoutInflater.inflate(R.layout.at_friend_list_item,
						null);
				checkbox = ((CheckBox) view.findViewById(R.id.friend_select));
				// The checkbox does not take clicks itself, so the row listener alone toggles
				// selection.
				checkbox.setClickable(false);
				ImageView friendIcon = (ImageView) view
						.findViewById(R.id.friend_portrait);
				TextView friendName = (TextView) view
						.findViewById(R.id.friend_name);
				view.setOnClickListener(mClickLsn);
				view.setTag(R.string.position_tag, position);
				if (checkedViewMaps.containsKey(position)) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
				Bitmap bmp = friend.getProfile_image();
				if (bmp != null) {
					friendIcon.setImageBitmap(bmp);
				} else {
					friendIcon.setImageResource(R.drawable.head_icon);
				}
				String name = friend.getScreen_name();
				if (name != null) {
					friendName.setText(name);
				} else {
					friendName.setText(null);
				}
			}
			return view;
		}
	}

	/**
	 * Bottom-bar icon; the layout is inflated and its image and text views are found when the
	 * object is built.
	 */
	private class FriendProfileView {
		private View rootview = getLayoutInflater().inflate(
				R.layout.at_friend_bottom_item, null);
		private ImageView imgView = (ImageView) rootview
				.findViewById(R.id.friend__icon_bottom);
		private TextView txtView = (TextView) rootview
				.findViewById(R.id.friend_name_bottom);

		public View getInstance() {
			return rootview;
		}

		public void setImage(Bitmap bmp) {
			if (bmp == null) {
				imgView.setImageResource(R.drawable.head_icon);
			} else {
				imgView.setImageBitmap(bmp);
			}
		}

		public void setText(String str) {
			txtView.setText(str);
		}
	}

	/**
	 * The back key goes through onBackPressed so the search-mode check applies; returning true
	 * consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * In search mode the first back only closes the search; a later back leaves with the
	 * slide-down animation.
	 */
	public void onBackPressed() {
		if (isSearch) {
			searchEdt.setText("");
			closeSearchOption.setVisibility(View.GONE);
			isSearch = false;
		} else {
			super.onBackPressed();
			setActivityAnimation(R.anim.in_from_up, R.anim.out_to_down);
		}
	}

	private void setBottomBarVisibility(int visiblity) {
		bottomView.setVisibility(visiblity);
		bottom.setVisibility(visiblity);
	}

	/**
	 * Each icon is 40 dp square with a 10 dp left margin, scaled by densityDpi/160; at 240 dpi
	 * that is 60 px with a 15 px margin. The scroll to the right end waits 100 ms so the new child
	 * has been laid out. The submit label shows the icon count.
	 */
	private void addViewToBottomBar0(View view) {
		float scaleFactor = getScacleFactor();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (40 * scaleFactor), (int) (40 * scaleFactor));
		params.setMargins((int) (10 * scaleFactor), 0, 0, 0);
		view.setLayoutParams(params);
		linearLayout.addView(view);
		handler.postDelayed(new Runnable() {
			public void run() {
				hScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
		btnSubmmit.setText(getString(R.string.confirm) + "(" + linearLayout.getChildCount() + ")");
	}

	private void removeViewFromBottomBar(View view) {
		linearLayout.removeView(view);
		btnSubmmit.setText(getString(R.string.confirm) + "(" + linearLayout.getChildCount() + ")");
	}

	private float getScacleFactor() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return ((float) displayMetrics.densityDpi) / 160.0f;
	}

	/**
	 * obj carries the toast text for the error codes and is null for flush codes. Negative codes
	 * become -1, which the handler's default case ignores.
	 */
	protected void sendMessage(int what, String content) {
		if (what < 0)
			what = -1;
		Message msg = Message.obtain(handler, what, content);
		msg.sendToTarget();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		// Clears the long-press marker when returning from a dialog or another screen, so the next
		// plain tap opens the recognizer.
		ifBeenLongClick = false;
	}

}
