package messaging.common;

import java.util.Properties;

/** Stand-in for the messaging.common.ServiceKeyManager class that this code uses. */
public class ServiceKeyManager {
	public ServiceKeyManager() {
	}

	public String getQname(String p0, int p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean init(Properties p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void startThread() {
		throw new UnsupportedOperationException("issue 5");
	}
}
