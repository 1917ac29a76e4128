// Plain stand-in for SpeechConfig of the iFlytek MSC speech SDK, which can't be had: the sample rate the callers pass.
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE { rate16k }
}
