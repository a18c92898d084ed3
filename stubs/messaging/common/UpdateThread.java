package messaging.common;

import java.util.Properties;
import messaging.alerts.GWAlerts;

/** Stand-in for the messaging.common.UpdateThread class that this code uses. */
public class UpdateThread {
	public UpdateThread() {
	}

	public BlockingQueue getQueue() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean init(Properties p0, BlockingQueue p1, GWAlerts p2, String p3) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setName(String p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void startProcess() {
		throw new UnsupportedOperationException("issue 5");
	}
}
