/*
 * Runs the admin facades through add, read, update and delete on a database built once in setUp:
 * config sets, SMPP servers and accounts, FTP accounts, USCID codes, call flows, users and roles,
 * operators and queues, plus USRManager. Several tests read the result through another part of the
 * program, such as VALRIVIKUtil.loadConfigSet, a fresh RouterManager or direct SQL, to show the
 * facade wrote what that part loads. Most updates take XML just returned by a getter and change it
 * with String.replace, so each getter's output must stay valid update input. The last test gathers
 * the codes expected for duplicates, unknown ids and malformed XML.
 */
package valrivik.ws;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import messaging.callflow.CallFlowBean;
import valrivik.TestSupport;
import valrivik.common.VALRIVIKUtil;
import valrivik.plugin.USRManager;
import valrivik.router.RouterManager;

class PlatformAdminWSTest {
	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void settingsAreWhatTheNextProgramStartLoads() throws Exception {
		ConfigWS ws = ConfigWS.getInstance();
		String strParam = "<config-sets><config-set><module>SMSMTMonitor</module><param-name>mt.push.retries</param-name><param-value>3</param-value></config-set></config-sets>";
		// The first add returns 0 and the same parameter again returns 200. The update takes
		// getConfigsetXML's output with the value changed from 3 to 4.
		assertEquals(0, ws.addConfigset(strParam));
		assertEquals(200, ws.addConfigset(strParam));
		assertEquals(0, ws.updateConfigSet(ws.getConfigsetXML("SMSMTMonitor", "", 0).replace(">3<", ">4<")));
		ConfigsetWS sets = ConfigsetWS.getInstance();
		// ConfigsetWS entries carry no module, and its getConfigsetXML takes a SQL condition
		// rather than a module name.
		assertEquals(0, sets.addConfigset("<config-set><param-name>log.server.port</param-name><param-value>7001</param-value></config-set>"));
		assertEquals(0, sets.updateConfigSet(sets.getConfigsetXML("param_name = 'log.server.port'", 1).replace("7001", "7002")));
		// Loading the config the way a program start does must return both updated values, 4 and
		// 7002.
		Properties props = VALRIVIKUtil.loadConfigSet(TestSupport.PROPS);
		assertEquals("4", props.getProperty("mt.push.retries"));
		assertEquals("7002", props.getProperty("log.server.port"));

		// Once the row is updated with status 0, its 7002 no longer loads, and loadConfigSet is
		// expected to return 6009 for that key.
		assertEquals(0, sets.updateConfigSet("<config-set><param-name>log.server.port</param-name><param-value>7002</param-value><status>0</status></config-set>"));
		assertEquals("6009", VALRIVIKUtil.loadConfigSet(TestSupport.PROPS).getProperty("log.server.port"));
		assertEquals(0, ws.deleteConfigset("mt.push.retries", "SMSMTMonitor"));
		assertEquals(0, sets.deleteConfigset("log.server.port"));
		// After both deletes the key is absent from the loaded properties.
		assertNull(VALRIVIKUtil.loadConfigSet(TestSupport.PROPS).getProperty("mt.push.retries"));
	}

