/*
 * Lets a user view, replace, rotate, upload or remove their profile portrait. On creation a worker
 * thread fetches the user record and portrait, and the results reach the main thread as message
 * codes handled by handler. A new picture can come from the system camera, the in-app
 * CameraActivity or a gallery chooser; each path compresses the bytes, caches them under
 * ORIGINAL_PORTRAIT_PHOTO_NAME and opens CropPortraitActivity. When the activity resumes after
 * cropping, the cropped bytes become the pending upload and the preview. Upload posts those bytes
 * with a rotation value taken from the quarter-turn count, then refetches the portrait so the view
 * and rotation state reset.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.activity.CameraActivity;
import com.quarivio.client.kaikai.biz.ProfileRemoveImage;
import com.quarivio.client.kaikai.biz.ProfileUploadImage;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.util.BitmapUtil;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * Network outcomes reach the views as messages to handler, which is built in onCreate. The
 * isCurrentPortrait and isUploading flags decide whether back, rotate, photo selection and upload
 * proceed.
 */
public class MyPortraitActivity extends BaseActivity {
	/**
	 * Handler message codes. They only need to differ from each other inside handleMessage; the
	 * request codes below reuse the same numbers but are compared in onActivityResult instead.
	 */
	private static final int MESSAGE_REMOVESUCCESS = 1;
	private static final int MESSAGE_GETPHOTO_ERROR = 2;
	private static final int MESSAGE_UPDATEPHOTO_ERROR = 3;
	private static final int MESSAGE_REMOVEPHOTO_ERROR = 4;
	public static final int IMG_WIDTH = 384;
	private static final int MESSAGE_UPDATE_SUCCESS = 5;
	private static final int MESSAGE_GETPHOTO_SUCCESS = 6;
	private static final int SHOW_LOADING = 7;
	private static final int CLOSE_LOADING = 8;
	private static final int CHANGE_CAMERA = 9;
	/**
	 * Request codes passed to startActivityForResult: 0 is the system camera writing to
	 * outputFileUri, 1 is the gallery chooser and 2 is the in-app CameraActivity.
	 */
	private static final int STARTFORRESULT_TAKEPHOTO = 0;
	private static final int STARTFORRESULT_UPDATEHOTO = 1;
	private static final int STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY = 2;// 内置camera的requestCode
	private static final int STARTFORRESULT_UPDATEHOTO_CUT = 3;
	private static final int MENU_MY_REMOVE = Menu.FIRST;
	/**
	 * The pending picture shown after cropping, not yet uploaded. Both bitmaps are recycled and
	 * nulled on back and destroy, so any later use checks for null or isRecycled first.
	 */
	private Bitmap updatePhotoBitmap;
	/**
	 * The portrait last fetched from the server; it is the baseline that rotation falls back to
	 * when nothing is pending.
	 */
	private Bitmap portaitBitmap;
	/**
	 * The bytes updatePortrait sends. They are set from the server portrait on fetch success and
	 * from the crop cache in onResume. They are nulled after each hand-off to the crop screen,
	 * because the cache then carries them.
	 */
	private byte[] potoData;
	private ImageView portrait;
	private TextView reminderTxtview;// 提示保存头像的textView
	private Uri outputFileUri;// input camera output uri
	private ProgressDialog waitingDialog;
	private ProgressBar lodingProgress;
	/**
	 * 0 selects the system camera and 1 the in-app CameraActivity. It becomes 1 when the stored
	 * preference says so, and nothing in this class sets it back to 0.
	 */
	private int startCameraType = 0;
	/**
	 * True while the shown image matches the server portrait; back then leaves without asking, and
	 * upload is refused.
	 */
	private boolean isCurrentPortrait = true;// 是否是当前Portrait
	private boolean isUploading = false;// 是否在上传图片
	/**
	 * Only degree % 4 is used, both for the upload rotation value and to tell whether the server
	 * portrait has turned back to its starting orientation.
	 */
	private int degree = 0;// 记录图片旋转的次数,每次旋转90度。
	public static final String ORIGINAL_PORTRAIT_PHOTO_NAME = "ORIGINAL_PORTRAIT_PHOTO";
	/**
	 * Static, so another screen can set it; onResume acts on it once and then clears it.
	 */
	public static boolean isBackFromCropActivity = false;
	String portraitUrl;
	private View btnBack;
	// 拍照、本地文件 布局
	private View takePhoto;
	private View localFile;
	private View rotateView;
	private View uploadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypic);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_name)).setText("设置头像");
		lodingProgress = (ProgressBar) findViewById(R.id.topbar_progress);
		btnBack = findViewById(R.id.topbar_b_1);

		portrait = (ImageView) findViewById(R.id.mypic_iv_1);
		reminderTxtview = (TextView) findViewById(R.id.txtReminder);
		takePhoto = findViewById(R.id.mypic_iv_r1);
		localFile = findViewById(R.id.mypic_iv_r2);
		rotateView = findViewById(R.id.mypic_rotate);
		uploadView = findViewById(R.id.mypic_upload);
		// Click callbacks only run after onCreate returns, by which time handler is assigned, so
		// the upload path can post to it.
		registerUIClickListener();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Also used for gallery read failures and the 2 MB limit, so it clears isUploading
				// and both progress indicators whatever started them.
				case MESSAGE_UPDATEPHOTO_ERROR:
					isUploading = false;
					if (waitingDialog != null)
						waitingDialog.dismiss();
					lodingProgress.setVisibility(View.GONE);
					Toast.makeText(MyPortraitActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_UPDATE_SUCCESS:
					isCurrentPortrait = true; // 当前显示的是库内返回的头像
					reminderTxtview.setVisibility(View.INVISIBLE);
					isUploading = false;
					// The reminder ends up visible, because this call overrides the INVISIBLE set
					// just above.
					reminderTxtview.setVisibility(View.VISIBLE);
					if (waitingDialog != null)
						waitingDialog.dismiss();
					lodingProgress.setVisibility(View.GONE);
					Toast
							.makeText(MyPortraitActivity.this,
									msg.obj.toString(), Toast.LENGTH_LONG)
							.show();
					activityStatus.put("MeActivity", "T");// 头像列表刷新
					break;
				case MESSAGE_GETPHOTO_ERROR:
					lodingProgress.setVisibility(View.GONE);
					Toast.makeText(MyPortraitActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_REMOVESUCCESS:
					if (waitingDialog != null)
						waitingDialog.dismiss();
					Toast.makeText(MyPortraitActivity.this,
							getString(R.string.operaOK), Toast.LENGTH_SHORT)
							.show();
					break;
				case MESSAGE_REMOVEPHOTO_ERROR:
					if (waitingDialog != null)
						waitingDialog.dismiss();
					Toast.makeText(MyPortraitActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				// Also reached after a successful upload, because updatePortrait refetches before
				// posting success. The rotation count is reset and the pending bitmap is dropped,
				// so the server copy becomes the new baseline. potoData becomes the server
				// portrait's bytes, and that is what gets uploaded if the user only rotates the
				// unchanged portrait.
				case MESSAGE_GETPHOTO_SUCCESS:// 异步刷新头像
					portrait.setImageBitmap(portaitBitmap);
					potoData = BitmapUtil.bitmapToByteArray(portaitBitmap);
					lodingProgress.setVisibility(View.GONE);
					degree = 0;
					if (updatePhotoBitmap != null) {
						updatePhotoBitmap.recycle();
						updatePhotoBitmap = null;
					}
					break;
				// Kept in waitingDialog so later branches, removePortrait and onStop can dismiss
				// it.
				case SHOW_LOADING:
					waitingDialog = ProgressDialog.show(MyPortraitActivity.this,
							"", getString(R.string.shout_waiting));
					break;
				// 关闭loading
				case CLOSE_LOADING:
					if (waitingDialog != null)
						waitingDialog.dismiss();
					// Sent after a gallery pick has been handed to the crop screen; onResume later
					// replaces this preview with the cropped result.
					portrait.setImageBitmap(updatePhotoBitmap);
					reminderTxtview.setVisibility(View.INVISIBLE);
					break;
				// Posted when the system camera left no readable output. Confirm stores the
				// preference that routes later camera clicks to CameraActivity and opens it at
				// once; cancel does nothing.
				case CHANGE_CAMERA:
					new AlertDialog.Builder(MyPortraitActivity.this)
							.setTitle(getString(R.string.notice)).setMessage(
									getString(R.string.usekai_cameraif_alert3))
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											getSharedPreferences(
													"SETTING_Infos", 0)
													.edit().putString(
															"camera_true",
															"camera_false")
													.commit();
											Intent intent = new Intent(
													MyPortraitActivity.this,
													CameraActivity.class);
											startActivityForResult(intent,
													STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY);

										}
									}).setNeutralButton(
									getString(R.string.cancel),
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

		// The initial fetch does network I/O, so it runs on a worker thread; it reports back as
		// MESSAGE_GETPHOTO_SUCCESS or MESSAGE_GETPHOTO_ERROR.
		new Thread() {
			public void run() {
				getPhotoDateAction();
			}
		}.start();
		activityStatus.put("MeActivity", "F");// 头像列表不刷新

	}

	/**
	 * Rotation and both photo sources refuse to start while isUploading is true, because they
	 * would replace the bitmap or bytes being sent.
	 */
	private void registerUIClickListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves directly only when nothing unsaved is shown; otherwise the dialog
				// offers to save or to leave.
				if (isCurrentPortrait) {
					onBackPressed();
				} else {
					showReminderDialog();
				}
			}
		});
		rotateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUploading) {
					Toast.makeText(MyPortraitActivity.this, "正在上传中,请稍等",
							Toast.LENGTH_SHORT).show();
				} else {
					rotate();
				}
			}
		});
		uploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUploadClick();
			}
		});
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both photo sources need external storage mounted, because the system camera
				// writes its output file there.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 是否存储卡可用
					Toast.makeText(MyPortraitActivity.this, "手机SD卡暂时不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					if (isUploading) {
						Toast.makeText(MyPortraitActivity.this,
								"正在上传中,请稍等", Toast.LENGTH_SHORT).show();
					} else {
						String ctype = getSharedPreferences(
								"SETTING_Infos", 0).getString(
								"camera_true", "");
						// Only the exact stored value camera_false switches to the in-app camera;
						// the default empty string keeps the system camera.
						if ("camera_false".equals(ctype))// 若手机未能调用内置的camera，则自己调用
							startCameraType = 1;
						// The dialog stays up until onActivityResult dismisses it on cancel, or a
						// handler branch dismisses it after processing.
						waitingDialog = ProgressDialog
								.show(MyPortraitActivity.this, "",
										getString(R.string.shout_waiting));
						new Thread() {
							public void run() {
								if (startCameraType == 1) {
									Intent intent = new Intent(
											MyPortraitActivity.this,
											CameraActivity.class);
									startActivityForResult(intent,
											STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY);
								} else {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									if (Environment
											.getExternalStorageState()
											.equals(
													Environment.MEDIA_MOUNTED)) {
										// Fixed file name, so each capture overwrites the last
										// one; onActivityResult reads this file and deletes it. If
										// storage is not mounted at this point, no output extra is
										// set and outputFileUri keeps its previous value.
										File tmpFile = new File(Environment
												.getExternalStorageDirectory(),
												"kai_tpoto.jpg");
										outputFileUri = Uri.fromFile(tmpFile);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												outputFileUri);
									}
									startActivityForResult(intent,
											STARTFORRESULT_TAKEPHOTO);
								}
							}
						}.start();

					}
				}
			}
		});
		localFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MyPortraitActivity.this, "手机SD卡暂时不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					if (isUploading) {
						Toast.makeText(MyPortraitActivity.this,
								"正在上传中,请稍等", Toast.LENGTH_SHORT).show();
					} else {
						waitingDialog = ProgressDialog
								.show(MyPortraitActivity.this, "",
										getString(R.string.shout_waiting));
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						// The openable category limits the choice to content that can be read as a
						// stream, which onActivityResult needs for openInputStream.
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent,
								getString(R.string.select_picture)),
								STARTFORRESULT_UPDATEHOTO);
					}
				}
			}
		});
	}
	private void onUploadClick() {
		// Refused when the shown image is the unchanged server portrait. isUploading is set on the
		// main thread before the thread starts, so a second tap is rejected at once.
		if (isCurrentPortrait) {
			Toast.makeText(MyPortraitActivity.this, "请更改头像后再上传",
					Toast.LENGTH_SHORT).show();
		} else {
			if (isUploading) {
				Toast.makeText(MyPortraitActivity.this, "正在上传中,请稍等",
						Toast.LENGTH_SHORT).show();
			} else {
				isUploading = true;
				lodingProgress.setVisibility(View.VISIBLE);
				new Thread() {// 开新线程，进行上传图片操作
					public void run() {
						isUploading = true;
						updatePortrait();
					}
				}.start();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Recycled bitmaps are also nulled, so rotate, onDestroy and the handler's null checks
		// skip them afterwards.
		if (updatePhotoBitmap != null) {
			updatePhotoBitmap.recycle();
			updatePhotoBitmap = null;
		}
		if (portaitBitmap != null) {
			portaitBitmap.recycle();
			portaitBitmap = null;
		}
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Finishes the crop round trip. A null cache entry means there is no cropped result, so
		// the view reverts to the server portrait and nothing is pending. Otherwise the cropped
		// bytes become both the upload payload and the preview.
		if (isBackFromCropActivity) {
			potoData = BitmapUtil
					.loadBytesDataFromCache("CROPED_PORTRAIT_PHOTO");
			if (potoData == null) {
				isCurrentPortrait = true;
				reminderTxtview.setVisibility(View.VISIBLE);
				portrait.setImageBitmap(portaitBitmap);
			} else {
				updatePhotoBitmap = BitmapFactory.decodeByteArray(potoData, 0,
						potoData.length);
				portrait.setImageBitmap(updatePhotoBitmap);
			}
			isBackFromCropActivity = false;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Repeats the cleanup in onBackPressed for exits that do not pass through it; the null
		// checks make a second pass do nothing.
		if (updatePhotoBitmap != null) {
			updatePhotoBitmap.recycle();
			updatePhotoBitmap = null;
		}
		if (portaitBitmap != null) {
			portaitBitmap.recycle();
			portaitBitmap = null;
		}
	}
	/*
	 * 操作方法，GET会员 VO: users
	 * 
	 * @return
	 */
	private boolean getPhotoDateAction() {
		// 返回true表示执行成功
		boolean erroFlag = false;
		// Runs on a worker thread and asks for the record of meID. It returns true only when a
		// user came back, and it posts exactly one result message either way.
		String urlStringTemp = "http://api.portrait.example:" + INFO.HOST_PORT
				+ "/api/users/show.xml?id=" + meID;

		UserShow userInfo = new UserShow();
		Network.getNetwork(MyPortraitActivity.this).httpGetUpdate(urlStringTemp,
				userInfo);
		// The error text from the server goes to the toast through msg.obj.
		if (userInfo.getError() != null) {
			Message msg = new Message();
			msg.obj = userInfo.getError().getErrorMessage();
			msg.what = MESSAGE_GETPHOTO_ERROR;
			handler.sendMessage(msg);
			return false;
		} else {
			User meUser = userInfo.getUser();
			Message msg = new Message();
			if (meUser != null) {
				String url = meUser.getAvatar_large();
				// Stored even when null; only a non-null URL is saved to the preferences.
				portraitUrl = url;
				if (url != null) {
					// 把当前头像链接保存到sp
					getSharedPreferences("SETTING_Infos", 0).edit()
							.putString("MY_IMAGE_URL", url).commit();
				}
				// Two separate getPicture calls supply the displayed bitmap and the one kept in
				// RegisterStepTwoActivity.hicon. This screen recycles the displayed one on exit.
				portaitBitmap = getPicture(url, 0, null);
				Bitmap tempportaitBitmap = getPicture(url, 0, null);
				if (url != null) {// 保留 从服务器上拉取的最新的头像
					// The no-avatar placeholder URL is never stored as hicon, so only a real
					// uploaded portrait is kept there.
					if (!"http://www.portrait.example/images/noavatar.gif".equals(url)) {
						RegisterStepTwoActivity.hicon = tempportaitBitmap;
					}
				}
				// Posted even when url is null; the handler then shows whatever getPicture
				// returned.
				handler.sendEmptyMessage(MESSAGE_GETPHOTO_SUCCESS);
				erroFlag = true;
			} else {
				msg.obj = "未能获取用户信息";
				msg.what = MESSAGE_GETPHOTO_ERROR;
				handler.sendMessage(msg);
			}
		}
		return erroFlag;
	}
	/*
	 * 操作方法，POST 上传会员头像 VO: profile.uploadimage
	 * 
	 * @return
	 */
	private boolean updatePortrait() {
		boolean erroFlag = false;
		String urlStringTemp = "http://api.portrait.example:"
				+ INFO.HOST_PORT
				+ "/api/profile/uploadimage.xml";

		HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		// The value is 360 minus (degree % 4) times 90. Degree 0 sends 360, 1 sends 270, 2 sends
		// 180 and 3 sends 90, and degree 5 wraps to 270 again. The bytes themselves are not
		// rotated here.
		nameValuePairs.put("image_rotate", "" + (360 - (degree % 4) * 90)); // 上传图片时不旋转
																			// 等服务器端返回后作处理
		ProfileUploadImage profileUpdate = new ProfileUploadImage();
		// potoData is posted as the file Portrait.jpg, and profileUpdate is read right after the
		// call returns.
		Network.getNetwork(this).callGear(urlStringTemp, nameValuePairs, potoData,
				"Portrait.jpg", profileUpdate);
		Message msg = new Message();
		if (profileUpdate.getError() != null) {
			msg.obj = profileUpdate.getError().getErrorMessage();
			msg.what = MESSAGE_UPDATEPHOTO_ERROR;
			erroFlag = false;
			handler.sendMessage(msg);
			if (waitingDialog != null)
				waitingDialog.dismiss();
		} else {
			String uploadResultMessage = profileUpdate.getMessage();
			// On success the portrait is refetched first, so MESSAGE_GETPHOTO_SUCCESS is queued
			// ahead of MESSAGE_UPDATE_SUCCESS and the new server image is in place when the
			// success toast shows.
			if (null != uploadResultMessage) {
				getPhotoDateAction();
				msg.what = MESSAGE_UPDATE_SUCCESS;
				msg.obj = uploadResultMessage;
				handler.sendMessage(msg);
			}
			erroFlag = true;
		}
		return erroFlag;
	}
	/*
	 * 操作方法，POST 移除会员头像 VO: profile.removeimage
	 * 
	 * @return
	 */
	private boolean removePortrait() {
		boolean erroFlag = false;
		String urlStringTemp = "http://api.portrait.example:"
				+ INFO.HOST_PORT
				+ "/api/profile/removeimage.xml";

		// The list stays empty, so the request carries no fields.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2); // 创建请求参数ary
		ProfileRemoveImage profileRemove = new ProfileRemoveImage();
		Network.getNetwork(this).httpPostUpdate(urlStringTemp, nameValuePairs,
				profileRemove);
		if (profileRemove.getError() != null) {
			Message msg = new Message();
			msg.obj = profileRemove.getError().getErrorMessage();
			msg.what = MESSAGE_REMOVEPHOTO_ERROR;
			erroFlag = false;
			handler.sendMessage(msg);
		} else {
			String uploadResultMessage = profileRemove.getMessage();
			if (null != uploadResultMessage) {
				Message msg = new Message();
				msg.what = MESSAGE_REMOVESUCCESS;
				handler.sendMessage(msg);
			}
		}

		// Also dismissed by the handler branches; a repeated dismiss has no effect.
		if (waitingDialog != null)
			waitingDialog.dismiss();
		// 返回true表示执行成功
		return true;
	}
	/**
	 * 取消回调待处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param imageReturnIntent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		// A cancel from any of the three sources only closes the waiting dialog and changes no
		// state.
		if (resultCode == RESULT_CANCELED) {
			if (waitingDialog != null)
				waitingDialog.dismiss();
		} else if (requestCode == STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY) {// 内置的camera
			// device
			if (imageReturnIntent != null)
				switch (resultCode) {
				// CameraActivity returns 99 with a file path extra or 100 with a byte array extra;
				// other result codes fall through with nothing done.
				case 99:
					// 回调得到一个图片路径
					String uri = imageReturnIntent
							.getStringExtra("com.quarivio.client.kaikai.photo_path");
					if (uri != null) {
						Bitmap b = BitmapFactory.decodeFile(uri);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						if (b != null) {
							// This path re-encodes the decoded file as JPEG at quality 50. The
							// other sources use BitmapUtil.compressBytesData instead.
							b.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 进行压缩
							potoData = baos.toByteArray();// 设置上传图片数据
							// Every source ends the same way: cache the bytes, open the crop
							// screen, drop potoData, mark the portrait as changed and reset
							// degree. The cropped result comes back through onResume.
							BitmapUtil
									.saveBytesDataToCache(
											potoData,
											MyPortraitActivity.ORIGINAL_PORTRAIT_PHOTO_NAME);
							Intent intent = new Intent(this,
									CropPortraitActivity.class);
							startActivity(intent);
							potoData = null;
							b.recycle();
							isCurrentPortrait = false;
							reminderTxtview.setVisibility(View.INVISIBLE);
							degree = 0;
						}
					}
					break;
				case 100:// 回调
					// 回调得到一个byte[]
					potoData = imageReturnIntent
							.getByteArrayExtra("com.quarivio.client.kaikai.photo_byte");
					if (potoData != null) {
						potoData = BitmapUtil.compressBytesData(potoData);
						BitmapUtil
								.saveBytesDataToCache(
										potoData,
										MyPortraitActivity.ORIGINAL_PORTRAIT_PHOTO_NAME);
						Intent intent = new Intent(this,
								CropPortraitActivity.class);
						startActivity(intent);
						potoData = null;
						isCurrentPortrait = false;
						reminderTxtview.setVisibility(View.INVISIBLE);
						degree = 0;
					}
					break;
				}
		} else if (requestCode == STARTFORRESULT_TAKEPHOTO) {// 系统返回的camera
																// device
			if (outputFileUri != null) {
				String path = outputFileUri.getPath();
				try {
					// 文件by path
					File f = new File(path);
					if (f.exists() && f.canRead()) {
						BufferedInputStream is = new BufferedInputStream(
								new FileInputStream(f));
						byte[] tempPhotodata;
						try {
							// The buffer is sized to the file length, and the stream is closed in
							// finally even if the read throws.
							tempPhotodata = new byte[(int) f.length()];
							// 从文件读取相片的数据
							is.read(tempPhotodata);
						} finally {
							is.close();
						}
						potoData = BitmapUtil
								.compressBytesData(tempPhotodata);// 对相片的数据进行处理
						BitmapUtil
								.saveBytesDataToCache(
										potoData,
										MyPortraitActivity.ORIGINAL_PORTRAIT_PHOTO_NAME);
						Intent intent = new Intent(this,
								CropPortraitActivity.class);
						startActivity(intent);
						potoData = null;
						is.close();
						// The capture file is deleted after its bytes are cached, so the next
						// capture starts without it.
						f.delete();

						isCurrentPortrait = false;
						reminderTxtview.setVisibility(View.INVISIBLE);
						degree = 0;

					} else {
						// A missing or unreadable output file leads to CHANGE_CAMERA, which offers
						// to switch to the in-app camera.
						Message message = new Message();
						message.what = CHANGE_CAMERA;
						handler.sendMessage(message);
					}
				} catch (IOException e) {
				} catch (OutOfMemoryError e) {
					// On memory exhaustion the bytes are dropped and no crop screen opens.
					potoData = null;
				}

			} else {
				Message message = new Message();
				message.what = CHANGE_CAMERA;
				handler.sendMessage(message);
			}
		} else if (requestCode == STARTFORRESULT_UPDATEHOTO) {// 本地图片
			if (imageReturnIntent != null) {
				String urlString = imageReturnIntent.getData().toString();
				Message msg = new Message();
				// The loading dialog is posted before reading, so a slow content provider shows
				// progress.
				msg.what = SHOW_LOADING;
				handler.sendMessage(msg);
				if (urlString != null) {
					Uri uri = Uri.parse(urlString);
					ContentResolver cr = this.getContentResolver();
					// 选择的照片，初始数据
					try {
						InputStream inputStream = cr.openInputStream(uri);
						// available() gives a quick rejection above 2 MB (2,097,152 bytes). It is
						// only an estimate, so the copy loop below counts the real bytes again.
						if (inputStream != null
								&& inputStream.available() > 1024 * 1024 * 2) {// 限制图片大小不超过2M
							Message message = new Message();
							message.what = MESSAGE_UPDATEPHOTO_ERROR;
							message.obj = "图片数据过大，请不要超过2兆！";
							handler.sendMessage(message);
							if (inputStream != null) {
								inputStream.close();
							}
						} else {
							if (inputStream != null) {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								byte[] buf = new byte[8192];
								int n;
								// 从文件读取相片的数据
								try {
									while ((n = inputStream.read(buf)) != -1) {
										bos.write(buf, 0, n);
										// Stops as soon as the copy passes 2 MB, so an oversized
										// image reads at most one 8 KB chunk past the limit, about
										// 2,105,344 bytes.
										if (bos.size() > 1024 * 1024 * 2) {
											break;
										}
									}
								} finally {
									inputStream.close();
								}
								if (bos.size() > 1024 * 1024 * 2) {// 限制图片大小不超过2M
									potoData = null;
									Message message = new Message();
									message.what = MESSAGE_UPDATEPHOTO_ERROR;
									message.obj = "图片数据过大，请不要超过2兆！";
									handler.sendMessage(message);
								} else {
									potoData = bos.toByteArray();
								}
							}

							// Goes on only when the bytes were read within the limit.
							if (potoData != null) {

								potoData = BitmapUtil
										.compressBytesData(potoData);
								BitmapUtil
										.saveBytesDataToCache(
												potoData,
												MyPortraitActivity.ORIGINAL_PORTRAIT_PHOTO_NAME);
								Intent intent = new Intent(this,
										CropPortraitActivity.class);
								startActivity(intent);
								potoData = null;
								isCurrentPortrait = false;
								degree = 0;

								msg = new Message();
								msg.what = CLOSE_LOADING;
								handler.sendMessage(msg);
							}
						}

					} catch (FileNotFoundException e) {

						e.printStackTrace();
						// Read failures are reported through the same error branch, which also
						// clears isUploading and the progress indicators.
						sendPickPhotoError();
					} catch (IOException e) {
						e.printStackTrace();
						sendPickPhotoError();
					} catch (OutOfMemoryError e) {
						potoData = null;
						sendPickPhotoError();
					}

				}
			}

		}

	}

	/**
	 * Shares the MESSAGE_UPDATEPHOTO_ERROR branch with the size-limit errors and adds a fixed
	 * read-failure text.
	 */
	private void sendPickPhotoError() {
		Message message = new Message();
		message.what = MESSAGE_UPDATEPHOTO_ERROR;
		message.obj = "读取图片失败";
		handler.sendMessage(message);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One item with id Menu.FIRST, which onOptionsItemSelected matches.
		menu.add(0, MENU_MY_REMOVE, 0, R.string.meactivity_removeportrait);
		return super.onPrepareOptionsMenu(menu);
	}
	/*
	 * 菜单
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MY_REMOVE:// 删除当前头像
			// Removal runs on a worker thread; removePortrait and the handler both dismiss this
			// dialog.
			waitingDialog = ProgressDialog.show(MyPortraitActivity.this, "",
					getString(R.string.shout_waiting));
			new Thread() {// 开新线程，删除头像
				public void run() {
					removePortrait();
				}
			}.start();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Checked on every start, not only on creation, so a missing or false LOGINED flag closes
		// the screen even when returning to it.
		if (!getSharedPreferences("SETTING_Infos", 0).getBoolean("LOGINED",
				false)) {
			finish();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Closes any waiting dialog when the screen is hidden, including while the camera, chooser
		// or crop screen is in front.
		if (waitingDialog != null)
			waitingDialog.dismiss();
	}
	/**
	 * 图片旋转
	 */
	private void rotate() {
		// Rotates the pending picture if there is one, otherwise the server portrait, by 90
		// degrees into a new filtered bitmap.
		if (updatePhotoBitmap != null && !updatePhotoBitmap.isRecycled()) {// 确保图片的合法
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			int dstWidth = updatePhotoBitmap.getWidth();
			int dstHeight = updatePhotoBitmap.getHeight();
			try {
				Bitmap rotateBmap = Bitmap.createBitmap(updatePhotoBitmap, 0, 0,
						dstWidth, dstHeight, matrix, true);
				// createBitmap can return the source itself, so the old bitmap is recycled only
				// when a new one came back; this keeps the shown bitmap valid.
				if (rotateBmap != updatePhotoBitmap) {
					updatePhotoBitmap.recycle();
					updatePhotoBitmap = null;
					updatePhotoBitmap = rotateBmap;
				}
				// Counted only after a successful rotation; on memory exhaustion both the bitmap
				// and degree stay unchanged.
				degree++;
				portrait.setImageBitmap(updatePhotoBitmap);
			} catch (OutOfMemoryError e) {
			}
		} else {
			if (portaitBitmap != null && !portaitBitmap.isRecycled()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				int dstWidth = portaitBitmap.getWidth();
				int dstHeight = portaitBitmap.getHeight();
				try {
					Bitmap rotateBmap = Bitmap.createBitmap(portaitBitmap, 0, 0,
							dstWidth, dstHeight, matrix, true);
					if (rotateBmap != portaitBitmap) {
						portaitBitmap.recycle();
						portaitBitmap = null;
						portaitBitmap = rotateBmap;
					}
					degree++;
					portrait.setImageBitmap(portaitBitmap);
				} catch (OutOfMemoryError e) {
				}
			}
			// Only the server-portrait branch recomputes this. After 4 turns degree % 4 is 0, so
			// the portrait counts as unchanged and the reminder reappears; after 1 to 3 turns,
			// upload is allowed.
			isCurrentPortrait = degree % 4 == 0;
			reminderTxtview
					.setVisibility(isCurrentPortrait ? View.VISIBLE
							: View.INVISIBLE);
		}
	}

	/**
	 * Save starts the upload and keeps the user on this screen. Leave frees both bitmaps and goes
	 * back without uploading.
	 */
	private void showReminderDialog() {
		new AlertDialog.Builder(MyPortraitActivity.this).setTitle(
				getString(R.string.notice)).setMessage("还没保存新头像呢!")
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onUploadClick();
					}
				}).setNeutralButton("离开",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								onBackPressed();
								dialog.dismiss();
							}
						}).show();

	}
}
