/*
 * Turns parts of a Spannable into IntentSpan click targets. Each call first removes every existing
 * IntentSpan, then runs each regex in the map over the text and spans every match with that
 * entry's Intent. If the Intent has a "keyworld" extra, each match gets its own copy of the
 * Intent, with that extra set to the match text minus its first and last character. REGEX_POI_NAME
 * matches brace-wrapped names, and generateTextRegex turns plain text into a literal pattern.
 */
package com.quarivio.client.kaikai.util;

import android.content.Intent;
import android.text.Spannable;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkIdentifier {

	private static final String TAG = "***** LinkIdentifier";
	private static final boolean DEBUG = false;
	/**
	 * A match's span bounds: mStart inclusive, mEnd exclusive, as returned by Matcher.
	 */
	private static class LinkRange {
		final int mStart;
		final int mEnd;

		public LinkRange(final int start, final int end) {
			mStart = start;
			mEnd = end;
		}
	}

	/**
	 * The reluctant "+?" makes "{a} and {b}" give two matches, "{a}" and "{b}", instead of one
	 * match spanning both.
	 */
	public static final String REGEX_POI_NAME = "\\{.+?\\}";

	public static String generateTextRegex(final String str) {
		// Wrapping in \Q…\E makes characters such as "+" or "." match literally, so "1+1" matches
		// only that text. Text that itself contains "\E" ends the quoting early.
		final String regexStr = "\\Q" + str + "\\E";
		return regexStr;
	}

	public static void identifyIntentLinks(final Spannable content, final Map<String, Intent> linkRegexIntentPair) {
		// Clearing old spans first keeps repeated calls on the same text from stacking duplicate
		// click targets.
		final IntentSpan[] old = content.getSpans(0, content.length(), IntentSpan.class);

		for (final IntentSpan span : old) {
			content.removeSpan(span);
		}

		for (final Map.Entry<String, Intent> entry : linkRegexIntentPair.entrySet()) {
			final Pattern regexPattern = Pattern.compile(entry.getKey());
			final Matcher matcher = regexPattern.matcher(content);
			final ArrayList<LinkRange> ranges = new ArrayList<LinkRange>();
			Intent intent = null;
			intent = entry.getValue();
			while (matcher.find()) {
				final int start = matcher.start();
				final int end = matcher.end();

				final LinkRange range = new LinkRange(start, end);

				// Copying the Intent per match leaves the map's Intent untouched. For example
				// "{Cafe}" yields the keyword "Cafe", and a match of two characters or fewer
				// yields "".
				if (intent.hasExtra("com.quarivio.client.kaikai.keyworld")) {
					// Strip the surrounding delimiters from the matched text
					String matchText = matcher.group();
					if (matchText.length() > 2) {
						matchText = matchText.substring(1, matchText.length() - 1);
					} else {
						matchText = "";
					}
					final Intent intentnew = new Intent(intent);
					intentnew.putExtra("com.quarivio.client.kaikai.keyworld", matchText);
					final IntentSpan iSpan = new IntentSpan(intentnew);
					content.setSpan(iSpan, range.mStart, range.mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ranges.add(range);
				}
			}
			// Matches without a keyword are spanned after the search ends, and they all share the
			// one Intent instance from the map.
			for (final LinkRange range : ranges) {
				final IntentSpan iSpan = new IntentSpan(intent);

				content.setSpan(iSpan, range.mStart, range.mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
