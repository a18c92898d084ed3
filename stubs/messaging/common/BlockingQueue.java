package messaging.common;

import java.util.LinkedList;

/** Stand-in for the framework's in-memory FIFO handed between threads; a taker waits a bounded time. */
public class BlockingQueue {
	LinkedList<Object> m_List = new LinkedList<Object>();

	public BlockingQueue() {
	}

	public synchronized void insert(Object obj) {
		m_List.addLast(obj);
		notifyAll();
	}

	public void add(String str) {
		insert(str);
	}

	/** Takes the oldest element, waiting up to lTimeout milliseconds; null when none arrived. */
	public synchronized Object removeWithInTime(long lTimeout) {
		long lEnd = System.currentTimeMillis() + lTimeout;
		while (m_List.isEmpty()) {
			long lWait = lEnd - System.currentTimeMillis();
			if (lWait <= 0)
				return null;
			try {
				wait(lWait);
			} catch (InterruptedException ex) {
				return null;
			}
		}
		return m_List.removeFirst();
	}

	public synchronized int size() {
		return m_List.size();
	}
}
