package stub.server;

import java.util.ArrayList;
import java.util.List;

import stub.server.ApiServer.ApiError;
import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Checkin;
import stub.server.Store.Earned;
import stub.server.Store.Place;
import stub.server.Store.Status;

/** Check-ins, adding, correcting and reporting places, likes and wants-to-go, mayorships. */
class CheckinApi {

	/** The app's top categories by id (PlaceAddNoMapActivity). */
	static final String[] CATEGORIES = { "", "餐饮美食", "休闲娱乐", "购物消费", "运动健身", "生活服务", "旅游出行" };

	static void install(ApiServer s) {
		s.route("poi/checkin", CheckinApi::checkin);
		s.route("poi/create", CheckinApi::create);
		s.route("poi/create/check_name", CheckinApi::checkName);
		s.route("poi/update", CheckinApi::update);
		s.route("poi/report", CheckinApi::report);
		s.route("poi/marktodo", CheckinApi::markTodo);
		s.route("poi/dealtodo", CheckinApi::dealTodo);
		s.route("poi/favorites/create", (r, x) -> favourite(r, x, true));
		s.route("poi/favorites/destroy", (r, x) -> favourite(r, x, false));
		s.route("poi/poll/create", CheckinApi::poll);
		s.route("users/todos", CheckinApi::todos);
		s.route("users/crowns", CheckinApi::crowns);
	}

	/** A check-in (form or multipart with a photo); tips=true also posts the text as a tip. */
	static void checkin(Req r, Xml x) {
		Store s = r.store;
		Account me = r.user();
		Place p = s.place(r.need("id"));
		String text = StatusApi.decoded(r.p("text"));
		byte[] photo = r.files.get("photo");
		String name = null;
		if (photo != null && photo.length > 0) {
			name = "c" + s.newId() + ".jpg";
			s.images.put(name, SystemApi.rotate(photo, Integer.parseInt(r.p("image_rotate", "0"))));
		}
		Checkin c = s.checkin(me, p, text, name);
		c.status.priv = "private".equals(r.p("visibility"));
		if ("true".equals(r.p("tips")) && text != null && !text.trim().isEmpty())
			s.post(me, Store.TIP, text, p, name, null).priv = c.status.priv;
		x.open("checkin");
		Elements.poi(x, r, p);
		x.open("achievements").open("badges");
		for (Earned e : c.badges)
			Elements.badge(x, e.badge, e);
		x.close().close();
		x.open("visit_info").el("info", "这是你第" + s.checkins(me, p) + "次来" + p.name)
				.el("info", "共有" + s.visitors(p).size() + "人来过这里").close();
		x.open("mayor_info");
		Elements.user(x, "user_concise", r, p.mayor, false);
		x.el("message", c.mayor ? "你成为了" + p.name + "的地主" : p.mayor.nickname + "是这里的地主").close();
		PlaceApi.statuses(x, r, "tips", PlaceApi.at(s, me, p, st -> Store.TIP.equals(st.kind)), "3");
		x.open("specials"); // the place's coupons; a special's url is its coupon's id
		for (Store.Offer o : s.offers(p, "coupon"))
			x.open("special").el("category", "coupon").el("message", o.title).el("url", o.id).close();
		x.close().close();
	}

	/** A new place where the user says; its creator is the user. */
	static void create(Req r, Xml x) {
		Account me = r.user();
		String name = validName(r.p("name"));
		Place p = new Place(r.store.newId());
		p.name = name;
		p.lat = Double.parseDouble(r.need("lat"));
		p.lon = Double.parseDouble(r.need("lon"));
		p.creator = me;
		String[] c = SystemApi.city(p.lat, p.lon);
		p.cityCode = c[1];
		p.district = c[3];
		p.city = c[0];
		p.area = "";
		edit(r, p);
		r.store.places.put(p.id, p);
		x.open("create_poi").el("message", "地点创建成功");
		Elements.poi(x, r, p);
		x.close();
	}

	static String validName(String name) {
		if (name == null || name.trim().isEmpty())
			throw new ApiError("error.poi.invalid_name", "地点名称不能为空");
		return name.trim();
	}