	@Test
	void smppServersStartStopAndAccounts() throws Exception {
		SMPPServerWS servers = SMPPServerWS.getInstance();
		String strServer = "<smpp-server><server-id>S1</server-id><instance-id>1</instance-id><server-name>main</server-name>"
				+ "<server-ip>127.0.0.1</server-ip><server-port>2775</server-port></smpp-server>";
		assertEquals(0, servers.addSMPPServer(strServer));
		// Starting sets the status column to 1. The later stop is checked through
		// getSMPPServersXML, which must show status 0 and the port changed from 2775 to 2776.
		servers.startStopServer("S1", "1", true);
		assertEquals("[[1]]", TestSupport.query("SELECT status FROM smpp_servers WHERE server_id = 'S1'").toString());
		assertEquals(0, servers.updateSMPPServer(servers.getSMPPServer("S1", "1").replace("2775", "2776")));
		servers.startStopServer("S1", "1", false);
		String strList = servers.getSMPPServersXML(0);
		assertTrue(strList.contains("<server-port>2776</server-port>") && strList.contains("<status>0</status>"), strList);

		SMPPAccountsWS accounts = SMPPAccountsWS.getInstance();
		assertEquals(0, accounts.addSMPPESMEAccount("<smpp-account><esme-id>E1</esme-id><server-id>S1</server-id><system-id>shop</system-id>"
				+ "<password>pw</password><service-id>7</service-id><in-queue>SMPP_IN</in-queue><report-queue>SMPP_DR</report-queue></smpp-account>"));
		// The account is read back by system-id shop and server, but it is deleted by ESME id E1.
		assertEquals(0, accounts.updateSMPPESMEAccount(accounts.getSMPPESMEAccount("shop", "S1").replace("<password>pw<", "<password>pw2<")));
		assertTrue(accounts.getSMPPESMEAccountsXML("7", 0).contains("<password>pw2</password>"));
		assertNull(accounts.getSMPPCCList());
		// Expected: one server id, one in-queue, one report queue, and a map from ESME id to
		// system id.
		assertEquals("[S1] [SMPP_IN] [SMPP_DR] {E1=shop}", Arrays.toString(accounts.getServerIds()) + " " + Arrays.toString(accounts.getInQList())
				+ " " + Arrays.toString(accounts.getReportQList()) + " " + accounts.getSMPPs());
		assertEquals(0, accounts.deleteSMPPESMEAccount("E1", "S1"));
		assertEquals(0, servers.deleteSMPPServer("S1", "1"));
		// After the account and its server are deleted, looking the account up by E1 and S1
		// returns null.
		assertNull(accounts.getSMPPESMEAccountXML("E1", "S1"));
	}

	@Test
	void ftpAccounts() throws Exception {
		FTPManagerWS ws = FTPManagerWS.getInstance();
		// No port is given; the details read back are expected to show port 21.
		assertEquals(0, ws.addFTPInfo("<ftp-account><host>localhost</host><user-name>bulk</user-name><password>pw</password>"
				+ "<directory>/in</directory><qname>FTP_IN</qname></ftp-account>"));
		// FTP ids come back as strings. The first one is used here and parsed to an int for
		// deleteFTPInfo.
		String strId = ws.getFTPIDs()[0];
		String strXML = ws.getFTPDetails(strId, 0);
		assertTrue(strXML.contains("<port>21</port>") && strXML.contains("<qname>FTP_IN</qname>"), strXML);
		assertEquals(0, ws.updateFTPInfo(strXML.replace("/in<", "/bulk<")));
		// An empty id lists every account.
		assertTrue(ws.getFTPDetails("", 0).contains("<directory>/bulk</directory>"));
		assertEquals(0, ws.deleteFTPInfo(Integer.parseInt(strId)));
		// With no accounts left, an empty wrapper element is returned, not null, while operators
		// and queues return null when empty.
		assertEquals("<ftp-accounts></ftp-accounts>", ws.getFTPDetails("", 0));
	}

