// Plain stand-in for RecognizerDialogListener of the iFlytek MSC speech SDK, which can't be had.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** error 为 null 表示识别成功结束 */
	void onEnd(SpeechError error);
}
