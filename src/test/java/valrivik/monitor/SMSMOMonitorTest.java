/*
 * A single SMSMOMonitor process serves every test. @BeforeAll seeds operator 1, HTTP ESME 1 (short
 * code 5555, pull queue lq1, push queue pq1), service 10 (status 1) and service 11 (status 3),
 * applications 20 to 24 with their keyword routes, and a local HTTP server standing in for the
 * applications, then waits for the pull thread of lq1. Each test inserts MO rows through mo() and
 * polls msg_route, push_queue or retry_pullq with waitRow; m_Requests shows what the applications
 * were sent. The tests share the process and tables, so each uses its own trans ids and origin
 * numbers to keep rows and keyword sessions apart.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import messaging.common.DeliverMessage;
import valrivik.TestSupport;
import valrivik.esme.ESMEInfo;
import valrivik.mo.DefaultApplicationHandler;

/**
 * MO messages in the pull queue of a started HTTP ESME (short code 5555), routed by keyword to an
 * application at a local server; the server answers "Reply to" the text, 500 to a text starting
 * with FAIL, and an XML reply to a text starting with XML.
 */
class SMSMOMonitorTest {
	/**
	 * Server threads append to this list while tests read it, hence the synchronized list.
	 */
	static final List<String> m_Requests = Collections.synchronizedList(new ArrayList<String>());
	static HttpServer m_Server;
	static TestSupport.Program m_Program;

