package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stub.server.ApiServer.ApiError;
import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Offer;
import stub.server.Store.Place;
import stub.server.Store.Status;

/**
 * Coupons, group deals (tuangou), microblog posts (weibo) and events of offers.txt: around a position or
 * a place, at a place, in a city; a coupon redeemed; statuses by key phrase.
 */
class OfferApi {

	/** Metres around a position or place when the request names no range. */
	static final double RANGE = 5000;

	static void install(ApiServer s) {
		s.route("tips/public_timeline", OfferApi::tipsSpace);
		s.route("poi/coupondetail", (r, x) -> {
			r.user();
			Elements.coupon(x, r, offer(r, "coupon"));
		});
		s.route("coupon/redeem", OfferApi::redeem);
		s.route("poi/extend", (r, x) -> {
			r.user();
			extend(x, r, r.store.offers(r.store.place(r.need("id")), null), true);
		});
		s.route("explore/surprise", OfferApi::surprise);
		s.route("poi/around", OfferApi::around);
		s.route("poi/arounddetail", (r, x) -> {
			r.user();
			x.open("around");
			Elements.poiext(x, r.store.offer(r.need("id")));
			x.close();
		});
		s.route("activity/list", (r, x) -> {
			r.user();
			String id = r.p("poi_id");
			activities(x, r, near(r.store, id == null ? where(r) : ll(r.store.place(id)), range(r), "event"));
		});
		s.route("activity/activities", (r, x) -> {
			r.user();
			activities(x, r, r.store.offers(null, "event"));
		});
		s.route("activity/show", OfferApi::activityShow);
		s.route("activity/pois", (r, x) -> {
			r.user();
			x.open("pois");
			for (Place p : Store.page(offer(r, "event").places, r.p("page"), r.p("count"), 20))
				Elements.poiConcise(x, "poi_concise", r, p);
			x.close();
		});
		s.route("explore/statuses_key", OfferApi::statusesKey);
	}

	/** The request's position: lat, lon, else the lbs ticket; null if it has neither. */
	static double[] where(Req r) {
		try {
			return new double[] { Double.parseDouble(r.need("lat")), Double.parseDouble(r.need("lon")) };
		} catch (RuntimeException e) {
			return SystemApi.ticket(r.p("lbs"));
		}
	}

	static double[] ll(Place p) {
		return new double[] { p.lat, p.lon };
	}

	/** The range parameter in metres, RANGE if missing or unreadable ("null"). */
	static double range(Req r) {
		try {
			return Double.parseDouble(r.p("range"));
		} catch (RuntimeException e) {
			return RANGE;
		}
	}

	/** Whether p lies within range metres of ll; anywhere when ll is null. */
	static boolean within(Place p, double[] ll, double range) {
		return ll == null || p != null && Store.distance(ll[0], ll[1], p.lat, p.lon) <= range;
	}

	/** Offers of a type (null: any) within range metres of ll (null: anywhere), nearest first. */
	static List<Offer> near(Store s, double[] ll, double range, String type) {
		List<Offer> l = s.offers(null, type);
		if (ll != null) {
			l.removeIf(o -> !within(o.place, ll, range));
			l.sort(Comparator.comparingDouble(o -> Store.distance(ll[0], ll[1], o.place.lat, o.place.lon)));
		}
		return l;
	}

	/** The offer named by id, which must be of the type. */
	static Offer offer(Req r, String type) {
		Offer o = r.store.offer(r.need("id"));
		if (!type.equals(o.type))
			throw new ApiError("error.request.not_found", "event".equals(type) ? "找不到该活动" : "找不到该优惠");
		return o;
	}

	static List<Offer> only(List<Offer> l, Predicate<Offer> test) {
		return new ArrayList<Offer>(l.stream().filter(test).toList());
	}

	/** Nearby coupons, tips, deals and posts by type (around>item), events: what each flag asks for. */
	static void tipsSpace(Req r, Xml x) {
		Store s = r.store;
		Account me = r.user();
		double[] ll = where(r);
		x.open("tips_space");
		if (PlaceApi.on(r, "coupons")) {
			List<Offer> c = near(s, ll, RANGE, "coupon");
			x.el("coupons_count", c.size()).open("coupons");
			for (Offer o : Store.page(c, r.p("page"), null, 20))
				Elements.coupon(x, r, o);
			x.close();
		}
		if (PlaceApi.on(r, "tips"))
			PlaceApi.statuses(x, r, "tips", s.list(st -> Store.TIP.equals(st.kind) && Store.visible(st, me)
					&& !me.blocks.contains(st.author) && within(st.place, ll, RANGE)), null);
		if (PlaceApi.on(r, "around")) {
			x.open("around");
			for (String type : new String[] { "tuangou", "weibo" }) {
				List<Offer> l = near(s, ll, RANGE, type);
				if (l.isEmpty())
					continue;
				x.open("item");
				header(x, type, l.size());
				poiexts(x, Store.page(l, null, r.p("around_count"), 3));
				x.close();
			}
			x.close();
		}
		if (PlaceApi.on(r, "activity")) {
			x.open("activities");
			for (Offer o : Store.page(near(s, ll, RANGE, "event"), null, r.p("activity_count"), 2))
				Elements.activity(x, r, o);
			x.close();
		}
		x.close();
	}