	@Test
	void uscidCampaignCodesAreTheStatusCodesOfDeliveryReports() throws Exception {
		USCIDCodesWS ws = USCIDCodesWS.getInstance();
		// Error code 1 of operator 5 maps to campaign code 12. The same XML with 13 goes to the
		// camp3 table.
		String strCode = "<uscid-campcode><uscid-code>12</uscid-code><operator-id>5</operator-id><err-code>1</err-code></uscid-campcode>";
		assertEquals(0, ws.addUSCIDCamp2Info(strCode));
		assertEquals(0, ws.addUSCIDCamp3Info(strCode.replace(">12<", ">13<")));
		// The update changes the camp2 code from 12 to 14, and direct SQL on camp2_statuscode
		// confirms it.
		assertEquals(0, ws.updateUSCIDCamp2Info(ws.getUSCIDCamp2Details("5", "12", 0).replace(">12<", ">14<")));
		assertEquals("[[14]]", TestSupport.query("SELECT status_code FROM camp2_statuscode WHERE operator_id = 5 AND err_code = 1").toString());
		// getCampStatusCode is expected to return the camp3 code 13 and then the camp2 code 14.
		assertEquals("13,14", String.join(",", ws.getCampStatusCode()));
		// Deleting camp2 code 14 for operator 5 empties the camp2 listing, while the camp3 row
		// with err-code 1 remains.
		assertEquals(0, ws.deleteUSCIDCamp2Info(14, 5));
		assertEquals("<uscid-campcodes></uscid-campcodes>", ws.getUSCIDCamp2Details("5", "", 0));
		assertTrue(ws.getUSCIDCamp3Details("", "13", 0).contains("<err-code>1</err-code>"));
	}

	@Test
	void callFlowsAreWhatTheRouterReads() throws Exception {
		CallFlowManagerWS ws = CallFlowManagerWS.getInstance();
		CallFlowBean bean = new CallFlowBean();
		bean.setServiceId("7");
		bean.setFlowName("quiz");
		bean.setFlowData("<flow/>");
		assertEquals(0, ws.addCallFlow(bean));
		// The bean is read back from the list to get the flow id assigned on insert, which the
		// update and the router lookup need.
		bean = ws.getFlowlist("7").get(0);
		bean.setFlowName("quiz2");
		assertEquals(0, ws.updateCallFlow(bean));
		// A newly built RouterManager, started from the same config, must see the renamed flow
		// under that id.
		RouterManager router = new RouterManager();
		assertTrue(router.init(VALRIVIKUtil.loadConfigSet(TestSupport.PROPS)));
		assertEquals("quiz2", router.getCallFlow(bean.getFlowId()).getFlowName());
		assertEquals(0, ws.deleteCallFlow("" + bean.getFlowId()));
		assertNull(ws.getFlow("" + bean.getFlowId()));
		// An empty service id lists every flow; none remain after the delete.
		assertEquals(0, ws.getFlowlist("").size());
	}

