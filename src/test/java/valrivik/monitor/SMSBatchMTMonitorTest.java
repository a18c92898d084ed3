/*
 * Runs SMSBatchMTMonitor against the HttpEsme server, registered as ESME 5 on push queue pq5. It
 * checks how queued messages are grouped into HTTP requests and what delivery report each message
 * gets. The cases are: batching by shared credentials, separate batches per ESME without priority
 * loading, an expired first message, a handler that gives no message id, and a message refused on
 * another push queue. The push() call of HttpEsme waits until the report and retry tables together
 * hold the expected count.
 */
package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import messaging.common.SubmitMessage;
import valrivik.TestSupport;
import valrivik.esme.ESMEInfo;
import valrivik.esme.handlers.DefaultESMEHandlerV2;
import valrivik.ws.ESMEConfigWS;
import valrivik.ws.ESMEManagerWS;
import valrivik.ws.QueueWS;

class SMSBatchMTMonitorTest {
	@Test
	void sendsOneRequestPerBatchOfMessagesWithTheSameCredentialsAndReportsEachMessage() throws Exception {
		TestSupport.setUp();
		// pq5 takes batches of two, and the messages are inserted straight into the push_queue
		// table.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mt.pushq.pq5.batchsize', '2'), ('mq.enable.pushq', '0')");
		HttpEsme esme = new HttpEsme(200);
		// t1 and t2 share the credentials a/p and t3 has b; t2 is queued with ESME id -1. Three
		// rows must be reached.
		esme.push(SMSBatchMTMonitor.class, 3, () -> TestSupport.update("INSERT INTO push_queue (qname, esme_id, trans_id, origin, destination, msg, extra_params) VALUES "
				+ "('pq5', 5, 't1', '555', '9990001', 'a one', 'x_ngmpuname=a&x_ngmppassword=p'), ('pq5', -1, 't2', '555', '9990002', 'a two', 'x_ngmpuname=a&x_ngmppassword=p'), "
				+ "('pq5', 5, 't3', '555', '9990003', 'b one', 'x_ngmpuname=b&x_ngmppassword=p')"));
		// The a/p pair goes out as one request carrying t1's fields and t3 as another, so there
		// are two requests for three messages.
		assertEquals(Set.of("da=9990001&oa=555&msg=a one", "da=9990003&oa=555&msg=b one"), Set.copyOf(esme.requests));
		// t2 is reported against ESME 5 although it was queued with -1.
		assertEquals(List.of("t1 S 5", "t2 S 5", "t3 S 5"), HttpEsme.reports());
		// the ESME answers the n-th request with "id<n>", the message id each report keeps
		int n = esme.requests.indexOf("da=9990001&oa=555&msg=a one") + 1;
		// If the a-batch arrived first, n is 1: t1 and t2 keep id1 and t3 gets id2, which is 3 -
		// n.
		assertEquals(List.of(List.of("t1", "id" + n), List.of("t2", "id" + n), List.of("t3", "id" + (3 - n))), TestSupport.query("SELECT trans_id, msg_id FROM deliver_report ORDER BY trans_id"));
	}

	@Test
	void withoutPriorityLoadingEachESMEGetsItsOwnBatchAndAnExpiredFirstMessageIsNotSent() throws Exception {
		TestSupport.setUp();
		// Priority loading is set to an empty value for this test.
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mt.pushq.pq5.batchsize', '2'), ('mq.enable.pushq', '0'), ('mt.priority.loading', '')");
		HttpEsme esme = new HttpEsme(200);
		// ESME 6 shares pq5, and its URL carries esme=6 and the destination only; &amp; is needed
		// inside the XML.
		addEsme(6, "pq5", "http://127.0.0.1:" + esme.server.getAddress().getPort() + "/mt?esme=6&amp;da=$(da)");
		esme.push(SMSBatchMTMonitor.class, 3, () -> TestSupport.update("INSERT INTO push_queue (qname, esme_id, trans_id, origin, destination, msg, extra_params) VALUES "
				+ "('pq5', 5, 'x1', '555', '9990001', 'expired', 'x_utcexpiry=2020-01-01T00:00:00.000Z'), ('pq5', 5, 't1', '555', '9990002', 'to 5', ''), ('pq5', 6, 't2', '555', '9990003', 'to 6', '')"));
		assertEquals(Set.of("da=9990002&oa=555&msg=to 5", "esme=6&da=9990003"), Set.copyOf(esme.requests));
		// x1 carries an expiry in the past, so it is reported F and never requested; t1 and t2
		// each go to their own ESME.
		assertEquals(List.of("t1 S 5", "t2 S 6", "x1 F 5"), HttpEsme.reports());
	}

	@Test
	void aSubmitGivingNoMessageIdAndAMessageRefusedByItsESMEsOtherPushQueueAreReported() throws Exception {
		TestSupport.setUp();
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mq.nocondition.pushq', '1')");
		HttpEsme esme = new HttpEsme(200);
		assertEquals(0, QueueWS.getInstance().addQueue("<queue><qname>pq6</qname><qtype>1</qtype></queue>"));
		// ESME 6 pushes from pq6, with a URL that names no port.
		addEsme(6, "pq6", "http://127.0.0.1/");
		// With no WHERE clause, every ESME row, 5 and 6 alike, gets SyncESMEHandler.
		TestSupport.update("UPDATE valrivik_esme SET esme_handler = '" + SyncESMEHandler.class.getName() + "'");
		esme.push(SMSBatchMTMonitor.class, 2, () -> {
			// Both messages go through QManager into "PQ5"; v1 is addressed to ESME 6, whose own
			// push queue is pq6.
			HttpEsme.put("PQ5", 5, "s1", "9990001", "sent", "", 0);
			HttpEsme.put("PQ5", 6, "v1", "9990002", "refused", "", 0);
		});
		// s1 is sent (S) with no message id; v1 is reported C against ESME 6.
		assertEquals(List.of("s1 S 5", "v1 C 6"), HttpEsme.reports());
	}

	/**
	 * The short code is "55" followed by the id, so ESME 6 gets 556. Every ESME added this way
	 * pulls from lq5 and is started right after.
	 */
	static void addEsme(int nId, String strPushQ, String strURL) throws Exception {
		assertEquals(0, ESMEConfigWS.getInstance().addEsmeInfo("<esmes><esme><id>" + nId + "</id><shortcode>55" + nId + "</shortcode><push-queue>" + strPushQ
				+ "</push-queue><pull-queue>lq5</pull-queue><protocol>http</protocol><http><mt-url>" + strURL + "</mt-url></http></esme></esmes>"));
		assertEquals(0, ESMEManagerWS.getInstance().startESME(nId));
	}

	/** Submits without the HTTP box, getting no message id, and refuses every message it validates. */
	public static class SyncESMEHandler extends DefaultESMEHandlerV2 {
		public boolean IsHTTPBoxSupported(ESMEInfo info) {
			return false;
		}

		public int validateMessage(ESMEInfo info, SubmitMessage msg) {
			return 1;
		}
	}
}
