/*
 * Fetches submit messages for one named push queue, groups consecutive messages that share an ESME
 * id and credentials into batches, and hands each batch to that ESME's handler. A batch goes one
 * of three ways: through the shared HTTPBox, to a pool of MTProcessHandler workers, or by a
 * synchronous submit on this thread. The message source is fixed by flags read in init: database
 * rows that are flagged and then selected, an unconditional QManager receive loop, or
 * priority-weighted QManager receives filtered by live ESME ids. Callers run init, then startPush.
 * run loops while m_nState is 1, and stopPush sets 2 and joins. Sent, retried, cancelled and
 * expired messages end in logging, perf counter updates and SQL or JSON strings queued on
 * DeliveryThread.
 */
package valrivik.mq;

import com.imi.perfcounters.PerfIncrement;
import com.imi.perfcounters.PerfRegistry;

import imi.nio.http.HTTPBox;
import imi.nio.http.HTTPClient;
import imi.nio.http.HTTPResultListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import messaging.alerts.GWAlerts;
import messaging.common.Address;
import messaging.common.DBConnector;
import messaging.common.GWUtil;
import messaging.common.ShortMessage;
import messaging.common.StatuscodeHandler;
import messaging.common.SubmitMessage;
import messaging.exception.GWException;
import messaging.exception.SubmitException;
import messaging.logger.Logger;

import org.json.JSONObject;

import queue.common.PropertyBean;
import queue.manager.QManager;

import valrivik.common.VALRIVIKUtil;
import valrivik.common.UTCTimestamp;
import valrivik.dlvr.handlers.DeliveryThread;
import valrivik.esme.ESMEInfo;
import valrivik.esme.IESMEHandler;
import valrivik.esme.IESMEHandlerV2;
import valrivik.esme.router.ESMERouterQ;
import valrivik.mo.MOESMEManager;

/**
 * The thread is also the HTTPResultListener for every HTTPClient it puts into m_Box. httpResult
 * gets the batch back from the client's attachment.
 */
public class SMSBatchPushThread extends Thread implements HTTPResultListener{

	MOESMEManager m_ESMEManager = null;
	DeliveryThread m_DeliverObj = null;
	Properties m_props = null;
	GWAlerts m_AlertObj = null;
	QManager m_QManager =  null;

	
	/**
	 * Resolves an ESME id for messages that arrive with id -1, using the queue name, the
	 * destination and the source.
	 */
	ESMERouterQ m_ObjQRouter = null;
	/**
	 * Worker pool built in init with nProcessPoolSize handlers. getPoolManager and processMessage
	 * both rotate over it through pmIndex.
	 */
	List<MTProcessHandler> hmtprocess_list = null;
	/**
	 * Guards pmIndex and the choice of handler in processMessage, so concurrent callers do not
	 * pick from a half-advanced index.
	 */
	Object sync =new Object();

	/**
	 * The database flag stamped on rows in one fetch is m_lFlag (epoch seconds) plus m_nTrip (0 to
	 * 999). For example, 1000 seconds with trip 5 gives flag 1005.
	 */
	long m_lFlag = System.currentTimeMillis() / 1000;
	int m_nTrip = 0;
	/**
	 * Shared HTTP request box. init sets its processing cap, and processMessage holds its pending
	 * count under m_nMaxPending with a sleep loop.
	 */
	HTTPBox m_Box = new HTTPBox();
	Logger m_Logger = new Logger();
	/**
	 * Maps a priority to its per-cycle fetch limit. Keys are ascending when mt.priority.ascending
	 * is 0 and reversed otherwise, and getSubmitMessages fetches in this order.
	 */
	SortedMap <Integer,Integer> mPriority = null;
	/**
	 * Priority keys in the order they were configured, read by getPriorityLimit.
	 */
	ArrayList <Integer> mPrioritylist = null;
	StatuscodeHandler m_Handler=null;
	/**
	 * Source and reporting switches set in init. bMQEnableFlag false selects the database source,
	 * and bDrEnable true makes addDeliveryReport return at once.
	 */
	boolean bMQEnableFlag = true;
	boolean bMQnoconditionFlag = true;
	boolean bEnableNotify = false;
	boolean bDrEnable = false;
	boolean bIsBulkgateway = true;

	int m_nPushLimit = 0;
	int m_nPushRetries = 10;
	int m_nMaxPending = 10;
	int m_nMaxProcessing = 10;
	/**
	 * Largest batch run will build. With the default of 1, every message goes to processMessage on
	 * its own.
	 */
	int m_nMaxBatchsize=1;
	int nProcessPoolSize =  10;
	int m_nState = 0; // 0 - stopped, 1 - running, 2 - stop flag set
	int m_nMaxFailures = 5;
	String strInstance;
	String strPushQ;
	int n_perfInterval = 1;
	/**
	 * True when gateway.database is 4. The delivery insert then writes the message text as an
	 * N-prefixed literal.
	 */
	boolean bIsDBMSSql = false;
	/**
	 * Only stores references. Nothing is usable until init returns true.
	 */
	public SMSBatchPushThread(String qname,MOESMEManager mgr,QManager qMgr,String instance)
	{
		strPushQ = qname;
		m_ESMEManager = mgr;
		strInstance=instance;
		m_QManager = qMgr;

		
	}


	/**
	 * Log server address and port. init overwrites them, and initPerfCounters reuses them.
	 */
	String strLogIP="";
	int nPort=6010;

	/**
	 * Reads settings, builds collaborators and returns false at the first failure. The logger is
	 * set up first so later steps can log. m_nPushLimit is read before loadPriorities because the
	 * priority percentages are scaled by it.
	 */
	public boolean init(Properties props){
		
		strLogIP = props.getProperty("log.server.ip","127.0.0.1");
		nPort = GWUtil.intVal(props.getProperty("log.server.port", "6009"),6009);
		
		m_Logger.init(strLogIP,nPort,strPushQ);
		GWUtil.setDebugLogger(m_Logger,props);
		m_props = props;
		// m_nPushLimit caps receive calls in unconditional MQ mode and is the base of the priority
		// percentages.
		m_nPushLimit = GWUtil.intVal(props.getProperty("mt.push.limit", "1000"), 1000);
		m_nPushRetries = GWUtil.intVal(props.getProperty("mt.push.retries", "10"), 10);



		n_perfInterval = GWUtil.intVal(props.getProperty("pref.counter.interval"), n_perfInterval);
		int iPriorityType = GWUtil.intVal(props.getProperty("mt.priority.ascending", "0"), 0);
		// The comparator decides whether low or high priority numbers are fetched first each
		// cycle.
		mPriority = iPriorityType == 0 ?  new TreeMap<Integer,Integer>() : new TreeMap<Integer,Integer>(Collections.reverseOrder());
		mPrioritylist = new ArrayList <Integer>();

		String strValues = props.getProperty("mt.priority.loading","");
		// With no mt.priority.loading value, mPriority stays empty and getSubmitMessages takes its
		// non-priority branch.
		if(strValues!=null && strValues.length()>0){
			loadPriorities(strValues);
		}
		
		// Each switch is on only when its property parses to exactly 1.
		int iEnable = GWUtil.intVal(props.getProperty("mq.enable.pushq"), 0);
		
		bMQEnableFlag = iEnable == 1 ? true : false;

		
		iEnable = GWUtil.intVal(props.getProperty("mq.nocondition.pushq"), 0);
		
		bMQnoconditionFlag = iEnable == 1 ? true : false;
		
		int nValue = GWUtil.intVal(m_props.getProperty("mt.appnotify.enable", "0"), 0);
		bEnableNotify = nValue == 1 ? true : false;

		nValue = GWUtil.intVal(m_props.getProperty("gateway.database", "0"), 0);
		bIsDBMSSql = nValue == 4 ? true : false;


		nValue = GWUtil.intVal(m_props.getProperty("gateway.dr.enable", "0"), 0);
		bDrEnable = nValue == 1 ? true : false;
		
		// Controls whether addDeliveryReport writes the delivery-queue insert and the CAMP2
		// report.
		bIsBulkgateway = (GWUtil.intVal(m_props.getProperty("gateway.promotions.enable", "0"), 0)== 1);
		
		m_DeliverObj = new DeliveryThread();
		if(!m_DeliverObj.init(props)){
			System.out.println("Failed to Initialize DeliverQueue Threads");
			return false;
		}
		m_ObjQRouter = new ESMERouterQ();
		if(!m_ObjQRouter.init(props)){
			System.out.println("ESMEQRouter Initialization failed.");
			return false;
		}

		m_Handler=StatuscodeHandler.createInstance(props);
		// Keys are per queue. For queue pq1, the code reads mt.pushq.pq1.maxpending. maxprocessing
		// falls back to the maxpending value.
		m_nMaxPending = GWUtil.intVal(props.getProperty("mt.pushq."+strPushQ+".maxpending"), 10);
		m_nMaxProcessing = GWUtil.intVal(props.getProperty("mt.pushq."+strPushQ+".maxprocessing"), m_nMaxPending);
		m_nMaxBatchsize = GWUtil.intVal(props.getProperty("mt.pushq."+strPushQ+".batchsize"), m_nMaxBatchsize);

		m_Box.init();
		m_Box.setMaxInProcess(m_nMaxProcessing);

		m_AlertObj = GWAlerts.getInstance(props);
				
		try
		{
			// The queue is opened in receive mode only in MQ mode, under the upper-cased name.
			if(bMQEnableFlag && !m_QManager.initializeQueue(strPushQ.toUpperCase(), QManager.RECEIVE_MODE, 1000))
			{
				System.out.println("QManager initialization failed. QName : " + strPushQ);
				return false;

			}
		}catch(Exception ex)
		{
			System.out.println("QManager initialization failed. QName : " + strPushQ+" Ex : "+ex.getMessage());
			return false;
		}
		
		
		// processing handler pool

		 nProcessPoolSize =  GWUtil.intVal(props.getProperty("mt.processing.poolcount"), nProcessPoolSize);

	     // Each handler is initialised and started before it joins the list. If any init fails,
	     // init returns false.
	     hmtprocess_list =new ArrayList<MTProcessHandler>();
		for(int i=0;i<nProcessPoolSize;i++){
			MTProcessHandler objprocessor=new MTProcessHandler();
			if(!objprocessor.init(props,this,m_ESMEManager,m_Logger))
			{
				m_Logger.logMessage(1,"ServiceManagerClientManager init Failed");
				return false;
			}
			objprocessor.startProcess();
			hmtprocess_list.add(objprocessor);
		}
		
			// The counters are registered last. run increments them, so init must finish before
			// startPush.
			initPerfCounters();


		return true;
	}
	private int pmIndex = -1 ;


