/*
 * Seeds accounts, places, check-ins and posts straight into the server's store, then reads them
 * back through Network and the app's show handlers. This checks that the XML the server writes
 * from its model is what the app's parsers expect. The store is shared by every test in the class
 * loader, so counts that other tests may raise are compared with the store's own totals, not with
 * fixed numbers.
 */
package com.quarivio.client.kaikai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.biz.StatusShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Store;

/** The stand-in's shared model read back through util/Network and the app's PoiShow / StatusShow. */
@RunWith(RobolectricTestRunner.class)
public class ServerModelTest {
	private Network network;
	private Store store;

	@Before
	public void setUp() {
		// store() also starts the server and sets INFO.HOST_PORT, so no separate start call is
		// needed before fetching Network.
		store = TestServer.store();
		network = Network.getNetwork(RuntimeEnvironment.getApplication());
	}

	private static String url(String host, String path) {
		return "http://" + host + ":" + INFO.HOST_PORT + "/api/" + path;
	}

	/**
	 * Uses the account's stored email and password as the login pair for the following request.
	 */
	private void logIn(Store.Account a) {
		Network.setUsername(a.email);
		Network.setPassword(a.password);
	}

	@Test
	public void seededPlaceCountsItsCheckins() {
		Store.Account a = store.create("model1@example.cn", "模型一", "pw1234");
		Store.Place p = store.place("1105");
		store.checkin(a, p, "来买书", null);
		store.checkin(a, p, "又来了", null);
		logIn(a);
		PoiShow show = new PoiShow();
		network.httpGetUpdate(url("api.placeservice.example", "poi/show.xml?id=1105&poi=true&tips_count=true&visitors_count=true"), show);
		assertNull(show.getError());
		Poi poi = show.getPoi();
		assertEquals("中关村图书大厦", poi.getName());
		assertEquals(39.9836, poi.getLat(), 1e-9);
		// The total comes from store.checkins(null, p), since other accounts may have checked in
		// there. my_checkin_count is exactly 2 because this fresh account made only the two
		// check-ins above.
		assertEquals(String.valueOf(store.checkins(null, p)), poi.getCheckin_count());
		assertEquals("2", poi.getMy_checkin_count());
		assertEquals(p.mayor.id, poi.getMayor().getId());
		assertEquals(String.valueOf(store.visitors(p).size()), show.getVcount().getTotal());
	}

	@Test
	public void storedStatusComesBackWithPlaceAndUser() {
		Store.Account a = store.create("model2@example.cn", "模型二", "pw1234");
		Store.Account b = store.create("model3@example.cn", "模型三", "pw1234");
		// The text mentions the second account by its screen name; the last assert expects the
		// server to resolve that mention to b's id.
		Store.Status st = store.post(a, Store.TIP, "烤鸭很好吃 @模型三", store.place("1101"), null, null);
		store.comment(b, st, "同意");
		store.like(b, st);
		// Logs in as b, the account that commented and liked, so b must be the first up-user and
		// the first comment's author.
		logIn(b);
		StatusShow show = new StatusShow();
		network.httpGetUpdate(url("api.status.example", "statuses/show.xml?id=" + st.id + "&upusers=true&comments=true"), show);
		assertNull(show.getError());
		Status s = show.getStatus();
		assertEquals("烤鸭很好吃 @模型三", s.getText());
		assertEquals(Status.CATEGORY_TIP, s.getCategory());
		assertEquals("模型二", s.getUser_concise().getScreen_name());
		assertEquals("1101", s.getPoi_concise().getId());
		assertEquals("全聚德(前门店)", s.getPoi_concise().getName());
		assertEquals("同意", s.getComments().getComments().get(0).getText());
		assertEquals(b.id, s.getUpUsers().getUserConcisees().get(0).getId());
		assertEquals(b.id, s.getTextAt().get(0).getUid());
	}
}
