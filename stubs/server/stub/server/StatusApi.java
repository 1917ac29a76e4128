package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.ApiServer.ApiError;
import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Comment;
import stub.server.Store.Note;
import stub.server.Store.Place;
import stub.server.Store.Status;

/** Posting statuses and tips (with a photo), reposts, comments, favourites, reports, feeds, mentions and photo walls. */
class StatusApi {

	static void install(ApiServer s) {
		s.route("statuses/update", (r, x) -> update(r, x, Store.NORMAL, "content", r.p("poi_id")));
		s.route("poi/tips/update", (r, x) -> update(r, x, Store.TIP, "text", r.need("id")));
		s.route("statuses/repost", StatusApi::repost);
		s.route("statuses/comments", StatusApi::comments);
		s.route("statuses/postcomment", StatusApi::postComment);
		s.route("statuses/delcomment", StatusApi::delComment);
		s.route("statuses/destroy", StatusApi::destroy);
		s.route("statuses/report", StatusApi::report);
		s.route("statuses/users", (r, x) -> {
			r.user();
			users(x, r, new ArrayList<>(mine(r, r.need("bid")).up));
		});
		s.route("statuses/favorites/create", (r, x) -> favourite(r, x, true));
		s.route("statuses/favorites/destroy", (r, x) -> favourite(r, x, false));
		s.route("users/public_timeline", StatusApi::publicTimeline);
		s.route("users/homeshow", (r, x) -> {
			Account me = r.user(), f = r.store.account(r.need("fuid"));
			if ("false".equals(r.p("show")))
				me.hiddenFeeds.add(f);
			else
				me.hiddenFeeds.remove(f);
			AccountApi.message(x, "false".equals(r.p("show")) ? "已不看Ta的动态" : "已恢复看Ta的动态");
		});
		s.route("explore/photos", StatusApi::photos);
	}

