package messaging.common;

/** Stand-in for the messaging.common.PluginManager class that this code uses. */
public class PluginManager {
	public PluginManager(String p0, String[] p1) {
	}

	public void addListener(IPluginChangeListener p0) {
		throw new UnsupportedOperationException("issue 3");
	}

	public Class loadClass(String p0) {
		throw new UnsupportedOperationException("issue 3");
	}
}
