package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.server.ApiServer.ApiError;
import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Offer;
import stub.server.Store.Place;
import stub.server.Store.Status;

/** People: search, friends and requests, blocks, reports, finding friends (partners, phone book), explore around, karma ranking. */
class PeopleApi {

	/** The key the app encrypts its phone book with (FindFriendResult, ver=3): the protocol's. */
	static final byte[] PHONE_BOOK_KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.US_ASCII);
	/** Mail partners of findfriends/partners (category 2): domain, name. */
	static final String[][] MAILS = { { "gmail.com", "Gmail" }, { "126.com", "126邮箱" } };
	static final Pattern CONTACT = Pattern.compile("<category>(\\w+)</category><content>([^<]*)</content>");

	static void install(ApiServer s) {
		s.route("users/search", (r, x) -> users(r, x, a -> a.nickname.contains(r.p("query", "")) && !r.user().blocks.contains(a), null));
		s.route("users/recommand", (r, x) -> users(r, x, a -> !r.user().friends.contains(a) && !r.user().blocks.contains(a), null));
		s.route("users/blocking", (r, x) -> users(r, x, a -> r.store.account(r.p("id", r.user().id)).blocks.contains(a), null));
		s.route("ranking/karma_myfriends", (r, x) -> users(r, x, a -> r.user().friends.contains(a) || a == r.user(), karma(r)));
		s.route("ranking/karma_mycity", (r, x) -> users(r, x, a -> a.city != null && a.city.equals(r.user().city), karma(r)));
		s.route("ranking/karma_global", (r, x) -> users(r, x, a -> true, karma(r)));
		s.route("users/allfriend", PeopleApi::allFriend);
		s.route("users/report", PeopleApi::report);
		s.route("friends/request", (r, x) -> act(r, x, (me, a) -> r.store.request(me, a, r.p("content"))));
		s.route("friends/agree", (r, x) -> act(r, x, (me, a) -> r.store.agree(me, a)));
		s.route("friends/refuse", (r, x) -> act(r, x, (me, a) -> r.store.refuse(me, a)));
		s.route("friends/remove", (r, x) -> act(r, x, (me, a) -> r.store.unfriend(me, a)));
		s.route("blocks/create", (r, x) -> act(r, x, (me, a) -> r.store.block(me, a, true)));
		s.route("blocks/destroy", (r, x) -> act(r, x, (me, a) -> r.store.block(me, a, false)));
		s.route("friends/requests", PeopleApi::requests);
		s.route("findfriends/partners", PeopleApi::partners);
		s.route("findfriends/byemail", PeopleApi::byEmail);
		s.route("findfriends/byphone", PeopleApi::byPhone);
		s.route("invitefriends/byemail", PeopleApi::invite);
		s.route("explore/publictimeline", PeopleApi::publicTimeline);
		s.route("explore/friends", (r, x) -> {
			x.open("explore_public");
			friends(r, x, Store.page(nearFriends(r), r.p("page"), null, 20), "true".equals(r.p("pois")));
			x.close();
		});
		s.route("explore/statuses_nearby", (r, x) -> {
			x.open("explore_public").open("statuses_nearby");
			for (Status st : Store.page(nearTips(r), r.p("page"), null, 20))
				Elements.status(x, r, st, false);
			x.close().close();
		});
		s.route("explore/friend_pois", (r, x) -> {
			r.user();
			friendPois(x, r, r.store.account(r.need("id")), r.p("page"), 20);
		});
	}

	/** The other accounts that pass the test (with the viewer in a ranking, sorted by order), a page of 20. */
	static void users(Req r, Xml x, Predicate<Account> test, Comparator<Account> order) {
		Account me = r.user();
		List<Account> l = new ArrayList<Account>();
		for (Account a : r.store.accounts.values())
			if ((a != me || order != null) && test.test(a))
				l.add(a);
		if (order != null)
			l.sort(order);
		x.open("users");
		for (Account a : Store.page(l, r.p("page"), r.p("count"), 20))
			Elements.user(x, "user_concise", r, a, false);
		x.close();
	}

	/** Most karma (Store.karma) first; a tie keeps the older account first. */
	static Comparator<Account> karma(Req r) {
		return Comparator.comparingInt((Account a) -> -r.store.karma(a));
	}

	interface Action {
		void on(Account me, Account other);
	}

	/** A friend or block action on the account id; the reply is that account. */
	static void act(Req r, Xml x, Action action) {
		Account me = r.user(), a = r.store.account(r.need("id"));
		action.on(me, a);
		Elements.user(x, "user_concise", r, a, false);
	}

	/** Friend requests to each of ids; the ones already sent or friends are skipped. */
	static void requests(Req r, Xml x) {
		Account me = r.user();
		int sent = 0;
		for (String id : r.need("ids").split(",")) {
			try {
				r.store.request(me, r.store.account(id.trim()), null);
				sent++;
			} catch (ApiError e) {
				// 已是好友、已发出或被屏蔽
			}
		}
		x.open("response").el("sent", sent).close();
	}

	static void allFriend(Req r, Xml x) {
		Account a = r.store.account(r.p("id", r.user().id));
		x.open("allfriend").el("total", a.friends.size()).open("users");
		for (Account f : a.friends)
			Elements.user(x, "user_simple", r, f, false);
		x.close().close();
	}

	/** A report goes to the service's mailbox (Store.outbox). */
	static void report(Req r, Xml x) {
		Account me = r.user(), a = r.store.account(r.need("id"));
		r.store.outbox.add(new String[] { "report", me.nickname + " 举报 " + a.nickname + ": " + r.p("reason", "other")
				+ (r.p("denouncereason") == null ? "" : " " + r.p("denouncereason")) });
		AccountApi.message(x, "举报已提交，谢谢");
	}

	/** Partner sites (1) and mailboxes (2); username is the viewer's bound account there. */
	static void partners(Req r, Xml x) {
		Account me = r.user();
		x.open("partners").open("categories").open("category").el("id", 1).el("name", "通过社区找好友").open("items");
		for (String[] p : AccountApi.PARTNERS)
			x.open("item").el("id", p[0]).el("domain", p[1]).el("name", p[2]).el("type", "sns").el("needpassword", true)
					.el("username", me.sns.get(p[1])).close();
		x.close().close().open("category").el("id", 2).el("name", "通过邮箱找好友").open("items");
		for (String[] m : MAILS)
			x.open("item").el("id", m[0]).el("domain", m[0]).el("name", m[1]).el("type", "email").el("needpassword", true).close();
		x.close().close().close().close();
	}

	/**
	 * Friends at a partner site or mailbox: the kai accounts bound to the same site (its address book is
	 * not rebuilt). bind=true binds the account given to the viewer.
	 */
	static void byEmail(Req r, Xml x) {
		Account me = r.user();
		String partner = r.need("partner"), id = r.need("id");
		if ("true".equals(r.p("bind")))
			me.sns.put(partner, id);
		x.open("response").open("users");
		for (Account a : r.store.accounts.values())
			if (a != me && a.sns.containsKey(partner))
				Elements.user(x, "user_concise", r, a, false);
		x.close().open("emails").close().close();
	}

	/**
	 * The phone book (ver=3): the body is the AES-encrypted contacts XML (zero-padded 16-byte blocks) with
	 * the app's key; an empty post asks for the bound phone (cell_no), the hash of the last upload and its
	 * result. Contacts whose mobile or e-mail is an account's are found; other e-mails may be invited.
	 */
	static void byPhone(Req r, Xml x) throws Exception {
		Account me = r.user();
		Store s = r.store;
		if (r.body.length > 0 && r.body.length % 16 == 0) {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PHONE_BOOK_KEY, "AES"));
			byte[] plain = c.doFinal(r.body);
			int n = plain.length;
			while (n > 0 && plain[n - 1] == 0)
				n--;
			s.phoneBooks.put(me.id, new String(plain, 0, n, StandardCharsets.UTF_8));
		}
		String book = s.phoneBooks.get(me.id);
		Set<Account> found = new LinkedHashSet<Account>();
		List<String> emails = new ArrayList<String>();
		for (Matcher m = CONTACT.matcher(book == null ? "" : book); m.find();) {
			String v = m.group(2).trim();
			Account a = null;
			for (Account b : s.accounts.values())
				if (v.length() > 0 && (v.equals(b.cell) || "email".equals(m.group(1)) && v.equalsIgnoreCase(b.email)))
					a = b;
			if (a != null && a != me)
				found.add(a);
			else if (a == null && "email".equals(m.group(1)) && !emails.contains(v))
				emails.add(v);
		}
		x.open("response").el("cell_no", me.cell == null ? "" : me.cell)
				.el("hash", book == null ? "" : md5(book)).open("users");
		for (Account a : found)
			Elements.user(x, "user_concise", r, a, false);
		x.close().open("emails");
		for (String e : emails)
			x.open("email").el("no", e).close();
		x.close().close();
	}

	/** 32 lowercase hex digits, as the app hashes its upload. */
	static String md5(String text) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte d : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", d));
		return b.toString();
	}

	/** Invitations by e-mail (addresses split by "|") go to the outbox. */
	static void invite(Req r, Xml x) {
		Account me = r.user();
		int n = 0;
		for (String e : r.need("emails").split("\\|"))
			if (!e.trim().isEmpty()) {
				r.store.outbox.add(new String[] { e.trim(), me.nickname + " 邀请你加入开开" });
				n++;
			}
		AccountApi.message(x, "已向" + n + "位好友发出邀请");
	}

	/** Where lbs ("lat,lon") is; an error without it. */
	static double[] here(Req r) {
		double[] ll = SystemApi.ticket(r.p("lbs"));
		if (ll == null)
			throw new ApiError("error.location.error", "无法定位");
		return ll;
	}

	static boolean near(Req r, double[] ll, Place p) {
		double range = Double.parseDouble(r.p("range", "0"));
		return p != null && (range <= 0 || Store.distance(ll[0], ll[1], p.lat, p.lon) <= range);
	}

	/** The viewer's friends whose last check-in is within range, nearest first. */
	static List<Account> nearFriends(Req r) {
		Account me = r.user();
		double[] ll = here(r);
		List<Account> l = new ArrayList<Account>();
		for (Account f : me.friends)
			if (r.store.lastCheckin(f) != null && near(r, ll, r.store.lastCheckin(f).place))
				l.add(f);
		l.sort(Comparator.comparingDouble(f -> Store.distance(ll[0], ll[1], r.store.lastCheckin(f).place.lat,
				r.store.lastCheckin(f).place.lon)));
		return l;
	}

	/** Tips at places within range, newest first. */
	static List<Status> nearTips(Req r) {
		Account me = r.user();
		double[] ll = here(r);
		return r.store.list(st -> Store.TIP.equals(st.kind) && near(r, ll, st.place) && Store.visible(st, me)
				&& !me.blocks.contains(st.author));
	}

	/** friends > friend_user* {user_concise, friend_pois (up to 3 places, with pois)}. */
	static void friends(Req r, Xml x, List<Account> friends, boolean pois) {
		x.open("friends");
		for (Account f : friends) {
			x.open("friend_user");
			Elements.user(x, "user_concise", r, f, false);
			if (pois)
				friendPois(x, r, f, null, 3);
			x.close();
		}
		x.close();
	}

	/** friend_pois > friend_poi* {poi_concise, visit_time, visit_count}: a's places, last visited first. */
	static void friendPois(Xml x, Req r, Account a, String page, int count) {
		Map<Place, Status> last = new LinkedHashMap<Place, Status>();
		for (Status st : r.store.list(st -> Store.CHECKIN.equals(st.kind) && st.author == a))
			last.putIfAbsent(st.place, st);
		x.open("friend_pois");
		for (Place p : Store.page(new ArrayList<Place>(last.keySet()), page, null, count)) {
			x.open("friend_poi");
			Elements.poiConcise(x, "poi_concise", r, p);
			x.el("visit_time", Elements.time(last.get(p).time)).el("visit_count", r.store.checkins(a, p)).close();
		}
		x.close();
	}

	/**
	 * The explore page: friends nearby (friends, f_count), tips nearby (status, s_count), events (activity, a_count: the home
	 * screen's banner, nearest the request's position first, from the one after activity_lastid, the one it showed last).
	 */
	static void publicTimeline(Req r, Xml x) {
		x.open("explore_public");
		if (PlaceApi.on(r, "friends"))
			friends(r, x, Store.page(nearFriends(r), null, r.p("f_count"), 6), false);
		if (PlaceApi.on(r, "status")) {
			x.open("statuses_nearby");
			for (Status st : Store.page(nearTips(r), null, r.p("s_count"), 20))
				Elements.status(x, r, st, false);
			x.close();
		}
		if (PlaceApi.on(r, "activity")) {
			x.open("activities");
			List<Offer> events = OfferApi.near(r.store, OfferApi.where(r), OfferApi.RANGE, "event");
			int last = -1;
			for (int i = 0; i < events.size(); i++)
				if (events.get(i).id.equals(r.p("activity_lastid")))
					last = i;
			Collections.rotate(events, -last - 1);
			for (Offer o : Store.page(events, null, r.p("a_count"), 1))
				Elements.activity(x, r, o);
			x.close();
		}
		x.close();
	}
}
