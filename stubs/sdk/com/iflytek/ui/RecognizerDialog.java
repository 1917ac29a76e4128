// Plain stand-in for RecognizerDialog of the iFlytek MSC speech SDK (a device speech service that can't be had):
// a dialog with a text box whose text, on OK, goes to the listener on the UI thread as the recognition result —
// as dictated text, or, with a grammar (see UploadDialog), as the first keyword of it that the text contains.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;
import java.util.HashMap;

public class RecognizerDialog extends AlertDialog {
	private RecognizerDialogListener listener;
	private String grammar;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
		final EditText input = new EditText(context);
		setView(input);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				recognized(input.getText().toString().trim());
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** grammarId 为 null 时听写，否则按关键词列表识别 */
	public void setEngine(String engine, String params, String grammarId) {
		grammar = grammarId;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	private void recognized(String said) {
		if (listener == null) {
			return;
		}
		RecognizerResult result = new RecognizerResult();
		result.text = said;
		if (grammar != null) {
			result.text = null;
			for (String keyword : grammar.split(",")) {
				if (keyword.length() > 0 && said.contains(keyword)) {
					result.text = keyword;
					HashMap<String, String> slot = new HashMap<String, String>();
					slot.put("keyword", keyword);
					result.semanteme = new ArrayList<HashMap<String, String>>();
					result.semanteme.add(slot);
					break;
				}
			}
		}
		if (result.text == null || result.text.length() == 0) {
			listener.onEnd(new SpeechError());
			return;
		}
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(result);
		listener.onResults(results, true);
		listener.onEnd(null);
	}
}
