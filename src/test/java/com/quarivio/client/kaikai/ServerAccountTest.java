/*
 * Checks sign-up, login and location lookup end to end. Each test builds a biz handler, sends a
 * request through the app's Network singleton to the test API server, and reads the handler's
 * parsed fields. setUp starts the server before Network is fetched, so INFO.HOST_PORT already
 * holds the server's port when URLs are built. Accounts live in the server's shared store, so each
 * test uses its own email.
 */
package com.quarivio.client.kaikai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quarivio.client.kaikai.biz.LocationGet;
import com.quarivio.client.kaikai.biz.Register;
import com.quarivio.client.kaikai.biz.VerifyCredentials;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts and location through util/Network and the biz handlers, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest {
	private Network network;

	@Before
	public void setUp() {
		TestServer.start();
		network = Network.getNetwork(RuntimeEnvironment.getApplication());
	}

	private static String url(String host, String path) {
		return "http://" + host + ":" + INFO.HOST_PORT + "/api/" + path;
	}

	/**
	 * Sets the name and password on Network before the GET, because the verify reply depends on
	 * them (a wrong password gives auth_failed below); returns the filled handler.
	 */
	private VerifyCredentials verify(String name, String password) {
		Network.setUsername(name);
		Network.setPassword(password);
		VerifyCredentials verify = new VerifyCredentials();
		network.httpGetUpdate(url("api.example", "account/verify_credentials.xml?kai_partner=AND5008&platform=10&version=v2.4.0(Build20121008)"), verify);
		return verify;
	}

	@Test
	public void registeredAccountLogsIn() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", "lin@example.cn"));
		params.add(new BasicNameValuePair("password", "secret1"));
		params.add(new BasicNameValuePair("ver", "2"));
		params.add(new BasicNameValuePair("nickname", "小林"));
		Register register = new Register();
		network.register(url("api.host.example", "account/register.xml"), params, register);
		assertNull(register.getError());
		assertNotNull(register.getMessage());

		// Logging in with the pair just registered must yield the same nickname and the id the
		// store holds for that email, which shows the register request wrote to the same store.
		VerifyCredentials verify = verify("lin@example.cn", "secret1");
		assertNull(verify.getError());
		assertEquals("小林", verify.getUser().getScreen_name());
		assertEquals(TestServer.store().find("lin@example.cn").id, verify.getUser().getId());
		assertEquals(0, verify.getVersion().getAction());
		assertNotNull(verify.getPpns());

		// Sending the identical params a second time must be refused with the duplicate-account
		// code.
		Register again = new Register();
		network.register(url("api.host.example", "account/register.xml"), params, again);
		assertEquals("error.account.duplicated", again.getError().getErrorCode());
	}

	@Test
	public void wrongPasswordIsAuthFailed() {
		// Creates the account straight in the store, skipping the register request.
		TestServer.store().create("wang@example.cn", "老王", "rightpw");
		VerifyCredentials verify = verify("wang@example.cn", "wrongpw");
		assertEquals("error.user.auth_failed", verify.getError().getErrorCode());
		assertNull(verify.getUser());
		// An email with no account also gives no user.
		assertNull(verify("nobody@example.cn", "rightpw").getUser());
	}

	@Test
	public void locationTicketGivesCity() {
		LocationGet shanghai = new LocationGet();
		// The body carries "lat,lon" in decimal degrees after data=, the same form the location
		// ticket takes; the server must turn each point into the city and upcode asserted below,
		// and the two points into different upcodes.
		network.LocationHttpPostUpdate(url("a.server.example", "location.xml"), "ver=3&data=31.2397,121.4998", shanghai);
		assertNull(shanghai.getError());
		assertEquals(31.2397, shanghai.getLat(), 1e-9);
		assertEquals("3100", shanghai.getUpcode());
		assertEquals("上海市", shanghai.getCity());

		LocationGet beijing = new LocationGet();
		network.LocationHttpPostUpdate(url("a.server.example", "location.xml"), "ver=3&data=39.99,116.31", beijing);
		assertEquals("1100", beijing.getUpcode());
	}
}
