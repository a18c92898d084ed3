/*
 * Exercises ESME accounts through the config and manager web services. It covers adding and
 * reading back HTTP and SMPP accounts, editing only while an ESME is stopped, refusing unknown,
 * duplicate and malformed input, starting and stopping ESMEs and their sessions, and the handler
 * and router lists. setUp runs once, so ESMEs 7 (HTTP) and 8 (SMPP) are shared by all tests. Each
 * test that starts ESME 8 sets its status back to 0 at the end.
 */
package valrivik.ws;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valrivik.TestSupport;
import valrivik.esme.ESMEInfo;

class ESMEConfigWSTest {
	static ESMEConfigWS ws;
	static ESMEManagerWS mgr;
	/**
	 * Temporary directory holding one class file and one text file; its path is stored as
	 * esmehandlers.classpath.
	 */
	static File handlerDir;

	/**
	 * Builds one-account XML from the id, so ESME 7 gets carrier SMSC 7, short code 557 and queues
	 * pq7 and lq7.
	 */
	static String esme(int nId, String strProtocol, String strDetails) {
		return "<esmes><esme><id>" + nId + "</id><operator-id>1</operator-id><operator-name>OpA</operator-name><carrier-name>SMSC " + nId
				+ "</carrier-name><shortcode>55" + nId + "</shortcode><push-queue>pq" + nId + "</push-queue><pull-queue>lq" + nId
				+ "</pull-queue><service-id>s1</service-id><flag>2</flag><protocol>" + strProtocol + "</protocol>" + strDetails + "</esme></esmes>";
	}

