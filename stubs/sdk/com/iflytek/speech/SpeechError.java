// Plain stand-in for SpeechError of the iFlytek MSC speech SDK, which can't be had: nothing was recognised.
package com.iflytek.speech;

public class SpeechError {
}
