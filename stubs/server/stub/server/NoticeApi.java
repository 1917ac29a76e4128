package stub.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;
import stub.server.Store.Account;
import stub.server.Store.Note;

/**
 * Notifications (Store.notes: private messages, friend requests, @mentions) as KaiService polls them, and the
 * push stand-in it connects to (address ppns of verify_credentials).
 */
class NoticeApi {

	static void install(ApiServer s) {
		// new unread ones, each once (unreaded hands them out too)
		s.route("notifications", (r, x) -> {
			for (Note n : list(x, r, n -> !n.fetched && !n.read))
				n.fetched = true;
		});
		s.route("notifications/unreaded", (r, x) -> {
			for (Note n : list(x, r, n -> !n.read && Long.parseLong(n.id) > Long.parseLong(r.p("since_id", "0"))))
				n.fetched = true;
		});
		s.route("notifications/sync", NoticeApi::sync);
		s.route("notifications/new", (r, x) -> Elements.note(x, r, r.store.message(r.user(), r.store.account(r.need("user_id")), r.p("text"))));
		s.route("notifications/mark_read", (r, x) -> {
			r.store.markRead(r.user(), r.need("id"));
			x.open("notifications");
		});
		s.route("notifications/mark_reads", (r, x) -> {
			for (String id : r.need("ids").split(","))
				r.store.markRead(r.user(), id.trim());
			x.open("notifications");
		});
		s.route("notifications/destroy", (r, x) -> {
			Note n = r.store.note(r.user(), r.need("id"));
			r.store.notes.remove(n);
			r.store.requests.values().remove(n);
			x.open("notifications");
		});
	}

	/** The notes to the user that pass the test, newest first, with the count of unread mentions. */
	private static List<Note> list(Xml x, Req r, Predicate<Note> test) {
		Account me = r.user();
		List<Note> l = new ArrayList<Note>();
		int mentions = 0;
		for (Note n : r.store.notes(me))
			if (n.recipient == me) {
				if (test.test(n))
					l.add(n);
				if ("nr".equals(n.category) && !n.read)
					mentions++;
			}
		x.open("notifications");
		for (Note n : l)
			Elements.note(x, r, n);
		x.el("mentionmes", mentions).close();
		return l;
	}

	/** Which private messages and friend requests to me since since_id are read, which not. */
	private static void sync(Req r, Xml x) {
		Account me = r.user();
		long since = Long.parseLong(r.p("since_id", "0"));
		x.open("notifications");
		for (String[] kind : new String[][] { { "direct_message", "dm" }, { "friend_request", "rm" } }) {
			x.open(kind[0]);
			for (boolean read : new boolean[] { true, false }) {
				x.open(read ? "readed" : "unread");
				for (Note n : r.store.notes(me))
					if (n.recipient == me && kind[1].equals(n.category) && n.read == read && Long.parseLong(n.id) >= since)
						x.el("id", n.id);
				x.close();
			}
			x.close();
		}
		x.close();
	}

	// ---- the push stand-in ----

	private static final Pattern LOGIN = Pattern.compile("<user>(.*?)</user><pass>(.*?)</pass>");
	/** The connection each account is logged in on. */
	private static final Map<Account, Socket> online = new ConcurrentHashMap<Account, Socket>();

	/**
	 * One push connection, framed as KaiService.PPNSThread frames it: type, version, 3 bytes length, body (RC4 keyed
	 * by those 5 bytes). A login (0x07) is answered 0x08 and ends the account's older connection (0x0A: logged in
	 * elsewhere); while a note waits for the account, unfetched, it is told once (0x10) and polls.
	 */
	static void connect(Store store, Socket s) {
		Account me = null;
		Set<Note> told = new HashSet<Note>();
		try (Socket c = s) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] head = new byte[5];
			while (true) {
				c.setSoTimeout(100);
				try {
					head[0] = (byte) in.readUnsignedByte();
				} catch (SocketTimeoutException e) {
					if (me != null && waits(store, me, told))
						send(c, 0x10);
					continue;
				}
				c.setSoTimeout(0);
				in.readFully(head, 1, 4);
				byte[] body = new byte[(head[2] & 255) << 16 | (head[3] & 255) << 8 | head[4] & 255];
				in.readFully(body);
				if (head[0] == 0x09)
					return;
				if (head[0] != 0x07)
					continue;
				Cipher rc4 = Cipher.getInstance("ARCFOUR");
				rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(head, "ARCFOUR"));
				Matcher m = LOGIN.matcher(new String(rc4.doFinal(body), StandardCharsets.UTF_8));
				synchronized (store) {
					me = m.find() ? store.login(m.group(1), m.group(2)) : null;
				}
				if (me == null)
					return;
				Socket old = online.put(me, c);
				if (old != null && old != c)
					send(old, 0x0A);
				send(c, 0x08, 0);
			}
		} catch (IOException | GeneralSecurityException e) {
		} finally {
			if (me != null)
				online.remove(me, s);
		}
	}

	/** Whether a note to me, not fetched yet, is new to told. */
	private static boolean waits(Store store, Account me, Set<Note> told) {
		boolean any = false;
		synchronized (store) {
			for (Note n : store.notes)
				if (n.recipient == me && !n.fetched && told.add(n))
					any = true;
		}
		return any;
	}

	private static void send(Socket s, int type, int... body) {
		try {
			OutputStream out = s.getOutputStream();
			synchronized (out) {
				out.write(new byte[] { (byte) type, 0, 0, 0, (byte) body.length });
				for (int b : body)
					out.write(b);
				out.flush();
			}
		} catch (IOException e) {
		}
	}
}
