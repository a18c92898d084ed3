package messaging.manager;

import java.util.Properties;

/** Stand-in for the messaging.manager.ConfigsetManager class that this code uses. */
public class ConfigsetManager {
	public int addConfigset(Configset p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static ConfigsetManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteConfigset(String p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public Configset[] getConfigsetList(String p0, int p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateConfigset(Configset p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
