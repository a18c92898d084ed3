package valrivik.monitor;

import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.DBConnector;

import valrivik.common.VALRIVIKUtil;
import valrivik.mo.MultipartPullThread;

/** Starts the multipart MO pull thread and keeps the process running.
 */

public class MultipartMOMonitor {

	static MultipartPullThread m_MultipartThread = null;
	static GWAlerts m_AlertObj = null;
	/**
	 * Shutdown handshake state: 0 before start, 1 once running, 2 when the shutdown hook has asked
	 * to stop; the hook waits while it stays at 2.
	 */
	static int nState = 0;
	static String strInstance;
	
	/** This is the main method to initialize MultipartMOMonitor.
	 * 
	 * @param args
	 *            The name of the properties file and optionally the instance name
	 * @throws Exception
	 */
	 public static void main(String[] args) throws Exception {
		 
		 	System.out.println("Platform  : MessagingGW [Version 2.1]");
	        System.out.println("Component : MultipartMOMonitor subVersion : 01");
	        System.out.println("-------------------------------------------");
	        
	        // Read the Properties file submitted. If the properties loading fails, then the monitor will not start.
	        String strPropsFile = null;
	        if(args.length > 0){
	            strPropsFile = args[0];
	            if(strPropsFile == null || strPropsFile.length() == 0){
	                System.out.println("Loading Properties Failed. for path: " + strPropsFile);
	            }
	        }
	        else{
	            System.out.println("Loading Properties Failed. for path: "+ strPropsFile);
	            System.exit(1);
	        }
	        Properties props = VALRIVIKUtil.loadConfigSet(strPropsFile);
	        if(props == null){
	            System.out.println("Loading Properties Failed. for path: " + strPropsFile);
	            System.exit(1);
	        }
	        
	        // Instance name comes from args[1] only when exactly two arguments are given;
	        // otherwise "mo" is used.
	        strInstance = ((args.length == 2) && (args[1]!=null)) ? args[1] : "mo";
	        
	        try {   
	            String poolName = System.getProperty("dbpool.name");
	            poolName = (poolName == null) ? "default" : poolName;
	            System.setProperty("dbpool.instance.name", poolName);
	            DBConnector.createDataSource(poolName, props);
	         } catch (Exception e) {
	             System.out.println("DBConnector failed : " + e.getMessage());
	             return;
	         }
	        
	         m_AlertObj = GWAlerts.getInstance(props);
		        
		     // The start alert is raised before the pull thread is created, so it is sent even
		     // when init() fails.
		     m_AlertObj.generateAlert("201201", "MULTIPARTMOMonitor", "", 1, 0, "MultipartMOMonitor Started");
	        
	        m_MultipartThread = new MultipartPullThread(strInstance);
	        if(m_MultipartThread.init(props,m_AlertObj, true)){
	           try {
	                System.out.println("Starting MultipartMOMonitor");
	                m_MultipartThread.startPull();
	                nState = 1;
	                // Add Shutdown Hook to Runtime. When JVM shutdown happens this thread will execute first for cleanup.
	                Runtime.getRuntime().addShutdownHook(new ShutdownThread());
	                // Keeps main alive until the shutdown hook asks to stop; interruptions of the sleep are ignored.
	                while (nState == 1) {
	                    try {
	                        Thread.sleep(1000);
	                    } catch (Exception ex) {
	                    }
	                }
	                nState = 0;
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	 }
		
	 /**
	 * Class for Shutdown Handler
	 */
	static class ShutdownThread extends Thread {
		public void run() {
			System.out.println("Shutdown Thread Started");

			// Only a running monitor (state 1) is moved to 2; from any other state the hook goes
			// straight on to stopping the pull thread.
			if (nState == 1)
				nState = 2;

			System.out.println("Stopping MultipartMOMonitor");
			while (nState == 2) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}

			// Stops the pull thread before the stop alert, so the alert follows a completed stop.
			m_MultipartThread.stopPull();

			System.out.println("Shutdown Thread Completed");

			m_AlertObj.generateAlert("201201",
					"MULTIPARTMOMonitor", "", 1,
					0, "MultipartMOMonitor Stopped");
		}
	}
}
