package messaging.manager;

import java.util.Properties;

/** Stand-in for the messaging.manager.ConfigManager class that this code uses. */
public class ConfigManager {
	public int addConfigset(ConfigForm p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public static ConfigManager createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int deleteConfigset(String p0, String p1) {
		throw new UnsupportedOperationException("issue 8");
	}

	public ConfigForm[] getConfigsetList(String p0, String p1, int p2) {
		throw new UnsupportedOperationException("issue 8");
	}

	public int updateConfigset(ConfigForm p0) {
		throw new UnsupportedOperationException("issue 8");
	}
}
