/*
 * Exercises the shortcode, keyword, alias, router and notification facades against one test
 * database, prepared once in setUp with operator 1, service 21 and application 4. Tests build
 * keyword XML with keyword() and write it through KeywordManagerWS and ShortcodeManagerWS, then
 * check that RouterManagerWS resolves the same rows. One test runs SMSMOMonitor as a separate
 * program next to a local HTTP server, to see a keyword added later reach an application URL. All
 * tests share the database, so each works on its own shortcode (5555, 8888, 5556 or 7777) to keep
 * its rows apart from the others.
 */
package valrivik.ws;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valrivik.TestSupport;
import valrivik.monitor.SMSMOMonitor;

class KeywordRoutingWSTest {
	/**
	 * Temporary status file whose path is stored in config_params. The MO monitor test deletes it
	 * before it starts the monitor.
	 */
	static File status;
	/**
	 * One shortcode, 5555, for channel 1 and operator 1. Other tests make their own shortcode by
	 * replacing 5555 in this text.
	 */
	static final String SHORTCODE = "<shortcodes><short><channel>1</channel><operator-id>1</operator-id><shortcode>5555</shortcode><type>1</type></short></shortcodes>";

	/**
	 * Builds one keyword element for channel 1, operator 1, shortcode 5555, service 21 and
	 * application 4. strMore goes just before the closing tag, so callers add status or alias
	 * elements. Callers change the shortcode or application id with String.replace on the result.
	 */
	static String keyword(String strKeyword, String strMore) {
		return "<keyword><channel>1</channel><operator-id>1</operator-id><shortcode>5555</shortcode><keyword-id>" + strKeyword
				+ "</keyword-id><service-id>21</service-id><application-id>4</application-id>" + strMore + "</keyword>";
	}

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
		status = File.createTempFile("gateway", ".status");
		// The status path is the temp file just created, so config points at a file this class
		// controls.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('gateway.status.filepath', '" + status + "'), ('mq.enable.pullq', '0')");
		TestSupport.update("INSERT INTO master_operators (operator_id, operator_name) VALUES (1, 'opone')");
		TestSupport.update("INSERT INTO valrivik_services (service_id, service_name) VALUES (21, 'quiz')");
		// Application 4 belongs to service 21 on channel 1, the ids that every keyword() element
		// carries.
		TestSupport.update("INSERT INTO valrivik_application (app_id, app_name, service_id, channel) VALUES (4, 'quizapp', 21, 1)");
	}

	@Test
	void shortcodesKeywordsAliasesAndRoute() throws Exception {
		ShortcodeManagerWS sc = ShortcodeManagerWS.getInstance();
		// The first add returns 0. The same XML again is expected to return 334, and truncated XML
		// returns 100.
		assertEquals(0, sc.addShortcodeInfo(SHORTCODE));
		assertEquals(334, sc.addShortcodeInfo(SHORTCODE));
		assertEquals(100, sc.addShortcodeInfo("<shortcodes><short>"));
		assertTrue(sc.getShortcodesInfo(1, "5555", 1, 10).contains("<operator-name>opone</operator-name>"));
		// With no keywords on 5555 yet, the reply says "Free". After keywords are added, the same
		// check expects the other wording.
		assertTrue(sc.isShortcodeAvailable(1, 1, "5555").contains("Free"));

		KeywordManagerWS kw = KeywordManagerWS.getInstance();
		String strKeywords = "<keywords>" + keyword("news", "<status>1</status>") + keyword("e-mail", "<status>1</status>") + "</keywords>";
		// addKeyword returns one status per keyword. Splitting on the 1000 status and taking one
		// away counts them: "a<status>1000</status>b<status>1000</status>c" splits into 3 parts,
		// giving 2, so both keywords were accepted.
		assertEquals(2, kw.addKeyword(strKeywords).split("<status>1000</status>").length - 1);
		assertTrue(kw.addKeyword(strKeywords).contains("failed|305"));
		assertTrue(kw.addKeyword("<keywords><keyword>").contains("<status>1002</status>"));
		// Empty or truncated input to these three methods is expected to return 200, where
		// addShortcodeInfo returns 100.
		assertEquals(200, kw.addKeywordUI("<keywords></keywords>"));
		assertEquals(200, kw.updateKeyword(1, 1, "5555", "<keywords><keyword>"));
		assertEquals(200, kw.updateKeywordFrimUI(1, 1, "5555", "<keywords><keyword>"));
		assertTrue(kw.isKeywordAvailable(1, 1, "5555", "news").contains("<status>1</status>"));
		// The same keyword on unknown shortcode 6666 gives status 102 instead of 1.
		assertTrue(kw.isKeywordAvailable(1, 1, "6666", "news").contains("<status>102</status>"));
		assertTrue(sc.isShortcodeAvailable(1, 1, "5555").contains("Avilable"));

		// Updating the existing keyword news to status 2 returns 0, while the unknown keyword none
		// returns 200. getKeyword then reports the new value as keyword-status.
		assertEquals(0, kw.updateKeyword(1, 1, "5555", "<keywords>" + keyword("news", "<status>2</status>") + "</keywords>"));
		assertEquals(200, kw.updateKeyword(1, 1, "5555", "<keywords>" + keyword("none", "<status>2</status>") + "</keywords>"));
		assertTrue(kw.getKeyword(1, 1, "5555", "news").contains("<keyword-status>2</keyword-status>"));

		// Alias nws is attached to news. The next call, which gives e-mail the alias news (already
		// a keyword), must come back with failed|305.
		assertTrue(kw.addAlias("<keywords>" + keyword("news", "<alias>nws</alias>") + "</keywords>").contains("<status>1000</status>"));
		assertTrue(kw.addAlias("<keywords>" + keyword("e-mail", "<alias>news</alias>") + "</keywords>").contains("failed|305"));
		// Aliases are passed comma-separated. With nws already taken, the reply is expected to
		// name nw.
		assertTrue(kw.isKeywordAvailable(1, 1, "5555", "news", "nws,nw").contains("<alias>nw</alias>"));
		assertTrue(kw.getKeywords("21").contains("<operator-name>opone</operator-name>"));
		// The extra condition is bound from the list, whose entries take the form "type|value",
		// here "String|e-mail".
		assertTrue(kw.getKeywords("21", " AND keyword = ?", new java.util.ArrayList<String>(java.util.List.of("String|e-mail"))).contains("e-mail"));
		assertTrue(kw.getAllKeywords("21", "21,22", 1, "1", "5555", "e-mail").contains("<service-name>quiz</service-name>"));

		RouterManagerWS rm = RouterManagerWS.getInstance();
		// The upper-case alias NWS still resolves to keyword news.
		assertTrue(rm.route(1, 1, "5555", "NWS", false).contains("<keyword-id>news</keyword-id>"));
		assertTrue(rm.getKeywords(1, 1, "5555").contains("<alias>nws</alias>"));
		assertTrue(rm.getKeywordsExceptExpiry(1, 1, "5555").contains("<alias>nws</alias>"));
		// Text that matches no keyword or alias routes to null.
		assertNull(rm.route(1, 1, "5555", "other", false));
		// The router row is inserted straight into the table. getRouters must show it, with a
		// router-keyword of one digit from 1 to 9.
		TestSupport.update("INSERT INTO routers (service_id, route_type, route_value, noofwords) VALUES ('21', 1, 'quiz', 1)");
		assertTrue(rm.getRouters().matches("(?s).*<route-value>quiz</route-value>.*<router-keyword>[1-9]</router-keyword>.*"));
		// A first registration of the handler returns 0, and the same registration again returns
		// 323.
		assertEquals(0, rm.addApplicationHandler("valrivik.mo.DefaultApplicationHandler", "default", 1));
		assertEquals(323, rm.addApplicationHandler("valrivik.mo.DefaultApplicationHandler", "default", 1));
		assertEquals("valrivik.mo.DefaultApplicationHandler", rm.getAppHandlers()[0].getHandlerClass());
		// User info missing service-id, keyword-id and flag-id is refused with 315. With all four
		// present it returns 0, and the read-back puts keyword and flag on lines separated by
		// CRLF.
		assertEquals(315, rm.setUserInfo("<xml><userinfo><user-id>9190</user-id></userinfo></xml>"));
		assertEquals(0, rm.setUserInfo("<xml><userinfo><user-id>9190</user-id><service-id>21</service-id><keyword-id>news</keyword-id><flag-id>1</flag-id></userinfo></xml>"));
		assertTrue(rm.getUserInfo("9190", "21").contains("<keyword-id>news</keyword-id>\r\n<flag-id>1</flag-id>"));
		assertEquals(0, rm.deleteUserInfo("9190", "21"));
		assertNull(rm.getUserInfo("9190", "21"));

		// The order matters here. While keywords still use 5555, deleteShortcodeInfo returns 338.
		// deleteKeyword then removes them along with their alias rows, and after that the
		// shortcode delete returns 0.
		assertEquals(338, sc.deleteShortcodeInfo("1", "1", "5555"));
		assertTrue(kw.deleteKeyword(strKeywords).contains("<status>0</status>"));
		assertEquals("[[0]]", TestSupport.query("SELECT COUNT(*) FROM router_keyword_alias").toString());
		assertEquals(0, sc.deleteShortcodeInfo("1", "1", "5555"));
	}

	@Test
	void quotedKeywordsAndAliasesAreFoundAndDeletedAndUnknownServicesRefused() throws Exception {
		KeywordManagerWS kw = KeywordManagerWS.getInstance();
		RouterManagerWS rm = RouterManagerWS.getInstance();
		// Shortcode 8888 keeps this test's rows apart from those of the first test.
		assertEquals(0, ShortcodeManagerWS.getInstance().addShortcodeInfo(SHORTCODE.replace("5555", "8888")));
		// Both the keyword and its alias hold an apostrophe, to check quoting in every lookup,
		// alias write and delete below.
		String strKeywords = "<keywords>" + keyword("it's", "<status>1</status><alias>its'</alias>").replace("5555", "8888") + "</keywords>";
		assertTrue(kw.addKeyword(strKeywords).contains("<status>1000</status>"));
		// In replies the keyword comes back with its apostrophe percent-encoded as %27.
		String strFound = "<keyword-id>it%27s</keyword-id>";
		// The two getAllKeywords overloads and both RouterManagerWS lookups must all find the
		// quoted keyword.
		assertTrue(kw.getAllKeywords("21", 1, 1, "8888", "it's").contains(strFound));
		assertTrue(kw.getAllKeywords("21, 22", "21", 1, "1", "8888", "it's").contains(strFound));
		assertTrue(rm.getKeyword(1, 1, "8888", "it's").contains(strFound));
		assertTrue(rm.getKeywords(1, 1, "8888", "it's", 0).contains(strFound));
		assertTrue(kw.addAlias(strKeywords).contains("<status>1000</status>"));
		// deleteAlias with the same XML must leave router_keyword_alias empty, which shows the
		// quoted alias matched on delete.
		assertTrue(kw.deleteAlias(strKeywords).contains("<status>1000</status>"));
		assertEquals("[[0]]", TestSupport.query("SELECT COUNT(*) FROM router_keyword_alias").toString());
		// A null message routes to null.
		assertNull(rm.route(1, 1, "8888", null, false));
		// Keyword quiz under an unknown service is refused with failed|200, and no router_keywords
		// row is written for it.
		assertTrue(kw.addKeyword(1, 1, "8888", "quiz", "nosuch").contains("failed|200"));
		assertEquals("[[0]]", TestSupport.query("SELECT COUNT(*) FROM router_keywords WHERE keyword = 'quiz'").toString());
	}

	@Test
	void keywordAddedHereRoutesInARunningMOMonitor() throws Exception {
		// Collects the raw query string of each request to /mo, up to 10.
		BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
		// Port 0 takes any free port. The application's mo_url is built from the port actually
		// bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/mo", ex -> {
			requests.add(ex.getRequestURI().getRawQuery());
			// Answers every request with the two bytes "ok" and closes the exchange.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		// Application 5's URL template holds $(msg). The final assertion expects the message text
		// to be put there, form-encoded.
		TestSupport.update("INSERT INTO valrivik_application (app_id, app_name, service_id, channel, mo_url) VALUES (5, 'moapp', 21, 1, 'http://localhost:"
				+ server.getAddress().getPort() + "/mo?msg=$(msg)')");
		assertEquals(0, QueueWS.getInstance().addQueue("<queue><qname>lq7</qname></queue>"));
		// ESME 7 serves shortcode 5556 and pulls from queue lq7, which is created just before it.
		// It must be started before the monitor runs so the monitor opens a pull thread for lq7.
		assertEquals(0, ESMEConfigWS.getInstance().addEsmeInfo("<esmes><esme><id>7</id><operator-id>1</operator-id><shortcode>5556</shortcode><push-queue>pq7</push-queue>"
				+ "<pull-queue>lq7</pull-queue><protocol>http</protocol><http><username>u</username><password>p</password></http></esme></esmes>"));
		assertEquals(0, ESMEManagerWS.getInstance().startESME(7));
		status.delete();
		TestSupport.Program mo = new TestSupport.Program(SMSMOMonitor.class);
		try {
			// Waits up to 20 seconds for the pull thread of lq7. On failure the assertion message
			// is the monitor's output.
			assertTrue(mo.waitFor("Starting Pull Thread : lq7", 20000), mo.output());
			Thread.sleep(1500);
			// Output printed so far is skipped, so the search for the reload message below only
			// sees text written after the keyword is added.
			int nSeen = mo.output().length();
			// Keyword win on 5556 for application 5 is added while the monitor is already running.
			assertTrue(KeywordManagerWS.getInstance().addKeyword("<keywords>" + keyword("win", "<status>1</status>").replace("5555", "5556")
					.replace("<application-id>4", "<application-id>5") + "</keywords>").contains("<status>1000</status>"));
			// Polls up to 50 times at 100 ms, about 5 seconds, and stops as soon as the reload
			// message appears. It never fails on its own; the final assertion decides the test.
			for (int i = 0; i < 50 && mo.output().indexOf("MORouterManager reloading", nSeen) < 0; i++)
				Thread.sleep(100);
			// An incoming message "WIN now" to 5556 is placed on pull queue lq7 for ESME 7.
			TestSupport.update("INSERT INTO pull_queue (qname, esme_id, trans_id, origin, destination, msg, datetime) VALUES ('lq7', 7, 't1', '9190', '5556', 'WIN now', NOW())");
			// Expects the application URL to be called with msg=WIN+now: the upper-case WIN
			// matched keyword win, and the space was form-encoded as +. It waits up to 15 seconds.
			assertEquals("msg=WIN+now", requests.poll(15, TimeUnit.SECONDS), mo.output());
		} finally {
			// Stopping in finally shuts down the monitor process and the server even when an
			// assertion fails.
			mo.stop();
			server.stop(0);
		}
	}

	@Test
	void keywordNotificationsStartAndStop() throws Exception {
		// Keyword win is inserted straight into the table on 7777 with keyword_status 3, which the
		// stop call is expected to restore.
		TestSupport.update("INSERT INTO router_keywords (channel, operator_id, shortcode, keyword, service_id, app_id, keyword_status) VALUES (1, 1, '7777', 'win', 21, 4, 3)");
		KeywordManagerWS kw = KeywordManagerWS.getInstance();
		// The first start returns status 0 and sets keyword_status to 1. A second start with the
		// same values returns 1003.
		assertTrue(kw.startSMSNotification("7777", "win", "http://localhost/n", "SmsNotification", "c9", "quiz").contains("<status>0</status>"));
		assertTrue(kw.startSMSNotification("7777", "win", "http://localhost/n", "SmsNotification", "c9", "quiz").contains("<status>1003</status>"));
		assertEquals("[[1]]", TestSupport.query("SELECT keyword_status FROM router_keywords WHERE keyword = 'win'").toString());
		// The stop is looked up by "c9" and service quiz. The first stop returns 0 and sets
		// keyword_status back to 3; a second stop returns 1002.
		assertTrue(kw.stopSMSNotification("c9", "quiz").contains("<status>0</status>"));
		assertEquals("[[3]]", TestSupport.query("SELECT keyword_status FROM router_keywords WHERE keyword = 'win'").toString());
		assertTrue(kw.stopSMSNotification("c9", "quiz").contains("<status>1002</status>"));
	}
}
