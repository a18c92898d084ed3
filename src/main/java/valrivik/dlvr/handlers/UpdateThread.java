/*
 * Runs a background thread that takes SQL statements as strings from a BlockingQueue and executes
 * them over a small round-robin pool of JDBC connections. Producers reach the buffer through
 * getQueue or by passing their own queue to init, and init must succeed before startProcess. run
 * drains the buffer with 100 ms pauses, and stopProcess drains the rest on the caller's thread,
 * ends the loop and closes the pool. Failed statements are logged to both loggers, not requeued.
 */
package valrivik.dlvr.handlers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.BlockingQueue;
import messaging.common.GWUtil;
import messaging.common.Logger4j;
import messaging.logger.Logger;

public class UpdateThread extends Thread
{
	BlockingQueue m_qUpdates = new BlockingQueue();
	Logger	m_Logger	= new Logger();
	
	public static final int THREAD_STOPPED	= 0;
	public static final int THREAD_STARTED	= 1;
	public static final int THREAD_STOPPING	= 2;

	int m_nState = THREAD_STOPPED;
	Properties m_props = null;
	String strSrcName = "";
		
	public boolean init(Properties props,BlockingQueue queue, String strName)
	{
		if( queue != null)
			m_qUpdates = queue;
		
		strSrcName = strName;
		
		String strIP = props.getProperty("log.server.ip", "127.0.0.1");
		int	nPort = GWUtil.intVal( props.getProperty("log.server.port", "6009"), 6009);
		m_Logger.init( strIP, nPort,  strSrcName );
		
	    if( initializeConn(props) == false )
	    {
	    	m_Logger.logMessage(1, "failed to Initialize DBConnection pool." );
	    	return false;
	    }
	    
	    String strXML = props.getProperty("gateway.log4j.path","");
	    m_logUtil = new Logger4j(strXML, UpdateThread.class);
	    m_props= props;
	    return true;
	}
	
	public boolean init(Properties props,BlockingQueue queue, GWAlerts alerts, String strName)
	{
		return init(props, queue, strName);
	}
	
	public BlockingQueue getQueue()
	{
		return m_qUpdates;
	}
	
	Logger4j m_logUtil = null;
	
	boolean initializeConn(Properties props)
	{
		try
		{
			// The pool size must be positive, because getConnection takes the index modulo it. An
			// exception part-way through leaves later slots null and returns false.
			m_nPoolSize = GWUtil.intVal(props.getProperty( "client.thread.db.pool.size", "2" ), 2 );
			String strDriver =	props.getProperty(		"gateway.db.driver" );
			Class.forName(strDriver);
			m_ConnectionArr = new Connection[m_nPoolSize];
			for(int i = 0; i < m_nPoolSize; i++)
			{
				m_ConnectionArr[i] =
							DriverManager.getConnection(props.getProperty( "gateway.db.queues" ) );
			}
			m_nPoolIndex = 0;
		}
		catch( Exception ex )
		{
			m_Logger.logMessage(	1,"failed to initializeConn DBConnection pool. Exception :"+ex.toString());
			return false;
		}
	    
		return true;
	}
	
	Connection[] m_ConnectionArr = null;
	int m_nPoolIndex = 0;
	int m_nPoolSize = 2;
	
	/**
	 * Hands out slots in rotation: with size 2 the calls return slots 0, 1, 0, 1. A slot emptied
	 * after a broken connection comes back as null.
	 */
	private Connection getConnection()
	{
		int nIndex = m_nPoolIndex;
		m_nPoolIndex = (m_nPoolIndex + 1) % m_nPoolSize;
		return m_ConnectionArr[ nIndex ];
	}
	