	/** An application handler that delivers on the pull thread (no HTTP box). */
	public static class SyncHandler extends DefaultApplicationHandler {
		public boolean IsHTTPBoxSupported(ESMEInfo info, DeliverMessage msg) {
			return false;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		TestSupport.setUp();
		// MO rows are read from the pull_queue table, and the throughput is set to 1, which
		// throttleCountsEachMessageOfAFetch relies on.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mq.enable.pullq', '0'), ('gateway.tps', '1')");
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_Server.createContext("/mo", ex -> {
			String strQuery = ex.getRequestURI().getRawQuery();
			m_Requests.add(strQuery);
			// The text runs from index 4, just past "msg=", up to the first '&', with plus signs
			// turned back into spaces; "msg=QUIZ+start&oa=..." gives "Reply to QUIZ start". Each
			// URL below has &oa after msg, so the '&' is always found.
			byte[] body = ("Reply to " + strQuery.substring(4, strQuery.indexOf('&')).replace('+', ' ')).getBytes();
			if (strQuery.startsWith("msg=XML")) {
				body = "<xml><sms><ud>Hi</ud><dcs>0</dcs><esmclass>64</esmclass></sms></xml>".getBytes();
				ex.getResponseHeaders().add("Content-Type", "text/xml");
			}
			// Every answer carries header x_ref r1, which synchronousHandlerDeliversThroughTheURL
			// finds in the pushed message's extra parameters.
			ex.getResponseHeaders().add("x_ref", "r1");
			ex.sendResponseHeaders(strQuery.startsWith("msg=FAIL") ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		m_Server.start();
		// The template fills in text, origin, matched keyword and extension; application 23 adds a
		// price taken from the message's extra parameters.
		String strURL = "http://127.0.0.1:" + m_Server.getAddress().getPort() + "/mo?msg=$(msg)&oa=$(oa)&kw=$(keyword)&ext=$(ext)";
		TestSupport.update("INSERT INTO master_operators (operator_id, operator_name, updated_on) VALUES (1, 'op1', NOW(3))");
		TestSupport.update("INSERT INTO queue_list (qname, qtype) VALUES ('lq1', 0), ('pq1', 1)");
		TestSupport.update("INSERT INTO valrivik_esme (esme_id, operator_id, smsc_protocol, short_code, min_sc_len, push_queue, pull_queue, esme_status, updated_on)"
				+ " VALUES (1, 1, 'HTTP', '5555', 4, 'pq1', 'lq1', 1, NOW(3))");
		// The ESME's MT URL points at port 1, so nothing here relies on it.
		TestSupport.update("INSERT INTO valrivik_http_esme (esme_id, MT_URL) VALUES (1, 'http://127.0.0.1:1/mt')");
		TestSupport.update("INSERT INTO valrivik_services (service_id, service_name, status) VALUES (10, 'quiz', 1), (11, 'off', 3)");
		// Applications 20 and 22 deliver through the server, 22 with SyncHandler; 20 has 2
		// retries. Application 24 is of type 1 with the text Thanks. Application 21 belongs to the
		// service with status 3.
		TestSupport.update("INSERT INTO valrivik_application (app_id, service_id, app_type, mo_url, retries, app_handler, app_queue) VALUES"
				+ " (20, 10, 2, '" + strURL + "', 2, '', 'aq20'), (21, 11, 2, '" + strURL + "', 0, '', 'aq21'),"
				+ " (22, 10, 2, '" + strURL + "', 0, '" + SyncHandler.class.getName() + "', 'aq22'), (23, 10, 2, '" + strURL + "&price=$(x_price)', 0, '', 'aq23'),"
				+ " (24, 10, 1, 'Thanks', 0, '', 'aq24')");
		// On 6666 there is both a QUIZ route with a session and a '*' route; the QUIZ routes keep
		// a session of value 4.
		TestSupport.update("INSERT INTO router_keywords (channel, operator_id, shortcode, keyword, service_id, app_id, session_flag, session_value) VALUES"
				+ " (1, 1, '5555', 'QUIZ', 10, 20, 1, 4), (1, 1, '5555', 'FAIL', 10, 20, 0, 0), (1, 1, '5555', 'OFF', 11, 21, 0, 0), (1, 1, '5555', 'SYNC', 10, 22, 0, 0),"
				+ " (1, 1, '6666', 'QUIZ', 10, 20, 1, 4), (1, 1, '6666', '*', 10, 20, 0, 0), (1, 1, '5555', 'XML', 10, 20, 0, 0), (1, 1, '5555', 'PRICE', 10, 23, 0, 0)");
		// RST keeps a session of value 10 with session_flag_reset set.
		TestSupport.update("INSERT INTO router_keywords (channel, operator_id, shortcode, keyword, service_id, app_id, session_flag, session_flag_reset, session_value)"
				+ " VALUES (1, 1, '5555', 'RST', 10, 24, 1, 1, 10)");
		m_Program = new TestSupport.Program(SMSMOMonitor.class);
		assertTrue(m_Program.waitFor("Starting Pull Thread : lq1", 20000), m_Program.output());
	}

	@AfterAll
	static void stop() throws Exception {
		m_Program.stop();
		m_Server.stop(0);
	}

	static void mo(String strTID, String strFrom, String strText) throws Exception {
		mo(strTID, strFrom, strText, "5555");
	}

	static void mo(String strTID, String strFrom, String strText, String strTo) throws Exception {
		TestSupport.update("INSERT INTO pull_queue (qname, esme_id, trans_id, origin, destination, msg, datetime) VALUES ('lq1', 1, '"
				+ strTID + "', '" + strFrom + "', '" + strTo + "', '" + strText + "', NOW(3))");
	}

	/** The first row of the query once there is one. */
	static List<String> waitRow(String strSQL) throws Exception {
		// The loop makes 75 tries at 200 ms, about 15 seconds, before failing with the program's
		// output.
		for (int i = 0; i < 75; i++) {
			List<List<String>> rows = TestSupport.query(strSQL);
			if (rows.size() > 0)
				return rows.get(0);
			Thread.sleep(200);
		}
		fail("no row for " + strSQL + "\n" + m_Program.output());
		// fail always throws; the return only satisfies the compiler.
		return null;
	}

	static List<String> route(String strTID) throws Exception {
		return waitRow("SELECT command, keyword, app_id, status, service_id FROM msg_route WHERE trans_id = '" + strTID + "'");
	}

	@Test
	void keywordRoutesToApplicationAndItsAnswerIsPushed() throws Exception {
		mo("t1", "919800000001", "QUIZ start");
		// The columns are command, keyword, application, status and service; status 0 marks a
		// routed message.
		assertEquals(List.of("QUIZ", "QUIZ", "20", "0", "10"), route("t1"));
		assertTrue(m_Requests.contains("msg=QUIZ+start&oa=919800000001&kw=QUIZ&ext="), m_Requests.toString());
		assertEquals(List.of("1", "5555", "919800000001", "Reply to QUIZ start", "10"),
				waitRow("SELECT esme_id, origin, destination, msg, service_id FROM push_queue WHERE qname = 'pq1' AND trans_id = 't1'"));
	}

	@Test
	void synchronousHandlerDeliversThroughTheURL() throws Exception {
		mo("y1", "919800000006", "SYNC now");
		assertEquals(List.of("SYNC", "SYNC", "22", "0", "10"), route("y1"));
		List<String> push = waitRow("SELECT msg, extra_params FROM push_queue WHERE trans_id = 'y1'");
		assertEquals("Reply to SYNC now", push.get(0));
		// The header comes back in the extra parameters as X_ref, with a capital X.
		assertTrue(push.get(1).contains("X_ref=r1"), push.get(1));
	}

	@Test
	void xmlAnswerKeepsItsCodingAndGivesItsEsmClassAndAnExtraParameterWithADollarReachesTheURL() throws Exception {
		mo("e1", "919800000031", "XML please");
		assertEquals(List.of("Hi", "0"), waitRow("SELECT msg, dcs FROM push_queue WHERE trans_id = 'e1'"));
		assertTrue(TestSupport.query("SELECT extra_params FROM push_queue WHERE trans_id = 'e1'").toString().contains("x_esmclass=64"));
		TestSupport.update("INSERT INTO pull_queue (qname, esme_id, trans_id, origin, destination, msg, extra_params, datetime) VALUES"
				+ " ('lq1', 1, 'p1', '919800000032', '5555', 'PRICE now', 'x_price=5$', NOW(3))");
		waitRow("SELECT msg FROM push_queue WHERE trans_id = 'p1'");
		assertTrue(m_Requests.contains("msg=PRICE+now&oa=919800000032&kw=PRICE&ext=&price=5$"), m_Requests.toString());
	}

	@Test
	void keywordAfterLeadingSpaceIsRouted() throws Exception {
		mo("l1", "919800000033", " OFF now");
		assertEquals(List.of("OFF", "OFF", "21", "1", "11"), route("l1"));
	}

	@Test
	void unknownKeywordIsNotRouted() throws Exception {
		mo("u1", "919800000002", "NOPE here");
		// An unrouted message gets the two markers, application 0, status 1 and no service;
		// Arrays.asList is used because List.of rejects the null.
		assertEquals(Arrays.asList("::NO COMMAND::", "::NO KEYWORD::", "0", "1", null), route("u1"));
		assertTrue(m_Program.output().contains("tid=u1") && m_Program.output().contains("Routing Not Found: doRouting() => 303"), m_Program.output());
	}

	@Test
	void inactiveServiceCancels() throws Exception {
		mo("o1", "919800000003", "OFF now");
		// The route records application 21 and service 11 with status 1, yet no request with
		// kw=OFF is ever sent.
		assertEquals(List.of("OFF", "OFF", "21", "1", "11"), route("o1"));
		assertTrue(m_Program.output().contains("Service [ 11 ] disabled"), m_Program.output());
		assertFalse(m_Requests.toString().contains("kw=OFF"));
	}

	@Test
	void applicationErrorGoesToRetry() throws Exception {
		mo("f1", "919800000004", "FAIL now");
		// The failed delivery lands in retry_pullq with retry count 1, and the request was still
		// made.
		assertEquals(List.of("lq1", "1", "1", "10", "FAIL now"),
				waitRow("SELECT qname, esme_id, retry_count, service_id, msg FROM retry_pullq WHERE trans_id = 'f1'"));
		assertTrue(m_Requests.contains("msg=FAIL+now&oa=919800000004&kw=FAIL&ext="));
	}

	@Test
	void keywordSessionRoutesFollowUpsUntilItExpires() throws Exception {
		mo("s1", "919800000005", "QUIZ go");
		route("s1");
		// Within the session opened by s1, the bare "B" goes to application 20 with keyword QUIZ.
		mo("s2", "919800000005", "B");
		assertEquals(List.of("B", "QUIZ", "20", "0", "10"), route("s2"));
		assertTrue(m_Requests.contains("msg=B&oa=919800000005&kw=QUIZ&ext="), m_Requests.toString());
		// After six seconds the session of value 4 has lapsed, so "C" is unrouted and the user's
		// usr_store entry is gone.
		Thread.sleep(6000);
		mo("s3", "919800000005", "C");
		assertEquals(Arrays.asList("::NO COMMAND::", "::NO KEYWORD::", "0", "1", null), route("s3"));
		assertTrue(TestSupport.query("SELECT * FROM usr_store WHERE user_id LIKE '919800000005%'").isEmpty());
	}

	/** RST answers with a fixed text (application type 1), so only routing keeps its session. */
	@Test
	void followUpOnAResetSessionKeywordRestartsTheSession() throws Exception {
		mo("r1", "919800000034", "RST go");
		route("r1");
		Thread.sleep(6000);
		mo("r2", "919800000034", "B");
		assertEquals(List.of("RST", "24"), route("r2").subList(1, 3));
		Thread.sleep(6000);
		mo("r3", "919800000034", "C");
		assertEquals(List.of("RST", "24"), route("r3").subList(1, 3));
	}

	@Test
	void longerDestinationGivesTheExtensionAndKeepsTheSession() throws Exception {
		// Destination 66667 matches the 6666 routes, and the remaining digit 7 is sent as ext.
		mo("x1", "919800000011", "QUIZ go", "66667");
		route("x1");
		mo("x2", "919800000011", "D", "66667");
		assertEquals(List.of("D", "QUIZ", "20", "0", "10"), route("x2"));
		assertTrue(m_Requests.contains("msg=QUIZ+go&oa=919800000011&kw=QUIZ&ext=7"), m_Requests.toString());
	}

	@Test
	void textEndingInABackslashIsLoggedAndRetried() throws Exception {
		// The Java literal becomes \\ in the SQL, which the database stores as one backslash, so
		// the text ends in a single backslash.
		mo("b1", "919800000007", "QUIZ dir C:\\\\");
		assertEquals(List.of("QUIZ dir C:\\", "0"), waitRow("SELECT msg, status FROM msg_route WHERE trans_id = 'b1'"));
		mo("b2", "919800000008", "FAIL dir C:\\\\");
		assertEquals(List.of("FAIL dir C:\\"), waitRow("SELECT msg FROM retry_pullq WHERE trans_id = 'b2'"));
	}

	@Test
	void longRepliesToAnHTTPESMEArePushedWhole() throws Exception {
		// At 170 characters, the text is longer than one 160-character GSM message, yet each reply
		// must be pushed as one row.
		String strLong = "x".repeat(170);
		mo("w1", "919800000009", "QUIZ " + strLong);
		mo("w2", "919800000010", "SYNC " + strLong);
		assertEquals(List.of("Reply to QUIZ " + strLong), waitRow("SELECT msg FROM push_queue WHERE trans_id = 'w1'"));
		assertEquals(List.of("Reply to SYNC " + strLong), waitRow("SELECT msg FROM push_queue WHERE trans_id = 'w2'"));
	}

	@Test
	void throttleCountsEachMessageOfAFetch() throws Exception {
		// All three messages arrive in one fetch, so with a throughput of 1 each CANCEL line must
		// fall in its own second.
		TestSupport.update("INSERT INTO pull_queue (qname, esme_id, trans_id, origin, destination, msg, datetime) VALUES ('lq1', 1, 'n1', '919800000012', '5555', 'NOPE', NOW(3)),"
				+ " ('lq1', 1, 'n2', '919800000012', '5555', 'NOPE', NOW(3)), ('lq1', 1, 'n3', '919800000012', '5555', 'NOPE', NOW(3))");
		assertTrue(m_Program.waitFor("CANCEL tid=n3", 15000), m_Program.output());
		Set<String> seconds = new HashSet<String>();
		for (String strLine : m_Program.output().split("\n"))
			if (strLine.matches(".*CANCEL tid=n[123] .*"))
				seconds.add(strLine.substring(0, 19));
		assertEquals(3, seconds.size(), m_Program.output());
	}
}
