/*
 * Checks that the MT router moves each message on application queue aq to the queue its
 * application's routing picks, with the queue writer running alongside. An unknown application
 * gets a cancel report. A future x_shtime sends the message to schedule_queue. A comma-separated
 * destination is split into one row per number. The second test adds the MT monitor so that a
 * routed queue manager message reaches the stub ESME.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import queue.writer.QueueDBWriter;
import valrivik.TestSupport;

class SMSMTRouterTest {
	HttpEsme esme;

	/** ESME 5 started; application queue aq of applications 1 (fixed route to ESME 5), 2 (service key queue kq), 3 (ESME 5 for operator opx) and 4 (plugin queue plq). */
	@BeforeEach
	void setUp() throws Exception {
		TestSupport.setUp();
		esme = new HttpEsme(200);
		TestSupport.update("INSERT INTO queue_list (qname, qtype) VALUES ('aq', 2)");
		TestSupport.update("INSERT INTO valrivik_application (app_id, service_id, app_queue, app_status) VALUES (1, 11, 'aq', 1), (2, 12, 'aq', 1), (3, 13, 'aq', 1), (4, 14, 'aq', 1)");
		// Apps 1, 3 and 4 have route types 1, 2 and 3. App 3 has a default row with esme -1 and an
		// opx fragment with ESME 5, and app 2 has no routing row at all.
		TestSupport.update("INSERT INTO mt_routing (app_id, fragment, route_type, esme_id, plugin_queue) VALUES (1, '', 1, 5, NULL), (3, '', 2, -1, NULL), (3, 'opx', 2, 5, NULL), (4, '', 3, -1, 'plq')");
		TestSupport.update("INSERT INTO service_mapping (servicekey, channel, qname) VALUES ('12', 1, 'kq')");
		// Numbers 9990003 and 9990009 belong to operator opx, so app 3 sends them through its opx
		// fragment to ESME 5.
		TestSupport.update("INSERT INTO usr_store (store, user_id, value) VALUES ('mnp', '9990003', 'opx'), ('mnp', '9990009', 'opx')");
	}

	@Test
	void routesEachMessageByItsApplicationAndCancelsAnUnknownOne() throws Exception {
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mq.enable.pushq', '0')");
		// r4 names app 77, which does not exist; r5 is scheduled far ahead; r6 and r8 each carry
		// two destinations.
		TestSupport.update("INSERT INTO push_queue (qname, trans_id, origin, destination, msg, extra_params) VALUES "
				+ "('aq', 'r1', '555', '9990001', 'fixed', 'x_appid=1'), ('aq', 'r2', '555', '9990002', 'by key', 'x_appid=2'), "
				+ "('aq', 'r3', '555', '9990003', 'by operator', 'x_appid=3'), ('aq', 'r4', '555', '9990004', 'unknown', 'x_appid=77'), "
				+ "('aq', 'r5', '555', '9990005', 'later', 'x_appid=1&x_shtime=2099-01-01 00:00:00'), ('aq', 'r6', '555', '9990006,9990007', 'two', 'x_appid=1'), "
				+ "('aq', 'r7', '555', '9990008', 'plugin', 'x_appid=4'), ('aq', 'r8', '555', '9990009,9990003', 'two by operator', 'x_appid=3')");
		esme.run(() -> {
			// Eight routed rows are expected: r1, r2, r3 and r7 give one each and r6 and r8 two
			// each, while r4 is cancelled and r5 is scheduled.
			HttpEsme.waitCount("SELECT COUNT(*) FROM push_queue WHERE qname <> 'aq'", 8);
			HttpEsme.waitCount("SELECT COUNT(*) FROM schedule_queue", 1);
			HttpEsme.waitCount("SELECT COUNT(*) FROM deliver_report", 1);
		}, SMSMTRouter.class, QueueDBWriter.class);
		// Fixed and operator routes land on PQ5 with ESME 5, while the service key and plugin
		// routes keep esme_id -1. Every row carries its application's service id, and rows are
		// sorted by destination, then text.
		assertEquals(List.of(List.of("PQ5", "5", "9990001", "fixed", "11"), List.of("kq", "-1", "9990002", "by key", "12"),
				List.of("PQ5", "5", "9990003", "by operator", "13"), List.of("PQ5", "5", "9990003", "two by operator", "13"), List.of("PQ5", "5", "9990006", "two", "11"),
				List.of("PQ5", "5", "9990007", "two", "11"), List.of("plq", "-1", "9990008", "plugin", "14"), List.of("PQ5", "5", "9990009", "two by operator", "13")),
				TestSupport.query("SELECT qname, esme_id, destination, msg, service_id FROM push_queue WHERE qname <> 'aq' ORDER BY destination, msg"));
		// The scheduled row keeps its parameters and gains x_qname=PQ5, the queue it is to be
		// released to.
		assertEquals(List.of(List.of("schedule_queue", "r5", "2099-01-01 00:00:00.000", "x_appid=1&x_shtime=2099-01-01 00:00:00&x_qname=PQ5")),
				TestSupport.query("SELECT qname, trans_id, schedule_time, extra_params FROM schedule_queue"));
		// The only report is r4's, with status C and ESME -1, since it was never routed.
		assertEquals(List.of("r4 C -1"), HttpEsme.reports());
	}

	@Test
	void routedQueueManagerMessageReachesTheESMEThroughSMSMTMonitor() throws Exception {
		// AQ is the queue manager name of aq, and app 1's fixed route sends the message to ESME 5.
		HttpEsme.put("AQ", -1, "r1", "9990001", "fixed", "x_appid=1", 0);
		esme.run(() -> HttpEsme.waitCount("SELECT COUNT(*) FROM deliver_report", 1), SMSMTRouter.class, SMSMTMonitor.class, QueueDBWriter.class);
		assertEquals(List.of("da=9990001&oa=555&msg=fixed"), esme.requests);
	}
}
