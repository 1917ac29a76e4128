/*
 * Answers the account and profile endpoints of the API from the in-memory Store. install maps each
 * path to a handler. Each handler reads the request through Req, changes Store accounts and writes
 * an XML reply through Xml, or throws ApiError with a code and a text. In this stub nothing leaves
 * the process. A reset password only goes into store.outbox. smsreg3 finds an account only once
 * the Store has tied the token to one. Partner ids and passwords only have to be present; they are
 * never checked against the partner site.
 */
package stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stub.server.ApiServer.ApiError;
import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Status;

/** Accounts (register, SMS sign-up, log-in check, partner log-in) and profiles. */
class AccountApi {

	static final String NOAVATAR = "http://www.portrait.example/images/noavatar.gif";
	static final String[] GENDERS = { "secret", "male", "female" };
	/** Partner sites: id, domain (sns key), name. Their sign-in is not rebuilt: any account there is taken. */
	static final String[][] PARTNERS = { { "sina", "sina.com", "新浪微博" }, { "qq", "qq.com", "腾讯微博" },
			{ "qqsns", "qqsns.com", "QQ" }, { "douban", "douban.com", "豆瓣网" }, { "sohu", "sohu.com", "搜狐微博" },
			{ "kaixin001", "kaixin001.com", "开心网" }, { "163", "163.com", "网易微博" }, { "renren", "renren.com", "人人网" } };
	static final String[] COUNTS = { "friends_count", "followers_count", "favourites_count", "poi_favourites_count",
			"statuses_count", "checkins_count", "crowns_count", "tips_count", "badges_count", "treasures_count", "todos" };

	static void install(ApiServer s) {
		s.route("account/register", AccountApi::register);
		s.route("account/smsreg1", AccountApi::smsReg1);
		s.route("account/smsreg3", AccountApi::smsReg3);
		s.route("account/verify_credentials", AccountApi::verifyCredentials);
		s.route("account/resetpassword", AccountApi::resetPassword);
		s.route("account/partners", AccountApi::partners);
		s.route("account/partner_login", AccountApi::partnerLogin);
		s.route("oauthlogin", AccountApi::oauthLogin);
		s.route("bindoauthsns", AccountApi::bindOauthSns);
		s.route("profile/retrieve", AccountApi::retrieve);
		s.route("profile/updatebasics", AccountApi::updateBasics);
		s.route("profile/updatepassword", AccountApi::updatePassword);
		s.route("profile/updateprivacy", AccountApi::updatePrivacy);
		s.route("profile/uploadimage", AccountApi::uploadImage);
		s.route("profile/removeimage", (r, x) -> {
			r.user().image = null;
			message(x, "头像已删除");
		});
		s.route("profile/bindsns", AccountApi::bindSns);
		s.route("profile/bindphone", AccountApi::bindPhone);
		s.route("profile/bindphoneseq", AccountApi::bindPhoneSeq);
		s.route("users/show", AccountApi::show);
	}

	/** The user element (vo/User); full adds counts and bound sites. Written by Elements.user. */
	static void user(Xml x, String tag, Req r, Account a, boolean full) {
		Elements.user(x, tag, r, a, full);
	}

	static void message(Xml x, String text) {
		x.open("response").el("message", text).close();
	}

	static String partnerName(String key) {
		for (String[] p : PARTNERS)
			if (p[0].equals(key) || p[1].equals(key))
				return p[2];
		return key;
	}

	static ApiError nicknameTaken(Store s, String nick) {
		String n = "";
		for (int i = 0; i < 3; i++)
			n += (i > 0 ? "," : "") + s.freeNickname(nick + s.code(2));
		return new ApiError("error.account.nickname_exists", "昵称已被使用", n);
	}

