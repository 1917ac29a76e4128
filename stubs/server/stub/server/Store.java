package stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
	/** Mails sent: {to, text}. */
	public final List<String[]> outbox = new ArrayList<String[]>();
	/** Uploaded images by name. */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** The app version the server holds, the oldest one still allowed, and its package. */
	public String version = "v2.4.0(Build20121008)", minVersion = "v2.0.0";
	public byte[] apk;

	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;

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

	/** Counts shown on a user (friends_count, checkins_count, …); none are kept yet. */
	public int count(Account a, String what) {
		return 0;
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
}