	/** The fields poi/create and poi/update share: category, classify, address, phone, city. */
	static void edit(Req r, Place p) {
		String cat = r.p("category", p.categoryId);
		if (cat != null) {
			int i = Integer.parseInt(cat);
			if (i < 1 || i >= CATEGORIES.length)
				throw new ApiError("error.poi.wrong_data", "分类不正确");
			p.categoryId = cat;
			p.categoryName = CATEGORIES[i];
		}
		p.classify = r.p("classify", p.classify);
		p.address = r.p("address", p.address);
		p.phone = r.p("phone", p.phone);
		p.city = r.p("city", p.city);
	}

	/** check_name true when the name is free (no place has it yet). */
	static void checkName(Req r, Xml x) {
		r.user();
		String name = validName(r.p("poi_name"));
		boolean free = r.store.places.values().stream().noneMatch(p -> name.equals(p.name));
		x.open("response").el("check_name", free).close();
	}

	/** A correction: the stand-in's reviewer takes it at once; result is its number. */
	static void update(Req r, Xml x) {
		r.user();
		Place p = r.store.place(r.need("id"));
		p.name = validName(r.p("name", p.name));
		edit(r, p);
		x.open("poi_update").el("result", r.store.newId()).el("message", "已提交").close();
	}

	/** A report on a place, kept; enabled=true lets the reporter correct the place. */
	static void report(Req r, Xml x) {
		Account me = r.user();
		Place p = r.store.place(r.need("id"));
		r.store.reports.add(new String[] { "poi", p.id, r.need("reason"), r.p("content"), me.id });
		x.open("report").el("message", "感谢你的报告").el("allowupdate", "true".equals(r.p("enabled")));
		Elements.poiConcise(x, "poi_concise", r, p);
		x.close();
	}

	/** Want to go: a todo at the place. */
	static void markTodo(Req r, Xml x) {
		Account me = r.user();
		Status st = r.store.todo(me, r.store.place(r.need("id")), r.p("text", ""));
		st.priv = "private".equals(r.p("visibility"));
		StatusApi.reply(x, r, st, "已加入想去的地点");
	}

	/** Ends one of the user's todos: been there or not wanted any more. */
	static void dealTodo(Req r, Xml x) {
		Account me = r.user();
		Status st = r.store.status(r.need("id"));
		if (st.author != me || !Store.TODO.equals(st.kind))
			throw new ApiError("error.statuses.status_id_invalid", "该想去不存在");
		r.store.statuses.remove(st.id);
		x.open("response").el("message", "beenhere".equals(r.p("dealing")) ? "已标记为去过" : "已取消想去").close();
	}

	/** Like a place or not: the place as poi/show writes it. */
	static void favourite(Req r, Xml x, boolean on) {
		Place p = r.store.place(r.need("id"));
		r.store.favourite(r.user(), p, on);
		x.open("poispace");
		Elements.poi(x, r, p);
		x.close();
	}

	/** An up vote on a status. */
	static void poll(Req r, Xml x) {
		Account me = r.user();
		Status st = r.store.status(r.need("status_id"));
		if (!Store.visible(st, me))
			throw new ApiError("error.statuses.status_id_invalid", "该消息不存在");
		r.store.like(me, st);
		x.open("response");
		Elements.status(x, r, st, false);
		x.close();
	}

	/** A user's wants-to-go (id; the viewer's own without), newest first. */
	static void todos(Req r, Xml x) {
		Account me = r.user();
		Account a = r.p("id", null) == null ? me : r.store.account(r.p("id"));
		PlaceApi.statuses(x, r, "statuses",
				r.store.list(st -> st.author == a && Store.TODO.equals(st.kind) && Store.visible(st, me)), null);
	}

	/** The places where a user is mayor, latest first. */
	static void crowns(Req r, Xml x) {
		Account me = r.user();
		Account a = r.p("id", null) == null ? me : r.store.account(r.p("id"));
		List<Place> l = new ArrayList<Place>(r.store.places.values());
		l.removeIf(p -> p.mayor != a);
		l.sort((p, q) -> Long.compare(q.mayorSince, p.mayorSince));
		x.open("crowns");
		for (Place p : l) {
			x.open("crown").el("create_at", Elements.time(p.mayorSince));
			Elements.user(x, "user_concise", r, a, false);
			Elements.poiSimple(x, p);
			x.close();
		}
		x.close();
	}
}
