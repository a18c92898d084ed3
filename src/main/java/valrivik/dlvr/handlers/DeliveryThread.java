/*
 * Sets up the outbound queues for delivery handling and offers one call per queue to put a message
 * on it. init must succeed before any add method or QueueSize is used, since they rely on the
 * queue manager and logger it creates. Retry, deliver and campaign-DR messages go straight to
 * named QManager queues on the caller's thread. App-notify messages go to an in-memory queue that
 * a QInsertionThread drains into the app-notify queue.
 */
package valrivik.dlvr.handlers;

import java.util.Properties;

import messaging.common.BlockingQueue;
import messaging.common.GWUtil;
import messaging.logger.Logger;

import queue.manager.QManager;

public class DeliveryThread {

	QManager m_QManager = null;
	Logger m_logger = null;
	Properties m_props = null;
	
	QInsertionThread objAppInsert=null;
	BlockingQueue QAppInsert = new BlockingQueue();
	int nMaxQueueSize = 100;
	
	public String retryQ = "RETRY_PUSHQ";
	public String deliverQ = "DELIVER_QUEUE";
	public String camp2drQ = "DELIVER_CAMP2DR";
	
	public String appnotifyQ = "DELIVER_APPNOTIFY";
	
	
	public  boolean init(Properties props) {
		
		try {
			// The clientq.name system property overrides the app-notify queue name before the
			// insertion thread is bound to it.
			appnotifyQ = System.getProperty("clientq.name", appnotifyQ);
			
			m_props = props;
			m_logger = new Logger();
			String strIP = props.getProperty("log.server.ip", "127.0.0.1");
			int nPort = GWUtil.intVal( props.getProperty("log.server.port", "6009"), 6009);
			m_logger.init(strIP, nPort, "DELIVER_THREAD");

			GWUtil.setDebugLogger(m_logger, props);
			
			//Load Campaign DR Queue Name 
			camp2drQ = props.getProperty("camp2.dr.qname", camp2drQ);
			
			
			m_QManager = new QManager();
			
			if( false == m_QManager.init(props) )
			{
				System.out.println("QManager Initialization failed for deliver_thread");
				return false;
			}			
			if(false  == m_QManager.initializeQueue(retryQ,QManager.SEND_MODE,1000) ) {
				System.out.println("retry_thread :  retry-thread Init() Failed.");
				return false;
			}
			
			if(false  == m_QManager.initializeQueue(deliverQ,QManager.SEND_MODE,1000) ) {
				System.out.println("deliver_queue :  dlvr-report Init() Failed.");
				return false;
			}
			
		
			// The insertion thread is started before the campaign-DR queue is set up, so a false
			// return after this point leaves it running.
			objAppInsert = new QInsertionThread();			
			if (! objAppInsert.init(props, QAppInsert, appnotifyQ)) {
				System.out.println("appnotify_queue :  notify-report Init() Failed.");
				return false;
			}		
			objAppInsert.startProcess();
			
			
			if(false  == m_QManager.initializeQueue(camp2drQ,QManager.SEND_MODE,1000) ) {
				System.out.println("deliver_camp2dr :  camp2drQ Init() Failed.");
				return false;
			}
			
			
		}catch(Exception ex )	{
			m_logger.logMessage(1, "QManager initialize Q is failed ex :"+ex.getMessage());
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public boolean addToDeliveryQ(Object msg) throws Exception {
		m_QManager.insert(this.deliverQ, msg);
		return true;
	}
	
	
	public boolean addToAppNotifyQ(Object msg) throws Exception {
		// Returns true once the message is buffered. The real queue insert happens later on the
		// insertion thread, which only logs its failures.
		QAppInsert.insert(msg);
		return true;
	}
	
	public boolean addToRetryQ(Object msg) throws Exception {
		m_QManager.insert(this.retryQ, msg);
		return true;
	}
	
	public boolean addToCamp2DR(Object msg) throws Exception {
		m_QManager.insert(this.camp2drQ, msg);
		return true;
	}
	
	public void QueueSize() {
		 if((QAppInsert.size() > 0) ) {
			 m_logger.logMessage(8, "QInsertion "+appnotifyQ+" pending     : "+QAppInsert.size());
		 }
	}
}
