/*
 * Loads a cropped image from a byte cache on a worker thread, lets the user apply one of several
 * color filters with a mask overlay, and saves the result as compressed bytes back to the cache.
 * Worker threads never touch views directly; they post codes through sendLocalMessage to the
 * handler, which updates the UI. The fields cropedBmp, cropedDrawable and maskedDrawable carry the
 * image from loading through filtering to saving, and mClear recycles the bitmaps on back press
 * and on destroy. fromWhere decides which caller's static RESUME_FROM_WHICH is set, to 3 on save
 * and to 4 on back.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.util.BitmapUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.PhotoRender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FilterActivity extends Activity implements OnClickListener {
	
	/**
	 * Codes passed in Message.what from sendLocalMessage to the handler; they only need to be
	 * distinct.
	 */
	private static final int MESSAGE_SHOW_TOAST = 0x01;
	private static final int MESSAGE_FINISH_LOADING = 0x02;
	private static final int MESSAGE_FINISH_SAVING = 0x03;
	private static final int MESSAGE_FILTER_FINISH = 0x04;
	private static final int MESSAGE_FILTER_FAILED = 0x05;
	
	private ProgressDialog progressDialog = null;
	
	private View topBarView;
	private View leftBtn;
	private View rightBtn;
	private ImageView imgView;
	private ProgressBar topProgressBar;
	private RelativeLayout btnsView;
	/**
	 * Set true before the save thread starts and reset to false on both success and failure; while
	 * true, the submit button shows a toast instead of starting a second save.
	 */
	private boolean isSaving = false;
	/**
	 * Read from an intent extra with default 0; only 1 and 2 set a caller's RESUME_FROM_WHICH, and
	 * any other value sets neither.
	 */
	private int fromWhere;
	private Bitmap cropedBmp = null;
	private Bitmap bmpMask = null;
	private Bitmap maskedBmp = null;
	private Drawable cropedDrawable = null;
	private Drawable maskedDrawable = null;
	/**
	 * Id of the currently highlighted filter button; it starts at btn_render_0, so tapping that
	 * button first does nothing.
	 */
	private int  lastClickedBtnID = R.id.btn_render_0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filterimage);
		
		fromWhere = getIntent().getIntExtra("com.quarivio.client.kaikai.intentfrom", 0);
		initUiComponent();
		// Must follow initUiComponent, because loading shows topProgressBar, which is looked up
		// there.
		startLoadingBitmap();
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mClear();
	}

	private void initUiComponent()
	{
		topBarView = findViewById(R.id.filter_topbar);
		leftBtn = topBarView.findViewById(R.id.topbar_b_1);
		rightBtn = topBarView.findViewById(R.id.topbar_b_2);
		rightBtn.setBackgroundResource(R.drawable.share_btn_submmit_n);
		
		TextView title = (TextView) topBarView.findViewById(R.id.title_name);
		title.setText("图片处理");
		
		topProgressBar = (ProgressBar) topBarView.findViewById(R.id.topbar_progress);
		topProgressBar.setVisibility(View.GONE);
		
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isSaving){
					onSaveClicked();
				}else{
					Toast.makeText(FilterActivity.this, "正在保存中...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		imgView = (ImageView) findViewById(R.id.photo);
		btnsView = (RelativeLayout) findViewById(R.id.render_btns_view);
		// Every child of the buttons layout gets the activity as listener, and onClick then picks
		// the filter by view id.
		for(int i=0; i<btnsView.getChildCount();i++){
			btnsView.getChildAt(i).setOnClickListener(this);
		}
	}

	private void startLoadingBitmap(){
		topProgressBar.setVisibility(View.VISIBLE);
		// Decoding runs off the UI thread; cropedBmp and cropedDrawable are assigned before
		// MESSAGE_FINISH_LOADING is posted, so the handler shows the loaded image.
		new Thread(){
			@Override
			public void run(){
				cropedBmp = loadBitmapFromCache();
				// When the cache yields nothing, cropedBmp is null here; makeMaskedDrawable and
				// onSaveClicked test cropedBmp for null before using it.
				cropedDrawable = new BitmapDrawable(getResources(), cropedBmp);
				sendLocalMessage(MESSAGE_FINISH_LOADING,null);
			}
		}.start();
	}

	private Bitmap loadBitmapFromCache() {
		byte[] cropedImageData =BitmapUtil.loadBytesDataFromCache("CROPED_IMAGE");
		Bitmap cropedBmp = null;
		boolean recycleFlag = false;
		// Null or zero-length data skips decoding and posts an error toast; the method then
		// returns null.
		if(cropedImageData != null && cropedImageData.length >0){
			try{
				cropedBmp = BitmapFactory.decodeByteArray(cropedImageData, 0, cropedImageData.length);
			}catch(OutOfMemoryError e){
				if(recycleFlag){//do recycle first 
					cropedBmp.recycle();
					cropedBmp = null;
					System.gc();
				}
				// On OutOfMemoryError the activity is closed and null is returned.
				finish();
			}
		}else{
			// runs on a worker thread, so the toast goes through the handler
			sendLocalMessage(MESSAGE_SHOW_TOAST, "获取图片失败");
			cropedBmp = null;
		}
		return cropedBmp;
	}

	@Override
	public void onBackPressed() {
		
		if(fromWhere == 1){
			CheckinActivity.RESUME_FROM_WHICH = 4;
		}else if(fromWhere == 2){
			ShoutAcivity.RESUME_FROM_WHICH = 4;
		}
		mClear();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// A tap on the already highlighted button is ignored, so the same filter is not computed
		// again.
		if(v.getId() != lastClickedBtnID){
			findViewById(lastClickedBtnID).setBackgroundDrawable(null);
			v.setBackgroundResource(R.drawable.bg_filter_btn);
			try{
				// The new id is stored before the branch runs, so the button stays marked as
				// selected even if its filter throws.
				switch (lastClickedBtnID = v.getId()) {
				case R.id.btn_render_1:
					// Buttons 1 to 7 differ only in the three integers passed to getFilterDrawable
					// and in their mask resource; each result replaces maskedDrawable, which
					// onSaveClicked later draws.
					Drawable coloredDrawable1 = PhotoRender.getFilterDrawable(cropedDrawable,0, 0, 20);
					maskedDrawable = makeMaskedDrawable(coloredDrawable1, R.drawable.render_mask_1);
					imgView.setImageDrawable(maskedDrawable);
					break;
				case R.id.btn_render_2:
					Drawable coloredDrawable2 = PhotoRender.getFilterDrawable(cropedDrawable,70, -10, -40);
					maskedDrawable = makeMaskedDrawable(coloredDrawable2, R.drawable.render_mask_2);
					imgView.setImageDrawable(maskedDrawable);
					break;
				case R.id.btn_render_3:
					Drawable coloredDrawable3 = PhotoRender.getFilterDrawable(cropedDrawable,15, -45, 0);
					maskedDrawable = makeMaskedDrawable(coloredDrawable3, R.drawable.render_mask_3);
					imgView.setImageDrawable(maskedDrawable);
					break;
				case R.id.btn_render_4:
					Drawable coloredDrawable4= PhotoRender.getFilterDrawable(cropedDrawable,20, 20, 20);
					maskedDrawable = makeMaskedDrawable(coloredDrawable4, R.drawable.render_mask_4);
					imgView.setImageDrawable(maskedDrawable);
					break;
				case R.id.btn_render_5:
					Drawable coloredDrawable5 = PhotoRender.getFilterDrawable(cropedDrawable,-20, 25, 50);
					maskedDrawable = makeMaskedDrawable(coloredDrawable5, R.drawable.render_mask_5);
					imgView.setImageDrawable(maskedDrawable);
					break;
				case R.id.btn_render_6:
					Drawable coloredDrawable6 = PhotoRender.getFilterDrawable(cropedDrawable,5, -15, -125);
					maskedDrawable = makeMaskedDrawable(coloredDrawable6, R.drawable.render_mask_6);
					imgView.setImageDrawable(maskedDrawable);
					break;
				case R.id.btn_render_7:
					Drawable coloredDrawable7 = PhotoRender.getFilterDrawable(cropedDrawable,5, 30, -20);
					maskedDrawable = makeMaskedDrawable(coloredDrawable7, R.drawable.render_mask_7);
					imgView.setImageDrawable(maskedDrawable);
					break;
				case R.id.btn_render_8://black and white
					Drawable coloredDrawable8 = PhotoRender.getBlackWhiteDrawable(cropedDrawable);
					maskedDrawable = makeMaskedDrawable(coloredDrawable8, R.drawable.render_mask_8);
					imgView.setImageDrawable(maskedDrawable);
					break;
				// Filters 9 and 10 work on cropedBmp in a worker thread behind a modal dialog; on
				// failure maskedDrawable is left null, so a later save falls back to the
				// unfiltered image.
				case R.id.btn_render_9:
					progressDialog = ProgressDialog.show(FilterActivity.this, "请稍侯", "正在处理..");
					new Thread(){
						public void run() {
							try{
								Drawable coloredDrawable9 = PhotoRender.getBrannanFilter(cropedBmp);
								maskedDrawable = makeMaskedDrawable(coloredDrawable9, R.drawable.render_mask_9);
								sendLocalMessage(MESSAGE_FILTER_FINISH,null);
								
							}catch(OutOfMemoryError e){
								maskedDrawable = null;
								sendLocalMessage(MESSAGE_FILTER_FAILED, null);
								System.gc();
							}
						};
					}.start();
					break;
				case R.id.btn_render_10:
					progressDialog = ProgressDialog.show(FilterActivity.this, "请稍侯", "正在处理..");
					new Thread(){
						public void run() {
							try{
								Drawable coloredDrawable10 = PhotoRender.getXProFilter(cropedBmp);
								maskedDrawable = makeMaskedDrawable(coloredDrawable10, R.drawable.render_mask_10);
								
								sendLocalMessage(MESSAGE_FILTER_FINISH,null);
							}catch(OutOfMemoryError e){
								maskedDrawable = null;
								sendLocalMessage(MESSAGE_FILTER_FAILED,null);
								System.gc();
							}
						};
					}.start();
					break;
				// Covers btn_render_0 and any other child: the color filter is removed from
				// cropedDrawable and it is shown without a mask.
				default:
					cropedDrawable.clearColorFilter();
					maskedDrawable = cropedDrawable;
					imgView.setImageDrawable(maskedDrawable);
					break;
				}
			}catch(OutOfMemoryError e){
				maskedDrawable = null;
				System.gc();
			}
			System.gc();
		}
	}
	
	/**
	 * Returns null if photoDrawable or cropedBmp is null or the mask fails to decode. The mask is
	 * scaled to the exact crop size, e.g. a 480x480 mask over a 640x640 crop becomes 640x640; the
	 * unscaled copy is then recycled and the scaled one kept in bmpMask for mClear.
	 */
	private Drawable makeMaskedDrawable(Drawable photoDrawable, int maskID) throws OutOfMemoryError{
		Drawable drawable = null;
		if(photoDrawable != null && cropedBmp != null){
			Bitmap bmp= BitmapFactory.decodeResource(getResources(), maskID);
			if(bmp != null){
				bmpMask = bmp;
				if(bmpMask.getWidth() != cropedBmp.getWidth() || bmpMask.getHeight() != cropedBmp.getHeight()){
					bmpMask = Bitmap.createScaledBitmap(bmpMask, cropedBmp.getWidth(), cropedBmp.getHeight(), false);
					if(bmp != null && !bmp.isRecycled()){
						bmp.recycle();
					}
				}
				if(bmpMask != null){
					drawable = PhotoRender.makeLayeredDrawable(photoDrawable, new BitmapDrawable(getResources(), bmpMask));
				}
			}
		}
		return drawable;
	}
	private void onSaveClicked(){
		// Nothing can be saved when loading failed.
		if(cropedBmp == null || cropedDrawable == null){
			return;
		}
		if(fromWhere == 1){
			CheckinActivity.RESUME_FROM_WHICH = 3;
		}else if(fromWhere == 2){
			ShoutAcivity.RESUME_FROM_WHICH = 3;
		}
		// With no filter applied, or after a failed one, the plain cropped image is saved.
		if(maskedDrawable == null){
			maskedDrawable = cropedDrawable;
		}
		isSaving = true;
		topProgressBar.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run(){
				try{
					int width = maskedDrawable.getIntrinsicWidth();
					int height = maskedDrawable.getIntrinsicHeight();
					// The bitmap takes the drawable's intrinsic size; RGB_565 has no alpha
					// channel, so any transparency in the mask layer is flattened.
					maskedBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(maskedBmp);
					maskedDrawable.draw(canvas);
					byte[] maskedBmpData = BitmapUtil.bitmapToByteArray(maskedBmp);
					// The raw bytes are the starting point; compressBitmap re-encodes only while
					// they exceed the size limit.
					BitmapUtil.saveBytesDataToCache(compressBitmap(maskedBmp, maskedBmpData, Network.nowNetworkType), "MASKED_IMAGE_DESIZED");
				}catch(OutOfMemoryError e){
					if(maskedBmp != null){
						maskedBmp.recycle();
						maskedBmp = null;
						System.gc();
					}
					sendLocalMessage(MESSAGE_SHOW_TOAST, "保存失败");
					isSaving = false;
					return;
				}
				sendLocalMessage(MESSAGE_FINISH_SAVING,null);
				isSaving = false;
				// The activity closes only after a successful save; on failure it stays open and
				// shows a toast.
				finish();
			}
		}.start();
	}
	/**
	 * The limit is 100 KB when networkType is 1 and 40 KB otherwise. The bitmap is re-encoded as
	 * JPEG at quality 90, 80 and so on down to 0, stopping at the first result within the limit:
	 * with a 100 KB limit, 300 KB at 90 and 150 KB at 80 continue, and 90 KB at 70 stops the loop.
	 * If quality 0 is still too large, that last result is returned anyway.
	 */
	private byte[] compressBitmap(Bitmap bmp, byte[] bmpData, int networkType) throws OutOfMemoryError{
		int requiredDataSize;
		int quality = 90;
		if(networkType == 1){
			requiredDataSize = 100 * 1024;
		}else{
			requiredDataSize = 40 * 1024;
		}
		while(bmpData.length > requiredDataSize && quality >= 0){
			ByteArrayOutputStream out = new ByteArrayOutputStream(bmpData.length);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			bmpData = out.toByteArray();
			quality = quality - 10;
			try{
				out.flush();
				out.close();
			} catch (IOException e) {}
		}
		return bmpData;
	}
	/**
	 * The view is detached first so it never draws a recycled bitmap; each field is nulled after
	 * recycling, so a second call after back press and then destroy recycles nothing twice.
	 */
	private void mClear(){
		imgView.setImageDrawable(null);
		if(cropedBmp != null){
			cropedBmp.recycle();
			cropedBmp = null;
		}
		if(bmpMask != null){
			bmpMask.recycle();
			bmpMask = null;
		}
		if(maskedBmp != null){
			maskedBmp.recycle();
			maskedBmp = null;
		}
		if(cropedDrawable != null){
			cropedDrawable = null;
		}
		if(maskedDrawable != null){
			maskedDrawable = null;
		}
	}
	/**
	 * Callable from any thread; the handler is created with the activity on the main thread, so
	 * handleMessage runs there.
	 */
	private void sendLocalMessage(int msgArg,String msgContent){
		Message message = new Message();
		message.what = msgArg;
		message.obj = msgContent;
		handler.sendMessage(message);
	}
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every message hides the top progress bar, toasts included, so a failure also ends
			// the loading or saving indicator.
			topProgressBar.setVisibility(View.GONE);
			switch(msg.what)
			{	
				case MESSAGE_SHOW_TOAST: 
						// Only sendLocalMessage calls that pass text use this code, so msg.obj is
						// non-null here.
						Toast.makeText(FilterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
				case MESSAGE_FINISH_LOADING:
						imgView.setImageDrawable(cropedDrawable);
						break;
				case MESSAGE_FINISH_SAVING:
						topProgressBar.setVisibility(View.GONE);
						break;
				case MESSAGE_FILTER_FINISH:
						imgView.setImageDrawable(maskedDrawable);
						progressDialog.dismiss();
						break;
				case MESSAGE_FILTER_FAILED:
						progressDialog.dismiss();
						break;
				default:
						break;
			}
		};
	};
}
