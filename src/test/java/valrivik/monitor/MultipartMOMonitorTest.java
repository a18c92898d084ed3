/*
 * Each test seeds HTTP ESME 1 with short code 5555 and pull queue lq1, inserts message parts into
 * multipart_queue, and runs MultipartMOMonitor as a separate process. The test then looks for the
 * joined text either in the pull_queue table or, through SMSMOMonitor, at the application server
 * of HttpEsme. Each part's text begins with a concatenation UDH: 050003, then the reference, the
 * total count and the part number.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

/** Parts of concatenated MO messages (UDH reference A1/B2) from ESME 1 joined into its pull queue lq1. */
class MultipartMOMonitorTest {
	@BeforeEach
	void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.update("INSERT INTO queue_list (qname, qtype) VALUES ('lq1', 0), ('pq1', 1)");
		TestSupport.update("INSERT INTO valrivik_esme (esme_id, smsc_protocol, short_code, min_sc_len, push_queue, pull_queue, esme_status, updated_on)"
				+ " VALUES (1, 'HTTP', '5555', 4, 'pq1', 'lq1', 1, NOW(3))");
		TestSupport.update("INSERT INTO valrivik_http_esme (esme_id) VALUES (1)");
	}

	/**
	 * Every part comes from the same origin to 5555 on ESME 1, so only the trans id and the text
	 * differ.
	 */
	static void part(String strTID, String strMsg) throws Exception {
		TestSupport.update("INSERT INTO multipart_queue (esme_id, trans_id, origin, destination, msg, datetime) VALUES (1, '"
				+ strTID + "', '919800000001', '5555', '" + strMsg + "', NOW(3))");
	}

	@Test
	void partsAreJoinedIntoThePullQueueAndSigtermStops() throws Exception {
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mq.enable.pullq', '0'), ('gateway.log4j.path', '')");
		// The second part is inserted first; the joined "Hello world" shows that parts are ordered
		// by part number, not by arrival.
		part("m2", "050003A10202,world");
		part("m1", "050003A10201,Hello ");
		TestSupport.Program mp = new TestSupport.Program(MultipartMOMonitor.class);
		List<List<String>> rows = null;
		try {
			// The loop polls up to 100 times at 200 ms, about 20 seconds, and stops at the first
			// row.
			for (int i = 0; i < 100 && (rows == null || rows.isEmpty()); i++, Thread.sleep(200))
				rows = TestSupport.query("SELECT qname, esme_id, origin, destination, msg, extra_params FROM pull_queue");
		} finally {
			mp.stop();
		}
		// x_tfragment=2 carries the two-part total of the set.
		assertEquals(List.of(List.of("lq1", "1", "919800000001", "5555", "Hello world", "x_tfragment=2")), rows, mp.output());
		assertTrue(mp.output().contains("Shutdown Thread Completed"), mp.output());
		// After the stop, the monitor's component_instance row reads instance mo with status 0.
		assertEquals(List.of(List.of("mo", "0")), TestSupport.query("SELECT instance, status FROM component_instance"));
	}

	@Test
	void incompleteSetReachesTheApplicationThroughSMSMOMonitorAfterItsTimeout() throws Exception {
		// Set B2 announces two parts but only part 1 is inserted, so it can only leave through
		// this expiry.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mo.multipart.session.expirytime', '2')");
		HttpEsme app = new HttpEsme(200);
		app.application(1, "5555");
		part("n1", "050003B20201,Q one");
		// Both programs run until msg_route holds one row, that is, until SMSMOMonitor has routed
		// the incomplete message.
		app.run(() -> HttpEsme.waitCount("SELECT COUNT(*) FROM msg_route", 1), MultipartMOMonitor.class, SMSMOMonitor.class);
		// The lone part reaches application 20 by keyword Q, with the marker " *text missing* "
		// added after its text.
		assertEquals(List.of("msg=Q one *text missing* "), app.requests);
	}
}
