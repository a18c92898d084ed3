/*
 * Drives the application and service configuration web services against the test database and
 * checks their numeric and XML status codes. The first test adds, finds, updates, lists and
 * deletes an application and starts and stops a delivery receipt subscription. The second adds and
 * updates a service, a handler and a keyword policy, checks the rows the policy writes, and then
 * checks that deleting the service clears them. setUp runs once for the class, so both tests share
 * one database.
 */
package valrivik.ws;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

class ApplicationServiceWSTest {
	/**
	 * One application policy with keyword news, alias nws and keyword status 1; the tests remove
	 * or rename parts of it with replace.
	 */
	static final String POLICY = "<policies><policy type=\"application\"><channel>1</channel><mo-url>http://localhost/mo</mo-url>"
			+ "<timeout>5</timeout><retries>2</retries><mt-sender-id>ACME</mt-sender-id><keyword><channel>1</channel><operator-id>1</operator-id>"
			+ "<shortcode>5555</shortcode><keyword-id>news</keyword-id><status>1</status><alias>nws</alias></keyword></policy></policies>";

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void applicationsAndDeliveryReceiptSubscriptions() throws Exception {
		ApplicationManagerWS ws = ApplicationManagerWS.getInstance();
		// The ampersand in extra-params has to be escaped as &amp; for the XML to parse.
		String strApp = "<application><app-name>shop</app-name><service-id>7</service-id><channel>1</channel><mo-url>http://localhost/mo</mo-url>"
				+ "<extra-params>x_retrydelay=30&amp;x_enddelay=2</extra-params><uname>shop</uname><password>pw</password><app-queue>APPQ1</app-queue></application>";
		assertEquals(0, ws.addApplication(strApp));
		int nAppId = ws.getApplicationId("shop", "pw");
		// Lookup by channel 1 and service id 7 finds the same application as lookup by user and
		// password.
		assertEquals(nAppId, ws.getApplicationId(1, 7));
		// Two application elements, one holding only a name, are refused with 100.
		assertEquals(100, ws.addApplication("<application><app-name>x</app-name></application><application/>"));
		// Adding app-id to the same XML turns it into an update of that application.
		assertEquals(0, ws.updateApplication(strApp.replace("<app-name>shop", "<app-id>" + nAppId + "</app-id><app-name>shop2")));
		String strList = ws.getApplicationList(nAppId, null, 0);
		assertTrue(strList.contains("<app-name>shop2</app-name>") && strList.contains("x_retrydelay=30&amp;x_enddelay=2"), strList);
		// Parsing the listing back yields the plain value 30 for x_retrydelay.
		assertEquals("30", ws.getApplicationList(strList)[0].getExtraParam("x_retrydelay"));
		// No application matches these filters, so the result is null rather than an empty list.
		assertNull(ws.getApplicationList("8", "1", null, 0));

		assertTrue(ws.startSMSDeliveryReceiptNotification("7", "http://localhost/dr", "SmsNotification", "c1").contains("<status>0</status>"));
		// A second start for correlator c1 answers 1003, even with a different URL.
		assertTrue(ws.startSMSDeliveryReceiptNotification("7", "http://localhost/dr2", "SmsNotification", "c1").contains("<status>1003</status>"));
		assertTrue(ws.stopSMSDeliveryReceiptNotification("c1", "7").contains("<status>0</status>"));
		// Stopping a subscription that is already stopped answers 1002.
		assertTrue(ws.stopSMSDeliveryReceiptNotification("c1", "7").contains("<status>1002</status>"));
		assertTrue(ws.startSMSDeliveryReceiptNotification("7", "http://localhost/dr", "SmsNotification", "c1").contains("<status>0</status>"));
		TestSupport.update("INSERT INTO callflow (flow_id, flow_name, channel) VALUES (3, 'menu', 2)");
		// Flows are listed as id|name for the requested channel only.
		assertArrayEquals(new String[] { "3|menu" }, ws.getFlowlist(2));
		// Deleting unknown id 9999 answers 200.
		assertEquals(200, ws.deleteApplication(9999));
		assertEquals(0, ws.deleteApplication(nAppId));
	}

