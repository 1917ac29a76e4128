/*
 * Lets the user write a short status, optionally attach a photo and send it either as a check-in
 * at a place or as a plain status, with optional sharing to bound third-party accounts. onCreate
 * reads the place id, name and origin from the launching intent, wires the controls and restores
 * any saved draft on a background thread. The submit button starts a thread that calls
 * checkinDataAction or shoutDataAction, and these report back through handler messages that
 * handleMessage turns into toasts, dialogs or navigation. Photos come from the system camera, the
 * gallery or CameraActivity; from API level 8 on they go through a cache and CropActivity and are
 * reloaded in resume(). The fields updating, potoData, updatePhotoBitmap and degree are shared by
 * the UI thread and these worker threads.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.activity.CameraActivity;
import com.quarivio.client.kaikai.biz.PoiCheckin2;
import com.quarivio.client.kaikai.biz.ProfileRetrieve;
import com.quarivio.client.kaikai.biz.StatusUpdate;
import com.quarivio.client.kaikai.common.WordsCountWatcher;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.util.BitmapUtil;
import com.quarivio.client.kaikai.util.CameraStorageUtil;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.SNS;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckinActivity extends BaseActivity {

	/**
	 * Handler message codes run from here through CLOSE_LOADING_CHECK; they must stay distinct
	 * from one another, but they live apart from the request codes, which is why SHOW_LOADING and
	 * REQUEST_CODE_AT_INFO can both be 4.
	 */
	private static final int SHOW_LOADING = 4;
	private static final int CHANGE_CAMERA = 9;
	private static final int PHOTO_TOOBIG = 7;
	private static final int CLOSE_LOADING_TURN = 6;
	private static final int CLOSE_LOADING = 5;
	/**
	 * Public constant that is not read anywhere in this class.
	 */
	public static final int CHECKIN_ACTIVITY = 1;
	/**
	 * Request code for CheckinAtFriendActivity. It differs from the three photo request codes, so
	 * onActivityResult falls to its else branch, where only the RESULT_CANCELED check applies.
	 */
	private static final int REQUEST_CODE_AT_INFO = 4;
	/** change camera **/
	private int startCameraType = 0;
	private AlertDialog getPictureAlear;

	/**
	 * Request codes for the system camera (0), the gallery chooser (1) and the in-app
	 * CameraActivity (2). onActivityResult tells the photo sources apart by these codes.
	 */
	private static final int STARTFORRESULT_TAKEPHOTO = 0;
	private static final int STARTFORRESULT_UPDATEHOTO = 1;

	private static final int STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY = 2;
	/**
	 * File URI handed to the system camera as EXTRA_OUTPUT. The result handler reads the photo
	 * back from this path and then deletes the file.
	 */
	private Uri outputFileUri;

	/**
	 * Preview bitmap shown in potoImageView. It is recycled before it is replaced or cleared, and
	 * a non-null value counts as unsent data when leaving the screen.
	 */
	private Bitmap updatePhotoBitmap;

	private ImageView potoImageView;
	private EditText statusContentV;
	String shareMyLocation;
	String forPublic;
	String forPrivate;
	String syncToThirdParty;

	private TextView titleTxtVie;
	private ImageView syncToThirdPartyV;
	private View removePOIName;
	private View goNearbyPlace;
	private TextView operateInfoV;
	private ImageView atOrNotImg;

	private String fromw;

	private static final int MESSAGE_NODATA = 1;
	private static final int MESSAGE_NETERR = 2;
	private static final int MESSAGE_SUCCESS = 3;

	private View SoundControl;
	private View cameraImageView;
	private View btnSubmmit;
	/**
	 * Working copy of the bound accounts that the sync dialog edits. Its contents reach hadBindAll
	 * only when the dialog is confirmed.
	 */
	private Vector<SNS> tempAccounts = new Vector<SNS>();
	private View rotateAction;

	private View publicOrNotV;

	private AlertDialog synAler;
	/**
	 * Bound third-party accounts with their selection flags, loaded from KaiService. The selected
	 * keys become the site parameter of a request.
	 */
	private Vector<SNS> hadBindAll;
	private View btnBack;
	CheckBox tipingOrNot;
	private ProgressBar progressbar;
	private ProgressDialog progressDlg;
	private ProgressDialog waitingDialog;
	private String poiID = "";
	private String locationName = "";
	private View atOrNotV;

	private ProfileRetrieve profileRetrieve;

	/**
	 * Public and static, so other screens can read it; MESSAGE_SUCCESS stores the latest check-in
	 * result here before CheckinSuccessActivity starts.
	 */
	public static PoiCheckin2 promptInfo;
	private PoiCheckin2 poiCheckin;

	Thread updatephotoThread;
	/**
	 * Text for the next toast: a server error message, a server success message or the
	 * too-large-photo text. Worker threads set it before they post a message code.
	 */
	private String message = "";
	/**
	 * Image bytes sent with the request. A null value selects the text-only request form in both
	 * send methods.
	 */
	private byte[] potoData;
	/**
	 * Either "all" or "private". The visibility toggle switches between the two, and "private"
	 * forces sync=false whatever needToSyn says.
	 */
	private String param_visibility = "all";
	/**
	 * Rotation counter. 0 means the photo was never rotated, and the first rotate tap sets it to 1
	 * before the handler increments it, so it is at least 2 once a rotation succeeds. The send
	 * methods turn it into image_rotate.
	 */
	private int degree = 0;
	private boolean firstDegree = true;
	/**
	 * True while a send thread runs. It blocks a second submit and the photo picker. It is set
	 * inside the thread and cleared by the NODATA, NETERR, SUCCESS, PHOTO_TOOBIG and
	 * CLOSE_LOADING_CHECK messages, or when the progress dialog is cancelled.
	 */
	private boolean updating = false;
	private Drawable synImage;
	private Drawable unSynIme;
	/**
	 * Text of chosen mentions. onRestart inserts it at the cursor and then sets it back to null,
	 * so each value is inserted once.
	 */
	public static String selectAtUser;
	private CheckBox syntoAll;
	/**
	 * Static hand-off of a newly chosen place. When refresh is true, onResume copies newpoiName
	 * and newpoiID into the screen and clears the flag.
	 */
	public static boolean refresh = false;
	public static String newpoiID = "";
	public static String newpoiName = "";
	/**
	 * Static, so it is shared with other screens. It is true when the check-in should name the
	 * place; it is cleared when the place is removed or the screen was opened with placeEmpty.
	 */
	public static boolean addPlace = true;

	private final static int MESSAGE_DISMISS_DIALOG = 21;
	private final static int MESSAGE_BIND_DATA_TO_IMAGEVIEW = 22;
	private final int SDK_VERSION = Build.VERSION.SDK_INT;
	private static final int CHANGE_CAMERA_ALERT = 19;
	/**
	 * True when at least one bound account is selected for sharing. The send methods use it to
	 * choose between sync=true with a site list and sync=false.
	 */
	private boolean needToSyn = false;
	/**
	 * Set when the user leaves for the binding screen, so that onResume reloads the accounts and
	 * reopens the sync dialog.
	 */
	private boolean beenGotoSynSetting = false;
	/**
	 * Tells resume() which photo to load on return: 2 loads the original cached image, 3 loads the
	 * masked one, and 1 or 4 clear the photo. Any other value does nothing.
	 */
	public static int RESUME_FROM_WHICH = 0;
	/**
	 * Result codes returned by CameraActivity: 100 carries the photo as bytes in an extra, 99
	 * carries a file path.
	 */
	private static final int PICTURE_SOURCE_CUSTOM_CAMERA = 100;
	private static final int PICTURE_SOURCE_CAMERA = 99;
	private static final int SAVE_DATA_IF = 16;
	private static final int SAVE_DATA_ERROR = 17;
	private static final int SAVE_DATA_SDCARD_ERROR = 18;
	private static final int CLOSE_LOADING_CHECK = 20;
	public static boolean isCheckinSuccess = false;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shout);
		// Resets the static flags on each creation, because values left by an earlier instance of
		// this screen would otherwise carry over.
		isCheckinSuccess = false;
		addPlace = true;
		Bundle extras = getIntent().getExtras();
		poiID = extras.getString("com.quarivio.client.kaikai.poiID");
		locationName = extras.getString("com.quarivio.client.kaikai.poiName");
		fromw = extras.getString("com.quarivio.client.kaikai.fromw");
		synImage = getResources().getDrawable(R.drawable.shout_syn_b);
		unSynIme = getResources().getDrawable(R.drawable.shout_syn);
		initHandler();
		forPublic = getString(R.string.sendForPublic);
		forPrivate = getString(R.string.sendForPrivate);
		syncToThirdParty = getString(R.string.share_to_binding_sns);
		shareMyLocation = getString(R.string.share_my_location);
		operateInfoV = (TextView) findViewById(R.id.operate_info);
		operateInfoV.setText(forPublic);
		((TextView) findViewById(R.id.checkin_poi_name)).setText(locationName);
		TextView wordsCountV = (TextView) findViewById(R.id.words_ct);
		statusContentV = (EditText) findViewById(R.id.shout_et);

		statusContentV.setHint(R.string.shout_input_hint);
		statusContentV
				.addTextChangedListener(new WordsCountWatcher(wordsCountV));
		// The origin decides the place row: from placedetail or placehome the row stays but cannot
		// lead to place selection, and from placeEmpty the row is hidden and the send is not tied
		// to a place.
		if (fromw != null && "placedetail".equalsIgnoreCase(fromw)) {
			findViewById(R.id.checkin_poi_more).setVisibility(View.GONE);
		} else if (fromw != null && "placeEmpty".equalsIgnoreCase(fromw)) {
			findViewById(R.id.checkin_poi_layout).setVisibility(View.GONE);
			addPlace = false;
		} else if (fromw != null && "placehome".equalsIgnoreCase(fromw)) {
			findViewById(R.id.checkin_poi_more).setVisibility(View.GONE);
		}

		removePOIName = findViewById(R.id.cancel_poi_name);
		// Removing the place hides the row when the place came from placedetail or placehome, and
		// otherwise turns the label back into the choose-address prompt. In every case the place
		// is dropped from the send.
		removePOIName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromw != null && "placedetail".equalsIgnoreCase(fromw)) {
					findViewById(R.id.checkin_poi_layout)
							.setVisibility(View.GONE);
				} else if (fromw != null
						&& "placehome".equalsIgnoreCase(fromw)) {
					findViewById(R.id.checkin_poi_layout)
							.setVisibility(View.GONE);
				} else {
					((TextView) findViewById(R.id.checkin_poi_name))
							.setText(getString(R.string.choose_address));
				}
				addPlace = false;
			}
		});
		goNearbyPlace = findViewById(R.id.go_poi_frame);
		goNearbyPlace.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Place selection opens only when the screen was not started from placedetail or
				// placehome; REORDER_TO_FRONT brings back an existing PlaceHomeActivity instead of
				// stacking a new one.
				if ((fromw == null)
						|| (!"placedetail".equalsIgnoreCase(fromw) && !"placehome"
								.equalsIgnoreCase(fromw))) {
					Intent intentToPlace = new Intent(CheckinActivity.this,
							PlaceHomeActivity.class);
					intentToPlace.putExtra("com.quarivio.client.kaikai.from",
							"checkin");
					intentToPlace.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intentToPlace);
				}
			}
		});

		syncToThirdPartyV = (ImageView) findViewById(R.id.sync_to_third_party);

		// The sharing icon shows as active when any bound account is already selected; an empty or
		// null result is replaced by an empty vector so later loops need no null check.
		hadBindAll = KaiService.getAllSynchronize();
		if (hadBindAll != null && hadBindAll.size() > 0) {
			for (int i = 0; i < hadBindAll.size(); i++) {
				boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
				if (tempBoo) {
					syncToThirdPartyV.setImageDrawable(synImage);
					needToSyn = true;
				}
			}
		} else {
			hadBindAll = new Vector<SNS>();
		}

		// Opens the account-selection dialog. The header checkbox and its row select or clear
		// every account, each list row toggles one account, and Confirm writes the choices back.
		syncToThirdPartyV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View shoutCamrea = LayoutInflater.from(CheckinActivity.this)
						.inflate(R.layout.shout_synchronize, null);

				final ListView synList = (ListView) shoutCamrea
						.findViewById(R.id.shout_syn_list);
				final View pgbar = shoutCamrea
						.findViewById(R.id.shout_syn_pbar);

				final View synTop = shoutCamrea
						.findViewById(R.id.shout_syn_top);
				syntoAll = (CheckBox) shoutCamrea
						.findViewById(R.id.shout_syn_top_cb);

				syntoAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A CheckBox has already toggled itself when onClick runs, so isChecked
						// gives the new state. The adapter is rebuilt so every row shows the
						// changed flags.
						if (!syntoAll.isChecked()) {
							syntoAll.setChecked(false);
							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(false);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										CheckinActivity.this);
								synList.setAdapter(syAdapter);
							}
						} else {
							syntoAll.setChecked(true);
							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(true);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										CheckinActivity.this);
								synList.setAdapter(syAdapter);
							}
						}
					}
				});

				// The header row toggles the checkbox itself, so it tests the old state and
				// inverts it. Apart from that it mirrors the checkbox handler.
				synTop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (syntoAll.isChecked()) {
							syntoAll.setChecked(false);
							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(false);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										CheckinActivity.this);
								synList.setAdapter(syAdapter);
							}
						} else {
							syntoAll.setChecked(true);
							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(true);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										CheckinActivity.this);
								synList.setAdapter(syAdapter);
							}
						}
					}
				});

				View toSetSyn = shoutCamrea
						.findViewById(R.id.shout_syn_buttom_button);
				toSetSyn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent toBind = new Intent(CheckinActivity.this,
								BindThirdPartyMicroBlog.class);
						CheckinActivity.this.startActivity(toBind);
						// Makes onResume reload the bindings and reopen this dialog once the user
						// returns from the binding screen.
						beenGotoSynSetting = true;
						synAler.dismiss();
					}
				});

				if (hadBindAll != null) {
					// Must run after syntoAll is assigned above, since it sets the header checkbox
					// from the copied flags.
					synchronizeBindToTemp();
					SynchronizeAdapter syAdapter = new SynchronizeAdapter(
							CheckinActivity.this);
					synList.setAdapter(syAdapter);
					pgbar.setVisibility(View.GONE);

					synAler = new AlertDialog.Builder(CheckinActivity.this)
							.setTitle(
									getString(R.string.shout_synchronize_select))
							.setView(shoutCamrea)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Confirm copies the working flags back and persists
											// them. needToSyn follows the header checkbox, which
											// the adapter keeps checked while any account is
											// selected.
											synchronizeTempToBind();
											if (syntoAll.isChecked()) {
												syncToThirdPartyV
														.setImageDrawable(synImage);
												needToSyn = true;
											} else {
												syncToThirdPartyV
														.setImageDrawable(unSynIme);
												needToSyn = false;
											}
										}
									})
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											if (hadBindAll != null) {
											}
										}
									}).show();
				}
			}
		});

		publicOrNotV = findViewById(R.id.public_or_not);
		publicOrNotV.setClickable(true);
		publicOrNotV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to private hides the sharing controls, because a private send always
				// goes out with sync=false.
				if ("all".equals(param_visibility)) {
					param_visibility = "private";
					operateInfoV.setText("私密");
					findViewById(R.id.sync_to_third_party_bg).setVisibility(
							View.GONE);
				} else if ("private".equals(param_visibility)) {
					param_visibility = "all";
					operateInfoV.setText("公开");
					findViewById(R.id.sync_to_third_party_bg).setVisibility(
							View.VISIBLE);
				}
			}
		});
		tipingOrNot = (CheckBox) findViewById(R.id.add_place);
		tipingOrNot
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Sets the hint label for the tips flag; the checkbox value itself is read
						// when the request is built.
						if (isChecked) {
							operateInfoV.setText("同时作为一条点评");
						} else {
							operateInfoV.setText("");
						}
					}
				});

		atOrNotV = findViewById(R.id.at_friend_bg);
		atOrNotImg = (ImageView) atOrNotV.findViewById(R.id.at_friend);
		atOrNotV.setClickable(true);
		atOrNotV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckinActivity.this,
						CheckinAtFriendActivity.class);
				intent.putExtra("from", "checkin");
				// Tells CheckinAtFriendActivity whether any bound account has the key tested
				// below; the answer is "false" when no accounts are bound.
				if (hadBindAll != null && hadBindAll.size() > 0) {
					boolean hadSina = false;
					for (int i = 0; i < hadBindAll.size(); i++) {
						if ("sina.com".equals(hadBindAll.get(i).getKey())) {
							hadSina = true;
						}
					}
					if (hadSina) {
						intent.putExtra("kai.ifsina", "true");
					} else {
						intent.putExtra("kai.ifsina", "false");
					}
				} else {
					intent.putExtra("kai.ifsina", "false");
				}
				CheckinActivity.this.startActivityForResult(intent,
						REQUEST_CODE_AT_INFO);
				CheckinActivity.this.setActivityAnimation(R.anim.in_from_down,
						R.anim.out_to_up);
			}
		});

		btnBack = findViewById(R.id.share_topbar_left_btn);
		titleTxtVie = (TextView) findViewById(R.id.share_topbar_name);
		titleTxtVie.setText("分享");
		progressbar = (ProgressBar) findViewById(R.id.share_topbar_progress);
		progressbar.setVisibility(View.GONE);
		btnSubmmit = findViewById(R.id.share_topbar_right_btn);
		((ImageView) findViewById(R.id.share_topbar_right_im))
				.setBackgroundResource(R.drawable.share_btn_submmit);

		// Both fields refer to the same view: one is used for the click listener and one for
		// setting the bitmap.
		cameraImageView = (View) findViewById(R.id.shout_poto_imageview);
		potoImageView = (ImageView) findViewById(R.id.shout_poto_imageview);

		cameraImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is refused while a send is running, because a new photo would replace
				// potoData while the upload still uses it.
				if (updating == false) {
					SharedPreferences preferences = getSharedPreferences(
							"SETTING_Infos", 0);
					String ctype = preferences
							.getString("camera_true", "");
					if ("camera_false".equals(ctype)) {
						startCameraType = 1;
					}
					View shoutCamrea = LayoutInflater
							.from(CheckinActivity.this).inflate(
									R.layout.shout_camrea, null);
					if (startCameraType == 1) {
						((Button) shoutCamrea.findViewById(R.id.shout_b5))
								.setText(getString(R.string.usekai_camera_button));
					}
					getPictureAlear = new AlertDialog.Builder(
							CheckinActivity.this)
							.setTitle(getString(R.string.get_picture))
							.setView(shoutCamrea).show();

					Button fromCamrea = (Button) shoutCamrea
							.findViewById(R.id.shout_b5);
					fromCamrea.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getPictureAlear != null) {
								getPictureAlear.dismiss();
							}
							if (startCameraType == 1) {
								Intent intent = new Intent(
										CheckinActivity.this,
										CameraActivity.class);
								startActivityForResult(intent,
										STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY);
							} else {
								// The system camera writes to a fixed file on external storage.
								// Without mounted storage it cannot, so the user is told instead.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									File tmpFile = new File(
											Environment
													.getExternalStorageDirectory(),
											"kai_tpoto.jpg");
									outputFileUri = Uri.fromFile(tmpFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											outputFileUri);
									startActivityForResult(intent,
											STARTFORRESULT_TAKEPHOTO);
								} else {
									sendMessage(CHANGE_CAMERA_ALERT, null);
								}
							}
						}
					});
					Button fromLocal = (Button) shoutCamrea
							.findViewById(R.id.shout_b6);
					fromLocal.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								startActivityForResult(Intent.createChooser(
										intent, getString(R.string.select_picture)),
										STARTFORRESULT_UPDATEHOTO);
							} catch (ActivityNotFoundException ex) {
							}
							if (getPictureAlear != null) {
								getPictureAlear.dismiss();
							}
						}
					});

					Button btnClearImage = (Button) shoutCamrea
							.findViewById(R.id.shout_b8);
					// Clear is offered only when there are photo bytes to drop.
					if (potoData == null) {
						btnClearImage.setVisibility(View.GONE);
					} else {
						btnClearImage.setVisibility(View.VISIBLE);
					}
					btnClearImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clearing drops both the preview and the bytes, so the next send goes
							// out as text only.
							potoImageView.setImageDrawable(null);
							rotateAction.setVisibility(View.GONE);

							if (updatePhotoBitmap != null) {
								updatePhotoBitmap.recycle();
								updatePhotoBitmap = null;
							}
							potoData = null;
							if (getPictureAlear != null) {
								getPictureAlear.dismiss();
							}
						}
					});

					Button fromCancel = (Button) shoutCamrea
							.findViewById(R.id.shout_b7);
					fromCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (getPictureAlear != null) {
								getPictureAlear.dismiss();
							}
						}
					});
				} else {
					Toast.makeText(CheckinActivity.this,
							getString(R.string.shout_waiting),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(statusContentV.getWindowToken(), 0);

				// Leaves at once with RESULT_CANCELED when there is neither a photo nor text;
				// otherwise the handler asks whether to save a draft.
				if (updatePhotoBitmap == null
						&& (statusContentV.getText().toString() == null || ""
								.equals(statusContentV.getText().toString()))) {
					setResult(RESULT_CANCELED);
					finish();
					setActivityAnim();
				} else {
					sendMessage(SAVE_DATA_IF, null);
				}

			}
		});
		btnSubmmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(statusContentV.getWindowToken(), 0);

				// On cancel the dialog interrupts the send thread and clears updating, so the user
				// can submit again.
				if (updating == false) {
					if (progressDlg == null) {
						progressDlg = ProgressDialog.show(CheckinActivity.this,
								null, getString(R.string.shout_waiting), true,
								true, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										if (updatephotoThread != null) {
											updatephotoThread.interrupt();
											updatephotoThread = null;
										}
										updating = false;
										progressDlg = null;
									}
								});
					} else {
						progressDlg.show();
					}
					updatephotoThread = new Thread() {
						public void run() {
							updating = true;
							// A send is a check-in only when a place is attached and its id is
							// non-empty; otherwise it goes out as a plain status, which still
							// names the place when addPlace is true.
							if (addPlace && poiID != null && !"".equals(poiID)) {
								checkinDataAction(potoData);
							} else {
								shoutDataAction(potoData);
							}
						}
					};
					updatephotoThread.start();
				} else {
					Toast.makeText(CheckinActivity.this,
							getString(R.string.shout_waiting),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		rotateAction = (View) findViewById(R.id.shout_by);
		rotateAction.setVisibility(View.GONE);
		rotateAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The thread only records the first rotation and posts a message; the rotation
				// itself runs in the handler on the UI thread.
				if (updating == false) {
					new Thread() {
						@Override
						public void run() {
							if (firstDegree) {
								degree = 1;
								firstDegree = false;
							}
							sendMessage(CLOSE_LOADING_TURN, null);
						}
					}.start();
				}
			}
		});

		// Restores a draft saved by the save dialog. The saved picture is decoded from
		// /kaikai/TSend.jpg and encoded again as PNG into potoData, and CLOSE_LOADING then shows
		// it. View updates go through runOnUiThread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				SharedPreferences preferences = getSharedPreferences(
						"SETTING_Infos", 0);
				if (preferences.getBoolean("SEND_SAVE_PIC", false)) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (progressDlg == null) {
								progressDlg = ProgressDialog.show(
										CheckinActivity.this, null,
										getString(R.string.shout_waiting),
										true, true);
							} else {
								progressDlg.show();
							}
						}
					});
					Bitmap bmp = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									+ "/kaikai/TSend.jpg");
					if (bmp != null) {
						updatePhotoBitmap = bmp;
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						updatePhotoBitmap.compress(CompressFormat.PNG, 100,
								out);
						potoData = out.toByteArray();
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					sendMessage(CLOSE_LOADING);
				}

				// Saved text is read again inside the runnable and put into the editor on the UI
				// thread.
				if (preferences.getBoolean("SEND_SAVE_TEXT", false)) {
					runOnUiThread(new Runnable() {
						public void run() {
							SharedPreferences preferences = getSharedPreferences(
									"SETTING_Infos", 0);
							statusContentV
									.setText(preferences
											.getString(
													"SEND_SAVE_TEXT_CONT",
													""));
						}
					});
				}
			}
		};
		thread.start();

		SoundControl = (View) findViewById(R.id.place_search_left_iv);
		SoundControl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speech input: the listener writes the recognized text into the status editor.
				// The engine is set to "sms" with a 16 kHz sample rate.
				RecognizerDialog iatDialog = new RecognizerDialog(
						CheckinActivity.this, "appid=YOUR_APP_ID");
				iatDialog.setListener(new SoundControlRecongnizeListener(
						CheckinActivity.this, "searchcontrol", statusContentV,
						null));
				iatDialog.setEngine("sms", null, null);
				iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
				iatDialog.show();
			}
		});
	}

	protected void onRestart() {
		super.onRestart();
		// Inserts the chosen mentions at the cursor with a 140-character cap. Example: with 136
		// characters typed and the cursor at the end, "@ab @cd " gives 144, so it is cut to
		// 140-136=4 characters, "@ab ". That ends in a space, so it is kept and the text reaches
		// exactly 140. When the cut does not end in a space, it is shortened to before its last
		// "@", so no mention is left half-typed.
		String text = statusContentV.getText().toString();
		int haslength = statusContentV.getSelectionEnd();
		if (selectAtUser != null && !selectAtUser.equals("")) {
			String in = text.substring(0, haslength) + selectAtUser
					+ text.substring(haslength, text.length());
			if (in.length() > 140) {
				// When the text alone already has 140 or more characters, the mentions are
				// inserted untrimmed.
				if ((140 - text.length()) > 0) {
					selectAtUser = selectAtUser.substring(0, 140
							- text.length());
					if (!selectAtUser.substring(selectAtUser.length() - 1,
							selectAtUser.length()).equals(" ")) {
						selectAtUser = selectAtUser.substring(0, selectAtUser
								.lastIndexOf("@"));
					}
					in = text.substring(0, haslength) + selectAtUser
							+ text.substring(haslength, text.length());
				}
			}
			statusContentV.setText(in);
			// The cursor goes after the inserted mentions but never past index 140.
			if (selectAtUser.length() + haslength > 140) {
				statusContentV.setSelection(140);
			} else {
				statusContentV.setSelection(selectAtUser.length() + haslength);
			}
			selectAtUser = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBackPressed, so both ways of leaving share the draft check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(statusContentV.getWindowToken(), 0);
		// Finishes only when the photo and the text are both empty; otherwise the save-draft
		// dialog decides.
		if (updatePhotoBitmap == null
				&& (statusContentV.getText().toString() == null || ""
						.equals(statusContentV.getText().toString()))) {
			if (updatePhotoBitmap != null && (!updatePhotoBitmap.isRecycled())) {
				updatePhotoBitmap.recycle();
				updatePhotoBitmap = null;
			}
			if (potoData != null) {
				potoData = null;
			}
			finish();
			setActivityAnim();
		} else {
			sendMessage(SAVE_DATA_IF, null);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences preferences = getSharedPreferences(
				"SETTING_Infos", 0);
		// Closes the screen when the LOGINED preference is not true.
		boolean login = preferences.getBoolean("LOGINED", false);
		if (!login) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updatePhotoBitmap != null && (!updatePhotoBitmap.isRecycled())) {
			updatePhotoBitmap.recycle();
			updatePhotoBitmap = null;
		}
		if (potoData != null) {
			potoData = null;
		}

		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the binding screen reloads the accounts, recomputes the icon and
		// needToSyn from the new flags, and then reopens the sync dialog with performClick.
		if (beenGotoSynSetting) {
			beenGotoSynSetting = false;
			hadBindAll = KaiService.getAllSynchronize();
			syncToThirdPartyV.setImageDrawable(unSynIme);
			needToSyn = false;
			if (hadBindAll != null && hadBindAll.size() > 0) {
				for (int i = 0; i < hadBindAll.size(); i++) {
					boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
					if (tempBoo) {
						syncToThirdPartyV.setImageDrawable(synImage);
						needToSyn = true;
					}
				}
			} else {
				hadBindAll = new Vector<SNS>();
			}
			syncToThirdPartyV.performClick();
		}
		// Applies a place chosen on another screen. An empty id means no place, which hides the
		// row and makes the send a plain status.
		if (refresh) {
			refresh = false;
			((TextView) findViewById(R.id.checkin_poi_name)).setText(newpoiName);
			poiID = newpoiID;
			addPlace = !"".equals(poiID);
			findViewById(R.id.checkin_poi_layout).setVisibility(addPlace ? View.VISIBLE : View.GONE);
		}
		if ((poiID == null && "".equals(newpoiID))
				|| !"".equals(poiID) || "".equals(newpoiID)) {
		}
		// Loads or clears the photo after a crop step, according to RESUME_FROM_WHICH.
		resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from CameraActivity. Its result code names the format: 100 returns the bytes in
		// an extra, 99 returns a path that is decoded and encoded again as JPEG at quality 100
		// before processing.
		if (requestCode == STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY) {
			if (data == null) {
				return;
			}
			byte[] potoData1 = null;
			String photoPath = null;
			switch (resultCode) {
			case PICTURE_SOURCE_CUSTOM_CAMERA:
				potoData1 = data
						.getByteArrayExtra("com.quarivio.client.kaikai."
								+ "photo_byte");
				if (potoData1 != null) {
					try {
						// From API level 8 on, the processed bytes are cached as ORIGINAL_IMAGE
						// and CropActivity opens; resume() later reloads the result. Older levels
						// use the bytes directly and show a resized preview.
						potoData1 = CameraStorageUtil
								.processingPitSize(potoData1);
						if (potoData1 != null) {
							if (SDK_VERSION >= 8) {
								boolean isSaved = BitmapUtil
										.saveBytesDataToCache(
												potoData1,
												"ORIGINAL_IMAGE");
								toCropActivity(isSaved);
							} else {
								potoData = potoData1;
								updatePhotoBitmap = BitmapUtil
										.byteToResizedBitmap(potoData1);
								sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW);
							}
						}
					} catch (OutOfMemoryError e) {
						sendMessage(MESSAGE_DISMISS_DIALOG);
						potoData = null;
						if (updatePhotoBitmap != null) {
							updatePhotoBitmap.recycle();
							updatePhotoBitmap = null;
						}
						finish();
					}
				}
				break;
			case PICTURE_SOURCE_CAMERA:
				photoPath = data
						.getStringExtra("com.quarivio.client.kaikai."
								+ "photo_path");
				if (photoPath != null) {
					Bitmap bmp = BitmapFactory.decodeFile(photoPath);
					if (bmp != null) {
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						bmp.compress(CompressFormat.JPEG, 100, outStream);
						// This local shadows the field; the field is set only through
						// this.potoData in the older-level branch.
						byte[] potoData = outStream.toByteArray();
						try {
							outStream.close();
						} catch (IOException e) {
						}
						if (bmp != null) {
							bmp.recycle();
						}
						try {
							potoData = CameraStorageUtil
									.processingPitSize(potoData);
							if (potoData != null) {
								if (SDK_VERSION >= 8) {
									boolean isSaved = BitmapUtil
											.saveBytesDataToCache(
													potoData,
													"ORIGINAL_IMAGE");
									toCropActivity(isSaved);
								} else {
									this.potoData = potoData;
									updatePhotoBitmap = BitmapUtil
											.byteToResizedBitmap(potoData);
									sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW);
								}
							}
						} catch (OutOfMemoryError e) {
							sendMessage(MESSAGE_DISMISS_DIALOG);
							this.potoData = null;
							if (updatePhotoBitmap != null) {
								updatePhotoBitmap.recycle();
							}
							finish();
						}
					}
				}
				break;
			}
		} else {
			if (resultCode == RESULT_OK) {
				rotateAction.setVisibility(View.GONE);
				// The camera photo is read in full from the EXTRA_OUTPUT file on a worker thread,
				// processed, and the file deleted. A missing or unreadable file, or a null URI,
				// brings up the dialog that offers the in-app camera.
				if (requestCode == STARTFORRESULT_TAKEPHOTO) {
					sendMessage(SHOW_LOADING);
					new Thread() {

						public void run() {
							if (outputFileUri != null) {
								String filePath = outputFileUri.getPath();
								try {
									File file = new File(filePath);
									if (file.exists() && file.canRead()) {
										BufferedInputStream bufferedInputStream = new BufferedInputStream(
												new FileInputStream(file));
										// The buffer is sized from the file length, so the photo
										// is read in a single read call.
										byte[] tempPhotodata = new byte[(int) file
												.length()];
										bufferedInputStream
												.read(tempPhotodata);
										byte[] potoData = CameraStorageUtil
												.processingPitSize(tempPhotodata);
										bufferedInputStream.close();
										file.delete();
										if (potoData != null) {
											if (SDK_VERSION >= 8) {
												boolean isSaved = BitmapUtil
														.saveBytesDataToCache(
																potoData,
																"ORIGINAL_IMAGE");
												toCropActivity(isSaved);
											} else {
												CheckinActivity.this.potoData = potoData;
												updatePhotoBitmap = BitmapUtil
														.byteToResizedBitmap(potoData);
												sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW);
											}
										}
										sendMessage(MESSAGE_DISMISS_DIALOG);
									} else {
										sendMessage(CHANGE_CAMERA, null);
									}
								} catch (IOException e) {
								} catch (OutOfMemoryError e) {
									sendMessage(MESSAGE_DISMISS_DIALOG);
									potoData = null;
									if (updatePhotoBitmap != null) {
										updatePhotoBitmap.recycle();
										updatePhotoBitmap = null;
									}
									finish();
								}
							} else {
								sendMessage(CHANGE_CAMERA, null);
							}
						}
					}.start();
				} else if (requestCode == STARTFORRESULT_UPDATEHOTO) {
					if (data == null) {
						return;
					}
					// The gallery URI is read on a worker thread. The input stream's available()
					// count both rejects large images and sizes the buffer.
					final String urlString = data.getData().toString();
					sendMessage(SHOW_LOADING);
					new Thread() {
						public void run() {
							if (urlString != null) {
								Uri imgUri = Uri.parse(urlString);
								ContentResolver cr = CheckinActivity.this
										.getContentResolver();
								InputStream imgIS = null;
								byte[] potoData = null;
								try {
									imgIS = cr.openInputStream(imgUri);
									// More than 3145728 bytes (3 x 1024 x 1024) available counts
									// as too large: PHOTO_TOOBIG shows the message and nothing is
									// loaded.
									if (imgIS != null
											&& (imgIS.available() > 3145728)) {
										message = "图片数据过大！";
										sendMessage(PHOTO_TOOBIG, null);
										if (imgIS != null) {
											imgIS.close();
										}
									} else {
										if (imgIS != null) {
											potoData = new byte[imgIS
													.available()];
											imgIS.read(potoData);
											imgIS.close();
										}
										if (potoData != null) {
											potoData = CameraStorageUtil
													.processingPitSize(potoData);
											if (potoData != null) {
												if (SDK_VERSION >= 8) {
													boolean isSaved = BitmapUtil
															.saveBytesDataToCache(
																	potoData,
																	"ORIGINAL_IMAGE");
													toCropActivity(isSaved);
												} else {
													CheckinActivity.this.potoData = potoData;
													updatePhotoBitmap = BitmapUtil
															.byteToResizedBitmap(potoData);
													sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW);
												}
											}
											sendMessage(MESSAGE_DISMISS_DIALOG);
										}

									}

								} catch (FileNotFoundException e1) {
								} catch (IOException e1) {
								} catch (OutOfMemoryError e) {
									sendMessage(MESSAGE_DISMISS_DIALOG);
									CheckinActivity.this.potoData = null;
									if (updatePhotoBitmap != null) {
										updatePhotoBitmap.recycle();
										updatePhotoBitmap = null;
									}
									finish();
								}
							}
						}
					}.start();
				}
			}
			// After a cancelled pick, the rotate button stays visible only if a photo is still
			// shown.
			if (resultCode == RESULT_CANCELED) {
				if (updatePhotoBitmap == null) {
					rotateAction.setVisibility(View.GONE);
				} else {
					rotateAction.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Sends a plain status to statuses/update.xml. Without a photo it posts form pairs, and empty
	 * text yields MESSAGE_NODATA; with a photo it sends a map through callGear as a multipart
	 * upload named android.jpg. Runs on the send thread, so it reports only through handler
	 * messages.
	 */
	private void shoutDataAction(byte[] potoData) {
		String source = "AND";
		String content = statusContentV.getText().toString();
		if (potoData == null) {
			if ("".equals(content)) {
				sendMessage(MESSAGE_NODATA, null);
			} else {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs.add(new BasicNameValuePair("content",
						URLEncoder.encode(content)));

				if (source != null && !"".equals(source)) {
					nameValuePairs.add(new BasicNameValuePair("source", source));
				}

				if (param_visibility != null && !"".equals(param_visibility)) {
					nameValuePairs.add(new BasicNameValuePair(
							"visibility", param_visibility));
				}

				if (addPlace) {
					nameValuePairs
							.add(new BasicNameValuePair("poi_id", poiID));
				}
				if ("private".equals(param_visibility)) {
					nameValuePairs.add(new BasicNameValuePair(
							"sync", "false"));
				} else if (needToSyn) {
					nameValuePairs
							.add(new BasicNameValuePair("sync", "true"));
					if (hadBindAll != null) {
						// site lists the keys of the selected accounts, separated by commas. With
						// keys a, b, c and only a and b selected, the value is "a,b".
						StringBuffer stbuffer = new StringBuffer();
						for (int i = 0; i < hadBindAll.size(); i++) {
							boolean tempBoo = hadBindAll.get(i)
									.getSelectToSyn();
							if (tempBoo) {
								if (stbuffer.length() > 0) {
									stbuffer.append(",");
								}
								stbuffer.append(hadBindAll.get(i).getKey());
							}
						}
						nameValuePairs.add(new BasicNameValuePair(
								"site", stbuffer.toString()));
					}
				} else {
					nameValuePairs.add(new BasicNameValuePair(
							"sync", "false"));
				}
				StatusUpdate statusUpdate = new StatusUpdate();
				String url = "http://service.example:" + INFO.HOST_PORT
						+ "/api/statuses/update.xml";
				Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
						statusUpdate);

				if (statusUpdate.getError() != null) {
					message = statusUpdate.getError().getErrorMessage();
					// This error code is treated as success, so the user sees the server's message
					// and the screen finishes as after a normal send.
					if ("error.statuses.post_need_check".equals(statusUpdate
							.getError().getErrorCode())) {
						sendMessage(MESSAGE_SUCCESS, null);
					} else {
						sendMessage(MESSAGE_NETERR, null);
					}

				} else {
					// When there is no error but no status either, no message is posted, so the
					// progress dialog stays up.
					if (statusUpdate.getStatus() != null) {

						if (statusUpdate.getMessage() != null) {
							message = statusUpdate.getMessage();
						}
						sendMessage(MESSAGE_SUCCESS, null);
					}
				}
			}
		} else {
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();

			nameValuePairs.put("content", URLEncoder.encode(content));

			if (source != null && !"".equals(source)) {
				nameValuePairs.put("source", source);
			}

			if (param_visibility != null && !"".equals(param_visibility)) {
				nameValuePairs.put("visibility", param_visibility);
			}
			// 如果添加了地址，把他放进去，如果没有，就别放
			if (addPlace) {
				nameValuePairs.put("poi_id", poiID);
			}

			if ("private".equals(param_visibility)) {
				nameValuePairs.put("sync", "false");
			} else if (needToSyn) {
				nameValuePairs.put("sync", "true");
				if (hadBindAll != null) {
					// Builds the same comma-separated site list as the text-only branch.
					StringBuffer stbuffer = new StringBuffer();
					for (int i = 0; i < hadBindAll.size(); i++) {
						boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
						if (tempBoo) {
							if (stbuffer.length() > 0) {
								stbuffer.append(",");
							}
							stbuffer.append(hadBindAll.get(i).getKey());
						}
					}
					nameValuePairs.put("site", stbuffer.toString());
				}
			} else {
				nameValuePairs.put("sync", "false");
			}
			/** set degree **/
			if (degree > 0) {
				nameValuePairs.put("image_rotate", "" + (360 - (degree - 1)
						% 4 * 90));
			}
			StatusUpdate photoStatusUpdate = new StatusUpdate();
			String url = "http://service.example:" + INFO.HOST_PORT
					+ "/api/statuses/update.xml";
			Network.getNetwork(this).callGear(url, nameValuePairs, potoData,
					"android.jpg", photoStatusUpdate);

			if (photoStatusUpdate.getError() != null) {
				message = photoStatusUpdate.getError().getErrorMessage();
				sendMessage(MESSAGE_NETERR, null);
			} else {
				if (photoStatusUpdate.getStatus() != null) {
					if (photoStatusUpdate.getMessage() != null) {
						message = photoStatusUpdate.getMessage();
					}

					sendMessage(MESSAGE_SUCCESS, null);
				}
			}
		}
	}

	/**
	 * Checks in at poiID through poi/checkin.xml. It adds the last known location from
	 * PlaceHomeActivity, a location ticket, version fields, visibility, sync choices and the tips
	 * flag. On success it stores the returned place's name, id and coordinates in SETTING_Infos.
	 * Runs on the send thread.
	 */
	private void checkinDataAction(byte[] potoData) {
		String dataByte = "";
		// When there is no location proxy, lbs is sent as an empty string.
		if (locationManagerProxy != null) {
			dataByte = locationManagerProxy.requestLbsCipherTicket();
		}
		String source = "AND";
		String content = statusContentV.getText().toString();
		if (potoData == null) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);

			nameValuePairs
					.add(new BasicNameValuePair("id", poiID));
			// The text-only check-in sends text only when it is non-empty, whereas the photo
			// branch always sends it.
			if (content != null && !"".equals(content)) {
				nameValuePairs.add(new BasicNameValuePair("text",
						URLEncoder.encode(content)));
			}
			// locage is the age of the location fix in milliseconds: a fix taken at t and sent at
			// t+5000 gives "5000". When no fix exists, lat, lon, rawgps and locage are all left
			// out.
			if (PlaceHomeActivity.googleLoc != null) {
				nameValuePairs.add(new BasicNameValuePair("lat", ""
						+ PlaceHomeActivity.googleLoc.getLatitude()));
				nameValuePairs.add(new BasicNameValuePair("lon", ""
						+ PlaceHomeActivity.googleLoc.getLongitude()));
				nameValuePairs.add(new BasicNameValuePair("rawgps",
						"true"));
				long tim = System.currentTimeMillis()
						- PlaceHomeActivity.googleLoc.getTime();
				nameValuePairs.add(new BasicNameValuePair("locage",
						String.valueOf(tim)));
			}
			nameValuePairs
					.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("visibility",
					param_visibility));

			nameValuePairs.add(new BasicNameValuePair("lbs",
					dataByte));

			nameValuePairs
					.add(new BasicNameValuePair("lbs_ver", "3"));
			nameValuePairs.add(new BasicNameValuePair("ver", "2"));

			if ("private".equals(param_visibility)) {
				nameValuePairs.add(new BasicNameValuePair(
						"sync", "false"));
			} else if (needToSyn) {
				nameValuePairs
						.add(new BasicNameValuePair("sync", "true"));
				if (hadBindAll != null) {
					StringBuffer stbuffer = new StringBuffer();
					for (int i = 0; i < hadBindAll.size(); i++) {
						boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
						if (tempBoo) {
							if (stbuffer.length() > 0) {
								stbuffer.append(",");
							}
							stbuffer.append(hadBindAll.get(i).getKey());
						}
					}
					nameValuePairs.add(new BasicNameValuePair(
							"site", stbuffer.toString()));
				}
			} else {
				nameValuePairs.add(new BasicNameValuePair(
						"sync", "false"));
			}

			// Tips are sent as true here only when the checkbox is ticked and a place is attached;
			// the photo branch below checks only the checkbox.
			if (tipingOrNot.isChecked() && addPlace) {
				nameValuePairs.add(new BasicNameValuePair("tips",
						"true"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("tips",
						"false"));
			}

			poiCheckin = new PoiCheckin2();
			String url = "http://service.example:" + INFO.HOST_PORT
					+ "/api/poi/checkin.xml";
			Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
					poiCheckin);
			if (poiCheckin.getError() != null) {
				message = poiCheckin.getError().getErrorMessage();
				sendMessage(MESSAGE_NETERR);
			} else {
				// The success message is posted before the place is stored in preferences; the
				// handler then hands poiCheckin to promptInfo.
				sendMessage(MESSAGE_SUCCESS);
				if (poiCheckin.getPoi() != null) {
					String poiName = poiCheckin.getPoi().getName();
					String poi = poiCheckin.getPoi().getId();
					CheckinActivity.this
							.getSharedPreferences("SETTING_Infos", 0).edit()
							.putString("CHECKIN_NAME", poiName).commit();
					CheckinActivity.this
							.getSharedPreferences("SETTING_Infos", 0).edit()
							.putString("CHECKIN_ID", poi).commit();
					String poiLac = "" + poiCheckin.getPoi().getLat();
					String poiLon = "" + poiCheckin.getPoi().getLon();
					if (poiLac != null && poiLon != null) {
						CheckinActivity.this
								.getSharedPreferences("SETTING_Infos", 0)
								.edit().putString("LASTCHECKIN_LAC", poiLac)
								.commit();
						CheckinActivity.this
								.getSharedPreferences("SETTING_Infos", 0)
								.edit().putString("LASTCHECKIN_LON", poiLon)
								.commit();
					}
				}
			}
		} else {
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			if (PlaceHomeActivity.googleLoc != null) {
				nameValuePairs.put("lat", ""
						+ PlaceHomeActivity.googleLoc.getLatitude());
				nameValuePairs.put("lon", ""
						+ PlaceHomeActivity.googleLoc.getLongitude());
				nameValuePairs.put("rawgps", "true");
				nameValuePairs.put("locage", String
						.valueOf(System.currentTimeMillis()
								- PlaceHomeActivity.googleLoc.getTime()));
			}
			nameValuePairs.put("id", poiID);
			nameValuePairs.put("text", URLEncoder.encode(content));

			nameValuePairs.put("source", source);
			nameValuePairs.put("visibility", param_visibility);

			nameValuePairs.put("lbs", dataByte);
			nameValuePairs.put("lbs_ver", "3");
			nameValuePairs.put("ver", "2");

			if (tipingOrNot.isChecked()) {
				nameValuePairs.put("tips", "true");
			} else {
				nameValuePairs.put("tips", "false");
			}

			if ("private".equals(param_visibility)) {
				nameValuePairs.put("sync", "false");
			} else if (needToSyn) {
				nameValuePairs.put("sync", "true");
				if (hadBindAll != null) {
					StringBuffer stbuffer = new StringBuffer();
					for (int i = 0; i < hadBindAll.size(); i++) {
						boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
						if (tempBoo) {
							if (stbuffer.length() > 0) {
								stbuffer.append(",");
							}
							stbuffer.append(hadBindAll.get(i).getKey());
						}
					}
					nameValuePairs.put("site", stbuffer.toString());
				}
			} else {
				nameValuePairs.put("sync", "false");
			}

			// Same rotation mapping as in shoutDataAction.
			if (degree > 0) {
				nameValuePairs.put("image_rotate", "" + (360 - (degree - 1)
						% 4 * 90));
			}

			poiCheckin = new PoiCheckin2();
			String url = "http://service.example:" + INFO.HOST_PORT
					+ "/api/poi/checkin.xml";
			Network.getNetwork(this).callGear(url, nameValuePairs, potoData,
					"android.jpg", poiCheckin);

			if (poiCheckin.getError() != null) {
				message = poiCheckin.getError().getErrorMessage();
				sendMessage(MESSAGE_NETERR);
			} else {
				sendMessage(MESSAGE_SUCCESS);
				if (poiCheckin.getPoi() != null) {
					String poiName = poiCheckin.getPoi().getName();
					String poi = poiCheckin.getPoi().getId();
					CheckinActivity.this
							.getSharedPreferences("SETTING_Infos", 0).edit()
							.putString("CHECKIN_NAME", poiName).commit();
					CheckinActivity.this
							.getSharedPreferences("SETTING_Infos", 0).edit()
							.putString("CHECKIN_ID", poi).commit();
					String poiLac = "" + poiCheckin.getPoi().getLat();
					String poiLon = "" + poiCheckin.getPoi().getLon();
					if (poiLac != null && poiLon != null) {
						CheckinActivity.this
								.getSharedPreferences("SETTING_Infos", 0)
								.edit().putString("LASTCHECKIN_LAC", poiLac)
								.commit();
						CheckinActivity.this
								.getSharedPreferences("SETTING_Infos", 0)
								.edit().putString("LASTCHECKIN_LON", poiLon)
								.commit();
					}
				}
			}
		}
	}

	private void initHandler() {
		// Handles every message posted by the worker threads and the UI. Each message first
		// dismisses the waiting dialog from SHOW_LOADING, so a new SHOW_LOADING replaces any
		// earlier one and any other message closes it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
				switch (msg.what) {
				case SHOW_LOADING:
					waitingDialog = ProgressDialog.show(CheckinActivity.this,
							"", getString(R.string.shout_waiting));
					// The old preview is cleared while a new photo loads.
					potoImageView.setImageBitmap(null);
					break;

				case CLOSE_LOADING:
					if (updatePhotoBitmap != null
							&& (!updatePhotoBitmap.isRecycled())) {
						potoImageView.setImageBitmap(updatePhotoBitmap);
						rotateAction.setVisibility(View.VISIBLE);
					}
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					break;

				case CLOSE_LOADING_CHECK:
					updating = false;
					syncToThirdPartyV.setImageDrawable(synImage);
					progressbar.setVisibility(View.GONE);
					break;

				// Rotates the preview 90 degrees clockwise. createBitmap may return the same
				// instance, so the old bitmap is recycled only when a new one was made. degree
				// counts the successful turns; when memory runs out, the preview and the count
				// stay unchanged.
				case CLOSE_LOADING_TURN:
					if (updatePhotoBitmap != null
							&& (!updatePhotoBitmap.isRecycled())) {
						Matrix matrix = new Matrix();
						matrix.postRotate(90); /* 翻转90度 */
						int width = updatePhotoBitmap.getWidth();
						int height = updatePhotoBitmap.getHeight();
						try {
							Bitmap r_img = Bitmap.createBitmap(
									updatePhotoBitmap, 0, 0, width, height,
									matrix, true);
							if (r_img != updatePhotoBitmap) {
								updatePhotoBitmap.recycle();
								updatePhotoBitmap = null;
								updatePhotoBitmap = r_img;
							}
							potoImageView.setImageBitmap(updatePhotoBitmap);
							degree++;
						} catch (OutOfMemoryError e) {
						}
					}
					break;
				case MESSAGE_NODATA:
					updating = false;
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					Toast.makeText(CheckinActivity.this,
							getString(R.string.cantempty), Toast.LENGTH_SHORT)
							.show();
					break;
				case MESSAGE_DISMISS_DIALOG:
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					break;
				case MESSAGE_BIND_DATA_TO_IMAGEVIEW:
					potoImageView.setImageBitmap(updatePhotoBitmap);
					rotateAction.setVisibility(View.VISIBLE);
					break;
				// Asks whether to keep the unsent draft. Confirm stores non-empty text in
				// preferences; when a photo is shown, the bytes are written on a background thread
				// and the screen finishes only if that write succeeds. Cancel drops the photo,
				// clears both draft flags and the saved text, and finishes.
				case SAVE_DATA_IF:
					new AlertDialog.Builder(CheckinActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							"是否保存未发送的数据？").setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String content = statusContentV.getText()
											.toString();
									if (content != null && !"".equals(content)) {
										CheckinActivity.this
												.getSharedPreferences(
														"SETTING_Infos", 0)
												.edit()
												.putBoolean(
														"SEND_SAVE_TEXT",
														true).commit();
										CheckinActivity.this
												.getSharedPreferences(
														"SETTING_Infos", 0)
												.edit()
												.putString(
														"SEND_SAVE_TEXT_CONT",
														content).commit();
									}
									if (updatePhotoBitmap != null) {
										Thread thread = new Thread() {
											public void run() {
												runOnUiThread(new Runnable() {
													public void run() {
														if (progressDlg == null) {
															progressDlg = ProgressDialog
																	.show(
																			CheckinActivity.this,
																			null,
																			getString(R.string.shout_waiting),
																			true,
																			true);
														} else {
															progressDlg.show();
														}

													}
												});
												if (saveNotSendPic(potoData)) {
													CheckinActivity.this
															.finish();
													setActivityAnim();
												}
											}
										};
										thread.start();
									} else {
										CheckinActivity.this.finish();
										setActivityAnim();
									}
								}
							})
							.setNeutralButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											if (updatePhotoBitmap != null
													&& (!updatePhotoBitmap
															.isRecycled())) {
												updatePhotoBitmap.recycle();
												updatePhotoBitmap = null;
											}
											potoData = null;
											CheckinActivity.this
													.getSharedPreferences(
															"SETTING_Infos",
															0)
													.edit()
													.putBoolean(
															"SEND_SAVE_TEXT",
															false)
													.putBoolean(
															"SEND_SAVE_PIC",
															false).commit();
											CheckinActivity.this
													.getSharedPreferences(
															"SETTING_Infos",
															0)
													.edit()
													.putString(
															"SEND_SAVE_TEXT_CONT",
															"").commit();
											CheckinActivity.this.finish();
											setActivityAnim();
										}
									}).show();
					break;
				// External storage was not mounted. Retry runs saveNotSendPic again on the UI
				// thread; that call does not finish the screen when it succeeds.
				case SAVE_DATA_SDCARD_ERROR:
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					new AlertDialog.Builder(CheckinActivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage("连接扩展卡失败")
							.setPositiveButton("重新保存",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											CheckinActivity.this
													.runOnUiThread(new Runnable() {
														public void run() {
															if (progressDlg == null) {
																progressDlg = ProgressDialog
																		.show(
																				CheckinActivity.this,
																				null,
																				getString(R.string.shout_waiting),
																				true,
																				true);
															} else {
																progressDlg
																		.show();
															}

														}
													});
											saveNotSendPic(potoData);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				// Reached when the bytes were null or writing failed; it offers the same retry as
				// the storage case.
				case SAVE_DATA_ERROR:
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					new AlertDialog.Builder(CheckinActivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage("保存失败")
							.setPositiveButton("重新保存",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											CheckinActivity.this
													.runOnUiThread(new Runnable() {
														public void run() {
															if (progressDlg == null) {
																progressDlg = ProgressDialog
																		.show(
																				CheckinActivity.this,
																				null,
																				getString(R.string.shout_waiting),
																				true,
																				true);
															} else {
																progressDlg
																		.show();
															}
														}
													});
											saveNotSendPic(potoData);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				case PHOTO_TOOBIG:
					updating = false;
					progressbar.setVisibility(View.GONE);
					Toast.makeText(CheckinActivity.this, message,
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_NETERR:
					updating = false;
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					Toast.makeText(CheckinActivity.this, message,
							Toast.LENGTH_SHORT).show();

					break;
				// After a successful send, both draft flags are cleared so the draft is not
				// restored next time. A send tied to a place opens CheckinSuccessActivity; a plain
				// status shows the server message and finishes.
				case MESSAGE_SUCCESS:
					isCheckinSuccess = true;
					updating = false;
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					if (potoData != null) {
						potoData = null;
					}

					CheckinActivity.this
							.getSharedPreferences("SETTING_Infos", 0).edit()
							.putBoolean("SEND_SAVE_TEXT", false)
							.putBoolean("SEND_SAVE_PIC", false)
							.commit();

					if (addPlace) {
						promptInfo = poiCheckin;
						changeHashMap();
						toCheckinSuccess();
					} else {
						Toast.makeText(CheckinActivity.this, message, Toast.LENGTH_SHORT).show();
						changeHashMap();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(statusContentV
								.getWindowToken(), 0);
						CheckinActivity.this.finish();
						setActivityAnim();
					}
					break;
				// The system camera photo could not be read. Confirm stores camera_false under
				// camera_true, so later photo requests use CameraActivity, and opens it now.
				case CHANGE_CAMERA:
					new AlertDialog.Builder(CheckinActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							getString(R.string.usekai_cameraif_alert3))
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											SharedPreferences preferences = CheckinActivity.this
													.getSharedPreferences(
															"SETTING_Infos",
															0);
											preferences
													.edit()
													.putString("camera_true",
															"camera_false")
													.commit();
											Intent intent = new Intent(
													CheckinActivity.this,
													CameraActivity.class);
											startActivityForResult(
													intent,
													STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY);
										}
									})
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				case CHANGE_CAMERA_ALERT:
					new AlertDialog.Builder(CheckinActivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage(
									getString(R.string.sdcard_unavilable_alert))
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				}
			}
		};
	}

	/**
	 * Posts a message that carries only its code to the handler, which runs it on the UI thread.
	 */
	private void sendMessage(int messageID) {
		Message message = new Message();
		message.what = messageID;
		handler.sendMessage(message);
	}

	/**
	 * Passes the origin on to CheckinSuccessActivity as placedetail, placehome or other, hides the
	 * keyboard and closes this screen.
	 */
	private void toCheckinSuccess() {
		Intent intent = new Intent(CheckinActivity.this,
				CheckinSuccessActivity.class);
		if (fromw != null && "placedetail".equalsIgnoreCase(fromw)) {
			intent.putExtra("com.quarivio.client.kaikai.fromc", "placedetail");
		} else if (fromw != null && "placehome".equalsIgnoreCase(fromw)) {
			intent.putExtra("com.quarivio.client.kaikai.fromc",
					"placehome");
		} else {
			intent.putExtra("com.quarivio.client.kaikai.fromc", "other");
		}
		startActivity(intent);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(statusContentV.getWindowToken(), 0);

		CheckinActivity.this.finish();
		setActivityAnim();
	}

	/**
	 * Writes the draft photo to /kaikai/TSend.jpg on external storage and sets SEND_SAVE_PIC,
	 * which onCreate reads to restore it. Returns true only after both steps; otherwise it posts
	 * SAVE_DATA_SDCARD_ERROR when storage is not mounted, or SAVE_DATA_ERROR for null bytes or an
	 * IOException, and returns false.
	 */
	private boolean saveNotSendPic(byte[] tempPic) {
		boolean saved = false;
		FileOutputStream fileOS = null;
		try {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				sendMessage(SAVE_DATA_SDCARD_ERROR, null);
			} else {
				if (tempPic == null) {
					sendMessage(SAVE_DATA_ERROR, null);
				} else {
					File kaikaiPath = new File(Environment
							.getExternalStorageDirectory()
							+ "/kaikai");
					if (!kaikaiPath.exists()) {
						kaikaiPath.mkdir();
					}

					File f2 = new File(Environment.getExternalStorageDirectory()
							+ "/kaikai/TSend.jpg");

					fileOS = new FileOutputStream(f2);
					fileOS.write(tempPic);
					CheckinActivity.this.getSharedPreferences(
							"SETTING_Infos", 0).edit().putBoolean(
							"SEND_SAVE_PIC", true).commit();
					return true;

				}
			}
		} catch (IOException ex) {
			sendMessage(SAVE_DATA_ERROR, null);
		} finally {
			if (fileOS != null) {
				try {
					fileOS.close();
				} catch (IOException e) {
				}
			}
		}
		return saved;
	}

	/**
	 * Opens CropActivity on the ORIGINAL_IMAGE cache entry, telling it the request came from the
	 * photo-update path. When caching failed, only a toast is shown.
	 */
	private void toCropActivity(boolean isSaved) {
		if (isSaved) {
			Intent toCropImage = new Intent(CheckinActivity.this,
					CropActivity.class);
			toCropImage.putExtra("com.quarivio.client.kaikai.intentfrom",
					STARTFORRESULT_UPDATEHOTO);
			startActivity(toCropImage);
		} else {
			// Also called from worker threads, so the toast is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CheckinActivity.this, "处理失败", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Runs at the end of each onResume. The value of RESUME_FROM_WHICH is reset to 0 once handled,
	 * so a later resume does not reload the photo.
	 */
	private void resume() {

		if (RESUME_FROM_WHICH == 2) {
			potoData = BitmapUtil
					.loadBytesDataFromCache("ORIGINAL_IMAGE");
			if (potoData != null) {
				updatePhotoBitmap = BitmapUtil
						.byteToResizedBitmap(potoData);
			} else {
				updatePhotoBitmap = null;
			}
			potoImageView.setImageBitmap(updatePhotoBitmap);
			rotateAction.setVisibility(View.VISIBLE);
			RESUME_FROM_WHICH = 0;
		} else if (RESUME_FROM_WHICH == 3) {
			potoData = BitmapUtil
					.loadBytesDataFromCache("MASKED_IMAGE_DESIZED");
			if (potoData != null) {
				updatePhotoBitmap = BitmapUtil
						.byteToResizedBitmap(potoData);
			} else {
				updatePhotoBitmap = null;
			}
			potoImageView.setImageBitmap(updatePhotoBitmap);
			rotateAction.setVisibility(View.VISIBLE);
			RESUME_FROM_WHICH = 0;
		} else if (RESUME_FROM_WHICH == 1) {
			potoData = null;
			potoImageView.setImageBitmap(null);
			rotateAction.setVisibility(View.GONE);
			if (updatePhotoBitmap != null) {
				updatePhotoBitmap.recycle();
				updatePhotoBitmap = null;
			}
			RESUME_FROM_WHICH = 0;
		} else if (RESUME_FROM_WHICH == 4) {
			potoData = null;
			potoImageView.setImageBitmap(null);
			rotateAction.setVisibility(View.GONE);
			if (updatePhotoBitmap != null) {
				updatePhotoBitmap.recycle();
				updatePhotoBitmap = null;
			}
			RESUME_FROM_WHICH = 0;
		}
	}

	/**
	 * List adapter over tempAccounts for the sync dialog. Each row shows an account name with an
	 * icon for its selection; tapping a row toggles the flag and keeps the header checkbox in
	 * step.
	 */
	public class SynchronizeAdapter extends BaseAdapter {
		private LayoutInflater mayorInflater;

		public SynchronizeAdapter(Context context) {
			mayorInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return tempAccounts.size();
		}

		public SNS getItem(int position) {
			return tempAccounts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mayorInflater.inflate(
						R.layout.shout_synchronize_item, null);
			}
			final ImageView partnersIcon = (ImageView) convertView
					.findViewById(R.id.listitem_invitefriend_email_into);
			final int count = position;
			// Views are reused, so the icon and the click listener are set again for each
			// position.
			if (getItem(count).getSelectToSyn()) {
				partnersIcon.setImageDrawable(synImage);
			} else {
				partnersIcon.setImageDrawable(unSynIme);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SNS accont = getItem(count);
					if (accont.getSelectToSyn()) {
						accont.setSelectToSyn(false);
						partnersIcon.setImageDrawable(unSynIme);
						// After a deselect, the header stays checked while any account is still
						// selected. Example: with A and B selected, deselecting A keeps it
						// checked, and deselecting B as well clears it.
						boolean unselectCheckbox = false;
						for (int i = 0; i < tempAccounts.size(); i++) {
							boolean tempBoo = tempAccounts.get(i)
									.getSelectToSyn();
							if (tempBoo) {
								unselectCheckbox = true;
							}
						}
						if (!unselectCheckbox) {
							syntoAll.setChecked(false);
						}
					} else {
						accont.setSelectToSyn(true);
						partnersIcon.setImageDrawable(synImage);
						syntoAll.setChecked(true);
					}
				}
			});
			TextView partnersName = (TextView) convertView
					.findViewById(R.id.listitem_invitefriend_email_name);
			partnersName.setText(getItem(position).getName());
			return convertView;
		}
	}

	/**
	 * Copies each bound account's name, key and flag into new SNS objects, so edits in the dialog
	 * leave hadBindAll untouched until Confirm. The header checkbox starts checked when any copy
	 * is selected.
	 */
	private void synchronizeBindToTemp() {
		tempAccounts.clear();
		boolean topCheckboxselect = false;
		if (hadBindAll != null) {
			for (int i = 0; i < hadBindAll.size(); i++) {
				SNS ac = new SNS();
				ac.setName(hadBindAll.get(i).getName());
				ac.setKey(hadBindAll.get(i).getKey());
				boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
				if (tempBoo) {
					topCheckboxselect = true;
				}
				ac.setSelectToSyn(tempBoo);
				tempAccounts.add(ac);
			}
		}
		if (topCheckboxselect) {
			syntoAll.setChecked(true);
		} else {
			syntoAll.setChecked(false);
		}
	}

	/**
	 * Copies the edited accounts back into hadBindAll and saves each one through KaiService.
	 * hadBindAll is cleared only when the working list has entries.
	 */
	private void synchronizeTempToBind() {
		if (tempAccounts != null) {
			if (hadBindAll != null && tempAccounts.size() > 0) {
				hadBindAll.clear();
			}
			for (int i = 0; i < tempAccounts.size(); i++) {
				SNS ac = new SNS();
				ac.setName(tempAccounts.get(i).getName());
				ac.setKey(tempAccounts.get(i).getKey());
				ac.setSelectToSyn(tempAccounts.get(i).getSelectToSyn());
				hadBindAll.add(ac);
				KaiService.updateSynchronizeItem(ac);
			}
		}
	}

	/**
	 * Transition used each time this screen closes, paired with the slide-in used when the mention
	 * screen opens.
	 */
	private void setActivityAnim() {
		overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
	}
}
