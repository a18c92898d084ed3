package messaging.common;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stand-in for the framework's plug-in loader. A class is looked up in the program's class path,
 * then in the plug-in directory (class files by package path) and the jars given. Each load uses
 * a new class loader, so a changed class file is loaded anew; once a listener is added, a daemon
 * thread checks the class files of the plug-ins loaded from the directory every 5 seconds and
 * tells the listeners of each one that changed.
 */
public class PluginManager {
	URL[] m_URLs;
	File m_Dir = null;
	Hashtable<String, Long> m_Loaded = new Hashtable<String, Long>();
	ArrayList<IPluginChangeListener> m_Listeners = new ArrayList<IPluginChangeListener>();
	Thread m_Watcher = null;

	public PluginManager(String strPath, String[] arrJars) {
		ArrayList<URL> list = new ArrayList<URL>();
		try {
			if (strPath != null && strPath.length() > 0)
				list.add((m_Dir = new File(strPath)).toURI().toURL());
			for (int i = 0; arrJars != null && i < arrJars.length; i++)
				if (arrJars[i].trim().length() > 0)
					list.add(new File(arrJars[i].trim()).toURI().toURL());
		} catch (Exception ex) {
			System.out.println("PluginManager : " + ex);
		}
		m_URLs = list.toArray(new URL[0]);
	}

	File getFile(String strClass) {
		return new File(m_Dir, strClass.replace('.', '/') + ".class");
	}

	public Class loadClass(String strClass) throws ClassNotFoundException {
		Class cls = new URLClassLoader(m_URLs, PluginManager.class.getClassLoader()).loadClass(strClass);
		if (m_Dir != null && getFile(strClass).isFile())
			m_Loaded.put(strClass, getFile(strClass).lastModified());
		return cls;
	}

	public synchronized void addListener(IPluginChangeListener listener) {
		if (!m_Listeners.contains(listener))
			m_Listeners.add(listener);
		if (m_Watcher == null) {
			m_Watcher = new Thread(this::watch, "PluginManager");
			m_Watcher.setDaemon(true);
			m_Watcher.start();
		}
	}

	void watch() {
		while (true) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ex) {
				return;
			}
			for (String strClass : new ArrayList<String>(m_Loaded.keySet())) {
				long lModified = getFile(strClass).lastModified();
				if (lModified == m_Loaded.get(strClass))
					continue;
				m_Loaded.put(strClass, lModified);
				ArrayList<IPluginChangeListener> listeners;
				synchronized (this) {
					listeners = new ArrayList<IPluginChangeListener>(m_Listeners);
				}
				for (IPluginChangeListener listener : listeners) {
					try {
						listener.pluginChanged(strClass, this);
					} catch (Exception ex) {
						System.out.println("PluginManager : " + strClass + " reload failed : " + ex);
					}
				}
			}
		}
	}
}
