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
import valrivik.mq.SMSPushThread;

/**
 * Polls the live push queue list once a second and keeps one SMSPushThread per type-1 queue that
 * has subscribed ESMEs, limited by the optional queue list. A thread is stopped and dropped when
 * its queue loses all ESMEs.
 */
public class SMSMTMonitor {

	static MOESMEManager objESMEManager = null;
	static Hashtable pushTable = new Hashtable();
	static GWAlerts m_AlertObj = null;
	/**
	 * 0 = not running or loop finished, 1 = polling, 2 = stop requested by the shutdown hook. The
	 * hook waits for main to set 0, so pushTable no longer changes while it is walked.
	 */
	static int nState = 0;
	static ArrayList<String> m_QList = new ArrayList<String>();
	/**
	 * True means no queue list was given and every live queue qualifies.
	 */
	static boolean qFlag = true;
	static String strInstance;
	static QManager m_QManager = null;

	/**
	 * This is the main method to initialize SMSMTMonitor.
	 * <p>
	 * This initializes the DBPool, ESME Manager, Push Thread monitor.
	 * </p>
	 * 
	 * @param args
	 *            This parameter will be the name of the properties file and optionally a comma-separated queue list Create Push Thread
	 *            Objects for each PushQ and starts the Push Thread Adds Shutdown Hook to
	 *            Runtime
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		System.out.println("Platform  : MessagingGW [Version 2.1]");
		System.out.println("Component : SMSMTMonitor subVersion : 01");
		System.out.println("-------------------------------------------");

		// Read the Properties file, queue list and instance submitted. If the properties loading fails, then the monitor will not start.
		String strQList = null;
		String strPropsFile = null;
		if (args.length > 0) {
			strPropsFile = args[0];
			
			// The queue list is args[1]; a third argument sets the instance.
			if (args.length > 1)
				strQList = args[1];

			if (strPropsFile == null || strPropsFile.length() == 0) {
				System.out.println("Loading Properties Failed. for path: "+ strPropsFile);
			}

			// Filter PushQueues for the instance queue list if provided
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
			System.out.println("Loading Properties Failed. for path: "+ strPropsFile);
			System.exit(1);
		}

		Properties props = VALRIVIKUtil.loadConfigSet(strPropsFile);
		if (props == null) {
			System.out.println("Loading Properties Failed. for path: "+ strPropsFile);
			System.exit(1);
		}

		try {
			String poolName = System.getProperty("dbpool.name");
			poolName = (poolName == null) ? "default" : poolName;
			System.setProperty("dbpool.instance.name", poolName);
			DBConnector.createDataSource(poolName, props);
		} catch (Exception e) {
			System.out.println("DBConnector failed : " + e.getMessage());
			return;
		}

		// Defaults to "mt" unless exactly three arguments are given.
		strInstance = ((args.length == 3) && (args[2] != null)) ? args[2] : "mt";

		// Start ESMEManager instance
		objESMEManager = MOESMEManager.createInstance(props);
		if (objESMEManager == null) {
			System.out.println("Init ESMEManager Failed");
			System.exit(1);
		}

		m_AlertObj = GWAlerts.getInstance(props);
		
		m_AlertObj.generateAlert("201301", "SMSMTMonitor", "", 1, 0, "SMS MTMonitor Started");

		nState = 1;

		// Add Shutdown Hook to Runtime. When JVM shutdown happens this thread will execute first for cleanup.
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());

		while (nState == 1) {
			// From ESMEManager get list of PushQs which are active
			Queue[] queues = objESMEManager.getLivePushQList();

			if (queues != null && queues.length > 0) {
				// Created once, on the first non-empty queue list, and shared by every push
				// thread; a failed init ends main and releases the shutdown hook.
				if (m_QManager == null) {
					m_QManager = new QManager();
					if (!m_QManager.init(props)) {
						System.out.println("QManager Initialization failed for PushThreads.");
						nState = 0;
						return;
					}
				}
				for (int i = 0; i < queues.length; i++) {
					Queue q = queues[i];
					String strQ = queues[i].getQname();

					// Create PushThread only for outbound pushQueue
					if (q.getQtype() == 1) {
						SMSPushThread push = (SMSPushThread) pushTable.get(strQ);
						if (push != null) {
							String strEsmeIds = objESMEManager.getPushQESMEIds(strQ);

							if (strEsmeIds == null || strEsmeIds.length() == 0) {
								// Stop PushThread for the corresponding PushQ as no ESME subscribes to it
								push.stopPush();
								// Removing the entry lets a later pass recreate the thread if
								// ESMEs subscribe again.
								pushTable.remove(strQ);
							}
						} else {
							// Filter PushQueues for the instance queue list if provided
							if ((m_QList != null && m_QList.contains(strQ)) || qFlag) {
								String strEsmeIds = objESMEManager.getPushQESMEIds(strQ);

								if (strEsmeIds != null && strEsmeIds.length() > 0) {
									// Create PushThread for PushQs with ESMEs
									push = new SMSPushThread(queues[i].getQname(), objESMEManager ,m_QManager, strInstance);
									push.setName(queues[i].getQname());
									if (push.init(props)) {
										System.out.println("Starting Push Thread : "+ push.getName());
										push.startPush();
										pushTable.put(strQ, push);
									} else {
										System.out.println("Push Thread Init failed. For : " + strQ);
										m_AlertObj.generateAlert("201301", "SMSMTMonitor", strQ, 1, 4, "Push Thread initialization failed. For : "+ strQ);
									}
									// Spaces out thread starts; taken after every create attempt,
									// including a failed init.
									try {
										Thread.sleep(1000);
									} catch (Exception ex) {
										
									}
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
	 * This is invoked on system shutdown e.g. kill <processid> command with SIGTERM(15) attr.
	 * In case of 'kill -9 <processid>' this won't get invoked.
	 */
	static class ShutdownThread extends Thread {
		public void run() {
			System.out.println("Shutdown Thread Started");

			// Only a running loop (state 1) is moved to 2; from any other state the hook goes
			// straight on to stopping threads.
			if (nState == 1)
				nState = 2;

			System.out.println("Stopping PushQ monitoring");
			while (nState == 2) {

				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					
				}
			}

			// Iterate throught PushTable and call stopPush for all the threads to stop them.
			Iterator itr = pushTable.keySet().iterator();
			while (itr.hasNext()) {
				String strQ = (String) itr.next();
				SMSPushThread push = (SMSPushThread) pushTable.get(strQ);
				System.out.println("Stopping Push Thread : " + strQ);
				push.stopPush();
			}

			// deinit runs after all push threads have been told to stop, since they share this
			// QManager.
			if (m_QManager != null)
				m_QManager.deinit();

			System.out.println("Shutdown Thread Completed");
			m_AlertObj.generateAlert("201301", "SMSMTMonitor", "", 1, 0, "SMS MTMonitor Stopped");
		}
	}
}