	static void header(Xml x, String type, int count) {
		x.el("count", count).el("title", "weibo".equals(type) ? "微博" : "团购").el("type", type);
	}

	static void poiexts(Xml x, List<Offer> l) {
		x.open("poiexts");
		for (Offer o : l)
			Elements.poiext(x, o);
		x.close();
	}

	/** Uses one of the viewer's coupons (Store.redeem: it must be theirs to use, once). */
	static void redeem(Req r, Xml x) {
		Offer c = offer(r, "coupon");
		r.store.redeem(r.user(), c);
		x.open("response").el("message", "兑换成功：" + c.title + "，请向店员出示此页面").close();
	}

	/** coupons, activities and groupons (deals; with posts also microblog posts) of l, a page of each, as flagged. */
	static void extend(Xml x, Req r, List<Offer> l, boolean posts) {
		x.open("extend");
		if (PlaceApi.on(r, "coupon")) {
			x.open("coupons");
			for (Offer o : Store.page(only(l, o -> "coupon".equals(o.type)), r.p("page"), null, 20))
				Elements.coupon(x, r, o);
			x.close();
		}
		if (PlaceApi.on(r, "activity")) {
			x.open("activities");
			for (Offer o : Store.page(only(l, o -> "event".equals(o.type)), r.p("page"), null, 20))
				Elements.activity(x, r, o);
			x.close();
		}
		if (PlaceApi.on(r, "groupon")) {
			x.open("groupons");
			for (Offer o : Store.page(only(l, o -> "tuangou".equals(o.type) || posts && "weibo".equals(o.type)), r.p("page"), null, 20))
				Elements.poiext(x, o);
			x.close();
		}
		x.close();
	}

	/** Surprises of a city (city code) or within range of the position (RANGE without either). */
	static void surprise(Req r, Xml x) {
		r.user();
		String city = r.p("city", null);
		List<Offer> l = r.p("range", null) == null && city != null ? only(r.store.offers(null, null), o -> city.equals(o.place.cityCode))
				: near(r.store, where(r), range(r), null);
		extend(x, r, l, false);
	}

	/** Deals or posts (type) around a place (poi_id or id) or the position, a page of them. */
	static void around(Req r, Xml x) {
		r.user();
		String type = r.need("type");
		String id = r.p("poi_id", r.p("id"));
		List<Offer> l = near(r.store, id == null ? where(r) : ll(r.store.place(id)), RANGE, type);
		x.open("around");
		header(x, type, l.size());
		poiexts(x, Store.page(l, r.p("page"), null, 20));
		x.close();
	}

	static void activities(Xml x, Req r, List<Offer> l) {
		x.open("activities");
		for (Offer o : Store.page(l, r.p("page"), r.p("count"), 20))
			Elements.activity(x, r, o);
		x.close();
	}

	/** An event, or with browse=prev|next the one before or after it; none past either end. */
	static void activityShow(Req r, Xml x) {
		r.user();
		List<Offer> all = r.store.offers(null, "event");
		int i = all.indexOf(offer(r, "event")) + ("next".equals(r.p("browse")) ? 1 : "prev".equals(r.p("browse")) ? -1 : 0);
		if (i < 0 || i >= all.size())
			x.open("activity_show").close();
		else
			Elements.activity(x, r, all.get(i));
	}

	/** Statuses whose text holds key, at a place (poi_id) or within range of the position; total and a page. */
	static void statusesKey(Req r, Xml x) {
		Account me = r.user();
		String key = r.need("key");
		String id = r.p("poi_id");
		Place p = id == null ? null : r.store.place(id);
		double[] ll = where(r);
		double range = range(r);
		List<Status> l = r.store.list(st -> st.text != null && st.text.contains(key) && Store.visible(st, me)
				&& !me.blocks.contains(st.author) && (p != null ? st.place == p : within(st.place, ll, range)));
		x.open("statuses_key").el("total", l.size());
		for (Status st : Store.page(l, r.p("page"), null, 20))
			Elements.status(x, r, st, false);
		x.close();
	}
}
