package stub.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import stub.server.ApiServer.ApiError;

/** Everything the stand-in knows, in plain in-memory maps (the server handles one request at a time). */
public class Store {

	/** The SMS gateway number the app is told to text (SMS sign-up, phone binding). */
	public static final String MODEM = "10690000";

	public static class Account {
		public final String id;
		public String email, nickname, username, password, cell, birthday, city, province, description;
		/** Uploaded portrait's path under /images/, or null. */
		public String image;
		/** 0 secret, 1 male, 2 female. */
		public int gender;
		public boolean allowRt = true, frMes = true;
		/** Bound partner sites: sns key → account there. */
		public final Map<String, String> sns = new LinkedHashMap<String, String>();
		/** Login tokens handed out by partner logins; each is a password. */
		final Set<String> tokens = new HashSet<String>();
		/** Mutual friends; accounts this one blocks. */
		public final Set<Account> friends = new LinkedHashSet<Account>(), blocks = new LinkedHashSet<Account>();
		/** Friends whose statuses this one keeps out of the friends' feed (users/homeshow show=false). */
		public final Set<Account> hiddenFeeds = new LinkedHashSet<Account>();
		/** Favourite places; coupons (offer ids) redeemed; badges earned, oldest first. */
		public final Set<Place> favourites = new LinkedHashSet<Place>();
		public final Set<String> redeemed = new LinkedHashSet<String>();
		public final List<Earned> badges = new ArrayList<Earned>();

		Account(String id) {
			this.id = id;
		}
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** "partner|partner account" → kai account id. */
	public final Map<String, String> partnerLinks = new HashMap<String, String>();
	/** SMS sign-up token → account id ("" until the SMS arrived). */
	public final Map<String, String> smsTokens = new HashMap<String, String>();
	/** Phone-binding code → account id, until the SMS arrives. */
	public final Map<String, String> phoneCodes = new HashMap<String, String>();
	/** Feedback received: {account id, "text" or "img" (a broken picture), content or status id}. */
	public final List<String[]> feedback = new ArrayList<String[]>();
	/** Mails sent: {to, text}. */
	public final List<String[]> outbox = new ArrayList<String[]>();
	/** Phone books uploaded (findfriends/byphone): account id → contacts XML. */
	public final Map<String, String> phoneBooks = new HashMap<String, String>();
	/** Uploaded images by name. */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** The app version the server holds, the oldest one still allowed, and its package. */
	public String version = "v2.4.0(Build20121008)", minVersion = "v2.0.0";
	public byte[] apk;

	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;

	public Store() {
		load();
	}

	/** A new id for a status, comment, note or place: one sequence with the accounts. */
	public String newId() {
		return String.valueOf(nextId++);
	}

	public Account create(String email, String nickname, String password) {
		Account a = new Account(String.valueOf(nextId++));
		a.email = email;
		a.nickname = nickname;
		a.password = password;
		accounts.put(a.id, a);
		return a;
	}

	/** The account with this login name: e-mail, nickname or bound phone. */
	public Account find(String name) {
		for (Account a : accounts.values())
			if (name != null && (name.equalsIgnoreCase(a.email) || name.equals(a.nickname) || name.equals(a.cell)))
				return a;
		return null;
	}

	public Account login(String name, String password) {
		Account a = find(name);
		return a != null && password != null && (password.equals(a.password) || a.tokens.contains(password)) ? a : null;
	}

	public String newToken(Account a) {
		String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		a.tokens.add(t);
		return t;
	}

	/** base if no one uses it, else base1, base2, … */
	public String freeNickname(String base) {
		String n = base;
		for (int i = 1; find(n) != null; i++)
			n = base + i;
		return n;
	}

	/** n random digits. */
	public String code(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n)
			b.append(random.nextInt(10));
		return b.toString();
	}

