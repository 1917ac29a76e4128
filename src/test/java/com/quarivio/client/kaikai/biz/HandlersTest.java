/*
 * Feeds literal XML replies to biz handlers the way Network does, through a SAX reader that uses
 * the handler as both content and error handler. Each test then checks what lands in the handler's
 * error, message and status.
 */
package com.quarivio.client.kaikai.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Replies read through the handlers, fed as util/Network feeds them. */
public class HandlersTest {

	private static <T extends Base> T parse(T base, String xml) throws Exception {
		// newInstance() goes through the JAXP lookup, so on the host it yields the namespace-aware
		// factory registered in META-INF/services, and the handlers receive local names.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(base.getDefaultHandler());
		xr.setErrorHandler(base.getDefaultHandler());
		xr.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		return base;
	}

	@Test
	public void errorReplyIsReadAsError() throws Exception {
		// The root here is hash, not response. The message inside an error reply goes to the error
		// object, which leaves getMessage null.
		String xml = "<hash><request>/api/statuses/update.xml</request>"
				+ "<error>error.statuses.post_need_check</error><message>待审核</message></hash>";
		StatusUpdate update = parse(new StatusUpdate(), xml);
		assertEquals("error.statuses.post_need_check", update.getError().getErrorCode());
		assertEquals("待审核", update.getError().getErrorMessage());
		assertNull(update.getMessage());
		assertNull(update.getStatus());
		// A bare MessageBase also leaves the message null when the reply is an error.
		assertNull(parse(new MessageBase(), xml).getMessage());
	}

	@Test
	public void createdStatusIsReadBack() throws Exception {
		StatusUpdate update = parse(new StatusUpdate(), "<response><status><id>42</id>"
				+ "<text>hello</text></status><message>发布成功</message></response>");
		assertNull(update.getError());
		assertEquals("42", update.getStatus().getId());
		assertEquals("hello", update.getStatus().getText());
		assertEquals("发布成功", update.getMessage());
	}

	@Test
	public void messageIsRead() throws Exception {
		MessageBase reply = parse(new MessageBase(), "<response><message>ok</message></response>");
		assertNull(reply.getError());
		assertEquals("ok", reply.getMessage());
	}
}
