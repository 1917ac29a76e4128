package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Offer;
import stub.server.Store.Place;
import stub.server.Store.Status;

/** A place with the sections its screens ask for (poi/show), and a status (statuses/show). */
class PlaceApi {

	static void install(ApiServer s) {
		s.route("poi/show", PlaceApi::poiShow);
		s.route("statuses/show", PlaceApi::statusShow);
	}

	static boolean on(Req r, String flag) {
		String v = r.p(flag);
		return v != null && !v.isEmpty() && !"false".equals(v);
	}

	/** poispace: each flag adds its section; friend (visitor_friend for visitors) keeps to the viewer's friends; page pages. */
	static void poiShow(Req r, Xml x) {
		Store s = r.store;
		Account me = r.user();
		Place p = s.place(r.need("id"));
		Predicate<Account> fr = a -> me.friends.contains(a);
		boolean friend = on(r, "friend");
		x.open("poispace");
		if (on(r, "poi"))
			Elements.poi(x, r, p);
		List<Status> tips = at(s, me, p, st -> Store.TIP.equals(st.kind));
		if (on(r, "tips_count"))
			Elements.counts(x, "tips_count", count(tips, fr), tips.size());
		if (on(r, "tip"))
			statuses(x, r, "statuses_tip", friend ? only(tips, fr) : tips, null);
		List<Account> visitors = s.visitors(p);
		if (on(r, "visitors_count"))
			Elements.counts(x, "visitors_count", (int) visitors.stream().filter(fr).count(), visitors.size());
		if (on(r, "visitors")) {
			x.open("visitors");
			for (Account a : Store.page(friend || on(r, "visitor_friend") ? new ArrayList<>(visitors.stream().filter(fr).toList()) : visitors,
					r.p("page"), null, 20)) {
				x.open("visitor");
				Elements.userFields(x, r, a, false);
				x.el("visit_count", s.checkins(a, p)).el("visit_time", Elements.time(s.list(st -> st.author == a
						&& st.place == p && Store.CHECKIN.equals(st.kind)).get(0).time)).close();
			}
			x.close();
		}
		if (on(r, "status")) {
			List<Status> all = at(s, me, p, st -> !Store.TIP.equals(st.kind) && !Store.TODO.equals(st.kind));
			Elements.counts(x, "statuses_count", count(all, fr), all.size());
			statuses(x, r, "statuses", friend ? only(all, fr) : all, null);
		}
		if (on(r, "photo")) {
			List<Status> photos = at(s, me, p, st -> st.photo != null);
			x.el("photos_count", photos.size());
			statuses(x, r, "photos", photos, r.p("photo_count"));
		}
		List<Account> todors = s.todors(p);
		if (on(r, "todo")) {
			x.open("todors_count").el("me", todors.contains(me) ? 1 : 0).el("friend", todors.stream().filter(fr).count())
					.el("total", todors.size()).close();
			statuses(x, r, "statuses_todo", at(s, me, p, st -> st.author == me && Store.TODO.equals(st.kind)), null);
		}
		if (on(r, "todors")) {
			x.open("todors");
			for (Account a : Store.page(friend ? new ArrayList<>(todors.stream().filter(fr).toList()) : todors, r.p("page"), null, 20))
				Elements.user(x, "todor", r, a, false);
			x.close();
		}
		if (on(r, "coupon")) {
			x.open("coupons");
			for (Offer o : Store.page(s.offers(p, "coupon"), r.p("page"), null, 20))
				Elements.coupon(x, r, o);
			x.close();
		}
		if (on(r, "owners")) {
			x.open("owners");
			if (p.owner != null)
				Elements.user(x, "owner", r, p.owner, false);
			x.close();
		}
		x.close();
	}

	/** Statuses at p that pass the test and the viewer may see, newest first. */
	static List<Status> at(Store s, Account me, Place p, Predicate<Status> test) {
		return s.list(st -> st.place == p && Store.visible(st, me) && test.test(st));
	}

	static List<Status> only(List<Status> l, Predicate<Account> fr) {
		return new ArrayList<>(l.stream().filter(st -> fr.test(st.author)).toList());
	}

	static int count(List<Status> l, Predicate<Account> fr) {
		return only(l, fr).size();
	}

	/** A page (page param; count or 20 a page) of statuses under tag. */
	static void statuses(Xml x, Req r, String tag, List<Status> l, String count) {
		x.open(tag);
		for (Status st : Store.page(l, r.p("page"), count, 20))
			Elements.status(x, r, st, false);
		x.close();
	}

	/** A status with its comments and up-voters. */
	static void statusShow(Req r, Xml x) {
		Account me = r.user();
		Status st = r.store.status(r.need("id"));
		if (!Store.visible(st, me))
			throw new ApiServer.ApiError("error.statuses.status_id_invalid", "该消息不存在");
		Elements.status(x, r, st, true);
	}
}
