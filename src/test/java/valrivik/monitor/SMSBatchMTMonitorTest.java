package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import valrivik.TestSupport;

class SMSBatchMTMonitorTest {
	@Test
	void sendsOneRequestPerBatchOfMessagesWithTheSameCredentialsAndReportsEachMessage() throws Exception {
		TestSupport.setUp();
		TestSupport.update("INSERT INTO config_params (param_name, param_value) VALUES ('mt.pushq.pq5.batchsize', '2'), ('mq.enable.pushq', '0')");
		HttpEsme esme = new HttpEsme(200);
		esme.push(SMSBatchMTMonitor.class, 3, () -> TestSupport.update("INSERT INTO push_queue (qname, esme_id, trans_id, origin, destination, msg, extra_params) VALUES "
				+ "('pq5', 5, 't1', '555', '9990001', 'a one', 'x_ngmpuname=a&x_ngmppassword=p'), ('pq5', -1, 't2', '555', '9990002', 'a two', 'x_ngmpuname=a&x_ngmppassword=p'), "
				+ "('pq5', 5, 't3', '555', '9990003', 'b one', 'x_ngmpuname=b&x_ngmppassword=p')"));
		assertEquals(Set.of("da=9990001&oa=555&msg=a one", "da=9990003&oa=555&msg=b one"), Set.copyOf(esme.requests));
		assertEquals(List.of("t1 S 5", "t2 S 5", "t3 S 5"), HttpEsme.reports());
	}
}
