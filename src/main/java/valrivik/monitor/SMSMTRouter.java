/*
 * Starts the MT routing process. It loads the config set named by the first argument, sets up the
 * database pool, the alert sender and a MOESMEManager, then loops to start one SMSRouterThread per
 * queue name. Queue names come from the comma-separated second argument or, when none is given,
 * from the database query in getFTPInboundQueues. Started routers are kept in routerTable by queue
 * name, so each queue gets at most one router across passes. The shared nState field is a
 * handshake with ShutdownThread: 1 keeps the loop running, the hook sets 2, and main sets 0 once
 * the loop has exited.
 */
package valrivik.monitor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.DBConnector;

import queue.manager.QManager;

import valrivik.common.VALRIVIKUtil;
import valrivik.mo.MOESMEManager;
import valrivik.mq.SMSRouterThread;

public class SMSMTRouter
{
	/**
	 * Maps each queue name to its started SMSRouterThread. Only routers whose init succeeded are
	 * stored, which is what lets a failed queue be tried again on the next pass.
	 */
	static Hashtable routerTable		=	 new Hashtable();
	static GWAlerts 	m_AlertObj		=	 null;
	static int 			nState			=	 0;
	static ArrayList 	m_QList			=	 new ArrayList();
	/**
	 * Stays true until a queue list is given on the command line; while it is true, queue names
	 * are fetched from the database.
	 */
	static boolean 		qFlag			=	 true;
	static String 		strInstance;
	static QManager 	m_QManager		=	 null;
	static MOESMEManager	m_ESMEManager = null;