	/** Counts shown on a user (vo/User: friends_count, checkins_count, …). */
	public int count(Account a, String what) {
		switch (what) {
		case "friends_count":
		case "followers_count":
			return a.friends.size();
		case "favourites_count":
			return list(s -> s.favBy.contains(a)).size();
		case "poi_favourites_count":
			return a.favourites.size();
		case "statuses_count":
			return list(s -> s.author == a && !TODO.equals(s.kind)).size();
		case "checkins_count":
			return checkins(a, null);
		case "tips_count":
			return list(s -> s.author == a && TIP.equals(s.kind)).size();
		case "todos":
			return list(s -> s.author == a && TODO.equals(s.kind)).size();
		case "crowns_count":
			return (int) places.values().stream().filter(p -> p.mayor == a).count();
		case "badges_count":
			return a.badges.size();
		default:
			return 0;
		}
	}

	/** Karma (rp): a point per status, tip or check-in and per badge. */
	public int karma(Account a) {
		return count(a, "statuses_count") + a.badges.size();
	}

	/** An SMS from a phone reaching the gateway: finishes an SMS sign-up or a phone binding. */
	public String sms(String from, String text) {
		text = text.trim();
		if ("".equals(smsTokens.get(text))) {
			Account a = find(from);
			if (a == null) {
				a = create(null, freeNickname("kai" + from.substring(Math.max(0, from.length() - 4))), code(6));
				a.cell = from;
			}
			smsTokens.put(text, a.id);
			return "registered " + a.id;
		}
		String id = phoneCodes.remove(text);
		if (id == null)
			return "ignored";
		for (Account a : accounts.values())
			if (from.equals(a.cell))
				a.cell = null;
		accounts.get(id).cell = from;
		return "bound " + id;
	}

	// ---- Places, statuses, friends, messages (the shared model; endpoints call the methods below) ----

	/** Status kinds. */
	public static final String CHECKIN = "checkin", NORMAL = "normal", TIP = "tip", TODO = "todo";
	/** Badge families: id, label. */
	public static final String[][] FAMILIES = { { "1", "签到" }, { "2", "旅行" } };
	/** Badges: id, name, family id, description; the rules are in award(). */
	public static final String[][] BADGES = { { "1", "新人报到", "1", "第一次签到" }, { "2", "常来常往", "1", "签到3次" },
			{ "3", "四处走走", "2", "在3个不同的地点签到" }, { "4", "双城记", "2", "在2个城市签到" } };

	/** A place from places.txt or poi/create. Its counts are counted from the statuses. */
	public static class Place {
		public final String id;
		public String name, categoryId, categoryName, classify, address, phone, city, cityCode, district, area;
		public double lat, lon;
		public long created = System.currentTimeMillis();
		/** The user with the most check-ins here (the first to reach that number keeps it); who added it; its owner (places.txt). */
		public Account mayor, creator, owner;
		/** When the mayor became mayor. */
		public long mayorSince;

		public Place(String id) {
			this.id = id;
		}
	}

	/** A check-in, status, tip or todo (kind). */
	public static class Status {
		public final String id, kind;
		public final Account author;
		/** Or null. */
		public final Place place;
		public final long time = System.currentTimeMillis();
		/** photo: an image name under /images/ (Store.images), or null. */
		public String text, photo;
		/** The status this one replies to or reposts, or null. */
		public Status replyTo;
		/** visibility=private: shown to its author only. */
		public boolean priv;
		public final List<Comment> comments = new ArrayList<Comment>();
		/** Up-voters (supporters); who keep it as a favourite. */
		public final Set<Account> up = new LinkedHashSet<Account>(), favBy = new LinkedHashSet<Account>();

		Status(String id, String kind, Account author, Place place) {
			this.id = id;
			this.kind = kind;
			this.author = author;
			this.place = place;
		}
	}

	public static class Comment {
		public final String id, text;
		public final Status status;
		public final Account author;
		public final long time = System.currentTimeMillis();

