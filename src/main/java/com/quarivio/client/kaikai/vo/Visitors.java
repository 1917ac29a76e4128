/*
 * Builds a list of Visitor objects from XML events. A visitor element creates a Visitor and
 * forwards every nested event to that object's parser, including the closing visitor tag. The
 * Visitor is then appended to the vector and the state returns to the root.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Visitors {

	private Vector<Visitor> visitors = new Vector<Visitor>();

	public Vector<Visitor> getVisitorsVector() {
		return visitors;
	}

	public void setVisitorsVector(Vector<Visitor> visitors) {
		this.visitors = visitors;
	}

	/**
	 * Builds a new parser on each call, so all events of one document must go through the same
	 * returned instance. Every instance appends to this object's vector.
	 */
	public VisitorsParser getVisitorsParser() {
		return new VisitorsParser();
	}

	public class VisitorsParser implements XmlParserInterface {

		private Visitor.XmlParser tempVisitorsParser;
		private Visitor tempVisitor;

		private static final int STATE_ROOT = 0;
		private static final int STATE_VISITOR = 1;

		private int state = STATE_ROOT;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case STATE_ROOT:
				if ("visitor".equals(localName)) {
					tempVisitor = new Visitor();
					tempVisitorsParser = tempVisitor.getVisitorParser();
					state = STATE_VISITOR;
				}
				break;
			case STATE_VISITOR:
				// No null check is needed, because STATE_VISITOR is entered only after
				// tempVisitorsParser is set.
				tempVisitorsParser.StartElement(uri, localName, name,
						attributes);
				break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case STATE_VISITOR:
				tempVisitorsParser.characters(ch, start, length);
				break;
			default:
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case STATE_VISITOR:
				// Forwarding comes before the visitor check, so the Visitor's parser also receives
				// its own closing tag; its opening tag was not forwarded.
				tempVisitorsParser.endElement(uri, localName, name);
				if ("visitor".equals(localName)) {
					getVisitorsVector().add(tempVisitor);
					tempVisitor = null;
					tempVisitorsParser = null;
					state = STATE_ROOT;
				}
				break;
			default:
				break;
			}
		}
	}

}