	/** A text field the app URL-encodes itself before the form or multipart encoding (api.md §1.7). */
	static String decoded(String v) {
		try {
			return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	/** A status or tip: text, place, reply to, visibility=private, photo (turned by image_rotate). */
	static void update(Req r, Xml x, String kind, String textParam, String poiId) {
		Account me = r.user();
		String text = decoded(r.p(textParam));
		byte[] photo = r.files.get("photo");
		if ((text == null || text.trim().isEmpty()) && photo == null)
			throw new ApiError("error.statuses.status_text_required", "内容不能为空");
		Place p = poiId == null || poiId.isEmpty() ? null : r.store.place(poiId);
		String reply = r.p("in_reply_to_status_id");
		String name = null;
		if (photo != null && photo.length > 0) {
			name = "s" + r.store.newId() + ".jpg";
			r.store.images.put(name, SystemApi.rotate(photo, Integer.parseInt(r.p("image_rotate", "0"))));
		}
		Status s = r.store.post(me, kind, text, p, name, reply == null || reply.isEmpty() ? null : r.store.status(reply));
		s.priv = "private".equals(r.p("visibility"));
		reply(x, r, s, Store.TIP.equals(kind) ? "贴士发表成功" : "发送成功");
	}

	static void reply(Xml x, Req r, Status s, String message) {
		x.open("response");
		Elements.status(x, r, s, false);
		x.el("message", message).close();
	}

	/**
	 * A repost. kai=true (or a status of this server) posts it here too; a repost to a partner site only
	 * is answered with the status it would be, stored nowhere (partner sites are not rebuilt).
	 */
	static void repost(Req r, Xml x) {
		Account me = r.user();
		String id = r.need("id"), content = r.p("content", "");
		Status orig = r.store.statuses.get(id);
		String poi = r.p("poi_id");
		Place p = poi == null || poi.isEmpty() ? null : r.store.place(poi);
		Status s;
		if (orig != null || "true".equals(r.p("kai"))) {
			String text = orig != null ? content : content + " //" + r.p("reply_content", "");
			s = r.store.post(me, Store.NORMAL, text, p, null, orig);
			s.priv = "private".equals(r.p("visibility"));
		} else {
			s = new Status(id, Store.NORMAL, me, p);
			s.text = content;
		}
		reply(x, r, s, "转发成功");
	}

	/** A status the viewer may see. */
	static Status mine(Req r, String id) {
		Status st = r.store.status(id);
		if (!Store.visible(st, r.user()))
			throw new ApiError("error.statuses.status_id_invalid", "该消息不存在");
		return st;
	}

	/** The report reasons the app sends, as it shows them. */
	static final Map<String, String> REASONS = Map.of("porn", "色情", "reaction", "反动", "cheat", "欺诈", "other", "其他");

	/** A report on a status, kept; denouncereason is the reporter's own text (reason other). */
	static void report(Req r, Xml x) {
		Account me = r.user();
		Status st = mine(r, r.need("id"));
		String[] report = { "status", st.id, r.p("reason", "other"), r.p("denouncereason"), me.id };
		r.store.reports.add(report);
		AccountApi.message(x, "已收到你对" + st.author.nickname + "这条消息的举报（" + REASONS.getOrDefault(report[2], report[2]) + "），我们会尽快处理");
	}

	static void users(Xml x, Req r, List<Account> l) {
		x.open("users");
		for (Account a : Store.page(l, r.p("page"), r.p("count"), 20))
			Elements.user(x, "user_concise", r, a, false);
		x.close();
	}

	/** A page of a status's comments, oldest first. */
	static void comments(Req r, Xml x) {
		r.user();
		x.open("comments");
		for (Comment c : Store.page(mine(r, r.need("bid")).comments, r.p("page"), r.p("count"), 20))
			Elements.comment(x, r, c);
		x.close();
	}

	/** A comment; to_shout=true also posts it as a status that replies to the commented one. */
	static void postComment(Req r, Xml x) {
		Account me = r.user();
		Status st = mine(r, r.need("bid"));
		String text = r.p("message", "");
		if (text.trim().isEmpty())
			throw new ApiError("error.statuses.comment_text_required", "评论内容不能为空");
		Comment c = r.store.comment(me, st, text);
		if ("true".equals(r.p("to_shout")))
			r.store.post(me, Store.NORMAL, text, null, null, st);
		Elements.comment(x, r, c);
	}

	/** Its author or the status's author deletes a comment. */
	static void delComment(Req r, Xml x) {
		Account me = r.user();
		Status st = mine(r, r.need("bid"));
		for (Comment c : st.comments)
			if (c.id.equals(r.p("id"))) {
				if (c.author != me && st.author != me)
					throw new ApiError("error.statuses.permission_denied", "不能删除别人的评论");
				st.comments.remove(c);
				Elements.comment(x, r, c);
				return;
			}
		throw new ApiError("error.statuses.comment_id_invalid", "该评论不存在");
	}

	/** Its author deletes a status, with the mentions it made. */
	static void destroy(Req r, Xml x) {
		Status st = mine(r, r.need("id"));
		if (st.author != r.user())
			throw new ApiError("error.statuses.permission_denied", "不能删除别人的消息");
		r.store.statuses.remove(st.id);
		r.store.notes.removeIf(n -> n.status == st);
		reply(x, r, st, "删除成功");
	}

	static void favourite(Req r, Xml x, boolean on) {
		Status st = mine(r, r.need("id"));
		r.store.favourite(r.user(), st, on);
		reply(x, r, st, on ? "收藏成功" : "已取消收藏");
	}

	/**
	 * friend=true: my friends' (but those hidden by users/homeshow) and my statuses (merge=true: the latest of each author); mention_me=true:
	 * the statuses that mention me, which marks those mentions read. mentionmes counts the unread ones.
	 */
	static void publicTimeline(Req r, Xml x) {
		Store s = r.store;
		Account me = r.user();
		x.open("userspace_public");
		Elements.user(x, "user", r, me, true);
		if (PlaceApi.on(r, "friend")) {
			List<Status> l = s.list(st -> (st.author == me || me.friends.contains(st.author) && !me.hiddenFeeds.contains(st.author)) && Store.visible(st, me)
					&& !Store.TODO.equals(st.kind));
			if (PlaceApi.on(r, "merge")) {
				Map<Account, Status> latest = new LinkedHashMap<>();
				l.forEach(st -> latest.putIfAbsent(st.author, st));
				l = new ArrayList<>(latest.values());
			}
			PlaceApi.statuses(x, r, "statuses_friend", l, null);
		}
		if (PlaceApi.on(r, "mention_me")) {
			List<Status> l = new ArrayList<>();
			for (Note n : s.notes(me))
				if ("nr".equals(n.category) && n.recipient == me && s.statuses.containsKey(n.status.id) && !l.contains(n.status)) {
					l.add(n.status);
					n.read = true;
				}
			PlaceApi.statuses(x, r, "statuses_mention", l, null);
		}
		x.el("mentionmes", s.notes.stream().filter(n -> "nr".equals(n.category) && n.recipient == me && !n.read).count());
		double[] ll = SystemApi.ticket(r.p("lbs"));
		if (ll != null)
			Elements.location(x, ll[0], ll[1]);
		x.close();
	}

	/** Photos of statuses within range metres of the lbs ticket (anywhere without one), newest first. */
	static void photos(Req r, Xml x) {
		Account me = r.user();
		double[] ll = SystemApi.ticket(r.p("lbs"));
		double range = ll == null ? 0 : Double.parseDouble(r.p("range", "0"));
		PlaceApi.statuses(x, r, "photos", r.store.list(st -> st.photo != null && Store.visible(st, me) && (range <= 0
				|| st.place != null && Store.distance(ll[0], ll[1], st.place.lat, st.place.lon) <= range)), null);
	}
}
