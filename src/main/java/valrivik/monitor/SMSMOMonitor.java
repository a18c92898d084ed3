package valrivik.monitor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.DBConnector;
import messaging.manager.Queue;

import queue.manager.QManager;

import valrivik.common.VALRIVIKUtil;
import valrivik.mo.MOESMEManager;
import valrivik.mo.MORouterManager;
import valrivik.mq.SMSPullThread;

/**
 * Polls the live pull queue list once a second and keeps one SMSPullThread per queue that has
 * subscribed ESMEs, limited by the optional queue list. A thread is stopped and dropped when its
 * queue loses all ESMEs.
 */
public class SMSMOMonitor {

	static MORouterManager m_Router = null;
	static MOESMEManager objESMEManager = null;
	static Hashtable pullTable = new Hashtable();
	static GWAlerts m_AlertObj = null;
	/**
	 * 0 = not running or loop finished, 1 = polling, 2 = stop requested by the shutdown hook,
	 * which waits for main to set 0 before stopping threads.
	 */
	static int nState = 0;
	static ArrayList<String> m_QList = new ArrayList<String>();
	/**
	 * True means no queue list was given and every live queue qualifies.
	 */
	static boolean qFlag = true;
	static String strInstance;
	static QManager m_objQMgr = null;

	/**
	 * This is the main method to initialize SMSMOMonitor.
	 * <p>
	 * This initializes the DBPool, MORouter, ESME Manager, Monitor for inbound pull threads.
	 * </p>
	 * 
	 * @param args
	 *            This parameter will be the name of the properties file and optionally a comma-separated queue list Create Pull Thread Objects
	 *            for each PullQ and start the Pull Threads Adds Shutdown Hook to Runtime
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		System.out.println("Platform  : MessagingGW [Version 2.1]");
		System.out.println("Component : SMSMOMonitor subVersion : 01");
		System.out.println("-------------------------------------------");

		String strQList = null;

		String strPropsFile = null;
		if (args.length > 0) {
			strPropsFile = args[0];

			// The queue list is read only with at least three arguments, so a list always comes
			// together with an instance name in args[2].
			if (args.length > 2)
				strQList = args[1];

			if (strPropsFile == null || strPropsFile.length() == 0) {
				System.out.println("Loading Properties Failed. for path: "
						+ strPropsFile);
			}

			// Filter PullQueues for the instance list
			if (strQList != null && strQList.length() > 0) {
				// Names are not trimmed: "q1, q2" stores " q2", which will not match "q2".
				String strQ[] = strQList.split(",");
				if (strQ != null && strQ.length > 0) {
					for (int i = 0; i < strQ.length; i++) {
						m_QList.add(strQ[i]);
					}
				}
				qFlag = false;
			}
		} else {
			System.out.println("Loading Properties Failed. for path: "
					+ strPropsFile);
			System.exit(1);
		}

		Properties props = VALRIVIKUtil.loadConfigSet(strPropsFile);
		if (props == null) {
			System.out.println("Loading Properties Failed. for path: "
					+ strPropsFile);
			System.exit(1);
		}

		strInstance = ((args.length >= 3) && (args[2] != null)) ? args[2]
				: "mo";
		// Only the presence of a fourth argument matters; its value is never read.
		boolean bLogger4j = (args.length >= 4) ? true : false;

		try {
			String poolName = System.getProperty("dbpool.name");
			poolName = (poolName == null) ? "default" : poolName;
			System.setProperty("dbpool.instance.name", poolName);
			DBConnector.createDataSource(poolName, props);
		} catch (Exception e) {
			System.out.println("DBConnector failed : " + e.getMessage());
			return;
		}

		// Start MORouter instance
		m_Router = MORouterManager.createInstance(props);
		if (m_Router == null) {
			System.out.println("MORouterManager init() Failed");
			System.exit(1);
		}

		// Start ESMEManager instance
		objESMEManager = MOESMEManager.createInstance(props);
		if (objESMEManager == null) {
			System.out.println("MOESMEManager init() Failed");
			System.exit(1);
		}
				
		m_AlertObj = GWAlerts.getInstance(props);
		
		m_AlertObj.generateAlert("201201", "SMSMOMonitor-" + strInstance, "", 1, 0, "SMS MOMonitor Started");
		nState = 1;

		// Add Shutdown Hook to Runtime. When JVM shutdown happens this thread will execute first for cleanup.
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());

		while (nState == 1) {
			// From ESMEManager get list of PullQs which are active
			Queue[] queues = objESMEManager.getLivePullQList();

			if (queues != null && queues.length > 0) {
				// Created once, on the first non-empty queue list, and shared by every pull
				// thread; a failed init ends main and releases the shutdown hook.
				if(m_objQMgr == null){
					m_objQMgr = new QManager();
					if(!m_objQMgr.init(props)){
						System.out.println("QManger init() failed.");
						nState = 0;
						return;
					}
				}				
				for (int i = 0; i < queues.length; i++) {
					String strQ = queues[i].getQname();

					// Unlike the push monitors, every live pull queue is considered, with no
					// queue-type check.
					SMSPullThread pull = (SMSPullThread) pullTable.get(strQ);
					if (pull != null) {
						String strEsmeIds = objESMEManager
								.getPullQESMEIds(strQ);

						if (strEsmeIds == null || strEsmeIds.length() == 0) {
							// Stop PullThread for the corresponding PullQ as no ESME subscribes to it
							pull.stopPull();
							// Removing the entry lets a later pass recreate the thread if ESMEs
							// subscribe again.
							pullTable.remove(strQ);
						}
					} else {
						// Filter PullQueues for the instance queue list if provided
						if ((m_QList != null && m_QList.contains(strQ)) || qFlag) {
							String strEsmeIds = objESMEManager.getPullQESMEIds(strQ);

							if (strEsmeIds != null && strEsmeIds.length() > 0) {
								// Create PullThread for PullQs with ESMEs subscribed
								pull = new SMSPullThread(queues[i],m_Router, objESMEManager, m_objQMgr, strInstance);
								pull.setName(queues[i].getQname());
								if (pull.init(props, bLogger4j)) {
									System.out.println("Starting Pull Thread : "+ pull.getName());
									pull.startPull();
									pullTable.put(strQ, pull);
								} else {
									System.out.println("Pull Thread Init failed. For : "+ strQ);
									m_AlertObj.generateAlert("201201", "SMSMOMonitor", strQ, 1, 4, "Pull Thread initialization failed. For : "+ strQ);
								}
								// Two-second gap after each create attempt, including a failed
								// init.
								try {
									Thread.sleep(2000);
								} catch (Exception ex) {
									
								}
							}
						}
					}
				}
			}

			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				
			}
		}
		// Releases the shutdown hook waiting on state 2.
		nState = 0;
	}

	/**
	 * Class for Shutdown Handler
	 * <p>
	 * This is invoked on system shutdown e.g. kill <processid> command with SIGTERM(15) attr. In case of
	 * 'kill -9 <processid>' this won't get invoked.
	 */
	static class ShutdownThread extends Thread {
		public void run() {
			System.out.println("Shutdown Thread Started");

			if (nState == 1)
				nState = 2;

			System.out.println("Stopping PullQ monitoring");
			while (nState == 2) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					
				}
			}

			// Iterate throught PullTable and call stopPull for all the threads to stop them.
			Iterator itr = pullTable.keySet().iterator();
			while (itr.hasNext()) {
				String strQ = (String) itr.next();
				SMSPullThread pull = (SMSPullThread) pullTable.get(strQ);
				System.out.println("Stopping Pull Thread : " + strQ);
				pull.stopPull();
			}

			if (m_objQMgr != null)
				m_objQMgr.deinit();

			System.out.println("Shutdown Thread Completed");
			m_AlertObj.generateAlert("201201", "SMSMOMonitor-" + strInstance, "", 1, 0, "SMS MOMonitor Stopped");
		}
	}
}
