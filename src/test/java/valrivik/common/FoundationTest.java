/*
 * Checks shared gateway pieces against a database that TestSupport.setUp builds once for the
 * class: settings loading, including the exit of a program whose settings file is missing, the
 * message queue's selection and removal, UpdateThread after its connections are killed, UTC time
 * helpers and the push queue log text. The tests share that database, so their rows stay visible
 * to the later ones.
 */
package valrivik.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import messaging.common.Address;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import queue.common.PropertyBean;
import queue.manager.QManager;
import valrivik.TestSupport;
import valrivik.dlvr.handlers.UpdateThread;
import valrivik.monitor.AlertMonitor;

class FoundationTest {
	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void configRowOverridesFileAndQueryFile() throws Exception {
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mt.push.retries', '3')");
		// The loaded set holds the database row's value and also a key from the query file.
		Properties props = VALRIVIKUtil.loadConfigSet(TestSupport.PROPS);
		assertEquals("3", props.getProperty("mt.push.retries"));
		assertNotNull(props.getProperty("select.configmanager.active"));
	}

	@Test
	void missingSettingsFileStopsTheProgram() throws Exception {
		assertNull(VALRIVIKUtil.loadConfigSet("/nonexistent/gateway.properties"));
		// Starts AlertMonitor in its own JVM with the missing path; it must exit with code 1 and
		// print the failure text.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				AlertMonitor.class.getName(), "/nonexistent/gateway.properties").redirectErrorStream(true).start();
		String strOut = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(strOut.contains("Loading Properties Failed"), strOut);
	}

	@Test
	void queueReturnsByPriorityAndSelectorAndRemoves() throws Exception {
		QManager q = new QManager();
		assertTrue(q.init(VALRIVIKUtil.loadConfigSet(TestSupport.PROPS)));
		// The queue is named in three cases across the calls, so names are matched regardless of
		// case.
		assertTrue(q.initializeQueue("PushQ1", QManager.RECEIVE_MODE, 1000));
		assertTrue(q.isQinitialized("pushq1"));
		assertNull(q.receive("pushq1"));
		for (int i = 1; i <= 3; i++) {
			SubmitMessage msg = new SubmitMessage();
			msg.setTID("t" + i);
			ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
			lst.add(QManager.getPropBean("esmeid", "" + i, 6));
			// Message t3 goes in with priority 1, the other two with 0, each tagged with its
			// esmeid.
			assertEquals(0, q.insert("PUSHQ1", msg, i == 3 ? 1 : 0, lst));
		}
		// Of the two messages the selector matches, only t1 comes back from this call.
		SubmitMessage[] got = (SubmitMessage[]) q.receive("pushq1", "esmeid in('1','3','-1')", 0, 10);
		assertEquals(1, got.length);
		assertEquals("t1", got[0].getTID());
		// A plain receive returns what is left with priority 1 first: t3, then t2. t1 was removed
		// above, and the last receive finds the queue empty.
		got = (SubmitMessage[]) q.receive("PushQ1");
		assertEquals("t3", got[0].getTID());
		assertEquals("t2", got[1].getTID());
		assertNull(q.receive("pushq1"));
	}

	@Test
	void updateThreadReplacesConnectionsTheServerDropped() throws Exception {
		UpdateThread updater = new UpdateThread();
		assertTrue(updater.init(VALRIVIKUtil.loadConfigSet(TestSupport.PROPS), null, "test"));
		// Kills every other connection to the test database, so the updater's open connection is
		// gone before executeUpdate runs.
		for (List<String> row : TestSupport.query("SELECT id FROM information_schema.processlist WHERE db = '" + TestSupport.DB + "' AND id <> CONNECTION_ID()"))
			TestSupport.update("KILL " + row.get(0));
		assertEquals(0, updater.executeUpdate("INSERT INTO config_params (param_name, param_value) VALUES ('after.kill', '1')"));
		assertEquals(1, TestSupport.query("SELECT * FROM config_params WHERE param_name = 'after.kill'").size());
	}

	@Test
	void utcTimesAreCurrentAndZonelessOnesAreRead() throws Exception {
		Date first = UTCTimestamp.getCurrentGMTDateTime();
		Thread.sleep(20);
		assertTrue(UTCTimestamp.getCurrentGMTDateTime().after(first));
		// Times with and without milliseconds both parse.
		assertTrue(UTCTimestamp.isUTCOldDate("2000-01-01T00:00:00.000"));
		assertTrue(UTCTimestamp.isUTCOldDate("2000-01-01T00:00:00"));
		assertFalse(UTCTimestamp.isUTCOldDate("2099-01-01T00:00:00"));
	}

	@Test
	void pushQueueLogCarriesTheMessage() throws Exception {
		SubmitMessage msg = new SubmitMessage();
		msg.setShortMessage(new ShortMessage());
		msg.getShortMessage().setSource(new Address("555"));
		msg.getShortMessage().setDestination(new Address("9990001"));
		msg.getShortMessage().setMessage("hello there");
		msg.getShortMessage().setExtraParams("x_validity=30");
		String strLog = VALRIVIKUtil.getPushQQuery(msg);
		// The message text appears form-encoded ("hello+there") inside escaped JSON, and no
		// validity of -1 may show up.
		assertTrue(strLog.contains("\\\"msg\\\":\\\"hello+there\\\"") && !strLog.contains("\\\"validity\\\":-1"), strLog);
	}
}
