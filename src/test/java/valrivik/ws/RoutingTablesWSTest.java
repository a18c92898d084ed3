/*
 * Covers the routing tables (service mapping, USSD codes, jBPM routing, rules handlers and
 * processes) and the reading of received SMS and delivery status, on a database prepared once in
 * setUp. Most tests add a row, repeat the add to get the duplicate code, update it, read it back
 * and delete it. Where a second delete is asserted, it is expected to return 200.
 */
package valrivik.ws;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

class RoutingTablesWSTest {
	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void serviceMapping() throws Exception {
		// Service 21 is named quiz so the mapping listing can show a service-name.
		TestSupport.update("INSERT INTO valrivik_services (service_id, service_name) VALUES (21, 'quiz')");
		ServiceMappingWS ws = ServiceMappingWS.getInstance();
		String strXML = "<service-mappings><service-mapping><service>21</service><channel>1</channel><qname>Q1</qname></service-mapping></service-mappings>";
		assertEquals(0, ws.addServiceMappingInfo(strXML));
		// Adding the same mapping again is expected to return 335.
		assertEquals(335, ws.addServiceMappingInfo(strXML));
		assertEquals(0, ws.updateServiceMappingInfo(strXML.replace("Q1", "Q2")));
		// getServiceMappingsInfo takes a comma-separated list of service ids, and the space after
		// the comma must be accepted.
		assertTrue(ws.getServiceMappingsInfo("21, 22").contains("<service-name>quiz</service-name>"));
		assertTrue(ws.getServiceMappingInfo("21", 1).contains("<qname>Q2</qname>"));
		assertEquals(0, ws.deleteServiceMappingInfo("21", 1));
		assertEquals(200, ws.deleteServiceMappingInfo("21", 1));
	}

	@Test
	void ussdRouting() throws Exception {
		USSDManagerWS ws = USSDManagerWS.getInstance();
		assertEquals(0, ws.addUSSDInfo("1", "*123", "4"));
		// Code *123 on channel 1 already belongs to service 4, so adding it for service 5 returns
		// 312. The update moves it to service 6, and a lookup by 4 then returns null.
		assertEquals(312, ws.addUSSDInfo("1", "*123", "5"));
		assertEquals(0, ws.updateUSSDInfo("1", "*123", "6"));
		assertTrue(ws.getUSSDRouters("6").contains("<service-code>*123</service-code>"));
		assertNull(ws.getUSSDRouters("4"));
		assertEquals(0, ws.deleteUSSDInfo("1", "*123"));
		assertEquals(200, ws.deleteUSSDInfo("1", "*123"));
	}

	@Test
	void jbpmRouting() throws Exception {
		JBPMRoutingWS ws = JBPMRoutingWS.getInstance();
		String strXML = "<jbpmroutings><jbpmrouting><service>21</service><channel>1</channel><status>1</status><shortcode>5555</shortcode>"
				+ "<keyword>win big</keyword><handler>h.Flow</handler><process>p1</process><xparam>a=b</xparam></jbpmrouting></jbpmroutings>";
		assertEquals(0, ws.addRoutingInfo(strXML));
		// A repeat add returns 408, and truncated XML returns 100.
		assertEquals(408, ws.addRoutingInfo(strXML));
		assertEquals(100, ws.addRoutingInfo("<jbpmroutings>"));
		assertEquals(0, ws.updateRoutingInfo(strXML.replace("p1", "p2")));
		assertTrue(ws.getRoutings("21").contains("<process>p2</process>"));
		// Rows are deleted by shortcode and keyword, and the keyword here holds a space.
		assertEquals(0, ws.deleteRoutingInfo("5555", "win big"));
		assertNull(ws.getRoutings("21"));
		assertEquals(0, ws.addRoutingInfo(strXML.replace("win big", "café")));
		// A non-ASCII keyword must be stored unchanged.
		assertEquals("[[café]]", TestSupport.query("SELECT keyword FROM jbpm_routing").toString());
	}

	@Test
	void rulesHandlersAndProcesses() throws Exception {
		RulesManagerWS ws = RulesManagerWS.getInstance();
		String strXML = "<rulesprocesses><rulesprocess><handler>h1</handler><location>/rules/h1</location></rulesprocess></rulesprocesses>";
		assertEquals(0, ws.addRuleInfo(strXML));
		assertEquals(339, ws.addRuleInfo(strXML));
		assertEquals(0, ws.updateProcessInfo(strXML.replace("/rules/h1", "/rules/h2")));
		assertTrue(ws.getProcessInfo("h1").contains("<location>/rules/h2</location>"));
		// Counts this database's open connections before and after addProcessInfo; equal counts
		// show the call leaves no connection open.
		String strConnections = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = '" + TestSupport.DB + "'";
		String strBefore = TestSupport.query(strConnections).toString();
		assertEquals(0, ws.addProcessInfo("<rulesprocesses><rulesprocess><handler>h1</handler><processid>p1</processid><processname>first</processname></rulesprocess></rulesprocesses>"));
		assertEquals(strBefore, TestSupport.query(strConnections).toString());
		// Processes are listed as "id,name" strings.
		assertArrayEquals(new String[] { "p1,first" }, ws.getProcesses());
		assertArrayEquals(new String[] { "h1" }, ws.getHandlers());
		// Deleting handler h1 removes its processes, so getProcesses returns null, and a second
		// delete returns 200.
		assertEquals(0, ws.deleteProcessInfo("h1"));
		assertNull(ws.getProcesses());
		assertEquals(200, ws.deleteProcessInfo("h1"));
	}

	@Test
	void receivedSMSAndDeliveryStatus() throws Exception {
		// The second message holds & and tags, to check escaping in the XML reply.
		TestSupport.update("INSERT INTO received_sms (service_id, oa, da, msg, datetime) VALUES ('21', '9190000', '5555', 'hello', '2024-01-02 03:04:05'), ('21', '9190001', '5555', 'tea & <b>cake</b>', '2024-01-02 03:04:06')");
		TestSupport.update("INSERT INTO deliver_report (trans_id, destination, report, err_code, err_msg) VALUES ('t1', '9190000', 'D', 0, 'ok')");
		SMSManagerWS ws = SMSManagerWS.getInstance();
		String strSMS = ws.getReceivedSMS("21");
		assertTrue(strSMS.contains("<message>hello</message>"), strSMS);
		// The message text must come back escaped as XML entities.
		assertTrue(strSMS.contains("<message>tea &amp; &lt;b&gt;cake&lt;/b&gt;</message>"), strSMS);
		// A second read finds no messages, so each received message is returned only once.
		assertFalse(ws.getReceivedSMS("21").contains("<message>"));
		// Report D for t1 is expected to read back as DeliveredToTerminal.
		assertTrue(ws.getDeliveryStatus("t1").contains("<DeliveryStatus>DeliveredToTerminal</DeliveryStatus>"));
	}
}
