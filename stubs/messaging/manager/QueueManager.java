package messaging.manager;

import java.util.ArrayList;
import java.util.Properties;

/** Stand-in for the messaging.manager.QueueManager class that this code uses. */
public class QueueManager {
	public int addQueue(Queue p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static QueueManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int deleteQueue(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getQueueConnectors() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String[] getQueueHandlers() {
		throw new UnsupportedOperationException("issue 3");
	}

	public ArrayList getQueueHandlersList() {
		throw new UnsupportedOperationException("issue 3");
	}

	public Queue[] getQueueList(String p0, int p1, ArrayList p2) {
		throw new UnsupportedOperationException("issue 3");
	}

	public ArrayList getQueueNameList(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public Queue getQueueObj(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public Queue[] getQueueSize() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getQueueSize(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int updateQueue(Queue p0) {
		throw new UnsupportedOperationException("issue 3");
	}
}
