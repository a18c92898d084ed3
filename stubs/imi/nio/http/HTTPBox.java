package imi.nio.http;

import java.util.LinkedList;

/**
 * Stand-in for the framework's asynchronous HTTP engine. addRequest queues a client and returns
 * at once; up to the maximum in process run at a time, each on its own thread, and each client
 * calls its listeners back when done. Pending counts the queued clients not yet started.
 */
public class HTTPBox {
	LinkedList<HTTPClient> m_Pending = new LinkedList<HTTPClient>();
	int m_nMaxInProcess = 10;
	int m_nProcessing = 0;
	boolean m_bInit = false;

	public HTTPBox() {
	}

	public synchronized void init() {
		m_bInit = true;
	}

	public synchronized void setMaxInProcess(int nMax) {
		m_nMaxInProcess = nMax;
	}

	/** False when the box was not initialised. */
	public synchronized boolean addRequest(HTTPClient client) {
		if (!m_bInit)
			return false;
		m_Pending.addLast(client);
		dispatch();
		return true;
	}

	public synchronized int getPending() {
		return m_Pending.size();
	}

	public synchronized int getProcssing() {
		return m_nProcessing;
	}

	synchronized void dispatch() {
		while (m_nProcessing < m_nMaxInProcess && !m_Pending.isEmpty()) {
			final HTTPClient client = m_Pending.removeFirst();
			m_nProcessing++;
			Thread t = new Thread(() -> {
				try {
					client.execute();
				} finally {
					done();
				}
			}, "HTTPBox");
			t.setDaemon(true);
			t.start();
		}
	}

	synchronized void done() {
		m_nProcessing--;
		dispatch();
	}
}
