// Plain stand-in for RecognizerResult of the iFlytek MSC speech SDK, which can't be had.
package com.iflytek.speech;

import java.util.ArrayList;
import java.util.HashMap;

public class RecognizerResult {
	/** 识别出的文字 */
	public String text;
	/** 语法识别时：第一个 map 的值是匹配到的关键词 */
	public ArrayList<HashMap<String, String>> semanteme;
}
