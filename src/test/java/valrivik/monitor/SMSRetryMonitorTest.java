/*
 * Tests the retry path. The retry monitor puts due rows of retry_pushq and retry_pullq back on
 * their push and pull queues and leaves later rows waiting. Together with the MT and MO monitors,
 * it resends messages that the stub HTTP endpoint answered with an error until the configured
 * retries are used up. setUp sets the monitor interval to one second, so the waits below span
 * several passes.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import messaging.common.Address;
import messaging.common.DeliverMessage;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import queue.writer.QueueDBWriter;
import valrivik.TestSupport;
import valrivik.ws.SMSManagerWS;

class SMSRetryMonitorTest {
	/**
	 * Shared column list for retry_pushq rows; each test appends its own values.
	 */
	static final String PUSH_ROW = "INSERT INTO retry_pushq (qname, esme_id, trans_id, origin, destination, msg, extra_params, datetime, retry_count) VALUES ";

	@BeforeEach
	void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('retry.monitor.in.seconds', '1')");
	}

	@Test
	void dueRowsGoBackToTheirPushAndPullQueuesAndOthersWait() throws Exception {
		// The stub's HTTP server is stopped at once, since this test only checks what the retry
		// monitor puts back on the queues.
		new HttpEsme(200).server.stop(0);
		TestSupport.update(PUSH_ROW + "('pq5', 5, 'p1', '555', '9990001', 'push due', 'x_qname=pq5', NOW(3), 1), ('pq5', 5, 'p2', '555', '9990002', 'push later', 'x_qname=pq5', NOW(3) + INTERVAL 1 HOUR, 1)");
		TestSupport.update("INSERT INTO retry_pullq (qname, esme_id, trans_id, origin, destination, msg, retry_time, retry_count) VALUES "
				+ "('lq5', 5, 'm1', '9990001', '555', 'pull due', NOW(3), 1), ('lq5', 5, 'm2', '9990002', '555', 'pull later', NOW(3) + INTERVAL 1 HOUR, 1)");
		TestSupport.Program retry = new TestSupport.Program(SMSRetryMonitor.class);
		try {
			// After both due rows show up in mq_messages, a further 2.5 seconds spans about two
			// more passes, showing that the later rows are not moved.
			HttpEsme.waitCount("SELECT COUNT(*) FROM mq_messages", 2);
			Thread.sleep(2500);
		} finally {
			retry.stop();
		}
		// PQ5 and LQ5 are the queue manager names of pq5 and lq5.
		List<Object> push = HttpEsme.take("PQ5");
		List<Object> pull = HttpEsme.take("LQ5");
		assertEquals(1, push.size());
		assertEquals(1, pull.size());
		// The retry count 1 from the row is carried on the resent message.
		assertEquals("p1 1 push due", ((SubmitMessage) push.get(0)).getTID() + " " + ((SubmitMessage) push.get(0)).getRetryCount() + " " + ((SubmitMessage) push.get(0)).getShortMessage().getMessage());
		assertEquals("m1 1 pull due", ((DeliverMessage) pull.get(0)).getTID() + " " + ((DeliverMessage) pull.get(0)).getRetryCount() + " " + ((DeliverMessage) pull.get(0)).getShortMessage().getMessage());
		// The rows due an hour later are still there with flag 0.
		assertEquals(List.of(List.of("0", "0")), TestSupport.query("SELECT (SELECT flag FROM retry_pushq WHERE trans_id = 'p2'), (SELECT flag FROM retry_pullq WHERE trans_id = 'm2')"));
	}

	@Test
	void dueRowGoesBackToItsQueueWhenLog4jIsAskedForWithoutItsPath() throws Exception {
		// The log4j path is empty while the program below is started with the log4j argument.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('gateway.log4j.path', '')");
		new HttpEsme(200).server.stop(0);
		TestSupport.update(PUSH_ROW + "('pq5', 5, 'p1', '555', '9990001', 'push due', 'x_qname=pq5', NOW(3), 1)");
		TestSupport.Program retry = new TestSupport.Program(SMSRetryMonitor.class, "log4j");
		try {
			// The test needs only the due row to appear in mq_messages.
			HttpEsme.waitCount("SELECT COUNT(*) FROM mq_messages", 1);
		} finally {
			retry.stop();
		}
	}

	@Test
	void errorAnswerIsSentAgainUntilTheRetriesAreUsedAndAnAcceptedMessageIsReported() throws Exception {
		// With mt.push.retries at 1, a failing message is sent twice, once and then once more,
		// before its report.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mt.push.retries', '1')");
		HttpEsme esme = new HttpEsme(500);
		HttpEsme.put("PQ5", 5, "e1", "9990001", "fails", "", 0);
		esme.run(() -> {
			HttpEsme.waitCount("SELECT COUNT(*) FROM deliver_report", 1);
			// The stub is switched to 200 only after e1's report, so a1 is accepted on its first
			// try.
			esme.status = 200;
			HttpEsme.put("PQ5", 5, "a1", "9990002", "accepted", "", 0);
			HttpEsme.waitCount("SELECT COUNT(*) FROM deliver_report", 2);
		}, SMSMTMonitor.class, SMSRetryMonitor.class, QueueDBWriter.class);
		// e1 is requested twice, first try plus one retry, then a1 once.
		assertEquals(List.of("da=9990001&oa=555&msg=fails", "da=9990001&oa=555&msg=fails", "da=9990002&oa=555&msg=accepted"), esme.requests);
		// a1 is reported sent with S, and e1 is reported with C after its retries ran out.
		assertEquals(List.of("a1 S 5", "e1 C 5"), HttpEsme.reports());
		// The delivery status of a1 holds its destination address.
		assertTrue(SMSManagerWS.getInstance().getDeliveryStatus("a1").contains("<address>9990002</address>"));
	}

	@Test
	void moWhoseApplicationAnswersAnErrorIsDeliveredAgain() throws Exception {
		HttpEsme app = new HttpEsme(500);
		// The stub acts as the application for ESME 5 and short code 555, and it answers every MO
		// with 500.
		app.application(5, "555");
		DeliverMessage mo = new DeliverMessage();
		mo.setShortMessage(new ShortMessage());
		mo.getShortMessage().setSource(new Address("9990001"));
		mo.getShortMessage().setDestination(new Address("555"));
		mo.getShortMessage().setMessage("Q again");
		mo.setESMEId(5);
		mo.setTimestamp("2024-01-01 00:00:00");
		// Insert returns 0, and the MO goes straight onto pull queue LQ5.
		assertEquals(0, HttpEsme.qmanager().insert("LQ5", mo));
		app.run(() -> HttpEsme.waitCount("SELECT COUNT(*) FROM msg_route", 1), SMSMOMonitor.class, SMSRetryMonitor.class, QueueDBWriter.class);
		// The application got the MO twice: first from the MO monitor, then once more after the
		// retry monitor put it back.
		assertEquals(List.of("msg=Q again", "msg=Q again"), app.requests);
	}
}