	static void checkEmail(Store s, Account self, String email) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new ApiError("error.account.email_invalid", "邮箱格式不正确");
		if (s.find(email) != null && s.find(email) != self)
			throw new ApiError("error.account.duplicated", "该邮箱已注册");
	}

	static void register(Req r, Xml x) {
		Store s = r.store;
		String email = r.need("email"), password = r.need("password"), nick = r.need("nickname");
		checkEmail(s, null, email);
		if (password.length() < 6)
			throw new ApiError("error.account.password_invalid", "密码至少6位");
		if (s.find(nick) != null)
			throw nicknameTaken(s, nick);
		s.create(email, nick, password);
		x.open("register").el("message", "注册成功，欢迎你 " + nick).close();
	}

	/** SMS sign-up, step 1: a token to text to the gateway. */
	static void smsReg1(Req r, Xml x) {
		String token = "KK" + r.store.code(8);
		r.store.smsTokens.put(token, "");
		x.open("register").el("token", token).el("modem", Store.MODEM)
				.el("message", "请发送短信 " + token + " 到 " + Store.MODEM + " 完成注册").close();
	}

	/** SMS sign-up, step 3 (polled): the account made when the SMS came. */
	static void smsReg3(Req r, Xml x) {
		Account a = r.store.accounts.get(r.store.smsTokens.getOrDefault(r.need("token"), ""));
		if (a == null)
			throw new ApiError("error.account.mobile_invalid", "还没有收到你的注册短信");
		x.open("register").el("cell", a.cell).el("password", a.password)
				.el("message", "注册成功，帐号 " + a.cell + "，密码 " + a.password).close();
	}

	static void verifyCredentials(Req r, Xml x) {
		Account a = r.user();
		x.open("login").el("message", "欢迎回来，" + a.nickname).el("ppns", r.ppns()).el("mentionmes", 0);
		user(x, "user", r, a, true);
		SystemApi.version(x, r, r.p("version"));
		welcome(x, r, a);
		x.close();
	}

	/** The welcome summary of a log-in: badges, pending requests and unread messages, coupons, others' tips. */
	static void welcome(Xml x, Req r, Account a) {
		Store s = r.store;
		x.open("achievement");
		for (Store.Earned e : a.badges)
			x.el("message", "你获得了徽章「" + e.badge[1] + "」");
		x.close().open("requests");
		long fr = s.requests.keySet().stream().filter(k -> k.endsWith(">" + a.id)).count();
		long dm = s.notes.stream().filter(n -> n.recipient == a && "dm".equals(n.category) && !n.read).count();
		x.el("fr_message", fr > 0 ? fr + " 个好友请求" : null).el("dm_message", dm > 0 ? dm + " 封未读私信" : null);
		x.close().open("coupons");
		for (Store.Offer o : s.offers(null, "coupon").stream().limit(3).toList())
			Elements.coupon(x, r, o);
		x.close().open("recommends");
		for (Status t : s.list(t -> Store.TIP.equals(t.kind) && t.author != a && t.place != null && Store.visible(t, a)).stream().limit(3).toList())
			Elements.status(x, r, t, false);
		x.close();
	}

	/** Mails a new password. Success is an empty reply: FindPasswordActivity reads any message as failure. */
	static void resetPassword(Req r, Xml x) {
		String email = r.need("email");
		Account a = r.store.find(email);
		if (a == null || !email.equalsIgnoreCase(a.email))
			throw new ApiError("error.account.email_invalid", "该邮箱没有注册");
		a.password = r.store.code(8);
		r.store.outbox.add(new String[] { a.email, "你的开开新密码是 " + a.password });
		x.open("response").close();
	}

	static void partners(Req r, Xml x) {
		x.open("login_partners").el("version", 1);
		for (String[] p : PARTNERS) {
			x.open("partner").el("id", p[0]).el("name", p[2]).el("domain", p[1]).el("type", "sns").el("needpassword", true);
			if ("true".equals(r.p("oauth")) && !"sohu".equals(p[0]))
				x.el("oauth_url", r.base() + "/api/oauthlogin.xml?sns=" + p[1]);
			x.close();
		}
		x.close();
	}

	/** ver=1: log in with the partner account linked to a kai account (result false and the partner's nickname when none is); ver=2: link it to the kai account given. */
	static void partnerLogin(Req r, Xml x) {
		Store s = r.store;
		String partner = r.need("partner"), id = r.need("id");
		r.need("password");
		Account a;
		if ("2".equals(r.p("ver"))) {
			a = s.login(r.p("kai_username"), r.p("kai_password"));
			if (a == null)
				throw new ApiError("error.user.auth_failed", "开开帐号或密码错误");
			s.partnerLinks.put(partner + "|" + id, a.id);
		} else if (s.partnerLinks.containsKey(partner + "|" + id)) {
			a = s.accounts.get(s.partnerLinks.get(partner + "|" + id));
		} else {
			x.open("partner_login").el("result", false).open("partner_user").el("nickname", id.replaceFirst("@.*", "")).close();
			return;
		}
		x.open("partner_login").el("result", true).el("ppns", r.ppns()).el("mentionmes", 0);
		user(x, "user", r, a, true);
		x.open("login_token").el("username", a.nickname).el("token", s.newToken(a)).close();
		x.open("partner_user").el("nickname", id.replaceFirst("@.*", "")).close();
		SystemApi.version(x, r, r.p("version"));
		welcome(x, r, a);
		x.close();
	}

	static void page(Xml x, String body) {
		x.raw(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8), null);
	}

	static String form(String action, Map<String, String> hidden, String button) {
		StringBuilder b = new StringBuilder("<form method=\"post\" action=\"" + Xml.esc(action) + "\">");
		for (Map.Entry<String, String> e : hidden.entrySet())
			b.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(Xml.esc(e.getValue())).append("\">");
		return b + "<p>帐号 <input name=\"id\"></p><p>密码 <input type=\"password\" name=\"password\"></p><input type=\"submit\" value=\""
				+ button + "\"></form>";
	}

	/** Partner sign-in page (WebView): a form, then the redirect OAuthLoginActivity waits for, with the partner account. */
	static void oauthLogin(Req r, Xml x) {
		String sns = r.p("sns", "");
		if ("output".equals(r.p("aa"))) {
			page(x, "<p>授权成功</p>");
		} else if (r.p("id", null) == null || r.p("password", null) == null) {
			page(x, "<h3>" + partnerName(sns) + "</h3>" + form(r.base() + "/api/oauthlogin.xml", Map.of("sns", sns), "登录"));
		} else {
			x.raw(302, "text/html; charset=utf-8", new byte[0], "http://k.ai/api/oauthlogin.xml?aa=output&partner="
					+ enc(sns.replaceFirst("\\.com$", "")) + "&id=" + enc(r.p("id")) + "&password=" + enc(r.p("password")));
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Binding a partner site (WebView): a form, then the redirect BindThirtyPartyWithOAuthActivity waits for. */
	static void bindOauthSns(Req r, Xml x) {
		String sns = r.p("sns", "");
		Account a = r.viewer() != null ? r.viewer() : r.store.accounts.get(r.p("uid", ""));
		if ("output".equals(r.p("aa"))) {
			page(x, "<p>绑定成功</p>");
		} else if (a == null) {
			throw new ApiError("error.user.auth_failed", "请先登录");
		} else if (r.p("id", null) == null || r.p("password", null) == null) {
			page(x, "<h3>" + partnerName(sns) + "</h3>" + form(r.base() + "/api/bindoauthsns.xml", Map.of("sns", sns, "uid", a.id), "绑定"));
		} else {
			a.sns.put(sns, r.p("id"));
			x.raw(302, "text/html; charset=utf-8", new byte[0], "http://k.ai/api/bindoauthsns.xml?aa=output&binded=true");
		}
	}

	static void retrieve(Req r, Xml x) {
		Account a = r.user();
		x.open("profile").el("username", a.username).el("nickname", a.nickname).el("email", a.email).el("gender", a.gender)
				.el("birthday", a.birthday).el("city", a.city).el("description", a.description)
				.el("image_url", a.image == null ? NOAVATAR : r.base() + "/images/" + a.image).el("phone", a.cell)
				.el("allow_rt", a.allowRt).el("fr_mes", a.frMes).open("bind_sns");
		for (Map.Entry<String, String> e : a.sns.entrySet())
			x.open("sns").el("name", e.getKey()).el("account", e.getValue()).close();
		x.close().close();
	}

	static void set(Req r, String name, Consumer<String> field) {
		if (r.p(name) != null)
			field.accept(r.p(name));
	}

	/** Sets the fields sent; an empty nickname or e-mail keeps the old one. */
	static void updateBasics(Req r, Xml x) {
		Store s = r.store;
		Account a = r.user();
		String nick = r.p("nickname", null), email = r.p("email", null);
		if (nick != null && s.find(nick) != null && s.find(nick) != a)
			throw nicknameTaken(s, nick);
		if (email != null)
			checkEmail(s, a, email);
		if (nick != null)
			a.nickname = nick;
		if (email != null)
			a.email = email;
		set(r, "username", v -> a.username = v);
		set(r, "birthday", v -> a.birthday = v);
		set(r, "description", v -> a.description = v);
		set(r, "city", v -> a.city = v);
		set(r, "province", v -> a.province = v);
		set(r, "gender", v -> a.gender = Math.max(0, Arrays.asList(GENDERS).indexOf(v)));
		message(x, "资料已更新");
	}

	static void updatePassword(Req r, Xml x) {
		Account a = r.user();
		if (!a.password.equals(r.p("oldpassword")))
			throw new ApiError("error.account.password_invalid", "原密码不正确");
		if (r.need("password").length() < 6)
			throw new ApiError("error.account.password_invalid", "密码至少6位");
		a.password = r.p("password");
		message(x, "密码已修改");
	}

	static void updatePrivacy(Req r, Xml x) {
		Account a = r.user();
		set(r, "fr_msg", v -> a.frMes = "true".equals(v));
		user(x, "user_concise", r, a, false);
	}

	/** The portrait, turned by image_rotate degrees (the app uploads it unturned). */
	static void uploadImage(Req r, Xml x) {
		Account a = r.user();
		byte[] photo = r.files.get("photo");
		if (photo == null || photo.length == 0)
			throw new ApiError("error.status.upload.code_1001", "没有收到图片");
		a.image = "u" + a.id + "_" + r.store.images.size() + ".jpg";
		r.store.images.put(a.image, SystemApi.rotate(photo, Integer.parseInt(r.p("image_rotate", "0"))));
		message(x, "头像已更新");
	}

	static void bindSns(Req r, Xml x) {
		Account a = r.user();
		String sns = r.need("sns");
		if ("false".equals(r.p("bind"))) {
			a.sns.remove(sns);
			message(x, "已解除绑定" + partnerName(sns));
		} else {
			r.need("password");
			a.sns.put(sns, r.need("id"));
			message(x, "已绑定" + partnerName(sns));
		}
	}

	static void bindPhone(Req r, Xml x) {
		Account a = r.user();
		String phone = r.need("phone");
		Account other = r.store.find(phone);
		if (other != null && other != a)
			throw new ApiError("error.account.duplicated", "该手机号已被绑定");
		a.cell = phone;
		message(x, "手机号 " + phone + " 已绑定");
	}

	/** A code for the phone to text to the gateway; the SMS binds the phone (Store.sms). */
	static void bindPhoneSeq(Req r, Xml x) {
		String seq = "BD" + r.store.code(6);
		r.store.phoneCodes.put(seq, r.user().id);
		x.open("bindphone").el("seq", seq).el("modem", Store.MODEM).close();
	}

	/** userspace: the user; photo, tips (photo_count, tips_count a page) and mention_me (the viewer's unread mentions) add their sections. */
	static void show(Req r, Xml x) {
		Account me = r.user();
		Account a = r.store.accounts.get(r.need("id"));
		if (a == null)
			throw new ApiError("error.users.user_not_found", "找不到该用户");
		x.open("userspace");
		user(x, "user", r, a, true);
		List<Status> own = r.store.list(s -> s.author == a && Store.visible(s, me) && !Store.TODO.equals(s.kind));
		if (PlaceApi.on(r, "photo")) {
			List<Status> photos = own.stream().filter(s -> s.photo != null).toList();
			x.el("photos_count", photos.size()).open("photos");
			for (Status s : Store.page(photos, r.p("page"), r.p("photo_count"), 20))
				Elements.status(x, r, s, false);
			x.close();
		}
		if (PlaceApi.on(r, "status")) { // a user's statuses; status_filter=tips: only tips
			x.open("statuses");
			for (Status s : Store.page("tips".equals(r.p("status_filter")) ? own.stream().filter(s -> Store.TIP.equals(s.kind)).toList() : own, r.p("page"), null, 20))
				Elements.status(x, r, s, false);
			x.close();
		}
		if (PlaceApi.on(r, "tips")) {
			x.open("tips");
			for (Status s : Store.page(own.stream().filter(s -> Store.TIP.equals(s.kind)).toList(), r.p("page"), r.p("tips_count"), 20))
				Elements.status(x, r, s, false);
			x.close();
		}
		if (PlaceApi.on(r, "friend")) {
			x.open("friends");
			for (Account f : Store.page(List.copyOf(a.friends), r.p("page"), null, 20))
				user(x, "friend", r, f, false);
			x.close();
		}
		List<Account> common = a.friends.stream().filter(me.friends::contains).toList();
		if (PlaceApi.on(r, "common_friends_count"))
			x.el("common_friends_count", common.size());
		if (PlaceApi.on(r, "common_friends")) {
			x.open("common_friends");
			for (Account f : Store.page(common, r.p("page"), null, 20))
				user(x, "user_concise", r, f, false);
			x.close();
		}
		if (PlaceApi.on(r, "mention_me"))
			x.el("mentionmes", r.store.notes.stream().filter(n -> n.recipient == me && "nr".equals(n.category) && !n.read).count());
		x.close();
	}
}
