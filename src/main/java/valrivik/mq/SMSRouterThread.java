/*
 * Reads SMS submit messages in batches from a source queue and passes each one on to a target push
 * queue. Batches come from a QManager queue, or from a database table whose rows are first claimed
 * with a flag update. Each message is checked for destination, text, application and service. Its
 * queue is then chosen from fixed, fragment (operator lookup) or plugin routing, falling back to
 * the service-key mapping. Scheduled messages go to the schedule queue; others are split into
 * parts and destinations and written through QManager or as SQL inserts to a pool of
 * UpdateThreads. Failures are sent to a retry queue or cancelled with a delivery report. init must
 * succeed before startThread; run loops while m_nState is 1, and the TPS counters are shared under
 * objSyncTPS.
 */
package valrivik.mq;

import com.imi.perfcounters.PerfIncrement;
import com.imi.perfcounters.PerfRegistry;

import imi.usr.users.UserConnector;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.app.Application;
import messaging.app.Service;
import messaging.common.Address;
import messaging.common.BlockingQueue;
import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.MessageHandler;
import messaging.common.ServiceKeyManager;
import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import valrivik.dlvr.handlers.UpdateThread;
import messaging.logger.Logger;
import messaging.router.MTRoutingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import queue.common.PropertyBean;
import queue.manager.QManager;

import valrivik.common.VALRIVIKUtil;
import valrivik.dlvr.handlers.DeliveryThread;
import valrivik.esme.ESMEInfo;
import valrivik.mo.MOESMEManager;
import valrivik.mo.MOServiceManager;
import valrivik.mt.MTApplicationManager;
import valrivik.router.SMSRoutingManager;

public class SMSRouterThread extends Thread
{
	/**
	 * m_nUIndex is the round-robin starting slot in m_UThreads, and m_nUPoolSize is that pool's
	 * size, replaced from config in init. m_nMaxAttempts is how many 100 ms waits addToPushQueue
	 * makes when every pool queue is full; after that it gives up and retries the message.
	 */
	int m_nUIndex = 0, m_nUPoolSize = 5, m_nMaxAttempts = 10;
	MTApplicationManager		m_appMgr		= null;
	MessageHandler				m_Handler		= null;
	ServiceKeyManager			m_KeyManager	= null;
	DeliveryThread				m_DeliverObj	= null;
	Properties 					m_props			= null;
	GWAlerts 					m_AlertObj		= null;
	QManager					m_QManager 		= null;
	SMSRoutingManager			m_RouterMgr 	= null;
	/**
	 * Current epoch second. In database mode getSubmitMessages adds m_nTrip to it to build the
	 * flag that claims one batch of rows.
	 */
	long 						m_lFlag = System.currentTimeMillis()/1000;
	/**
	 * Cycles through 0..999, so two polls in the same second still use different flag values.
	 */
	int 						m_nTrip = 0;
	Logger						m_Logger		= new Logger();
	/**
	 * Lock for the m_nUIndex increment only; the new index is read after the lock is released.
	 */
	Object sync=new Object();
	/**
	 * Pool of update threads that carry push-queue SQL inserts in database mode. m_UThread, just
	 * below, carries the schedule-queue inserts only.
	 */
	UpdateThread[] 				m_UThreads		= null;
	UpdateThread 				m_UThread		= null;
	/**
	 * Selects QManager mode (true) or database polling mode (false). init overwrites it from
	 * mq.enable.pushq, where only the value 1 gives QManager mode.
	 */
	boolean 					bMQEnableFlag 	= true;
	boolean 					bEnableNotify 	= false;
	/**
	 * Maximum number of pending SQL strings a pool queue may hold before addToPushQueue moves on
	 * to the next slot.
	 */
	int 						m_nMaxPending	= 10;
	/**
	 * 0 means stopped, 1 means running; 2 means a stop has been asked for, or run has left its
	 * loop.
	 */
	int 						m_nState		= 0;
	String						strInstance;
	int n_perfInterval = 1;

	String 						strSourceQ;
	MOESMEManager				m_ESMEManager	= null;
	/**
	 * Plugin queue used when the routing info gives no plugin queue of its own.
	 */
	String 						strPluginQName  = "PLUGIN_QUEUE";
	/**
	 * Set when gateway.database is 4. The delivery-report insert then writes the message text as
	 * an N'' literal, SQL Server's Unicode string form.
	 */
	boolean 					bIsDBMSSql		= false;
	/**
	 * Name that replaces $(pushq) in the schedule insert template; mt.schedule.queue can override
	 * it.
	 */
	String 						ScheduleQ		= "schedule_queue";
	UserConnector            	m_objConnector	= null;
	/**
	 * ESME used by fragment routing when the operator lookup fails or no routing fragment matches
	 * the operator.
	 */
	int 						m_nDefEsme		= 1;
	/**
	 * Store name passed to UserConnector.getValue when looking up a destination's operator.
	 */
	String 						m_strMNPStore 	= "mnp";
	MOServiceManager 			m_SrvcManager = null;
	
	public SMSRouterThread(String srcQ,String instance, MOESMEManager mgr)
	{
		// Upper-cased once here, so the receive, the table placeholder and the FROMQ tag all use
		// the same form.
		strSourceQ = srcQ.toUpperCase();
		strInstance = instance;
		m_ESMEManager = mgr;
	}
	String strLogIP = "";
	int nPort = 6010;

	/**
	 * Builds the collaborators in a fixed order and returns false at the first step that fails.
	 * Earlier steps that already started threads (key manager, update threads) are not undone
	 * here. It must return true before startThread, because run and the push paths use every
	 * object made here.
	 */
	public boolean init(Properties props)
	{

		// The logger is set up first so that the later steps and the debug logger can write to it.
		strLogIP  = props.getProperty("log.server.ip", "127.0.0.1");
		nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);
		m_Logger.init(strLogIP, nPort, strSourceQ);
		GWUtil.setDebugLogger(m_Logger, props);
		
		m_props = props;
		// gateway.tps sets the per-second limit. A value of 0 or less turns throttling off,
		// because run only calls checkTPS when m_nMaxMsgs > 0.
		m_nMaxMsgs = GWUtil.intVal(props.getProperty("gateway.tps"), m_nMaxMsgs);
		
		n_perfInterval = GWUtil.intVal(props.getProperty("pref.counter.interval"), n_perfInterval);
				
		int iEnable = GWUtil.intVal(props.getProperty("mq.enable.pushq"), 0);
		bMQEnableFlag = (iEnable == 1);
		
		// QManager is only created in QManager mode; in database mode m_QManager stays null. Every
		// later use of it is therefore guarded by bMQEnableFlag.
		if(bMQEnableFlag)
		{
			m_QManager = new QManager();
			if(m_QManager.init(props) == false)
			{
				System.out.println("QManager Initialization failed for PushThreads.");
				return false;
			}
		}
		
		int nValue = GWUtil.intVal(m_props.getProperty("mt.appnotify.enable","0"), 0);
		bEnableNotify = (nValue == 1);

		nValue = GWUtil.intVal(m_props.getProperty("gateway.database","0"), 0);
		bIsDBMSSql = (nValue == 4);
		
