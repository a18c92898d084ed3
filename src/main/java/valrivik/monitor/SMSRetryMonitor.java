/*
 * Starts two SMSRetryThread workers from one config set, one with true and one with false as the
 * second init argument (called pull and push in the messages). It then sends a start alert and
 * registers a shutdown hook. main returns after setup, and the hook stops both workers and sends a
 * stop alert. If either init fails, the process exits with status 1 before the alert object is
 * created.
 */
package valrivik.monitor;

import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.DBConnector;

import valrivik.common.VALRIVIKUtil;
import valrivik.mq.SMSRetryThread;

public class SMSRetryMonitor
{
	static SMSRetryThread	m_ManagerPull	=	null;
	static SMSRetryThread	m_ManagerPush	=	null;
	static GWAlerts 	m_AlertObj		=	null;

	public static void main(String[] args) 
	{
		System.out.println("Platform  : MessagingGW [Version 2.1]");
		System.out.println("Component : SMSRetryMonitor subVersion : 01");
		System.out.println("-------------------------------------------");
		String 				strPropsFile	= null;
		if( args.length > 0 )
		{
			strPropsFile	= args[ 0 ];
			if(strPropsFile == null || strPropsFile.length() == 0)
			{
				System.out.println("Loading Properties Failed. for path: " + strPropsFile);
			}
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
		else
		{
			System.out.println("ConfigSet properties loaded.");
		}
		try {
			// Uses the same pool naming as the other monitors: "default" unless dbpool.name is
			// set. On failure main returns without starting either worker.
			String poolName = System.getProperty("dbpool.name");
			poolName = poolName == null ? "default" : poolName;
			System.setProperty("dbpool.instance.name", poolName);
			DBConnector.createDataSource(poolName, props);
		} catch (Exception e)
		{
			System.out.println("DBConnector failed : " + e.getMessage());
			return;
		}
		// The logging flag passed to both workers is true only when exactly two arguments are
		// given; the second argument's value itself is not read.
		boolean bLogger		=	args.length == 2 ? true : false;	
		m_ManagerPull	=	new SMSRetryThread(); 
		if(m_ManagerPull.init( props, true, bLogger ))
		{
			m_ManagerPull.startRetry();
		}
		else
		{
			System.out.println("SMSRetryMonitor pull Init() failed.");
			System.exit(1);
		}	
		m_ManagerPush	=	new SMSRetryThread(); 
		if(m_ManagerPush.init( props, false, bLogger ))
		{
			m_ManagerPush.startRetry();
		}
		else
		{
			System.out.println("SMSRetryMonitor push Init() failed.");
			System.exit(1);
		}	
		m_AlertObj		= 	GWAlerts.getInstance( props );
		m_AlertObj.generateAlert("201103", "SMSRetryMonitor", "", 
						1, 
						0, 
						"SMS RetryMonitor Started");
		System.out.println("SMSRetryMonitor Started.");	
		// Registered last, so the hook only exists once both workers have started and m_AlertObj
		// is set.
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());	
	}

	static class ShutdownThread extends Thread
	{
	 	public void run() 
        {
			System.out.println("Shutdown Thread invoked");
			// Stops pull, then push; the stop alert is sent only after both calls return.
			m_ManagerPull.stopRetry();
			m_ManagerPush.stopRetry();	
			System.out.println("SMSRetryMonitor Stopped");	
			m_AlertObj.generateAlert("201103", "SMSRetryMonitor", "", 
							1, 
							0, 
							"SMS RetryMonitor Stopped" );
		}
	}
}
