/*
 * Runs a full-screen landscape camera screen that previews, captures one JPEG, and returns it to
 * the caller as either a file path or a byte array. If either side of the shot is over 1024
 * pixels, the photo is rescaled so one side is 1024. Opening the camera runs on a new background
 * thread, and so does processing each shot. Those threads make every view change by posting it to
 * the handler, which runs on the main thread. Two button bars take turns: bar1 shows during
 * preview and bar2 after a capture. The createSuccess flag, set by the capture thread, decides on
 * save whether the result carries curPath or photoByte.
 */
package com.quarivio.client.kaikai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.util.CameraStorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback
{

	/**
	 * Dialog id for the resolution picker, used with showDialog and onCreateDialog; MSG_PHOTO_INFO
	 * is the handler code that toasts msg.obj.
	 */
	private static final int DLG_SIZE = 0;
	private static final int MSG_PHOTO_INFO = 0;
	/**
	 * Result codes for setResult on save: 99 means the NAME_PHOTO_PATH extra holds a file path,
	 * and 100 means the NAME_PHOTO_BYTE extra holds the JPEG bytes.
	 */
	public static final int RESULT_IN_FILE = 99;
	public static final int RESULT_IN_BYTE = 100;
	public static final String NAME_PHOTO_PATH = "com.quarivio.client.kaikai.photo_path";
	public static final String NAME_PHOTO_BYTE = "com.quarivio.client.kaikai.photo_byte";
	private static final int PREVIEW_SIZE_WIDTH = 640;
	private static final int PREVIEW_SIZE_HEIGHT = 480;
	/**
	 * Minimum free space a storage area must report before the photo is written there: 200 * 1024
	 * = 204800 bytes.
	 */
	private static final int SIZE_PHOTO_B = 200 * 1024;
	/**
	 * JPEG quality on the 0–100 scale, used for both the file and the in-memory copy.
	 */
	private static final int QUALITY_PHOTO = 75;
	private static final int PHOTO_LENGTH = 1024;// 照片长边长度
	
	private SurfaceView cameraSurface;
	private SurfaceHolder holder;
	private Camera camera;
	private Camera.Parameters param;
	private LinearLayout cameraBar1Layout;
	private LinearLayout cameraBar2Layout;
	private LinearLayout settingsLayout;
	private LayoutParams cameraLayout;
	private ProgressBar prg;
	private ImageButton takeBtn;
	private ImageButton saveBtn;
	/**
	 * Decoded and resized photo; it is recycled at the end of the capture thread, so it holds no
	 * usable pixels afterwards.
	 */
	private Bitmap photoTaken;
	private File tempFile;
	private byte[] photoByte;
	/**
	 * Set to true only when the capture thread created the output file at curPath; the save button
	 * reads it and retakePhoto clears it.
	 */
	private boolean createSuccess;
	private String curPath = "";
	private boolean hasEnoughSpace = true;
	private static final String PATH_PHOTO_SDCARD = "/kaikai/cache.jpg";
	/**
	 * sizeList holds the camera's supported picture sizes and is indexed by the dialog choice;
	 * sizeArray holds the raw picture-size strings shown as dialog items.
	 */
	private List<Size> sizeList;
	private CharSequence[] sizeArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window feature, flags and orientation are set before setContentView, because
		// requestWindowFeature must come before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.camera);
		
		cameraSurface = (SurfaceView) findViewById(R.id.photo_preview_surfaceView);
		holder = cameraSurface.getHolder();
		// The push-buffer surface type lets the camera preview draw into this surface; the
		// callback registered next starts camera setup in surfaceCreated.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
		cameraBar1Layout = (LinearLayout) findViewById(R.id.camera_bar1_layout);
		cameraBar2Layout = (LinearLayout) findViewById(R.id.camera_bar2_layout);
		settingsLayout = (LinearLayout) findViewById(R.id.settings_bar_layout);
		prg = (ProgressBar) findViewById(R.id.prg);
		
		ImageButton sizeBtn = (ImageButton) findViewById(R.id.size_btn);
		sizeBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{// 点击设置按钮
				showDialog(DLG_SIZE);
			}
		});
		
		takeBtn = (ImageButton) findViewById(R.id.take_btn);
		takeBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{// 点击拍照按钮
				takePhoto();
			}
		});
		
		saveBtn = (ImageButton) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{// 点击保存按钮
				Intent intent = new Intent();
				
				// The byte array is used whenever the capture thread could not create a file,
				// including when no storage area had enough free space.
				if (createSuccess)
				{
					intent.putExtra(CameraActivity.NAME_PHOTO_PATH, curPath);
					setResult(CameraActivity.RESULT_IN_FILE, intent);
				}
				else
				{
					intent.putExtra(CameraActivity.NAME_PHOTO_BYTE, photoByte);
					setResult(CameraActivity.RESULT_IN_BYTE, intent);
				}
				
				finish();
			}
		});
		
		ImageButton retakeBtn = (ImageButton) findViewById(R.id.retake_btn);
		retakeBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{// 点击重拍按钮
				// retakePhoto clears the file flag and restarts preview; showCameraBar1 then
				// brings back the capture controls and hides the save/retake bar.
				retakePhoto();
				showCameraBar1();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		
		// The center or camera key captures only while bar1 is visible; takePhoto hides bar1, so
		// repeat presses during processing fall through to default handling.
		if (cameraBar1Layout.getVisibility() == View.VISIBLE && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_CAMERA))
		{// 拍照模式，由实体按键拍照
			takePhoto();
			ret = true;
		}
		else
		{
			// Marks the result as cancelled before the default handler finishes the activity, so
			// the caller receives RESULT_CANCELED.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				setResult(RESULT_CANCELED);
			}
			
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		
		switch (id)
		{
			case DLG_SIZE:
				build.setTitle("照片分辨率设定");
				// Items come from sizeArray, which is filled during camera setup; -1 means no item
				// starts checked, and the chosen position goes to onSizeSelected.
				build.setSingleChoiceItems(sizeArray, -1, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						onSizeSelected(which);
					}
				});
				break;
			default:
				break;
		}
		
		AlertDialog alert = build.create();
		
		return alert;
	}
	
	/**
	 * Runs on the setup thread and does the whole camera setup: open, pick a picture size, pick a
	 * matching preview size, fit the surface, then start preview. The caller handles a thrown
	 * IOException by closing the camera.
	 */
	private void initCamera() throws IOException
	{
		camera = Camera.open();
		param = camera.getParameters();
		sizeList = param.getSupportedPictureSizes(); // same order as sizeArray (picture-size-values)
		param.setPictureFormat(ImageFormat.JPEG);
		
		List<Point> pictureSizes = getPictureSizeValues();
		int i;
		
		// The first size with either side exactly 1024 wins; if none matches, the camera's default
		// picture size stays.
		for (i = 0; i < pictureSizes.size(); i++)
		{// 查找一边长度为PHOTO_LENGTH的照片分辨率
			Point size = pictureSizes.get(i);
			
			if (size.x == PHOTO_LENGTH || size.y == PHOTO_LENGTH)
			{
				param.setPictureSize(size.x, size.y);
				break;
			}
		}
		
		Size photoSize = param.getPictureSize();
		// Example: a 1024x768 picture gives ratio 1.333, and a 640x480 preview (1.333) falls
		// inside the ±0.01 window and is chosen; if no preview size matches, the default preview
		// size stays.
		float ratio = (float) photoSize.width / photoSize.height;
		List<Point> previewSizes = getPreviewSizeValues();
		
		if (previewSizes != null)
		{
			for (i = 0; i < previewSizes.size(); i++)
			{// 查找与拍照片相同比例的预览尺寸
				Point size = previewSizes.get(i);
				float previewRatio = (float) size.x / size.y;
				
				if (previewRatio > ratio - 0.01 && previewRatio < ratio + 0.01)
				{
					param.setPreviewSize(size.x, size.y);
					break;
				}
			}
		}
		
		camera.setParameters(param);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Size previewSize = param.getPreviewSize();
		// Keeps the preview's aspect ratio and first tries full screen height. For an 800x480
		// screen and a 640x480 preview, width = ceil(480*640/480) = 640, which fits, so the
		// surface is 640 wide and full height. If the width were larger than the screen, full
		// width is used and the height is computed instead.
		int width = (int) Math.ceil((float) (dm.heightPixels * previewSize.width) / previewSize.height);
		
		if (width > dm.widthPixels)
		{
			int height = (int) Math.ceil((float) (dm.widthPixels * previewSize.height) / previewSize.width);
			cameraLayout = new LayoutParams(LayoutParams.FILL_PARENT, height);
		}
		else
		{
			cameraLayout = new LayoutParams(width, LayoutParams.FILL_PARENT);
		}
		
		// Layout changes must happen on the main thread, so they are posted to the handler rather
		// than applied from this setup thread.
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				cameraLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
				cameraSurface.setLayoutParams(cameraLayout);
			}
		});
		
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}
	
	private void takePhoto()
	{
		// camera stays null until initCamera assigns it, so a press before setup finishes only
		// shows a toast. Otherwise the progress bar shows and bar1 hides while jpegCallback
		// processes the shot asynchronously.
		if (camera != null)
		{
			prg.setVisibility(View.VISIBLE);
			camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			cameraBar1Layout.setVisibility(View.GONE);
		}
		else
		{
			Toast.makeText(this, "相机初始化中", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void retakePhoto()
	{
		// Cleared so that a file from the previous shot is not reported for the next one.
		createSuccess = false;
		
		if (camera != null)
		{
			// Preview must be restarted because taking a picture stops it.
			camera.stopPreview();
			camera.startPreview();
		}
	}
	
	private void closeCamera()
	{
		// Called when the surface is destroyed or setup fails; release frees the camera device.
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
		}
		else
		{
			Toast.makeText(this, "相机初始化中", Toast.LENGTH_SHORT);
		}
	}
	
	private void showCameraBar1()
	{
		cameraBar1Layout.setVisibility(View.VISIBLE);
		cameraBar2Layout.setVisibility(View.GONE);
	}
	
	/**
	 * Called from the setup thread after initCamera succeeds, so the bar and progress changes are
	 * posted to the main thread.
	 */
	private void cameraInitComplete()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				showCameraBar1();
				prg.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Called from the capture thread or directly from jpegCallback; it shows bar2 without touching
	 * bar1, which takePhoto already hid.
	 */
	private void photoTakeComplete()
	{
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				cameraBar2Layout.setVisibility(View.VISIBLE);
				prg.setVisibility(View.GONE);
			}
		});
	}
	
	private void onSizeSelected(int which)
	{
		// which is a dialog position used as an index into sizeList; the new picture size applies
		// to later captures.
		Size size = sizeList.get(which);
		param.setPictureSize(size.width, size.height);
		camera.setParameters(param);
		dismissDialog(DLG_SIZE);
	}
	
	/**
	 * Packs what and obj into a pooled Message for the handler; with MSG_PHOTO_INFO, the object's
	 * text is shown as a toast.
	 */
	private void sendMessage(int what, Object obj)
	{
		Message msg = Message.obtain();
		
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	/**
	 * Parses preview-size-values into points and returns null when the parameter is absent.
	 * Entries without an "x", or with non-numeric parts, are skipped.
	 */
	private List<Point> getPreviewSizeValues()
	{
		String[] valStrArray = getParamValues("preview-size-values");
		
		if (valStrArray == null)
		{
			valStrArray = getParamValues("preview-size-values");
		}
		
		List<Point> sizeList = null;
		
		if (valStrArray != null)
		{
			sizeList = new ArrayList<Point>();
			
			for (int i = 0; i < valStrArray.length; i++)
			{
				String[] sizeStr = valStrArray[i].split("x");
				
				if (sizeStr.length >= 2)
				{
					try
					{
						int width = Integer.parseInt(sizeStr[0].trim());
						int height = Integer.parseInt(sizeStr[1].trim());
						Point size = new Point(width, height);
						
						sizeList.add(size);
					}
					catch (NumberFormatException e)
					{
						
					}
				}
			}
		}
		
		return sizeList;
	}
	
	/**
	 * Parses like the preview version and falls back to the single picture-size value. It also
	 * copies every raw entry into sizeArray, even ones it cannot parse, so sizeArray can be longer
	 * than the returned list.
	 */
	private List<Point> getPictureSizeValues()
	{
		String[] valStrArray = getParamValues("picture-size-values");
		
		if (valStrArray == null)
		{
			valStrArray = getParamValues("picture-size");
		}
		
		List<Point> sizeList = null;
		
		if (valStrArray != null)
		{
			sizeList = new ArrayList<Point>();
			sizeArray = new CharSequence[valStrArray.length];
			
			for (int i = 0; i < valStrArray.length; i++)
			{
				sizeArray[i] = valStrArray[i];
				
				String[] sizeStr = valStrArray[i].split("x");
				
				if (sizeStr.length >= 2)
				{
					try
					{
						int width = Integer.parseInt(sizeStr[0].trim());
						int height = Integer.parseInt(sizeStr[1].trim());
						Point size = new Point(width, height);
						
						sizeList.add(size);
					}
					catch (NumberFormatException e)
					{
						
					}
				}
			}
		}
		
		return sizeList;
	}
	
	/**
	 * Splits a parameter on commas after its first '='; with no '=', indexOf gives -1 and the
	 * whole string is kept. Example: "1024x768,640x480" yields ["1024x768", "640x480"]. Returns
	 * null when the parameter is absent.
	 */
	private String[] getParamValues(String name)
	{
		String valStr = param.get(name);
		String valStrArray[] = null;
		
		if (valStr != null)
		{
			int startIndex = valStr.indexOf("=") + 1;
			valStr = valStr.substring(startIndex);
			
			if (valStr != null)
			{
				valStrArray = valStr.split(",");
			}
		}
		
		return valStrArray;
	}
	
	/**
	 * Fallback output: compresses photoTaken to JPEG bytes, stores them in photoByte and returns
	 * their length. It must run before photoTaken is recycled.
	 */
	private int savePhotoInMemory() throws IOException
	{
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		
		photoTaken.compress(CompressFormat.JPEG, QUALITY_PHOTO, byteOS);
		photoByte = byteOS.toByteArray();
		byteOS.close();
		
		return photoByte.length;
	}
	
	/**
	 * Created as a field on the main thread during construction, so its messages and posted
	 * runnables run on the UI thread; both worker threads depend on this for view changes.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_PHOTO_INFO:
					Toast.makeText(CameraActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
	{

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0)
	{
		// Setup runs on a new thread so opening and configuring the camera does not block the UI;
		// surfaceCreated returns immediately.
		Runnable initCamera = new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					initCamera();
					cameraInitComplete();
				}
				catch (IOException e)
				{
					Toast.makeText(CameraActivity.this, "相机初始化失败", Toast.LENGTH_SHORT);
					closeCamera();
				}
			}
		};
		
		new Thread(initCamera).start();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0)
	{
		// Releases the camera whenever the preview surface goes away.
		closeCamera();
	}
	
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback()
	{
		
		@Override
		public void onAutoFocus(boolean arg0, Camera arg1)
		{
		}
	};
	
	private ShutterCallback shutterCallback = new ShutterCallback()
	{
		
		@Override
		public void onShutter()
		{
		}
	};
	
	/**
	 * Raw data is ignored; only jpegCallback processes the image.
	 */
	private PictureCallback rawCallback = new PictureCallback()
	{
		
		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1)
		{
		}
	};
	
	private PictureCallback jpegCallback = new PictureCallback()
	{
		
		@Override
		public void onPictureTaken(final byte[] data, Camera camera)
		{
			// Missing or empty data skips processing but still restores the UI through
			// photoTakeComplete.
			if (data != null && data.length != 0)
			{
				Runnable dealPhotoFile = new Runnable()
				{
					
					@Override
					public void run()
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						int widthRatio, heightRatio;
						
						// This first decode reads only the dimensions, so no full-size bitmap is
						// allocated just to measure it.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length, options);
						
						if (options.outWidth > PHOTO_LENGTH || options.outHeight > PHOTO_LENGTH)
						{
							// Integer ratio of each side to 1024; the larger one becomes
							// inSampleSize. Example: 2592x1944 gives 2 and 1, so inSampleSize is 2
							// and the decoder returns about 1296x972. The scale below then makes
							// it 1024 x ceil(972/1296*1024) = 1024x768.
							widthRatio = options.outWidth / PHOTO_LENGTH;
							heightRatio = options.outHeight / PHOTO_LENGTH;
							
							if (widthRatio > heightRatio)
							{
								options.inSampleSize = widthRatio;
							}
							else
							{
								options.inSampleSize = heightRatio;
							}
							
							options.inJustDecodeBounds = false;
							photoTaken = BitmapFactory.decodeByteArray(data, 0, data.length, options);
							
							// 缩放
							int reqWidth, reqHeight;
							
							// The side whose ratio was used is pinned to 1024, and the other side
							// keeps the decoded aspect ratio. When both ratios are equal, the
							// width is pinned.
							if (options.inSampleSize == widthRatio)
							{
								reqWidth = PHOTO_LENGTH;
								reqHeight = (int) Math.ceil((float) photoTaken.getHeight() / photoTaken.getWidth() * PHOTO_LENGTH);
							}
							else
							{
								reqHeight = PHOTO_LENGTH;
								reqWidth = (int) Math.ceil((float) photoTaken.getWidth() / photoTaken.getHeight() * PHOTO_LENGTH);
							}
							
							photoTaken = Bitmap.createScaledBitmap(photoTaken, reqWidth, reqHeight, true);
							
						}
						else
						{
							options.inJustDecodeBounds = false;
							photoTaken = BitmapFactory.decodeByteArray(data, 0, data.length, options);
						}
						
						try
						{
							// Storage is tried in order: external storage, then the
							// cache-directory path, then memory; each area needs more than 204800
							// bytes free.
							if (CameraStorageUtil.getExternalFreeSize() > SIZE_PHOTO_B)
							{
								// Every capture uses the same file name; an existing file is
								// deleted before a new one is created.
								curPath = Environment.getExternalStorageDirectory() + PATH_PHOTO_SDCARD;
								createSuccess = false;
								tempFile = new File(curPath);
								
								File folder = tempFile.getParentFile();
								
								if (folder.canWrite())
								{
									if (!folder.exists())
									{
										createSuccess = folder.createNewFile();
									}
									else if (tempFile.exists())
									{
										createSuccess = tempFile.delete();
									}
									
									// The non-short-circuit & still calls createNewFile when
									// createSuccess is false, and the result is true only when
									// both are true.
									createSuccess = createSuccess & tempFile.createNewFile();
								}
								else
								{
									createSuccess = false;
								}
							}
							else
							{
								createSuccess = false;
							}
							
							long internalSpace = CameraStorageUtil.getInternalFreeSize();
							
							if (!createSuccess && internalSpace > SIZE_PHOTO_B)
							{
								// Appending .jpg to the cache directory path names a file beside
								// that directory rather than inside it.
								curPath = getCacheDir().getPath() + ".jpg";
								createSuccess = false;
								tempFile = new File(curPath);
								
								File folder = tempFile.getParentFile();
								
								if (folder.canWrite())
								{
									if (!folder.exists())
									{
										createSuccess = folder.createNewFile();
									}
									else if (tempFile.exists())
									{
										createSuccess = tempFile.delete();
									}
									
									createSuccess = createSuccess & tempFile.createNewFile();
								}
								else
								{
									createSuccess = false;
								}
							}
							else if (!createSuccess && internalSpace < SIZE_PHOTO_B)
							{
								createSuccess = false;
							}
							
							// Writes the compressed JPEG to the created file; otherwise the bytes
							// are kept in memory for the byte result.
							if (createSuccess)
							{
								FileOutputStream fileOS = new FileOutputStream(tempFile);
								
								photoTaken.compress(CompressFormat.JPEG, QUALITY_PHOTO, fileOS);
								fileOS.flush();
								fileOS.close();
							}
							else
							{
								savePhotoInMemory();
							}
							
						}
						catch (IOException e)
						{
							// Any IO failure while creating or writing the file falls back to the
							// in-memory result.
							createSuccess = false;
							
							try
							{
								savePhotoInMemory();
							}
							catch (IOException e1)
							{
								
							}
						}
						finally
						{
							// Recycling here comes after either save path has compressed the
							// bitmap, and photoTakeComplete restores the UI even after an error.
							if (photoTaken != null) photoTaken.recycle();
							
							photoTakeComplete();
						}
					}
				};
				
				new Thread(dealPhotoFile).start();
			}
			else
			{
				photoTakeComplete();
			}
			
		}
	};
}