	@Test
	void servicesPoliciesAndProvisioning() throws Exception {
		ServiceConfigWS ws = ServiceConfigWS.getInstance();
		String strService = "<services><service><service-id>21</service-id><service-name>quiz</service-name><status>5</status></service></services>";
		assertTrue(ws.addUpdateService(strService, "h").contains("<status>1000</status>"));
		// Adding the same service again answers 325.
		assertEquals(325, ws.addService(strService));
		// The stored service shows status 2, not the 5 that was sent.
		assertTrue(ws.getService("21").contains("<status>2</status>"));
		assertEquals(0, ws.addServiceHandler("valrivik.mo.DefaultServiceHandler", "default"));
		// Registering the same handler class a second time answers 323.
		assertEquals(323, ws.addServiceHandler("valrivik.mo.DefaultServiceHandler", "default"));
		// Ids 21 and 22 are asked for, but only 21 exists.
		assertArrayEquals(new String[] { "quiz" }, ws.getServices("21, 22"));

		// The keyword status is taken out of the policy, and the answer comes back as a full XML
		// document.
		String strAnswer = ws.addUpdatePolicy(POLICY.replace("<status>1</status>", ""), "21", "h");
		assertTrue(strAnswer.startsWith("<?xml") && strAnswer.contains("<status>1000</status>"), strAnswer);
		// The keyword is stored with status 2 and its alias nws.
		assertEquals("[[news, 2, nws]]", TestSupport.query("SELECT k.keyword, k.keyword_status, a.alias FROM router_keywords k JOIN valrivik_application p ON p.app_id = k.app_id"
				+ " AND p.service_id = 21 JOIN router_keyword_alias a ON a.keyword = k.keyword").toString());
		// Renaming news to info replaces the keyword rather than adding one; the alias stays nws,
		// since it does not contain news.
		assertTrue(ws.addUpdatePolicy(POLICY.replace("news", "info").replace("<status>1</status>", ""), "21", "h").contains("<status>1000</status>"));
		assertEquals("[[info, 2, nws, 2]]", TestSupport.query("SELECT k.keyword, k.keyword_status, a.alias, p.retries FROM router_keywords k JOIN valrivik_application p"
				+ " ON p.app_id = k.app_id JOIN router_keyword_alias a ON a.keyword = k.keyword").toString());
		// The policy maps service key 21 on channel 1 to queue NONHTTP_PUSH_MSG.
		assertEquals("[[NONHTTP_PUSH_MSG]]", TestSupport.query("SELECT qname FROM service_mapping WHERE servicekey = '21' AND channel = 1").toString());
		assertEquals("[[ACME]]", TestSupport.query("SELECT sender_ids FROM valrivik_service_senders WHERE service_id = 21").toString());

		// Sending status 1 for the service leaves both the service and its keyword at 3.
		assertTrue(ws.addUpdateService(strService.replace("<status>5", "<status>1"), "h").contains("<status>1000</status>"));
		assertEquals("[[3, 3]]", TestSupport.query("SELECT s.status, k.keyword_status FROM valrivik_services s JOIN router_keywords k ON k.service_id = s.service_id").toString());

		// Malformed XML and service id 0 both answer 1001.
		assertTrue(ws.addUpdatePolicy("<policies><policy>", "21", "h").contains("<status>1001</status>"));
		assertTrue(ws.addUpdatePolicy(POLICY, "0", "h").contains("<status>1001</status>"));
		assertTrue(ws.deleteService(21, "h").contains("<status>1000</status>"));
		// After the delete all four tables are empty, so the summed count is 0.
		assertEquals("[[0]]", TestSupport.query("SELECT (SELECT COUNT(*) FROM router_keywords) + (SELECT COUNT(*) FROM valrivik_application)"
				+ " + (SELECT COUNT(*) FROM valrivik_services) + (SELECT COUNT(*) FROM router_keyword_alias)").toString());
		// A second delete, by id string, answers 200.
		assertEquals(200, ws.deleteService("21"));
	}
}
