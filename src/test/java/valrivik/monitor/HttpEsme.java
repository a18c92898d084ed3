package valrivik.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

import messaging.common.Address;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import queue.manager.QManager;
import queue.writer.QueueDBWriter;
import valrivik.TestSupport;
import valrivik.ws.ESMEConfigWS;
import valrivik.ws.ESMEManagerWS;
import valrivik.ws.QueueWS;

/**
 * The HTTP ESME of the MT tests: a local server recording each request's decoded query and
 * answering with the status set, registered as ESME 5 (push queue pq5, pull queue lq5) and started.
 */
class HttpEsme {
	final HttpServer server;
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	volatile int status;

	HttpEsme(int nStatus) throws Exception {
		status = nStatus;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mt", ex -> {
			requests.add(URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8"));
			byte[] body = ("id" + requests.size()).getBytes();
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		assertEquals(0, QueueWS.getInstance().addQueue("<queue><qname>pq5</qname><qtype>1</qtype></queue>"));
		assertEquals(0, QueueWS.getInstance().addQueue("<queue><qname>lq5</qname><qtype>0</qtype></queue>"));
		assertEquals(0, ESMEConfigWS.getInstance().addEsmeInfo("<esmes><esme><id>5</id><shortcode>555</shortcode><push-queue>pq5</push-queue>"
				+ "<pull-queue>lq5</pull-queue><protocol>http</protocol><http><username>u</username><password>p</password><mt-url>http://127.0.0.1:"
				+ server.getAddress().getPort() + "/mt?da=$(da)&amp;oa=$(oa)&amp;msg=$(msg)</mt-url></http></esme></esmes>"));
		assertEquals(0, ESMEManagerWS.getInstance().startESME(5));
	}

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Starts the push program and the queue writer, queues the messages once its ESME routes are
	 * loaded, and waits until n reached the report and retry tables; returns the program's output.
	 */
	String push(Class<?> program, int n, Action queue) throws Exception {
		TestSupport.Program mt = new TestSupport.Program(program);
		TestSupport.Program writer = new TestSupport.Program(QueueDBWriter.class);
		try {
			assertTrue(mt.waitFor("[Qlist]", 20000), mt.output());
			queue.run();
			waitCount("SELECT (SELECT COUNT(*) FROM deliver_report) + (SELECT COUNT(*) FROM retry_pushq)", n);
		} finally {
			mt.stop();
			writer.stop();
			server.stop(0);
		}
		return mt.output();
	}

	/** Runs the programs until the action returns, then stops them and this server. */
	void run(Action until, Class<?>... programs) throws Exception {
		List<TestSupport.Program> running = new ArrayList<TestSupport.Program>();
		try {
			for (Class<?> program : programs)
				running.add(new TestSupport.Program(program));
			until.run();
		} finally {
			for (TestSupport.Program program : running)
				program.stop();
			server.stop(0);
		}
	}

	/** Application 20 at this server, reached by keyword Q on the short code from the ESME, given operator 1. */
	void application(int nESMEId, String strShortcode) throws Exception {
		TestSupport.update("INSERT INTO master_operators (operator_id, operator_name, updated_on) VALUES (1, 'op1', NOW(3))");
		TestSupport.update("UPDATE valrivik_esme SET operator_id = 1 WHERE esme_id = " + nESMEId);
		TestSupport.update("INSERT INTO valrivik_services (service_id, service_name) VALUES (10, 'q')");
		TestSupport.update("INSERT INTO valrivik_application (app_id, service_id, app_type, mo_url, retries) VALUES (20, 10, 2, 'http://127.0.0.1:"
				+ server.getAddress().getPort() + "/mt?msg=$(msg)', 1)");
		TestSupport.update("INSERT INTO router_keywords (channel, operator_id, shortcode, keyword, service_id, app_id) VALUES (1, 1, '" + strShortcode + "', 'Q', 10, 20)");
	}

	/** Waits until the count the query gives reaches n. */
	static void waitCount(String strSQL, int n) throws Exception {
		long lEnd = System.currentTimeMillis() + 30000;
		while (Integer.parseInt(TestSupport.query(strSQL).get(0).get(0)) < n && System.currentTimeMillis() < lEnd)
			Thread.sleep(200);
		assertEquals(n, Integer.parseInt(TestSupport.query(strSQL).get(0).get(0)), strSQL);
	}

	static QManager qmanager() throws Exception {
		Properties props = new Properties();
		props.load(new FileInputStream(TestSupport.PROPS));
		QManager q = new QManager();
		assertTrue(q.init(props));
		return q;
	}

	/** The messages of a QManager queue, taken off it. */
	static List<Object> take(String strQueue) throws Exception {
		Object[] objs = qmanager().receive(strQueue);
		return (objs == null) ? new ArrayList<Object>() : Arrays.asList(objs);
	}

	/** The delivery reports as "trans_id report esme_id", by trans_id. */
	static List<String> reports() throws Exception {
		List<String> lst = new ArrayList<String>();
		for (List<String> row : TestSupport.query("SELECT trans_id, report, esme_id FROM deliver_report ORDER BY trans_id"))
			lst.add(String.join(" ", row));
		return lst;
	}

	static void put(String strQueue, int nESMEId, String strTID, String strDA, String strMsg, String strParams, int nRetries) throws Exception {
		SubmitMessage msg = new SubmitMessage();
		ShortMessage sms = new ShortMessage();
		msg.setShortMessage(sms);
		sms.setSource(new Address("555"));
		sms.setDestination(new Address(strDA));
		sms.setMessage(strMsg);
		sms.setExtraParams(strParams);
		msg.setESMEId(nESMEId);
		msg.setTID(strTID);
		msg.setRetryCount(nRetries);
		assertEquals(0, qmanager().insert(strQueue, msg, 0, new ArrayList<>(List.of(QManager.getPropBean("esmeid", "" + nESMEId, 6)))));
	}
}