	@Test
	void consoleUsersRolesAndPasswords() throws Exception {
		UserMgmtWS ws = UserMgmtWS.getInstance();
		// Role ops grants screen Operators action addOperator with permission 1, which the update
		// below changes to 0.
		String strRole = "<roles><role><role-id>ops</role-id><role-name>Operations</role-name><access><screen>Operators</screen>"
				+ "<action>addOperator</action><permission>1</permission></access></role></roles>";
		assertEquals(0, ws.addRoleInfo(strRole));
		assertEquals(0, ws.updateRoleInfo(ws.getRoleInfoXML("role_id = 'ops'", 0).replace("<permission>1", "<permission>0")));
		// Expected: a map from action to permission, a map from screen to its actions, and the
		// list of role ids.
		assertEquals("{addOperator=0} {Operators=[addOperator]} [ops]", ws.getScreensPermissions("ops") + " " + ws.getScreensInfo() + " " + ws.getRolesList());

		// A user is added from two XML documents: the user itself and its user-access entry for
		// operator 5.
		assertEquals(0, ws.addUserInfo("<users><user><user-id>ann</user-id><password>secret1</password><role-id>ops</role-id></user></users>",
				"<user-access><user-id>ann</user-id><operators>5</operators></user-access>"));
		// The two-string getUserInfoXML returns XML only for the right password, and null
		// otherwise. The display variant must leave the password out.
		assertTrue(ws.getUserInfoXML("ann", "secret1").contains("<role-id>ops</role-id>"));
		assertNull(ws.getUserInfoXML("ann", "wrong"));
		assertFalse(ws.getUserInfoDisplayXML("user_id = 'ann'", 0).contains("secret1"));
		// Both XML getters' output is fed back with the name filled in and the operators changed
		// from 5 to 5,6.
		assertEquals(0, ws.updateUserInfo(ws.getUsersInfoXML("ann", 1).replace("<user-name></user-name>", "<user-name>Ann</user-name>"),
				ws.getUserAccessInfoXML("ann", 0).replace(">5<", ">5,6<")));
		assertTrue(ws.getUserInfoXML("", 0).contains("<user-name>Ann</user-name>") && ws.getUserAccessInfoXML("", 0).contains(">5,6<"));

		assertEquals(0, ws.updatePwdPolicy("<pwd-policy><min-length>8</min-length><min-digits>1</min-digits><expiry-days>30</expiry-days></pwd-policy>"));
		// getPwdPolicyInfo's output must be accepted again as updatePwdPolicy input.
		assertEquals(0, ws.updatePwdPolicy(ws.getPwdPolicyInfo()));
		// With minimum length 8 and at least one digit, "abc1" (4 characters) is refused with the
		// message, and "abcdefg1" (8 characters, one digit) gives "OK".
		assertEquals("Password must have at least 8 characters", ws.validatePwdAgainstPolicy("ann", "abc1"));
		assertEquals("OK", ws.validatePwdAgainstPolicy("ann", "abcdefg1"));
		assertEquals(0, ws.updatePasswordInfo("ann", "abcdefg1"));
		// isPasswordExpired answers with the strings "false" and "true". Setting pwd_changed_on 31
		// days back on every user row puts it past the 30 days of expiry-days.
		assertEquals("false", ws.isPasswordExpired("ann"));
		TestSupport.update("UPDATE usrmgmt_users SET pwd_changed_on = NOW() - INTERVAL 31 DAY");
		assertEquals("true", ws.isPasswordExpired("ann"));
		// updatePwdState returns 1 each time, and checkPwdState follows the value just stored.
		assertEquals(1, ws.updatePwdState("ann", 1));
		assertTrue(ws.checkPwdState("ann"));
		assertEquals(1, ws.updatePwdState("ann", 0));
		assertFalse(ws.checkPwdState("ann"));

		// Two failed logins count 2, and one successful login resets the count to 0.
		ws.updateLoginDetails("ann", false);
		ws.updateLoginDetails("ann", false);
		assertEquals(2, ws.getNoOfFailures("ann"));
		ws.updateLoginDetails("ann", true);
		assertEquals(0, ws.getNoOfFailures("ann"));
		// A blocked user can still be read with the right password, with status 0.
		assertEquals(0, ws.blockUserInfo("ann"));
		assertTrue(ws.getUserInfoXML("ann", "abcdefg1").contains("<status>0</status>"));
		assertEquals(0, ws.deleteUserInfo("ann"));
		assertFalse(ws.isUserExists("ann"));
		assertNull(ws.getUserAccessInfoXML("ann", 0));
		assertEquals(0, ws.deleteRoleInfo("ops"));
		// Once the role is deleted, no screens remain.
		assertEquals(0, ws.getScreensInfo().size());
	}

	@Test
	void mnpProfileWrittenAndReadBack() throws Exception {
		// USRManager is built from the same config a program start loads.
		USRManager mnp = USRManager.createInstance(VALRIVIKUtil.loadConfigSet(TestSupport.PROPS));
		assertEquals(0, mnp.registerUser("919800000001", 5, "404", "45"));
		// Looking the number up with a leading + still finds operator 5. After the user is
		// deleted, the lookup returns -1.
		assertEquals(5, mnp.getOperatorId("+919800000001"));
		assertEquals(5, mnp.getUserProfile("919800000001").getOperatorId());
		assertEquals(0, mnp.deleteRegisterdUser("919800000001"));
		assertEquals(-1, mnp.getOperatorId("919800000001"));
	}

