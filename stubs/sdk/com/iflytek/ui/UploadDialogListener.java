// Plain stand-in for UploadDialogListener of the iFlytek MSC speech SDK, which can't be had.
package com.iflytek.ui;

import com.iflytek.speech.SpeechError;

public interface UploadDialogListener {
	void onDataUploaded(String contentName, String grammarId);

	void onEnd(SpeechError error);
}