		Comment(String id, Status status, Account author, String text) {
			this.id = id;
			this.status = status;
			this.author = author;
			this.text = text;
		}
	}

	/** A notification (vo/Notification): category dm = private message, rm + subcategory friend = friend request, nr = @mention in status. */
	public static class Note {
		public final String id, category, subcategory, text;
		public final Account sender, recipient;
		public final long time = System.currentTimeMillis();
		public Status status;
		/** fetched: handed out once, by notifications.xml (the new ones) or notifications/unreaded.xml. */
		public boolean read, fetched;

		Note(String id, String category, String subcategory, Account sender, Account recipient, String text) {
			this.id = id;
			this.category = category;
			this.subcategory = subcategory;
			this.sender = sender;
			this.recipient = recipient;
			this.text = text;
		}
	}

	/** A line of offers.txt: type coupon, tuangou, weibo or event, at a place (see the file's header). */
	public static class Offer {
		/** image: an event's banner, an image name under /images/ (Store.images), or null. */
		public String type, id, title, text, kind, url, image;
		/** Its place; an event may take place at several (places, the first is place). */
		public Place place;
		public final List<Place> places = new ArrayList<Place>();
		public long begin, end;
	}

	/** A badge (a row of BADGES) earned by a check-in at place. */
	public static class Earned {
		public final String[] badge;
		public final Place place;
		public final long time = System.currentTimeMillis();
		/** Exchanged for its reward (badge/redeem). */
		public boolean exchanged;

		Earned(String[] badge, Place place) {
			this.badge = badge;
			this.place = place;
		}
	}

	/** What a check-in gave: its status, the badges it earned, whether it made its author mayor. */
	public static class Checkin {
		public final Status status;
		public final List<Earned> badges = new ArrayList<Earned>();
		public boolean mayor;

		Checkin(Status status) {
			this.status = status;
		}
	}

	public final Map<String, Place> places = new LinkedHashMap<String, Place>();
	public final List<Offer> offers = new ArrayList<Offer>();
	/** All statuses by id, oldest first. */
	public final Map<String, Status> statuses = new LinkedHashMap<String, Status>();
	/** All notifications, oldest first. */
	public final List<Note> notes = new ArrayList<Note>();
	/** Pending friend requests: "fromId>toId" → its note. */
	public final Map<String, Note> requests = new HashMap<String, Note>();
	/** Reports sent: {what (poi, status, user), its id, reason, text, reporter id}. */
	public final List<String[]> reports = new ArrayList<String[]>();

	/** places.txt and offers.txt: beside this class on the class path, else under stubs/server/stub/server. */
	private void load() {
		for (String[] f : rows("places.txt")) {
			Place p = new Place(f[0]);
			p.name = f[1];
			p.categoryId = f[2];
			p.categoryName = f[3];
			p.classify = f[4];
			p.lat = Double.parseDouble(f[5]);
			p.lon = Double.parseDouble(f[6]);
			p.address = f[7];
			p.phone = f[8];
			p.cityCode = f[9];
			p.district = f[10];
			p.area = f[11];
			if (!f[12].isEmpty())
				p.owner = create(f[12].split(",")[1], f[12].split(",")[0], code(8));
			for (String[] c : SystemApi.CITIES)
				if (c[1].equals(p.cityCode))
					p.city = c[0];
			places.put(p.id, p);
		}
		for (String[] f : rows("offers.txt")) {
			Offer o = new Offer();
			o.type = f[0];
			o.id = f[1];
			for (String id : f[2].split(","))
				o.places.add(places.get(id));
			o.place = o.places.get(0);
			o.title = f[3];
			o.text = f[4];
			o.kind = f[5];
			o.begin = LocalDate.parse(f[6]).atStartOfDay(ZoneOffset.ofHours(8)).toInstant().toEpochMilli();
			o.end = LocalDate.parse(f[7]).atStartOfDay(ZoneOffset.ofHours(8)).toInstant().toEpochMilli();
			o.url = f[8].isEmpty() ? null : f[8];
			if ("event".equals(o.type)) { // a placeholder banner of a colour of its own
				o.image = "event" + o.id + ".jpg";
				images.put(o.image, SystemApi.solid(480, 80, java.awt.Color.HSBtoRGB(offers.size() * 0.13f, 0.6f, 0.9f)));
			}
			offers.add(o);
		}
	}

