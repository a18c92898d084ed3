package messaging.common;

/** Stand-in for the framework's plug-in listener: told by PluginManager when a plug-in class it loaded has changed. */
public interface IPluginChangeListener {
	public boolean pluginChanged(String strClass, PluginManager manager);
}