	/**
	 * Round-robin choice. With three handlers, pmIndex moves -1, 0, 1, 2, 0.
	 */
	public MTProcessHandler getPoolManager(){
		   pmIndex = (pmIndex+1) % hmtprocess_list.size();
		   return  hmtprocess_list.get(pmIndex);

	}
	
	/**
	 * Parses comma-separated priority=percent pairs into per-priority limits. An entry with no '='
	 * makes substring throw. The catch logs it and keeps whatever was loaded before it.
	 */
	private void loadPriorities(String strValues){
		
		String[] str = strValues.split(",");
		try{
			int iTotalCount = 0;
			if(str!=null && str.length>0){
				for(int i=0;i<str.length;i++){
					String string = str[i];
					int x = string.indexOf("=");
					int iPcent = GWUtil.intVal(string.substring(x+1),0);
					iTotalCount+=iPcent;
					// Integer division truncates. With mt.push.limit 1000, "1=70,2=30" gives
					// {1=700, 2=300}, and 33 percent of 10 gives 3.
					int iValue = (iPcent * m_nPushLimit)/100;
					mPriority.put(GWUtil.intVal(string.substring(0,x),0), iValue);
					mPrioritylist.add(GWUtil.intVal(string.substring(0, x),0));
				}
			}
			// If the percentages do not total exactly 100, the map falls back to one priority 0
			// with the whole push limit, for example {0=1000}.
			if(iTotalCount!=100){
				mPriority.clear();
				mPriority.put(0, m_nPushLimit);
				mPrioritylist.add(0);
				m_Logger.logMessage(4,"Priorites percentage improper [Total: "+iTotalCount+" ] , Loaded as :"+mPriority);
			}
			else
				m_Logger.logMessage(4,"Priorites Loaded :"+mPriority);
			
			iLimit = getPriorityLimit();
		}catch(Exception e){
			m_Logger.logMessage(4,"Failed Loading priorites......!!!!! :"+e.getMessage());
		}
	}
	
	int nIndex = 0;
	/**
	 * Returns the limit of the priority at nIndex and records that key in iPriority. nIndex is
	 * checked against the end of the list before it is read and advanced.
	 */
	int getPriorityLimit(){
		if(nIndex == mPrioritylist.size()-1){
			nIndex = 0;
		}
		iPriority = mPrioritylist.get(nIndex++);
		return mPriority.get(iPriority);
	}

	/**
	 * Starts only from state 0. A Thread object runs at most once, so calling start again after
	 * stopPush throws IllegalThreadStateException.
	 */
	public void startPush()
	{
		if(m_nState == 0)
			start();
	}
	/**
	 * Setting state 2 ends run's loop after its current cycle, and join waits for that. If the
	 * join is interrupted, state stays at 2. The return is always 0.
	 */
	public int stopPush()
	{
		if(m_nState != 0)
		{
			m_nState = 2;
			try
			{
				join();
				m_nState = 0;
			}catch(InterruptedException ie)
			{}
		}
		return 0;
	}
	/**
	 * Key of the batch being built, as esmeId-uname-password. A message joins the current batch
	 * only when its key matches.
	 */
	String strPreviousDistID="";
	int iCount = 0;
	int iLimit = 0;
	int iPriority = 0;
	/**
	 * Serialises the expiry checks done inside run.
	 */
	Object objExpirySync = new Object();
	