		m_DeliverObj = new DeliveryThread();
	    if(m_DeliverObj.init(props) == false)
	    {
	    	System.out.println("Failed to Initialize DeliverQueue Threads");
	        return false;
	    }
	    
	    ScheduleQ = props.getProperty("mt.schedule.queue", ScheduleQ);
	    
		// The handler is what later splits Unicode and long text messages into parts.
		m_Handler = MessageHandler.createInstance(props);
		m_KeyManager = new ServiceKeyManager();

		if(m_KeyManager.init(props) == false)
		{
			System.out.println("failed loading ServiceKey Mapping Table");
			return false;
		}

		// The key manager's thread starts here; the fallback queue lookup in run depends on this
		// mapping table.
		m_KeyManager.startThread();

		m_appMgr = MTApplicationManager.createInstance(props);
		if(m_appMgr == null)
		{
			System.out.println("failed loading MTApplication manager");
			return false;
		}

		m_SrvcManager = MOServiceManager.createInstance(props);
		if(m_SrvcManager == null)
		{
			System.out.println("MOServiceManager.init(props)  Failed");
			return false;
		}

		String strIP = props.getProperty("log.server.ip", "127.0.0.1");
		int nPort = Integer.parseInt(props.getProperty("log.server.port", "6009"));
		String strURL = props.getProperty("gateway.db.queues");
		String strDriver = props.getProperty("gateway.db.driver");
		// The pool size must be at least 1, because addToPushQueue takes the slot index modulo
		// this value.
		m_nUPoolSize = GWUtil.intVal(props.getProperty("valrivik.mt.db.pool.size"), m_nUPoolSize);
		
		m_UThreads = new UpdateThread[m_nUPoolSize];
		Properties pTmp = new Properties();
		pTmp.setProperty("log.server.ip", strIP);
		pTmp.setProperty("log.server.port", nPort+"");
		pTmp.setProperty("updatethread.name", "mt_updateThread");
		pTmp.setProperty("gateway.db.driver", strDriver);
		pTmp.setProperty("gateway.db.queues", strURL);
		pTmp.setProperty("gateway.log4j.path", props.getProperty("gateway.log4j.path", ""));
		// Each pool thread is named SMSRouter-i. A thread whose init fails is logged and not
		// started, but it stays in the array.
		for(int i=0; i<m_nUPoolSize; i++)
		{
			m_UThreads[i] = new UpdateThread();
		    if(m_UThreads[i].init(props, null, null, "SMSRouter-"+i) == false)
		    {
		        System.out.println("Could not initialize Update Threads");
		    }
		    else
				m_UThreads[i].startProcess();
		}

		m_AlertObj = GWAlerts.getInstance(props);
	    
