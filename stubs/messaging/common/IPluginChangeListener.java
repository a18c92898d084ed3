package messaging.common;

/** Stand-in for the messaging.common.IPluginChangeListener class that this code uses. */
public interface IPluginChangeListener {
	public boolean pluginChanged(String p0, PluginManager p1);
}