	public static void main(String[] args) throws Exception
	{
		System.out.println("Platform  : MessagingGW [Version 2.1]");
		System.out.println("Component : SMSMTRouter subVersion : 01");
		System.out.println("-------------------------------------------");
		String 				strQList 		= null;
		String 				strPropsFile 	= null;
		if( args.length > 0 )
		{
			strPropsFile 	= args[ 0 ];
			if(args.length > 1)
				strQList	= args[ 1 ];
			
			if(strPropsFile == null || strPropsFile.length() == 0)
			{
				System.out.println("Loading Properties Failed. for path: " + strPropsFile);
			}
			if(strQList != null && strQList.length() > 0)
			{
				// Splits on bare commas with no trimming, so "q1,q2" gives the two entries q1 and
				// q2, while "q1, q2" keeps a leading space on the second name.
				String[] strQ = strQList.split(",");
				if(strQ != null && strQ.length > 0)
				{
					for(int i =  0; i < strQ.length ; i++)
						m_QList.add(strQ[i]);
				}
				qFlag	=	false;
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
		try {
			// The pool name is "default" unless the dbpool.name system property is set, and it is
			// copied into dbpool.instance.name before the data source is created. A failure here
			// ends main before any router starts.
			String poolName = System.getProperty("dbpool.name");
			poolName = poolName == null ? "default" : poolName;
			System.setProperty("dbpool.instance.name", poolName);
			DBConnector.createDataSource(poolName, props);
		} catch (Exception e)
		{
			System.out.println("DBConnector failed : " + e.getMessage());
			return;
		}

		// The optional third argument names the instance handed to every router; without it "mt"
		// is used.
		strInstance	 			= 		args.length > 2 && args[ 2 ] != null 
										? 
										args[ 2 ]
										:
										"mt"
										;
														
		m_AlertObj		= 	GWAlerts.getInstance( props );
		m_AlertObj.generateAlert("201301", "SMSMTRouter", "", 
						1, 
						0, 
						"SMS MTRouter Started");
		// Set before the loop and before the hook is registered, so the hook sees a running state
		// and asks the loop to stop.
		nState	=	1;
		// Initialize ESME Manager
		m_ESMEManager		=	MOESMEManager.createInstance( props );
		if (m_ESMEManager == null )
		{
			System.out.println("MOESMEManager init() Failed");
			System.exit(1);
		}
		System.out.println("Qmanager Initialized. Starting Queues :" + strQList);
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());	
		while(nState == 1)
		{
			// The database is queried only while the list is empty, so once queues are found the
			// set stays fixed for the life of the process.
			if(qFlag && m_QList.isEmpty())
			{
				m_QList = getFTPInboundQueues( props );
				// A failed query gives null; the list stays empty and the query runs again next pass.
				if( m_QList == null )
					m_QList = new ArrayList();
			}
			// Each pass sleeps one second per queue plus one more second. With three queues a pass
			// takes about four seconds, even when every router already exists.
			for(int i = 0; i < m_QList.size(); i++)
			{
				String strQName = (String)m_QList.get(i);
				SMSRouterThread	router = (SMSRouterThread)routerTable.get(strQName);
				// A router whose init fails is not stored, so it is rebuilt and retried on every
				// pass, and each attempt raises a new alert.
				if(router == null)
				{
					router	= new SMSRouterThread(strQName, strInstance, m_ESMEManager);
					router.setName(strQName);
					if(router.init( props )) 
					{
						System.out.println("Starting Router Thread : " + router.getName());
						router.startThread();
						routerTable.put(strQName, router);
					}
					else
					{
						System.out.println("Router Thread Init failed. For : " +
											strQName);
						m_AlertObj.generateAlert("201301", "SMSMTRouter", strQName, 
								1, 
								4, 
								"Router Thread initialization failed. For : " + strQName);
					}
				}
				try{Thread.sleep(1000);} catch(Exception ex){}
			}
			try{Thread.sleep(1000);} catch(Exception ex){}
		}
		// Reached after the hook sets nState to 2. Setting 0 releases the hook, which is waiting
		// for this before it stops the routers.
		nState	=	0;
	}

        /**
         * Returns the queue names selected by the configured "select.ftp.appq" query.
         *
         * @param props Config set properties list
         * @return ArrayList List of Queue names, or null on failure
         */
        public static ArrayList<String> getFTPInboundQueues(Properties props)
        {
                Statement stmt = null;
                ResultSet res = null;
                Connection conConfig = null;
                try {
                        // Takes the query text from the config set and reads the "qname" column of
                        // each row. An empty result yields an empty list, not null.
                        String strQry = props.getProperty("select.ftp.appq");
                        conConfig = DBConnector.getConfigConnection();
                        stmt = conConfig.createStatement();
                        res = stmt.executeQuery(strQry);
                        ArrayList<String> list = new ArrayList<String>();
                        while (res.next()) 
				list.add(res.getString("qname"));
			return list;
                } catch (Exception Ex) {
                        Ex.printStackTrace();
                        System.out.println("getFTPOutboundQueues() : Fetch rows from table queue_list : SQLEx : " + Ex.getMessage());
                } finally {

                        // Runs on both the return path and the exception path, so the result set,
                        // statement and connection are handed back to DBConnector either way.
                        DBConnector.releaseDBResources(res, stmt, null, conConfig);
                }
                // Reached only after an exception was caught and logged.
                return null;
        }

	
	/**
	 * Runs as the JVM shutdown hook. It stops the main loop first and waits for it to exit, so no
	 * new router can be started while the existing ones are being stopped.
	 */
	static class ShutdownThread extends Thread
	{
		public void run() 
		{ 
			System.out.println("Shutdown Thread Started");
			if(nState == 1)
			{
				nState	= 2;
			}
			System.out.println("Stopping RouterQ monitoring");
			while( nState == 2 )
			{
				try{Thread.sleep(100);} catch(Exception ex){}
			}
			// Walks only the routers that actually started; queues whose init failed are not in
			// the table and need no stop.
			for( Iterator itr = routerTable.keySet().iterator(); itr.hasNext(); )
			{
				String strQ = (String)itr.next();
				SMSRouterThread	router = (SMSRouterThread)routerTable.get(strQ);
				System.out.println("Stopping Router Thread : " + strQ);
				router.stopThread();
			}	
			if(m_QManager != null)
				m_QManager.deinit();
			System.out.println("Shutdown Thread Completed");
			m_AlertObj.generateAlert("201301", "SMSMTRouter", "", 
					1, 
					0, 
					"SMS MTRouter Stopped" );
		}
	}
}