	/**
	 * msgStartTime is reset at the start of every cycle, while msgBatchTime keeps its construction
	 * value.
	 */
	long msgStartTime = System.currentTimeMillis();
	long msgBatchTime = System.currentTimeMillis();


	
	/**
	 * Each cycle fetches messages, resolves routes, screens expiry and builds batches. A batch is
	 * flushed when the key changes or the batch is full. With batch size 3 and five messages on
	 * one key, the batches are [m1,m2,m3] and then [m4,m5], the last flushed at the end of the
	 * cycle.
	 */
	public void run()
	{
		m_nState = 1;
		long lLastMsgSent = System.currentTimeMillis();
		SubmitMessage[] sMsg = null;
		
		ArrayList<SubmitMessage> msgList= new ArrayList<SubmitMessage>();
		
		while(m_nState == 1)
		{
			try
			{
				msgStartTime = System.currentTimeMillis();
				sMsg = getSubmitMessages();
				if(sMsg == null || sMsg.length == 0)
				{
					try
					{
						// The idle line prints only when elapsed whole seconds are a nonzero
						// multiple of 60, such as 60 or 120. With 50 ms sleeps it can print
						// several times within that second.
						long lTimeElapsed = (System.currentTimeMillis() - lLastMsgSent) / 1000;
						if(lTimeElapsed > 0 && lTimeElapsed % 60 == 0)
							m_Logger.print("No Message Since " + lTimeElapsed + " Seconds");
						Thread.sleep(50);
					}catch (InterruptedException iex){
						// An interrupt while idle leaves the loop, and state becomes 2 below.
						break;
					}

					continue;
				}
				
				for (int i = 0; i < sMsg.length; i++) {
				
					// increment the request counter
					subReq.increment();
	
					// ESME id -1 means not yet routed. If the router also returns -1, the message
					// is retried and skipped.
					int nESMEId = sMsg[i].getESMEId();
					if(nESMEId == -1)
					{
						nESMEId = m_ObjQRouter.getESMEId(strPushQ, sMsg[i].getShortMessage().getDestination().getAddressValue(),sMsg[i].getShortMessage().getSource().getAddressValue(),true);
						if(nESMEId == -1)
						{
							retryMessage(sMsg[i], "No route/ESMEID found for Queue :" + strPushQ,"","-1");
							continue;
						}
						sMsg[i].setESMEId(nESMEId);
					}
	
					// A missing username or password is replaced by a fixed placeholder, so the
					// batch key can still be built.
					String uname = sMsg[i].getShortMessage().getExtraParam("x_ngmpuname");
					uname = uname == null ? "Uname" : uname;
					String password = sMsg[i].getShortMessage().getExtraParam("x_ngmppassword");
					password = password == null ? "pwd" : password;
					
					// Messages for the same ESME under different accounts never share a batch.
					String credentials = sMsg[i].getESMEId() + "-" + uname +"-"+password;

					// This branch appends to the open batch. The else branch handles a new key or
					// a full batch; an equal key with a full batch also goes there.
					if(strPreviousDistID.equalsIgnoreCase(credentials)&& msgList.size()<m_nMaxBatchsize){
								
						ShortMessage objSMS = sMsg[i].getShortMessage();
	
					// The start time is stamped before the expiry checks, so expired messages
					// carry it into their failure report.
					sMsg[i].setStartTime(GWUtil.now(true));
	
					synchronized(objExpirySync)
					{
						// x_expirytime is URL-decoded and checked as local time in yyyy-MM-dd
						// HH:mm:ss. If it is past, the message fails with error code 16. If
						// decoding throws, the error is logged and the message is kept.
						String strExpiryTime = objSMS.getExtraParam("x_expirytime");
						if(strExpiryTime != null)
						{
							try{
								strExpiryTime = URLDecoder.decode(strExpiryTime, "UTF-8");
								if(ValidateExpiryTime(strExpiryTime, sMsg[i].getTID()))
								{
									sMsg[i].setResponseMsg("[ExpiryValidation]");
	
					subFail.increment();
	
									m_Logger.logSubmit(sMsg[i], "Message Expired : " + strExpiryTime, 1);
	
	addDeliveryReport(sMsg[i].getESMEId(), sMsg[i], "", "F", sMsg[i].getDeliveryReport(),"",16);
	
									// This continue is inside the synchronized block but continues
									// the for loop, so the expired message is never added to
									// msgList.
									continue;
								}
							}
							catch(Exception e)
							{
								m_Logger.logMessage(1, "Expiry Validation failed for transId " + sMsg[i].getTID() + " ex :" + e.toString());
							}
						}
						// x_utcexpiry is checked only when it is longer than 10 characters. A bad
						// format or a past value both fail the message with error code 16.
						strExpiryTime = objSMS.getExtraParam("x_utcexpiry");
						if(strExpiryTime != null && strExpiryTime.length() > 10)
						{
							try
							{
								strExpiryTime = URLDecoder.decode(strExpiryTime, "UTF-8");
								if(!UTCTimestamp.isValidUTCDateFormat(strExpiryTime))
								{
									sMsg[i].setResponseMsg("[ExpiryValidation]");
									subFail.increment();
									m_Logger.logSubmit(sMsg[i], "Expired Date Invalid : " + strExpiryTime, 1);
	
	addDeliveryReport(sMsg[i].getESMEId(), sMsg[i], "", "F", sMsg[i].getDeliveryReport(),"",16);
	
									continue;
								}
								if(UTCTimestamp.isUTCOldDate(strExpiryTime))
								{
									sMsg[i].setResponseMsg("[ExpiryValidation]");
	
					subFail.increment();
	
									m_Logger.logSubmit(sMsg[i], "Message Expired : " + strExpiryTime, 1);
	
	addDeliveryReport(sMsg[i].getESMEId(), sMsg[i], "", "F", sMsg[i].getDeliveryReport(),"",16);
	
									continue;
								}
							}
							catch(Exception e)
							{
								m_Logger.logMessage(1, "Expiry Validation failed for transId " + sMsg[i].getTID() + " ex :" + e.toString());
							}
						}
					}
					// Only messages that pass both expiry checks reach the batch.
					msgList.add(sMsg[i]);
						}else{
						// Recording the new key before flushing means the message handled here
						// starts the next batch.
						strPreviousDistID = credentials;
						if(msgList.size()>0){
							processMessage(msgList);
							msgList = new ArrayList<SubmitMessage>();
						}
						
						ShortMessage objSMS = sMsg[i].getShortMessage();
						
						sMsg[i].setStartTime(GWUtil.now(true));

						synchronized(objExpirySync) {
							String strExpiryTime = objSMS.getExtraParam("x_expirytime");
							if (strExpiryTime != null) {
								try {
									strExpiryTime = URLDecoder.decode(strExpiryTime, "UTF-8");
									if (ValidateExpiryTime(strExpiryTime, sMsg[i].getTID())) {
										sMsg[i].setResponseMsg("[ExpiryValidation]");

										subFail.increment();

										m_Logger.logSubmit(sMsg[i], "Message Expired : " + strExpiryTime, 1);

	addDeliveryReport(sMsg[i].getESMEId(), sMsg[i], "", "F", sMsg[i].getDeliveryReport(),"",16);

										continue;
									}
								} catch (Exception e) {
									m_Logger.logMessage(1, "Expiry Validation failed for transId " + sMsg[i].getTID() + " ex :" + e.toString());
								}
							}
							strExpiryTime = objSMS.getExtraParam("x_utcexpiry");
							if (strExpiryTime != null && strExpiryTime.length() > 10) {
								try {
									strExpiryTime = URLDecoder.decode(strExpiryTime, "UTF-8");
									if (!UTCTimestamp.isValidUTCDateFormat(strExpiryTime)) {
										sMsg[i].setResponseMsg("[ExpiryValidation]");
										subFail.increment();
										m_Logger.logSubmit(sMsg[i], "Expired Date Invalid : " + strExpiryTime, 1);
										addDeliveryReport(sMsg[i].getESMEId(), sMsg[i], "", "F", sMsg[i].getDeliveryReport(),"",16);
										continue;
									}
									if (UTCTimestamp.isUTCOldDate(strExpiryTime)) {
										sMsg[i].setResponseMsg("[ExpiryValidation]");
										subFail.increment();
										m_Logger.logSubmit(sMsg[i], "Message Expired : " + strExpiryTime, 1);
										addDeliveryReport(sMsg[i].getESMEId(), sMsg[i], "", "F", sMsg[i].getDeliveryReport(),"",16);
										continue;
									}
								} catch (Exception e) {
									m_Logger.logMessage(1, "Expiry Validation failed for transId " + sMsg[i].getTID() + " ex :" + e.toString());
								}
							}
						}
						msgList.add(sMsg[i]);
					}

				}
				
				// The leftover batch is flushed at the end of every cycle, so a batch never spans
				// two fetches.
				if(msgList.size()>0){
					processMessage(msgList);
					msgList = new ArrayList<SubmitMessage>();
				}
				// Updated only after a non-empty fetch, so the idle message counts from the last
				// cycle that had work.
				lLastMsgSent = System.currentTimeMillis();
			}catch(Exception ex)
			{
				m_Logger.logMessage(4, "failed processing submit Message  ex: " + ex);
				ex.printStackTrace();
			}
		}
		// stopPush puts the state back to 0 once join returns.
		m_nState = 2;
	
	}


