package com.imi.perfcounters;

import java.util.Hashtable;

/**
 * Stand-in for the framework's performance counter registry. Counters are kept in memory, one
 * registry per component and instance; nothing is published to a counter server.
 */
public class PerfRegistry {
	static Hashtable<String, PerfRegistry> m_Registries = new Hashtable<String, PerfRegistry>();
	Hashtable<String, PerfIncrement> m_Counters = new Hashtable<String, PerfIncrement>();

	public static synchronized PerfRegistry getInstance(String strComponent, String strInstance, int nInterval, String strServer, int nPort, String strSource) {
		String strKey = strComponent + "/" + strInstance;
		PerfRegistry reg = m_Registries.get(strKey);
		if (reg == null) {
			reg = new PerfRegistry();
			m_Registries.put(strKey, reg);
		}
		return reg;
	}

	public synchronized PerfIncrement registerCounter(String strCategory, String strName, boolean bRate, String strDescription) {
		String strKey = strCategory + "/" + strName;
		PerfIncrement counter = m_Counters.get(strKey);
		if (counter == null) {
			counter = new PerfIncrement();
			m_Counters.put(strKey, counter);
		}
		return counter;
	}
}
