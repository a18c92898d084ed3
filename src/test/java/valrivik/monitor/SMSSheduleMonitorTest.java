/*
 * Checks scheduled delivery. Two application messages carry an x_shtime, one five seconds ahead
 * and one an hour ahead. The router files them for scheduling, the schedule monitor releases the
 * first when due, and the MT monitor sends it to the stub ESME. The second stays in schedule_queue
 * with flag 0.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

class SMSSheduleMonitorTest {
	@Test
	void scheduledApplicationMessageReachesTheESMEOnceWhenDueAndOneDueLaterWaits() throws Exception {
		TestSupport.setUp();
		HttpEsme esme = new HttpEsme(200);
		TestSupport.update("INSERT INTO queue_list (qname, qtype) VALUES ('aq', 2)");
		TestSupport.update("INSERT INTO valrivik_application (app_id, service_id, app_queue) VALUES (1, 11, 'aq')");
		TestSupport.update("INSERT INTO mt_routing (app_id, fragment, route_type, esme_id) VALUES (1, '', 1, 5)");
		// x_shtime takes this whole-second format, so r1 is due five seconds on, give or take the
		// dropped fraction.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		HttpEsme.put("AQ", -1, "r1", "9990001", "2+2=4", "x_appid=1&x_shtime=" + fmt.format(new Date(System.currentTimeMillis() + 5000)), 0);
		HttpEsme.put("AQ", -1, "r2", "9990002", "later", "x_appid=1&x_shtime=" + fmt.format(new Date(System.currentTimeMillis() + 3600000)), 0);
		esme.run(() -> {
			// Once the due message is counted in deliver_queue, a further 2.5 seconds show it is
			// not sent again.
			HttpEsme.waitCount("SELECT COUNT(*) FROM mq_messages WHERE qname = 'deliver_queue'", 1);
			Thread.sleep(2500);
		}, SMSMTRouter.class, SMSSheduleMonitor.class, SMSMTMonitor.class);
		// The message text, with its plus and equals signs, reaches the ESME unchanged and only
		// once.
		assertEquals(List.of("da=9990001&oa=555&msg=2+2=4"), esme.requests);
		assertEquals(List.of(List.of("r2", "0")), TestSupport.query("SELECT trans_id, flag FROM schedule_queue WHERE trans_id = 'r2'"));
	}
}