	/**
	 * All messages in the list share one credentials key and therefore one ESME id, so the first
	 * message decides the ESME lookup and the retry-or-cancel choice.
	 */
	void processMessage(ArrayList<SubmitMessage> alist){
		try {
			
			
			// For a non-empty list, toArray returns an array exactly the size of the list.
			SubmitMessage[] sMsg =
					alist != null && alist.size() > 0 ? alist
							.toArray(new SubmitMessage[1]) : null;
			if ( sMsg == null){
				return;
			}
			
			SubmitMessage tempSubmit = sMsg[0];
			
			ESMEInfo info = m_ESMEManager.getESMEInfo(tempSubmit.getESMEId());
			// With no ESMEInfo, the whole batch is cancelled once the first message's retry count
			// reaches m_nPushRetries, and retried otherwise. With 10 retries, a count of 9 is
			// retried and 10 is cancelled.
			if (info == null) {
				if (tempSubmit.getRetryCount() >= m_nPushRetries) {
					cancelMessage(sMsg,
							"ESMEInfo not available / stopped",
							"ROUTE",
							"-1");
				} else {
					retryMessage(sMsg,
							"ESMEInfo not available / stopped",
							"ROUTE",
							"-1");
				}
				return;
			}

			IESMEHandlerV2 hdlr = m_ESMEManager
					.getESMEHandlerV2(info.getESMEHandler(), true);
			if (hdlr != null) {
				// An asynchronous HTTPBox path if the handler supports it. Otherwise the worker
				// pool, then a synchronous submit.
				if (hdlr.IsHTTPBoxSupported(info)) {
					HTTPClient client = new HTTPClient();
					try {
						// A nonzero setup code sends the whole batch to retry. An exception during
						// setup cancels it instead.
						int iRetVal = hdlr.setupClientV2(info, client, sMsg);

						if (iRetVal == 0) {
							// Attaching the batch lets httpResult recover the messages when the
							// request completes.
							client.addResultListener(this);
							client.setAttachment(sMsg);

							int nFlag = 0;
							long lStartTime = 0;
							// Back-pressure: wait in 100 ms steps while the box has m_nMaxPending
							// or more pending. A log line is written on the first wait and then
							// every 200 waits, about every 20 seconds.
							while (m_Box.getPending() >= m_nMaxPending) {
								if (lStartTime == 0)
									lStartTime = System.currentTimeMillis();

								if (nFlag % 200 == 0) {
									String strAlertMessage = "HTTPBox Full ("
											+ m_Box.getProcssing() + " / "
											+ m_nMaxProcessing + ", pending : "
											+ m_Box.getPending()
											+ ") while adding array :"
											+ sMsg.length + " waiting since "
											+ (System.currentTimeMillis() - lStartTime)
											+ " ms";

									m_Logger.logMessage(4,
											strAlertMessage);

								}
								nFlag++;
								try {
									Thread.sleep(100);
								} catch (InterruptedException ex) {
									m_Logger.logMessage(4,
											"HTTPbox waiting interupted for array : "
													+ sMsg.length);
									break;
								}
							}
							// The summary log appears only when at least one wait happened.
							if (nFlag != 0)
								m_Logger.logMessage(
										4,
										"HTTPBox Was Full ("
												+ m_Box.getProcssing()
												+ " / "
												+ m_nMaxProcessing
												+ ", pending : "
												+ m_Box.getPending()
												+ ") Adding arraySize :"
												+ sMsg.length + " took "
												+ (System.currentTimeMillis() - lStartTime)
												+ " ms");

							// addRequest is retried every 100 ms until the box accepts the client.
							while (!m_Box.addRequest(client)) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException ex) {
									cancelMessage(
											sMsg,
											"Could not added to HTTP Box. Thread interrupted :"
													+ ex.toString(), "HTTP", "");
								}

							}
						} else {
							retryMessage(sMsg,
									"appHdlr.getHttpClient() returned Error Code : "
											+ iRetVal, "HTTP", "");
						}
					} catch (GWException sgex) {
						cancelMessage(
								sMsg,
								"setupClient() VALRIVIKEx failed.Ex :"
										+ sgex.toString(), "HTTP", sgex.getCode()
										+ "");
					} catch (Exception ex) {
						cancelMessage(sMsg,
								"setupClient() failed Ex :" + ex.toString(),
								"HTTP", "-1");
					}
				} else {
					
					// Scans at most nProcessPoolSize handlers, starting one past the last pick,
					// for a queue under 10 items. With 4 handlers and pmIndex 2, it checks 3, 0,
					// 1, 2.
					boolean bRetVal = false;
					synchronized(sync){
					   pmIndex = (pmIndex+1) % hmtprocess_list.size();
						int nTemp = pmIndex;
						for(int i=0;i<nProcessPoolSize;i++){
							MTProcessHandler handler = hmtprocess_list.get(nTemp);
							if(handler.getQueuesize()<10){
								MTBean obj = new MTBean();
								obj.setObjSubmitMsg(sMsg);
								obj.setInfo(info);
								handler.addToqueue(obj);
								bRetVal = true;
								break;
							}
							nTemp = ((nTemp+1)%nProcessPoolSize);
						}
					}
					// When every worker queue is full, the batch is submitted synchronously on
					// this thread.
					if(!bRetVal){
						try {
							String strMsgId = hdlr.submitMTV2(info, sMsg);

							logSubmit(sMsg,
									"SENT " + strMsgId, 0);
							// Successes are counted by batch size on this path.
							subRes.incrementBy(sMsg.length);
							addDeliveryReport(info.getId(), sMsg,strMsgId, "S", "",0);

						} catch (SubmitException ex) {
							cancelMessage(sMsg,
									"submitMT() Failed. Ex :" + ex.toString(),
									"HTTP", "" + ex.getCode());
						}

						catch (GWException gwex) {
							// SubmitException cancels at once. GWException is retried until the
							// first message's retry count reaches m_nPushRetries.
							if (tempSubmit.getRetryCount() >= m_nPushRetries) {
								cancelMessage(
										sMsg,
										"submitMT() Failed. Ex :" + gwex.toString(),
										"HTTP", "" + gwex.getCode());
							} else {
								retryMessage(
										sMsg,
										"submitMT() failed. Ex :" + gwex.toString(),
										"HTTP", "" + gwex.getCode());
							}
						}
					}

				}

			} else {
				// If no V2 handler can be loaded, the batch is cancelled.
				cancelMessage(sMsg, "No Default ESME Handler", "HTTP", "-1");
			}
		

	}catch(Exception ex)
	{
		m_Logger.logMessage(4, "failed processing submit Message  ex: " + ex);
		ex.printStackTrace();
	}
}
	
	
	/**
	 * Returns true only when the string matches the pattern and names a moment strictly before
	 * now. A non-matching string returns false and counts as not expired.
	 */
	public synchronized boolean ValidateExpiryTime(String strDate, String strTransId)
	{
		try
		{
			if (!strDate.matches("([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2}):([0-9]{2}):([0-9]{2})"))
				return false;
			Calendar now = Calendar.getInstance();
			Calendar now1 = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			sdf.parse(strDate);
			now1 = sdf.getCalendar();

			now.add(Calendar.DATE, 0);

			// The first parse is lenient and fills the calendar. The strict re-parse throws on
			// out-of-range fields such as month 13, and the catch then returns false.
			sdf.setLenient(false);
			sdf.parse(strDate);

			return now.after(now1);
		} catch (Exception e) {
			m_Logger.logMessage(4, "failed to ValidateExpiryTime for expirydate :"
							+ strDate + "/Tid :" + strTransId + " | Exception :" + e.toString());
		}
		return false;
	}

	/**
	 * Returns null when the queue has no live ESMEs, when nothing is fetched, or when an exception
	 * is caught.
	 */
	SubmitMessage[] getSubmitMessages()
	{
		try
		{
			String liveEsmes = m_ESMEManager.getPushQESMEIds(strPushQ);
			
			if(liveEsmes == null || liveEsmes.length() == 0)
				return null;

			if(!bMQEnableFlag){
				// flag pending rows for this push queue, then select the flagged rows
				String now = GWUtil.now(true);
				m_lFlag = System.currentTimeMillis() / 1000;
				m_nTrip++;
				m_nTrip = m_nTrip % 1000;
				// The same flag is used in the update that claims rows and the select that reads
				// them, so only this trip's rows are returned.
				long nFlag = m_lFlag + m_nTrip;
	
				// Placeholders in the configured query are replaced by value: $(pushqueue),
				// $(flag), $(now) and $(liveesmeids).
				String strQry = m_props.getProperty("update.mqpushthread.pushq");
				strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strPushQ);
				strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
				strQry = strQry.replaceAll("\\$\\(now\\)", now);
				strQry = strQry.replaceAll("\\$\\(liveesmeids\\)", liveEsmes);
				
				Statement st = null;
				int iRows = 0;
				int iExcessCount = 0;
				Connection m_Con = null;
				try
				{
					m_Con = DBConnector.getQueuesConnection();
					st = m_Con.createStatement();
					
						// One update runs per priority, appending the priority clause with its
						// limit. Any quota left unused carries to the next priority.
						if(mPriority!=null && mPriority.size()>0){
							Set<Map.Entry<Integer, Integer>> objMap = mPriority.entrySet();
							
							for(Map.Entry<Integer, Integer> obj : objMap){
								int iLimit = obj.getValue()+iExcessCount;
								String query = strQry + " "+m_props.getProperty("update.mqpushthread.pushq.priority");
								query = query.replaceAll("\\$\\(priority\\)", obj.getKey()+"");
								query = query.replaceAll("\\$\\(limit\\)", iLimit+"");
								
								int iCount = st.executeUpdate(query);
								// With {1=700, 2=300}, if priority 1 flags only 500 rows, then 200
								// carries over and priority 2 is limited to 500.
								iExcessCount = iCount < iLimit ? iLimit - iCount : 0;
								iRows+=iCount;
							}
						}else
							iRows = st.executeUpdate(strQry);
						
					// The select runs only when the updates flagged at least one row.
					if(iRows > 0)
					{
						strQry = m_props.getProperty("select.mqpushthread.pushq");
						strQry = strQry.replaceAll("\\$\\(pushqueue\\)", strPushQ);
						strQry = strQry.replaceAll("\\$\\(flag\\)", "" + nFlag);
						strQry = strQry.replaceAll("\\$\\(now\\)", now);
	
						ResultSet rs = st.executeQuery(strQry);
						
						ArrayList list = new ArrayList();
						while(rs.next())
						{
							// Rows that formMessage cannot build are logged by trans_id and
							// skipped.
							SubmitMessage msg = formMessage(rs);
							if(msg!=null)
								list.add(msg);
							else
								m_Logger.logMessage(4, "formMessage() Failed for TranId : " + rs.getString("trans_id"));
						}
						rs.close();
						st.close();
						return (SubmitMessage[]) list.toArray(new SubmitMessage[1]);
					}
					else
					{
						st.close();
						return null;
					}
				}catch(SQLException sqlex)
				{
					sqlex.printStackTrace();
					m_Logger.logMessage(4, "DB Query Failed: Check if DB Down. Ex: " + sqlex);
				}finally
				{
					// The connection is released here on every path, including after an
					// SQLException.
					DBConnector.releaseDBResources(null,st,null,m_Con);
				}
			}else if(bMQnoconditionFlag){
				
				// Unconditional MQ mode makes up to m_nPushLimit receive calls and stops at the
				// first null.
				SubmitMessage[] objList;
				ArrayList list = new ArrayList(); 
				for (int i = 0; i < m_nPushLimit; i++) {
					
					objList = (SubmitMessage[]) m_QManager.receive(strPushQ);
					if (objList == null) {
						break;
					}
					for (int j = 0; j < objList.length; j++) {
						SubmitMessage submitMessage = objList[j];
						int nEsmeId = submitMessage.getESMEId();
						ESMEInfo tmpInfo = m_ESMEManager.getEsmeInfo(nEsmeId);
						// Messages whose ESME has a different push queue are forwarded there and
						// cancelled if forwarding fails. Messages whose ESME is unknown stay in
						// this batch.
						if((tmpInfo != null) && (!strPushQ.toUpperCase().equalsIgnoreCase(tmpInfo.getPushQ()))){
							if(!addToPushQueue(tmpInfo, submitMessage))
								cancelMessage(submitMessage, "addToPushQueue() failed for Queue : " + tmpInfo.getPushQ(), "ROUTE", "-1");
						}else{
							list.add(submitMessage);
						}
					}
				}
				return list!=null && list.size()>0 ?(SubmitMessage[]) list.toArray(new SubmitMessage[1]) : null;
			} else {
				try 
				{
					// Turns the id list into quoted SQL values. " 3, 5" becomes '3','5', and with
					// ,'-1' appended the result is '3','5','-1'. The -1 entry also fetches
					// unrouted messages, which run resolves through the router.
					String tmpEsmes = liveEsmes;
					tmpEsmes = "'"+tmpEsmes.trim() + "'"; 
					tmpEsmes = tmpEsmes.replaceAll(",", "','");
					tmpEsmes = tmpEsmes.replaceAll(" ", ""); 
					
					tmpEsmes = tmpEsmes + ",'-1'" ;
					int iExcessCount = 0;
					int iCount=0;
					if(mPriority!=null && mPriority.size()>0){
						Set<Map.Entry<Integer, Integer>> objMap = mPriority.entrySet();
							ArrayList al =new ArrayList();
						for(Map.Entry<Integer, Integer> obj : objMap){
							
							int iLimit = obj.getValue()+iExcessCount;
							// Each priority is received with its limit plus the carried excess,
							// using the same carry-over rule as the database branch.
							SubmitMessage[] objList = (SubmitMessage[])m_QManager.receive(strPushQ,"esmeid in("+tmpEsmes+")",obj.getKey(),iLimit);
							
							if(objList!=null && objList.length>0){
								System.out.print("Size : "+objList.length);
								List<SubmitMessage> objAl = Arrays.asList(objList);
								al.addAll(objAl);
								iCount = objAl.size();
							}else
								iCount=0;
							
							
							iExcessCount = iCount < iLimit ? iLimit - iCount : 0;
						}
						return al!=null && al.size()>0 ? (SubmitMessage[])al.toArray(new SubmitMessage[1]) : null;
					}else{
						// Without priorities, one receive at priority 0 with limit 1 is copied
						// into a SubmitMessage array.
						Object[] objList =  m_QManager.receive(strPushQ,"esmeid in("+tmpEsmes+")",0,1);
						return objList != null ? Arrays.copyOf(objList, objList.length, SubmitMessage[].class) : null;
					}
					
	
				} catch (Exception ex) {
					m_Logger.logMessage(4, "failed to fetch messages from QManager " + strPushQ + " Exception  :" + ex);
				}
				
				
				}
			}catch(Exception ex)
			{
				m_Logger.logMessage(4, "Exception in getSubmitMessages():" + ex);
			}
			return null;
		}

	/**
	 * Forwards a message to its ESME's own push queue after validation. It returns false on any
	 * failure, and the caller then cancels the message.
	 */
	boolean addToPushQueue(ESMEInfo info, SubmitMessage msg)
	{

		ShortMessage sms = msg.getShortMessage();

		// derive segment number and total segments from the UDH
		if(sms.isUDHAvailable() && (sms.getDCS()==0 ||sms.getDCS()==8 )){
			String strUDH = sms.getUDH();
			if (strUDH == null || strUDH.length() == 0)
				strUDH = GWUtil.getUDH(sms.getMessage());

			// The last hex byte of the UDH is the segment number and the byte before it is the
			// total. For "050003A40301", the total is 3 and the segment is 1.
			int nLength = strUDH.length();
			if(nLength > 10){
				String _part  = strUDH.substring(nLength-2);
				String _total = strUDH.substring(nLength-4, nLength-2);

				msg.getShortMessage().setExtraParam("x_tsegment", "" + (Integer.parseInt(_total, 16)));
				msg.getShortMessage().setExtraParam("x_segment", "" + (Integer.parseInt(_part, 16)));
			}
		}

		// Stamped just before forwarding.
		msg.getShortMessage().setExtraParam("x_sdate", GWUtil.now(true));
		
		
	

		// If no handler is found, validation is skipped. A nonzero code or a GWException logs a
		// submit cancel and returns false.
		IESMEHandler hdlr = m_ESMEManager.getESMEHandler(info.getESMEHandler(), true);
		if(hdlr != null)
		{
			try
			{
				int iRet = hdlr.validateMessage(info, msg);
				if(iRet != 0)
				{
					m_Logger.logSubmitCancel(msg, "validateMessage() Failed.",
							"HTTP", "Error Code: " + iRet);
					return false;
				}
			} catch (GWException ex) {
				m_Logger.logSubmitCancel(
						msg,
						"validateMessage() Failed.VALRIVIKEx : " + ex.getMessage(),
						"HTTP", "" + ex.getCode());
				return false;
			}

		}
		
		// Only MQ mode can forward. Otherwise the method returns false.
		if(bMQEnableFlag){
			String strQname = info.getPushQ().toUpperCase();
			// The target queue is opened lazily in send mode the first time it is used.
			if(!m_QManager.isQinitialized(strQname)){
					try{
						if(!m_QManager.initializeQueue(strQname, QManager.SEND_MODE, 1000)){
							m_Logger.logMessage(1,"QInitilize is failed for Queue : "+strQname);
							return false;
						}
					}catch(Exception e){
						m_Logger.logMessage(1,"QInitilize is failed for Queue : "+strQname+", ex : "+e.getMessage());
						return false;
					}
				}
			try{
				int nPriority = GWUtil.intVal(sms.getExtraParam("x_priority"),0);
				ArrayList<PropertyBean> lst = new ArrayList<PropertyBean>();
		        lst.add(QManager.getPropBean("esmeid", String.valueOf(msg.getESMEId()), 6));
		        // The esmeid property is stored with the message, where the conditional receive's
		        // esmeid filter can match it. A nonzero insert result returns false.
		        int iResult = m_QManager.insert(strQname,msg,nPriority,lst);
		        if(iResult!=0)
		        	return false;
				
				m_Logger.logSubmitPush(msg, "added to "+strQname+"|" + VALRIVIKUtil.getPushQQuery(msg),0);
				return true;
			}catch(Exception e){
				m_Logger.logMessage(1,"Qinsert is failed for Queue : "+strQname+", ex : "+e.getMessage());
				return false;
			}
		}else{
			return false;
		}
		
	}

	/**
	 * Maps one queue row to a SubmitMessage. An SQLException returns null.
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
				sms.setDestination(new Address(rs.getString("destination"), rs.getInt("dton"), rs.getInt("dnpi")));
				sms.setDCS(rs.getInt("dcs"));
				sms.setExtraParams(rs.getString("extra_params"));
				String strMsg = rs.getString("msg");
				if (sms.isTextDCS())
					sms.setMessage(strMsg);
				else {
					// For non-text DCS, the msg column holds udh,ud, split at the first comma.
					// This is the layout retryMessage writes.
					int nPos = strMsg.indexOf(",");
					if (nPos != -1)
						sms.setMessage(strMsg.substring(0, nPos),
								strMsg.substring(nPos + 1));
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
			}catch(SQLException sqlex)
			{
				m_Logger.logMessage(4, "formMessage() failed:" + sqlex);
			}
			
		}
		return null;
	}

	public MOESMEManager getESMEManager()
	{
		return m_ESMEManager;
	}

	/**
	 * Returns null when no listed id resolves. Blank ids are skipped, and a lookup exception is
	 * logged before the next id is tried.
	 */
	ESMEInfo getAlternatePushESME(ESMEInfo info)
	{
		// first available alternate ESME
		String strXIDs = info.getAlternateESMEs();
		if(strXIDs != null)
		{
			String[] strESMEIds = strXIDs.split(",");
			if(strESMEIds != null)
			{
				for(int k = 0; k<strESMEIds.length; k++)
				{
					try
					{
						if(strESMEIds[k] == null || strESMEIds[k].length() <= 0)
							continue;
						int nId = GWUtil.intVal(strESMEIds[k], 0);
						ESMEInfo tInfo  = m_ESMEManager.getESMEInfo(nId);
						if(tInfo == null)
							continue;
						return tInfo;
					}catch(Exception ex)
					{
						m_Logger.logMessage(4, "getAlternatePushESME() failed for EMED " + info.getId() + " ex :" + ex);
						ex.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Runs when an HTTPBox client completes.
	 */
	public void httpResult(HTTPClient client)
	{
		SubmitMessage[] sMsg = (SubmitMessage[]) client.getAttachment();
		if(sMsg != null)
		{
			int nESMEId = sMsg[0].getESMEId();
			ESMEInfo info = m_ESMEManager.getESMEInfo(nESMEId);
			if(info != null)
			{
				IESMEHandlerV2 hdlr = m_ESMEManager.getESMEHandlerV2(info.getESMEHandler(), true);
				if(hdlr != null)
				{
					try
					{
						// A null message id still logs SENT, with an empty id, but writes no
						// success report.
						String strMsgId = hdlr.parseMTResponseV2(info,client,sMsg);
						if(strMsgId != null)
						{
							addDeliveryReport(nESMEId, sMsg,strMsgId,"S","",0);
						} else {
							strMsgId = "";
						}
						logSubmit(sMsg, "SENT " + strMsgId, 0);
						// subRes grows by one per completed client here.
						subRes.increment();

					}
					catch(SubmitException sgex)
					{
						cancelMessage(sMsg,"parseMTResponse() failed.Ex :" + sgex.toString(), "HTTP", ""+sgex.getCode());
					}
					catch(GWException sgex)
					{
						// The retry-or-cancel choice uses the first message's retry count, as in
						// processMessage.
						if(sMsg[0].getRetryCount() >= m_nPushRetries)
						{
							cancelMessage(sMsg,"parseMTResponse() failed.Ex :" + sgex.toString(), "HTTP", ""+sgex.getCode());
						}
						else
						{
							retryMessage(sMsg,"parseMTResponse() failed. Ex :" + sgex.toString(), "HTTP", ""+sgex.getCode());
						}
					}
				} else
				{
					m_Logger.logMessage(1, "Default ESME Handler Could not be loaded");
					cancelMessage(sMsg,"No Default ESME Handler", "HTTP", "-1");
				}
			} else {
				cancelMessage(sMsg,"ESMEInfo not available/stopped ", "HTTP", "-1");
			}
		} 

	}

	/**
	 * Retries every message in the batch under the instance lock. It always returns 0.
	 */
	synchronized int retryMessage(SubmitMessage[]msg, String strDesc,String strErrMsg,
			String strErrCode){
		for (int i = 0; i < msg.length; i++) {
			SubmitMessage submitMessage = msg[i];
			retryMessage(submitMessage, strDesc, strErrMsg, strErrCode);
		}
		return 0;
	}

	/**
	 * Builds the INSERT values for the retry queue and hands them to DeliveryThread. If that call
	 * fails or throws, the message is cancelled and the method returns -1.
	 */
	public int retryMessage(SubmitMessage msg, String strDesc,String strErrMsg,
			String strErrCode)
	{
	subRetry.increment();

		// The count is incremented before logging and storing, so the stored row already includes
		// this attempt.
		msg.incrementRetryCount();

		m_Logger.logSubmitRetry(msg, strDesc, strErrMsg, strErrCode);

		// x_qname is set before the extra params are serialised, so the retry row records this
		// push queue.
		msg.getShortMessage().setExtraParam("x_qname", strPushQ);
		try
		{
			ShortMessage sms = msg.getShortMessage();

			String strMsg;
			
			if (sms.isUDHAvailable())
				strMsg = sms.getUDH() + "," + sms.getUD();
			else
				strMsg = sms.getMessage();
			long lValidity = GWUtil.longVal(sms.getExtraParam("x_validity"), -1);

			int nRetryDelay = GWUtil.intVal(sms.getExtraParam("x_rdelay"), 60);

			int iPiority = GWUtil.intVal(sms.getExtraParam("x_priority"), 0);

			StringBuilder strBuilder = new StringBuilder();

			// The value order must match the configured insert prefix. The message text is written
			// as UDH,UD when a UDH exists, the same layout formMessage splits back apart.
			strBuilder.append(m_props.getProperty("insert.mqpushthread.retryq"));
			String m_qname = sms.getExtraParam("x_qname");
				strBuilder.append("'").append(sqlText(m_qname)) .append("',");
			strBuilder.append(msg.getESMEId()).append(",");
			strBuilder.append("'").append(sqlText(msg.getServiceId())).append("',");
			strBuilder.append("'").append(sqlText(msg.getTID())).append("',");

			strBuilder.append("'").append(sqlText(sms.getSource().getAddressValue()))
					.append("',");
			strBuilder.append("'").append(sqlText(sms.getDestination().getAddressValue()))
					.append("',");
			// The binary flag is 1 for any nonzero DCS, and 0 otherwise.
			strBuilder.append((sms.getDCS() != 0) ? 1 : 0).append(",");
			strBuilder.append("'").append(GWUtil.strEscape(strMsg)).append("',");
			strBuilder.append(sms.getDestination().getTON()).append(",");
			strBuilder.append(sms.getDestination().getNPI()).append(",");
			strBuilder.append(sms.getSource().getTON()).append(",");
			strBuilder.append(sms.getSource().getNPI()).append(",");
			strBuilder.append(sms.getDCS()).append(",");
			strBuilder.append("'").append(sqlText(sms.getExtraParams())).append("',");
			// The next attempt time comes from GWUtil.nowAddInterval with x_rdelay, which defaults
			// to 60.
			strBuilder.append("'").append(GWUtil.nowAddInterval(true, nRetryDelay))
					.append("',");
			strBuilder.append(msg.getRetryCount()).append(",");
			strBuilder.append(lValidity).append(",");
			strBuilder.append(msg.getDeliveryReport()).append(",");
			strBuilder.append(iPiority).append(")");
			
			
			if(m_DeliverObj.addToRetryQ(strBuilder.toString()))
				return 0;
		}
		catch(Exception e)
		{
			m_Logger.logMessage(4, "retryMessage() failed for [" + msg.getTID() + "] ex: " + e);
		}
		cancelMessage(msg,"",strErrMsg,strErrCode);
		return -1;
	}

	/**
	 * Null stays null. StringBuilder then appends it as the four characters null inside the
	 * quotes.
	 */
	private static String sqlText(String strValue)
	{
		return strValue == null ? null : GWUtil.strEscape(strValue);
	}

	synchronized int cancelMessage(SubmitMessage[] msg,String strDesc,String strErrMsg,String strErrCode){

	for (int i = 0; i < msg.length; i++) {
		SubmitMessage submitMessage = msg[i];
		cancelMessage(submitMessage, strDesc, strErrMsg, strErrCode);
	}
	return 0;
	}

/**
 * Counts the failure, logs the cancel and writes a C report using the message's own report flag.
 */
int cancelMessage(SubmitMessage msg,String strDesc,String strErrMsg,String strErrCode)
	{

		subFail.increment();

		m_Logger.logCancel(msg, strDesc,strErrMsg,strErrCode);

		ShortMessage sms = msg.getShortMessage();
		int nOperatorId = GWUtil.intVal(sms.getExtraParam("x_operatorid"), -1);
		// When x_operatorid is positive, the error code is mapped through StatuscodeHandler into
		// x_statusid, which addDeliveryReport reads.
		if(nOperatorId>0){
			int nErrorCode = GWUtil.intVal(strErrCode, -1);
			int nStatusCode = m_Handler.getCamp2Statuscode(nOperatorId,nErrorCode,0);
			msg.getShortMessage().setExtraParam("x_statusid",String.valueOf(nStatusCode));
		}

		addDeliveryReport(msg.getESMEId(), msg, "", "C", msg.getDeliveryReport(),"",0);
		return 0;
	}

	/**
	 * Logs every message in the batch with the same description.
	 */
	synchronized void logSubmit(SubmitMessage[] msg, String strDesc,int nSuccess){
		for (int i = 0; i < msg.length; i++) {
			SubmitMessage submitMessage = msg[i];
			m_Logger.logSubmit(submitMessage,strDesc,0);
		}
	}
	

	 /**
	  * Each message in the batch supplies its own delivery-report flag.
	  */
	 public synchronized void addDeliveryReport(int nESMEId, SubmitMessage[] sMsg, String strMsgId,
	 String strReport,String strDlvrReferenceId,int nErrorCode){
	 for (int i = 0; i < sMsg.length; i++) {
	 SubmitMessage submitMessage = sMsg[i];
		 int DlvrEnable = submitMessage.getDeliveryReport();
		 addDeliveryReport(nESMEId,submitMessage,strMsgId,strReport,DlvrEnable,
				 strDlvrReferenceId,nErrorCode);
	 }
	 }

	/**
	 * Records the outcome of one message. USSD messages get only a route row. Other messages get a
	 * delivery-queue row when bIsBulkgateway is set, a CAMP2 report when their report flag is
	 * above 1, and an app notification when bEnableNotify is set.
	 */
	public synchronized int addDeliveryReport(int nESMEId, SubmitMessage sMsg, String strMsgId,
			String strReport,int DlvrEnable,String strDlvrReferenceId,int nErrorCode) {
		
		if(bDrEnable)return 0;
		// USSD logic
		
		int nChannel = GWUtil.intVal(sMsg.getShortMessage().getExtraParam("x_channel"), 1);
		// x_channel defaults to 1. Channel 2 logs a USSD route with result 0 for S and 1
		// otherwise, then returns.
		if(nChannel == 2){
			if(strReport.equalsIgnoreCase("S")){
				logUSSDMessageRoute(sMsg,0);			
			}
			else{
				logUSSDMessageRoute(sMsg,1);
			}
			return 0;
		}
		
		String errmsg = sMsg.getShortMessage().getExtraParam("x_errmsg");
		errmsg = errmsg == null ? "" : errmsg;
		
		 ShortMessage sms = sMsg.getShortMessage();
		 int nStatusCode = GWUtil.intVal(sms.getExtraParam("x_statusid"), 0);
	
		String strQuery ="";
		// formDeliverReport runs before the delivery-queue row is built and sets x_channel to 1,
		// so that row's extra params already carry it.
		if(bIsBulkgateway){
			// queue DR for CAMP2 DLR push
			if (sMsg.getDeliveryReport() > 1){
				strQuery = formDeliverReport(nESMEId, sMsg, strMsgId, strReport, DlvrEnable, strDlvrReferenceId, nErrorCode, nStatusCode);
				try {
					m_DeliverObj.addToCamp2DR(strQuery);
					sMsg.setResponseMsg("[CAMP2]");
					m_Logger.logSubmitNotify(sMsg, "added to CAMP2Q |REPORT:P", 0);
				} catch (Exception e) {
					m_Logger.logMessage(4,"failed to form QueryString for notification :" + strQuery + "|Ex :" + e.getMessage());
				}
			}

				// Values are appended in the order the configured insert prefix expects.
				StringBuffer strBuff = new StringBuffer(m_props.getProperty("insert.mqpushthread.dlvrq"));
					GWUtil.addToBuffer(strBuff, nESMEId, true);
					GWUtil.addToBuffer(strBuff, sMsg.getSessionId(), true);
					GWUtil.addToBuffer(strBuff, sMsg.getTID(), true);
					GWUtil.addToBuffer(strBuff, strMsgId, true);
					GWUtil.addToBuffer(strBuff, sms.getSource().getAddressValue(), true);
					GWUtil.addToBuffer(strBuff, sms.getDestination().getAddressValue(), true);
					
					
					if(bIsDBMSSql){
							strBuff.append("N'").append(GWUtil.strEscape(sms.getMessage())).append("',");
						}else{
							strBuff.append("'").append(GWUtil.strEscape(sms.getMessage())).append("',");
						}
					
					
					
					GWUtil.addToBuffer(strBuff, sms.getDCS(), true);
					GWUtil.addToBuffer(strBuff, strReport, true);
					GWUtil.addToBuffer(strBuff, sMsg.getStartTime(), true);
					GWUtil.addToBuffer(strBuff, sMsg.getStartTime(), true);
	
					String strRid = sms.getExtraParam("x_resmeid");
					// x_resmeid replaces the ESME id for the rest of the method, including the
					// notification below.
					nESMEId = strRid != null && strRid.length() > 0 ? GWUtil.intVal(strRid,0) : nESMEId;
	
					strDlvrReferenceId = strMsgId ;
					int nDRRefId = GWUtil.intVal(sms.getExtraParam("x_drref"), 0);
					// For S reports, x_drref 0 gives esme-dest-msgid, such as 7-12345-abc, and 2
					// gives dest-msgid. Any other value, or a non-S report, keeps the bare message
					// id.
					if(strReport.equalsIgnoreCase("S"))
					{
						if(nDRRefId == 0)
							strDlvrReferenceId = nESMEId + "-" + sms.getDestination().getAddressValue() + "-" + strMsgId;
						else if(nDRRefId == 2)
							strDlvrReferenceId = sms.getDestination().getAddressValue() + "-" + strMsgId;	
					}
				GWUtil.addToBuffer(strBuff, nESMEId, true);
					GWUtil.addToBuffer(strBuff, GWUtil.intVal(sms.getExtraParam("x_appid"), 0), true);
					GWUtil.addToBuffer(strBuff, sms.getExtraParam("x_corelationid"), true);
					GWUtil.addToBuffer(strBuff, sMsg.getServiceId(), true);
					GWUtil.addToBuffer(strBuff, DlvrEnable, true);
					GWUtil.addToBuffer(strBuff, sms.getExtraParams(), true);
					GWUtil.addToBuffer(strBuff, strDlvrReferenceId, true);
					GWUtil.addToBuffer(strBuff, nErrorCode, true);
					GWUtil.addToBuffer(strBuff, nStatusCode, true);
					// The last value is passed false, and every earlier one true, before the
					// closing parenthesis is appended.
					GWUtil.addToBuffer(strBuff, errmsg, false);
					strBuff.append(")");
					
					try {
						m_DeliverObj.addToDeliveryQ(strBuff.toString());
					} catch (Exception e) {
						m_Logger.logMessage( 4,"failed to formQuery for deliver_report :" + strBuff.toString() + "|Ex :" + e.getMessage());
					}
		}
		// queue DR for app notification
		if(bEnableNotify)
		{
			// The reference id is rebuilt with the same x_drref rule, using the possibly replaced
			// ESME id.
			strDlvrReferenceId = strMsgId ;
			int nDRRefId = GWUtil.intVal(sms.getExtraParam("x_drref"), 0);
			if(strReport.equalsIgnoreCase("S"))
			{
				if(nDRRefId == 0)
					strDlvrReferenceId = nESMEId + "-" + sms.getDestination().getAddressValue() + "-" + strMsgId;
				else if(nDRRefId == 2)
					strDlvrReferenceId = sms.getDestination().getAddressValue() + "-" + strMsgId;	
			}
			strQuery = formDeliverReport_New(nESMEId, sMsg, strMsgId, strReport, DlvrEnable,strDlvrReferenceId, nErrorCode, nStatusCode);
			if(strQuery != null)
			{
				try {
					m_DeliverObj.addToAppNotifyQ(strQuery);
				} catch (Exception e) {
					m_Logger.logMessage(4,
							"failed to form QueryString for notification :"
									+ strQuery + "|Ex :" + e.getMessage());
				}
			}
		}
		return 0;
	}

	/**
	 * Builds the app-notification JSON. The appid and correlation id are copied into their own
	 * fields before being removed from the extra params. Removing x_qname, x_priority and those
	 * two keys, and forcing x_channel to 1, changes the message itself. If encoding throws,
	 * xparams is left out.
	 */
	private String formDeliverReport_New(int nESMEId, SubmitMessage sMsg,
			String strMsgId, String strReport, int DlvrEnable,
			String strDlvrReferenceId, int nErrorCode, int nStatusCode) {
		
		ShortMessage sms = sMsg.getShortMessage();
		
		JSONObject opt = new JSONObject();

		opt.put("esmeid", nESMEId);
		opt.put("tid", sMsg.getTID());
		opt.put("oa", sms.getSource().getAddressValue());
		opt.put("da", sms.getDestination().getAddressValue());
		opt.put("report", strReport);
		opt.put("rdate", sMsg.getStartTime());
		opt.put("sdate", sMsg.getStartTime());
		opt.put("dcs", sms.getDCS());
		
		String strValue = sms.getExtraParam("x_appid");
		strValue = strValue != null && strValue.length() > 0 ? strValue : "";
		opt.put("appid", strValue);

		strValue = sms.getExtraParam("x_corelationid");
		strValue = strValue != null && strValue.length() > 0 ? strValue : "";
		opt.put("corelationid", strValue);

		strValue = sMsg.getServiceId();
		strValue = strValue != null && strValue.length() > 0 ? strValue : "DEFAULT";
		opt.put("sid", strValue);

		opt.put("sr", DlvrEnable);
		try{
			sms.removeExtraParam("x_qname");
			sms.removeExtraParam("x_priority");
			sms.removeExtraParam("x_corelationid");
			sms.removeExtraParam("x_appid");
			sms.setExtraParam("x_channel", "1");
			opt.put("xparams", URLEncoder.encode(sms.getExtraParams(), "UTF-8"));
		}catch(Exception e){}
		opt.put("statuscode", nStatusCode);
		opt.put("errcode", nErrorCode);

		opt.put("msg", sms.getMessage());
		opt.put("dlvrrefid", strDlvrReferenceId);
		opt.put("msgid", strMsgId);
		opt.put("submitdate", sMsg.getStartTime()); // Submit Start Time
		opt.put("timestamp", sMsg.getTimeStamp());
		opt.put("retry-count", sMsg.getRetryCount() );
				
		return opt.toString();
	}

	/**
	 * Builds the CAMP2 report JSON. An empty service id becomes DEFAULT, and r_esmeid comes from
	 * x_resmeid when it is present.
	 */
	private String formDeliverReport(int nESMEId, SubmitMessage sMsg, String strMsgId, String strReport,
			int DlvrEnable, String strDlvrReferenceId, int nErrorCode, int nStatusCode){
		
		ShortMessage sms = sMsg.getShortMessage();
		
		JSONObject opt = new JSONObject();
		
		opt.put("esme_id", nESMEId);
		opt.put("session_id", sMsg.getSessionId());
		opt.put("trans_id", sMsg.getTID());
		opt.put("msg_id", strMsgId);
		opt.put("origin", sms.getSource().getAddressValue());
		opt.put("destination", sms.getDestination().getAddressValue());
		opt.put("report", strReport);
		opt.put("report_date", sMsg.getStartTime());
		opt.put("submit_date", sMsg.getStartTime());
		opt.put("dcs", sms.getDCS());
		opt.put("actual_msg", GWUtil.strEscape(sms.getMessage()));

		String strValue = sms.getExtraParam("x_resmeid");
		nESMEId = strValue != null && strValue.length() > 0 ? GWUtil.intVal(strValue,0) : nESMEId;
		opt.put("r_esmeid", nESMEId);

		strValue = sms.getExtraParam("x_appid");
		strValue = strValue != null && strValue.length() > 0 ? strValue : "";
		opt.put("appid", strValue);

		strValue = sms.getExtraParam("x_corelationid");
		strValue = strValue != null && strValue.length() > 0 ? strValue : "";
		opt.put("corelation_id", strValue);

		strValue = sMsg.getServiceId();
		strValue = strValue != null && strValue.length() > 0 ? strValue : "DEFAULT";
		opt.put("service_id", strValue);

		opt.put("requested", DlvrEnable);

		// Setting x_channel here also changes the message's extra params for later writers.
		try{
			sms.setExtraParam("x_channel", "1");
			opt.put("extraparams", URLEncoder.encode(sms.getExtraParams(), "UTF-8"));
		}catch(Exception e){}
		opt.put("dlvr_referenceid",strDlvrReferenceId);
		opt.put("err_code", nErrorCode);
		opt.put("status_code", nStatusCode);
		
		return opt.toString();
	}

	/**
	 * Queues a USSD route row. nResult is 0 for success and 1 otherwise.
	 */
	public void logUSSDMessageRoute(SubmitMessage msg,int nResult){
		
		String strQuery = m_props.getProperty("insert.ussd.msgroute");
		StringBuffer strBuff = new StringBuffer(strQuery);
		ShortMessage sms = msg.getShortMessage();
		
		GWUtil.addToBuffer(strBuff, msg.getESMEId(), true);
		GWUtil.addToBuffer(strBuff, msg.getServiceId(), true);
		
		GWUtil.addToBuffer(strBuff, msg.getTID(), true);
		GWUtil.addToBuffer(strBuff, sms.getSource().getAddressValue(), true);
		GWUtil.addToBuffer(strBuff, sms.getDestination().getAddressValue(), true);
		GWUtil.addToBuffer(strBuff, sms.getDCS(), true);
		GWUtil.addToBuffer(strBuff, msg.getTimeStamp(),true);
		
		GWUtil.addToBuffer(strBuff, sms.getExtraParam("x_appid"), true);
		String strSessionId = sms.getExtraParam("x_sessionno");
		strSessionId =  strSessionId == null ?  "" : strSessionId;
		
		GWUtil.addToBuffer(strBuff, strSessionId, true);
		
		// x_ussdoptype defaults to 11, which maps to beginUssd.
		GWUtil.addToBuffer(strBuff, getUSSDOperation(GWUtil.intVal(sms.getExtraParam("x_ussdoptype"),11)), true);
		String strMsg = sms.getMessage();
		// The one-argument URLEncoder.encode uses the platform default charset.
		if(strMsg != null && strMsg.length() > 0)
			strMsg = URLEncoder.encode(strMsg);
		else
			strMsg = "";
		GWUtil.addToBuffer(strBuff, strMsg, true);
		GWUtil.addToBuffer(strBuff, sms.getExtraParams(), true);
		GWUtil.addToBuffer(strBuff, nResult, false);

		strBuff.append(")");
		try {
			m_DeliverObj.addToDeliveryQ(strBuff.toString());
		} catch (Exception e) {
			m_Logger.logMessage(4,"failed to formQuery for ussd_msg_route :" + strBuff.toString() + "|Ex :" + e.getMessage());
		}
	
	}
	
	/**
	 * Codes 11 to 15 have names, and any other code, such as 16, gives AbortUssd.
	 */
	String getUSSDOperation(int nOperationType){
		
		switch(nOperationType){
		
			case 11:
				return "beginUssd";
			case 12:
				return "Notify";
			case 13:
				return "ContinueUssd";
			case 14:
				return "ContinueNotify";
			case 15:
				return "EndUssd";
			default:
				return "AbortUssd";
		
		}
	}
	
	/**
	 * These stay null until initPerfCounters runs at the end of init, and run increments them.
	 */
	private PerfIncrement subReq = null;
	private PerfIncrement subRes = null;
	private PerfIncrement subRetry = null;
	private PerfIncrement subFail = null;

	/**
	 * Counters are registered under instance-<strInstance>, with the lower-cased queue name as
	 * their group.
	 */
	private void initPerfCounters()
	{
		// push queue performance counters
		PerfRegistry perfReg = PerfRegistry.getInstance("instance-"+strInstance,"MQMTMonitor", n_perfInterval, strLogIP, nPort, "PushQueue");
		subReq= perfReg.registerCounter(strPushQ.toLowerCase(),"submit.req",true,"Submit messages pushed to operator");
		subRes = perfReg.registerCounter(strPushQ.toLowerCase(),"submit.res",true,"Submit messages succesfully pushed to operator");
		subRetry= perfReg.registerCounter(strPushQ.toLowerCase(),"submit.retry",true,"Messages retried when submited to operator");
		subFail = perfReg.registerCounter(strPushQ.toLowerCase(),"submit.fail",true,"Messages failed when submited to operator");
	}

	/**
	 * Only logs at level 8 when the object is collected. It releases nothing.
	 */
	public void finalize(){
		m_Logger.logMessage(8, "Object Deleted for Push Thread : " + strPushQ);
	}
}
