package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

class ProgramsStartTest {
	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void everyProgramStartsOnAnEmptyGatewayAndStopsOnSigterm() throws Exception {
		Class<?>[] programs = { SMSMTMonitor.class, SMSBatchMTMonitor.class, SMSMTRouter.class, SMSSheduleMonitor.class,
				SMSRetryMonitor.class, SMSMOMonitor.class, MultipartMOMonitor.class };
		TestSupport.Program[] running = new TestSupport.Program[programs.length];
		for (int i = 0; i < programs.length; i++)
			running[i] = new TestSupport.Program(programs[i]);
		Thread.sleep(8000);
		for (int i = 0; i < programs.length; i++) {
			String strOut = running[i].output();
			assertTrue(running[i].process.isAlive(), programs[i].getSimpleName() + " ended:\n" + strOut);
			assertFalse(strOut.contains("Exception") || strOut.contains("Failed"), programs[i].getSimpleName() + ":\n" + strOut);
		}
		for (int i = 0; i < programs.length; i++) {
			running[i].stop();
			assertTrue(running[i].output().contains("Shutdown Thread") || running[i].output().contains("Stopped"),
					programs[i].getSimpleName() + ":\n" + running[i].output());
		}
	}

	@Test
	void alertOfAStartingProgramIsReportedOnceByAlertMonitor() throws Exception {
		TestSupport.Program alerts = new TestSupport.Program(AlertMonitor.class);
		assertTrue(alerts.waitFor("AlertMonitor Started.", 20000), alerts.output());
		TestSupport.Program mt = new TestSupport.Program(SMSMTMonitor.class);
		assertTrue(alerts.waitFor("ALERT 201301 source=SMSMTMonitor", 20000), alerts.output() + mt.output());
		mt.stop();
		assertTrue(alerts.waitFor("SMS MTMonitor Stopped", 10000), alerts.output());
		assertEquals(1, alerts.output().split("SMS MTMonitor Started", -1).length - 1);
		alerts.stop();
		assertTrue(alerts.output().contains("AlertMonitor Stopped"), alerts.output());
	}
}
