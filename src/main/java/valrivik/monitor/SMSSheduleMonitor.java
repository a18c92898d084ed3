/*
 * Runs one SMSScheduleThread for a named instance. It loads the config set, creates the database
 * pool and a QManager, builds the schedule thread on that QManager and starts its push work. After
 * the start alert, main sleeps forever and keeps the process alive until the JVM shuts down and
 * the hook runs. The hook stops the schedule thread before deinitialising the QManager it was
 * built on.
 */
package valrivik.monitor;

import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.DBConnector;

import queue.manager.QManager;

import valrivik.common.VALRIVIKUtil;
import valrivik.mq.SMSScheduleThread;

public class SMSSheduleMonitor
{
	static GWAlerts 	m_AlertObj		=	 null;
	static int 			nState			=	 0;
	static boolean 		qFlag			=	 true;
	static String 		strInstance;
	static QManager 	m_QManager		=	 null;
	static SMSScheduleThread   objMQThread    = null;

	public static void main(String[] args) throws Exception
	{
		System.out.println("Platform  : MessagingGW [Version 2.1]");
		System.out.println("Component : SMSScheduleMonitor subVersion : 01");
		System.out.println("-------------------------------------------");
		String 				strPropsFile 	= null;
		if( args.length > 0 )
		{
			strPropsFile 	= args[ 0 ];
		}	
		else
		{
			System.out.println("Loading Properties Failed. for path: " + strPropsFile);
			System.exit( 1 );
		}
		Properties 			props 		= VALRIVIKUtil.loadConfigSet( strPropsFile );
		if( props == null )
		{
			System.out.println("Loading Properties Failed. for path: " + strPropsFile);
			System.exit( 1 );
		}

		// The instance name comes from the second argument only when exactly two arguments are
		// given; otherwise "INS" is used. It also labels the alert component, as in
		// "SMSScheduleMonitor-INS".
		strInstance	 			= 		args.length == 2 && args[ 1 ] != null 
										? 
										args[ 1 ]
										:
										"INS"
										;
														
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());	
		try {
			String poolName = System.getProperty("dbpool.name");
			poolName = poolName == null ? "default" : poolName;
			System.setProperty("dbpool.instance.name", poolName);
			DBConnector.createDataSource(poolName, props);
		} catch (Exception e)
		{
			System.out.println("DBConnector failed : " + e.getMessage());
			return;
		}
			// m_QManager starts null, so this always creates and initialises one here. If its init
			// fails, main returns without starting the schedule thread.
			if(m_QManager == null)
			{
				m_QManager	= new QManager();
				if(!m_QManager.init( props ))
				{
					System.out.println("QManager Initialization failed for PushThreads.");
					return;
				}
			}

		    objMQThread    =   new SMSScheduleThread(m_QManager, strInstance); 
            if(!objMQThread.init(props))
            {
                System.out.println("init() failed");
                return;
            }
			objMQThread.startPush();
			m_AlertObj		= 	GWAlerts.getInstance( props );
			m_AlertObj.generateAlert("201104", "SMSScheduleMonitor-" + strInstance, "", 
											1, 
											0, 
											"SMS ScheduleMonitor Started");
			// Keeps main alive indefinitely; shutdown happens only through the JVM hook.
			while(true)
			{
				try {Thread.sleep(1000); } catch( Exception ex){}
			}
		}

	static class ShutdownThread extends Thread
	{
		public void run() 
		{ 
			System.out.println("Shutdown Thread Started");
			// nState is not changed anywhere else in this class, so it stays 0 and the hook goes
			// straight past the wait loop below.
			if(nState == 1)
			{
				nState	= 2;
			}
			System.out.println("Stopping PushQ monitoring");

			while( nState == 2 )
			{
				try{Thread.sleep(100);} catch(Exception ex){}
			}
			// The thread is stopped before m_QManager.deinit(), since it was built with that
			// QManager.
			objMQThread.stopPush();	
			
			if(m_QManager != null)
				m_QManager.deinit();
			System.out.println("Shutdown Thread Completed");
			m_AlertObj.generateAlert("201104", "SMSScheduleMonitor-" + strInstance, "", 
							1, 
							0, 
							"SMS ScheduleMonitor Stopped");
		}
	}
}
