/*
 * Holds a URL and the character range it covers.
 */
package com.quarivio.client.kaikai.util;

class LinkSpec {
	String url;
	int start;
	int end;
}
