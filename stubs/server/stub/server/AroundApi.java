package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Place;
import stub.server.Store.Status;

/** Places around a point or in a city: nearby, by category, search, hot words; tips search. */
class AroundApi {

	static void install(ApiServer s) {
		s.route("poi/public_timeline", AroundApi::publicTimeline);
		s.route("poi/search", AroundApi::search);
		s.route("poi/hotwords", AroundApi::hotwords);
		s.route("poi/categories", AroundApi::categories);
		s.route("explore/hotpoi", AroundApi::hotpoi);
		s.route("explore/poisearch", AroundApi::hotpoi);
		s.route("tips/search", AroundApi::tipSearch);
	}

	/** Where the client is: lat/lon if sent, else the location ticket (lbs); null if neither. */
	static double[] at(Req r) {
		double[] ll = SystemApi.ticket(r.p("lat", "") + "," + r.p("lon", ""));
		return ll != null ? ll : SystemApi.ticket(r.p("lbs"));
	}

	/** Nearest first from ll (no order without ll). */
	static void nearest(List<Place> l, double[] ll) {
		if (ll != null)
			l.sort(Comparator.comparingDouble(p -> Store.distance(ll[0], ll[1], p.lat, p.lon)));
	}

	/** poispace_public: where the client is, places within 100 km nearest first, the viewer's most visited places. */
	static void publicTimeline(Req r, Xml x) {
		Store s = r.store;
		Account me = r.user();
		double[] ll = at(r);
		x.open("poispace_public");
		List<Place> near = new ArrayList<Place>();
		if (ll != null) {
			Elements.location(x, ll[0], ll[1]);
			near = s.around(ll[0], ll[1], 100000); // the widest range the app offers (PlaceSearchOption)
		}
		pois(x, r, "pois", Store.page(near, r.p("page"), null, 20));
		if (PlaceApi.on(r, "often_checkined")) {
			Map<Place, Integer> n = new LinkedHashMap<Place, Integer>();
			for (Status st : s.list(st -> st.author == me && Store.CHECKIN.equals(st.kind)))
				n.merge(st.place, 1, Integer::sum);
			List<Place> often = new ArrayList<Place>(n.keySet());
			often.sort((a, b) -> n.get(b) - n.get(a));
			pois(x, r, "often_checkined_pois", often);
		}
		x.close();
	}

	static void pois(Xml x, Req r, String tag, List<Place> l) {
		x.open(tag);
		for (Place p : l)
			Elements.poiConcise(x, "poi_concise", r, p);
		x.close();
	}

	/** A query the app URL-encodes itself before the form encoding (api.md §1.7). */
	static String decoded(String v) {
		try {
			return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	/** poi_search: places whose name, address or kind holds query, within range metres of the client, nearest first. */
	static void search(Req r, Xml x) {
		r.user();
		double[] ll = at(r);
		double range = Double.parseDouble(r.p("range", "0"));
		List<Place> l = new ArrayList<Place>();
		for (Place p : r.store.search(decoded(r.p("query")), null))
			if (ll == null || range <= 0 || Store.distance(ll[0], ll[1], p.lat, p.lon) <= range)
				l.add(p);
		nearest(l, ll);
		x.open("poi_search");
		if (ll != null)
			Elements.location(x, ll[0], ll[1]);
		pois(x, r, "pois", Store.page(l, r.p("page"), null, 20));
		x.close();
	}

	/** keywords: the kinds of places (classify) within range of the viewer's last check-in, most checked-in first. */
	static void hotwords(Req r, Xml x) {
		Store s = r.store;
		Status last = s.lastCheckin(r.user());
		double range = Double.parseDouble(r.p("range", "0"));
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (Place p : last == null ? new ArrayList<Place>(s.places.values()) : s.around(last.place.lat, last.place.lon, range))
			n.merge(p.classify, s.checkins(null, p), Integer::sum);
		List<String> words = new ArrayList<String>(n.keySet());
		words.sort((a, b) -> n.get(b) - n.get(a));
		x.open("keywords");
		for (String w : words)
			x.el("keyword", w);
		x.close();
	}

	/** categories: the place categories known. */
	static void categories(Req r, Xml x) {
		Map<String, String> c = new LinkedHashMap<String, String>();
		for (Place p : r.store.places.values())
			c.put(p.categoryId, p.categoryName);
		x.open("categories");
		c.forEach((id, name) -> x.open("category").el("id", id).el("name", name).close());
		x.close();
	}

	/**
	 * explore_public>hotpois (explore/hotpoi and explore/poisearch): places in a city (and business area) or within
	 * range of the location ticket; category, tag (a kind, or "-a,-b": none of these kinds), query; orderby default,
	 * hot (most check-ins) or distance. Each as a recommend with its latest tip and the viewer's friends who came.
	 */
	static void hotpoi(Req r, Xml x) {
		Store s = r.store;
		Account me = r.user();
		double[] ll = SystemApi.ticket(r.p("lbs"));
		String city = r.p("city", null), area = r.p("district", null), category = r.p("category", null), tag = r.p("tag", null);
		double range = city == null && ll != null ? Double.parseDouble(r.p("range", "0")) : 0;
		List<Place> l = new ArrayList<Place>();
		for (Place p : s.search(r.p("query"), city))
			if ((area == null || area.equals(p.area)) && (category == null || category.equals(p.categoryId)) && kind(tag, p.classify)
					&& (range <= 0 || Store.distance(ll[0], ll[1], p.lat, p.lon) <= range))
				l.add(p);
		if ("hot".equals(r.p("orderby")))
			l.sort((a, b) -> s.checkins(null, b) - s.checkins(null, a));
		else if ("distance".equals(r.p("orderby")))
			nearest(l, ll != null ? ll : centre(city));
		x.open("explore_public").open("hotpois");
		if (ll != null)
			Elements.location(x, ll[0], ll[1]);
		for (Place p : Store.page(l, r.p("page"), null, 20)) {
			x.open("recommend");
			Elements.poiConcise(x, "poi_concise", r, p);
			List<Status> tips = PlaceApi.at(s, me, p, st -> Store.TIP.equals(st.kind));
			PlaceApi.statuses(x, r, "tips", tips.subList(0, Math.min(1, tips.size())), null);
			x.open("visitors_friend");
			for (Account a : s.visitors(p))
				if (me.friends.contains(a))
					Elements.user(x, "visitor", r, a, false);
			x.close().close();
		}
	}

	/** A tag: empty or none (any kind), a kind, or "-a,-b" (any kind but these). */
	static boolean kind(String tag, String classify) {
		if (tag == null)
			return true;
		if (!tag.startsWith("-"))
			return tag.equals(classify);
		for (String t : tag.split(","))
			if (t.substring(1).equals(classify))
				return false;
		return true;
	}

	/** The centre of the city with this code, or null. */
	static double[] centre(String cityCode) {
		for (String[] c : SystemApi.CITIES)
			if (c[1].equals(cityCode))
				return new double[] { Double.parseDouble(c[4]), Double.parseDouble(c[5]) };
		return null;
	}

	/** statuses: tips whose text or place name holds query, at places in city, newest first. */
	static void tipSearch(Req r, Xml x) {
		Account me = r.user();
		String city = r.p("city", null), q = r.p("query", "");
		x.open("statuses");
		for (Status st : Store.page(r.store.list(st -> Store.TIP.equals(st.kind) && Store.visible(st, me) && st.place != null
				&& (city == null || city.equals(st.place.cityCode)) && (st.text + st.place.name).contains(q)), r.p("page"), null, 20))
			Elements.status(x, r, st, false);
		x.close();
	}
}
