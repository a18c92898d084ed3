/*
 * Runs a background thread that moves objects from a shared in-memory BlockingQueue into one named
 * QManager queue. init binds the buffer and the queue and must succeed before startProcess. run
 * then drains the buffer, pausing 100 ms between passes, until stopProcess changes the state.
 * stopProcess empties what is left on the caller's thread before releasing the queue manager.
 */
package valrivik.dlvr.handlers;

import java.util.Properties;

import messaging.common.BlockingQueue;
import messaging.common.GWUtil;
import messaging.logger.Logger;

import queue.manager.QManager;

public class QInsertionThread extends Thread {
	BlockingQueue m_qUpdates = new BlockingQueue();
	Logger	m_Logger	= new Logger();
	
	
	public static final int THREAD_STOPPED	= 0;
	public static final int THREAD_STARTED	= 1;
	public static final int THREAD_STOPPING	= 2;

	int m_nState = THREAD_STOPPED;
	Properties m_props = null;
	String Qname = "";	
		
	QManager m_QManager = null;
	public boolean init(Properties props,BlockingQueue queue, String strQname) {
		// A null queue keeps the buffer created with this object.
		if( queue != null) {
			m_qUpdates = queue;
		}
		
		Qname = strQname;
		
		String strIP = props.getProperty("log.server.ip", "127.0.0.1");
		int	nPort = GWUtil.intVal( props.getProperty("log.server.port", "6009"), 6009);
		m_Logger.init( strIP, nPort,  "QInsert-"+Qname );
		
	    if( initializeConn(props) == false )
	    {
	    	m_Logger.print( "Failed to Init() DB pool" );
	    	return false;
	    }
	    
	    m_props= props;
	    return true;
	}
	
	
	boolean initializeConn(Properties props) {	
		try {
					
			m_QManager =new  QManager();
			
			if( !m_QManager.init(props) )
			{
				System.out.println("QManager init() failed");
				return false;
			}
			
			// The queue is initialized under the upper-cased name, while inserts use Qname exactly
			// as given.
			if(false == m_QManager.initializeQueue(Qname.toUpperCase(), QManager.SEND_MODE, 1000) )
			{
				System.out.println("QInsertionThread Init() Failed for Queue :"+Qname.toUpperCase());
				return false;
			}			
		}
		catch( Exception ex )
		{
			m_Logger.logMessage(	1,"Failed Intialize() Queue "+Qname+" QInsertionThread Ex:"+ex.toString());
			return false;
		}
	    
		return true;
	}
	
	
	/**
	 * Synchronized so that run and stopProcess, on different threads, never take from the buffer
	 * at the same time. Returns null if the wait throws, and both loops stop on null.
	 */
	private synchronized  Object remove()
	{
		try
		{
			 return m_qUpdates.removeWithInTime( 100 );
		}
		catch( Exception ex )
		{
			m_Logger.logMessage(4,"Exception in remove() " + ex.toString());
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
					
					// Drains until remove yields null. A failed insert is logged and the object is
					// dropped, not put back.
					while((objTemp = remove()) != null)
					{

						try
						{		
							{
									m_QManager.insert(Qname, objTemp);
								
							}
						}
						catch( Exception sqlex )
						{		m_Logger.logMessage(1, "/* QInsert query failed */ "+(String)objTemp);
						}
					}
				}
				Thread.sleep( 100 );
			}
			catch(Exception e)
			{
				m_Logger.logMessage(4,"Got Exception in run() " + e.toString());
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
		// Only a started thread is drained here; stopped or already-stopping ones return at once.
		if( m_nState != THREAD_STARTED )
			return true;

		Object objTemp = null;

		while( m_qUpdates.size() > 0 )
		{
			m_Logger.logMessage(8,"Records to get updated are: "+m_qUpdates.size() );
			objTemp = null;
			
			if( (objTemp = remove()) != null )
			{
				try
				{
					{
						m_QManager.insert(Qname, objTemp);
					}
				}
				catch( Exception sqlex )
				{		m_Logger.logMessage(1, "/* QInsert query failed */ "+(String)objTemp);
				}
			}
			try
			{
				sleep( 100 );
			}
			catch( Exception ex )
			{}
		}
		
		// Setting STOPPING makes run leave its loop at its next state check.
		m_nState = THREAD_STOPPING;
		m_Logger.logMessage(8,"QInsertionThread Thread stopped.");
		// Close connections
 		m_QManager.deinit();
		return true;
	}

}
