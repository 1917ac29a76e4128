package stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stub.server.ApiServer.ApiError;
import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Earned;
import stub.server.Store.Place;
import stub.server.Store.Status;

/** The own pages: collections and favourite places, badges and their rewards, feedback, partner sites to bind. */
class MeApi {

	/** Badges that can be exchanged for a reward: badge id, note, how many in all, last day (yyyyMMdd). */
	static final String[][] REWARDS = { { "2", "凭此勋章可到任一合作商户兑换饮品一杯", "100", "20301231" } };

	static void install(ApiServer s) {
		s.route("users/collections", MeApi::collections);
		s.route("users/favorites", MeApi::favorites);
		s.route("badge/album", MeApi::album);
		s.route("badge/page", MeApi::page);
		s.route("badge/show", (r, x) -> badge(x, r, row(r.need("id")), r.store.earned(r.user(), r.p("id")), true));
		s.route("badge/redeem", MeApi::redeem);
		s.route("badges", (r, x) -> SystemApi.file(x, picture(r.path.replaceAll("\\D", "")), "image/png"));
		s.route("feedback/create", (r, x) -> {
			r.store.feedback.add(new String[] { r.user().id, "text", r.need("content") });
			AccountApi.message(x, "谢谢你的反馈，我们会尽快处理");
		});
		s.route("feedback/img", (r, x) -> {
			r.store.feedback.add(new String[] { r.user().id, "img", r.need("bid") });
			AccountApi.message(x, null);
		});
		s.route("findfriends/allpartners", MeApi::allPartners);
	}

	/** The user, with the statuses (status=true) or places (poi=true) kept as favourites, 20 a page. */
	static void collections(Req r, Xml x) {
		Account me = r.user();
		x.open("userspace_private");
		AccountApi.user(x, "user", r, me, true);
		if (PlaceApi.on(r, "status")) {
			x.open("collection_status");
			for (Status s : Store.page(r.store.list(s -> s.favBy.contains(me) && Store.visible(s, me)), r.p("page"), null, 20))
				Elements.status(x, r, s, false);
			x.close();
		}
		if (PlaceApi.on(r, "poi")) {
			x.open("collection_poi");
			for (Place p : Store.page(new ArrayList<Place>(me.favourites), r.p("page"), null, 20))
				Elements.poiConcise(x, "poi_concise", r, p);
			x.close();
		}
		x.close();
	}

	/** The places a user (uid; else the viewer) likes, 20 a page. */
	static void favorites(Req r, Xml x) {
		Account me = r.user();
		Account a = r.p("uid", null) == null ? me : r.store.account(r.p("uid"));
		x.open("favorites");
		for (Place p : Store.page(new ArrayList<Place>(a.favourites), r.p("page"), null, 20))
			Elements.poiConcise(x, "poi_concise", r, p);
		x.close();
	}

	static String[] row(String id) {
		for (String[] b : Store.BADGES)
			if (b[0].equals(id))
				return b;
		throw new ApiError("error.request.not_found", "找不到该勋章");
	}

	static String[] reward(String id) {
		for (String[] w : REWARDS)
			if (w[0].equals(id))
				return w;
		return null;
	}

	/** How many have exchanged badge b. */
	static long used(Store s, String[] b) {
		return s.accounts.values().stream().filter(a -> a.badges.stream().anyMatch(e -> e.badge == b && e.exchanged)).count();
	}

	/** vo/Badge with its picture; with terms, a reward's exchange terms and whether the viewer exchanged it. */
	static void badge(Xml x, Req r, String[] b, Earned e, boolean terms) {
		x.open("badge").el("id", b[0]).el("name", b[1]).el("description", b[3]).el("category", "checkin")
				.el("image_url", r.base() + "/badges/" + b[0] + ".png");
		if (e != null) {
			x.el("create_at", Elements.time(e.time));
			Elements.poiSimple(x, e.place);
		}
		String[] w = reward(b[0]);
		if (terms && w != null) {
			x.open("exchange").el("expire_at", w[3] + "T1600Z").el("total", w[2]).el("remain", Integer.parseInt(w[2]) - used(r.store, b))
					.el("note", w[1]).el("exchanged", e != null && e.exchanged).close();
		}
		x.close();
	}

	/** The families with a user's (id) badges in each: up to preview of them, how many there are, how many earned. */
	static void album(Req r, Xml x) {
		r.user();
		Account a = r.store.account(r.need("id"));
		int preview = Integer.parseInt(r.p("preview", "5"));
		x.open("album");
		for (String[] f : Store.FAMILIES) {
			List<Earned> got = earned(a, f[0]);
			x.open("family").el("id", f[0]).el("label", f[1])
					.el("total", List.of(Store.BADGES).stream().filter(b -> b[2].equals(f[0])).count()).el("unlocked", got.size())
					.open("badges");
			for (Earned e : got.subList(0, Math.min(preview, got.size())))
				badge(x, r, e.badge, e, false);
			x.close().close();
		}
		x.close();
	}

	/** A user's badges earned in a family (all: any), oldest first. */
	static List<Earned> earned(Account a, String family) {
		List<Earned> l = new ArrayList<Earned>();
		for (Earned e : a.badges)
			if ("all".equals(family) || e.badge[2].equals(family))
				l.add(e);
		return l;
	}

	static void page(Req r, Xml x) {
		r.user();
		Account a = r.store.account(r.need("id"));
		x.open("badges");
		for (Earned e : Store.page(earned(a, r.p("family", "all")), r.p("page"), r.p("count"), 16))
			badge(x, r, e.badge, e, false);
		x.close();
	}

	/** Exchanges the viewer's badge for its reward: once, while any are left and before it expires. */
	static void redeem(Req r, Xml x) {
		Account me = r.user();
		String[] b = row(r.need("id")), w = reward(b[0]);
		Earned e = r.store.earned(me, b[0]);
		if (w == null || e == null)
			throw new ApiError("error.request.not_found", "你还不能兑换这枚勋章");
		if (e.exchanged)
			throw new ApiError("error.request.not_found", "你已经兑换过了");
		if (used(r.store, b) >= Integer.parseInt(w[2]) || Elements.time(System.currentTimeMillis()).substring(0, 8).compareTo(w[3]) > 0)
			throw new ApiError("error.request.not_found", "奖品已经兑换完了");
		e.exchanged = true;
		AccountApi.message(x, "兑换成功：" + w[1]);
	}

	/** A plain picture for each badge: a coloured disc. */
	static byte[] picture(String id) {
		BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((id.hashCode() % 8) / 8f, 0.6f, 0.9f));
		g.fillOval(2, 2, 56, 56);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	/** Partner sites the viewer can bind (usage=bindsns); sites with OAuth bind on the server's page, the others by account and password. */
	static void allPartners(Req r, Xml x) {
		Account me = r.user();
		x.open("partners");
		for (String[] p : AccountApi.PARTNERS) {
			x.open("partner").el("id", p[0]).el("name", p[2]).el("domain", p[1]).el("type", "sns").el("needpassword", true);
			if (!"sohu".equals(p[0]))
				x.el("auth_url", r.base() + "/api/bindoauthsns.xml?sns=" + p[1] + "&uid=" + me.id);
			x.close();
		}
		x.close();
	}
}
