package valrivik.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import messaging.common.SubmitMessage;
import queue.common.PropertyBean;
import queue.manager.QManager;
import valrivik.TestSupport;
import valrivik.monitor.AlertMonitor;

class FoundationTest {
	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void configRowOverridesFileAndQueryFile() throws Exception {
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mt.push.retries', '3')");
		Properties props = VALRIVIKUtil.loadConfigSet(TestSupport.PROPS);
		assertEquals("3", props.getProperty("mt.push.retries"));
		assertNotNull(props.getProperty("select.configmanager.active"));
	}

	@Test
	void missingSettingsFileStopsTheProgram() throws Exception {
		assertNull(VALRIVIKUtil.loadConfigSet("/nonexistent/gateway.properties"));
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
		assertTrue(q.initializeQueue("PushQ1", QManager.RECEIVE_MODE, 1000));
		assertTrue(q.isQinitialized("pushq1"));
		assertNull(q.receive("pushq1"));
		for (int i = 1; i <= 3; i++) {
			SubmitMessage msg = new SubmitMessage();
			msg.setTID("t" + i);
			ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
			lst.add(QManager.getPropBean("esmeid", "" + i, 6));
			assertEquals(0, q.insert("PUSHQ1", msg, i == 3 ? 1 : 0, lst));
		}
		SubmitMessage[] got = (SubmitMessage[]) q.receive("pushq1", "esmeid in('1','3','-1')", 0, 10);
		assertEquals(1, got.length);
		assertEquals("t1", got[0].getTID());
		got = (SubmitMessage[]) q.receive("PushQ1");
		assertEquals("t3", got[0].getTID());
		assertEquals("t2", got[1].getTID());
		assertNull(q.receive("pushq1"));
	}
}
