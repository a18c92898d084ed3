/*
 * Starts the gateway's programs as separate processes against the test database. It checks that
 * they stay up without errors, that AlertMonitor reports a start once, and that programs given a
 * queue list and an instance serve only those queues. It also checks that programs stop on
 * SIGTERM, including after their queue manager's init or their queue query fails. twoESMEs seeds
 * the ESME rows that the later tests share.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

class ProgramsStartTest {
	@BeforeEach
	void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void everyProgramStartsOnAnEmptyGatewayAndStopsOnSigterm() throws Exception {
		// There are seven programs, each started with no ESMEs, queues or applications configured.
		Class<?>[] programs = { SMSMTMonitor.class, SMSBatchMTMonitor.class, SMSMTRouter.class, SMSSheduleMonitor.class,
				SMSRetryMonitor.class, SMSMOMonitor.class, MultipartMOMonitor.class };
		TestSupport.Program[] running = new TestSupport.Program[programs.length];
		for (int i = 0; i < programs.length; i++)
			running[i] = new TestSupport.Program(programs[i]);
		// After eight seconds, each program must still be alive and its output must contain
		// neither "Exception" nor "Failed".
		Thread.sleep(8000);
		for (int i = 0; i < programs.length; i++) {
			String strOut = running[i].output();
			assertTrue(running[i].process.isAlive(), programs[i].getSimpleName() + " ended:\n" + strOut);
			assertFalse(strOut.contains("Exception") || strOut.contains("Failed"), programs[i].getSimpleName() + ":\n" + strOut);
		}
		for (int i = 0; i < programs.length; i++) {
			running[i].stop();
			// Either text counts as a clean stop, since the programs word their shutdown
			// differently.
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
		// Splitting with limit -1 keeps the trailing empty piece, so the count is pieces minus
		// one; one occurrence gives two pieces, so 1.
		assertEquals(1, alerts.output().split("SMS MTMonitor Started", -1).length - 1);
		alerts.stop();
		assertTrue(alerts.output().contains("AlertMonitor Stopped"), alerts.output());
	}

	/** ESMEs 5 (push queue pq5) and 9 (pq9), started. */
	static void twoESMEs() throws Exception {
		TestSupport.update("INSERT INTO queue_list (qname, qtype) VALUES ('pq5', 1), ('lq5', 0), ('pq9', 1), ('lq9', 0)");
		TestSupport.update("INSERT INTO valrivik_esme (esme_id, smsc_protocol, short_code, push_queue, pull_queue, esme_status, updated_on)"
				+ " VALUES (5, 'HTTP', '555', 'pq5', 'lq5', 1, NOW(3)), (9, 'HTTP', '999', 'pq9', 'lq9', 1, NOW(3))");
		TestSupport.update("INSERT INTO valrivik_http_esme (esme_id) VALUES (5), (9)");
	}

	@Test
	void pushMonitorsGivenAQueueListAndAnInstanceServeOnlyTheListedQueues() throws Exception {
		twoESMEs();
		// The extra arguments are the queue list "pq9" and the instance "mt1"; both ESMEs exist,
		// but only pq9 is listed.
		TestSupport.Program mt = new TestSupport.Program(SMSMTMonitor.class, "pq9", "mt1");
		TestSupport.Program batch = new TestSupport.Program(SMSBatchMTMonitor.class, "pq9", "mt1");
		try {
			assertTrue(mt.waitFor("Starting Push Thread : pq9", 20000), mt.output());
			assertTrue(batch.waitFor("Starting Push Thread : pq9", 20000), batch.output());
			// The extra three seconds give a pq5 push thread time to appear if the queue list were
			// ignored.
			Thread.sleep(3000);
		} finally {
			mt.stop();
			batch.stop();
		}
		assertFalse(mt.output().contains("Push Thread : pq5"), mt.output());
		assertFalse(batch.output().contains("Push Thread : pq5"), batch.output());
	}

	/**
	 * The queues database is gone once the programs run, so the queue manager's init fails when an
	 * ESME comes; SMSMTRouter's queue query fails.
	 */
	@Test
	void programsWhoseQueueManagerOrQueueQueryFailsStopOnSigterm() throws Exception {
		// The queues database is a separate one named after the test database with the suffix _q,
		// created empty here.
		String strQueues = TestSupport.DB + "_q";
		TestSupport.update("CREATE DATABASE IF NOT EXISTS " + strQueues);
		// gateway.db.queues points at that database by swapping its name into the test URL, and
		// select.ftp.appq queries a table that does not exist, so SMSMTRouter's queue query fails.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('gateway.db.queues', '"
				+ TestSupport.URL.replace("/" + TestSupport.DB + "?", "/" + strQueues + "?") + "'), ('select.ftp.appq', 'SELECT qname FROM no_queues')");
		Class<?>[] programs = { SMSMTMonitor.class, SMSBatchMTMonitor.class, SMSMOMonitor.class, SMSMTRouter.class };
		// Each failure text is index-matched to the program at the same position and matched
		// literally against its output.
		String[] failures = { "QManager Initialization failed", "QManager Initialization failed", "QManger init() failed.", "getFTPOutboundQueues()" };
		TestSupport.Program[] running = new TestSupport.Program[programs.length];
		try {
			for (int i = 0; i < programs.length; i++)
				running[i] = new TestSupport.Program(programs[i]);
			// Waiting until all four programs have logged a Started alert makes the drop below
			// happen after startup.
			HttpEsme.waitCount("SELECT COUNT(*) FROM gw_alerts WHERE message LIKE '%Started'", programs.length);
			TestSupport.update("DROP DATABASE " + strQueues);
			// The ESMEs are added only after the drop, so the queue manager's init runs then and
			// fails.
			twoESMEs();
			for (int i = 0; i < programs.length; i++) {
				assertTrue(running[i].waitFor(failures[i], 20000), running[i].output());
				// SIGTERM is sent by pid through the system kill command; each process must then
				// end within 20 seconds.
				new ProcessBuilder("kill", "-TERM", "" + running[i].process.pid()).start().waitFor();
				assertTrue(running[i].process.waitFor(20, TimeUnit.SECONDS), programs[i].getSimpleName() + " did not stop:\n" + running[i].output());
			}
		} finally {
			// Entries can be null if a start threw partway, and any process still running is
			// killed forcibly so that none outlives the test.
			for (TestSupport.Program program : running)
				if (program != null)
					program.process.destroyForcibly();
			TestSupport.update("DROP DATABASE IF EXISTS " + strQueues);
		}
	}
}
