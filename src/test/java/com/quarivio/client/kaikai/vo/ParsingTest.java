/*
 * Parses literal replies with biz handlers that hand nested elements to the vo parsers, then
 * checks the vo objects the handlers expose. Each test pins how one nested shape lands in the
 * model: a user's last check-in, a concise user's source and visits, a status's embedded user and
 * place, and a place with its mayor plus the counts kept beside it.
 */
package com.quarivio.client.kaikai.vo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.quarivio.client.kaikai.biz.Base;
import com.quarivio.client.kaikai.biz.PoiSearch;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.biz.TipSearch;
import com.quarivio.client.kaikai.biz.UserSearch;
import com.quarivio.client.kaikai.biz.VerifyCredentials;

/** Replies read through the biz handlers into the vo parsers (users, statuses, places). */
public class ParsingTest {

	private static <T extends Base> T parse(T base, String xml) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		// Set explicitly so the JDK parser reports local names, as Android's does, whichever
		// factory newInstance returns.
		f.setNamespaceAware(true);
		XMLReader xr = f.newSAXParser().getXMLReader();
		xr.setContentHandler(base.getDefaultHandler());
		xr.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		return base;
	}

	/**
	 * One source fragment reused by two tests; its key is read as the source's id and its name as
	 * the source's name.
	 */
	private static final String FROM = "<from><key>sina.com</key><name>新浪微博</name></from>";

	@Test
	public void loginUserKeepsLastCheckin() throws Exception {
		// The create_at and poi_simple inside last_checkin are flattened onto the user as its last
		// time and last place.
		User user = parse(new VerifyCredentials(), "<login><user><id>7</id><screen_name>阿开</screen_name>"
				+ "<profile_image_url>http://img/7.jpg</profile_image_url><last_checkin><create_at>20121008T1200Z</create_at>"
				+ "<poi_simple><id>p1</id><name>咖啡馆</name><lat>31.5</lat><lon>121.25</lon></poi_simple>"
				+ "</last_checkin><relation>1</relation></user></login>").getUser();
		assertEquals("7", user.getId());
		assertEquals("阿开", user.getScreen_name());
		assertEquals("http://img/7.jpg", user.getProfile_image_url());
		assertEquals("20121008T1200Z", user.getLast_time());
		assertEquals("p1", user.getLast_place().getId());
		assertEquals("咖啡馆", user.getLast_place().getName());
		// A delta of 0 works because 31.5 and 121.25 are exact binary fractions, so parsing yields
		// exactly those doubles.
		assertEquals(31.5, user.getLast_place().getLatitude(), 0);
		assertEquals(121.25, user.getLast_place().getLongitude(), 0);
		assertEquals("1", user.getRelation());
	}

	@Test
	public void userConciseKeepsFromAndVisits() throws Exception {
		// Read through UserSearch under a users root. The text "true" under friend becomes a
		// boolean, and visit_count and visit_time land in the Vistor getters.
		UserConcise u = parse(new UserSearch(), "<users><user_concise><id>8</id><str_id>s8</str_id>"
				+ "<screen_name>小开</screen_name><friend>true</friend>" + FROM
				+ "<visit_count>3</visit_count><visit_time>20121008T1200Z</visit_time><relation>1</relation>"
				+ "</user_concise></users>").getUsers().getUserConcisees().get(0);
		assertEquals("8", u.getId());
		assertEquals("s8", u.getStr_id());
		assertEquals("小开", u.getScreen_name());
		assertEquals(true, u.isFriend());
		assertEquals("sina.com", u.getFrom().getId());
		assertEquals("3", u.getVistorCount());
		assertEquals("20121008T1200Z", u.getVistorTime());
		assertEquals("1", u.getRelation());
	}

	@Test
	public void statusKeepsFromUserAndPlace() throws Exception {
		// The status keeps its nested user_concise and poi_concise as objects, and exposes the
		// from element through getStatusFrom.
		Status s = parse(new TipSearch(), "<statuses><status><id>s1</id><text>好喝</text>"
				+ "<user_concise><id>7</id><screen_name>阿开</screen_name></user_concise>"
				+ "<poi_concise><id>p1</id><name>咖啡馆</name></poi_concise>" + FROM
				+ "</status></statuses>").getStatuses().getStatuses().get(0);
		assertEquals("sina.com", s.getStatusFrom().getId());
		assertEquals("新浪微博", s.getStatusFrom().getName());
		assertEquals("阿开", s.getUser_concise().getScreen_name());
		assertEquals("p1", s.getPoi_concise().getId());
		assertEquals("咖啡馆", s.getPoi_concise().getName());
	}

	@Test
	public void poiKeepsIdNameMayorAndTodors() throws Exception {
		PoiShow show = parse(new PoiShow(), "<poispace><poi><id>p1</id><name>咖啡馆</name><lat>31.5</lat>"
				+ "<lon>121.25</lon><mayor><id>7</id><screen_name>阿开</screen_name></mayor></poi>"
				+ "<todors_count><friend>1</friend><total>2</total><me>1</me></todors_count></poispace>");
		assertEquals("p1", show.getPoi().getId());
		assertEquals("咖啡馆", show.getPoi().getName());
		assertEquals("阿开", show.getPoi().getMayor().getScreen_name());
		assertEquals("1", show.getTodocount().getMe());
		assertEquals("2", show.getTodocount().getTotal());

		// PoiSearch splits the reply into the searched place, with its lat and upcode, and the
		// list of concise pois.
		PoiSearch search = parse(new PoiSearch(), "<poi_search><place><lat>31.5</lat><lon>121.25</lon>"
				+ "<city>上海</city><code>3101</code><upcode>3100</upcode></place>"
				+ "<pois><poi_concise><id>p2</id><name>书店</name></poi_concise></pois></poi_search>");
		assertEquals(31.5, search.getPlace().getLat(), 0);
		assertEquals("3100", search.getPlace().getUpCode());
		assertEquals("p2", search.getPois().getPoiConcises().get(0).getId());
	}
}
