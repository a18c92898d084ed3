package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import messaging.common.SubmitMessage;
import valrivik.TestSupport;

class SMSSheduleMonitorTest {
	@Test
	void dueMessageGoesOnceToItsQueueAndOneNotYetDueStays() throws Exception {
		TestSupport.setUp();
		TestSupport.update("INSERT INTO schedule_queue (qname, esme_id, trans_id, origin, destination, msg, extra_params, schedule_time) VALUES "
				+ "('schedule_queue', 5, 's1', '555', '9990001', 'due', 'x_appid=1&x_qname=PQ5', NOW(3) - INTERVAL 1 SECOND), "
				+ "('schedule_queue', 5, 's2', '555', '9990002', 'later', 'x_appid=1&x_qname=PQ5', NOW(3) + INTERVAL 1 HOUR)");
		TestSupport.Program schedule = new TestSupport.Program(SMSSheduleMonitor.class);
		try {
			HttpEsme.waitCount("SELECT COUNT(*) FROM mq_messages WHERE qname = 'pq5'", 1);
			Thread.sleep(2500);
		} finally {
			schedule.stop();
		}
		List<Object> msgs = HttpEsme.take("PQ5");
		assertEquals(1, msgs.size());
		SubmitMessage msg = (SubmitMessage) msgs.get(0);
		assertEquals("s1 5 due x_appid=1", msg.getTID() + " " + msg.getESMEId() + " " + msg.getShortMessage().getMessage() + " " + msg.getShortMessage().getExtraParams());
		assertEquals(List.of(List.of("s2", "0")), TestSupport.query("SELECT trans_id, flag FROM schedule_queue WHERE trans_id = 's2'"));
	}
}
