/*
 * Once grammar data has been uploaded, stores the returned grammar id in shared preferences and
 * opens a recognizer dialog that uses it, with results handled in "tabcontrol" mode.
 */
package com.quarivio.client.kaikai.rec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.UploadDialogListener;

public class SoundControlUpdateListener implements UploadDialogListener {
	private RecognizerDialog isrDialog = null;
	private Context con = null;
	
	public SoundControlUpdateListener(Context context){
		con = context;
		isrDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
		isrDialog.setListener(new SoundControlRecongnizeListener(context, "tabcontrol", null, null));
		
	}

	@Override
	public void onDataUploaded(String arg0, String extendID) {
		// Saved under "sound_p" in "SETTING_Infos" so the id persists; commit writes synchronously
		// before the dialog is shown.
		mGrammarId = extendID;
		SharedPreferences perferncesemail=con.getSharedPreferences("SETTING_Infos", 0);
		Editor editor = perferncesemail.edit();
		editor.putString("sound_p", mGrammarId);
		editor.commit();
		showIsrDialog();
	}

	@Override
	public void onEnd(SpeechError arg0) {
		
	}
	
	private void showIsrDialog()
    {
		// Relies on mGrammarId having been set by onDataUploaded; the dialog runs at 16 kHz with
		// that grammar and the first two engine arguments null.
		isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		isrDialog.setEngine(null, null, mGrammarId);
		isrDialog.show();
    }
	
	public String mGrammarId;

}
