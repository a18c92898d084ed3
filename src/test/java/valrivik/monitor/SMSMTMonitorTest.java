/*
 * Checks the MT push path end to end: messages on a push queue, taken either from push_queue table
 * rows or from the queue manager, must reach a stub HTTP ESME as da/oa/msg requests, each with a
 * delivery report. A message with esme_id -1 is sent through the ESME serving its queue, here ESME
 * 5 on pq5. When that ESME is not connected, the message lands in retry_pushq instead. The last
 * test drives the ESME router manager directly to show that the queue-to-ESME map follows a change
 * of push_queue on reload.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import messaging.common.DBConnector;
import valrivik.TestSupport;
import valrivik.esme.router.ESMERouterManager;
import valrivik.ws.QueueWS;

class SMSMTMonitorTest {
	@BeforeEach
	void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	void pushesTableMessagesToTheirESMERoutingIdMinusOneAndReportsEachAndTheQueueEmpties() throws Exception {
		// With mq.enable.pushq at 0 the rows below are read from the push_queue table; the next
		// test has no such setting and feeds the queue manager instead.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mq.enable.pushq', '0')");
		HttpEsme esme = new HttpEsme(200);
		esme.push(SMSMTMonitor.class, 2, () -> TestSupport.update("INSERT INTO push_queue (qname, esme_id, trans_id, origin, destination, msg, sr) VALUES "
				+ "('pq5', 5, 't1', '555', '9990001', 'hello one', 1), ('pq5', -1, 't2', '555', '9990002', 'hello & two', 1)"));
		// The two messages are compared as a set because they may be sent in either order, and the
		// ampersand in the second text arrives unchanged.
		assertEquals(Set.of("da=9990001&oa=555&msg=hello one", "da=9990002&oa=555&msg=hello & two"), Set.copyOf(esme.requests));
		// Each report reads trans id, status and ESME, so t2, queued with esme_id -1, was also
		// sent through ESME 5.
		assertEquals(List.of("t1 S 5", "t2 S 5"), HttpEsme.reports());
		// the ESME answers the n-th request with "id<n>", the message id each report keeps
		int n = esme.requests.indexOf("da=9990001&oa=555&msg=hello one") + 1;
		// Worked example: if the t1 request was answered second, n is 2, so t1 keeps id2 and t2
		// keeps id1, because 3 - n always picks the other of the two numbers.
		assertEquals(List.of(List.of("t1", "id" + n), List.of("t2", "id" + (3 - n))), TestSupport.query("SELECT trans_id, msg_id FROM deliver_report ORDER BY trans_id"));
		// Both rows were taken off pq5, so its size is back to zero.
		assertEquals(0, QueueWS.getInstance().getQueueSize("pq5"));
	}

	@Test
	void pushesQueueManagerMessages() throws Exception {
		HttpEsme esme = new HttpEsme(200);
		esme.push(SMSMTMonitor.class, 2, () -> {
			// Queue manager puts use the upper-case name PQ5, and the second message again leaves
			// the ESME choice open with -1.
			HttpEsme.put("PQ5", 5, "t1", "9990001", "hello one", "", 0);
			HttpEsme.put("PQ5", -1, "t2", "9990002", "hello two", "", 0);
		});
		assertEquals(Set.of("da=9990001&oa=555&msg=hello one", "da=9990002&oa=555&msg=hello two"), Set.copyOf(esme.requests));
		assertEquals(List.of("t1 S 5", "t2 S 5"), HttpEsme.reports());
	}

	@Test
	void unroutedMessageIsRetriedWhenTheQueueHasNoConnectedESME() throws Exception {
		// also without priority loading, when every waiting row is fetched
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mq.enable.pushq', '0'), ('mt.priority.loading', '')");
		HttpEsme esme = new HttpEsme(200);
		// Status 2 on ESME 5 leaves pq5 with no connected ESME to route the -1 row to.
		TestSupport.update("UPDATE valrivik_esme SET esme_status = 2, updated_on = NOW(3) WHERE esme_id = 5");
		String strOut = esme.push(SMSMTMonitor.class, 1, () -> TestSupport.update("INSERT INTO push_queue (qname, esme_id, trans_id, origin, destination, msg) VALUES ('pq5', -1, 't1', '555', '9990001', 'one')"));
		assertEquals(0, esme.requests.size());
		// The log text returned by push names the queue that had no route.
		assertTrue(strOut.contains("No route/ESMEID found for Queue :pq5"), strOut);
		// The row is parked in retry_pushq with esme_id still -1 and retry_count 1 rather than
		// dropped.
		assertEquals(List.of(List.of("pq5", "-1", "1")), TestSupport.query("SELECT qname, esme_id, retry_count FROM retry_pushq"));
	}

	@Test
	void anESMEMovedToAnotherQueueLeavesTheOldQueueOnReload() throws Exception {
		// A fixed updated_on lets the later change carry a strictly newer timestamp for the reload
		// to pick up.
		TestSupport.update("INSERT INTO valrivik_esme (esme_id, push_queue, esme_status, updated_on) VALUES (5, 'pq5', 1, '2024-01-01 00:00:00')");
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(TestSupport.PROPS)) {
			props.load(in);
		}
		// The config data source is created from the same properties before the router manager,
		// which loads ESMEs from the database.
		DBConnector.createDataSource("config", props);
		ESMERouterManager mgr = ESMERouterManager.createInstance(props);
		// Polls at most 50 times at 100 ms, about five seconds, until the first load has mapped
		// pq5.
		for (int i = 0; i < 50 && mgr.getESMEs("pq5") == null; i++)
			Thread.sleep(100);
		// The background thread is stopped so that only the explicit updateRouters call below
		// reloads the map.
		mgr.stopThread();
		assertEquals(List.of("5"), mgr.getESMEs("pq5"));
		TestSupport.update("UPDATE valrivik_esme SET push_queue = 'pq6', updated_on = '2024-01-01 00:00:01'");
		mgr.updateRouters();
		// Once ESME 5 has moved to pq6, pq5 gives null, not an empty list.
		assertNull(mgr.getESMEs("pq5"));
		assertEquals(List.of("5"), mgr.getESMEs("pq6"));
	}
}