	private static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			InputStream in = Store.class.getResourceAsStream(file);
			try (BufferedReader b = new BufferedReader(new InputStreamReader(
					in != null ? in : new FileInputStream("stubs/server/stub/server/" + file), StandardCharsets.UTF_8))) {
				for (String l; (l = b.readLine()) != null;)
					if (!l.isBlank() && !l.startsWith("#"))
						rows.add(l.split("\\|", -1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	// -- look-ups: an ApiError (<hash>) when not found --

	public Account account(String id) {
		Account a = id == null ? null : accounts.get(id);
		if (a == null)
			throw new ApiError("error.users.user_not_found", "找不到该用户");
		return a;
	}

	public Place place(String id) {
		Place p = id == null ? null : places.get(id);
		if (p == null)
			throw new ApiError("error.poi.not_found", "找不到该地点");
		return p;
	}

	public Status status(String id) {
		Status s = id == null ? null : statuses.get(id);
		if (s == null)
			throw new ApiError("error.statuses.status_id_invalid", "该消息不存在");
		return s;
	}

	public Offer offer(String id) {
		for (Offer o : offers)
			if (o.id.equals(id))
				return o;
		throw new ApiError("error.request.not_found", "找不到该优惠");
	}

	// -- lists and counts --

	/** The statuses that pass the test, newest first. */
	public List<Status> list(Predicate<Status> test) {
		List<Status> l = new ArrayList<Status>();
		for (Status s : statuses.values())
			if (test.test(s))
				l.add(s);
		Collections.reverse(l);
		return l;
	}

	/** Whether viewer me may see s (a private one only its author). */
	public static boolean visible(Status s, Account me) {
		return !s.priv || s.author == me;
	}

	/** Check-ins of a at p; null for anyone / anywhere. */
	public int checkins(Account a, Place p) {
		return list(s -> CHECKIN.equals(s.kind) && (a == null || s.author == a) && (p == null || s.place == p)).size();
	}

	/** Who checked in at p, latest first. */
	public List<Account> visitors(Place p) {
		Set<Account> v = new LinkedHashSet<Account>();
		for (Status s : list(s -> CHECKIN.equals(s.kind) && s.place == p))
			v.add(s.author);
		return new ArrayList<Account>(v);
	}

	/** a's latest check-in, or null. */
	public Status lastCheckin(Account a) {
		List<Status> l = list(s -> CHECKIN.equals(s.kind) && s.author == a);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Who want to go to p (have a todo there), latest first. */
	public List<Account> todors(Place p) {
		Set<Account> v = new LinkedHashSet<Account>();
		for (Status s : list(s -> TODO.equals(s.kind) && s.place == p))
			v.add(s.author);
		return new ArrayList<Account>(v);
	}

	/** How many keep p as a favourite. */
	public int favourites(Place p) {
		return (int) accounts.values().stream().filter(a -> a.favourites.contains(p)).count();
	}

	/** Offers of a type (null: any) at p (null: anywhere). */
	public List<Offer> offers(Place p, String type) {
		List<Offer> l = new ArrayList<Offer>();
		for (Offer o : offers)
			if ((p == null || o.places.contains(p)) && (type == null || type.equals(o.type)))
				l.add(o);
		return l;
	}

	/** Coupon standing of a (vo/Coupon own): 2 used, 1 may use, 0 not yet earned (by the coupon's type). */
	public String couponOwn(Account a, Offer c) {
		if (a.redeemed.contains(c.id))
			return "2";
		int n = checkins(a, c.place);
		boolean ok = "major".equals(c.kind) ? c.place.mayor == a : "usu".equals(c.kind) ? n >= 3
				: "checkin".equals(c.kind) || "firstv".equals(c.kind) ? n >= 1 : true;
		return ok ? "1" : "0";
	}

	/** The notes a sent or received, newest first. */
	public List<Note> notes(Account a) {
		List<Note> l = new ArrayList<Note>();
		for (Note n : notes)
			if (n.sender == a || n.recipient == a)
				l.add(0, n);
		return l;
	}

	/** One of a's notes; error.direct_messages.invalid_msg_id if there is none. */
	public Note note(Account a, String id) {
		for (Note n : notes)
			if (n.id.equals(id) && (n.sender == a || n.recipient == a))
				return n;
		throw new ApiError("error.direct_messages.invalid_msg_id", "该消息不存在");
	}

	public Earned earned(Account a, String badgeId) {
		for (Earned e : a.badges)
			if (e.badge[0].equals(badgeId))
				return e;
		return null;
	}

	// -- what the requests do --

	/** Stores a status of a kind; each @nickname in the text that names someone notifies them (nr). */
	public Status post(Account a, String kind, String text, Place p, String photo, Status replyTo) {
		Status s = new Status(newId(), kind, a, p);
		s.text = text;
		s.photo = photo;
		s.replyTo = replyTo;
		statuses.put(s.id, s);
		for (Matcher m = Elements.AT.matcher(text == null ? "" : text); m.find();) {
			Account to = find(m.group(1));
			if (to != null && to != a) {
				Note n = new Note(newId(), "nr", null, a, to, text);
				n.status = s;
				notes.add(n);
			}
		}
		return s;
	}

	/** A check-in: stores it, makes a mayor if a now has the most check-ins here, awards badges. */
	public Checkin checkin(Account a, Place p, String text, String photo) {
		Checkin c = new Checkin(post(a, CHECKIN, text, p, photo, null));
		if (p.mayor != a && (p.mayor == null || checkins(a, p) > checkins(p.mayor, p))) {
			p.mayor = a;
			p.mayorSince = c.status.time;
			c.mayor = true;
		}
		Set<Place> at = new HashSet<Place>();
		Set<String> cities = new HashSet<String>();
		for (Status s : list(s -> CHECKIN.equals(s.kind) && s.author == a)) {
			at.add(s.place);
			cities.add(s.place.cityCode);
		}
		int n = checkins(a, null);
		boolean[] rule = { n >= 1, n >= 3, at.size() >= 3, cities.size() >= 2 };
		for (int i = 0; i < BADGES.length; i++)
			if (rule[i] && earned(a, BADGES[i][0]) == null) {
				Earned e = new Earned(BADGES[i], p);
				a.badges.add(e);
				c.badges.add(e);
			}
		return c;
	}

	public Comment comment(Account a, Status s, String text) {
		Comment c = new Comment(newId(), s, a, text);
		s.comments.add(c);
		return c;
	}

	public void like(Account a, Status s) {
		s.up.add(a);
	}

	public void favourite(Account a, Status s, boolean on) {
		if (on)
			s.favBy.add(a);
		else
			s.favBy.remove(a);
	}

	public void favourite(Account a, Place p, boolean on) {
		if (on)
			a.favourites.add(p);
		else
			a.favourites.remove(p);
	}

	/** Want to go to p: a todo status there. */
	public Status todo(Account a, Place p, String text) {
		return post(a, TODO, text, p, null, null);
	}

	/** A friend request (a note rm/friend); if to had asked from already, they become friends. */
	public Note request(Account from, Account to, String text) {
		if (from == to || to.blocks.contains(from) || from.blocks.contains(to))
			throw new ApiError("error.friends.blocked", "不能加对方为好友");
		if (from.friends.contains(to))
			throw new ApiError("error.friends.duplicate_request", "你们已经是好友了");
		if (requests.containsKey(from.id + ">" + to.id))
			throw new ApiError("error.friends.request_is_pending", "好友请求已发出，请等待对方回应");
		Note n = new Note(newId(), "rm", "friend", from, to, text == null || text.isEmpty() ? "请求加你为好友" : text);
		notes.add(n);
		if (requests.containsKey(to.id + ">" + from.id))
			agree(from, to);
		else
			requests.put(from.id + ">" + to.id, n);
		return n;
	}

	/** me agrees to from's request: friends both ways. */
	public void agree(Account me, Account from) {
		Note n = requests.remove(from.id + ">" + me.id);
		if (n == null)
			throw new ApiError("error.friends.user_not_found", "没有该好友请求");
		n.read = true;
		me.friends.add(from);
		from.friends.add(me);
	}

	public void refuse(Account me, Account from) {
		Note n = requests.remove(from.id + ">" + me.id);
		if (n != null)
			n.read = true;
	}

	public void unfriend(Account a, Account b) {
		a.friends.remove(b);
		b.friends.remove(a);
	}

	/** a blocks b (ends their friendship and requests) or unblocks. */
	public void block(Account a, Account b, boolean on) {
		if (!on) {
			a.blocks.remove(b);
			return;
		}
		a.blocks.add(b);
		unfriend(a, b);
		requests.remove(a.id + ">" + b.id);
		requests.remove(b.id + ">" + a.id);
	}

	/** A private message: a note dm from → to. */
	public Note message(Account from, Account to, String text) {
		if (text == null || text.trim().isEmpty())
			throw new ApiError("error.direct_messages.msg_text_required", "消息内容不能为空");
		if (from == to)
			throw new ApiError("error.direct_messages.cannot_send_to_self", "不能给自己发私信");
		if (to.blocks.contains(from) || !to.frMes && !to.friends.contains(from))
			throw new ApiError("error.direct_messages.blocked", "对方不接收你的私信");
		Note n = new Note(newId(), "dm", null, from, to, text);
		notes.add(n);
		return n;
	}

	public void markRead(Account me, String noteId) {
		note(me, noteId).read = true;
	}

	/** Uses a coupon a may use (own 1). */
	public void redeem(Account a, Offer c) {
		if (!"1".equals(couponOwn(a, c)))
			throw new ApiError("error.request.not_found", "2".equals(couponOwn(a, c)) ? "你已经使用过此优惠" : "你还不能使用此优惠");
		a.redeemed.add(c.id);
	}

	// -- places around, search, pages --

	/** Metres between two points (haversine). */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Places within range metres of lat, lon (range <= 0: any distance), nearest first. */
	public List<Place> around(double lat, double lon, double range) {
		List<Place> l = new ArrayList<Place>();
		for (Place p : places.values())
			if (range <= 0 || distance(lat, lon, p.lat, p.lon) <= range)
				l.add(p);
		l.sort((a, b) -> Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon)));
		return l;
	}

	/** Places whose name, address, category or business area holds q (empty q: all), in a city (null: any). */
	public List<Place> search(String q, String cityCode) {
		List<Place> l = new ArrayList<Place>();
		for (Place p : places.values())
			if ((cityCode == null || cityCode.isEmpty() || cityCode.equals(p.cityCode)) && (q == null || q.isEmpty()
					|| (p.name + p.address + p.categoryName + p.classify + p.area).contains(q)))
				l.add(p);
		return l;
	}

	/** Page page (1-based; null: 1) of count items (null: def). */
	public static <T> List<T> page(List<T> all, String page, String count, int def) {
		int n = count == null || count.isEmpty() ? def : Integer.parseInt(count);
		int from = (page == null || page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * n;
		return from >= all.size() || from < 0 ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + n));
	}
}
