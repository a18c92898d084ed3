/*
 * Worker thread that takes MTBean items off a blocking queue, submits each batch through an ESME
 * handler and reports the outcome to the SMSBatchPushThread given to init. init must run before
 * startProcess, since it sets the push thread, the ESME manager, the logger and the handler cache.
 * Producers call addToqueue, and run drains items until stopProcess moves the state to
 * THREAD_STOPPING. A success is reported through logSubmit and addDeliveryReport, and a submit
 * error through cancelMessage. A gateway error leads to retryMessage or cancelMessage, depending
 * on the retry count.
 */
package valrivik.mq;

import java.util.Hashtable;
import java.util.Properties;

import messaging.common.BlockingQueue;
import messaging.common.GWUtil;
import messaging.common.SubmitMessage;
import messaging.exception.GWException;
import messaging.exception.SubmitException;
import messaging.logger.Logger;

import valrivik.esme.ESMEInfo;
import valrivik.esme.IESMEHandlerV2;
import valrivik.mo.MOESMEManager;

public class MTProcessHandler extends Thread
{
	SMSBatchPushThread	objPushthread				= null;
	MOESMEManager		objMOESMEManager			= null;
	/**
	 * Caches handlers by ESME handler name. It is filled lazily in process, so each name is
	 * fetched from the ESME manager once per worker.
	 */
	Hashtable<String, IESMEHandlerV2>	hHandlerList				= null;
	BlockingQueue		queueMessages				= new BlockingQueue();
	Logger 				m_Logger           			= null;
	int					m_nPushRetries				= 10;
	
	public static final int 				THREAD_STOPPED             		= 0;
    public static final int                 THREAD_STARTED                 	= 1;
    public static final int                 THREAD_STOPPING                	= 2;
    int                                     m_nState                      	= THREAD_STOPPED;
	
	public boolean init( Properties props, SMSBatchPushThread objthread, 
						MOESMEManager esmemanager, Logger logger )
	{
		objPushthread	= objthread;
		objMOESMEManager= esmemanager;
		m_Logger			= logger;
		hHandlerList		= new Hashtable<String, IESMEHandlerV2>();
		// Reads "mt.push.retries" with "10" as the property default, and 10 as the fallback value
		// passed to GWUtil.intVal.
		m_nPushRetries           = GWUtil.intVal( props.getProperty("mt.push.retries", "10"),10 );
		return true;
	}
	public int getQueuesize()
	{
		return queueMessages.size();
	}
	public void addToqueue( MTBean obj )
	{
		queueMessages.insert( obj );
	}
	/**
	 * Synchronized so that the run loop and stopProcess, which drains on the caller's thread, take
	 * items one at a time.
	 */
	private synchronized Object remove()
	{
		Object obj		= null;
		try {
			obj	=	queueMessages.removeWithInTime( 10L );
		} catch (Exception ex) {
			m_Logger.logMessage(1, "failed to remove message from blocking queue. exception :" + ex.toString() );
			ex.printStackTrace();
			obj = null;
		}
		return obj;
	}

	public void run() 
	{
		m_nState					=		THREAD_STARTED;
		while(m_nState == THREAD_STARTED)
		{
			MTBean objValue		= null;
			Object objTemp		= null;
			try{
				// Drains items until remove gives null, then sleeps 10 ms before checking the
				// state again. An exception from one item is logged and does not stop the drain.
				if(queueMessages.size() > 0 )
				{
					while((objTemp = remove()) != null)
	                {
						objValue = (MTBean)objTemp;
						if(objValue != null )
						{
							try{
								process( objValue.getObjSubmitMsg(),objValue.getInfo()  );
	                        }
	                        catch(Exception lex)
	                        {
								m_Logger.logMessage( 4 , "Failed procesing MTMessage : " + lex.getMessage() );
			                }
						
						} 
					}
				}
				Thread.sleep(10);
			}
			catch(Exception e)
			{
				m_Logger.logMessage(4, "Got Exception in run() " + e.getMessage() );
				e.printStackTrace();
			}
		}
		m_nState					=			THREAD_STOPPED;
	}
	public boolean startProcess( )
	{
		if(m_nState == THREAD_STOPPED)
		{
			start();
		}
		return true;
	}
	
	
	/**
	 * Runs on the caller's thread and acts only in THREAD_STARTED. It processes whatever is still
	 * queued, then sets THREAD_STOPPING, which ends the run loop; run itself then sets
	 * THREAD_STOPPED.
	 */
	public boolean stopProcess()
	{
		Object objTemp = null;
		if(m_nState == THREAD_STARTED)
		{
			while(queueMessages.size() > 0 )
			{
				if( (objTemp = remove() ) != null)
				{
					MTBean objValue = (MTBean)objTemp;
					if(objValue != null )
					{
						try{
							process( objValue.getObjSubmitMsg(),objValue.getInfo()  );
                         }
                         catch(Exception lex)
                         {
							m_Logger.logMessage( 4 , "Failed procesing MOMessage : " + lex.getMessage() );
						 }
					} 
				
				}
				try{sleep(10);}catch(Exception ex){}
			}
			m_nState		= THREAD_STOPPING;
			m_Logger.logMessage( 8,  "Connection pool released." );
		}
		return true;
	}
	
	public void process( SubmitMessage[] sMsg, ESMEInfo info )
	{	
		// The retry decision below uses only the first message's retry count for the whole batch.
		// An empty array throws here, outside the try, and the exception goes to the caller's
		// catch.
		SubmitMessage tempSubmit=sMsg[0];
		try
		{
			IESMEHandlerV2 esmeHdlr	=	 hHandlerList.get( info.getESMEHandler() );
			if(esmeHdlr == null )
			{
				esmeHdlr = objMOESMEManager.getESMEHandlerObject(info.getESMEHandler(), true);
				hHandlerList.put( info.getESMEHandler(),  esmeHdlr );
			}
			
			// The message id returned by a successful submit is used in both the "SENT" log line
			// and the delivery report with status "S".
			String 		strMsgId	= esmeHdlr.submitMTV2( info, sMsg );
			objPushthread.logSubmit( sMsg, 
					"SENT " + strMsgId, 0);
			objPushthread.addDeliveryReport(info.getId() , sMsg, 
					strMsgId, "S", 
					"", 0);
		}
		catch (SubmitException ex)
		{
			objPushthread.cancelMessage( sMsg, 
					"submitMT() Failed. Ex :"+ex.toString(),
					"HTTP", "" + ex.getCode() );
		}
		catch( GWException gwex )
		{
			// With the default limit of 10, a batch whose first message has a retry count of 9 is
			// retried, and one with a count of 10 is cancelled.
			if(tempSubmit.getRetryCount() >= m_nPushRetries)
				objPushthread.cancelMessage( sMsg, 
						"submitMT() Failed. Ex :"+gwex.toString(),
						"HTTP", "" + gwex.getCode() );
				else
					objPushthread.retryMessage( sMsg, 
							"submitMT() failed. Ex :" +
							gwex.toString(),
							"HTTP", "" + gwex.getCode() );
		}
	}
}
