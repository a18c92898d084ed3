/*
 * Checks that an ESME added while SMSMTMonitor runs as a separate process is loaded only once it
 * is started, and unloaded once stopped. It does this both through the web-service start and stop
 * calls and through direct status updates in the database. In the database case, the load and the
 * unload carry stamps inside the same second.
 */
package valrivik.mo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import valrivik.TestSupport;
import valrivik.esme.ESMEManager;
import valrivik.monitor.SMSMTMonitor;
import valrivik.ws.ESMEConfigWS;
import valrivik.ws.ESMEManagerWS;
import valrivik.ws.QueueWS;

class MOESMEManagerTest {
	@Test
	void startedESMEJoinsAndStoppedLeavesTheRegistryOfARunningProgramInTheSameSecond() throws Exception {
		// Run before TestSupport.setUp(), this shows that createInstance gives null when it is
		// handed empty properties.
		assertNull(ESMEManager.createInstance(new Properties()));
		TestSupport.setUp();
		TestSupport.Program mt = new TestSupport.Program(SMSMTMonitor.class);
		try {
			assertTrue(mt.waitFor("[DefaultESMEHandlerV2] L8 Started", 20000), mt.output());
			assertEquals(0, QueueWS.getInstance().addQueue("<queue><qname>pq7</qname><qtype>1</qtype></queue>"));
			assertEquals(0, ESMEConfigWS.getInstance().addEsmeInfo("<esmes><esme><id>7</id><shortcode>5557</shortcode><push-queue>pq7</push-queue>"
					+ "<pull-queue>lq7</pull-queue><protocol>http</protocol><http><username>u</username><password>p</password></http></esme></esmes>"));
			// The pause gives the running program time to notice the new ESME, so the next
			// assertion shows that adding its configuration alone does not load it.
			Thread.sleep(1500);
			assertFalse(mt.output().contains("ESME : 7 loaded."));
			assertEquals(0, ESMEManagerWS.getInstance().startESME(7));
			assertTrue(mt.waitFor("Push Thread", 5000), mt.output());
			assertTrue(mt.output().contains("ESME : 7 loaded."), mt.output());
			assertEquals(0, ESMEManagerWS.getInstance().stopESME(7));
			assertTrue(mt.waitFor("ESME : 7 unloaded.", 5000), mt.output());
			// A start and its stop in one second, the start's stamp under a tenth of a second.
			assertEquals(0, QueueWS.getInstance().addQueue("<queue><qname>pq8</qname><qtype>1</qtype></queue>"));
			assertEquals(0, ESMEConfigWS.getInstance().addEsmeInfo("<esmes><esme><id>8</id><shortcode>5558</shortcode><push-queue>pq8</push-queue>"
					+ "<pull-queue>lq8</pull-queue><protocol>http</protocol><http><username>u</username><password>p</password></http></esme></esmes>"));
			TestSupport.update("UPDATE valrivik_esme SET esme_status = 1, updated_on = '2099-01-01 00:00:00.005' WHERE esme_id = 8");
			assertTrue(mt.waitFor("ESME : 8 loaded.", 5000), mt.output());
			TestSupport.update("UPDATE valrivik_esme SET esme_status = 0, updated_on = '2099-01-01 00:00:00.300' WHERE esme_id = 8");
			assertTrue(mt.waitFor("ESME : 8 unloaded.", 5000), mt.output());
			Thread.sleep(1500);
		} finally {
			mt.stop();
		}
		// This check runs after mt.stop(), so it covers the whole output, shutdown included: no
		// line ever reports the push thread of pq7 stopping.
		assertFalse(mt.output().contains("Stopping Push Thread : pq7"), mt.output());
	}
}
