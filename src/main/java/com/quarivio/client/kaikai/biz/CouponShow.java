/*
 * Reads one coupon element from a SAX stream into a Coupon, available through getCoupon after it
 * closes. The inherited error handler runs first in every callback and shares the state field;
 * state 10 means a coupon is open, and during it each nested start, text and end event goes to the
 * Coupon's own parser.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Coupon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CouponShow extends Base {

	private Coupon coupon;

	public CouponShow() {
		super();
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon status) {
		this.coupon = status;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int STATUS = 10;

		Coupon tempCoupon = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case START:
				if ("coupon".equals(localName)) {
					tempCoupon = new Coupon();
					state = STATUS;
				}
				break;
			case STATUS:
				if (tempCoupon != null)
					tempCoupon.getCouponParser().StartElement(uri, localName,
							name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case STATUS:
				if (tempCoupon != null)
					tempCoupon.getCouponParser().characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATUS:
				// Tested before forwarding: tempCoupon is nulled here, so the null check below
				// skips the closing coupon tag and it never reaches the parser.
				if ("coupon".equals(localName)) {
					setCoupon(tempCoupon);
					tempCoupon = null;
					state = START;
				}
				if (tempCoupon != null)
					tempCoupon.getCouponParser()
							.endElement(uri, localName, name);

				break;
			}
		}
	}
}