	@Test
	void operatorsAndQueues() throws Exception {
		OperatorWS operators = OperatorWS.getInstance();
		assertEquals(0, operators.addOperatorInfo("<operator><operator-id>5</operator-id><operator-name>Acme</operator-name><mcc>404</mcc><mnc>45</mnc></operator>"));
		// The update takes getOperators' output for id 5 with the name replaced, and the delete
		// below then goes by the new name, not by id.
		assertEquals(0, operators.updateOperatorInfo(operators.getOperators("5", 0).replace("Acme", "Acme2")));
		assertTrue(operators.getOperators("", 0).contains("<operator-name>Acme2</operator-name>"));
		assertEquals(0, operators.deleteOperatorInfo("Acme2"));
		// With no operators left, getOperators returns null.
		assertNull(operators.getOperators("", 0));

		QueueWS queues = QueueWS.getInstance();
		assertEquals(0, queues.addQueue("<queue><qname>PUSHQ1</qname><qtype>1</qtype></queue>"));
		// The row is written straight into push_queue, so getQueueSize counts rows for the queue
		// name: 1 here.
		TestSupport.update("INSERT INTO push_queue (qname, msg) VALUES ('PUSHQ1', 'hi')");
		assertEquals(1, queues.getQueueSize("PUSHQ1"));
		// The description is filled by replacing the empty element in getQueueXML's output.
		assertEquals(0, queues.updateQueue(queues.getQueueXML("", 0).replace("<description></description>", "<description>out</description>")));
		// The no-argument getQueueSize returns XML that holds each queue's qsize.
		assertTrue(queues.getQueueXML("", 0).contains("<description>out</description>") && queues.getQueueSize().contains("<qsize>1</qsize>"));
		assertEquals(0, queues.deleteQueue("PUSHQ1"));
		// With no queues left, getQueueXML returns null.
		assertNull(queues.getQueueXML("", 0));
	}

	@Test
	void duplicatesUnknownIdsAndMalformedXMLAreRefused() throws Exception {
		// A server with only its ids is accepted, and the same ids again return 200.
		String strServer = "<smpp-server><server-id>S9</server-id><instance-id>1</instance-id></smpp-server>";
		assertEquals(0, SMPPServerWS.getInstance().addSMPPServer(strServer));
		assertEquals(200, SMPPServerWS.getInstance().addSMPPServer(strServer));
		String strUser = "<user><user-id>bob</user-id></user>";
		// User XML without the users wrapper returns 100 the first time and 200 the second.
		assertEquals(100, UserMgmtWS.getInstance().addUserInfo(strUser, null));
		assertEquals(200, UserMgmtWS.getInstance().addUserInfo(strUser, null));

		// Updates and deletes of ids that do not exist return 200.
		assertEquals(200, ConfigsetWS.getInstance().updateConfigSet("<config-set><param-name>nothing</param-name></config-set>"));
		assertEquals(200, SMPPAccountsWS.getInstance().deleteSMPPESMEAccount("E9", "S9"));
		assertEquals(200, USCIDCodesWS.getInstance().deleteUSCIDCamp3Info(99, 5));
		assertEquals(200, CallFlowManagerWS.getInstance().deleteCallFlow("99"));
		assertEquals(200, UserMgmtWS.getInstance().deleteRoleInfo("nobody"));
		assertEquals(200, UserMgmtWS.getInstance().deleteUserInfo("nobody"));

		// Truncated or non-XML input returns 100 for these three adds, but updatePwdPolicy and
		// addRoleInfo return 200 for it.
		assertEquals(100, ConfigWS.getInstance().addConfigset("<config-set><param-name>x</param-name>"));
		assertEquals(100, SMPPAccountsWS.getInstance().addSMPPESMEAccount("<smpp-account><esme-id>E1"));
		assertEquals(100, USCIDCodesWS.getInstance().addUSCIDCamp2Info("uscid"));
		assertEquals(200, UserMgmtWS.getInstance().updatePwdPolicy("<pwd-policy>"));
		assertEquals(200, UserMgmtWS.getInstance().addRoleInfo("<role><role-id>r</role-id>"));
	}
}
