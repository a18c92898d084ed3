/*
 * Checks that each web-service facade's getInstance returns null while its setup cannot finish,
 * and that this failure is not remembered: once the test database exists, the same calls return
 * working objects. gateway.home first points at a file that does not exist, and all 24 facades are
 * asked once. The database is then built and each facade is called once. ESMEConfigWS is also
 * checked against a dropped database between two good setups.
 */
package valrivik.ws;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

/**
 * Each facade's first getInstance fails on a missing settings file, and ESMEConfigWS's also on a
 * missing config database; a later one must work.
 */
class FirstCallWSTest {
	@Test
	void aFailedFirstGetInstanceIsNotKept() throws Exception {
		File dir = Files.createTempDirectory("handlers").toFile();
		// The path names a file that is never created inside the fresh temp directory, so every
		// facade's first setup is expected to fail.
		System.setProperty("gateway.home", new File(dir, "missing.properties").getPath());
		List<Supplier<Object>> facades = List.of(ApplicationManagerWS::getInstance, CallFlowManagerWS::getInstance,
				ConfigLoaderWS::getInstance, ConfigWS::getInstance, ConfigsetWS::getInstance, ESMEConfigWS::getInstance,
				ESMEManagerWS::getInstance, FTPManagerWS::getInstance, HandlerMasterWS::getInstance, JBPMRoutingWS::getInstance,
				KeywordManagerWS::getInstance, OperatorWS::getInstance, QueueWS::getInstance, RouterManagerWS::getInstance,
				RulesManagerWS::getInstance, SMPPAccountsWS::getInstance, SMPPServerWS::getInstance, SMSManagerWS::getInstance,
				ServiceConfigWS::getInstance, ServiceMappingWS::getInstance, ShortcodeManagerWS::getInstance,
				USCIDCodesWS::getInstance, USSDManagerWS::getInstance, UserMgmtWS::getInstance);
		// Each facade is asked exactly once here, so a later non-null result shows the earlier
		// null was not kept.
		for (Supplier<Object> facade : facades)
			assertNull(facade.get());

		TestSupport.setUp();
		// The empty Quiz.class in the temp directory becomes servicehandlers.classpath on the next
		// line, and HandlerMasterWS is expected to list it as its first service handler.
		new File(dir, "Quiz.class").createNewFile();
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('servicehandlers.classpath', '" + dir + "')");
		assertEquals("Quiz.class", HandlerMasterWS.getInstance().getServiceHandlers()[0]);
		assertNotNull(ConfigLoaderWS.getInstance().getProperties());
		// Without its database, ESMEConfigWS's setup fails again. TestSupport.setUp then rebuilds
		// the database, so its later getInstance in this method must succeed.
		TestSupport.update("DROP DATABASE " + TestSupport.DB);
		assertNull(ESMEConfigWS.getInstance());
		TestSupport.setUp();
		// From here each facade is called once to show its getInstance now returns an object. Most
		// ids used match no rows, so only a few results are asserted.
		assertEquals(0, OperatorWS.getInstance().addOperatorInfo("<operator><operator-id>1</operator-id><operator-name>op1</operator-name></operator>"));
		assertTrue(ApplicationManagerWS.getInstance().deleteApplication(99) >= 0);
		assertNull(CallFlowManagerWS.getInstance().getFlow("F1"));
		ConfigWS.getInstance().deleteConfigset("p", "m");
		ConfigsetWS.getInstance().deleteConfigset("p");
		assertNull(ESMEConfigWS.getInstance().getESMEInfo(99));
		ESMEManagerWS.getInstance().getESMEInfo();
		FTPManagerWS.getInstance().deleteFTPInfo(99);
		JBPMRoutingWS.getInstance().deleteRoutingInfo("5555", "quiz");
		KeywordManagerWS.getInstance().deleteKeyword(1, 1, "5555", "quiz");
		assertEquals(0, QueueWS.getInstance().getQueueSize("pq5"));
		assertNull(RouterManagerWS.getInstance().getRouter("21"));
		assertNull(RulesManagerWS.getInstance().getRulesProcessInfo());
		SMPPAccountsWS.getInstance().deleteSMPPESMEAccount("E1", "S1");
		SMPPServerWS.getInstance().deleteSMPPServer("S1", "1");
		assertNotNull(SMSManagerWS.getInstance().getReceivedSMS("21"));
		assertNull(ServiceConfigWS.getInstance().getService("21"));
		ServiceMappingWS.getInstance().deleteServiceMappingInfo("quiz", 1);
		ShortcodeManagerWS.getInstance().getShortcode();
		USCIDCodesWS.getInstance().deleteUSCIDCamp2Info(1, 1);
		USSDManagerWS.getInstance().deleteUSSDInfo("1", "100");
		UserMgmtWS.getInstance().getRoles();
	}
}