	/**
	 * The URLs are percent-encoded here and come back decoded, so %24(da) is read back as $(da).
	 */
	static final String HTTP = "<http><username>u7</username><password>p7</password><mo-url>http%3A%2F%2Flocalhost%2Fmo</mo-url>"
			+ "<mt-url>http%3A%2F%2Flocalhost%2Fmt%3Fda%3D%24(da)</mt-url><extra-params>a=1</extra-params></http>";
	static final String SMPP = "<smpp><server-ip>localhost</server-ip><server-port>2775</server-port><system-id>sys</system-id><password>pw</password></smpp>";

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
		handlerDir = Files.createTempDirectory("esmehandlers").toFile();
		new File(handlerDir, "MyHandler.class").createNewFile();
		new File(handlerDir, "notes.txt").createNewFile();
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('esmehandlers.classpath', '" + handlerDir + "')");
		// Operator 1 must exist as OpA, the operator every account XML names.
		TestSupport.update("INSERT INTO master_operators (operator_id, operator_name) VALUES (1, 'OpA')");
		ws = ESMEConfigWS.getInstance();
		mgr = ESMEManagerWS.getInstance();
		assertEquals(0, ws.addEsmeInfo(esme(7, "http", HTTP)));
		assertEquals(0, ws.addEsmeInfo(esme(8, "smpp", SMPP)));
	}

	@Test
	void accountsReadBackAsAddedAndEditOnlyWhenStopped() throws Exception {
		assertEquals(0, ws.addEsmeInfo(esme(9, "http", HTTP)));
		ESMEInfo in = ESMEInfo.getEsmeInfo(esme(9, "http", HTTP));
		ESMEInfo out = ESMEInfo.getEsmeInfo(ws.getESMEInfo(9));
		// The service sets both timestamps itself, so they are copied before the XML is compared.
		in.setConfiguredOn(out.getConfiguredOn());
		in.setUpdatedOn(out.getUpdatedOn());
		assertEquals(in.toXML(), out.toXML());
		assertTrue(out.toXML().contains("<mt-url>http://localhost/mt?da=$(da)</mt-url>"));

		assertEquals(0, ws.updateESME(esme(9, "http", HTTP).replace("SMSC 9", "SMSC nine"), 9));
		assertEquals(0, ws.updateProtocolDetails(9, HTTP.replace("u7", "user9")));
		String strXML = ws.getESMEInfo("smsc_name = 'SMSC nine'", 10);
		assertTrue(strXML.contains("<username>user9</username>") && !strXML.contains("<id>8</id>"), strXML);
		// Each parameter is a type|value string bound to the ? in the condition.
		assertTrue(ws.getESMEInfoDisplay("smsc_protocol = ?", 0, new ArrayList<String>(Arrays.asList("String|smpp"))).contains("<system-id>sys</system-id>"));
		// An empty filter returns the short codes of ESMEs 7, 8 and 9.
		assertArrayEquals(new String[] { "557", "558", "559" }, ws.getShortCodes(""));
		assertArrayEquals(new String[] { "7", "8", "9" }, mgr.getEsmes("1", 1));
		assertEquals(3, ws.getEsmes("1", "1").size());

		// While ESME 9 runs, update, protocol change and delete all answer 109; delete only works
		// after the stop.
		assertEquals(0, mgr.startESME(9));
		assertEquals(109, ws.updateESME(esme(9, "http", HTTP), 9));
		assertEquals(109, ws.updateProtocolDetails(9, HTTP));
		assertEquals(109, ws.deleteESMEInfo(9));
		assertEquals(0, mgr.stopESME(9));
		assertEquals(0, ws.deleteESMEInfo(9));
		assertNull(ws.getESMEInfo(9));
		// Deleting the account also removes its HTTP protocol row.
		assertEquals(0, TestSupport.query("SELECT * FROM valrivik_http_esme WHERE esme_id = 9").size());
	}

	@Test
	void unknownDuplicateAndMalformedAreRefused() {
		// Adding ESME 8 again as HTTP answers 200 and leaves the SMPP account in place.
		assertEquals(200, ws.addEsmeInfo(esme(8, "http", HTTP)));
		assertTrue(ws.getESMEInfo(8).contains("<smpp>"));
		assertNull(ws.getESMEInfo(99));
		// Unknown ESME 99 answers 107 for start and update but 104 for delete.
		assertEquals(107, mgr.startESME(99));
		assertEquals(104, ws.deleteESMEInfo(99));
		assertEquals(107, ws.updateESME(esme(99, "http", HTTP), 99));
		// Truncated account XML answers 104.
		assertEquals(104, ws.addEsmeInfo("<esmes><esme><id>10</id>"));
		assertEquals(104, ws.updateESME("<esmes><esme>", 8));
		// Updating ESME 8 with XML for id 7 is refused with 202.
		assertEquals(202, ws.updateESME(esme(7, "http", HTTP), 8));
		// A truncated protocol block answers 102.
		assertEquals(102, ws.updateProtocolDetails(8, "<smpp><server-ip>"));
	}

	@Test
	void controlAndLiveView() throws Exception {
		assertEquals(0, mgr.startESME(8));
		// A started SMPP ESME shows 11, while the HTTP ESME 7 below shows 1.
		assertEquals(11, mgr.getESMEStatus(8));
		assertEquals("<xml><esme-details></esme-details></xml>", ws.getLiveEsmes("", 0));
		assertEquals(0, mgr.updateESMEStatus(8, 1));
		// A live session row for ESME 8 is written directly to feed the live view.
		TestSupport.update("INSERT INTO valrivik_esme_live (esme_id, session_id, status, mo) VALUES (8, 1, 1, 5)");
		String strLive = ws.getLiveEsmes("esme_id = 8", 1);
		assertTrue(strLive.contains("<session-id>1</session-id>") && strLive.contains("<mo>5</mo>"), strLive);
		assertEquals(0, mgr.stopESME(8));
		// Stopping 8 gives status 10.
		assertEquals(10, mgr.getESMEStatus(8));

		assertEquals(0, mgr.startESME(7));
		assertEquals(1, mgr.getESMEStatus(7));
		assertTrue(ws.getLiveEsmes("", 0).contains("<id>7</id>"));
		assertEquals(0, mgr.stopESME(7));
		// A second stop answers 108, and start also answers 108 once the ESME is disabled.
		assertEquals(108, mgr.stopESME(7));
		assertEquals(0, mgr.disableESME(7));
		assertEquals(108, mgr.startESME(7));
		// Disabling an ESME that is already disabled answers 204; enabling brings its status to 0.
		assertEquals(204, mgr.disableESME(7));
		assertEquals(0, mgr.enableESME(7));
		assertEquals(0, mgr.getESMEStatus(7));
		// An unknown ESME reports -1.
		assertEquals(-1, mgr.getESMEStatus(99));
		assertEquals(0, mgr.updateESMEStatus(8, 0));
	}

	@Test
	void sessionsOfASocketESME() throws Exception {
		String strSession = "<esme-sessions><esme-session><esme-id>8</esme-id><protocol>smpp</protocol><serverip>localhost</serverip>"
				+ "<serverport>2775</serverport><systemid>s1</systemid></esme-session></esme-sessions>";
		// Adding a session to ESME 8 raises its session count from 0 to 1.
		assertEquals(0, ws.addSessionInfo(strSession));
		assertTrue(ws.getESMEInfo(8).contains("<no-of-sessions>1</no-of-sessions>"));
		// Naming session-id 1 turns the same XML into an update of that session.
		assertEquals(0, ws.updateSessionInfo(strSession.replace("<esme-id>", "<session-id>1</session-id><esme-id>").replace("s1", "s2")));
		assertTrue(ws.getSessionInfo(8, 1).contains("<systemid>s2</systemid>"));
		// Session 9 does not exist, so the update answers 200 and no session shows s3.
		assertEquals(200, ws.updateSessionInfo(strSession.replace("<esme-id>", "<session-id>9</session-id><esme-id>").replace("s1", "s3")));
		assertFalse(ws.getSessionInfo(8).contains("s3"));
		// A session cannot start while its ESME is stopped: 108 at first, 0 after startESME.
		assertEquals(108, mgr.startSession(8, 1));
		assertEquals(0, mgr.startESME(8));
		assertEquals(0, mgr.startSession(8, 1));
		assertTrue(ws.getSessionInfo(8).contains("<session-status>11</session-status>"));
		assertEquals(0, mgr.stopSession(8, 1));
		assertEquals(0, ws.deleteSessionInfo(8, 1));
		// Deleting the same session again answers 200, and with none left getSessionInfo gives
		// null.
		assertEquals(200, ws.deleteSessionInfo(8, 1));
		assertNull(ws.getSessionInfo(8));
		assertTrue(ws.getESMEInfo(8).contains("<no-of-sessions>0</no-of-sessions>"));
		assertEquals(0, mgr.updateESMEStatus(8, 0));
	}

	@Test
	void handlersAndRouters() throws Exception {
		String strCls = "valrivik.esme.handlers.DefaultESMEHandlerV2";
		// The description is sent XML-escaped and comes back escaped in the details.
		assertEquals(0, ws.addESMEHandler(strCls, "V2 &amp; JSON"));
		assertEquals(200, ws.addESMEHandler(strCls, "again"));
		assertArrayEquals(new String[] { strCls }, ws.getESMEHandlers());
		assertEquals(Arrays.asList(strCls), ws.getESMEHandlersList());
		// Class and description are joined by CRLF in the details text.
		assertTrue(ws.getESMEHandlerDetails().contains("<class>" + strCls + "</class>\r\n<description>V2 &amp; JSON</description>"));
		assertEquals(0, ws.deleteESMEHandler(strCls));
		assertEquals(200, ws.deleteESMEHandler(strCls));
		assertNull(ws.getESMEHandlers());

		TestSupport.update("INSERT INTO valrivik_application (app_name) VALUES ('quiz')");
		// Router names come from application names.
		assertArrayEquals(new String[] { "quiz" }, ws.getRouterNames());
		assertEquals(0, ws.updateRouter(7, "quiz,default"));
		// The router list is keyed by ESME id.
		assertEquals("quiz,default", ws.getESMERouterList("esme_id = 7", 0).get("7"));

		// Of the two files in the handler directory, only the .class file is listed.
		assertArrayEquals(new String[] { "MyHandler.class" }, HandlerMasterWS.getInstance().getESMEHandlers());
	}
}