		try
		{
		    if(bMQEnableFlag)
			{
				// The source queue is opened in receive mode; run reads from it through
				// getSubmitMessages.
				if(m_QManager.initializeQueue(strSourceQ.toUpperCase(), QManager.RECEIVE_MODE,1000) == false ) 
				{
					System.out.println("QManager initialization failed. strSourceQ : " + strSourceQ);
					return false;
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println("QManager initialization failed. QName : " +strSourceQ+ " Ex : " + ex.getMessage());
			return false;
		}

		// A separate update thread, given the alert object, that addToScheduleQ feeds with
		// schedule-queue inserts.
		m_UThread = new UpdateThread();
	    if(m_UThread.init(props, null, m_AlertObj, "") == false)
			return false;
		m_UThread.startProcess();

		m_RouterMgr = new SMSRoutingManager();
		if(m_RouterMgr.init(props) == false )
		{
			System.out.println("SMSRoutingManager initialization failed.");
			return false;
		}
		
		String usrConnectorURL = props.getProperty("usr.connector.url");
		// Connector for operator (MNP) lookups, used only by fragment routing.
		m_objConnector = new UserConnector(usrConnectorURL, 2);
		if(!m_objConnector.init()) {
			System.out.println("USR initialization failed.");
			return false;
		}

		m_nDefEsme = GWUtil.intVal(props.getProperty("fixed.routing.defaultesme", String.valueOf(m_nDefEsme)), m_nDefEsme);
		m_strMNPStore = props.getProperty("mnp.store.name", m_strMNPStore);

		// Counters are registered last. mtHits stays null until then, so addToPushQueue must not
		// run before init has finished.
		initPerfCounters();
		
		return true;
	}

	/**
	 * Starts the thread only from the stopped state; run itself sets the state to 1.
	 */
	public void startThread()
	{
		if(m_nState == 0)
			start();
	}
	/**
	 * Setting the state to 2 ends run's loop after the current batch or idle second, and join
	 * waits for that. If join is interrupted the state stays 2. The method always returns 0.
	 */
	public int stopThread()
	{
		if(m_nState != 0)
		{
			m_nState = 2;
			try
			{
				join();
				m_nState = 0;
			}
			catch(InterruptedException ie)
			{
			}	
		}
		return 0;
	}
	/**
	 * m_nMaxMsgs is the per-second limit. m_nFlaggedSecond is the epoch second being counted and
	 * m_nMsgCount the messages let through in it. m_nLastFlag holds the millisecond at which that
	 * second's window began.
	 */
	int m_nMaxMsgs = 700;
	long m_nFlaggedSecond = 0;
	long m_nLastFlag = 0;
	int m_nMsgCount = 1;
	Object objSyncTPS = new Object();
	/**
	 * Returns 0 when one more message may pass in the current second, counting it. Otherwise it
	 * returns the milliseconds left until the next second. The first call in a new second resets
	 * the count to 1. Example: limit 700 and 700 already counted at a time whose millisecond part
	 * is 300 gives 1000 - 300 = 700 ms, so the result is always 1..1000.
	 */
	long verifyTPS()
	{
		synchronized(objSyncTPS)
		{
			long lCurMillis = System.currentTimeMillis();
			if(lCurMillis / 1000 != m_nFlaggedSecond)
			{
				m_nFlaggedSecond = lCurMillis / 1000;
				m_nLastFlag = lCurMillis;
				m_nMsgCount = 1;
			}
			else if(m_nMsgCount >= m_nMaxMsgs)
			{
				return (1000 - (lCurMillis%1000));
			}
			else
			{ 
				m_nMsgCount++;
			}
			
			return 0;
		}
	}

	/**
	 * With bSleep set it sleeps out the delay from verifyTPS and then opens a new window for this
	 * message. It returns false only when throttled and not allowed to sleep. The bCounter
	 * argument does not affect the result.
	 */
	boolean checkTPS(boolean bCounter, boolean bSleep)
	{
		long lCurMillis = System.currentTimeMillis();
		long nControlDelay = verifyTPS();
		if(nControlDelay == 0)
		{
			return true;
		}
		else if(bSleep)
		{
			try
			{
				Thread.sleep(nControlDelay );
			}
			catch(Exception ex)
			{
				;//do nothing
			}

			lCurMillis = System.currentTimeMillis();
			if(lCurMillis/1000 != m_nFlaggedSecond)
			{
				m_nFlaggedSecond = lCurMillis/1000;
				m_nLastFlag = lCurMillis;
			}

			// The count restarts at 1 so that the message that waited is counted as the first of
			// the new second.
			m_nMsgCount = 1;
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void run()
	{
	    // The loop runs until stopThread sets the state to 2 or an interrupt arrives during the
	    // idle sleep.
	    m_nState = 1;
	    SubmitMessage[] sMsg = null;
		long lLastMsgSent = System.currentTimeMillis();
	    //Service Loop based on State(1-Online,2-Offline)
	    while(m_nState == 1)
	    {
	    	try
			{
	    		//Get messages from DB/Queue
				sMsg = getSubmitMessages();	
				// A null result, meaning a fetch error, is treated like an empty batch: wait one
				// second and poll again.
				if(sMsg == null || sMsg.length == 0)
				{
					try
					{
						//Sleep for a second
						long lTimeElapsed = (System.currentTimeMillis() - lLastMsgSent)/1000;
						// Logs an idle notice when the whole seconds since the last batch are a
						// multiple of 60. For example, 120 seconds gives "No Message Since 120
						// Seconds".
						if(lTimeElapsed > 0 && lTimeElapsed % 60 == 0)
							m_Logger.print("No Message Since " + lTimeElapsed + " Seconds");
						
						Thread.sleep(1000L);
					}
					catch(InterruptedException iex)
					{
						// An interrupt during the idle sleep leaves the loop, and the state
						// becomes 2 below.
						break;
					}
				}
				else
				{
					// sMsg.length is read on every pass because fragment routing can append
					// per-destination copies to sMsg. Those copies are handled later in this same
					// loop.
					for(int i = 0; i < sMsg.length; ++i)
					{
						//Get Each SubmitMessage
						if(sMsg[i] == null)
							continue;
						// Throttling counts each input message once, not each destination or
						// message part.
						if(m_nMaxMsgs > 0)
							checkTPS(true, true);

						SubmitMessage objMsg = sMsg[i];
						//Get Short Message & reset destination Address
						ShortMessage sms = objMsg.getShortMessage();
						String[] arrDA = null;
						
						String strDA = sms.getDestination().getAddressValue();
						if(strDA == null || strDA.length() == 0)
						{
							//Cancel Message, Destination is Invalid.
							cancelMessage(objMsg, "Invalid msisdn Length should be 10/12", "QUEUE", "0");
							continue;
						}//reset destination
						
						// A destination list written like ["9100","9200"] is turned into 9100,9200
						// before splitting.
						if(strDA.indexOf("[") != -1){
							strDA = strDA.replace("[","");
							strDA = strDA.replace("]", "");
							strDA = strDA.replace("\"", "");
						}
						// A single number gives an array of one; each entry later becomes its own
						// message.
						arrDA = strDA.split(",");

						String strMSG = sms.getMessage();
						if(strMSG == null || strMSG.length() == 0)
						{
							//Cancel Message, Message is empty.
							cancelMessage(objMsg, "Invalid message/empty", "QUEUE", "0");
							continue;
						}

						// The x_appid extra parameter is required. If it is missing or not a
						// number it becomes -1 and the message is cancelled.
						int nAppId = GWUtil.intVal(sms.getExtraParam("x_appid"), -1);
						int serviceId = -1;
						MTRoutingInfo routingInfo = null;
						if(nAppId < 0)
						{
							//Cancel Message
							cancelMessage(objMsg, "No AppId defined :" + nAppId, "QUEUE", "0");
							continue;
						}						

						//Get the Application Details.
						Application app = m_appMgr.getApplication(nAppId);
						// An unknown application, or one without a service id, gives -1 and the
						// message is cancelled below.
						serviceId = GWUtil.intVal(app != null && app.getServiceId()!=null ? app.getServiceId() : "-1", -1);
						
						//If Service Id is Not defined for the Application, then cancel the Message.
						if(serviceId == -1)
						{
							//Cancel Message
							cancelMessage(objMsg, "No serviceId defined :" + serviceId, "QUEUE", "0");
							continue;
						}

						objMsg.setServiceId(""+serviceId);
						String strQname = null;
						
						// With no routing info for the application, the queue comes from the
						// service-key mapping further down.
						routingInfo = m_RouterMgr.getRoutingDetails(nAppId);
						
						if(routingInfo != null)
						{
							// Fixed route: the ESME and its push queue come from the routing
							// entry. If the ESME is unknown, strQname stays null, the queue falls
							// back to the service-key mapping, and the ESME id is still set.
							if(routingInfo.isFixedRoute())
							{
								int nEsmeId = routingInfo.getESMEId();
								ESMEInfo info = m_ESMEManager.getESMEInfo(nEsmeId);
								if(info != null)
									strQname = info.getPushQ().toUpperCase();
								objMsg.setESMEId(nEsmeId);
								objMsg.setResponseMsg("[FixedRouting]");
							}
							else if(routingInfo.isFragRouting())
							{
								// Fragment routing needs one operator lookup per number. A message
								// with several destinations is replaced by single-destination
								// copies appended to sMsg, and the original is skipped. Example: a
								// batch of 3 whose first message has 2 destinations grows to 5,
								// with the copies at indexes 3 and 4.
								if(arrDA.length > 1)
								{
									//Each destination is routed by its own operator: one message per destination, taken after these
									SubmitMessage[] sAll = Arrays.copyOf(sMsg, sMsg.length + arrDA.length);
									for(int iDA = 0; iDA < arrDA.length; iDA++)
									{
										sAll[sMsg.length + iDA] = objMsg.createCopy();
										sAll[sMsg.length + iDA].getShortMessage().setDestination(new Address(arrDA[iDA]));
									}
									sMsg = sAll;
									continue;
								}
								String operatorId = null;
								try {
									// The lookup key is the single destination. An exception is
									// logged and leaves operatorId null, which routes to the
									// default ESME.
									operatorId = m_objConnector.getValue(m_strMNPStore, strDA, true);
								} catch(Exception ex) {
									m_Logger.logMessage(1,"getValue() for "+m_strMNPStore+" is failed. key : "+strDA+", ex : "+ex.getMessage());
								}
								int nEsmeId = -1;
								if(operatorId != null)
									routingInfo = m_RouterMgr.getRoutingDetails(nAppId,operatorId);
								if(routingInfo != null && operatorId != null && operatorId.toUpperCase().equalsIgnoreCase(routingInfo.getFragment().toUpperCase()))
									nEsmeId = routingInfo.getESMEId();
								else
									nEsmeId = m_nDefEsme;
								
								ESMEInfo info = m_ESMEManager.getESMEInfo(nEsmeId);
								if(info != null)
									strQname = info.getPushQ().toUpperCase();
								objMsg.setESMEId(nEsmeId);
								objMsg.setResponseMsg("[FragRouting]");
							}
							else if(routingInfo.isPluginRouting())
							{
								// Plugin routing. In QManager mode the message is sent as a JSON
								// array string and its handling ends there, whether the insert
								// succeeds or not. In database mode the plugin queue name
								// continues down the normal push path.
								strQname = (routingInfo.getPluginQueue()!=null && routingInfo.getPluginQueue().length()>0)?routingInfo.getPluginQueue():strPluginQName;
								if(bMQEnableFlag)
								{
									try
									{
										// The JSON is built before the queue is opened so that it
										// can be included in the failure log.
										String QueryString = getAppQJSONArray(objMsg);
										if(m_QManager.initializeQueue(strQname.toUpperCase(), QManager.SEND_MODE ,1000) == false )
										{
											m_Logger.logMessage(1, "QManager initialization failed. strSourceQ : " + strQname);
											System.out.println("QManager initialization failed. strSourceQ : " + strQname);
											m_Logger.logSubmitCancel(objMsg, "[PluginRouting]", "QManager initialization failed. strSourceQ : " + strQname+"|"+QueryString, "-1");
											continue;
										}
										int iResult = m_QManager.insert(strQname, QueryString);
										objMsg.setResponseMsg("[PluginRouting]");
										if(iResult == 0)
										{
											m_Logger.logSubmitPushQ(objMsg, "added to "+strQname+"|"+QueryString, 0);
										}
										else
										{
											m_Logger.logSubmitCancel(objMsg, "", "adding to Q failed "+ strQname+"|"+QueryString, "-1");
										}
									}
									catch(Exception ex)
									{
										m_Logger.logMessage(1, "QManager initialization failed. QName : " +strQname+ " Ex : " + ex.getMessage());
										ex.printStackTrace();
									}
									// Failures in this branch are only logged; no retry or cancel
									// is made for them.
									continue;
								}
							}
						}
						
						// Fallback: the queue is taken from the service-key mapping for this
						// service on channel 1.
						if(strQname == null)
						{
							strQname = m_KeyManager.getQname(""+serviceId, 1);
							//If Qname is Not defined for the Application, then cancel the Message.
							if(strQname == null)
							{
								//Cancel Message
								cancelMessage(objMsg, "No Qname defined :" + serviceId + "|Channel :" + 1, "QUEUE", "0");
								continue;
							}
						}
						// A message with x_shtime is stored once in the schedule queue, with its
						// final queue kept in x_qname. It goes with the destination value still
						// set on the message, not split per destination.
						String strScheduleDate = objMsg.getShortMessage().getExtraParam("x_shtime");
						if(strScheduleDate != null && strScheduleDate.length() > 0)
						{
							objMsg.getShortMessage().setExtraParam("x_qname", strQname);
							addToScheduleQ(objMsg, "added to ScheduleQ |finalQ "+strQname);
						}// Add the shedule date into the queue
			            else if(m_Handler.isTextUnicode(strMSG))
						{
							SubmitMessage[] submits = m_Handler.getUnicodeMessages(objMsg);
							for (int iDA = 0; iDA < arrDA.length; iDA++) 
							{
								SubmitMessage[] resSubmits = null;
								if(iDA > 0)
								{
									resSubmits = new SubmitMessage[submits.length];
									for(int icount = 0 ; icount < submits.length; icount++)
										resSubmits[icount] = submits[icount].createCopy();
								}
								else 
									resSubmits = submits;
								addToPushQueue(strQname, resSubmits, arrDA[iDA], nAppId);
							}
						}
						else if(!sms.isUDHAvailable() && ((strMSG != null && strMSG.length() > 160) && sms.isTextDCS()))
						{
							SubmitMessage[] submits = m_Handler.getConcatenatedTextMessages(objMsg, 160);//Maximum Length of Short Message.
					
							for (int iDA = 0; iDA < arrDA.length; iDA++) 
							{
								SubmitMessage[] resSubmits = null;
								if(iDA > 0)
								{
									resSubmits = new SubmitMessage[submits.length];
									for(int icount = 0 ; icount < submits.length; icount++)
										resSubmits[icount] = submits[icount].createCopy();
								}
								else 
									resSubmits = submits;
								
								addToPushQueue(strQname, resSubmits, arrDA[iDA], nAppId);
							}
						}
						else
						{
							// Single-part case: each destination gets a new TID. The first
							// destination reuses the original object; later ones get copies so
							// their destination and TID stay separate.
							for (int icount = 0 ; icount < arrDA.length ; icount++)
							{
								String strTransId = GWUtil.generateTID("00" + nAppId);
								SubmitMessage resultMsg = null;
								if(icount > 0){
									resultMsg = objMsg.createCopy();
								}
								else resultMsg = objMsg;
								resultMsg.setTID(strTransId);
								resultMsg.getShortMessage().setDestination(new Address(arrDA[icount]));
								addToPushQueue(strQname,resultMsg);
							}
						}
					}
					// Updated only after a non-empty batch; the idle notice above measures from
					// this time.
					lLastMsgSent = System.currentTimeMillis();
				}	
			}	
	    	catch(Exception ex)
			{
	    		m_Logger.logMessage(4, "failed processing submit Message  ex: " + ex);
	    		ex.printStackTrace();
			}
	    }

		m_nState = 2;
	}
	
	/**
	 * Builds the schedule insert from insert.mtservlet.schedule.pushq, with $(pushq) replaced by
	 * ScheduleQ. The values are appended in column order and the code adds the closing
	 * parenthesis, so the template must end where the value list begins. A missing template throws
	 * outside the try, so the exception reaches run's handler.
	 */
	public boolean addToScheduleQ(SubmitMessage msg, String requestDesc) {
		ShortMessage sms = msg.getShortMessage();
		// A message with UDH is stored as "UDH,UD"; formMessage splits it back at the first comma.
		String strMsg = ((sms.isUDHAvailable()) ? (sms.getUDH()+","+sms.getUD()) : sms.getMessage());
		
		long lValidity = GWUtil.intVal(sms.getExtraParam("x_validity"), -1);
		// x_validity is in minutes and becomes an absolute epoch second. For example, 30 at epoch
		// second 1,000,000 gives 1,001,800; a missing value or one of 0 or less stays -1.
		lValidity = (lValidity>0?((new Date().getTime()/1000)+(lValidity*60)):-1);
		int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
		
		//Default ServiceId
		if(msg.getServiceId() == null || msg.getServiceId().length() == 0) msg.setServiceId("DEFAULT");
		
		StringBuilder strBuilder = new StringBuilder();
		String strQuery = m_props.getProperty("insert.mtservlet.schedule.pushq");
		strQuery = strQuery.replaceAll("\\$\\(pushq\\)", ScheduleQ+"");
		strBuilder.append(strQuery);
			
		strBuilder.append(msg.getESMEId()).append(",");
		strBuilder.append("'").append(sqlText(msg.getServiceId())).append("',");
		strBuilder.append("'").append(sqlText(msg.getTID())).append("',");
		strBuilder.append("'").append(sqlText(sms.getSource().getAddressValue())).append("',");//origin
		strBuilder.append("'").append(sqlText(sms.getDestination().getAddressValue())).append("',");//destination
		strBuilder.append(sms.getDCS() != 0 ? 1 : 0).append(",");//msg_type
		// The text is URL-encoded as UTF-8 and then escaped; the push insert writes it escaped
		// only.
		strBuilder.append("'").append(GWUtil.strEscape(URLEncoder.encode(strMsg, StandardCharsets.UTF_8))).append("',");//msg
		strBuilder.append(sms.getDestination().getTON()).append(",");
		strBuilder.append(sms.getDestination().getNPI()).append(",");
		strBuilder.append(sms.getSource().getTON()).append(",");
		strBuilder.append(sms.getSource().getNPI()).append(",");
		strBuilder.append(sms.getDCS()).append(",");
		strBuilder.append("'").append(sqlText(sms.getExtraParams())).append("',");
		strBuilder.append("'").append(GWUtil.now(true)).append("',");//submit_date
		strBuilder.append(lValidity).append(",");
		strBuilder.append(msg.getDeliveryReport()).append(",");//sr
		strBuilder.append(iPiority).append(",");
		String strScheduleDate = msg.getShortMessage().getExtraParam("x_shtime");
		strBuilder.append("'").append(sqlText(strScheduleDate)).append("',");//schedule time
		strBuilder.append("'").append(sqlText(sms.getExtraParam("x_ackid"))).append("'");//Acknowledgement ID
		strBuilder.append(")");
		
		String strDesc = requestDesc;
		try
		{
			// Goes to the single schedule update thread rather than the pool. An exception is
			// logged and reported as false.
			m_UThread.getQueue().insert(strBuilder.toString());
			
			m_Logger.logSubmitPush(msg, strDesc, 0);
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			m_Logger.logMessage(4, "addToPushQueue() Failed," + strDesc+", ex : "+ex.getMessage());
			return false;
		}
	}
	/**
	 * Builds a one-element JSON array for a plugin queue. esmeid is the string "-1" and dcs is
	 * always 0. If URL encoding fails, the "msg" key is left out.
	 */
	public String getAppQJSONArray(SubmitMessage msg)
	{
		ShortMessage sms = msg.getShortMessage();
		String strMsg = (sms.getMessage()!=null ? sms.getMessage() : "");
		String strOrigin = (sms.getSource().getAddressValue()!=null ? sms.getSource().getAddressValue() : "");
		
		int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
		int nValidity = GWUtil.intVal(sms.getExtraParam("x_validity"), 0);
		String strExtraparams = (sms.getExtraParams() != null ? sms.getExtraParams() : "");
		
		JSONArray objArr = new JSONArray();
		JSONObject objMTMsg = new JSONObject();
		objMTMsg.put("appid", GWUtil.intVal(sms.getExtraParam("x_appid"), 0));
		objMTMsg.put("esmeid", "-1");
		objMTMsg.put("serviceId", msg.getServiceId());
		objMTMsg.put("tid", msg.getTID());
		objMTMsg.put("oa", strOrigin);
		objMTMsg.put("da", sms.getDestination().getAddressValue());
		try {
			objMTMsg.put("msg", URLEncoder.encode(strMsg,"UTF-8"));
		}catch(Exception e) {}
		objMTMsg.put("dcs", 0);
		objMTMsg.put("validity", nValidity);
		objMTMsg.put("sr", msg.getDeliveryReport());
		objMTMsg.put("priority", iPiority);
		objMTMsg.put("Xparams", strExtraparams);
		objMTMsg.put("datetime", GWUtil.now(true));
		objArr.put(objMTMsg);
		
		return objArr.toString();
	}
	/**
	 * Database mode first stamps waiting rows with a new flag (current second + m_nTrip), then
	 * selects the rows carrying that flag. Example: second 5000 and trip 7 give flag 5007. Both
	 * templates use the placeholders $(pushqueue), $(flag) and $(now).
	 */
	SubmitMessage[] getSubmitMessages()
	{
		try
		{
			String now = "";
			if(bMQEnableFlag == false)
			{
				now = GWUtil.now(true);
				m_lFlag = System.currentTimeMillis()/1000;
				m_nTrip = (m_nTrip+1)%1000;
				long nFlag = m_lFlag+m_nTrip;
				String strQry = m_props.getProperty("update.mqappthread.pushq");
				strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strSourceQ);
				strQry = strQry.replaceAll("\\$\\(flag\\)", ""+nFlag);
				strQry = strQry.replaceAll("\\$\\(now\\)", now);

				Connection m_Con = null;
				Statement st = null;
				try
				{
					
					ResultSet rs = null;
					m_Con = DBConnector.getQueuesConnection();
					st = m_Con.createStatement();
					st.executeUpdate(strQry);
		
					strQry = m_props.getProperty("select.mqappthread.pushq");
					strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strSourceQ);
					strQry = strQry.replaceAll("\\$\\(flag\\)", ""+nFlag);
					strQry = strQry.replaceAll("\\$\\(now\\)", now);
	        
					rs = st.executeQuery(strQry);
					ArrayList list = new ArrayList();
					while(rs.next())
					{
						SubmitMessage msg = formMessage(rs);
						if (msg != null)
						{
							list.add(msg);
						}
						else
						{
							// A row that cannot be mapped is logged by its trans_id and left out
							// of the batch.
							m_Logger.logMessage(4, "formMessage() Failed for TranId : " + rs.getString("trans_id"));
						}
					}
					rs.close();
					st.close();
					
					return (SubmitMessage [])list.toArray(new SubmitMessage[0]);
				}
				catch(SQLException sqlex)
				{
					sqlex.printStackTrace();
					m_Logger.logMessage(4, "DB Query Failed: Check if DB Down. Ex: " + sqlex);
				}finally{
					// The statement and connection are released on every path; the result set is
					// closed only on success.
					DBConnector.releaseDBResources(null,st,null,m_Con);
				}
				// Reached only after an SQLException; run treats null the same as an empty batch.
				return null;
			}	
			else
			{
				try
				{
					// QManager mode: the received batch is cast straight to SubmitMessage[]; any
					// error gives null.
					return (SubmitMessage[]) m_QManager.receive(strSourceQ);
				}
				catch(Exception ex)
				{
					m_Logger.logMessage(4, "failed to fetch messages from QManager "+strSourceQ+" Exception  :" + ex);
					return null;
				}
			}		
		}catch(Exception ex)
		{
			m_Logger.logMessage(4, "Exception in getSubmitMessages():" + ex);
			return null;
		}   
	}

	/**
	 * Maps one database row to a SubmitMessage. For a non-text DCS, a stored "head,body" becomes
	 * UDH "head" and user data "body"; with no comma the whole value is the message. Returns null
	 * when a column read fails.
	 */
	SubmitMessage formMessage(ResultSet rs)
	{
		if(rs != null)
		{			
			try
			{
				SubmitMessage msg = new SubmitMessage();
				ShortMessage sms = new ShortMessage();
				msg.setShortMessage(sms);

	    	    sms.setSource(new Address(rs.getString("origin"), rs.getInt("ston"), rs.getInt("snpi")));
		    	sms.setDestination(new Address(rs.getString("destination"),rs.getInt("dton"), rs.getInt("dnpi")));
		    	sms.setDCS(rs.getInt("dcs"));
		    	sms.setExtraParams(rs.getString("extra_params"));
		    	String strMsg = rs.getString("msg");
	        	if(sms.isTextDCS())
	        	{
	        		sms.setMessage(strMsg);       	
	        	}
	        	else
	        	{
	        		int nPos = strMsg.indexOf(",");
	        		if(nPos != -1)
	        			sms.setMessage(strMsg.substring(0, nPos), strMsg.substring(nPos + 1));
	        		else
	        			sms.setMessage(strMsg);
	        	}
	        	msg.setDeliveryReport(rs.getInt("sr"));
				msg.setESMEId(rs.getInt("esme_id"));
				msg.setServiceId(rs.getString("service_id"));
		    	msg.setTID(rs.getString("trans_id"));
			    msg.setTimestamp(rs.getString("datetime"));
			    msg.setStartTime(rs.getString("start_time"));
			    msg.setRetryCount(rs.getInt("retry_count"));
			    return msg;
			}
	    	catch(SQLException sqlex)
			{
				m_Logger.logMessage(4, "formMessage() failed:" + sqlex);	
			}
		}
		return null;
	}
	
	/**
	 * Increments the retry count and records the target queue in x_qname, so the retry row names
	 * the queue it was meant for. x_validity is written as given, not converted to an absolute
	 * time. If the retry queue does not accept the row, or building it throws, the message is
	 * cancelled with strErrMsg and strErrCode and -1 is returned.
	 */
	public int retryMessage(SubmitMessage msg, String strDesc, String strErrMsg, String strErrCode, String strQ)
	{	
		msg.incrementRetryCount();
		msg.getShortMessage().setExtraParam("x_qname", strQ);

		try
		{
			ShortMessage sms = msg.getShortMessage();
		    String strMsg = ((sms.isUDHAvailable()) ? (sms.getUDH()+","+sms.getUD()) : sms.getMessage());
		    long lValidity = GWUtil.longVal(sms.getExtraParam("x_validity"),-1L);

			int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
			
			StringBuilder strBuilder = new StringBuilder();
			// The retry template must end where the value list begins; the queue name is the first
			// value.
			strBuilder.append(m_props.getProperty("insert.mqpushthread.retryq"));
			
			String m_qname = sms.getExtraParam("x_qname");
			
			strBuilder.append("'").append(sqlText(m_qname)).append("',");		//destination_q
			strBuilder.append(msg.getESMEId()).append(",");				//esme_id
			strBuilder.append("'").append(sqlText(msg.getServiceId())).append("',");
			strBuilder.append("'").append(sqlText(msg.getTID())).append("',");	//trans_id
			strBuilder.append("'").append(sqlText(sms.getSource().getAddressValue())).append("',");//origin
			strBuilder.append("'").append(sqlText(sms.getDestination().getAddressValue())).append("',");//destination
			strBuilder.append(sms.getDCS() != 0 ? 1 : 0).append(",");//msg_type
			strBuilder.append("'").append(GWUtil.strEscape(strMsg)).append("',");//msg
			strBuilder.append(sms.getDestination().getTON()).append(",");
			strBuilder.append(sms.getDestination().getNPI()).append(",");
			strBuilder.append(sms.getSource().getTON()).append(",");
			strBuilder.append(sms.getSource().getNPI()).append(",");
			strBuilder.append(sms.getDCS()).append(",");
			strBuilder.append("'").append(sqlText(sms.getExtraParams())).append("',");
			strBuilder.append("'").append(GWUtil.now(true)).append("',");//datetime
			strBuilder.append(msg.getRetryCount()).append(",");//retry_count	
			strBuilder.append(lValidity).append(",");//expiry time
			strBuilder.append(msg.getDeliveryReport()).append(",");//sr
			strBuilder.append(iPiority).append(")");
			
			if(m_DeliverObj.addToRetryQ(strBuilder.toString()))
				return 0;

		}
		catch(Exception e)
		{
			m_Logger.logMessage(4, "retryMessage() failed for ["+msg.getTID()+"] ex: " + e);
		}
		
		cancelMessage(msg, "", strErrMsg, strErrCode);
		
		return -1;
	}

	/**
	 * Logs the cancel and writes a "C" delivery report with an empty message id and error code 0.
	 * Always returns 0.
	 */
	int cancelMessage(SubmitMessage msg, String strDesc, String strErrMsg, String strErrCode)
	{
		m_Logger.logCancel(msg, strDesc, strErrMsg, strErrCode);
		addDeliveryReport(msg.getESMEId(), msg, "", "C", msg.getDeliveryReport(), "", 0);
		return 0;
	}	
	/**
	 * Synchronized on this object. Order: an optional legacy JSON notice, then the SQL
	 * delivery-report row, then the newer JSON notice. The legacy notice is made only when notify
	 * is on and the delivery-report value is above 1. The newer notice strips several extra
	 * parameters from the message, so it must come after the SQL row is built. The legacy one adds
	 * x_channel=1 first, so that value is included in the row.
	 */
	public synchronized int addDeliveryReport(int nESMEId, SubmitMessage sMsg, String strMsgId, String strReport, int DlvrEnable, String strDlvrReferenceId, int nErrorCode) {
		ShortMessage sms = sMsg.getShortMessage();
		int nStatusCode = 0;
		String strQuery="";
		if(bEnableNotify) {
			strQuery = formDeliverReport(nESMEId, sMsg, strMsgId, strReport, DlvrEnable, strDlvrReferenceId, nErrorCode, nStatusCode);
			if(sMsg.getDeliveryReport() > 1) {
				try {
					m_DeliverObj.addToCamp2DR(strQuery);
				}catch(Exception e) {
					m_Logger.logMessage(4,"failed to form QueryString for notification :"+strQuery+"|Ex :"+e.getMessage());
				}
			}
		}
		StringBuffer strBuff  = new StringBuffer(m_props.getProperty("insert.mqpushthread.dlvrq"));		
		GWUtil.addToBuffer(strBuff, nESMEId, true);//esme_id
		GWUtil.addToBuffer(strBuff, sMsg.getSessionId(), true);
		GWUtil.addToBuffer(strBuff, sMsg.getTID(), true);
		GWUtil.addToBuffer(strBuff, strMsgId, true);//msg_id
		GWUtil.addToBuffer(strBuff, sms.getSource().getAddressValue(), true);//origin
		GWUtil.addToBuffer(strBuff, sms.getDestination().getAddressValue(), true);//destination
		// SQL Server takes Unicode text as an N'' literal; other databases get a plain quoted
		// string.
		if (bIsDBMSSql){
			strBuff.append("N'").append(GWUtil.strEscape(sms.getMessage())).append("',");//msg
		}
		else{
			strBuff.append("'").append(GWUtil.strEscape(sms.getMessage())).append("',");//msg
		}
		GWUtil.addToBuffer(strBuff, sms.getDCS(), true);//msg_type
		GWUtil.addToBuffer(strBuff, strReport, true);//report
		GWUtil.addToBuffer(strBuff, sMsg.getStartTime(), true);//report_date
		GWUtil.addToBuffer(strBuff, sMsg.getStartTime(), true);//submit_date
		String strRid = sms.getExtraParam("x_resmeid");
		// A non-empty x_resmeid replaces the ESME id for r_esmeid and for the reference built
		// below.
		nESMEId = (strRid != null && strRid.length() > 0 ? GWUtil.intVal(strRid, 0): nESMEId);
		int nDRRefId = GWUtil.intVal(sms.getExtraParam("x_drref"), 0);

		// Only "S" reports build a reference id. With x_drref missing or 0 it is
		// esme-destination-msgid (for example 3-9100-77); otherwise it is the message id. Other
		// reports, such as a cancel's "C", keep the reference id they were given.
		if(strReport.equalsIgnoreCase("S"))
			strDlvrReferenceId = (nDRRefId == 0 ? nESMEId+"-"+sms.getDestination().getAddressValue()+"-"+strMsgId : strMsgId);
		GWUtil.addToBuffer(strBuff, nESMEId, true);//r_esmeid	
		GWUtil.addToBuffer(strBuff, GWUtil.intVal(sms.getExtraParam("x_appid"), 0), true);//Application Id
		GWUtil.addToBuffer(strBuff, sms.getExtraParam("x_corelationid"), true);//Correlation Id
		GWUtil.addToBuffer(strBuff, sMsg.getServiceId(), true);
		GWUtil.addToBuffer(strBuff, DlvrEnable, true);
		GWUtil.addToBuffer(strBuff, sms.getExtraParams(), true);
		GWUtil.addToBuffer(strBuff, strDlvrReferenceId, true);
		GWUtil.addToBuffer(strBuff, nErrorCode, true);
		GWUtil.addToBuffer(strBuff, nStatusCode, true);
		String errmsg = sms.getExtraParam("x_errmsg");
		GWUtil.addToBuffer(strBuff, (errmsg == null) ? "" : errmsg, false);
		strBuff.append(")");
		try {m_DeliverObj.addToDeliveryQ(strBuff.toString());} catch(Exception e) {
			m_Logger.logMessage(4,"failed to formQuery for deliver_report :"+strBuff.toString()+"|Ex :"+e.getMessage());
		}

		if(bEnableNotify)
		{
			strQuery = formDeliverReport_New(nESMEId, sMsg, strMsgId, strReport, DlvrEnable, strDlvrReferenceId, nErrorCode, nStatusCode);
			if(strQuery != null) {
				try {
					m_DeliverObj.addToAppNotifyQ(strQuery); 
				}catch(Exception e) {
					m_Logger.logMessage(4,"failed to form QueryString for notification :"+strBuff.toString()+"|Ex :"+e.getMessage());
				}
			}
		}

		return 0;
	}
	/**
	 * Newer notification JSON with short keys. It reads appid and correlation id, then removes
	 * x_qname, x_priority, x_corelationid and x_appid from the message's own extra parameters
	 * before URL-encoding the rest. Those removals stay on the message. An encoding failure leaves
	 * "xparams" out.
	 */
	private String formDeliverReport_New(int nESMEId, SubmitMessage sMsg, String strMsgId, String strReport, int DlvrEnable, String strDlvrReferenceId, int nErrorCode, int nStatusCode) {
		ShortMessage sms = sMsg.getShortMessage();
		JSONObject opt = new JSONObject();
		opt.put("esmeid", nESMEId);
		opt.put("tid", sMsg.getTID());
		opt.put("oa", sms.getSource().getAddressValue());
		opt.put("da", sms.getDestination().getAddressValue());
		opt.put("report", strReport);
		opt.put("rdate", sMsg.getStartTime());
		opt.put("sdate", sMsg.getStartTime());
		opt.put("dcs", sms.getDCS());//msg_type
		String strValue = sms.getExtraParam("x_appid");
		strValue = (strValue != null && strValue.length() > 0 ? strValue: "");
		opt.put("appid", strValue);
		strValue = sms.getExtraParam("x_corelationid");
		strValue = (strValue != null && strValue.length() > 0 ? strValue : "");
		opt.put("corelationid", strValue);
		strValue = sMsg.getServiceId();
		strValue = (strValue != null && strValue.length() > 0 ? strValue : "DEFAULT");
		opt.put("sid", strValue);
		opt.put("sr", DlvrEnable);
		try {
			sms.removeExtraParam("x_qname");
			sms.removeExtraParam("x_priority");
			sms.removeExtraParam("x_corelationid");
			sms.removeExtraParam("x_appid");
			sms.setExtraParam("x_channel","1");
			opt.put("xparams", URLEncoder.encode(sms.getExtraParams(),"UTF-8"));
		}catch(Exception e) {}
		opt.put("dlvrrefid", strDlvrReferenceId);
		opt.put("errcode", nErrorCode);
		opt.put("statuscode", nStatusCode);
		return opt.toString();
	}	private String formDeliverReport(int nESMEId, SubmitMessage sMsg, String strMsgId, String strReport, int DlvrEnable, String strDlvrReferenceId, int nErrorCode, int nStatusCode) {
		ShortMessage sms = sMsg.getShortMessage();
		JSONObject opt = new JSONObject();
		opt.put("esme_id", nESMEId);
		opt.put("session_id", sMsg.getSessionId());
		opt.put("trans_id",sMsg.getTID());
		opt.put("msg_id", strMsgId);//msg_id
		opt.put("origin", sms.getSource().getAddressValue());//origin
		opt.put("destination", sms.getDestination().getAddressValue());//destination
		opt.put("report", strReport);//report
		opt.put("report_date", sMsg.getStartTime());//report_date
		opt.put("submit_date", sMsg.getStartTime());//submit_date
		opt.put("dcs", sms.getDCS());//msg_type
		opt.put("actual_msg", GWUtil.strEscape(sms.getMessage()));//msg
		String strValue = sms.getExtraParam("x_resmeid");
		nESMEId = (strValue != null && strValue.length() > 0 ? GWUtil.intVal(strValue, 0): nESMEId);
		opt.put("r_esmeid", nESMEId);//r_esmeid		
		strValue = sms.getExtraParam("x_appid");
		strValue = (strValue != null && strValue.length() > 0 ? strValue: "");
		opt.put("appid", strValue);//Application Id
		strValue = sms.getExtraParam("x_corelationid");
		strValue = (strValue != null && strValue.length() > 0 ? strValue : "");
		opt.put("corelation_id", strValue);//Correlation Id
		strValue = sMsg.getServiceId();
		strValue = (strValue != null && strValue.length() > 0 ? strValue : "DEFAULT");
		opt.put("service_id", strValue);
		opt.put("requested", DlvrEnable);
		try {
			sms.setExtraParam("x_channel","1");
			opt.put("extraparams", URLEncoder.encode(sms.getExtraParams(),"UTF-8"));
		}catch(Exception e) {}
		opt.put("dlvr_referenceid", strDlvrReferenceId);
		opt.put("err_code", nErrorCode);
		opt.put("status_code", nStatusCode);
		return opt.toString();
	}


	/**
	 * Gives every part a new TID and the destination, then pushes each one separately. It returns
	 * true whatever the single pushes report.
	 */
	boolean addToPushQueue(String strQname, SubmitMessage[] submits, String strDestination, int nAppId)
	{
		for (int j = 0; j < submits.length ; j++)
		{
			SubmitMessage msg = submits[j];
			
			//Calculate New TID
			String strTransId = GWUtil.generateTID("00" + nAppId);
			msg.setTID(strTransId);
			msg.getShortMessage().setDestination(new Address(strDestination));

			addToPushQueue(strQname, msg);
		}

		return true;		
	}
	
	/**
	 * Counts the hit, then checks the whitelist for services with status 2. A number that is not
	 * allowed is cancelled and still returns true. In QManager mode the message is inserted with
	 * its priority and ESME id, and a refused insert goes to retry. In database mode an SQL insert
	 * is handed to a pool thread with spare room.
	 */
	boolean addToPushQueue(String strQname, SubmitMessage msg)
	{
		mtHits.increment();
 		//validate whitelist
		int nServiceId = GWUtil.intVal(msg.getServiceId(), -1);
		Service srvc = m_SrvcManager.getService(nServiceId);
		if(srvc!=null && srvc.getStatus() == 2)
		{
			String curDa = msg.getShortMessage().getDestination().getAddressValue();
			if(!srvc.isMsisdnAllowed(curDa))
			{
				cancelMessage(msg, "["+curDa+"]MSISDN is not whitelisted :" + msg.getServiceId(), "QUEUE", "0");
				return true;
			}
		}

		ShortMessage sms = msg.getShortMessage();
		
		String response = msg.getResponseMsg();
		if(response != null)
			msg.setResponseMsg(response + ", [FROMQ-"+strSourceQ+"]");
		else
			msg.setResponseMsg("[FROMQ-"+strSourceQ+"]");
		// The queue is recorded in x_qname so that a later retry or cancel row can name it.
		msg.getShortMessage().setExtraParam("x_qname", strQname);

		if(bMQEnableFlag)
		{
			try
			{
				if(m_QManager.initializeQueue(strQname.toUpperCase(), QManager.SEND_MODE ,1000) == false )
				{
					System.out.println("QManager initialization failed. strSourceQ : " + strQname);
					return false;
				}

				int nPriority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
				ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
				lst.add( QManager.getPropBean("esmeid", String.valueOf(msg.getESMEId()), 6));

				int iResult = m_QManager.insert(strQname, msg, nPriority, lst);
				if(iResult == 0)
				{
					m_Logger.logSubmitPushQ(msg, "added to "+strQname+"|"+VALRIVIKUtil.getPushQQuery(msg), 0);
					return true;
				}
				else
				{
					retryMessage(msg, "adding to Q failed "+ strQname, "", "-1", strQname);
					return false;
				}
			}
			catch(Exception ex)
			{
				m_Logger.logMessage(1, "QManager initialization failed. QName : " + strQname+ " Ex : " + ex.getMessage());
				ex.printStackTrace();
				return false;
			}
		}

		// Same minutes-to-epoch-seconds conversion as addToScheduleQ; without a positive
		// x_validity it stays -1.
		long lValidity = GWUtil.intVal(sms.getExtraParam("x_validity"), -1);
		lValidity = (lValidity>0?((new Date().getTime()/1000)+(lValidity*60)):-1);
		int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);
		
		//Default ServiceId
		if(msg.getServiceId() == null || msg.getServiceId().length() == 0) msg.setServiceId("DEFAULT");
		
		StringBuilder strBuilder = new StringBuilder();
		// The insert.mtservlet.pushq template needs $(pushq) and must end where the value list
		// begins; retry_count is the last value.
		String strQuery = m_props.getProperty("insert.mtservlet.pushq");
		strQuery = strQuery.replaceAll("\\$\\(pushq\\)", strQname+"");
		strBuilder.append(strQuery);
			
		strBuilder.append(msg.getESMEId()).append(",");
		strBuilder.append("'").append(sqlText(msg.getServiceId())).append("',");
		strBuilder.append("'").append(sqlText(msg.getTID())).append("',");
		strBuilder.append("'").append(sqlText(sms.getSource().getAddressValue())).append("',");//origin
		strBuilder.append("'").append(sqlText(sms.getDestination().getAddressValue())).append("',");//destination
		strBuilder.append(sms.getDCS() != 0 ? 1 : 0).append(",");//msg_type
		strBuilder.append("'").append(GWUtil.strEscape(sms.getMessage())).append("',");//msg
		strBuilder.append(sms.getDestination().getTON()).append(",");
		strBuilder.append(sms.getDestination().getNPI()).append(",");
		strBuilder.append(sms.getSource().getTON()).append(",");
		strBuilder.append(sms.getSource().getNPI()).append(",");
		strBuilder.append(sms.getDCS()).append(",");
		strBuilder.append("'").append(sqlText(sms.getExtraParams())).append("',");
		strBuilder.append("'").append(GWUtil.now(true)).append("',");//submit_date
		strBuilder.append(lValidity).append(",");
		strBuilder.append(msg.getDeliveryReport()).append(",");//sr
		strBuilder.append(iPiority).append(",");
		strBuilder.append(msg.getRetryCount()).append(")");
		
		// Moves the shared starting slot one step each call so that inserts spread across the
		// pool. For example, with a pool of 5, index 4 wraps to 0.
		synchronized(sync)
		{
			m_nUIndex = (m_nUIndex+1)%m_nUPoolSize;	
		}
		int nTemp = m_nUIndex;
		int nAttempts = 0;
		try
		{
			boolean bRetVal = false;
			while(true)
			{
				if(bRetVal == false)
				{
					// Tries each slot once, starting at nTemp, and the first queue below
					// m_nMaxPending takes the insert. Example with pool 3, start 1 and a limit of
					// 10: slot 1 holds 10, slot 2 holds 10, slot 0 holds 4, so slot 0 takes it.
					for(int i = 0; i < m_nUPoolSize; ++i)
					{
						BlockingQueue queue = m_UThreads[nTemp].getQueue();
						if(queue.size() < m_nMaxPending)
						{
							queue.add(strBuilder.toString());
							bRetVal = true;
							break;
						}

						nTemp = (nTemp + 1) % m_nUPoolSize;
					}
				}

				// When every queue is full it waits 100 ms and scans again. After m_nMaxAttempts
				// waits (about one second with 10) it raises an alert and sends the message to
				// retry.
				if(!bRetVal)
				{
					Thread.sleep(100);
					nAttempts++;
				}

				if(bRetVal || nAttempts >= m_nMaxAttempts)
				{
					// The attempt count is 0 when the first scan found room.
					String strDesc = "(attemps:" + nAttempts + ")";
					if(bRetVal)
					{
						m_Logger.logSubmitPush(msg, strDesc, 0);
					}
					else
					{
						m_Logger.logMessage(4, "addToPushQueue() Failed," + strDesc);
						m_AlertObj.generateSessionAlert("201000", "RMIReceiver-"+strInstance, "smssubmit", 1, 3, "addToPushQueue() Failed :" + strDesc); 
						retryMessage(msg, "addToPushQueue() Failed," + strDesc, "", "-1", strQname);
						return false;
					}
										
					break;
				}
			}
		}
		catch(Exception ex)
		{
			m_Logger.logMessage(1, "addToPushQueue DB is faield. QName : " +strQname+ "| Ex : " + ex.getMessage());
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * String.valueOf turns a null value into the text "null" before escaping, so a null field is
	 * stored as that word.
	 */
	private static String sqlText(Object value)
	{
		return GWUtil.strEscape(String.valueOf(value));
	}
	/**
	 * Stays null until initPerfCounters runs at the end of init.
	 */
	private PerfIncrement mtHits = null;
	private void initPerfCounters()
	{
		// The registry is named after the instance and reports to the same log server address and
		// port that init read.
		PerfRegistry perfReg = PerfRegistry.getInstance("instance-"+strInstance, "SMSRouter", n_perfInterval, strLogIP, nPort, "SMSRouterQ");
		mtHits = perfReg.registerCounter("smssubmit", "sms.hits", true, "submit Hits");
	}
	@Override
	public void finalize()
	{ 
		m_Logger.logMessage(8, "Object Deleted for Push Thread : "+strSourceQ);
	}
}
