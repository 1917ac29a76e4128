package stub.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Comment;
import stub.server.Store.Earned;
import stub.server.Store.Note;
import stub.server.Store.Offer;
import stub.server.Store.Place;
import stub.server.Store.Status;

/**
 * Writers of the elements that many replies carry, in the shapes the app's vo parsers read. Counts,
 * favourited flags and relations are computed for the viewer (the request's credentials, if any).
 */
class Elements {

	static final Pattern AT = Pattern.compile("@([^\\s@:：,，。]+)");

	/** The app's time format (util/SomeUtil.df), in GMT: the app adds the local offset. */
	static String time(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(t));
	}

	/** The URL of an uploaded image, or null. */
	static String image(Req r, String name) {
		return name == null ? null : r.base() + "/images/" + name;
	}

	/** vo/User (full: counts, last check-in, bound sites) or vo/UserConcise, under any tag (mayor, sender, visitor, …). */
	static void user(Xml x, String tag, Req r, Account a, boolean full) {
		x.open(tag);
		userFields(x, r, a, full);
		x.close();
	}

	/** The children of user / user_concise, for a caller that adds its own (visit_count, visit_time). */
	static void userFields(Xml x, Req r, Account a, boolean full) {
		Store s = r.store;
		Account me = r.viewer();
		String img = a.image == null ? AccountApi.NOAVATAR : image(r, a.image);
		x.el("id", a.id).el("str_id", a.id).el("name", a.nickname).el("screen_name", a.nickname)
				.el("gender", AccountApi.GENDERS[a.gender]).el("location", a.city).el("description", a.description)
				.el("birthday", a.birthday).el("profile_image_url", img).el("avatar_large", img).el("rp", s.karma(a))
				.el("protected", false).el("home_show", me == null || !me.hiddenFeeds.contains(a));
		if (me != null && me != a)
			x.el("friend", me.friends.contains(a)).el("block", me.blocks.contains(a))
					.el("relation", s.requests.containsKey(me.id + ">" + a.id) ? 1 : 0);
		if (full) {
			x.el("sync_sns", a.sns.size());
			for (String c : AccountApi.COUNTS)
				x.el(c, s.count(a, c));
			Status last = s.lastCheckin(a);
			if (last != null) {
				x.open("last_checkin").el("create_at", time(last.time));
				poiSimple(x, last.place);
				x.close();
			}
			x.open("bind_sns");
			for (String key : a.sns.keySet())
				x.open("sns").el("key", key).el("name", AccountApi.partnerName(key)).close();
			x.close();
		}
	}

	/** The fields PoiConcise and Poi share. */
	private static void poiFields(Xml x, Place p) {
		x.el("id", p.id).el("name", p.name).el("category_id", p.categoryId).el("lat", p.lat).el("lon", p.lon)
				.el("address", p.address).el("city", p.city).el("province", p.city).el("country", "中国");
	}

	/** The coupon teaser of a place ({@code coupon>content}), if it has a coupon. */
	private static void teaser(Xml x, Store s, Place p) {
		List<Offer> c = s.offers(p, "coupon");
		if (!c.isEmpty())
			x.open("coupon").el("content", c.get(0).title).close();
	}

	static void poiSimple(Xml x, Place p) {
		x.open("poi_simple").el("id", p.id).el("name", p.name).el("lat", p.lat).el("lon", p.lon).close();
	}

	/** vo/PoiConcise under tag (poi_concise; poi where a handler reads a PoiConcise as poi). */
	static void poiConcise(Xml x, String tag, Req r, Place p) {
		x.open(tag);
		poiFields(x, p);
		x.el("extend_icon", !r.store.offers(p, null).isEmpty());
		teaser(x, r.store, p);
		x.close();
	}

	/** vo/Poi with its counts, mayor and creator. */
	static void poi(Xml x, Req r, Place p) {
		Store s = r.store;
		Account me = r.viewer();
		List<Status> checkins = s.list(st -> st.place == p && Store.CHECKIN.equals(st.kind));
		x.open("poi");
		poiFields(x, p);
		x.el("category_name", p.categoryName).el("classify", p.classify).el("phone", p.phone).el("create_at", time(p.created))
				.el("favorites", s.favourites(p)).el("favorited", me != null && me.favourites.contains(p))
				.el("checkin_count", checkins.size())
				.el("tips_count", s.list(st -> st.place == p && Store.TIP.equals(st.kind)).size())
				.el("shout_count", s.list(st -> st.place == p && Store.NORMAL.equals(st.kind)).size())
				.el("my_checkin_count", me == null ? 0 : s.checkins(me, p)).el("coupons_count", s.offers(p, "coupon").size())
				.el("visitors_count", s.visitors(p).size()).el("extend_icon", !s.offers(p, null).isEmpty());
		if (!checkins.isEmpty())
			x.el("last_checkin_at", time(checkins.get(0).time));
		if (p.mayor != null) {
			x.el("mayor_checkin_count", s.checkins(p.mayor, p));
			user(x, "mayor", r, p.mayor, false);
		}
		if (p.creator != null)
			user(x, "creator", r, p.creator, false);
		teaser(x, s, p);
		x.close();
	}

	/** The fields StatusConcise reads (also in_reply_to_status). */
	private static void statusConcise(Xml x, Req r, Status s) {
		x.el("id", s.id).el("create_at", time(s.time)).el("category", Store.TODO.equals(s.kind) ? Store.NORMAL : s.kind)
				.el("text", s.text).el("source", "开开");
		if (s.photo != null)
			for (String t : new String[] { "photo_url", "photo_thumb_url", "photo_square_url", "photo_origin_url" })
				x.el(t, image(r, s.photo));
		user(x, "user_concise", r, s.author, false);
		if (s.place != null)
			poiConcise(x, "poi_concise", r, s.place);
	}

	/** vo/Status: counts, the status it replies to, mentions; with comments adds its comments and up-voters. */
	static void status(Xml x, Req r, Status s, boolean comments) {
		Account me = r.viewer();
		x.open("status");
		statusConcise(x, r, s);
		x.el("favorited", me != null && s.favBy.contains(me)).el("up", s.up.size()).el("down", 0)
				.el("allow_comment", true).el("comments_count", s.comments.size()).el("allow_rt", true);
		if (s.replyTo != null) {
			x.open("in_reply_to_status");
			statusConcise(x, r, s.replyTo);
			x.close();
		}
		x.open("text_at");
		for (Matcher m = AT.matcher(s.text == null ? "" : s.text); m.find();) {
			Account a = r.store.find(m.group(1));
			if (a != null)
				x.open("at").el("uid", a.id).el("at_string", m.group()).close();
		}
		x.close();
		if (comments) {
			x.open("comments");
			for (Comment c : s.comments)
				comment(x, r, c);
			x.close().open("users");
			for (Account a : s.up)
				user(x, "user_concise", r, a, false);
			x.close();
		}
		x.close();
	}

	/** vo/Comment; its author or the status's author may delete it. */
	static void comment(Xml x, Req r, Comment c) {
		Account me = r.viewer();
		x.open("comment").el("id", c.id).el("bid", c.status.id).el("create_at", time(c.time)).el("text", c.text)
				.el("permit_del", me != null && (me == c.author || me == c.status.author));
		user(x, "user_concise", r, c.author, false);
		x.close();
	}

	/** vo/Notification: a private message, friend request or mention. */
	static void note(Xml x, Req r, Note n) {
		x.open("notification").el("id", n.id).el("category", n.category).el("subcategory", n.subcategory)
				.el("text", n.text).el("create_at", time(n.time));
		user(x, "sender", r, n.sender, false);
		user(x, "recipient", r, n.recipient, false);
		x.close();
	}

	/** vo/Coupon; own is the viewer's standing (Store.couponOwn). */
	static void coupon(Xml x, Req r, Offer o) {
		Account me = r.viewer();
		x.open("coupon").el("id", o.id).el("poi_id", o.place.id).el("poi_name", o.place.name).el("message", o.text)
				.el("address", o.place.address).el("type", o.kind).el("begin", time(o.begin)).el("end", time(o.end))
				.el("own", me == null ? "0" : r.store.couponOwn(me, o)).el("needcode", 0)
				.open("action").el("phone", o.place.phone).el("phone_btn", "拨打电话").close().close();
	}

	/** vo/ActivityDetail (an event). */
	static void activity(Xml x, Req r, Offer o) {
		x.open("activity").el("id", o.id).el("title", o.title).el("content", o.text).el("image_url", image(r, o.image)).el("attach_url", o.url)
				.el("start_time", time(o.begin)).el("end_time", time(o.end)).el("closed", o.end < System.currentTimeMillis())
				.open("action").el("phone", o.place.phone).el("phone_btn", "拨打电话").close().close();
	}

	/** vo/Poiext: a group deal or microblog post; external.type is the offer type (tuangou, weibo). */
	static void poiext(Xml x, Offer o) {
		x.open("poiext").el("id", o.id).el("create_at", time(o.begin)).el("message", o.text).el("message_url", o.url)
				.el("poi_id", o.place.id).el("poi_name", o.place.name).el("poi_address", o.place.address).el("category", o.type)
				.open("external").el("name", o.title).el("label", o.kind).el("type", o.type).close().close();
	}

	/** vo/Badge: a row of Store.BADGES; e is the earning (time, place) or null if not earned. */
	static void badge(Xml x, String[] b, Earned e) {
		x.open("badge").el("id", b[0]).el("name", b[1]).el("description", b[3]).el("category", "checkin");
		if (e != null) {
			x.el("create_at", time(e.time));
			poiSimple(x, e.place);
		}
		x.close();
	}

	/** vo/Place: where lat, lon is (poi/search, timelines), as location.xml tells it. */
	static void location(Xml x, double lat, double lon) {
		String[] c = SystemApi.city(lat, lon);
		x.open("place").el("lat", lat).el("lon", lon).el("address", c[0] + c[2]).el("city", c[0]).el("code", c[3])
				.el("upcode", c[1]).close();
	}

	/** {friend, total} counts (visitors_count, tips_count, statuses_count, …). */
	static void counts(Xml x, String tag, int friend, int total) {
		x.open(tag).el("friend", friend).el("total", total).close();
	}
}