	private synchronized  Object remove()
	{
		try
		{
			 return m_qUpdates.removeWithInTime( 100 );
		}
		catch( Exception ex )
		{
			m_Logger.logMessage(1,"failed to remove message from blocking queue. exception :"+ex.toString());
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public void run()
	{
		Object objTemp = null;
		m_nState = THREAD_STARTED;
		
		while(true)
		{
			if( m_nState != THREAD_STARTED)
				break;
			
			try
			{				
				if( m_qUpdates.size() > 0 )
				{
					objTemp = null;
					
					while((objTemp = remove()) != null)
					{
						String strSQL = (String)objTemp;
						
						if(strSQL == null || strSQL.length() <= 0 )
							continue;
						try
						{
							// executeUpdate returns 0 on success and -1 once its retries run out,
							// so any nonzero value means failure.
							if( executeUpdate(strSQL)!=0)
							{
								m_logUtil.logDebug(strSQL);
								m_Logger.logMessage(1, "/* SQL query failed */ "+strSQL);
							}
							
						}
						catch( Exception sqlex )
						{	m_logUtil.logDebug(strSQL);
							m_Logger.logMessage(1, "/* SQL query failed */ "+strSQL);
						}
					}
				}
				Thread.sleep( 100 );
			}
			catch(Exception e)
			{
				m_Logger.logMessage(4,"Got Exception in run() " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		m_nState = THREAD_STOPPED;
	}

	public boolean startProcess()
	{
		if( m_nState != THREAD_STOPPED )
		{
			return true;
		}
		start();
		return true;
	}

	public boolean stopProcess()
	{
		if( m_nState != THREAD_STARTED )
		{
			return true;
		}

		Object objTemp = null;
		// Statements still queued run here on the caller's thread, one per 100 ms sleep, while run
		// may still be taking items too.
		while( m_qUpdates.size() > 0 )
		{
			m_Logger.logMessage(8,"Records to get updated are: "+m_qUpdates.size() );
			objTemp = null;
			if( (objTemp = remove()) != null )
			{
				String strSQL = (String)objTemp;
				if(strSQL != null && strSQL.length() > 0 )
				{
					try
					{
						
						if( executeUpdate(strSQL) !=0)
						{
							m_logUtil.logDebug(strSQL);
						{
							m_Logger.logMessage(1, "/* SQL query failed */ "+strSQL);
						}
						}
						
					}
					catch( Exception sqlex )
					{
						m_logUtil.logDebug(strSQL);
						m_Logger.logMessage(1, "/* SQL query failed */ "+strSQL);
					}
				}
			}
			try
			{
				sleep( 100 );
			}
			catch( Exception ex )
			{}
		}
		
		// Setting STOPPING makes run leave its loop at its next check. The connections are closed
		// right after, without waiting for it.
		m_nState = THREAD_STOPPING;
		m_Logger.logMessage(8,"Update Thread stopped.");
		// Close connections
		for(int i = 0; i < m_ConnectionArr.length; i++)
			try
			{
				// A slot left null by a broken connection throws here, and the empty catch moves
				// on to the next slot.
				m_ConnectionArr[ i ].close();
		
			}
			catch( Exception ex ){}
			finally
			{
				m_Logger.logMessage(8,"Connection Closing  : "+i+"/"+m_ConnectionArr.length);
			}
		
		m_Logger.logMessage(8,"Connection pool released.");
		
		return true;
	}
	
	/**
	 * Returns 0 on success whatever the row count, or -1 on failure.
	 */
	public int executeUpdate(String strSqLQuery)
	{
		int nRows=-1;
		Connection con = getConnection();
		// An emptied slot triggers a rebuild of the whole pool, which resets the rotation so the
		// next call gets slot 0. If the rebuild fails, -1 is returned without retrying.
		if( con == null )
		{
			if( initializeConn(m_props) == true )
			{
				con = getConnection();
			}
		}
		
		if( con != null  )
		{
			Statement stmt = null;
			try
			{
				stmt =	con.createStatement();
				nRows =stmt.executeUpdate(strSqLQuery);
				stmt.close();
				stmt = null;
				nRows=0;
				// Clearing the counter here means a retry that succeeds leaves it at zero for the
				// next statement.
				nRetryCount = 0;
			}
			catch( Exception ce )
			{
				try{ if(stmt != null) stmt.close();
				stmt = null;
				}catch( Exception ede ){}
				// A broken connection empties its slot, so that a later attempt rebuilds the pool.
				try{ if(!con.isValid(5))
					for(int i = 0; i < m_ConnectionArr.length; i++)
						if(m_ConnectionArr[ i ] == con) m_ConnectionArr[ i ] = null;
				}catch( Exception ede ){}
				
				// retry up to 3 times; the last attempt's result is reported
				if(nRetryCount<3)
				{
					// Trace: the first call and two retries fail and set the count to 1, 2 and 3.
					// The fourth attempt fails, sees 3, resets it to 0 and returns -1. So at most
					// four attempts are made, each on the next pool slot.
					nRetryCount++;
					nRows = executeUpdate(strSqLQuery);
				}else	{
					nRetryCount=0;
					nRows=-1;
				}
				
			}
		}
		
		return nRows;
	}
	
	
	
	/**
	 * Shared by every executeUpdate call on this object, including those from stopProcess on
	 * another thread.
	 */
	int nRetryCount=0;
}
